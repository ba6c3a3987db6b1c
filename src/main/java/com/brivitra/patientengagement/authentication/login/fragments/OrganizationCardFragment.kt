/*
 * Keeps the whole login card state in plain fields. Each callback changes fields and calls render,
 * which builds a new lambda from the current values and gives it to the same ComposeView. onCreate
 * seeds the username and the remember-me box from the server. The login coroutine runs in the view
 * lifecycle scope and always ends by clearing isLoading and rendering again while a view exists.
 * Only the result line, status, reaches the card as a LiveModel instead of a copied value.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.authentication.login.utilities.LoginStatus
import com.brivitra.patientengagement.authentication.login.utilities.LoginWebServiceAPI
import com.brivitra.patientengagement.authentication.login.views.ForgotLoginInformationScreenLambda
import com.brivitra.patientengagement.authentication.login.views.OrganizationCardLambda
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.getAuthenticationComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLink
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource
import com.brivitra.patientengagement.core.model.LiveModel
import com.brivitra.patientengagement.core.session.UserContext
import epic.mychart.android.library.R
import epic.mychart.android.library.general.CurrentUser
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.LoginStateStore
import kotlinx.coroutines.launch

/**
 * The login screen of the active organization ([WebServer.activeServer]).
 *
 * Keeps the card's state and renders it with `ComposeView.setContent(OrganizationCardLambda(...))`
 * again on each change; the forgot-login screen is rendered the same way with
 * [ForgotLoginInformationScreenLambda]. Log in sends the username and password
 * ([LoginWebServiceAPI.performLogin]), then signs the user in ([CurrentUser]), saves or clears the
 * username (remember me), loads the patient accesses, offers passkey registration when the
 * organization allows it, and shows who is signed in; failures show the card's error message.
 */
class OrganizationCardFragment : Fragment() {

    /** The ways to log in that the card offers. */
    enum class LoginOption {
        PASSWORD
    }

    private lateinit var composeView: ComposeView
    /**
     * One instance is passed on every render, so re-rendering keeps the card's scroll position.
     */
    private val scrollState = ScrollState(0)

    /** The result line of the card ("Signed in as ..."). */
    private val status = LiveModel<String?>(null)

    /**
     * These values are copied into each new OrganizationCardLambda, so a change without a
     * following render leaves the screen stale.
     */
    private var isExpanded = true
    private var username = ""
    /**
     * Cleared only after a successful login; a failed login keeps it so the user can retry.
     */
    private var password = ""
    private var isPasswordVisible = false
    private var isRememberMeChecked = false
    /**
     * login returns early while this is true, so a second tap cannot start a second request.
     */
    private var isLoading = false
    /**
     * Cleared when a new login starts, and set by validation, login failures and pages that would
     * not open.
     */
    private var errorMessage: String? = null
    private var selectedLoginOption = LoginOption.PASSWORD

    /**
     * Chooses between the two screens in render; back and a recovery page that opened both clear
     * it.
     */
    private var showForgotLogin = false
    /** null: nothing chosen, true: username, false: password. */
    private var forgotUsername: Boolean? = null
    /**
     * Cleared when the user picks a different recovery option.
     */
    private var showForgotError = false

    private val server: WebServer?
        get() = WebServer.activeServer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The box starts checked exactly when a stored username exists; with no server both start
        // empty.
        username = server?.getUsername().orEmpty()
        isRememberMeChecked = username.isNotEmpty()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        composeView = ComposeView(requireContext())
        render()
        return composeView
    }

    /** Shows the current state: the forgot-login screen or the card. */
    @Suppress("UNCHECKED_CAST")
    private fun render() {
        // Guards calls made before onCreateView assigns composeView, where lateinit would throw.
        if (!::composeView.isInitialized) return
        // Both builders return their own lambda classes, so the value is cast to a composable
        // function.
        val holder: Any = if (showForgotLogin) forgotLoginScreen() else organizationCard()
        composeView.setContent(holder as @Composable () -> Unit)
    }

    private fun organizationCard(): OrganizationCardLambda {
        val server = server
        val bannerBitmap = server?.getLoginBannerBitmap()
        val logoImage = bannerBitmap?.asImageBitmap()
        val logo: (@Composable () -> Unit)? = if (logoImage == null) null else {
            {
                Image(
                    bitmap = logoImage,
                    contentDescription = server.getOrganizationName(),
                    contentScale = ContentScale.Fit,
                    modifier = Modifier.fillMaxWidth().heightIn(max = 120.dp).testTag("org-logo")
                )
            }
        }
        val imageUrl = server?.getImageUrl()
        val imageSource = if (imageUrl.isNullOrEmpty()) null else ICacheableImageDataSource { imageUrl }
        // The forgot link shows when either recovery url exists, and continueForgotLogin reports
        // the case where the chosen one is missing.
        val recoveryAvailable = !server?.getUsernameRecoveryUrl().isNullOrEmpty() ||
            !server?.getPasswordRecoveryUrl().isNullOrEmpty()
        // Arguments are positional and the callbacks take Any?, so their order and casts must
        // match OrganizationCardLambda's parameters. Checks such as expanded == true treat null or
        // a non-Boolean as false. The sign-up flag is true only when a sign-up url exists.
        return OrganizationCardLambda(
            isExpanded,
            null,
            false,
            isLoading,
            server != null,
            status,
            selectedLoginOption == LoginOption.PASSWORD,
            { expanded: Any? -> isExpanded = expanded == true; render() },
            true,
            true,
            isPasswordVisible,
            { option: Any? -> selectedLoginOption = option as LoginOption; render() },
            listOf(LoginOption.PASSWORD),
            emptyList<LoginOption>(),
            selectedLoginOption,
            username,
            { login() },
            { value: Any? -> onUsernameChange(value as String) },
            { value: Any? -> onPasswordChange(value as String) },
            { visible: Any? -> isPasswordVisible = visible == true; render() },
            { forgotUsername = null; showForgotError = false; showForgotLogin = true; render() },
            { _: Any? -> openUrl(server?.getSignUpUrl()) },
            logo as Any? as Function2<*, *, *>?,
            imageSource,
            server?.getOrganizationName(),
            password,
            errorMessage,
            server,
            scrollState,
            { checked: Any? -> isRememberMeChecked = checked == true; render() },
            null,
            isRememberMeChecked,
            WebServer.getActiveTheme(),
            getString(R.string.org_card_log_in),
            getString(R.string.org_card_sign_up),
            !server?.getSignUpUrl().isNullOrEmpty(),
            recoveryAvailable,
            0, 0, 0, 0
        )
    }

    /**
     * Option callbacks act only on selected == true, so a deselect event is ignored. Back only
     * hides the screen, and the forgot link resets the choice and the error when it opens the
     * screen again.
     */
    private fun forgotLoginScreen(): ForgotLoginInformationScreenLambda =
        ForgotLoginInformationScreenLambda(
            getString(R.string.forgot_login_title),
            getString(R.string.forgot_login_message),
            false,
            forgotUsername != null,
            showForgotError,
            { selected: Any? -> if (selected == true) chooseForgot(true) },
            { selected: Any? -> if (selected == true) chooseForgot(false) },
            { continueForgotLogin() },
            WebServer.getActiveTheme(),
            { showForgotLogin = false; render() },
            0, 0
        )

    private fun onUsernameChange(value: String) {
        if (value == username) return
        username = value
        render()
    }

    private fun onPasswordChange(value: String) {
        if (value == password) return
        password = value
        render()
    }

    /**
     * Picking the option already chosen keeps an error on screen, while a new choice clears it.
     */
    private fun chooseForgot(username: Boolean) {
        if (forgotUsername == username) return
        forgotUsername = username
        showForgotError = false
        render()
    }

    /** Opens the chosen recovery page and returns to the card; without a page shows the error. */
    private fun continueForgotLogin() {
        // Without an active server nothing changes, and there is no render either.
        val server = server ?: return
        // With nothing chosen, forgotUsername is null and takes the password recovery url, the
        // same as false.
        val url = if (forgotUsername == true) server.getUsernameRecoveryUrl() else server.getPasswordRecoveryUrl()
        // startView runs only for a non-empty url, and the screen closes only when an activity
        // started.
        if (url.isNullOrEmpty() || !startView(url)) {
            showForgotError = true
        } else {
            showForgotLogin = false
        }
        render()
    }

    private fun openUrl(url: String?) {
        // Success leaves the card as it is, including any earlier error message.
        if (url.isNullOrEmpty() || !startView(url)) {
            errorMessage = getString(R.string.org_card_page_error)
            render()
        }
    }

    /** Starts an ACTION_VIEW intent for [url]; false when no app can open it. */
    private fun startView(url: String): Boolean =
        try {
            // Uri.parse accepts any string, so an unusable url fails here. Only
            // ActivityNotFoundException is turned into false.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            true
        } catch (e: ActivityNotFoundException) {
            false
        }

    private fun login() {
        val server = server ?: return
        if (isLoading) return
        // Only the username is required, so an empty password still goes to the server.
        if (username.isBlank()) {
            errorMessage = getString(R.string.org_card_username_required)
            render()
            return
        }
        val deepLink = activity?.intent?.data?.let { DeepLink(it.toString()) }
        // The request carries the trimmed username, so remember me saves the trimmed form while
        // the field keeps what was typed.
        val request = IAuthenticationComponentAPI.LoginRequest(
            server,
            username.trim(),
            password,
            IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD,
            false,
            isRememberMeChecked,
            deepLink
        )
        // State is reset and rendered before the request, so the loading state shows and an old
        // error or status line disappears at once.
        isLoading = true
        errorMessage = null
        status.value = null
        render()
        // Runs in the view's lifecycle scope, which cancels the coroutine when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val response = LoginWebServiceAPI.performLogin(request)
                // Returning here still runs finally, which clears isLoading and renders the error.
                if (response.loginStatus != LoginStatus.Success) {
                    errorMessage = getString(R.string.org_card_login_failed)
                    return@launch
                }
                val user = response.userData
                CurrentUser.setCurrentUser(user)
                // Remember me sets both the stored username and the saved-login flag for this org
                // id.
                if (request.saveUsername) server.saveUsername(request.username) else server.clearUsername()
                LoginStateStore.setSavedLoginEnabled(server.getOrgId(), request.saveUsername)
                val userContext = UserContext(user, server)
                // A missing patient list counts as zero patients in the status line.
                val patients = LoginWebServiceAPI.getPatientAccesses(userContext, false).patients.orEmpty()
                status.value = getString(R.string.org_card_signed_in, user.person?.name.orEmpty(), patients.size)
                password = ""
                // Runs after status is set, so a passkey result is appended under the signed-in
                // line.
                offerPasskey(userContext)
            } catch (e: Exception) {
                errorMessage = getString(R.string.org_card_connection_error)
            } finally {
                isLoading = false
                // On cancellation, finally still runs after the view is gone, so render is skipped
                // then.
                if (view != null) render()
            }
        }
    }

    /** Asks whether to register a passkey when the authentication component allows one. */
    private fun offerPasskey(userContext: UserContext) {
        val authentication = getAuthenticationComponentAPI() ?: return
        if (!authentication.isPasskeyLoginAvailable) return
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.org_card_passkey_title)
            .setMessage(R.string.org_card_passkey_message)
            .setPositiveButton(R.string.org_card_passkey_accept) { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch {
                    // Any non-null result counts as a created passkey, and null counts as a
                    // failure.
                    val done = authentication.createPasskey(requireActivity(), userContext) != null
                    // Appends to the existing text, so the signed-in line stays above the passkey
                    // result.
                    status.value = status.value + "\n" +
                        getString(if (done) R.string.org_card_passkey_done else R.string.org_card_passkey_failed)
                }
            }
            .setNegativeButton(R.string.org_card_passkey_decline, null)
            .show()
    }
}
