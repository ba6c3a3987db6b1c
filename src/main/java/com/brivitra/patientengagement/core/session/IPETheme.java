/*
 * Maps each colour role of the nested enum to one colour through a single lookup method that needs
 * a Context.
 */
package com.brivitra.patientengagement.core.session;

import android.content.Context;

import androidx.annotation.ColorInt;

/**
 * An organization's colour theme.
 */
public interface IPETheme {

    /**
     * @return the theme's colour for the given role, as an ARGB int
     */
    @ColorInt
    int getBrandedColor(Context context, BrandedColor brandedColor);

    /**
     * The roles a theme gives colours for.
     */
    enum BrandedColor {
        /**
         * The first six roles correspond by name to the bar and neutral-button colour getters of
         * IPEOrganization.
         */
        BAR_TEXT_COLOR,
        BAR_BUTTON_COLOR,
        BAR_TINT_COLOR,
        STATUS_BAR_TINT_COLOR,
        NEUTRAL_BUTTON_COLOR,
        NEUTRAL_BUTTON_TEXT_COLOR,
        /**
         * The roles from here on have no getter of their own on IPEOrganization and are read
         * through getBrandedColor.
         */
        BACKGROUND_COLOR,
        TEXT_COLOR,
        PRIMARY_BUTTON_COLOR,
        PRIMARY_BUTTON_TEXT_COLOR,
        LINK_COLOR,
        ERROR_COLOR
    }
}
