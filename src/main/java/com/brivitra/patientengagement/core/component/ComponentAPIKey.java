/*
 * Each constant names one registry slot, and a slot holds at most one API at a time.
 */
package com.brivitra.patientengagement.core.component;

/**
 * The keys under which component APIs are registered in {@link ComponentAPIProvider}.
 */
public enum ComponentAPIKey {
    Application,
    MyChartRef,
    Authentication,
    PersistentStorage
}
