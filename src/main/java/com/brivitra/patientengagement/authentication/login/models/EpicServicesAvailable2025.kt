/*
 * Decodes the mask for getAvailable2025Features using bits 0 to 3. A mask of 12 (bits 2 and 3)
 * gives MYCHART_EPIC_FUN_FACTS and MYCHART_PREVIEW_FEATURES.
 */
package com.brivitra.patientengagement.authentication.login.models

import java.util.EnumSet

/**
 * Features the server reports in the AvailableFeatures2025 bitmask of a user. The constant with
 * ordinal i is bit i (1L shl i) of the mask, so new constants go at the end.
 */
enum class EpicServicesAvailable2025 {
    APP_HIBERNATION_ONBOARDING,
    MYCHART_CENTRAL_SYNC,
    MYCHART_EPIC_FUN_FACTS,
    MYCHART_PREVIEW_FEATURES;

    companion object {
        /** The constants whose bit is set in [mask]. */
        @JvmStatic
        fun toEnumSet(mask: Long): EnumSet<EpicServicesAvailable2025> = enumSetFromMask(mask, EpicServicesAvailable2025::class.java)
    }
}
