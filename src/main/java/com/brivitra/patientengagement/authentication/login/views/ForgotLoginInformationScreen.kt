/*
 * Draws the forgot-login screen from flags the caller holds and sends every user action back
 * through callbacks; the only state kept here is which of the two choices was last tapped. The
 * choices are drawn by a private row composable that makes the whole row one radio target. Each
 * tap first sets the local choice and then calls both selection callbacks, the chosen one first,
 * so a caller tracking two booleans always sees them as opposites. A bridge function runs the same
 * screen inside a given Composer through runComposable, passing the screen arguments in the same
 * order.
 */
package com.brivitra.patientengagement.authentication.login.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compose.InvokeHolder
import com.brivitra.patientengagement.core.compose.brandedColor
import com.brivitra.patientengagement.core.compose.button.CoreButtonContent
import com.brivitra.patientengagement.core.compose.runComposable
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.ButtonOrientation
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import epic.mychart.android.library.R

/**
 * The forgot-login screen: [title] and [message], a choice between username (tag
 * "username-option") and password (tag "password-option"), an error (tag "error") when
 * [showError], and the continue (tag "continue", enabled by [isEnabled]) and dismiss (tag
 * "dismiss") buttons. Choosing reports true to the chosen callback and false to the other one.
 */
@Composable
fun ForgotLoginInformationScreen(
    title: String?,
    message: String?,
    isLoading: Boolean,
    isEnabled: Boolean,
    showError: Boolean,
    onUsernameSelected: ((Boolean) -> Unit)?,
    onPasswordSelected: ((Boolean) -> Unit)?,
    onContinue: (() -> Unit)?,
    theme: IPETheme?,
    onDismiss: (() -> Unit)?
) {
    // Each color comes from the theme's branding when brandedColor returns one and falls back to
    // the Material palette otherwise, so a null theme still gives a complete set of colors.
    val context = LocalContext.current
    val colors = MaterialTheme.colors
    val background = brandedColor(context, theme, IPETheme.BrandedColor.BACKGROUND_COLOR) ?: colors.background
    val textColor = brandedColor(context, theme, IPETheme.BrandedColor.TEXT_COLOR) ?: colors.onBackground
    val accent = brandedColor(context, theme, IPETheme.BrandedColor.PRIMARY_BUTTON_COLOR) ?: colors.primary
    val errorColor = brandedColor(context, theme, IPETheme.BrandedColor.ERROR_COLOR) ?: colors.error
    // null: nothing chosen yet, true: username, false: password
    var usernameChosen by remember { mutableStateOf<Boolean?>(null) }

    Column(
        modifier = Modifier.fillMaxSize().background(background).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Title and message are skipped when null or empty, so no blank text rows take part in the
        // 12 dp spacing; only the title carries a test tag.
        if (!title.isNullOrEmpty()) {
            Text(text = title, style = MaterialTheme.typography.h6, color = textColor, modifier = Modifier.testTag("title"))
        }
        if (!message.isNullOrEmpty()) {
            Text(text = message, color = textColor)
        }
        // While isLoading both options are disabled, so taps during a request change neither the
        // local choice nor the callbacks.
        ChoiceRow(
            text = stringResource(R.string.forgot_login_username),
            selected = usernameChosen == true,
            enabled = !isLoading,
            color = accent,
            textColor = textColor,
            tag = "username-option"
        ) {
            // Local state is set before the callbacks, so the radio shows the new choice on the
            // next recomposition whether or not the caller reacts. Example: tapping username calls
            // onUsernameSelected(true) and then onPasswordSelected(false).
            usernameChosen = true
            onUsernameSelected?.invoke(true)
            onPasswordSelected?.invoke(false)
        }
        ChoiceRow(
            text = stringResource(R.string.forgot_login_password),
            selected = usernameChosen == false,
            enabled = !isLoading,
            color = accent,
            textColor = textColor,
            tag = "password-option"
        ) {
            // Mirror of the username branch in the other order: onPasswordSelected(true) runs
            // first and onUsernameSelected(false) second, and a null callback is skipped without
            // affecting the other.
            usernameChosen = false
            onPasswordSelected?.invoke(true)
            onUsernameSelected?.invoke(false)
        }
        // The error wording comes from a fixed string resource; the caller decides only whether it
        // shows.
        if (showError) {
            Text(text = stringResource(R.string.forgot_login_error), color = errorColor, modifier = Modifier.testTag("error"))
        }
        // The spinner is drawn in addition to the buttons, not instead of them.
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.testTag("loading"), color = accent)
        }
        // Continue needs both conditions: isEnabled true with isLoading true still gives a
        // disabled button, and a null onContinue is passed through as it is.
        InvokeHolder(
            CoreButtonContent(
                onContinue, Modifier.fillMaxWidth().testTag("continue"), CoreButton.ButtonType.BUTTON,
                isEnabled && !isLoading, stringResource(R.string.forgot_login_continue), null, null,
                ButtonPriority.PRIMARY, ButtonTone.NEUTRAL, theme, ButtonOrientation.HORIZONTAL, 0, 0, 0
            )
        )
        // Dismiss is always enabled, including while loading, so the screen can be left at any
        // time.
        InvokeHolder(
            CoreButtonContent(
                onDismiss, Modifier.fillMaxWidth().testTag("dismiss"), CoreButton.ButtonType.BUTTON,
                true, stringResource(R.string.forgot_login_dismiss), null, null,
                ButtonPriority.SECONDARY, ButtonTone.NEUTRAL, theme, ButtonOrientation.HORIZONTAL, 0, 0, 0
            )
        )
    }
}

/** One radio choice of the forgot-login screen; the whole row is clickable. */
@Composable
private fun ChoiceRow(
    text: String,
    selected: Boolean,
    enabled: Boolean,
    color: androidx.compose.ui.graphics.Color,
    textColor: androidx.compose.ui.graphics.Color,
    tag: String,
    onSelect: () -> Unit
) {
    // The Row, not the RadioButton, takes the click. The selectable modifier with the RadioButton
    // role makes the whole row one accessible radio target and passes enabled through, so a
    // disabled row ignores taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag(tag)
            .selectable(selected = selected, enabled = enabled, role = Role.RadioButton, onClick = onSelect),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // onClick is null so the radio is not clickable on its own; it only mirrors selected and
        // enabled and uses the given color when selected.
        RadioButton(
            selected = selected,
            onClick = null,
            enabled = enabled,
            colors = RadioButtonDefaults.colors(selectedColor = color)
        )
        Text(text = text, color = textColor, modifier = Modifier.padding(start = 8.dp))
    }
}

/** Bridge for [ForgotLoginInformationScreenLambda]: runs the screen in [composer]. */
@Suppress("UNUSED_PARAMETER")
fun recomposeForgotLoginInformationScreen(
    title: String?,
    message: String?,
    isLoading: Boolean,
    isEnabled: Boolean,
    showError: Boolean,
    onUsernameSelected: ((Boolean) -> Unit)?,
    onPasswordSelected: ((Boolean) -> Unit)?,
    onContinue: (() -> Unit)?,
    theme: IPETheme?,
    onDismiss: (() -> Unit)?,
    changed: Int,
    changed1: Int,
    composer: Composer,
    pChanged: Int
): Any? = runComposable(composer, pChanged) {
    // All ten screen arguments are forwarded in declaration order, while composer and pChanged go
    // to runComposable; reordering the screen's parameters requires reordering this positional
    // call too.
    ForgotLoginInformationScreen(
        title, message, isLoading, isEnabled, showError, onUsernameSelected, onPasswordSelected,
        onContinue, theme, onDismiss
    )
}
