/*
 * Builds the authentication request for password sign-in. It passes all constructor values
 * unchanged to AuthenticateRequest and supplies only the parameter name for the secret.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.deeplink.IDeepLink

class AuthenticatePasswordRequest(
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
     * addParameters sends the password argument under this name. This is the only difference from
     * AuthenticateDeviceRequest.
     */
    override fun getTokenTag(): String {
        return "Password"
    }
}
