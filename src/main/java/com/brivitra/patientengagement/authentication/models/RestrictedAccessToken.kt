package com.brivitra.patientengagement.authentication.models

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI

/**
 * A restricted-access token kept on the device, with the username and organization it was issued
 * for.
 */
class RestrictedAccessToken(
    val tokenType: IAuthenticationComponentAPI.RestrictedAccessTokenType,
    val token: String,
    override val username: String,
    override val orgId: String
) : IAuthenticationComponentAPI.IRestrictedAccessToken {

    /** True when token, username and org id are all non-empty. */
    override fun hasValues(): Boolean = token.isNotEmpty() && username.isNotEmpty() && orgId.isNotEmpty()
}
