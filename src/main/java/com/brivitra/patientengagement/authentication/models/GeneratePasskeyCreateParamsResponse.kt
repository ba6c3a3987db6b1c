package com.brivitra.patientengagement.authentication.models

/**
 * Reply of passkey/GenerateCreateParams: the options for creating a passkey (WebAuthn
 * PublicKeyCredentialCreationOptions). The challenge and ids come in standard base64.
 */
data class GeneratePasskeyCreateParamsResponse(
    val attestation: String? = null,
    val authenticatorSelectionParams: AuthenticatorSelectionParams? = null,
    val challenge: String? = null,
    val excludeCredentials: List<AuthenticatorExcludedCredential>? = null,
    val publicKeyCredParams: List<PublicKeyCredParams>? = null,
    val relyingParty: RelyingParty? = null,
    val timeout: Int? = null,
    val user: PasskeyUser? = null
)
