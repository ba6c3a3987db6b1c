/*
 * Decodes the prelogin mask with enumSetFromMask. Only bit 0 has a constant, so any odd mask
 * yields {MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL_ON} and any even mask yields an empty set.
 */
package com.brivitra.patientengagement.authentication.login.models

import java.util.EnumSet

/**
 * Prelogin features the server reports in the AvailablePreloginFeatures bitmask. The constant with
 * ordinal i is bit i (1L shl i) of the mask, so new constants go at the end.
 */
enum class EpicServicesAvailablePrelogin {
    MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL_ON;

    companion object {
        /** The constants whose bit is set in [mask]. */
        @JvmStatic
        fun toEnumSet(mask: Long): EnumSet<EpicServicesAvailablePrelogin> = enumSetFromMask(mask, EpicServicesAvailablePrelogin::class.java)
    }
}
