/*
 * Captures the entire argument list of OrganizationCardKt.recomposeOrganizationCard so that the
 * call can be repeated later by invoking this object as a Function2. The constructor stores
 * thirty-seven values and four int values in public final fields. invoke passes them back in
 * declaration order, appends its own Composer and Integer arguments, and returns whatever the
 * recompose function returns. No argument is checked or transformed on the way, so nulls, empty
 * lists and blank strings reach the card exactly as the caller supplied them.
 */
package com.brivitra.patientengagement.authentication.login.views;

import androidx.compose.foundation.ScrollState;
import androidx.compose.runtime.Composer;

import com.brivitra.patientengagement.authentication.login.fragments.OrganizationCardFragment;
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;

import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Each instance is immutable, so repeated invocations forward the same captured state. Only the
 * Composer and Integer passed to invoke change between calls.
 */
public final class OrganizationCardLambda implements Function2 {
    public final boolean isExpanded;
    /**
     * bannerInfo and showBanner are stored independently, and nothing here ties one to the other.
     * A null bannerInfo can travel together with showBanner set to true.
     */
    public final OrganizationCardViewModel.BannerInfoModel bannerInfo;
    public final boolean showBanner;
    public final boolean isLoading;
    public final boolean isLoginEnabled;
    public final LiveModel liveModel;
    public final boolean showPasswordField;
    public final Function1 onExpandedChange;
    public final boolean isUsernameEnabled;
    public final boolean isPasswordEnabled;
    public final boolean isPasswordVisible;
    public final Function1 onLoginOptionSelected;
    /**
     * Both option lists are raw List types, so their element types are not checked here. The
     * elements must be whatever recomposeOrganizationCard expects, or the failure appears only
     * inside that call.
     */
    public final List loginOptions;
    public final List secondaryLoginOptions;
    public final OrganizationCardFragment.LoginOption selectedLoginOption;
    /**
     * username and password are held as the exact strings given, with no trimming, for as long as
     * this object is referenced.
     */
    public final String username;
    /**
     * onLogin and onForgotLogin are Function0 references that this class stores but never calls.
     * invoke only forwards them.
     */
    public final Function0 onLogin;
    public final Function1 onUsernameChange;
    public final Function1 onPasswordChange;
    public final Function1 onPasswordVisibilityChange;
    public final Function0 onForgotLogin;
    public final Function1 onSignUp;
    /**
     * logoContent is itself a Function2. It is held by reference and never called by this class.
     */
    public final Function2 logoContent;
    public final IImageDataSource imageDataSource;
    public final String organizationName;
    public final String password;
    public final String errorMessage;
    public final IPEPhonebookEntry phonebookEntry;
    /**
     * scrollState is forwarded as the same object, so any scroll position kept in it is shared
     * with whoever created it rather than reset on each invocation.
     */
    public final ScrollState scrollState;
    public final Function1 onRememberMeChange;
    public final Function1 onOrganizationChange;
    public final boolean isRememberMeChecked;
    public final IPETheme theme;
    public final String loginButtonText;
    public final String signUpButtonText;
    public final boolean showSignUp;
    public final boolean showForgotLogin;
    /**
     * The four changed values are stored and forwarded in this order after showForgotLogin. This
     * class never reads or alters them.
     */
    public final int changed;
    public final int changed1;
    public final int changed2;
    public final int changed3;

    /**
     * Parameter order must match recomposeOrganizationCard exactly. Many neighbouring booleans and
     * Function1 callbacks share a type, so a swapped pair still compiles and only shows up as wrong
     * behaviour on screen.
     */
    public OrganizationCardLambda(boolean isExpanded, OrganizationCardViewModel.BannerInfoModel bannerInfo, boolean showBanner, boolean isLoading, boolean isLoginEnabled, LiveModel liveModel, boolean showPasswordField, Function1 onExpandedChange, boolean isUsernameEnabled, boolean isPasswordEnabled, boolean isPasswordVisible, Function1 onLoginOptionSelected, List loginOptions, List secondaryLoginOptions, OrganizationCardFragment.LoginOption selectedLoginOption, String username, Function0 onLogin, Function1 onUsernameChange, Function1 onPasswordChange, Function1 onPasswordVisibilityChange, Function0 onForgotLogin, Function1 onSignUp, Function2 logoContent, IImageDataSource imageDataSource, String organizationName, String password, String errorMessage, IPEPhonebookEntry phonebookEntry, ScrollState scrollState, Function1 onRememberMeChange, Function1 onOrganizationChange, boolean isRememberMeChecked, IPETheme theme, String loginButtonText, String signUpButtonText, boolean showSignUp, boolean showForgotLogin, int changed, int changed1, int changed2, int changed3) {
        // Each assignment copies one parameter into the field of the same name. Adding a parameter
        // means adding a field, an assignment here and an argument at the matching position in
        // invoke, or the recompose call no longer lines up.
        this.isExpanded = isExpanded;
        this.bannerInfo = bannerInfo;
        this.showBanner = showBanner;
        this.isLoading = isLoading;
        this.isLoginEnabled = isLoginEnabled;
        this.liveModel = liveModel;
        this.showPasswordField = showPasswordField;
        this.onExpandedChange = onExpandedChange;
        this.isUsernameEnabled = isUsernameEnabled;
        this.isPasswordEnabled = isPasswordEnabled;
        this.isPasswordVisible = isPasswordVisible;
        this.onLoginOptionSelected = onLoginOptionSelected;
        this.loginOptions = loginOptions;
        this.secondaryLoginOptions = secondaryLoginOptions;
        this.selectedLoginOption = selectedLoginOption;
        this.username = username;
        this.onLogin = onLogin;
        this.onUsernameChange = onUsernameChange;
        this.onPasswordChange = onPasswordChange;
        this.onPasswordVisibilityChange = onPasswordVisibilityChange;
        this.onForgotLogin = onForgotLogin;
        this.onSignUp = onSignUp;
        this.logoContent = logoContent;
        this.imageDataSource = imageDataSource;
        this.organizationName = organizationName;
        this.password = password;
        this.errorMessage = errorMessage;
        this.phonebookEntry = phonebookEntry;
        this.scrollState = scrollState;
        this.onRememberMeChange = onRememberMeChange;
        this.onOrganizationChange = onOrganizationChange;
        this.isRememberMeChecked = isRememberMeChecked;
        this.theme = theme;
        this.loginButtonText = loginButtonText;
        this.signUpButtonText = signUpButtonText;
        this.showSignUp = showSignUp;
        this.showForgotLogin = showForgotLogin;
        this.changed = changed;
        this.changed1 = changed1;
        this.changed2 = changed2;
        this.changed3 = changed3;
    }

    @Override
    public final Object invoke(Object pComposer, Object pChanged) {
        // The two invoke arguments are appended after changed3 and cast to Composer and Integer. Any
        // other types throw ClassCastException.
        return OrganizationCardKt.recomposeOrganizationCard(this.isExpanded, this.bannerInfo, this.showBanner, this.isLoading, this.isLoginEnabled, this.liveModel, this.showPasswordField, this.onExpandedChange, this.isUsernameEnabled, this.isPasswordEnabled, this.isPasswordVisible, this.onLoginOptionSelected, this.loginOptions, this.secondaryLoginOptions, this.selectedLoginOption, this.username, this.onLogin, this.onUsernameChange, this.onPasswordChange, this.onPasswordVisibilityChange, this.onForgotLogin, this.onSignUp, this.logoContent, this.imageDataSource, this.organizationName, this.password, this.errorMessage, this.phonebookEntry, this.scrollState, this.onRememberMeChange, this.onOrganizationChange, this.isRememberMeChecked, this.theme, this.loginButtonText, this.signUpButtonText, this.showSignUp, this.showForgotLogin, this.changed, this.changed1, this.changed2, this.changed3, (Composer) pComposer, (Integer) pChanged);
    }
}
