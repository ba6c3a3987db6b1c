/*
 * Gson model; both fields are written only through deserialization and stay null when the reply
 * leaves them out.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName

/**
 * The banner message an organization shows on its login screen, from GetLoginInformation.
 */
class Banner {
    @SerializedName("Title")
    var title: String? = null
        private set

    @SerializedName("Message")
    var message: String? = null
        private set
}
