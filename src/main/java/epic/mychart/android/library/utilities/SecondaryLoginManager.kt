package epic.mychart.android.library.utilities

import android.content.Context
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.getAuthenticationComponentAPI
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.general.CurrentUser
import epic.mychart.android.library.prelogin.WebServer

/**
 * Manages secondary login availability and cleanup. This class centralizes secondary login checks
 * and provides methods to reset login state.
 */
internal object SecondaryLoginManager {

    /**
     * Checks if passcode login is available for the current user and organization.
     * Requires secondary login permission; when the secondary login off switch is active,
     * the user also needs the passcode login security point.
     */
    @JvmStatic
    fun isPasscodeLoginAvailable(): Boolean =
        hasSecondaryLoginPermission() && (!isSecondaryLoginSwitchedOff() || MyChartPerson.hasSecurityPoint(
            "MyChartMobilePasscodeLogin",
            CurrentUser.getPerson()
        ))

    /**
     * Checks if passkey login is available for the current user and organization.
     * Available if secondary login is permitted and the authentication component reports
     * passkey login as available.
     */
    @JvmStatic
    fun isPasskeyLoginAvailable(): Boolean {
        if (!hasSecondaryLoginPermission()) {
            return false
        }
        val authComponentAPI: IAuthenticationComponentAPI? =
            getAuthenticationComponentAPI()
        // A missing authentication component counts as unavailable.
        return authComponentAPI?.isPasskeyLoginAvailable == true
    }

    /**
     * Checks if secondary login is available for the current user and organization.
     */
    @JvmStatic
    fun isSecondaryLoginAvailable(): Boolean = hasSecondaryLoginPermission()

    /**
     * Checks if secondary login is enabled for the active server and the current user.
     */
    private fun hasSecondaryLoginPermission(): Boolean {
        // For self-submitted apps, a server that explicitly disables secondary login denies it
        // even when the user holds the security point; a missing server does not deny it.
        if (MyChartManager.isSelfSubmittedApp() && WebServer.activeServer?.isSecondaryLoginEnabled() == false) {
            return false
        }
        // With the off switch active, the security point alone decides, and the server flag is not
        // consulted.
        return if (isSecondaryLoginSwitchedOff()) {
            MyChartPerson.hasSecurityPoint(
                "MyChartMobileSecondaryLogin",
                CurrentUser.getPerson()
            )
        } else {
            // With no active server, secondary login is treated as permitted.
            WebServer.activeServer?.isSecondaryLoginEnabled() ?: true
        }
    }

    private fun isSecondaryLoginSwitchedOff() =
        CurrentUser.isServiceAvailable(EpicServicesAvailable2024.SECONDARY_LOGIN_OFF_SWITCH)

    /**
     * This reads only the service flag and does not check hasSecondaryLoginPermission, so it can
     * be true while secondary login is not permitted.
     */
    @JvmStatic
    fun isPasswordlessSecondaryLoginEnabled(): Boolean =
        CurrentUser.isServiceAvailable(
            EpicServicesAvailable2018.ENABLE_SECONDARY_LOGIN_WITHOUT_PASSWORD
        )

    /**
     * Clears user login state.
     *
     * @param context The context used for accessing shared preferences.
     */
    @JvmStatic
    fun clearLoginState(context: Context) {
        LoginStateStore.clearLoginState(context)
    }

    /**
     * Clears login state for a specific organization.
     *
     * @param context the Android context used for accessing persistent storage.
     * @param orgId the identifier for the organization whose login data will be cleared.
     */
    @JvmStatic
    fun clearOrgLoginState(context: Context, orgId: String) {
        LoginStateStore.clearOrgLoginState(context, orgId)
    }

    /**
     * Resets secondary login state.
     *
     * @param context The context used for accessing shared preferences.
     */
    @JvmStatic
    fun resetSecondaryLogin(context: Context) {
        LoginStateStore.resetSecondaryLogin(context)
    }

    /**
     * Resets secondary login state for a specific organization.
     *
     * @param context The context used for accessing shared preferences.
     * @param orgId The unique identifier of the organization whose secondary login state should be reset.
     */
    @JvmStatic
    fun resetSecondaryLoginForOrg(context: Context, orgId: String) {
        LoginStateStore.resetSecondaryLoginForOrg(context, orgId)
    }

    /**
     * Resets secondary login state for a specific organization when secondary login is no longer
     * available.
     */
    @JvmStatic
    fun updateSecondaryLoginForOrg(context: Context, orgId: String) {
        if (!isSecondaryLoginAvailable()) {
            resetSecondaryLoginForOrg(context, orgId)
        }
    }

    /**
     * Resets secondary login state and clears login state.
     */
    @JvmStatic
    fun resetAllLoginState(context: Context) {
        // Secondary login state is reset before the general login state is cleared.
        resetSecondaryLogin(context)
        clearLoginState(context)
    }

    /**
     * Resets secondary login state and clears login state for a specific organization.
     *
     * @param context The context used for accessing shared preferences.
     * @param orgId The unique identifier of the organization whose secondary login state should be reset.
     */
    @JvmStatic
    fun resetAllLoginStateForOrg(context: Context, orgId: String) {
        // Only the state of orgId is touched; the state of other organizations is kept.
        resetSecondaryLoginForOrg(context, orgId)
        clearOrgLoginState(context, orgId)
    }
}
