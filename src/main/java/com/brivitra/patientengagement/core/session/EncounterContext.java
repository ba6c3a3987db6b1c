/*
 * Extends the patient-level context with one encounter; the constructor passes user, patient and
 * organization up the chain and stores only the encounter itself.
 */
package com.brivitra.patientengagement.core.session;

/**
 * A patient context narrowed to one encounter of that patient.
 */
public class EncounterContext extends PatientContext {

    /**
     * Final and stored exactly as given; the constructor does not check it for null.
     */
    private final IPEEncounter encounter;

    public EncounterContext(IPEUser user, IPEPatient patient, IPEEncounter encounter, IPEOrganization organization) {
        super(user, patient, organization);
        this.encounter = encounter;
    }

    public IPEEncounter getEncounter() {
        return encounter;
    }
}
