/*
 * Describes one selectable organization on the login screen, mixing read-only configuration with
 * mutable per-organization login state. The url and hint getters read configuration. The methods
 * that save, clear or reset change stored state, and the Context-taking ones can reach device
 * storage.
 */
package com.brivitra.patientengagement.core.session;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * An organization as an entry the user picks to sign in to: where and how to log in, and the
 * login state the app keeps for it (saved username, saved and biometric login).
 */
public interface IPEPhonebookEntry {

    String getOrgId();

    String getOrganizationName();

    /**
     * @return the base url of the organization's web services
     */
    String getUrl();

    String getWebsiteName();

    /**
     * @return the url of the organization's image on the login card
     */
    String getImageUrl();

    Bitmap getBannerBitmap();

    IPETheme getTheme();

    /**
     * Tells whether the entry's details have been loaded.
     */
    boolean isLoaded();

    String getLoginConfigUrl();

    String getWebsiteBrandingUrl();

    String getCustomLoginUrl();

    String getLoginIdHint();

    String getPasswordHint();

    boolean hasPreloginBuild();

    boolean isUsernamePasswordLoginEnabled();

    /**
     * @return the username saved for this organization, or an empty string
     */
    String getUsername();

    /**
     * Pairs with getUsername and clearUsername, which per its contract returns an empty string
     * after the username is cleared.
     */
    void saveUsername(String username);

    void clearUsername();

    boolean isSavedLoginEnabled();

    /**
     * Takes a Context, unlike isSavedLoginEnabled.
     */
    boolean isBiometricLoginEnabled(Context context);

    /**
     * Takes a Context, like the secondary-login methods after it.
     */
    void clearLoginState(Context context);

    /**
     * Resets unconditionally, while updateSecondaryLogin resets only when the secondary login is
     * no longer available.
     */
    void resetSecondaryLogin(Context context);

    /**
     * Resets the secondary login of this organization when it is no longer available.
     */
    void updateSecondaryLogin(Context context);
}
