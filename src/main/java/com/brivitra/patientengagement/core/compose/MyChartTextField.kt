/*
 * Hosts a platform EditText inside Compose so that autofill services can see and fill it. The view
 * is built once through the AndroidView factory. On every recomposition the update block pushes
 * the text, the enabled state and the submit action into it. autofillTextFieldView configures such
 * a view from the arguments and reports typing back. Text flows both ways: typing calls
 * onValueChange, the caller's new text comes back through update, and the silent flag on
 * AutofillEditText keeps that echo from being reported again.
 */
package com.brivitra.patientengagement.core.compose

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.view.View
import android.view.autofill.AutofillManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.viewinterop.AndroidView

/**
 * The app's text field: an Android [EditText] (so the system autofill service can fill it) placed
 * in Compose, with its label above and its errors below.
 *
 * The EditText is made by a [TextFieldAutofillLambda] used as the AndroidView factory; later
 * changes of [text] and [enabled] are applied to it, and typing reports through [onValueChange].
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun MyChartTextField(
    modifier: Modifier? = null,
    maxLength: Int? = null,
    text: String? = null,
    label: String? = null,
    onValueChange: ((String) -> Unit)? = null,
    placeholder: String? = null,
    enabled: Boolean? = null,
    transformation: TransformationMethod? = null,
    maxLines: Int? = null,
    errors: List<String>? = null,
    validator: Validator? = null,
    keyboardOptions: KeyboardOptions? = null,
    onFocus: (() -> Unit)? = null
) {
    val context = LocalContext.current
    // The factory captures its callbacks only once, when the view is built. Reading them through
    // these updated states lets each recomposition's lambdas take effect without rebuilding the
    // EditText.
    val currentOnValueChange by rememberUpdatedState(onValueChange)
    val currentOnFocus by rememberUpdatedState(onFocus)
    val submit = LocalImeSubmit.current
    // Looked up again only when the context changes; getSystemService may return null, so the
    // manager is passed on as nullable.
    val autofillManager = remember(context) { context.getSystemService(AutofillManager::class.java) }
    Column(modifier ?: Modifier) {
        if (!label.isNullOrEmpty()) {
            Text(text = label, style = MaterialTheme.typography.caption)
        }
        // The factory runs once per view, so maxLength, label, placeholder, maxLines, errors,
        // transformation, keyboardOptions and validator take effect only when the EditText is
        // created; only the text, the enabled state and the editor action are reapplied below.
        AndroidView(
            factory = TextFieldAutofillLambda(
                maxLength, text, label, placeholder, enabled, maxLines, errors,
                { currentOnFocus?.invoke() }, transformation, keyboardOptions, validator,
                { value: Any? -> currentOnValueChange?.invoke(value as String) },
                autofillManager
            ) as (Context) -> EditText,
            modifier = Modifier.fillMaxWidth(),
            update = { editText ->
                val wanted = text.orEmpty()
                if (editText.text.toString() != wanted) {
                    (editText as? AutofillEditText)?.silent = true
                    // Skipped when the view already shows the wanted text, the usual case right
                    // after typing, so the cursor is not reset on every keystroke. Around this
                    // call silent stops the caller's own value from going back through
                    // onValueChange, though the validator still runs. A null text clears the
                    // field.
                    editText.setText(wanted)
                    // Moves the cursor to the end of the new text, so after "abc" is set it sits
                    // at 3.
                    editText.setSelection(editText.text.length)
                    (editText as? AutofillEditText)?.silent = false
                }
                editText.isEnabled = enabled != false
                editText.setOnEditorActionListener { _, actionId, _ ->
                    val isSubmit = actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                    // Done and Go run the submit action provided through LocalImeSubmit; the
                    // listener is replaced on every update, so it always calls the current one.
                    if (isSubmit && submit != null) {
                        submit()
                        true
                    } else {
                        // For other actions, or when no submit is provided, returning false leaves
                        // the action to the EditText's own handling, such as moving focus on Next.
                        false
                    }
                }
            }
        )
        // Caller errors are drawn as captions under the field, apart from the validator's message
        // on the EditText itself; null shows none.
        errors.orEmpty().forEach { error ->
            Text(text = error, color = MaterialTheme.colors.error, style = MaterialTheme.typography.caption)
        }
    }
}

/**
 * Bridge for [TextFieldContent]: runs [MyChartTextField] with the captured arguments in [composer].
 * The three captured int flags describe the original call and are not needed here.
 */
@Suppress("UNUSED_PARAMETER")
fun textFieldContent(
    modifier: Modifier?,
    maxLength: Int?,
    text: String?,
    label: String?,
    onValueChange: ((String) -> Unit)?,
    placeholder: String?,
    enabled: Boolean?,
    transformation: TransformationMethod?,
    maxLines: Int?,
    errors: List<String>?,
    validator: Validator?,
    keyboardOptions: KeyboardOptions?,
    onFocus: (() -> Unit)?,
    changedBits: Int,
    changedBits2: Int,
    defaultBits: Int,
    composer: Composer,
    changed: Int
): Any? = runComposable(composer, changed) {
    // Arguments are passed by position, so their order here must follow the composable's parameter
    // list.
    MyChartTextField(
        modifier, maxLength, text, label, onValueChange, placeholder, enabled, transformation,
        maxLines, errors, validator, keyboardOptions, onFocus
    )
}

/** The EditText of a field; [silent] stops reporting while the program itself sets the text. */
@SuppressLint("AppCompatCustomView", "ViewConstructor")
private class AutofillEditText(context: Context) : EditText(context) {
    /**
     * Only the update block sets it, and only around its own setText; it starts false, so every
     * user edit is reported.
     */
    var silent = false
}

/**
 * Builds the Android EditText of a text field: hint, text, length and line limits, input type and
 * keyboard action from [keyboardOptions], the [transformation] (e.g. hidden password), autofill
 * hints (password for password fields, username otherwise), errors of [validator] on the field
 * itself, [onFocus] and an autofill request when it gains focus, and [onValueChange] on typing.
 */
@Suppress("UNUSED_PARAMETER")
fun autofillTextFieldView(
    maxLength: Int?,
    text: String?,
    label: String?,
    placeholder: String?,
    enabled: Boolean?,
    maxLines: Int?,
    errors: List<String>?,
    onFocus: (() -> Unit)?,
    transformation: TransformationMethod?,
    keyboardOptions: KeyboardOptions?,
    validator: Validator?,
    onValueChange: ((String) -> Unit)?,
    autofillManager: AutofillManager?,
    context: Context
): EditText {
    // The subclass is needed for its silent flag, which the text watcher below reads.
    val editText = AutofillEditText(context)
    val keyboardType = keyboardOptions?.keyboardType
    // Either a password transformation or a password keyboard type marks the field as a password;
    // this only chooses the autofill hint further down.
    val isPassword = transformation is PasswordTransformationMethod ||
        keyboardType == KeyboardType.Password || keyboardType == KeyboardType.NumberPassword
    // Keyboard types not listed, and a null keyboardOptions, give plain text input; Decimal, for
    // example, becomes the number class with the decimal flag, so the keyboard offers a decimal
    // point.
    var inputType = when (keyboardType) {
        KeyboardType.Number -> InputType.TYPE_CLASS_NUMBER
        KeyboardType.Decimal -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        KeyboardType.Phone -> InputType.TYPE_CLASS_PHONE
        KeyboardType.Email -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        KeyboardType.Uri -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
        KeyboardType.Password -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        KeyboardType.NumberPassword -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        else -> InputType.TYPE_CLASS_TEXT
    }
    // A null or 1 maxLines keeps the field single-line; only above 1 is the multi-line flag added,
    // e.g. maxLines 3 with a text keyboard gives TYPE_CLASS_TEXT plus TYPE_TEXT_FLAG_MULTI_LINE.
    if ((maxLines ?: 1) > 1) {
        inputType = inputType or InputType.TYPE_TEXT_FLAG_MULTI_LINE
    }
    // The input type decides single line and, for password types, hides the text; an explicit
    // transformation is applied after it so that it wins.
    editText.inputType = inputType
    if ((maxLines ?: 1) > 1) {
        // Cannot be null here, since the check above treats null as 1.
        editText.maxLines = maxLines!!
    }
    if (transformation != null) {
        // Without a transformation the one set by the input type stays, so a Password keyboard
        // still hides the text.
        editText.transformationMethod = transformation
    }
    // A null keyboardOptions or an unlisted action gives IME_ACTION_UNSPECIFIED, leaving the
    // keyboard to choose its action key.
    editText.imeOptions = when (keyboardOptions?.imeAction) {
        ImeAction.Done -> EditorInfo.IME_ACTION_DONE
        ImeAction.Go -> EditorInfo.IME_ACTION_GO
        ImeAction.Next -> EditorInfo.IME_ACTION_NEXT
        ImeAction.Previous -> EditorInfo.IME_ACTION_PREVIOUS
        ImeAction.Search -> EditorInfo.IME_ACTION_SEARCH
        ImeAction.Send -> EditorInfo.IME_ACTION_SEND
        ImeAction.None -> EditorInfo.IME_ACTION_NONE
        else -> EditorInfo.IME_ACTION_UNSPECIFIED
    }
    if (maxLength != null) {
        // The filter is set before the initial text, so that text is cut as well: maxLength 4 with
        // text "123456" shows "1234". The array replaces any filters the EditText already had.
        editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
    }
    // A label without a placeholder serves both as the caption above and as the hint inside.
    editText.hint = placeholder ?: label
    // Set before the watcher is added, so the initial text is neither validated nor reported
    // through onValueChange.
    editText.setText(text.orEmpty())
    // Only an explicit false disables the field; null keeps it enabled, as in the update block.
    editText.isEnabled = enabled != false
    editText.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_YES
    // Every field that is not a password, including email or phone fields, is hinted as a
    // username.
    editText.setAutofillHints(if (isPassword) View.AUTOFILL_HINT_PASSWORD else View.AUTOFILL_HINT_USERNAME)
    editText.setOnFocusChangeListener { view, hasFocus ->
        if (hasFocus) {
            // Runs only when focus is gained, not when it is lost; the autofill request then asks
            // the service for suggestions for this view.
            onFocus?.invoke()
            autofillManager?.requestAutofill(view)
        }
    }
    editText.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable?) {
            val value = s?.toString().orEmpty()
            // Runs on every change, silent ones included, so the error also follows text the
            // caller sets. Only the first message is shown: ["Required", "Too short"] shows
            // "Required". Null or an empty list clears the error.
            editText.error = validator?.validate(value)?.firstOrNull()
            if (!editText.silent) {
                // Skipped while the update block sets the caller's own text, so that value is not
                // echoed back to its source.
                onValueChange?.invoke(value)
            }
        }
    })
    return editText
}
