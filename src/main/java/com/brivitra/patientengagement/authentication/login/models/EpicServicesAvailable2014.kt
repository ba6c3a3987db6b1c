/*
 * Names the one bit of MyChartUser's 2014 mask that has a constant. A mask of 1 gives
 * {PatientEnteredFlowsheets}, and enumSetFromMask drops every higher bit.
 */
package com.brivitra.patientengagement.authentication.login.models

import java.util.EnumSet

/**
 * Features the server reports in the AvailableFeatures2014 bitmask of a user. The constant with
 * ordinal i is bit i (1L shl i) of the mask, so new constants go at the end.
 */
enum class EpicServicesAvailable2014 {
    PatientEnteredFlowsheets;

    companion object {
        /** The constants whose bit is set in [mask]. */
        @JvmStatic
        fun toEnumSet(mask: Long): EnumSet<EpicServicesAvailable2014> = enumSetFromMask(mask, EpicServicesAvailable2014::class.java)
    }
}
