/*
 * Decodes MyChartUser's 2015 mask through enumSetFromMask. Only bit 0 has a constant, so a mask of
 * 3 yields {MobileOptimizedWeb} and 0 yields an empty set.
 */
package com.brivitra.patientengagement.authentication.login.models

import java.util.EnumSet

/**
 * Features the server reports in the AvailableFeatures2015 bitmask of a user. The constant with
 * ordinal i is bit i (1L shl i) of the mask, so new constants go at the end.
 */
enum class EpicServicesAvailable2015 {
    MobileOptimizedWeb;

    companion object {
        /** The constants whose bit is set in [mask]. */
        @JvmStatic
        fun toEnumSet(mask: Long): EnumSet<EpicServicesAvailable2015> = enumSetFromMask(mask, EpicServicesAvailable2015::class.java)
    }
}
