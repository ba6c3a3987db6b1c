/*
 * Builds the two passkey registration calls against the user's base url.
 * generatePasskeyCreateParams fetches the creation options, and createPasskey later posts what the
 * device produced from them. Neither method sends anything; each only returns a configured
 * WebService. The class keeps no state, so the one instance from getApi serves every caller.
 */
package com.brivitra.patientengagement.authentication

import com.brivitra.patientengagement.authentication.models.CreatePasskeyRequest
import com.brivitra.patientengagement.authentication.models.CreatePasskeyResponse
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyCreateParamsResponse
import com.brivitra.patientengagement.authentication.utilities.UserWebServiceFactory
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.webservice.WebService

/**
 * Builds the passkey web services of a signed-in user. Each method returns a configured web
 * service; the caller sets the listeners and runs it.
 */
class AuthenticationServices private constructor() {

    /** passkey/CreatePasskey: registers the passkey the device created. */
    fun createPasskey(userContext: UserContext, request: CreatePasskeyRequest): WebService<CreatePasskeyResponse> {
        // Both endpoints take their base url from UserWebServiceFactory, so for a given
        // userContext they reach the same server.
        val url = UserWebServiceFactory.getBaseUrl(userContext) + "_2024/passkey/CreatePasskey"
        val webService = UserWebServiceFactory.create(userContext, url, CreatePasskeyResponse::class.java)
        // Each request field goes out under its own parameter name, and renaming one changes what
        // the server receives.
        webService.addParameter("CredentialId", request.credentialId)
        webService.addParameter("AttestationObject", request.attestationObject)
        webService.addParameter("ClientDataJSON", request.clientDataJSON)
        webService.addParameter("DeviceIdentifier", request.deviceId)
        return webService
    }

    /** passkey/GenerateCreateParams: asks the server for a challenge and the creation options. */
    fun generatePasskeyCreateParams(userContext: UserContext): WebService<GeneratePasskeyCreateParamsResponse> {
        val url = UserWebServiceFactory.getBaseUrl(userContext) + "_2024/passkey/GenerateCreateParams"
        return UserWebServiceFactory.create(userContext, url, GeneratePasskeyCreateParamsResponse::class.java)
    }

    companion object {
        /**
         * Built once when the companion initializes, and the private constructor keeps it the only
         * instance.
         */
        private val api = AuthenticationServices()

        @JvmStatic
        fun getApi(): AuthenticationServices = api
    }
}
