package com.brivitra.patientengagement.visits;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Builds the after-visit-summary web service requests; the caller sets the listeners and runs
 * them.
 */
public interface AfterVisitSummaryApi {
    /**
     * Appointments/LogViewAVS: records that the patient viewed an after-visit summary.
     */
    IWebService createLogViewAvsRequest(
            PatientContext patientContext,
            String applicationId,
            String webVisitCsn,
            String nowEncounterCsn,
            String nowEncounterUci
    );

    /**
     * Appointments/GetBedsideAVS: the after-visit summaries of the encounter; the reply is a
     * GetBedsideAfterVisitSummariesResponse.
     */
    IWebService createBedsideAvsRequest(
            EncounterContext encounterContext,
            String applicationId,
            Boolean logAuditing
    );
}
