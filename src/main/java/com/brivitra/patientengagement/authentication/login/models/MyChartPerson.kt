/*
 * Gson model. MyChartUser.hasSecurityPoint delegates to the static check here, so a missing person
 * counts as holding no points.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName

/**
 * The person behind a signed-in user, as the authenticate reply sends it under "Person": a name
 * and the security points that grant the person access to features.
 */
class MyChartPerson {
    @SerializedName("Name")
    var name: String? = null
        private set

    @SerializedName("SecurityPoints")
    var securityPoints: List<String>? = null
        private set

    /**
     * contains compares strings with equals, so the match is case-sensitive, and a null list gives
     * false as well.
     */
    companion object {
        /** True when [person] is present and holds the security point [point]. */
        @JvmStatic
        fun hasSecurityPoint(point: String, person: MyChartPerson?): Boolean =
            person?.securityPoints?.contains(point) == true
    }
}
