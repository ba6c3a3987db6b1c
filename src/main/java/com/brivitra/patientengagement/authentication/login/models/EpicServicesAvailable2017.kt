package com.brivitra.patientengagement.authentication.login.models

import java.util.EnumSet

/**
 * Features the server reports in the AvailableFeatures2017 bitmask of a user. The constant with
 * ordinal i is bit i (1L shl i) of the mask, so new constants go at the end.
 */
enum class EpicServicesAvailable2017 {
    CARETEAM_SCHEDULING,
    HAPPY_TOGETHER,
    MARK_HMTOPIC_COMPLETE,
    MYC3_PERSONALIZATION,
    PATIENT_ESTIMATES,
    SHARE_EVERYWHERE,
    TODO;

    companion object {
        /** The constants whose bit is set in [mask]. */
        @JvmStatic
        fun toEnumSet(mask: Long): EnumSet<EpicServicesAvailable2017> = enumSetFromMask(mask, EpicServicesAvailable2017::class.java)
    }
}
