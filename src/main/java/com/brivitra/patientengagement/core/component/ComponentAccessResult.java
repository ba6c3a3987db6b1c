/*
 * Only these two outcomes exist; there is no third access state.
 */
package com.brivitra.patientengagement.core.component;

/**
 * Whether a component may be used for a patient.
 */
public enum ComponentAccessResult {
    ALLOWED,
    DENIED
}
