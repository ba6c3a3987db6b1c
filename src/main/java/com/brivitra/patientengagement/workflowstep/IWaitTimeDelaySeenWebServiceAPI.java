/*
 * Declares the mark-delay-seen request for an encounter, returned unrun, and the small Gson-mapped
 * reply it parses to, whose one flag comes from the JSON key Success.
 */
package com.brivitra.patientengagement.workflowstep;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import com.google.gson.annotations.SerializedName;

/**
 * Builds the request that marks an encounter's wait-time delay as seen; the caller sets the
 * listeners and runs it.
 */
public interface IWaitTimeDelaySeenWebServiceAPI {
    /**
     * markDelaySeen; the reply is a SingleWebServiceResponse.
     */
    IWebService createMarkDelaySeenRequest(
            EncounterContext context,
            String nowEncounterCsn,
            String nowEncounterUciString
    );

    /**
     * A reply that only says whether the call succeeded.
     */
    class SingleWebServiceResponse {
        /**
         * A primitive boolean, so a reply that lacks Success reads as false rather than null.
         */
        @SerializedName("Success")
        private boolean success;

        public boolean isSuccess() {
            return success;
        }
    }
}
