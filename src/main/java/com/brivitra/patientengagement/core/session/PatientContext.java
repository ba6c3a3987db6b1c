/*
 * Adds a patient to the user context. The chain UserContext, PatientContext, EncounterContext
 * narrows a session step by step, and each level keeps its parent's fields.
 */
package com.brivitra.patientengagement.core.session;

/**
 * A user context narrowed to one patient the user has access to.
 */
public class PatientContext extends UserContext {

    /**
     * Final and stored as given, with no null check.
     */
    private final IPEPatient patient;

    public PatientContext(IPEUser user, IPEPatient patient, IPEOrganization organization) {
        super(user, organization);
        this.patient = patient;
    }

    public IPEPatient getPatient() {
        return patient;
    }
}
