package com.brivitra.patientengagement.core.utilities

/**
 * Returns null when [value] is true, otherwise [value] (false), so `nullIfTrue(x) != null` reads
 * "x is false".
 */
fun nullIfTrue(value: Boolean): Boolean? = if (value) null else value
