/*
 * Gives callers one shared instance that turns a user context into a ready patient-accesses web
 * service built by GeneratedLoginWebServiceAPI; running it is left to the caller.
 */
package com.brivitra.patientengagement.authentication

import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse
import com.brivitra.patientengagement.authentication.login.utilities.GeneratedLoginWebServiceAPI
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.webservice.WebService

/**
 * Hands out the web service that ServiceCallCoroutine runs for a user context: the user's
 * patient accesses (full access, no remote subjects).
 */
class AuthenticationWebServiceProvider private constructor() {

    /**
     * A new web service is built on each call with the same fixed flags, so every caller gets the
     * same kind of request.
     */
    fun getWebService(userContext: UserContext): WebService<GetPatientAccessesResponse> =
        GeneratedLoginWebServiceAPI.getApi().getPatientAccesses(userContext, true, false)

    companion object {
        private val instance = AuthenticationWebServiceProvider()

        @JvmStatic
        fun getInstance(): AuthenticationWebServiceProvider = instance
    }
}
