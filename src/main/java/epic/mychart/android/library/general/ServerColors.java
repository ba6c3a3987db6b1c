/*
 * Derives the status bar, bar and accent colours from one theme colour, read from a WebServer when
 * the object is built, so later changes to the server are not seen. The factors match
 * DefaultThemes, so these colours agree with a BrandingTheme that has the same theme colour and no
 * overrides.
 */
package epic.mychart.android.library.general;

import android.content.Context;

import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.ColorUtils;

/**
 * Bar colours derived from a web server's theme colour, for servers whose theme sets none.
 */
public class ServerColors {

    private final int themeColor;

    public ServerColors(Context context, WebServer server) {
        this.themeColor = server.getThemeColor();
    }

    /**
     * The theme colour darkened by a fifth.
     */
    public int getStatusBarTintColor() {
        return ColorUtils.darken(themeColor, 0.8f);
    }

    public int getBarTintColor() {
        return themeColor;
    }

    /**
     * The theme colour, darkened when it is too light to show on a light background.
     */
    public int getAccentColor() {
        return ColorUtils.isLight(themeColor) ? ColorUtils.darken(themeColor, 0.5f) : themeColor;
    }
}
