/*
 * Decodes the mask for getAvailable2023Features. Six constants use bits 0 to 5, so 32 gives
 * {PERSONAL_NOTES} and 63 gives all six.
 */
package com.brivitra.patientengagement.authentication.login.models

import java.util.EnumSet

/**
 * Features the server reports in the AvailableFeatures2023 bitmask of a user. The constant with
 * ordinal i is bit i (1L shl i) of the mask, so new constants go at the end.
 */
enum class EpicServicesAvailable2023 {
    BDSD_MO_TEST_RESULTS,
    DETAILED_PUSH_NOTIFICATIONS,
    MO_APPOINTMENT_TICKET_DECLINE,
    MO_PROVIDER_FINDER,
    NPP_FDI_LINK,
    PERSONAL_NOTES;

    companion object {
        /** The constants whose bit is set in [mask]. */
        @JvmStatic
        fun toEnumSet(mask: Long): EnumSet<EpicServicesAvailable2023> = enumSetFromMask(mask, EpicServicesAvailable2023::class.java)
    }
}
