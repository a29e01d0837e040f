package textutil;

/** Text helpers the Kotlin screens call as Java statics. */
public final class StringUtils {
    private StringUtils() {
    }

    /** The text without the indent common to its lines, and without a first and last blank line. */
    public static String trimIndent(String text) {
        return kotlin.text.StringsKt.trimIndent(text);
    }
}
