package com.brivitra.patientengagement.core.permissions;

/**
 * Told when the prominent disclosures shown before a permission request are done; a parameter of
 * IMyChartRefComponentAPI.requestPermissions.
 */
public interface IOnProminentDisclosuresCompleted {
}
