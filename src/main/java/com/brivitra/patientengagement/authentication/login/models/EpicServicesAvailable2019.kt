/*
 * Decodes the mask for getAvailable2019Features using bits 0 to 9. Here TREATMENT_TEAM is bit 7 of
 * this mask, unrelated to the 2018 constant of the same name. A mask of 256 gives
 * {TwoFactorOptIn}.
 */
package com.brivitra.patientengagement.authentication.login.models

import java.util.EnumSet

/**
 * Features the server reports in the AvailableFeatures2019 bitmask of a user. The constant with
 * ordinal i is bit i (1L shl i) of the mask, so new constants go at the end.
 */
enum class EpicServicesAvailable2019 {
    HMScheduling,
    HomePage,
    MO_MY_DOCUMENTS,
    MYC3_TASK_TYPE_NOTIFICATIONS,
    PANEL_APPOINTMENTS,
    PATIENT_CREATED_TASK,
    TODO_PROGRESS,
    TREATMENT_TEAM,
    TwoFactorOptIn,
    UseHomePage;

    companion object {
        /** The constants whose bit is set in [mask]. */
        @JvmStatic
        fun toEnumSet(mask: Long): EnumSet<EpicServicesAvailable2019> = enumSetFromMask(mask, EpicServicesAvailable2019::class.java)
    }
}
