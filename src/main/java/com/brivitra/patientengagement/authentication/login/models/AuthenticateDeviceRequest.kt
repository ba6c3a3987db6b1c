/*
 * Builds the authentication request for device sign-in. Every constructor value goes unchanged to
 * AuthenticateRequest, and this class supplies only the parameter name under which the secret is
 * sent.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.deeplink.IDeepLink

class AuthenticateDeviceRequest(
    username: String,
    password: String,
    deviceId: String,
    appId: String,
    websiteName: String?,
    screenWidth: Int,
    screenHeight: Int,
    usernameEncrypted: Boolean,
    useLegacyAuthentication: Boolean,
    deepLink: IDeepLink?
) :
    AuthenticateRequest(
        username,
        password,
        deviceId,
        appId,
        websiteName,
        screenWidth,
        screenHeight,
        usernameEncrypted,
        useLegacyAuthentication,
        deepLink
    ) {

    /**
     * The value passed as password is sent under this name, not under the password name that
     * AuthenticatePasswordRequest uses.
     */
    override fun getTokenTag(): String {
        return "AuthenticationToken"
    }
}
