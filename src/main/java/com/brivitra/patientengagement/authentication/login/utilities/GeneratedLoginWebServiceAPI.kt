/*
 * Builds configured but unsent web service requests for a signed-in user through
 * UserWebServiceFactory, which supplies both the base url and the request object for the user's
 * context. Callers reach the single shared instance through getApi, and sending the request stays
 * with them.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse
import com.brivitra.patientengagement.authentication.utilities.UserWebServiceFactory
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.webservice.WebService

/**
 * Builds the login web services that run on behalf of a signed-in user. Each method returns a
 * configured web service; the caller sets the listeners and runs it.
 */
class GeneratedLoginWebServiceAPI private constructor() {

    /**
     * GetPatientAccesses on the user's web services: the patients the user may act for.
     */
    fun getPatientAccesses(
        userContext: UserContext,
        includeFullAccess: Boolean,
        useRemoteSubjects: Boolean
    ): WebService<GetPatientAccessesResponse> {
        // The path is joined by plain concatenation, so any separator between base url and path
        // must come from getBaseUrl.
        val url = UserWebServiceFactory.getBaseUrl(userContext) + "_2023/GetPatientAccesses"
        val webService = UserWebServiceFactory.create(userContext, url, GetPatientAccessesResponse::class.java)
        // Both flags are added as request parameters before the service is returned, so the caller
        // gets a ready request.
        webService.addParameter("IncludeFullAccess", includeFullAccess)
        webService.addParameter("UseRemoteSubjects", useRemoteSubjects)
        return webService
    }

    companion object {
        /**
         * Created once when the companion is initialised; getApi always returns this same
         * instance.
         */
        private val api = GeneratedLoginWebServiceAPI()

        @JvmStatic
        fun getApi(): GeneratedLoginWebServiceAPI = api
    }
}
