/*
 * Draws the organization's login card entirely from state the caller holds: expansion, the
 * selected login option, field contents and every flag arrive as parameters, and each user action
 * goes out through a callback. A change therefore shows only after the caller passes the new value
 * back. The one value the card follows by itself is the LiveModel, which it observes and copies
 * into local state for the status line. When expanded, it nests the username and password
 * container through its bridge lambda, or a lone username field, and a private helper labels the
 * login options. A bridge function runs the card inside a given Composer through runComposable.
 */
package com.brivitra.patientengagement.authentication.login.views

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.brivitra.patientengagement.authentication.login.fragments.OrganizationCardFragment.LoginOption
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel
import com.brivitra.patientengagement.core.compose.InvokeHolder
import com.brivitra.patientengagement.core.compose.TextFieldContent
import com.brivitra.patientengagement.core.compose.brandedColor
import com.brivitra.patientengagement.core.compose.button.CoreButtonContent
import com.brivitra.patientengagement.core.compose.button.DrawableImageCoreButtonContent
import com.brivitra.patientengagement.core.compose.button.ImageCoreButtonContent
import com.brivitra.patientengagement.core.compose.runComposable
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.model.LiveModel
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.ButtonOrientation
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import epic.mychart.android.library.R

/**
 * The organization's login card.
 *
 * Shows the banner (tag "banner") when [showBanner], the [logoContent] if given, and the
 * organization's name (tag "org-name") as a button that expands or collapses the card: collapsed
 * it is a tile with the organization's image from [imageDataSource] above the name, expanded a row
 * with the image, the name and a collapse arrow. Expanded, the card shows the login options (tags
 * "option-<name>", only when there is more than one), the username and password container (or only
 * the username field when not [showPasswordField]), the error (tag "error"; while the username is
 * empty it shows under the username field instead), the login button (tag "login-button"), the
 * sign-up button (tag "sign-up") when [showSignUp], and a change-organization link (tag
 * "change-organization") when [onOrganizationChange] is given. The value of [liveModel] is shown
 * as a status line (tag "status").
 */
@Composable
fun OrganizationCard(
    isExpanded: Boolean,
    bannerInfo: OrganizationCardViewModel.BannerInfoModel?,
    showBanner: Boolean,
    isLoading: Boolean,
    isLoginEnabled: Boolean,
    liveModel: LiveModel<*>?,
    showPasswordField: Boolean,
    onExpandedChange: ((Boolean) -> Unit)?,
    isUsernameEnabled: Boolean,
    isPasswordEnabled: Boolean,
    isPasswordVisible: Boolean,
    onLoginOptionSelected: ((LoginOption) -> Unit)?,
    loginOptions: List<LoginOption>?,
    secondaryLoginOptions: List<LoginOption>?,
    selectedLoginOption: LoginOption?,
    username: String?,
    onLogin: (() -> Unit)?,
    onUsernameChange: ((String) -> Unit)?,
    onPasswordChange: ((String) -> Unit)?,
    onPasswordVisibilityChange: ((Boolean) -> Unit)?,
    onForgotLogin: (() -> Unit)?,
    onSignUp: ((Any?) -> Unit)?,
    logoContent: (@Composable () -> Unit)?,
    imageDataSource: IImageDataSource?,
    organizationName: String?,
    password: String?,
    errorMessage: String?,
    phonebookEntry: IPEPhonebookEntry?,
    scrollState: ScrollState?,
    onRememberMeChange: ((Boolean) -> Unit)?,
    onOrganizationChange: ((Any?) -> Unit)?,
    isRememberMeChecked: Boolean,
    theme: IPETheme?,
    loginButtonText: String?,
    signUpButtonText: String?,
    showSignUp: Boolean,
    showForgotLogin: Boolean
) {
    // Colors fall back to the Material palette whenever the theme has no branded value. Text uses
    // onSurface because it sits on a Card, and the banner is tinted with the bar tint color.
    val context = LocalContext.current
    val colors = MaterialTheme.colors
    val background = brandedColor(context, theme, IPETheme.BrandedColor.BACKGROUND_COLOR) ?: colors.background
    val textColor = brandedColor(context, theme, IPETheme.BrandedColor.TEXT_COLOR) ?: colors.onSurface
    val errorColor = brandedColor(context, theme, IPETheme.BrandedColor.ERROR_COLOR) ?: colors.error
    val bannerColor = brandedColor(context, theme, IPETheme.BrandedColor.BAR_TINT_COLOR) ?: colors.primary

    // Keyed on liveModel, so a different model restarts the state from that model's current value;
    // a null model gives null, which hides the status line.
    var liveValue by remember(liveModel) { mutableStateOf(liveModel?.value) }
    // Also keyed on liveModel. When the model changes or the card leaves composition, onDispose
    // removes the same observer instance that was added, and a new one is registered on the new
    // model. Each notification writes liveValue, which recomposes the card.
    DisposableEffect(liveModel) {
        // The cast lets an observer typed for Any? be registered on a model of any value type; the
        // observer only stores what it receives.
        @Suppress("UNCHECKED_CAST")
        val model = liveModel as LiveModel<Any?>?
        val observer: (Any?) -> Unit = { liveValue = it }
        model?.addObserver(observer)
        onDispose { model?.removeObserver(observer) }
    }

    // The error moves to the username field whenever the username is null or blank. Example:
    // errorMessage "Invalid" with username "  " gives usernameError "Invalid" and cardError null;
    // with username "jo" it gives usernameError null and cardError "Invalid". The two are never
    // both non-null, so one message is never shown twice.
    val usernameError = errorMessage?.takeIf { username.isNullOrBlank() }
    val cardError = errorMessage?.takeIf { usernameError == null }
    // Primary options come before secondary ones and duplicates are kept. A null list counts as
    // empty, so the option row appears only when the two lists hold more than one entry in total.
    val options = loginOptions.orEmpty() + secondaryLoginOptions.orEmpty()
    // The organization image shows only when no custom logo is given, so a card never draws both.
    // With neither a logo nor an image source, no picture shows at all.
    val showImage = logoContent == null && imageDataSource != null

    // A scrollState from the caller is used when given, so the caller can read or set the
    // position; otherwise the card remembers its own.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
            .verticalScroll(scrollState ?: rememberScrollState())
            .padding(16.dp)
    ) {
        // The outer column and the card's inner column each pad by 16 dp, so card content sits 32
        // dp in from the screen edge; the card is raised by 4 dp of elevation.
        Card(modifier = Modifier.fillMaxWidth(), elevation = 4.dp) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The banner needs both the flag and a model. Inside it, a null title or a null
                // message is skipped on its own, so a model with both null still draws the tinted
                // box, at 12% of the bar tint.
                if (showBanner && bannerInfo != null) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(bannerColor.copy(alpha = 0.12f))
                            .padding(12.dp)
                            .testTag("banner")
                    ) {
                        bannerInfo.title?.let { Text(text = it, fontWeight = FontWeight.Bold, color = textColor) }
                        bannerInfo.message?.let { Text(text = it, color = textColor) }
                    }
                }
                // The logo is invoked inside the card's column, so it gets the same 12 dp spacing
                // as the other items, above the name button.
                logoContent?.invoke()
                // The card never flips expansion itself: the toggle reports the opposite of the
                // current isExpanded (false reports true), and the layout changes only once the
                // caller passes the new value back.
                val toggle = { onExpandedChange?.invoke(!isExpanded) }
                // Expanded, the name button is laid out horizontally with an up-arrow drawable;
                // collapsed, it is the vertical image-over-name tile without the arrow. Both keep
                // the tag org-name, so tests find the toggle in either state, and both stay
                // enabled while loading.
                if (isExpanded) {
                    InvokeHolder(
                        DrawableImageCoreButtonContent(
                            toggle, Modifier.fillMaxWidth().testTag("org-name"), CoreButton.ButtonType.LINK, true,
                            organizationName, null, null, ButtonPriority.PRIMARY, ButtonTone.NEUTRAL, theme,
                            ButtonOrientation.HORIZONTAL,
                            ContextCompat.getDrawable(context, android.R.drawable.arrow_up_float),
                            imageDataSource, showImage, null, 0, 0, 0
                        )
                    )
                } else {
                    InvokeHolder(
                        ImageCoreButtonContent(
                            toggle, Modifier.fillMaxWidth().testTag("org-name"), CoreButton.ButtonType.LINK, true,
                            organizationName, null, null, ButtonPriority.PRIMARY, ButtonTone.NEUTRAL, theme,
                            ButtonOrientation.VERTICAL, imageDataSource, showImage, null, 0, 0, 0
                        )
                    )
                }
                // Everything in this block, including the error text and all buttons, exists only
                // while expanded; the status line after it shows in both states.
                if (isExpanded) {
                    // One option or none draws no chooser. Each button reports its own option and
                    // is disabled while loading. Only the option equal to selectedLoginOption is
                    // primary, so a null selection leaves every button secondary. Tags use the
                    // lowercased constant name: PASSWORD gives option-password.
                    if (options.size > 1) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            options.forEach { option ->
                                InvokeHolder(
                                    CoreButtonContent(
                                        { onLoginOptionSelected?.invoke(option) },
                                        Modifier.testTag("option-" + option.name.lowercase()),
                                        CoreButton.ButtonType.BUTTON, !isLoading, optionLabel(option), null, null,
                                        if (option == selectedLoginOption) ButtonPriority.PRIMARY else ButtonPriority.SECONDARY,
                                        ButtonTone.NEUTRAL, theme, ButtonOrientation.HORIZONTAL, 0, 0, 0
                                    )
                                )
                            }
                        }
                    }
                    // With the password field, the card passes its username error but a null
                    // password error, so a message appears either under the username or as the
                    // card error. The forgot-login callback is passed only when showForgotLogin is
                    // true, and a null callback makes the container leave out its link. The
                    // container receives isLoading and draws its own progress bar.
                    if (showPasswordField) {
                        InvokeHolder(
                            UsernameAndPasswordContainerLambda(
                                username, usernameError, onUsernameChange, password, null, onPasswordChange,
                                onLogin, isUsernameEnabled, isPasswordEnabled, isPasswordVisible, isLoading,
                                isRememberMeChecked, onRememberMeChange, onPasswordVisibilityChange,
                                if (showForgotLogin) onForgotLogin else null, theme, Modifier.fillMaxWidth(), 0, 0
                            )
                        )
                    } else {
                        // The username-only layout takes the same label, error list and enabled
                        // rule as the container's username field, but no keyboard options are
                        // given in the position where the container passes its Next options.
                        InvokeHolder(
                            TextFieldContent(
                                Modifier.fillMaxWidth().testTag("username"), null, username,
                                stringResource(R.string.org_card_username), onUsernameChange, null,
                                isUsernameEnabled && !isLoading, null, 1, listOfNotNull(usernameError), null,
                                null, null, 0, 0, 0
                            )
                        )
                        // Because the container draws its own progress bar, this branch adds one
                        // only for the username-only layout.
                        if (isLoading) {
                            LinearProgressIndicator(modifier = Modifier.fillMaxWidth().testTag("loading"))
                        }
                    }
                    // cardError is null whenever the error was moved under the username field, and
                    // an empty message draws nothing.
                    if (!cardError.isNullOrEmpty()) {
                        Text(text = cardError, color = errorColor, modifier = Modifier.testTag("error"))
                    }
                    // Login is enabled only when isLoginEnabled is true and nothing is loading; a
                    // null loginButtonText falls back to the resource label.
                    InvokeHolder(
                        CoreButtonContent(
                            onLogin, Modifier.fillMaxWidth().testTag("login-button"), CoreButton.ButtonType.BUTTON,
                            isLoginEnabled && !isLoading, loginButtonText ?: stringResource(R.string.org_card_log_in),
                            null, null, ButtonPriority.PRIMARY, ButtonTone.NEUTRAL, theme,
                            ButtonOrientation.HORIZONTAL, 0, 0, 0
                        )
                    )
                    // Sign-up sends the phonebook entry, possibly null, to its callback and is
                    // disabled while loading; a null onSignUp still draws the button, but the tap
                    // does nothing.
                    if (showSignUp) {
                        InvokeHolder(
                            CoreButtonContent(
                                { onSignUp?.invoke(phonebookEntry) }, Modifier.fillMaxWidth().testTag("sign-up"),
                                CoreButton.ButtonType.BUTTON, !isLoading,
                                signUpButtonText ?: stringResource(R.string.org_card_sign_up), null, null,
                                ButtonPriority.SECONDARY, ButtonTone.NEUTRAL, theme, ButtonOrientation.HORIZONTAL,
                                0, 0, 0
                            )
                        )
                    }
                    // This link depends only on the callback being given, not on showSignUp. It
                    // also passes the phonebook entry and is disabled while loading.
                    if (onOrganizationChange != null) {
                        InvokeHolder(
                            CoreButtonContent(
                                { onOrganizationChange(phonebookEntry) }, Modifier.testTag("change-organization"),
                                CoreButton.ButtonType.LINK, !isLoading,
                                stringResource(R.string.org_card_change_organization), null, null,
                                ButtonPriority.SECONDARY, ButtonTone.NEUTRAL, theme, ButtonOrientation.HORIZONTAL,
                                0, 0, 0
                            )
                        )
                    }
                }
                // The status line uses the value's toString, so a value whose text is empty is
                // hidden just like a null value.
                val status = liveValue?.toString()
                if (!status.isNullOrEmpty()) {
                    Text(text = status, color = textColor, modifier = Modifier.testTag("status"))
                }
            }
        }
    }
}

/** The label of a login option's button. */
@Composable
private fun optionLabel(option: LoginOption): String = when (option) {
    // The when has no else branch, so adding a LoginOption constant will not compile until it gets
    // a label here.
    LoginOption.PASSWORD -> stringResource(R.string.org_card_option_password)
}

/** Bridge for [OrganizationCardLambda]: runs the card in [composer]. */
@Suppress("UNUSED_PARAMETER")
fun recomposeOrganizationCard(
    isExpanded: Boolean,
    bannerInfo: OrganizationCardViewModel.BannerInfoModel?,
    showBanner: Boolean,
    isLoading: Boolean,
    isLoginEnabled: Boolean,
    liveModel: LiveModel<*>?,
    showPasswordField: Boolean,
    onExpandedChange: ((Boolean) -> Unit)?,
    isUsernameEnabled: Boolean,
    isPasswordEnabled: Boolean,
    isPasswordVisible: Boolean,
    onLoginOptionSelected: ((LoginOption) -> Unit)?,
    loginOptions: List<LoginOption>?,
    secondaryLoginOptions: List<LoginOption>?,
    selectedLoginOption: LoginOption?,
    username: String?,
    onLogin: (() -> Unit)?,
    onUsernameChange: ((String) -> Unit)?,
    onPasswordChange: ((String) -> Unit)?,
    onPasswordVisibilityChange: ((Boolean) -> Unit)?,
    onForgotLogin: (() -> Unit)?,
    onSignUp: ((Any?) -> Unit)?,
    logoContent: (@Composable () -> Unit)?,
    imageDataSource: IImageDataSource?,
    organizationName: String?,
    password: String?,
    errorMessage: String?,
    phonebookEntry: IPEPhonebookEntry?,
    scrollState: ScrollState?,
    onRememberMeChange: ((Boolean) -> Unit)?,
    onOrganizationChange: ((Any?) -> Unit)?,
    isRememberMeChecked: Boolean,
    theme: IPETheme?,
    loginButtonText: String?,
    signUpButtonText: String?,
    showSignUp: Boolean,
    showForgotLogin: Boolean,
    changed: Int,
    changed1: Int,
    changed2: Int,
    changed3: Int,
    composer: Composer,
    pChanged: Int
): Any? = runComposable(composer, pChanged) {
    // All 37 card arguments are forwarded in declaration order, while composer and pChanged go to
    // runComposable; reordering the card's parameters requires reordering this positional call
    // too.
    OrganizationCard(
        isExpanded, bannerInfo, showBanner, isLoading, isLoginEnabled, liveModel, showPasswordField,
        onExpandedChange, isUsernameEnabled, isPasswordEnabled, isPasswordVisible, onLoginOptionSelected,
        loginOptions, secondaryLoginOptions, selectedLoginOption, username, onLogin, onUsernameChange,
        onPasswordChange, onPasswordVisibilityChange, onForgotLogin, onSignUp, logoContent, imageDataSource,
        organizationName, password, errorMessage, phonebookEntry, scrollState, onRememberMeChange,
        onOrganizationChange, isRememberMeChecked, theme, loginButtonText, signUpButtonText, showSignUp,
        showForgotLogin
    )
}
