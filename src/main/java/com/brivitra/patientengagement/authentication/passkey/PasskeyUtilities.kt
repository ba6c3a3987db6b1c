/*
 * Decides whether passkey login can be offered and, when it can, registers a passkey in three
 * steps: fetch creation parameters from the server, build a creation-options JSON from them for
 * the device's credential manager, then decode the device's result and send it back to the server.
 * The two server calls are callback-based web services wrapped as suspend functions with
 * suspendCoroutine on Dispatchers.Default. Their errors and exceptions become null or a false
 * success flag, as do failures of the credential request, so registerPasskey reports most failures
 * as false. isPasskeyLoginEligible is checked before any other step.
 */
package com.brivitra.patientengagement.authentication.passkey

import android.app.Activity
import android.util.Log

import androidx.credentials.exceptions.CreateCredentialException

import com.brivitra.patientengagement.authentication.AuthenticationServices
import com.brivitra.patientengagement.authentication.models.AuthenticatorExcludedCredential
import com.brivitra.patientengagement.authentication.models.CreatePasskeyRequest
import com.brivitra.patientengagement.authentication.models.CreatePasskeyResponse
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyCreateParamsResponse
import com.brivitra.patientengagement.authentication.models.PublicKeyCredParams
import com.brivitra.patientengagement.core.component.util.getComponentApi
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.StringUtilsKt

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Utility functions for Passkey operations
 */
object PasskeyUtilities {
    /**
     * Determines if the passkey login feature is available to be used based on the current state of the app,
     * the user's organization and the user's security points
     */
    @JvmStatic
    fun isPasskeyLoginEligible(): Boolean {
        // Every condition must hold for true: a component API that supports passkeys and is not
        // restricted, an active user context with an organization, the PASSKEY_LOGIN and
        // MYCHART_CENTRAL features, and the "PASSWORDCHANGE" security point on the user. Any null
        // along the way leaves the result false.
        val api = getComponentApi()
        var eligible = false
        if (api != null && api.isPasskeySupported()) {
            // The API is fetched again here; if that lookup returns null the result counts as
            // restricted, which makes the user ineligible.
            val isRestricted = getComponentApi()?.isPasskeyRestricted() ?: true
            val userContext = getComponentApi()?.getActiveUserContext()
            if (userContext != null) {
                val organization = userContext.organization
                if (organization != null) {
                    val passkeyLoginAvailable =
                        if (organization.isFeatureAvailable(SupportedFeature.PASSKEY_LOGIN)) {
                            // A missing user counts as lacking the security point, so the feature
                            // flag alone is not enough.
                            userContext.user?.hasSecurityPoint("PASSWORDCHANGE") ?: false
                        } else {
                            false
                        }
                    val centralAvailable = organization.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL)
                    if (passkeyLoginAvailable && centralAvailable && !isRestricted) {
                        eligible = true
                    }
                }
            }
        }
        return eligible
    }

    /**
     * Registers a new passkey once the patient completes the user registration flow (login with username, password, etc.)
     * `unsafeActiveActivity` is the activity used for displaying the dialog that guides the user through creating the new passkey
     * `activeUserContext` is the context of the user the passkey is registered for
     */
    @JvmStatic
    suspend fun registerPasskey(unsafeActiveActivity: Activity, activeUserContext: UserContext): Boolean = coroutineScope {
        // Ineligible users return false before the credential manager is created or the server is
        // contacted.
        val shouldRegisterPasskey = isPasskeyLoginEligible()
        if (!shouldRegisterPasskey) {
            return@coroutineScope false
        }

        // The activity given here hosts the system dialog that walks the user through creating the
        // passkey.
        val credentialManager = PasskeyCredentialManager(unsafeActiveActivity)

        // 1. Registration: Request a challenge so the user can create a passkey
        val challengeRes = fetchCreateParams(activeUserContext) ?: return@coroutineScope false
        val json = buildCreateParamsJson(challengeRes)

        // 2. Device generation: Use the challenge to generate a passkey
        val response = try {
            // CreateCredentialException is caught first so its type and errorMessage are logged;
            // any other throwable is logged by message only. Both return false.
            credentialManager.requestCredential(json)
        } catch (e: CreateCredentialException) {
            Log.d("PasskeyUtilities", "Error: ${e.errorMessage} w type: ${e.type} w obj: $e")
            return@coroutineScope false
        } catch (e: Throwable) {
            Log.d("PasskeyUtilities", "Error: ${e.message}")
            return@coroutineScope false
        }

        // 3. Register passkey with server
        val finalRequest = response?.let { decodeCreatePasskeyRequest(it.registrationResponseJson) } ?: return@coroutineScope false
        // The overall result is the success flag of the server's reply, so a device-created
        // passkey the server rejects still yields false.
        sendPasskeyRequest(activeUserContext, finalRequest)
    }

    /**
     * Builds the createPasskey web service on the caller's context and runs it on
     * Dispatchers.Default, suspending until a listener fires.
     */
    private suspend fun sendPasskeyRequest(activeUserContext: UserContext, finalRequest: CreatePasskeyRequest): Boolean {
        val credentialWebService = AuthenticationServices.getApi().createPasskey(activeUserContext, finalRequest)
        return withContext(Dispatchers.Default) {
            suspendCoroutine<CreatePasskeyResponse> { continuation ->
                try {
                    // The complete listener resumes with the server's response; the error listener
                    // and any exception thrown while wiring or running the service both resume
                    // with CreatePasskeyResponse(false), which the caller reads as failure.
                    credentialWebService.setCompleteListener { response -> continuation.resume(response) }
                        .setErrorListener { error -> continuation.resume(CreatePasskeyResponse(false)) }
                        .run()
                } catch (e: Exception) {
                    continuation.resume(CreatePasskeyResponse(false))
                }
            }
        }.success
    }

    /**
     * Keeps only rawId and the response's attestationObject and clientDataJSON, each passed
     * through toServerFormat, and adds the device identifier, which is null when no component API
     * is available.
     */
    private fun decodeCreatePasskeyRequest(response: String): CreatePasskeyRequest {
        // isLenient lets the credential JSON decode even where it is not strict JSON, and the
        // device's other keys (transports, clientExtensionResults, ...) are skipped.
        val json = Json {
            isLenient = true
            ignoreUnknownKeys = true
        }

        // kotlinx.serialization throws a SerializationException when the input cannot be decoded
        // into this shape.
        val responseJson: CreatePublicKeyCredentialResponseJson =
            json.decodeFromString(response)

        return CreatePasskeyRequest(
            StringUtilsKt.toServerFormat(responseJson.rawId), // The credential ID for the public-private key pair that was created
            StringUtilsKt.toServerFormat(responseJson.response?.attestationObject),
            StringUtilsKt.toServerFormat(responseJson.response?.clientDataJSON),
            getComponentApi()?.getDeviceIdentifier()
        )
    }

    /**
     * Same wrapping pattern as sendPasskeyRequest, but errors and exceptions resume with null
     * instead of a false response.
     */
    private suspend fun fetchCreateParams(activeUserContext: UserContext): GeneratePasskeyCreateParamsResponse? {
        val credentialWebService = AuthenticationServices.getApi().generatePasskeyCreateParams(activeUserContext)
        return withContext(Dispatchers.Default) {
            suspendCoroutine<GeneratePasskeyCreateParamsResponse?> { continuation ->
                try {
                    credentialWebService.setCompleteListener { response -> continuation.resume(response) }
                        .setErrorListener { error ->
                            continuation.resume(
                                null
                            )
                        }
                        .run()
                } catch (e: Exception) {
                    continuation.resume(null)
                }
            }
        }
    }

    /**
     * Builds and returns the JSON string required for creating a new
     * passkey from the challenge provided response
     */
    private fun buildCreateParamsJson(
        response: GeneratePasskeyCreateParamsResponse
    ): String {
        // Each nested object and array is always written, even when its source is null: with no
        // authenticatorSelectionParams the output holds "authenticatorSelection":{}, and with no
        // excludeCredentials it holds "excludeCredentials":[]. Scalar fields are left out when
        // null.
        return buildJsonObject {
            putNullableString("attestation", response.attestation)
            putJsonObject("authenticatorSelection") {
                buildAuthenticatorSelectionJson(response)
            }
            // The challenge goes through toCredentialFormat, as do the user id and excluded
            // credential ids, while names, types and other fields are copied as they are.
            putNullableString("challenge", StringUtilsKt.toCredentialFormat(response.challenge))
            putJsonArray("excludeCredentials") {
                buildExcludeCredentialsArray(response)
            }
            putJsonArray("pubKeyCredParams") {
                buildPubKeyCredParamsArray(response)
            }
            putJsonObject("rp") {
                buildRelyingPartyJson(response)
            }
            putNullableInt("timeout", response.timeout)
            putJsonObject("user") {
                buildUserJson(response)
            }
        }.toString()
    }

    /**
     * Writes the four authenticator selection fields, skipping any that are null or when the
     * selection params themselves are null.
     */
    private fun JsonObjectBuilder.buildAuthenticatorSelectionJson(
        response: GeneratePasskeyCreateParamsResponse
    ) {
        putNullableString(
            "authenticatorAttachment",
            response.authenticatorSelectionParams?.authenticatorAttachment
        )
        putNullableBoolean(
            "requireResidentKey",
            response.authenticatorSelectionParams?.requireResidentKey
        )
        putNullableString("residentKey", response.authenticatorSelectionParams?.residentKey)
        putNullableString(
            "userVerification",
            response.authenticatorSelectionParams?.userVerification
        )
    }

    private fun JsonArrayBuilder.buildExcludeCredentialsArray(
        response: GeneratePasskeyCreateParamsResponse
    ) {
        // Each excluded credential becomes one object in the array; a null list leaves the array
        // empty.
        response.excludeCredentials?.forEach { excludedCredential ->
            addJsonObject {
                buildExcludeCredentialJson(excludedCredential)
            }
        }
    }

    /**
     * The id is converted with toCredentialFormat before it is written, and a null id or type
     * drops that key from the object.
     */
    private fun JsonObjectBuilder.buildExcludeCredentialJson(
        excludedCredential: AuthenticatorExcludedCredential
    ) {
        putNullableString(
            "id",
            StringUtilsKt.toCredentialFormat(excludedCredential.id)
        )
        putNullableString("type", excludedCredential.type)
    }

    private fun JsonArrayBuilder.buildPubKeyCredParamsArray(
        response: GeneratePasskeyCreateParamsResponse
    ) {
        // One object per server-provided parameter, in server order; a null list leaves the array
        // empty.
        response.publicKeyCredParams?.forEach { publicKeyCredParam ->
            addJsonObject {
                buildPubKeyCredParamJson(publicKeyCredParam)
            }
        }
    }

    /**
     * A null type or alg drops only that key, so an entry can end up as an empty object.
     */
    private fun JsonObjectBuilder.buildPubKeyCredParamJson(
        publicKeyCredParam: PublicKeyCredParams
    ) {
        putNullableString("type", publicKeyCredParam.type)
        putNullableInt("alg", publicKeyCredParam.alg)
    }

    private fun JsonObjectBuilder.buildRelyingPartyJson(
        response: GeneratePasskeyCreateParamsResponse
    ) {
        // With a null relyingParty both keys are skipped and "rp" is written as {}.
        putNullableString("id", response.relyingParty?.id)
        putNullableString("name", response.relyingParty?.name)
    }

    private fun JsonObjectBuilder.buildUserJson(
        response: GeneratePasskeyCreateParamsResponse
    ) {
        // The user id is converted like the challenge; the name and display name pass through
        // unchanged.
        putNullableString("id", StringUtilsKt.toCredentialFormat(response.user?.id))
        putNullableString("name", response.user?.name)
        putNullableString("displayName", response.user?.displayName)
    }

    // Adds the entry only when the value is present
    private fun JsonObjectBuilder.putNullableString(key: String, value: String?): JsonElement? =
        if (value != null) put(key, value) else null

    /**
     * Same omit-on-null rule as putNullableString, for booleans.
     */
    private fun JsonObjectBuilder.putNullableBoolean(key: String, value: Boolean?): JsonElement? =
        if (value != null) put(key, value) else null

    /**
     * Same omit-on-null rule as putNullableString, for integers such as timeout and alg.
     */
    private fun JsonObjectBuilder.putNullableInt(key: String, value: Int?): JsonElement? =
        if (value != null) put(key, value) else null

    /**
     * Shape of the device's registrationResponseJson as read here; id and type are decoded but
     * only rawId and response are used.
     */
    @Serializable
    data class CreatePublicKeyCredentialResponseJson(
        val id: String?,
        val type: String?,
        val rawId: String?,
        val response: CreatePublicKeyCredentialResponseJsonInner?
    )

    /**
     * The two fields forwarded to the server after toServerFormat; either may be null and is
     * passed along as converted.
     */
    @Serializable
    data class CreatePublicKeyCredentialResponseJsonInner(
        val clientDataJSON: String?,
        val attestationObject: String?
    )
}
