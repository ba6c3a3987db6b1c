/*
 * Decodes the mask for getAvailable2022Features using bits 0 to 13. A mask of 9 (bits 0 and 3)
 * gives ACCOUNT_DEACTIVATION and FEATURE_LIBRARY, and 8192 gives {TWO_FACTOR_INFO_FOR_LOGIN}.
 */
package com.brivitra.patientengagement.authentication.login.models

import java.util.EnumSet

/**
 * Features the server reports in the AvailableFeatures2022 bitmask of a user. The constant with
 * ordinal i is bit i (1L shl i) of the mask, so new constants go at the end.
 */
enum class EpicServicesAvailable2022 {
    ACCOUNT_DEACTIVATION,
    ARRIVAL_EVENT_AUDIT,
    ENCOUNTER_SUMMARY_PDF_DOWNLOAD,
    FEATURE_LIBRARY,
    FEATURE_USAGE_LOGGING,
    H2G_COVID_VACCINE_SYNC,
    MO_APPOINTMENT_ARRIVAL,
    MO_COMMUNICATION_PREFERENCES,
    MO_EDUCATION_IP,
    MO_PROVIDER_DETAILS,
    MO_TEST_RESULTS,
    NEW_BDSD_QNR_SECURITY,
    SELF_REPORTED_CLINICAL_UPDATES,
    TWO_FACTOR_INFO_FOR_LOGIN;

    companion object {
        /** The constants whose bit is set in [mask]. */
        @JvmStatic
        fun toEnumSet(mask: Long): EnumSet<EpicServicesAvailable2022> = enumSetFromMask(mask, EpicServicesAvailable2022::class.java)
    }
}
