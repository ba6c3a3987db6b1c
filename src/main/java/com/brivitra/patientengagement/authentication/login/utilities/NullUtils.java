/*
 * Java-callable null fallback; if both arguments are null, the result is null.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import androidx.annotation.Nullable;

/**
 * Small helpers for values that may be null.
 */
public final class NullUtils {
    private NullUtils() {
    }

    /**
     * Returns value, or defaultValue when value is null.
     */
    public static <T> T valueOrDefault(@Nullable T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }
}
