package com.brivitra.patientengagement.authentication.passkey

import android.app.Activity
import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.CredentialManager

/**
 * Asks the device's credential provider (androidx.credentials) to create a passkey, showing its
 * dialog over [activity].
 */
internal class PasskeyCredentialManager(private val activity: Activity) {

    /**
     * Creates a passkey from the WebAuthn creation options in [requestJson]. Returns the
     * provider's registration response, or null if the provider answered with another kind of
     * credential; errors (for example a CreateCredentialException) propagate.
     */
    suspend fun requestCredential(requestJson: String): CreatePublicKeyCredentialResponse? =
        CredentialManager.create(activity)
            .createCredential(activity, CreatePublicKeyCredentialRequest(requestJson)) as? CreatePublicKeyCredentialResponse
}
