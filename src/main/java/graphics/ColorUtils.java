package graphics;

/** Colour helpers of ShadowPainter. */
public final class ColorUtils {

    private ColorUtils() {
    }

    /** The color with its alpha set to alpha (0-255). */
    public static int withAlpha(int color, int alpha) {
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, alpha);
    }
}
