/*
 * Decodes the mask for getAvailable2020Features using bits 0 to 6. A mask of 10 (bits 1 and 3)
 * gives COVID_STATUS and MO_MESSAGES, and a mask of 128 gives an empty set.
 */
package com.brivitra.patientengagement.authentication.login.models

import java.util.EnumSet

/**
 * Features the server reports in the AvailableFeatures2020 bitmask of a user. The constant with
 * ordinal i is bit i (1L shl i) of the mask, so new constants go at the end.
 */
enum class EpicServicesAvailable2020 {
    BRANDING_PATHS_LOOKUP,
    COVID_STATUS,
    EXPLORE_MORE_AUDITING,
    MO_MESSAGES,
    MO_SHORTCUT_PERSONALIZATION,
    MO_TO_DO_CHANGE_DETAILS,
    TO_DO_PERSISTENT_QUESTIONNAIRES;

    companion object {
        /** The constants whose bit is set in [mask]. */
        @JvmStatic
        fun toEnumSet(mask: Long): EnumSet<EpicServicesAvailable2020> = enumSetFromMask(mask, EpicServicesAvailable2020::class.java)
    }
}
