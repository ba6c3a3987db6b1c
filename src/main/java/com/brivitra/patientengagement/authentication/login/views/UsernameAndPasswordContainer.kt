/*
 * Lays out the username field, the password field in one of two forms, its error text, a show/hide
 * button, the remember-me row, an optional forgot-login link and a progress bar, all driven by
 * parameters. Typing and toggles go out through callbacks and show only once the caller passes the
 * new values back. isLoading disables the text fields, the checkbox and the link, but not the
 * visibility button. The done action reaches onSubmit through LocalImeSubmit, which is provided
 * only around the password field. A bridge function runs the container inside a given Composer
 * through runComposable.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.text.method.PasswordTransformationMethod
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Composer
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compose.InvokeHolder
import com.brivitra.patientengagement.core.compose.LocalImeSubmit
import com.brivitra.patientengagement.core.compose.SecureTextFieldContent
import com.brivitra.patientengagement.core.compose.TextFieldContent
import com.brivitra.patientengagement.core.compose.brandedColor
import com.brivitra.patientengagement.core.compose.button.CoreButtonContent
import com.brivitra.patientengagement.core.compose.button.DrawableCoreButtonContent
import com.brivitra.patientengagement.core.compose.runComposable
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.ButtonOrientation
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import epic.mychart.android.library.R

/**
 * The username and password part of the login card: the username field (tag "username") with its
 * error, the password field (tag "password"; hidden through the secure field unless
 * [isPasswordVisible]) with its error and a show / hide button (tag "password-visibility"), the
 * remember-me box (tag "remember-me") and, when [onForgotLogin] is given, the forgot-login link
 * (tag "forgot-login"). The keyboard's done action on the password runs [onSubmit]; a progress bar
 * shows while [isLoading].
 */
@Composable
fun UsernameAndPasswordContainer(
    username: String?,
    usernameError: String?,
    onUsernameChange: ((String) -> Unit)?,
    password: String?,
    passwordError: String?,
    onPasswordChange: ((String) -> Unit)?,
    onSubmit: (() -> Unit)?,
    isUsernameEnabled: Boolean,
    isPasswordEnabled: Boolean,
    isPasswordVisible: Boolean,
    isLoading: Boolean,
    isRememberMeChecked: Boolean,
    onRememberMeChange: ((Boolean) -> Unit)?,
    onPasswordVisibilityChange: ((Boolean) -> Unit)?,
    onForgotLogin: (() -> Unit)?,
    theme: IPETheme?,
    modifier: Modifier?
) {
    val context = LocalContext.current
    val usernameLabel = stringResource(R.string.org_card_username)
    val passwordLabel = stringResource(R.string.org_card_password)
    // The username gets the Next action rather than Done; Done is kept for the password, the field
    // whose action is tied to onSubmit.
    val nextKeyboard = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Next)
    val doneKeyboard = KeyboardOptions(imeAction = ImeAction.Done)

    // A null modifier means a plain Modifier, so callers passing null still get the column with 8
    // dp spacing.
    Column(modifier = modifier ?: Modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The error list is empty when usernameError is null and holds one entry otherwise. The
        // field is disabled when the caller disables it or while loading.
        InvokeHolder(
            TextFieldContent(
                Modifier.fillMaxWidth().testTag("username"), null, username, usernameLabel,
                onUsernameChange, null, isUsernameEnabled && !isLoading, null, 1,
                listOfNotNull(usernameError), null, nextKeyboard, null, 0, 0, 0
            )
        )
        // Only the password fields sit inside this provider, so the username field above does not
        // see onSubmit; a null onSubmit is provided as null.
        CompositionLocalProvider(LocalImeSubmit provides onSubmit) {
            val passwordModifier = Modifier.fillMaxWidth().testTag("password")
            // The secure field is used only in the editable hidden case: hidden, enabled and not
            // loading. Any other case takes the plain field below. Example: hidden while loading
            // takes the plain field with the masking transformation and enabled false.
            if (!isPasswordVisible && isPasswordEnabled && !isLoading) {
                InvokeHolder(
                    SecureTextFieldContent(
                        null, passwordLabel, null, onPasswordChange, password, 1, null, null,
                        doneKeyboard, null, passwordModifier, 0, 0, 0
                    )
                )
            } else {
                // Shown as plain text when visible; a disabled field keeps the text hidden.
                val transformation = if (isPasswordVisible) null else PasswordTransformationMethod.getInstance()
                // Keyed on visibility, so flipping it builds a new field group and drops whatever
                // state the previous one remembered.
                key(isPasswordVisible) {
                    InvokeHolder(
                        TextFieldContent(
                            passwordModifier, null, password, passwordLabel, onPasswordChange, null,
                            isPasswordEnabled && !isLoading, transformation, 1, null, null,
                            doneKeyboard, null, 0, 0, 0
                        )
                    )
                }
            }
        }
        // The password error shows only when non-empty, below the password field, at caption size,
        // in the branded error color or else the Material error color.
        if (!passwordError.isNullOrEmpty()) {
            val errorColor = brandedColor(context, theme, IPETheme.BrandedColor.ERROR_COLOR)
                ?: MaterialTheme.colors.error
            Text(text = passwordError, color = errorColor, style = MaterialTheme.typography.caption)
        }
        // The drawable is loaded once per context, not on every recomposition.
        val eye = remember(context) { AppCompatResources.getDrawable(context, android.R.drawable.ic_menu_view) }
        // This button stays enabled even while loading and reports the opposite of the current
        // visibility, so hidden reports true. Its label swaps between the show and hide resources.
        InvokeHolder(
            DrawableCoreButtonContent(
                { onPasswordVisibilityChange?.invoke(!isPasswordVisible) },
                Modifier.testTag("password-visibility"), CoreButton.ButtonType.LINK, true,
                stringResource(if (isPasswordVisible) R.string.org_card_hide_password else R.string.org_card_show_password),
                null, null, ButtonPriority.SECONDARY, ButtonTone.NEUTRAL, theme,
                ButtonOrientation.HORIZONTAL, eye, 0, 0, 0
            )
        )
        // Only the checkbox toggles; the label beside it has no click handler. The checkbox
        // reports the new checked value, is disabled while loading and takes the branded primary
        // button color when checked.
        Row(verticalAlignment = Alignment.CenterVertically) {
            val checkColor = brandedColor(context, theme, IPETheme.BrandedColor.PRIMARY_BUTTON_COLOR)
                ?: MaterialTheme.colors.secondary
            Checkbox(
                checked = isRememberMeChecked,
                onCheckedChange = { checked -> onRememberMeChange?.invoke(checked) },
                enabled = !isLoading,
                modifier = Modifier.testTag("remember-me"),
                colors = CheckboxDefaults.colors(checkedColor = checkColor)
            )
            Text(text = stringResource(R.string.org_card_remember_me))
        }
        // The link appears only when a callback is given and is disabled while loading.
        if (onForgotLogin != null) {
            InvokeHolder(
                CoreButtonContent(
                    onForgotLogin, Modifier.testTag("forgot-login"), CoreButton.ButtonType.LINK,
                    !isLoading, stringResource(R.string.org_card_forgot_login), null, null,
                    ButtonPriority.SECONDARY, ButtonTone.NEUTRAL, theme, ButtonOrientation.HORIZONTAL,
                    0, 0, 0
                )
            )
        }
        // The progress bar is the last item, below the link, and is added to the fields rather
        // than replacing them.
        if (isLoading) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth().testTag("loading"))
        }
    }
}

/** Bridge for [UsernameAndPasswordContainerLambda]: runs the container in [composer]. */
@Suppress("UNUSED_PARAMETER")
fun recomposeUsernameAndPasswordContainer(
    username: String?,
    usernameError: String?,
    onUsernameChange: ((String) -> Unit)?,
    password: String?,
    passwordError: String?,
    onPasswordChange: ((String) -> Unit)?,
    onSubmit: (() -> Unit)?,
    isUsernameEnabled: Boolean,
    isPasswordEnabled: Boolean,
    isPasswordVisible: Boolean,
    isLoading: Boolean,
    isRememberMeChecked: Boolean,
    onRememberMeChange: ((Boolean) -> Unit)?,
    onPasswordVisibilityChange: ((Boolean) -> Unit)?,
    onForgotLogin: (() -> Unit)?,
    theme: IPETheme?,
    modifier: Modifier?,
    changed: Int,
    changed1: Int,
    composer: Composer,
    pChanged: Int
): Any? = runComposable(composer, pChanged) {
    // All 17 container arguments are forwarded in declaration order, while composer and pChanged
    // go to runComposable; reordering the container's parameters requires reordering this
    // positional call too.
    UsernameAndPasswordContainer(
        username, usernameError, onUsernameChange, password, passwordError, onPasswordChange,
        onSubmit, isUsernameEnabled, isPasswordEnabled, isPasswordVisible, isLoading,
        isRememberMeChecked, onRememberMeChange, onPasswordVisibilityChange, onForgotLogin, theme,
        modifier
    )
}
