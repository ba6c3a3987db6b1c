/*
 * Decodes the mask for getAvailable2018Features using bits 0 to 9. A mask of 513 (bits 0 and 9)
 * gives EDUCATION and TREATMENT_TEAM. The names read alphabetically, but their order is the bit
 * layout, so sorting a new name into place would shift later bits.
 */
package com.brivitra.patientengagement.authentication.login.models

import java.util.EnumSet

/**
 * Features the server reports in the AvailableFeatures2018 bitmask of a user. The constant with
 * ordinal i is bit i (1L shl i) of the mask, so new constants go at the end.
 */
enum class EpicServicesAvailable2018 {
    EDUCATION,
    ENABLE_SECONDARY_LOGIN_WITHOUT_PASSWORD,
    ENCOUNTERSPECIFIC_MEDICATIONS,
    ENCOUNTER_PROBLEM_LIST,
    HAPPENING_SOON,
    MO_DIRECT_URL,
    MYC3_NOTIFICATION_SETTINGS,
    MYCVC_TIMEZONE_CUSTOMIZATION,
    NPP_MOBILE_OPTIMIZED_JUMP,
    TREATMENT_TEAM;

    companion object {
        /** The constants whose bit is set in [mask]. */
        @JvmStatic
        fun toEnumSet(mask: Long): EnumSet<EpicServicesAvailable2018> = enumSetFromMask(mask, EpicServicesAvailable2018::class.java)
    }
}
