/*
 * Captures every argument of one
 * ForgotLoginInformationScreenKt.recomposeForgotLoginInformationScreen call in final fields, then
 * replays them when invoked as a Function2 with a Composer and an Integer. The constructor copies
 * each argument into its field. invoke passes the fields back in the same order, adds its two
 * arguments at the end, and returns that call's result.
 */
package com.brivitra.patientengagement.authentication.login.views;

import androidx.compose.runtime.Composer;

import com.brivitra.patientengagement.core.session.IPETheme;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Instances are immutable, so invoking the same object twice passes identical captured values both
 * times. Only the Composer and Integer can differ between calls.
 */
public final class ForgotLoginInformationScreenLambda implements Function2 {
    public final String title;
    public final String message;
    public final boolean isLoading;
    public final boolean isEnabled;
    public final boolean showError;
    public final Function1 onUsernameSelected;
    public final Function1 onPasswordSelected;
    public final Function0 onContinue;
    public final IPETheme theme;
    public final Function0 onDismiss;
    /**
     * changed and changed1 are never read or modified here. They reach the recompose call exactly
     * as given to the constructor.
     */
    public final int changed;
    public final int changed1;

    public ForgotLoginInformationScreenLambda(String title, String message, boolean isLoading, boolean isEnabled, boolean showError, Function1 onUsernameSelected, Function1 onPasswordSelected, Function0 onContinue, IPETheme theme, Function0 onDismiss, int changed, int changed1) {
        this.title = title;
        this.message = message;
        this.isLoading = isLoading;
        this.isEnabled = isEnabled;
        this.showError = showError;
        this.onUsernameSelected = onUsernameSelected;
        this.onPasswordSelected = onPasswordSelected;
        this.onContinue = onContinue;
        this.theme = theme;
        this.onDismiss = onDismiss;
        this.changed = changed;
        this.changed1 = changed1;
    }

    @Override
    public final Object invoke(Object pComposer, Object pChanged) {
        // Arguments are passed in constructor order, and changed and changed1 go through
        // unchanged. pComposer must be a Composer and pChanged an Integer, or the casts throw ClassCastException.
        return ForgotLoginInformationScreenKt.recomposeForgotLoginInformationScreen(this.title, this.message, this.isLoading, this.isEnabled, this.showError, this.onUsernameSelected, this.onPasswordSelected, this.onContinue, this.theme, this.onDismiss, this.changed, this.changed1, (Composer) pComposer, (Integer) pChanged);
    }
}
