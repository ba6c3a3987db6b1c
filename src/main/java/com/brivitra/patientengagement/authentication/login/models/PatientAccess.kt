/*
 * Gson model for one GetPatientAccesses entry that also serves as a session patient: the index,
 * url and ticket it reads from the reply are what IPEPatient and IPEPatientIndex callers get back.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.session.IPEPatient
import com.brivitra.patientengagement.core.session.IPEPatientIndex
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.brivitra.patientengagement.core.webservice.annotation.UrlType
import com.google.gson.annotations.SerializedName

/**
 * One patient the signed-in user may act for, from GetPatientAccesses: its index in the user's
 * patient list, account id, its own ticket and web service url.
 */
class PatientAccess : IPEPatient, IPEPatientIndex {
    /**
     * Setters are private, so these values come only from Gson, which writes the fields directly;
     * a key missing from the reply leaves its field null.
     */
    @SerializedName("Name")
    var name: String? = null
        private set

    /**
     * Kept private and read only through getPatientIndex; it stays 0 when the reply omits it.
     */
    @SerializedName("PatientIndex")
    private var index: Int = 0

    @SerializedName("AccountId")
    var accountId: String? = null
        private set

    @SerializedName("Ticket")
    var ticket: String? = null
        private set

    @SerializedName("WebServiceUrl")
    var webServiceUrl: String? = null
        private set

    override fun getPatientIndex(): Int = index

    /**
     * The same url is returned for every urlType asked for.
     */
    override fun getWebServiceUrl(urlType: UrlType): String? = webServiceUrl

    /** The patient's legacy ticket; a patient has no OAuth2 token of its own. */
    override fun getToken(tokenType: TokenType): String? =
        if (tokenType == TokenType.MyChartLegacyTicket) ticket else null
}
