/*
 * Robolectric tests, run as a signed-in user, of passkey eligibility, of registration with the
 * stub organization server and of the web page bridge. A test changes shared state directly: the
 * current user, SharedPrefs flags and the registered component APIs. It then checks the
 * eligibility answer, the server's stored passkeys or recorded requests, or the JavaScript the
 * WebView ran.
 */
package com.brivitra.patientengagement.authentication

import android.content.Context
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024.*
import com.brivitra.patientengagement.authentication.passkey.PasskeyUtilities
import com.brivitra.patientengagement.core.component.*
import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import com.brivitra.patientengagement.core.component.util.getAuthenticationComponentAPI
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.stubs.OrganizationServer.ALICE
import com.brivitra.patientengagement.stubs.StubPasskeyProvider
import com.brivitra.patientengagement.testing.SignedIn
import com.brivitra.patientengagement.testing.Ui
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.general.CurrentUser
import epic.mychart.android.library.utilities.SharedPrefs
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

class PasskeyTest : SignedIn() {
    private val auth get() = getAuthenticationComponentAPI()!!
    /**
     * Built lazily and set up through the full lifecycle, so that fragment transactions and the
     * provider stub have a live activity.
     */
    private val activity by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup().get() }

    /** Application component that answers [name] by [f], the rest as before. */
    private fun appWith(name: String, f: () -> Any?) {
        // Captured before the new registration, so forwarded calls reach the earlier API and not
        // the proxy itself. Only the method name is compared, so every overload answers with f.
        // a.orEmpty() covers Proxy passing null arguments for a method with no parameters.
        val real = getApplicationComponentAPI()!!
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.Application,
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IApplicationComponentAPI::class.java)) { _, m, a ->
                if (m.name == name) f() else m.invoke(real, *a.orEmpty())
            } as IApplicationComponentAPI)
    }

    private fun register(ctx: UserContext = uc) =
        runBlocking { PasskeyUtilities.registerPasskey(activity, ctx) }

    @Test fun eligibleOnlyWithEveryCondition() {
        assertTrue(auth.isPasskeyLoginAvailable)
        // Each flag is the bit at its enum ordinal in the 2024 feature mask. The three cases each
        // drop one condition: the passkey flag, the central flag or the PASSWORDCHANGE security
        // point.
        val pk = 1L shl PASSKEY_LOGIN_ENABLED.ordinal
        val mc = 1L shl MYCHART_CENTRAL.ordinal
        val pw = "\"PASSWORDCHANGE\""
        for ((mask, points) in listOf(mc to pw, pk to pw, (pk or mc) to "")) {
            CurrentUser.setCurrentUser(user("\"AvailableFeatures2024\":$mask,\"Person\":{\"SecurityPoints\":[$points]}"))
            assertFalse("$mask $points", PasskeyUtilities.isPasskeyLoginEligible())
        }
        // Starting from the full signed-in user, eligibility is refused in turn by the restriction
        // flag, by the device reporting no passkey support and by having no user.
        CurrentUser.setCurrentUser(user)
        SharedPrefs.putBoolean(MyChartManager.sPrefKeyPasskeyRestricted, true)
        assertFalse(PasskeyUtilities.isPasskeyLoginEligible())
        SharedPrefs.putBoolean(MyChartManager.sPrefKeyPasskeyRestricted, false)
        appWith("isPasskeySupported") { false }
        assertFalse(PasskeyUtilities.isPasskeyLoginEligible())
        CurrentUser.setCurrentUser(null)
        assertFalse(PasskeyUtilities.isPasskeyLoginEligible())
    }

    @Test fun createPasskeyRegistersWithTheServer() {
        StubPasskeyProvider.install(activity)
        // On success createPasskey returns Unit. The server then holds exactly one passkey for the
        // user, and the request body carries the app's device identifier.
        assertEquals(Unit, runBlocking { auth.createPasskey(activity, uc) })
        assertEquals(1, server.passkeysOf(ALICE).size)
        val sent = server.lastRequest(server.baseUrl() + "_2024/passkey/CreatePasskey").body
        assertEquals(getApplicationComponentAPI()!!.getDeviceIdentifier(), sent["DeviceIdentifier"].asString)
    }

    @Test fun registerFailsWithoutEligibilityServerOrProvider() {
        // Without a credential service, registration fails before any provider is installed.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        assertFalse(register())
        StubPasskeyProvider.install(activity)
        // A context whose user carries only a home url and the ticket x must fail as well.
        assertFalse(register(UserContext(user("\"HomeUrl\":\"${server.baseUrl()}\",\"Ticket\":\"x\""), org)))
        // a new challenge between the provider and CreatePasskey: the server answers success false
        appWith("getDeviceIdentifier") { AuthenticationServices.getApi().generatePasskeyCreateParams(uc).run(); "d" }
        assertFalse(register())
        SharedPrefs.putBoolean(MyChartManager.sPrefKeyPasskeyRestricted, true)
        // With the restriction flag set, registration must fail without sending any request, so
        // the request count stays the same.
        val calls = server.requests().size
        assertFalse(register())
        assertEquals(calls, server.requests().size)
    }

    @Test fun pageRegistersThroughTheBridgeUntilTheViewGoes() {
        StubPasskeyProvider.install(activity)
        val url = server.baseUrl() + "/passkeys"
        fun show(): WebView {
            val f = auth.getFragmentForPasskeyManagement(uc, url) as MyChartWebViewFragment
            // commitNow runs the transaction synchronously, so the WebView exists before show
            // returns.
            activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, f).commitNow()
            return f.getWebView()!!
        }
        val web = shadowOf(show())
        assertEquals(url, web.lastLoadedUrl)
        val bridge = web.getJavascriptInterface("PasskeyBridge")
        // Called through reflection by name, as the page's JavaScript would call it.
        bridge.javaClass.getMethod("registerPasskey").invoke(bridge)
        // Registration completes asynchronously and reports back through evaluated JavaScript, so
        // the test waits for that.
        Ui.waitUntil { web.lastEvaluatedJavascript != null }
        assertEquals("window.onPasskeyRegistered(true)", web.lastEvaluatedJavascript)
        assertEquals(1, server.passkeysOf(ALICE).size)
        // With the bridge disabled, the fragment is shown again: the first view must have lost its
        // interface and the new one must have none.
        SharedPrefs.putBoolean(MyChartManager.sPrefKeyPasskeyBridgeDisabled, true)
        val second = shadowOf(show())
        assertNull(web.getJavascriptInterface("PasskeyBridge"))
        assertNull(second.getJavascriptInterface("PasskeyBridge"))
    }
}
