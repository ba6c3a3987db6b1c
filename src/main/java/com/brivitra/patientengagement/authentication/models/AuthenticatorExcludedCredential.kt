package com.brivitra.patientengagement.authentication.models

/**
 * A credential the user already has, which the device must not create again; id in standard
 * base64.
 */
data class AuthenticatorExcludedCredential(
    val id: String? = null,
    val type: String? = null
)
