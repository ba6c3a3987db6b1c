/*
 * Pure integer ARGB helpers shared by the theme code: parsing hex text, scaling channels and
 * choosing between dark and light text.
 */
package epic.mychart.android.library.utilities;

import android.graphics.Color;

/**
 * Colour helpers.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * Parses a hex colour with or without '#'. Eight digits are ARGB (as Integer.toHexString
     * writes them, e.g. "ff336699"); six or fewer are RGB and get full alpha.
     */
    public static int parseColor(String color) {
        String hex = color.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        // Parsed as a long so that eight digits with the top bit set, like ff336699, do not
        // overflow int; the cast keeps the low 32 bits. Non-hex text throws NumberFormatException.
        long value = Long.parseLong(hex, 16);
        // Short input is not expanded: "fff" gives 0xFF000FFF, not white.
        if (hex.length() <= 6) {
            value |= 0xff000000L;
        }
        return (int) value;
    }

    /**
     * The colour with each RGB channel multiplied by factor (0..1), alpha kept.
     */
    public static int darken(int color, float factor) {
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) * factor),
                Math.round(Color.green(color) * factor),
                Math.round(Color.blue(color) * factor));
    }

    /**
     * True when dark text reads better than light text on this colour.
     */
    public static boolean isLight(int color) {
        // A weighted sum of the channels scaled to 0..1. White gives 1.0 and is light; mid grey
        // (128,128,128) gives about 0.50 and is dark.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.6;
    }

    /**
     * Black or white, whichever reads on the colour.
     */
    public static int contrastingTextColor(int color) {
        return isLight(color) ? Color.BLACK : Color.WHITE;
    }
}
