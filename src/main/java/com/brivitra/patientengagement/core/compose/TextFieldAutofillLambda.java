/*
 * Captures the arguments of an autofill-capable text field so that it can be built on demand from
 * a Context. The constructor stores thirteen values. invoke passes them, followed by the Context,
 * to autofillTextFieldView and returns whatever that function builds. Unlike its sibling content
 * classes, it implements Function1 and carries no Composer or change integers.
 */
package com.brivitra.patientengagement.core.compose;

import android.content.Context;
import android.text.method.TransformationMethod;
import android.view.autofill.AutofillManager;

import androidx.compose.foundation.text.KeyboardOptions;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class TextFieldAutofillLambda implements Function1 {
    public final Integer maxLength;
    public final String text;
    public final String label;
    public final String placeholder;
    /**
     * enabled and maxLines are boxed (Boolean and Integer), as is maxLength, so null can be stored
     * and passed through; this class never unboxes them itself.
     */
    public final Boolean enabled;
    public final Integer maxLines;
    public final List errors;
    public final Function0 onFocus;
    public final TransformationMethod transformation;
    public final KeyboardOptions keyboardOptions;
    public final Validator validator;
    public final Function1 onValueChange;
    /**
     * The platform AutofillManager is only handed on to the target; nothing in this class calls
     * it.
     */
    public final AutofillManager autofillManager;

    public TextFieldAutofillLambda(Integer maxLength,
                            String text,
                            String label,
                            String placeholder,
                            Boolean enabled,
                            Integer maxLines,
                            List errors,
                            Function0 onFocus,
                            TransformationMethod transformation,
                            KeyboardOptions keyboardOptions,
                            Validator validator,
                            Function1 onValueChange,
                            AutofillManager autofillManager) {
        this.maxLength = maxLength;
        this.text = text;
        this.label = label;
        this.placeholder = placeholder;
        this.enabled = enabled;
        this.maxLines = maxLines;
        this.errors = errors;
        this.onFocus = onFocus;
        this.transformation = transformation;
        this.keyboardOptions = keyboardOptions;
        this.validator = validator;
        this.onValueChange = onValueChange;
        this.autofillManager = autofillManager;
    }

    @Override
    public final Object invoke(Object pContext) {
        // Any argument that is not a Context fails the cast with ClassCastException. text, label
        // and placeholder are consecutive Strings, so this order must match the target's
        // parameters exactly, because a swap would not be caught at compile time.
        return MyChartTextFieldKt.autofillTextFieldView(maxLength, text, label, placeholder, enabled, maxLines, errors, onFocus, transformation, keyboardOptions, validator, onValueChange, autofillManager, (Context) pContext);
    }
}
