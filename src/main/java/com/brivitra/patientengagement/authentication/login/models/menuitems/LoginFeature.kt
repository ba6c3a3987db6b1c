/*
 * Gson-filled name and url of one login-screen link; both stay null when the reply omits them.
 */
package com.brivitra.patientengagement.authentication.login.models.menuitems

import com.google.gson.annotations.SerializedName

/**
 * A feature link offered on the login screen (GetLoginInformation "Features" / "SupportFeatures").
 */
class LoginFeature {
    @SerializedName("Name")
    var name: String? = null
        private set

    @SerializedName("Url")
    var url: String? = null
        private set
}
