/*
 * Authentication request that passes every argument unchanged to AuthenticateRequest and overrides
 * only the token tag.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.deeplink.IDeepLink

/**
 * Takes the same ten arguments as AuthenticateRequest, including the nullable websiteName and
 * deepLink.
 */
class AuthenticateTokenRequest(
        username: String, password: String, deviceId: String, appId: String, websiteName: String?,
        screenWidth: Int, screenHeight: Int, usernameEncrypted: Boolean, useLegacyAuthentication: Boolean,
        deepLink: IDeepLink?)
    : AuthenticateRequest(username, password, deviceId, appId, websiteName, screenWidth, screenHeight, usernameEncrypted, useLegacyAuthentication, deepLink) {

    override fun getTokenTag(): String {
        return "Token"
    }
}
