/*
 * Static helpers that treat null like an empty string, plus a resource lookup wrapper.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;

import androidx.annotation.StringRes;

/**
 * Small null-safe string helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        // Whitespace counts as content here: " " returns false, unlike isNullOrWhiteSpace.
        return value == null || value.isEmpty();
    }

    /**
     * @return true for null, empty or only whitespace
     */
    public static boolean isNullOrWhiteSpace(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * @return true when both are null or both are equal
     */
    public static boolean areEqual(String first, String second) {
        // areEqual(null, null) is true, and areEqual(null, "") is false.
        return first == null ? second == null : first.equals(second);
    }

    public static String getString(Context context, @StringRes int resId) {
        // Unlike the other helpers, this throws on a null context.
        return context.getString(resId);
    }
}
