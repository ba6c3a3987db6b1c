/*
 * Holds sign-in values and writes them as named parameters onto a WebService that yields an
 * AuthenticateResponse. Subclasses choose only the name under which the token is sent, and
 * addParameters asks for it through getTokenTag. When a deep link is present, its parameters, URL
 * query and push-notification context are merged into one TargetAccountIdentifiers object, which
 * is sent as one parameter.
 */
package com.brivitra.patientengagement.authentication.login.models

import android.net.Uri
import com.brivitra.patientengagement.core.deeplink.DeepLinkContext
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.utilities.getQueryParameterOrNull
import com.brivitra.patientengagement.core.webservice.WebService
import com.google.gson.annotations.SerializedName

/**
 * A class supporting requests to the Authentication service.
 */
abstract class AuthenticateRequest(
    private val username: String,
    private val token: String,
    private val deviceId: String,
    private val appId: String,
    private val websiteName: String?,
    private val screenWidth: Int,
    private val screenHeight: Int,
    private val usernameEncrypted: Boolean,
    private val useLegacyAuthentication: Boolean,
    private val deepLink: IDeepLink?
) {

    /**
     * Returns the parameter name under which token is sent. Each subclass fixes it, for example
     * "Password".
     */
    abstract fun getTokenTag(): String

    /**
     * Adds the values for this request to the given web service.
     * @param service The service to give values to.
     */
    fun addParameters(service: WebService<AuthenticateResponse>) {
        service.addParameter("Username", username)
        service.addParameter(getTokenTag(), token)
        service.addParameter("DeviceID", deviceId)
        service.addParameter("AppID", appId)
        service.addParameter("WebsiteName", websiteName)
        service.addParameter("ScreenWidth", screenWidth)
        service.addParameter("ScreenHeight", screenHeight)
        service.addParameter("UsernameEncrypted", usernameEncrypted)
        // Always sent as true, whatever the constructor values are.
        service.addParameter("UseBlobResourceTicket", true)
        // Null when the request has no deep link.
        service.addParameter("TargetAccountIdentifiers", getAccountIdentifiers())
        // Sent only when true. When the flag is false, the parameter is left out rather than sent
        // as false.
        if (useLegacyAuthentication) {
            service.addParameter("UseLegacyAuthentication", useLegacyAuthentication)
        }
    }

    // Deep link parameters take precedence; the link's URL query is the fallback.
    private fun getAccountIdentifiers(): TargetAccountIdentifiers? {
        val deepLink = this.deepLink ?: return null
        val uri = Uri.parse(deepLink.url)
        // A deep link parameter is used only when it is a String. Otherwise the URL query value is
        // used. For example, with no WprId parameter, a URL ending in ?wprId=42 gives "42".
        val wprId = deepLink.getParameters()[DeepLinkParam.WprId] as? String ?: uri.getQueryParameterOrNull("wprId")
        val encryptedAccountId = deepLink.getParameters()[DeepLinkParam.EncryptedAccountId] as? String ?: uri.getQueryParameterOrNull("eAccountId")
        // Read only from the link's Context parameter, with no URL fallback.
        val pushNotificationId = deepLink.pushNotificationId()
        return TargetAccountIdentifiers(
            defaultAccountId = wprId,
            encryptedAccountId = encryptedAccountId,
            pushNotificationId = pushNotificationId
        )
    }

    /**
     * All three fields may be null, so an object with every field null is still returned whenever
     * a deep link exists.
     */
    private data class TargetAccountIdentifiers(
        @SerializedName("DefaultAccountId") val defaultAccountId: String?,
        @SerializedName("EncryptedAccountId") val encryptedAccountId: String?,
        @SerializedName("PushNotificationId") val pushNotificationId: String?,
    )

    /**
     * Null unless the Context parameter is a PushNotification context.
     */
    private fun IDeepLink.pushNotificationId(): String? =
        (getParameters()[DeepLinkParam.Context] as? DeepLinkContext.PushNotification)?.getPushNotificationId()
}
