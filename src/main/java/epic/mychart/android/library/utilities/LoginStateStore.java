/*
 * Stores two per-organization flags as SharedPrefs booleans, each keyed by a fixed prefix plus the
 * organization id. An unset key reads as false, so a cleared flag and a flag set to false look the
 * same to readers. The clear methods remove keys either by prefix, for every organization, or by
 * exact key, for one.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;

/**
 * Per-organization login state in SharedPrefs: whether the login is saved ("remember me") and
 * whether biometric login, the app's secondary login, is turned on.
 */
public final class LoginStateStore {

    /**
     * Bulk clearing removes every key starting with a prefix, so no other preference key may start
     * with either of these.
     */
    private static final String SAVED_LOGIN_PREFIX = "LoginState_SavedLogin#";
    private static final String BIOMETRIC_LOGIN_PREFIX = "LoginState_BiometricLogin#";

    private LoginStateStore() {
    }

    public static boolean isSavedLoginEnabled(String orgId) {
        // A null org id becomes the text "null" in the key.
        return SharedPrefs.getBoolean(SAVED_LOGIN_PREFIX + orgId);
    }

    public static void setSavedLoginEnabled(String orgId, boolean enabled) {
        SharedPrefs.putBoolean(SAVED_LOGIN_PREFIX + orgId, enabled);
    }

    public static boolean isBiometricLoginEnabled(String orgId) {
        return SharedPrefs.getBoolean(BIOMETRIC_LOGIN_PREFIX + orgId);
    }

    public static void setBiometricLoginEnabled(String orgId, boolean enabled) {
        SharedPrefs.putBoolean(BIOMETRIC_LOGIN_PREFIX + orgId, enabled);
    }

    /**
     * Clears the saved-login state of every organization.
     */
    public static void clearLoginState(Context context) {
        SharedPrefs.removeAllWithPrefix(SAVED_LOGIN_PREFIX);
    }

    /**
     * Clears the saved-login state of one organization.
     */
    public static void clearOrgLoginState(Context context, String orgId) {
        SharedPrefs.remove(SAVED_LOGIN_PREFIX + orgId);
    }

    /**
     * Turns secondary (biometric) login off for every organization.
     */
    public static void resetSecondaryLogin(Context context) {
        SharedPrefs.removeAllWithPrefix(BIOMETRIC_LOGIN_PREFIX);
    }

    /**
     * Turns secondary (biometric) login off for one organization.
     */
    public static void resetSecondaryLoginForOrg(Context context, String orgId) {
        SharedPrefs.remove(BIOMETRIC_LOGIN_PREFIX + orgId);
    }
}
