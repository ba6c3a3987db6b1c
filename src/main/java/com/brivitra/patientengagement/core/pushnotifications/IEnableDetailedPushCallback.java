package com.brivitra.patientengagement.core.pushnotifications;

/**
 * Told when enabling detailed push notifications is done; a parameter of
 * IMyChartRefComponentAPI.enablePushNotifications.
 */
public interface IEnableDetailedPushCallback {
}
