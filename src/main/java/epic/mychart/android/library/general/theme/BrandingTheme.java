/*
 * Holds one organization's theme: explicit colour overrides keyed by branded colour, an optional
 * theme colour, two image url strings and a license flag. A colour lookup tries findBrandedColor
 * first; when that yields null, DefaultThemes derives the value from getThemeColor, which itself
 * falls back to the app resource. Nothing is cached, so setting the theme colour at once changes
 * every colour that has no override.
 */
package epic.mychart.android.library.general.theme;

import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.general.DefaultThemes;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An organization's theme: the colours it customizes, its theme colour and its brand image urls.
 * A colour it does not customize is derived from the theme colour by DefaultThemes.
 * Serializable, since WebServer writes it into its Parcel.
 */
public class BrandingTheme implements IPETheme, Serializable {

    /**
     * Kept fixed so a serialized theme still reads back after the class is rebuilt; changing it
     * makes stored data fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Only colours the organization set are present. A missing key, not a special value, is what
     * selects the derived default.
     */
    private final HashMap<IPETheme.BrandedColor, Integer> brandedColors = new HashMap<>();
    /**
     * Null means unset; getThemeColor then falls back to the resource on every call.
     */
    @Nullable
    private Integer themeColor;
    @Nullable
    private String brandHeaderUrl;
    @Nullable
    private String baseImageUrlPath;
    private boolean acordexLicense;

    @Override
    public int getBrandedColor(Context context, IPETheme.BrandedColor brandedColor) {
        return resolveBrandedColor(context, brandedColor);
    }

    /**
     * The customized colour, else the default derived from the theme colour.
     */
    public int resolveBrandedColor(Context context, IPETheme.BrandedColor brandedColor) {
        Integer color = findBrandedColor(context, brandedColor);
        if (color != null) {
            return color;
        }
        return DefaultThemes.getDefaultColor(context, brandedColor, getThemeColor(context));
    }

    /**
     * The customized colour, or null when this theme does not set it.
     */
    @Nullable
    public Integer findBrandedColor(Context context, IPETheme.BrandedColor brandedColor) {
        return brandedColors.get(brandedColor);
    }

    public void setBrandedColor(IPETheme.BrandedColor brandedColor, int color) {
        // A second call for the same colour replaces the first, and no method removes an override.
        brandedColors.put(brandedColor, color);
    }

    /**
     * The theme colour set on this theme, else the app's branding theme colour.
     */
    public int getThemeColor(Context context) {
        return themeColor != null ? themeColor : DefaultThemes.getBrandingThemeColor(context);
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    @Nullable
    public String getBrandHeaderUrl() {
        return brandHeaderUrl;
    }

    public void setBrandHeaderUrl(@Nullable String brandHeaderUrl) {
        this.brandHeaderUrl = brandHeaderUrl;
    }

    @Nullable
    public String getBaseImageUrlPath() {
        return baseImageUrlPath;
    }

    public void setBaseImageUrlPath(@Nullable String baseImageUrlPath) {
        this.baseImageUrlPath = baseImageUrlPath;
    }

    public boolean hasAcordexLicense() {
        return acordexLicense;
    }

    public void setHasAcordexLicense(boolean acordexLicense) {
        this.acordexLicense = acordexLicense;
    }

    /**
     * True when the theme sets any colour or brand image url of its own.
     */
    public boolean hasCustomizations() {
        // Only overrides and non-empty urls count, so a theme that sets just the theme colour or
        // the license flag reports no customizations.
        return !brandedColors.isEmpty()
                || (brandHeaderUrl != null && !brandHeaderUrl.isEmpty())
                || (baseImageUrlPath != null && !baseImageUrlPath.isEmpty());
    }
}
