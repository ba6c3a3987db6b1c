/*
 * Records every argument of one textFieldContent call so that the identical call can be repeated
 * with a new Composer. The constructor fills sixteen final fields. invoke forwards them in the
 * same order as the target expects, appending the Composer and Integer it is given. Compared with
 * the secure variant, it carries a Modifier first, plus enabled, transformation, errors and
 * onFocus, and has no suggestions or onClick.
 */
package com.brivitra.patientengagement.core.compose;

import android.text.method.TransformationMethod;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.foundation.text.KeyboardOptions;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Because each field is final, repeated invocations always reuse the captured values; only the two
 * invoke arguments differ between calls.
 */
public final class TextFieldContent implements Function2 {
    public final Modifier modifier;
    /**
     * maxLength, enabled and maxLines are boxed types, so null may be captured here and is passed
     * on without being checked.
     */
    public final Integer maxLength;
    public final String text;
    public final String label;
    public final Function1 onValueChange;
    public final String placeholder;
    public final Boolean enabled;
    public final TransformationMethod transformation;
    public final Integer maxLines;
    public final List errors;
    public final Validator validator;
    public final KeyboardOptions keyboardOptions;
    public final Function0 onFocus;
    /**
     * The three trailing ints are not read by this class; they are forwarded unchanged after the
     * captured arguments.
     */
    public final int changedBits;
    public final int changedBits2;
    public final int defaultBits;

    public TextFieldContent(Modifier modifier,
                     Integer maxLength,
                     String text,
                     String label,
                     Function1 onValueChange,
                     String placeholder,
                     Boolean enabled,
                     TransformationMethod transformation,
                     Integer maxLines,
                     List errors,
                     Validator validator,
                     KeyboardOptions keyboardOptions,
                     Function0 onFocus,
                     int changedBits,
                     int changedBits2,
                     int defaultBits) {

        this.modifier = modifier;
        this.maxLength = maxLength;
        this.text = text;
        this.label = label;
        this.onValueChange = onValueChange;
        this.placeholder = placeholder;
        this.enabled = enabled;
        this.transformation = transformation;
        this.maxLines = maxLines;
        this.errors = errors;
        this.validator = validator;
        this.keyboardOptions = keyboardOptions;
        this.onFocus = onFocus;
        this.changedBits = changedBits;
        this.changedBits2 = changedBits2;
        this.defaultBits = defaultBits;
    }

    @Override
    public final Object invoke(Object pComposer, Object pChanged) {
        // A pComposer that is not a Composer, or a pChanged that is not an Integer, throws
        // ClassCastException at these casts. text, label and placeholder are all Strings, so the
        // argument order must be kept in step with the target's parameters.
        return MyChartTextFieldKt.textFieldContent(modifier, maxLength, text, label, onValueChange, placeholder, enabled, transformation, maxLines, errors, validator, keyboardOptions, onFocus, changedBits, changedBits2, defaultBits, (Composer) pComposer, (Integer) pChanged);
    }
}
