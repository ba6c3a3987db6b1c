/*
 * Decodes the mask for getAvailable2024Features. Its twenty-one constants take bits 0 to 20 in the
 * order listed: PASSKEY_LOGIN_ENABLED is bit 15, so a mask of 32768 gives it alone, and 1048576
 * (bit 20) gives {SHOULD_USE_ORG_LOGO_CE}.
 */
package com.brivitra.patientengagement.authentication.login.models

import java.util.EnumSet

/**
 * Features the server reports in the AvailableFeatures2024 bitmask of a user. The constant with
 * ordinal i is bit i (1L shl i) of the mask, so new constants go at the end.
 */
enum class EpicServicesAvailable2024 {
    DECLUTTERED_QNR_NAVIGATION_BUTTONS,
    DRIVING_DIRECTIONS_CONSENT_ENABLED,
    EXPANDED_HOMEPAGE_SHORTCUTS,
    GET_MYCHART_URL_WITH_PATIENT_CONTEXT,
    HEALTH_CONNECT,
    MO_HEALTH_SUMMARY,
    MO_PAPERLESS_SETTINGS,
    MO_SHARE_EVERYWHERE,
    MO_TRACK_MY_HEALTH,
    MYCHART_CENTRAL,
    MYCHART_CENTRAL_DTC,
    MYCHART_CENTRAL_ON,
    MYCHART_CENTRAL_V1,
    MYCHART_SEARCH,
    OIDC_FEDERATED_LOGOUT,
    PASSKEY_LOGIN_ENABLED,
    PAST_VISIT_DETAILS,
    PATIENT_ACCESS_UPDATES,
    REMOTE_PROXY_ACCESS,
    SECONDARY_LOGIN_OFF_SWITCH,
    SHOULD_USE_ORG_LOGO_CE;

    companion object {
        /** The constants whose bit is set in [mask]. */
        @JvmStatic
        fun toEnumSet(mask: Long): EnumSet<EpicServicesAvailable2024> = enumSetFromMask(mask, EpicServicesAvailable2024::class.java)
    }
}
