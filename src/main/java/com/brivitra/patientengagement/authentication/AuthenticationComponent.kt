/*
 * Implements the authentication component API as a thin adapter that keeps no state of its own.
 * Each supported member forwards to a helper: the passkey utilities, the biometric utilities, the
 * restricted-access token utilities, or the shared RestrictedAccessCache instance. Any state
 * therefore lives in those helpers, not in this class. The stored token for a type and the current
 * restricted-access session are reached through separate calls, and no member here clears one as a
 * side effect of clearing the other. Nothing in this class requires the calls to be made in any
 * particular order.
 */
package com.brivitra.patientengagement.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils
import com.brivitra.patientengagement.authentication.models.RestrictedAccessToken
import com.brivitra.patientengagement.authentication.passkey.PasskeyUtilities
import com.brivitra.patientengagement.authentication.passkey.PasskeyWebViewManager
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessCache
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessTokenUtilities
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.FeatureLoadStatus
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.ICreateRestrictedAccessTokenListener
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.IRestrictedAccessToken
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.IRestrictedAccessTokenLoginListener
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.ITwoFactorInformation
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.RestrictedAccessTokenType
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener
import java.util.function.Consumer

/**
 * The app's Authentication component: passkeys, biometrics and the restricted-access token store.
 * Members nothing in the app calls throw UnsupportedOperationException.
 */
class AuthenticationComponent : IAuthenticationComponentAPI {

    /**
     * The getter runs on every read and nothing is cached here. Each read asks PasskeyUtilities
     * again, so the answer can change between two reads of this property.
     */
    override val isPasskeyLoginAvailable: Boolean
        get() = PasskeyUtilities.isPasskeyLoginEligible()

    /** Unit when the server accepted the new passkey, else null. */
    override suspend fun createPasskey(activity: Activity, userContext: UserContext): Unit? =
        if (PasskeyUtilities.registerPasskey(activity, userContext)) Unit else null

    /**
     * A null deepLink becomes an empty string through orEmpty, so the fragment always receives a
     * non-null link. Every call builds a new PasskeyWebViewManager, so two fragments never share
     * one manager. The userContext argument is not used by this method.
     */
    override fun getFragmentForPasskeyManagement(userContext: UserContext, deepLink: String?): Fragment =
        MyChartWebViewFragment.newInstance(deepLink.orEmpty(), PasskeyWebViewManager())

    /**
     * The context is handed to BiometricUtils unchanged; the availability decision is made there.
     */
    override fun isBiometricAvailable(context: Context): Boolean = BiometricUtils.isBiometricAvailable(context)

    /** The stored token, or an empty one (hasValues() false) when none is stored. */
    override fun getRestrictedAccessToken(tokenType: RestrictedAccessTokenType): IRestrictedAccessToken =
        RestrictedAccessTokenUtilities.getRestrictedAccessToken(tokenType)
            ?: RestrictedAccessToken(tokenType, "", "", "")

    /**
     * Unlike getRestrictedAccessToken, this check also takes orgID and passes it to the helper's
     * validity test. A caller that needs the organization taken into account should use this
     * method rather than fetching the token and testing hasValues(). The result is whatever
     * hasValidRestrictedAccessToken returns for that type and organization pair.
     */
    override fun hasRestrictedAccessToken(tokenType: RestrictedAccessTokenType, orgID: String): Boolean =
        RestrictedAccessTokenUtilities.hasValidRestrictedAccessToken(tokenType, orgID)

    /**
     * Only the on-device copy for the given token type is cleared here. The expression body means
     * the return type is whatever clearRestrictedAccessToken returns. The variant that also takes
     * a UserContext and involves the server is a different member.
     */
    override fun removeRestrictedAccessTokenFromDevice(tokenType: RestrictedAccessTokenType) =
        RestrictedAccessTokenUtilities.clearRestrictedAccessToken(tokenType)

    /**
     * getInstance() returns the shared cache, so clearing here affects every holder of that
     * instance. This call leaves stored tokens alone; those are removed only through
     * removeRestrictedAccessTokenFromDevice.
     */
    override fun clearCurrentRestrictedAccessSession() = RestrictedAccessCache.getInstance().clear()

    /**
     * This reads the same shared cache that clearCurrentRestrictedAccessSession empties, so the
     * two methods always act on one session state.
     */
    override fun hasCurrentRestrictedAccessSession(): Boolean = RestrictedAccessCache.getInstance().hasSession()

    override val favoritedOrgs: List<Any>
        get() = throw UnsupportedOperationException()
    override val isCurrentSessionHeadlessAuth: Boolean
        get() = throw UnsupportedOperationException()
    override fun executeOrgSelectDeeplink(context: Context, orgId: String) = throw UnsupportedOperationException()
    override fun getFullFeatureAccessInformation(context: Context, callback: Consumer<Any>) = throw UnsupportedOperationException()
    override fun getSamlToken(): String = throw UnsupportedOperationException()
    override fun launchLoginWorkflow(context: Context, orgId: String) = throw UnsupportedOperationException()
    override fun launchLoginWorkflow(context: Context, orgId: String, websiteName: String) = throw UnsupportedOperationException()
    override fun launchSignUpWorkflow(context: Context, orgId: String) = throw UnsupportedOperationException()
    override fun setFavoritedOrgs(orgs: List<Any>) = throw UnsupportedOperationException()
    override fun shouldSkipOnboardingOrgSelectionStep(context: Context): Boolean = throw UnsupportedOperationException()
    override fun createRestrictedAccessToken(context: Context, userContext: UserContext, tokenType: RestrictedAccessTokenType, username: String, listener: ICreateRestrictedAccessTokenListener) = throw UnsupportedOperationException()
    override fun loginWithRestrictedAccessToken(context: Context, tokenType: RestrictedAccessTokenType, pbEntry: IPEPhonebookEntry?, defaultTheme: IPETheme, listener: IRestrictedAccessTokenLoginListener) = throw UnsupportedOperationException()
    override fun recreateRestrictedAccessTokenIfNeeded(context: Context, userContext: UserContext, tokenType: RestrictedAccessTokenType, username: String, listener: ICreateRestrictedAccessTokenListener) = throw UnsupportedOperationException()
    override fun getCurrentRestrictedAccessOrganization(): IPEOrganization? = throw UnsupportedOperationException()
    override fun supportsTwoFactorOptIn(userContext: UserContext): Boolean = throw UnsupportedOperationException()
    override fun getFragmentForTwoFactorOptIn(userContext: UserContext, deepLink: String?): Fragment = throw UnsupportedOperationException()
    override fun getFragmentForTwoFactorOnboarding(userContext: UserContext, twoFactorInformation: ITwoFactorInformation): Fragment = throw UnsupportedOperationException()
    override fun getFragmentForTwoFactorOptIn(userContext: UserContext, twoFactorInformation: ITwoFactorInformation): Fragment = throw UnsupportedOperationException()
    override fun loadTwoFactorInformation(userContext: UserContext, completionListener: OnWebServiceCompleteListener<ITwoFactorInformation>, errorListener: OnWebServiceErrorListener) = throw UnsupportedOperationException()
    override fun getIntentForTwoFactorEnrollment(context: Context, userContext: UserContext, twoFactorInformation: ITwoFactorInformation): Intent = throw UnsupportedOperationException()
    override fun getIntentForTwoFactorAuthentication(context: Context, userContext: UserContext, twoFactorInformation: ITwoFactorInformation): Intent = throw UnsupportedOperationException()
    override fun getCurrentPreLoginTheme(): IPETheme? = throw UnsupportedOperationException()
    override fun getFeatureLoadStatusForPatient(accountID: String): FeatureLoadStatus = throw UnsupportedOperationException()
    override fun removeRestrictedAccessTokenFromDeviceAndServer(tokenType: RestrictedAccessTokenType, userContext: UserContext) = throw UnsupportedOperationException()
}
