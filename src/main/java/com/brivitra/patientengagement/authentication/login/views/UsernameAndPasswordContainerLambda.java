/*
 * Holds the full argument list for
 * UsernameAndPasswordContainerKt.recomposeUsernameAndPasswordContainer and calls it when invoked
 * as a Function2. The constructor copies each argument into a public final field. invoke passes
 * the fields back in declaration order, appends the Composer and Integer it receives, and returns
 * that call's result unchanged. Nothing is validated, so null strings or callbacks reach the
 * recompose function as they are.
 */
package com.brivitra.patientengagement.authentication.login.views;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.brivitra.patientengagement.core.session.IPETheme;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class UsernameAndPasswordContainerLambda implements Function2 {
    public final String username;
    public final String usernameError;
    /**
     * Callbacks are stored as references and never called by this class. Only the recompose
     * function decides when they run.
     */
    public final Function1 onUsernameChange;
    public final String password;
    public final String passwordError;
    public final Function1 onPasswordChange;
    public final Function0 onSubmit;
    public final boolean isUsernameEnabled;
    public final boolean isPasswordEnabled;
    public final boolean isPasswordVisible;
    public final boolean isLoading;
    public final boolean isRememberMeChecked;
    public final Function1 onRememberMeChange;
    public final Function1 onPasswordVisibilityChange;
    public final Function0 onForgotLogin;
    public final IPETheme theme;
    /**
     * modifier is passed through as the same reference, so any chain built by the caller reaches
     * the container untouched.
     */
    public final Modifier modifier;
    /**
     * changed and changed1 sit between modifier and the invoke arguments in the forwarded call.
     * This class never reads them.
     */
    public final int changed;
    public final int changed1;

    /**
     * Five adjacent booleans and several Function1 callbacks share types, so this order must stay equal to
     * the recompose call. A swap still compiles.
     */
    public UsernameAndPasswordContainerLambda(String username, String usernameError, Function1 onUsernameChange, String password, String passwordError, Function1 onPasswordChange, Function0 onSubmit, boolean isUsernameEnabled, boolean isPasswordEnabled, boolean isPasswordVisible, boolean isLoading, boolean isRememberMeChecked, Function1 onRememberMeChange, Function1 onPasswordVisibilityChange, Function0 onForgotLogin, IPETheme theme, Modifier modifier, int changed, int changed1) {
        // Assignments mirror the parameter list one to one. A new parameter needs a field, an
        // assignment here and an argument at the same position in invoke.
        this.username = username;
        this.usernameError = usernameError;
        this.onUsernameChange = onUsernameChange;
        this.password = password;
        this.passwordError = passwordError;
        this.onPasswordChange = onPasswordChange;
        this.onSubmit = onSubmit;
        this.isUsernameEnabled = isUsernameEnabled;
        this.isPasswordEnabled = isPasswordEnabled;
        this.isPasswordVisible = isPasswordVisible;
        this.isLoading = isLoading;
        this.isRememberMeChecked = isRememberMeChecked;
        this.onRememberMeChange = onRememberMeChange;
        this.onPasswordVisibilityChange = onPasswordVisibilityChange;
        this.onForgotLogin = onForgotLogin;
        this.theme = theme;
        this.modifier = modifier;
        this.changed = changed;
        this.changed1 = changed1;
    }

    @Override
    public final Object invoke(Object pComposer, Object pChanged) {
        // pComposer is cast to Composer and pChanged to Integer and both follow changed1. Other types throw
        // ClassCastException.
        return UsernameAndPasswordContainerKt.recomposeUsernameAndPasswordContainer(this.username, this.usernameError, this.onUsernameChange, this.password, this.passwordError, this.onPasswordChange, this.onSubmit, this.isUsernameEnabled, this.isPasswordEnabled, this.isPasswordVisible, this.isLoading, this.isRememberMeChecked, this.onRememberMeChange, this.onPasswordVisibilityChange, this.onForgotLogin, this.theme, this.modifier, this.changed, this.changed1, (Composer) pComposer, (Integer) pChanged);
    }
}
