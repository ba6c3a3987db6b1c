package com.brivitra.patientengagement.authentication.models

/**
 * Which authenticators may create the passkey (WebAuthn authenticatorSelection).
 */
data class AuthenticatorSelectionParams(
    val authenticatorAttachment: String? = null,
    val requireResidentKey: Boolean? = null,
    val residentKey: String? = null,
    val userVerification: String? = null
)
