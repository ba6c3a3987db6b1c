/*
 * Drives the login activity end to end against a local organization server, reading and tapping
 * Compose nodes by test tag. Before each test the server starts, the web-server override points at
 * it and the activity launches. Afterwards the server stops, and the current user, active server
 * and override are reset, because they are static and would otherwise leak into the next test. The
 * tests cover the organization card, a successful sign-in with its patient-access request,
 * validation and wrong-password errors, remember-me across a restart, and the recovery and sign-up
 * links.
 */
package com.brivitra.patientengagement.authentication.login

import android.view.View
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.brivitra.patientengagement.stubs.OrganizationServer
import com.brivitra.patientengagement.stubs.OrganizationServer.ALICE
import com.brivitra.patientengagement.testing.Ui
import epic.mychart.android.library.general.CurrentUser
import epic.mychart.android.library.prelogin.WebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LoginScreenTest {
    private val server = OrganizationServer()
    private lateinit var activity: LoginActivity
    private val root: View get() = activity.window.decorView

    @Before
    fun setUp() {
        server.start()
        // The override is set before the activity is built so that the launched screen talks to
        // the local server.
        WebServer.setOverrideUrl(server.baseUrl())
        start()
    }

    @After
    fun tearDown() {
        server.stop()
        CurrentUser.setCurrentUser(null)
        WebServer.activeServer = null
        WebServer.setOverrideUrl(null)
    }

    private fun start() {
        // setup() takes the activity through create, start and resume; idling afterwards lets the
        // first composition settle before any node is queried.
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        Ui.idle()
    }

    /**
     * Joins a node's own text with the text of all its descendants, depth first: a node with text
     * "A" and children "B" and "C" gives "ABC", so a container tag yields the whole sentence.
     */
    private fun text(n: SemanticsNode): String =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString("") { it.text } + n.children.joinToString("") { text(it) }

    private fun text(tag: String) = Ui.node(root, tag)?.let { text(it) }

    /**
     * A null username leaves the field untouched, which the remember-me test relies on after a
     * restart. The helper then waits for the node tagged until to appear: "status" on success,
     * "error" on failure.
     */
    private fun logIn(username: String?, password: String, until: String = "status") {
        if (username != null) Ui.type(root, "Username", username)
        Ui.type(root, "Password", password)
        Ui.click(root, "login-button")
        Ui.waitUntil { Ui.node(root, until) != null }
    }

    /**
     * Takes the next intent the activity started, which is how the opened recovery and sign-up
     * URLs are checked without a browser.
     */
    private fun openedUrl() = shadowOf(activity).nextStartedActivity.dataString

    @Test
    fun launcherShowsTheOrganizationOnTheCard() {
        assertEquals("Riverside Health", text("org-name"))
    }

    @Test
    fun logInSignsInAndLoadsPatientAccesses() {
        logIn(ALICE, OrganizationServer.ALICE_PASSWORD)
        assertEquals("Signed in as Alice Example, 2 patients", text("status"))
        assertEquals("Alice Example", CurrentUser.getCurrentUser()!!.person!!.name)
        assertTrue(server.lastRequest(server.baseUrl() + "_2023/GetPatientAccesses") != null)
    }

    @Test
    fun emptyUsernameSendsNothingAndWrongPasswordShowsTheError() {
        // Tapping login with an empty username shows the validation message and must send no
        // authenticate request.
        Ui.click(root, "login-button")
        assertTrue("Enter your username." in Ui.texts(root))
        assertNull(server.lastRequest(server.baseUrl() + "/authenticate"))
        logIn(ALICE, "wrong", "error")
        assertEquals("The username or password is not correct.", text("error"))
        assertNull(CurrentUser.getCurrentUser())
    }

    @Test
    fun rememberMeSavesTheUsernameForTheNextStartAndUncheckedClearsIt() {
        Ui.click(root, "remember-me")
        logIn(ALICE, OrganizationServer.ALICE_PASSWORD)
        // With remember-me checked, the username is kept on the active server. After the restart
        // the name is prefilled and the box starts checked, so the second tap unchecks it. Logging
        // in without typing a name still succeeds, and the stored name is cleared to "".
        assertEquals(ALICE, WebServer.activeServer.getUsername())
        start()
        Ui.click(root, "remember-me")
        logIn(null, OrganizationServer.ALICE_PASSWORD)
        assertEquals("Signed in as Alice Example, 2 patients", text("status"))
        assertEquals("", WebServer.activeServer.getUsername())
    }

    @Test
    fun forgotLoginOpensTheRecoveryUrlsAndDismissReturnsToTheCard() {
        // Each option opens its own recovery path, and the card returns after the URL opens, so
        // the loop can reopen the forgot screen for the next option.
        for ((option, url) in listOf("username-option" to "accountrecovery", "password-option" to "passwordrecovery")) {
            Ui.click(root, "forgot-login")
            assertEquals("Forgot your login information?", text("title"))
            Ui.click(root, option)
            Ui.click(root, "continue")
            assertEquals("http://localhost:8080/MyChart/$url", openedUrl())
            assertTrue(Ui.node(root, "org-name") != null)
        }
        Ui.click(root, "forgot-login")
        Ui.click(root, "dismiss")
        assertEquals("Riverside Health", text("org-name"))
    }

    @Test
    fun signUpOpensTheSignUpUrl() {
        Ui.click(root, "sign-up")
        assertEquals("http://localhost:8080/MyChart/signup", openedUrl())
    }
}
