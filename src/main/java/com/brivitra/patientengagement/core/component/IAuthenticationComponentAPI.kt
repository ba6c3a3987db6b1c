package com.brivitra.patientengagement.core.component

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Optional
import java.util.function.Consumer

interface IAuthenticationComponentAPI : IComponentAPI {

    /**
     * Gson reads and writes these constants by the string codes "0" to "4", not by their names. A
     * code must stay unique and unchanged even if its constant is renamed or moved.
     */
    enum class FeatureLoadStatus {
        @SerializedName("0") UNKNOWN,    // Feature status is not known
        @SerializedName("1") FULLY_LOADED,
        @SerializedName("2") PARTIALLY_LOADED,
        @SerializedName("3") LOADING,    // Feature is currently loading
        @SerializedName("4") FAILED;

        /**
         * This empty companion lets helpers be attached to the type as extension members.
         */
        companion object
    }

    val favoritedOrgs: List<Any>
    val isCurrentSessionHeadlessAuth: Boolean
    fun clearCurrentRestrictedAccessSession()
    fun executeOrgSelectDeeplink(context: Context, orgId: String)
    fun getFullFeatureAccessInformation(context: Context, callback: Consumer<Any>)
    fun getSamlToken(): String
    fun hasCurrentRestrictedAccessSession(): Boolean
    fun isBiometricAvailable(context: Context): Boolean
    fun launchLoginWorkflow(context: Context, orgId: String)
    fun launchLoginWorkflow(context: Context, orgId: String, websiteName: String)
    fun launchSignUpWorkflow(context: Context, orgId: String)
    fun removeRestrictedAccessTokenFromDevice(tokenType: RestrictedAccessTokenType)
    fun setFavoritedOrgs(orgs: List<Any>)
    fun shouldSkipOnboardingOrgSelectionStep(context: Context):Boolean
    fun createRestrictedAccessToken(
        context: Context,
        userContext: UserContext,
        tokenType: RestrictedAccessTokenType,
        username: String,
        listener: ICreateRestrictedAccessTokenListener
    )
    fun getRestrictedAccessToken(tokenType: RestrictedAccessTokenType): IRestrictedAccessToken
    fun loginWithRestrictedAccessToken(
        context: Context,
        tokenType: RestrictedAccessTokenType,
        pbEntry: IPEPhonebookEntry?,
        defaultTheme: IPETheme,
        listener: IRestrictedAccessTokenLoginListener
    )
    fun recreateRestrictedAccessTokenIfNeeded(
        context: Context,
        userContext: UserContext,
        tokenType: RestrictedAccessTokenType,
        username: String,
        listener: ICreateRestrictedAccessTokenListener
    )
    fun getCurrentRestrictedAccessOrganization(): IPEOrganization?
    fun supportsTwoFactorOptIn(userContext: UserContext): Boolean
    fun getFragmentForTwoFactorOptIn(userContext: UserContext, deepLink: String?): Fragment
    fun getFragmentForTwoFactorOnboarding(
        userContext: UserContext,
        twoFactorInformation: ITwoFactorInformation
    ): Fragment

    fun getFragmentForPasskeyManagement(userContext: UserContext, deepLink: String?): Fragment
    /**
     * This overload of the deep-link form above takes loaded two-factor information instead.
     */
    fun getFragmentForTwoFactorOptIn(
        userContext: UserContext,
        twoFactorInformation: ITwoFactorInformation
    ): Fragment
    fun loadTwoFactorInformation(
        userContext: UserContext,
        completionListener: OnWebServiceCompleteListener<ITwoFactorInformation>,
        errorListener: OnWebServiceErrorListener
    )
    fun getIntentForTwoFactorEnrollment(
        context: Context,
        userContext: UserContext,
        twoFactorInformation: ITwoFactorInformation
    ): Intent
    fun getIntentForTwoFactorAuthentication(
        context: Context,
        userContext: UserContext,
        twoFactorInformation: ITwoFactorInformation
    ): Intent
    fun getCurrentPreLoginTheme(): IPETheme?
    fun getFeatureLoadStatusForPatient(accountID: String): FeatureLoadStatus
    val isPasskeyLoginAvailable: Boolean
    suspend fun createPasskey(activity: Activity, userContext: UserContext): Unit?
    fun hasRestrictedAccessToken(tokenType: RestrictedAccessTokenType, orgID: String): Boolean
    fun removeRestrictedAccessTokenFromDeviceAndServer(
        tokenType: RestrictedAccessTokenType,
        userContext: UserContext
    )

    interface ICreateRestrictedAccessTokenListener {

        fun onSuccess()
        fun onError(error: String?)
    }

    /**
     * The Int value and the Gson code carry the same number. Change both together, or code that
     * reads value and JSON parsed by Gson will disagree.
     */
    enum class RestrictedAccessTokenType(val value: Int) {
        @SerializedName("2") PreloginCovidStatus(2);

        companion object
    }

    /**
     * Only this module can construct it. Equality and hash use all three flags, so a new field
     * must be added to equals, hashCode and toString alike.
     */
    class TwoFactorAccountSettingInfo internal constructor(
        val showOption: Boolean,
        val userEnabled: Boolean,
        val allowToggle: Boolean
    ) : Serializable {

        override fun toString(): String {
            return "TwoFactorAccountSettingInfo(showOption=$showOption, userEnabled=$userEnabled, allowToggle=$allowToggle)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TwoFactorAccountSettingInfo) return false

            if (showOption != other.showOption) return false
            if (userEnabled != other.userEnabled) return false
            return allowToggle == other.allowToggle
        }

        /**
         * This is the usual 31-multiplier mix of Boolean hashes (true 1231, false 1237). For true,
         * false, true it gives 1231, then 31*1231+1237 = 39398, then 31*39398+1231 = 1222569.
         */
        override fun hashCode(): Int {
            var result = showOption.hashCode()
            result = 31 * result + userEnabled.hashCode()
            result = 31 * result + allowToggle.hashCode()
            return result
        }

    }

    /**
     * It extends Serializable, so every implementation and the values it holds must also be
     * serializable. Either settings info may be null.
     */
    interface ITwoFactorInformation : Serializable {

        val isTwoFactorRequired: Boolean
        val isOptedIn: Boolean
        val isSMSDeliveryConfigured: Boolean
        val isEmailDeliveryConfigured: Boolean
        val smsEmailAccountSettingsInfo: TwoFactorAccountSettingInfo?
        val totpAccountSettingsInfo: TwoFactorAccountSettingInfo?

    }

    interface IRestrictedAccessToken {

        val username: String

        val orgId: String

        fun hasValues(): Boolean

    }

    interface IRestrictedAccessTokenLoginListener {

        fun onSuccess(context: PatientContext)
        fun onError(error: String?)

    }

    /**
     * As with FeatureLoadStatus, Gson uses the codes "0" to "4", so keep each code unchanged.
     */
    enum class IDType {
        @SerializedName("0") UNKNOWN,
        @SerializedName("1") INTERNAL_ID,
        @SerializedName("2") CID,
        @SerializedName("3") NONE,
        @SerializedName("4") REL_ID;

        companion object
    }

    class LoginRequest {
        /**
         * The [IPEPhonebookEntry] instance that represents the organization to log into
         */
        val phonebookEntry: IPEPhonebookEntry

        /**
         * The username to log in with
         */
        val username: String

        /**
         * The value to authenticate with
         */
        val authValue: String

        /**
         * The type of authentication, see [AuthType]
         */
        val authType: AuthType

        /**
         * Whether or not the [authValue] is encrypted
         */
        val isAuthValueEncrypted: Boolean

        /**
         * Whether or not the username should be saved after a successful log in
         */
        val saveUsername: Boolean

        /**
         * Deep link to execute once logged in, if not null
         */
        val deepLink: IDeepLink?

        /**
         * Whether legacy authentication should be used
         */
        val useLegacyAuthentication: Boolean
        /**
         * It stays empty unless the request came through the second constructor. The private
         * setter keeps it fixed afterwards.
         */
        var secondaryLoginMethod: Optional<IMyChartRefComponentAPI.SecondaryLoginMethod> = Optional.empty()
            private set

        /**
         * @param phonebookEntry           The [IPEPhonebookEntry] instance that represents the organization to log into
         * @param username                 The username to log in with
         * @param authValue                The value to authenticate with
         * @param authType                 The type of authentication, see [AuthType]
         * @param isAuthValueEncrypted     Whether or not the auth value is encrypted
         * @param saveUsername             Whether or not the username should be saved if a successful login occurs
         * @param deepLink                 Deep link to execute once logged in, if not null
         * @param useLegacyAuthentication  Whether legacy authentication should be used
         */
        @JvmOverloads
        constructor(
            phonebookEntry: IPEPhonebookEntry,
            username: String,
            authValue: String,
            authType: AuthType,
            isAuthValueEncrypted: Boolean,
            saveUsername: Boolean = false,
            deepLink: IDeepLink? = null,
            useLegacyAuthentication: Boolean = false
        ) {
            this.phonebookEntry = phonebookEntry
            this.username = username
            this.authValue = authValue
            this.authType = authType
            this.isAuthValueEncrypted = isAuthValueEncrypted
            this.saveUsername = saveUsername
            this.deepLink = deepLink
            this.useLegacyAuthentication = useLegacyAuthentication
        }

        /**
         * @param phonebookEntry           The [IPEPhonebookEntry] instance that represents the organization to log into
         * @param username                 The username to log in with
         * @param authValue                The value to authenticate with
         * @param authType                 The type of authentication, see [AuthType]
         * @param authValueEncrypted       Whether or not the auth value is encrypted
         * @param saveUsername             Whether or not the username should be saved if a successful login occurs
         * @param secondaryLoginMethod     The secondary login method
         * @param deepLink                 Deep link to execute once logged in, if not null
         * @param useLegacyAuthentication  Whether legacy authentication should be used
         */
        constructor(
            phonebookEntry: IPEPhonebookEntry, username: String,
            authValue: String, authType: AuthType, authValueEncrypted: Boolean,
            saveUsername: Boolean, secondaryLoginMethod: IMyChartRefComponentAPI.SecondaryLoginMethod, deepLink: IDeepLink?,
            useLegacyAuthentication: Boolean
        ) : this(
            phonebookEntry,
            username,
            authValue,
            authType,
            authValueEncrypted,
            saveUsername,
            deepLink,
            useLegacyAuthentication
        ) {
            // This runs after delegation, so the primary constructor has already set every other
            // field. It is the only assignment of the secondary method.
            this.secondaryLoginMethod = Optional.of(secondaryLoginMethod)
        }

        enum class AuthType {
            PASSWORD, DEVICE_TOKEN, TOKEN, OAUTH_TOKEN
        }

    }

    /**
     * This empty companion lets extension members be called on the interface name itself.
     */
    companion object
}
