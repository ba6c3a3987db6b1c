/*
 * Adds one int accessor to a patient, so code can refer to the patient by position.
 */
package com.brivitra.patientengagement.core.session;

/**
 * A patient that has an index among the user's patient accesses; web service paths name the
 * patient by it.
 */
public interface IPEPatientIndex {
    int getPatientIndex();
}
