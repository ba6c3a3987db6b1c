/*
 * Two sign-in states, chosen from CurrentUser by WPAPIUserManager.getAuthenticationStatus.
 */
package epic.mychart.android.library.api.enums;

/**
 * Whether a user is signed in to the app.
 */
public enum WPAPIAuthenticationStatus {
    NOT_AUTHENTICATED,
    AUTHENTICATED
}
