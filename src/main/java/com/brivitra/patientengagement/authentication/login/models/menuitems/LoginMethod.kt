/*
 * Gson-filled name and url of one login method; both stay null when the reply omits them.
 */
package com.brivitra.patientengagement.authentication.login.models.menuitems

import com.google.gson.annotations.SerializedName

/**
 * A way of logging in that the organization offers (GetLoginInformation "Methods").
 */
class LoginMethod {
    @SerializedName("Name")
    var name: String? = null
        private set

    @SerializedName("Url")
    var url: String? = null
        private set
}
