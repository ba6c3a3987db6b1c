/*
 * Constants a caller passes when asking whether a prelogin feature is available.
 */
package com.brivitra.patientengagement.authentication.login.models

/**
 * Prelogin features the app can ask about through
 * GetLoginInformationResponse.isPreloginFeatureAvailable.
 */
enum class SupportedPreloginFeatures {
    UNKNOWN,
    MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL_ON
}
