package com.brivitra.patientengagement.authentication.models

/**
 * The new passkey sent to passkey/CreatePasskey: credential id, attestation object and client
 * data in standard base64, and the device identifier.
 */
data class CreatePasskeyRequest(
    val credentialId: String?,
    val attestationObject: String?,
    val clientDataJSON: String?,
    val deviceId: String?
)
