/*
 * Decodes the mask for getAvailable2021Features. Its seventeen constants cover bits 0 to 16, so
 * 65536 (1 shl 16) gives {UPCOMING_ORDERS}, 3 gives COVID_CREDENTIALS_HOW_TO_VIDEO and COVID_PDF,
 * and bit 17 and above are dropped.
 */
package com.brivitra.patientengagement.authentication.login.models

import java.util.EnumSet

/**
 * Features the server reports in the AvailableFeatures2021 bitmask of a user. The constant with
 * ordinal i is bit i (1L shl i) of the mask, so new constants go at the end.
 */
enum class EpicServicesAvailable2021 {
    COVID_CREDENTIALS_HOW_TO_VIDEO,
    COVID_PDF,
    COVID_REGISTRY_QUERY,
    COVID_STATUS_ALWAYS_ON,
    COVID_TEST_RESULTS,
    COVID_VACCINE_RECONCILIATION,
    EMMI_EDUCATION,
    HOME_PAGE_MENU_AUDIT,
    HOW_TO_VIDEOS,
    HP_REMOVE_FUN_ICONS,
    MO_EDUCATION,
    MO_IMMUNIZATIONS,
    MO_PERSONAL_INFORMATION,
    MO_TO_DO,
    PRELOGIN_COVID_STATUS,
    TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS,
    UPCOMING_ORDERS;

    companion object {
        /** The constants whose bit is set in [mask]. */
        @JvmStatic
        fun toEnumSet(mask: Long): EnumSet<EpicServicesAvailable2021> = enumSetFromMask(mask, EpicServicesAvailable2021::class.java)
    }
}
