/*
 * Provides a password input as a composable, plus a plain function that Java-style holders call
 * with a Composer. MyChartSecureTextField passes its arguments to the TextFieldContent holder with
 * password masking and the password keyboard. secureTextFieldContent runs that composable again
 * through runComposable.
 */
package com.brivitra.patientengagement.core.compose

import android.text.method.PasswordTransformationMethod
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType

/**
 * A password field: the app's text field with hidden input and the password keyboard, followed by
 * the [suggestions] (e.g. password rules) as small print. [onClick] runs when the field gains focus.
 */
@Composable
fun MyChartSecureTextField(
    maxLength: Int? = null,
    label: String? = null,
    placeholder: String? = null,
    onValueChange: ((String) -> Unit)? = null,
    value: String? = null,
    maxLines: Int = 1,
    suggestions: List<String>? = null,
    validator: Validator? = null,
    keyboardOptions: KeyboardOptions? = null,
    onClick: (() -> Unit)? = null,
    modifier: Modifier? = null
) {
    // A null modifier falls back to the empty Modifier. The inner field gets a plain Modifier, so
    // the caller's modifier applies to the column that holds both the field and the suggestions.
    Column(modifier ?: Modifier) {
        // keyboardOptions is copied with only the keyboard type replaced. A caller's IME action
        // and other settings are kept, while any other keyboard type becomes Password. A null
        // value starts from KeyboardOptions.Default.
        InvokeHolder(
            TextFieldContent(
                Modifier, maxLength, value, label, onValueChange, placeholder, true,
                PasswordTransformationMethod.getInstance(), maxLines, null, validator,
                (keyboardOptions ?: KeyboardOptions.Default).copy(keyboardType = KeyboardType.Password),
                onClick, 0, 0, 0
            )
        )
        // A null list shows no suggestions. Each string becomes its own caption line below the
        // field, in list order.
        suggestions.orEmpty().forEach { suggestion ->
            Text(text = suggestion, style = MaterialTheme.typography.caption)
        }
    }
}

/**
 * Bridge for [SecureTextFieldContent]: runs [MyChartSecureTextField] with the captured arguments
 * in [composer]. The three captured int flags describe the original call and are not needed here.
 */
@Suppress("UNUSED_PARAMETER")
fun secureTextFieldContent(
    maxLength: Int?,
    label: String?,
    placeholder: String?,
    onValueChange: ((String) -> Unit)?,
    value: String?,
    maxLines: Int,
    suggestions: List<String>?,
    validator: Validator?,
    keyboardOptions: KeyboardOptions?,
    onClick: (() -> Unit)?,
    modifier: Modifier?,
    changedBits: Int,
    changedBits2: Int,
    defaultBits: Int,
    composer: Composer,
    changed: Int
): Any? = runComposable(composer, changed) {
    // Arguments are passed by position in the composable's parameter order, so reordering either
    // parameter list would quietly swap same-typed values such as label and placeholder.
    MyChartSecureTextField(
        maxLength, label, placeholder, onValueChange, value, maxLines, suggestions, validator,
        keyboardOptions, onClick, modifier
    )
}
