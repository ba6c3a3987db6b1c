package com.brivitra.patientengagement.authentication.models

/**
 * Reply of passkey/CreatePasskey: whether the server registered the passkey.
 */
data class CreatePasskeyResponse(
    val success: Boolean = false
)
