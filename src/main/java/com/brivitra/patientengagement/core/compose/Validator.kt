/*
 * Declared as a fun interface, so any lambda can serve as a Validator.
 */
package com.brivitra.patientengagement.core.compose

/**
 * Checks the text of a field: returns the error messages to show, or null when the text is valid.
 */
fun interface Validator {
    fun validate(value: String): List<String>?
}
