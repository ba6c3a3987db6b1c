package com.brivitra.patientengagement.authentication.models

/**
 * One key type the server accepts: credential type and COSE algorithm number.
 */
data class PublicKeyCredParams(
    val type: String? = null,
    val alg: Int? = null
)
