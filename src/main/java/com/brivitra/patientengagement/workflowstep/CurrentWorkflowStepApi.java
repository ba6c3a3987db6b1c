package com.brivitra.patientengagement.workflowstep;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Builds the request for an encounter's current workflow step; the caller sets the listeners and
 * runs it.
 */
public interface CurrentWorkflowStepApi {
    /**
     * getCurrentWorkflowStep; the reply is a GetCurrentWorkflowStepResponse.
     */
    IWebService createCurrentWorkflowStepRequest(
            EncounterContext context,
            String nowEncounterCsn,
            String nowEncounterUciString
    );
}
