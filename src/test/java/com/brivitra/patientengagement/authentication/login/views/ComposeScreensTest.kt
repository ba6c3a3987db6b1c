/*
 * Renders the login Compose screens in a bare ComposeView by building their lambda holders with
 * explicit positional arguments, then taps test-tagged nodes. rec and run make callbacks that
 * append a name, or a name-value pair, to one shared log, so each test can assert the exact order
 * of interactions. show swaps the content and idles. field walks the view tree to the platform
 * EditText behind a hint, so masking and editor actions can be checked. The tests cover the
 * username-and-password container, the organization card and the forgot-login screen.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.provider.Settings
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import com.brivitra.patientengagement.authentication.login.fragments.OrganizationCardFragment.LoginOption.PASSWORD
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel.BannerInfoModel
import com.brivitra.patientengagement.core.model.LiveModel
import com.brivitra.patientengagement.testing.Ui
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ComposeScreensTest {
    private lateinit var root: ComposeView
    private val log = mutableListOf<Any?>()
    /**
     * rec("user") appends a pair such as "user" to "ann" and returns Unit; run appends the bare
     * name, such as "submit".
     */
    private fun rec(n: String) = { v: Any? -> log += n to v; Unit }
    private fun run(n: String) = { log += n; Unit }

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // No endless progress animations: they would keep the main looper busy.
        Settings.Global.putFloat(activity.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        root = ComposeView(activity)
        activity.setContentView(root)
    }

    @Suppress("UNCHECKED_CAST")
    private fun show(holder: Any) {
        // Each factory returns an untyped holder, so it is cast to a composable function before
        // being set as content; a wrong shape only fails at run time.
        root.setContent(holder as @Composable () -> Unit)
        Ui.idle()
    }

    private fun tap(tag: String) = Ui.click(root, tag)

    /**
     * True when the node's semantics carry the Disabled property; the !! makes it throw if no node
     * has the tag.
     */
    private fun disabled(tag: String) = Ui.node(root, tag)!!.config.contains(SemanticsProperties.Disabled)

    private fun has(tag: String) = Ui.node(root, tag) != null

    /**
     * Depth-first search of the view tree that returns the first EditText whose hint matches, or
     * null when none does.
     */
    private fun field(hint: String, v: View = root): EditText? = if (v is EditText && v.hint?.toString() == hint) v else
        (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { field(hint, g.getChildAt(it)) } }

    private fun box(visible: Boolean, loading: Boolean = false) =
        UsernameAndPasswordContainerLambda("bob", "User bad", rec("user"), "pw", "Pw bad", rec("pw"), run("submit"),
            true, true, visible, loading, true, rec("remember"), rec("visible"), run("forgot"), null, Modifier, 0, 0)

    @Test
    fun containerHasFieldsErrorsAndControls() {
        show(box(false))
        assertTrue(Ui.texts(root).containsAll(listOf("User bad", "Pw bad", "Show", "Remember me")))
        assertTrue(field("Password")!!.transformationMethod is PasswordTransformationMethod)
        Ui.type(root, "Username", "ann")
        Ui.type(root, "Password", "x")
        // Each toggle logs the value it asks for rather than changing anything itself: remember-me
        // logs false and the visibility toggle logs true while the password is hidden.
        listOf("remember-me", "password-visibility", "forgot-login").forEach(::tap)
        // The Done action on the password field triggers submit, so "submit" comes last in the
        // log, after the forgot tap.
        field("Password")!!.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(listOf("user" to "ann", "pw" to "x", "remember" to false, "visible" to true, "forgot", "submit"), log)
        show(box(true))
        assertTrue(field("Password")!!.transformationMethod !is PasswordTransformationMethod)
        assertTrue(Ui.texts(root).contains("Hide"))
    }

    @Test
    fun visibilityChangeWhileLoadingHidesOrShowsPassword() {
        // Flipping visibility while loading stays true must still switch the field between masked
        // and plain text.
        show(box(true, true))
        show(box(false, true))
        assertTrue(field("Password")!!.transformationMethod is PasswordTransformationMethod)
        show(box(true, true))
        assertTrue(field("Password")!!.transformationMethod !is PasswordTransformationMethod)
    }

    @Test
    fun cardShowsOrganizationLoginOptionsErrorsAndLoading() {
        val status = LiveModel<String?>(null)
        val logo: @Composable () -> Unit = { Text("Logo", Modifier.testTag("org-logo")) }
        // extras drives several inputs at once, so with it false the banner, sign-up and option
        // buttons are expected to be gone. The logo is cast through Any to the function type the
        // factory takes.
        val card = { expanded: Boolean, loading: Boolean, user: String, extras: Boolean ->
            OrganizationCardLambda(expanded, BannerInfoModel("Notice", "Down"), extras, loading, true, status, extras,
                rec("expand"), true, true, false, rec("option"), listOf(PASSWORD), if (extras) listOf(PASSWORD) else null,
                PASSWORD, user, run("login"), rec("user"), rec("pw"), rec("visible"), run("forgot"), rec("signup"),
                logo as Any as Function2<*, *, *>, null, "Clinic", "", "Wrong", null, null, rec("remember"),
                rec("change"), false, null, "Go", "Join", extras, extras, 0, 0, 0, 0)
        }
        show(card(false, false, "bob", true))
        // Collapsed card: logo, banner, organization name and notice are shown, with no username
        // field yet.
        assertTrue(has("org-logo") && has("banner") && !has("username") && Ui.texts(root).containsAll(listOf("Clinic", "Notice")))
        // The tap only logs "expand" to true; the card is expanded by showing it again with
        // expanded true, since its state comes in from outside.
        tap("org-name")
        show(card(true, false, "bob", true))
        assertTrue(has("password") && has("remember-me") && Ui.texts(root).contains("Go"))
        assertEquals("Wrong", Ui.node(root, "error")!!.config[SemanticsProperties.Text][0].text)
        listOf("org-name", "option-password", "login-button", "sign-up", "forgot-login", "change-organization").forEach(::tap)
        // The first expand entry comes from the collapsed card and the second from tapping the
        // expanded one. Sign-up and change-organization both report null.
        assertEquals(listOf("expand" to true, "expand" to false, "option" to PASSWORD, "login", "signup" to null, "forgot", "change" to null), log)
        // status is a LiveModel, so setting its value recomposes the status text without calling
        // show again.
        status.value = "Signed in"
        Ui.idle()
        assertEquals("Signed in", Ui.node(root, "status")!!.config[SemanticsProperties.Text][0].text)
        show(card(true, true, "", false))
        // While loading, the password field, banner, sign-up and option buttons disappear and the
        // login button is disabled.
        assertTrue(has("loading") && !has("password") && !has("banner") && !has("sign-up") && !has("option-password"))
        // The "Wrong" text still appears, but no longer on the node tagged error.
        assertTrue(!has("error") && Ui.texts(root).contains("Wrong"))
        assertTrue(disabled("login-button"))
    }

    @Test
    fun forgotScreenChoosesContinuesAndDismisses() {
        val screen = { enabled: Boolean, loading: Boolean, error: Boolean ->
            ForgotLoginInformationScreenLambda("Title", "Msg", loading, enabled, error, rec("user"), rec("pw"),
                run("continue"), null, run("dismiss"), 0, 0)
        }
        show(screen(false, false, false))
        assertTrue(has("title") && Ui.texts(root).contains("Msg") && !has("error") && !has("loading") && disabled("continue"))
        listOf("username-option", "password-option", "dismiss").forEach(::tap)
        // Choosing one option also reports the other as false, so the two behave as a single
        // choice; dismiss then logs its name.
        assertEquals(listOf("user" to true, "pw" to false, "pw" to true, "user" to false, "dismiss"), log)
        assertEquals(true, Ui.node(root, "password-option")!!.config.getOrNull(SemanticsProperties.Selected))
        // With enabled and error both set, the error shows and continue fires. Once loading,
        // continue is disabled even though enabled is still true.
        show(screen(true, false, true))
        tap("continue")
        assertTrue(has("error") && log.last() == "continue")
        show(screen(true, true, false))
        assertTrue(has("loading") && disabled("continue"))
    }
}
