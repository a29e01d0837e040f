package common;

/**
 * Builds the messages of the community module's errors.
 */
public final class MessageFormatter {
    private MessageFormatter() {
    }

    public static String concat(String text, Object value) {
        return text + value;
    }
}
