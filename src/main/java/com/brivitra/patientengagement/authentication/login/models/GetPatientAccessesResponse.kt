/*
 * patients stays null when the reply leaves the list out, so callers read it with orEmpty().
 */
package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName

/**
 * Reply of GetPatientAccesses: the patients the signed-in user may act for.
 */
class GetPatientAccessesResponse {
    @SerializedName("Patients")
    var patients: List<PatientAccess>? = null
        private set
}
