/*
 * Answers one yes/no question and needs nothing but a Context: true only when the framework
 * manager exists and reports BIOMETRIC_SUCCESS.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;

import androidx.annotation.NonNull;

/**
 * Tells whether the device can authenticate the user with a biometric, through the framework
 * BiometricManager (API 29 and newer; older devices report no biometric).
 */
public final class BiometricUtils {
    private BiometricUtils() {
    }

    public static boolean isBiometricAvailable(@NonNull Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        BiometricManager biometricManager = context.getSystemService(BiometricManager.class);
        // A missing system service counts as no biometric rather than an error.
        if (biometricManager == null) {
            return false;
        }
        int result;
        // From API 30 the check names the weak biometric class; API 29 has only the no-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            result = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
        } else {
            result = biometricManager.canAuthenticate();
        }
        return result == BiometricManager.BIOMETRIC_SUCCESS;
    }
}
