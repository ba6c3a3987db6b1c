/*
 * Supplies the fallback colours that a BrandingTheme uses for anything the organization did not
 * set. Every fallback is either a fixed constant or is computed from one theme colour through
 * ColorUtils. A theme with no data therefore still yields a full palette.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.theme.BrandingTheme;
import epic.mychart.android.library.utilities.ColorUtils;

/**
 * The app's default theme and the default colours derived from a theme colour.
 */
public final class DefaultThemes {

    private static final int NEUTRAL_BUTTON_COLOR = 0xFFE0E0E0;
    private static final int DARK_TEXT_COLOR = 0xFF212121;
    private static final int ERROR_COLOR = 0xFFB00020;

    private DefaultThemes() {
    }

    /**
     * A theme without customizations: every colour is the default for the branding theme colour.
     */
    public static BrandingTheme getDefaultTheme() {
        return new BrandingTheme();
    }

    /**
     * The Branding_ThemeColor resource with full alpha, or a plain blue without a context.
     */
    public static int getBrandingThemeColor(Context context) {
        if (context == null) {
            return 0xFF1F5F8B;
        }
        try {
            // OR-ing in the full alpha byte makes the result opaque whatever the resource holds,
            // so 0x80112233 becomes 0xFF112233.
            return context.getResources().getColor(R.color.Branding_ThemeColor, null) | 0xff000000;
        } catch (Resources.NotFoundException e) {
            return 0xFF1F5F8B;
        }
    }

    /**
     * The default of a branded colour for the given theme colour.
     */
    public static int getDefaultColor(Context context, IPETheme.BrandedColor brandedColor, int themeColor) {
        // Switches on the constant's name rather than on the constant itself. Any name not listed
        // here lands in the default branch and gets the theme colour.
        switch (brandedColor.name()) {
            case "STATUS_BAR_TINT_COLOR":
                return ColorUtils.darken(themeColor, 0.8f);
            case "BAR_TEXT_COLOR":
            case "BAR_BUTTON_COLOR":
            case "PRIMARY_BUTTON_TEXT_COLOR":
                return ColorUtils.contrastingTextColor(themeColor);
            case "NEUTRAL_BUTTON_COLOR":
                return NEUTRAL_BUTTON_COLOR;
            case "NEUTRAL_BUTTON_TEXT_COLOR":
            case "TEXT_COLOR":
                return DARK_TEXT_COLOR;
            case "BACKGROUND_COLOR":
                return Color.WHITE;
            case "ERROR_COLOR":
                return ERROR_COLOR;
            case "LINK_COLOR":
                // Same rule as ServerColors.getAccentColor: a light theme colour has every channel
                // halved so links stay readable on the white background.
                return ColorUtils.isLight(themeColor) ? ColorUtils.darken(themeColor, 0.5f) : themeColor;
            default:
                // BAR_TINT_COLOR, PRIMARY_BUTTON_COLOR and any other colour: the theme colour.
                return themeColor;
        }
    }
}
