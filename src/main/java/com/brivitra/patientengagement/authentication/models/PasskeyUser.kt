package com.brivitra.patientengagement.authentication.models

/**
 * The account the passkey is created for; id in standard base64.
 */
data class PasskeyUser(
    val id: String? = null,
    val name: String? = null,
    val displayName: String? = null
)
