/*
 * Exposes the sign-in state as a static query that keeps no state of its own: each call checks
 * CurrentUser afresh, and the private constructor blocks instantiation.
 */
package epic.mychart.android.library.api.classes;

import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.general.CurrentUser;

/**
 * Answers questions about the signed-in user.
 */
public final class WPAPIUserManager {

    private WPAPIUserManager() {
    }

    /**
     * NOT_AUTHENTICATED until a user has signed in, AUTHENTICATED while one is signed in.
     */
    public static WPAPIAuthenticationStatus getAuthenticationStatus() {
        return CurrentUser.getCurrentUser() == null
                ? WPAPIAuthenticationStatus.NOT_AUTHENTICATED
                : WPAPIAuthenticationStatus.AUTHENTICATED;
    }
}
