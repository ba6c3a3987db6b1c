/*
 * Captures all fourteen arguments of one secureTextFieldContent call so that the same call can be
 * made again later. The constructor copies each value into a final field. invoke passes them back
 * in the stored order to the secureTextFieldContent function it wraps, adding only the Composer
 * and Integer it receives.
 */
package com.brivitra.patientengagement.core.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.foundation.text.KeyboardOptions;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Implementing Function2 lets an instance be passed wherever a function of a Composer and an
 * Integer is expected. Because every field is final, each call replays identical captured values,
 * and only those two arguments vary.
 */
public final class SecureTextFieldContent implements Function2 {
    public final Integer maxLength;
    public final String label;
    public final String placeholder;
    public final Function1 onValueChange;
    public final String value;
    public final int maxLines;
    public final List suggestions;
    public final Validator validator;
    public final KeyboardOptions keyboardOptions;
    public final Function0 onClick;
    public final Modifier modifier;
    /**
     * changedBits, changedBits2 and defaultBits are never inspected here; they only travel to the
     * target next to the other captured arguments.
     */
    public final int changedBits;
    public final int changedBits2;
    public final int defaultBits;

    public SecureTextFieldContent(Integer maxLength,
                           String label,
                           String placeholder,
                           Function1 onValueChange,
                           String value,
                           int maxLines,
                           List suggestions,
                           Validator validator,
                           KeyboardOptions keyboardOptions,
                           Function0 onClick,
                           Modifier modifier,
                           int changedBits,
                           int changedBits2,
                           int defaultBits) {
        this.maxLength = maxLength;
        this.label = label;
        this.placeholder = placeholder;
        this.onValueChange = onValueChange;
        this.value = value;
        this.maxLines = maxLines;
        this.suggestions = suggestions;
        this.validator = validator;
        this.keyboardOptions = keyboardOptions;
        this.onClick = onClick;
        this.modifier = modifier;
        this.changedBits = changedBits;
        this.changedBits2 = changedBits2;
        this.defaultBits = defaultBits;
    }

    @Override
    public final Object invoke(Object pComposer, Object pChanged) {
        // The casts throw ClassCastException when pComposer is not a Composer or pChanged is not
        // an Integer. label, placeholder and value are all Strings, so reordering them would still
        // compile but put the wrong text into the field.
        return MyChartSecureTextFieldKt.secureTextFieldContent(maxLength, label, placeholder, onValueChange, value, maxLines, suggestions, validator, keyboardOptions, onClick, modifier, changedBits, changedBits2, defaultBits, (Composer) pComposer, (Integer) pChanged);
    }
}
