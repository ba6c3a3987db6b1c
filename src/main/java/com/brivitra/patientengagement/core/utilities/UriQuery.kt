package com.brivitra.patientengagement.core.utilities

import android.net.Uri

/**
 * Returns the value of the query parameter [name], or null when the uri has none or cannot carry
 * a query (an opaque uri such as "mailto:x").
 */
fun Uri.getQueryParameterOrNull(name: String): String? = if (isOpaque) null else getQueryParameter(name)
