package com.brivitra.patientengagement.authentication.models

/**
 * The relying party (the organization's site) the passkey is created for.
 */
data class RelyingParty(
    val id: String? = null,
    val name: String? = null
)
