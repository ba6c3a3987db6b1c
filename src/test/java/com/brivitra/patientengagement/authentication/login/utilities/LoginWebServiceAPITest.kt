/*
 * Exercises LoginWebServiceAPI against a local organization server for each authentication type.
 * It calls both the suspending performLogin and the listener form, which returns a runnable. Every
 * request targets a branded WebServer created after the override points at the local server.
 * assertSent reads the last request recorded for a path and checks the shared body fields and the
 * locale and website headers, so each test supplies only the path, the secret's field name and the
 * expected target account identifiers. Results are checked through login status, home URL, person,
 * token and features, plus patient-access fetching and its request flags.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.res.Resources
import androidx.test.core.app.ApplicationProvider
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.LoginRequest
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.LoginRequest.AuthType
import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLink
import com.brivitra.patientengagement.core.deeplink.DeepLinkContext
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener
import com.brivitra.patientengagement.core.webservice.WebServiceException
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.brivitra.patientengagement.stubs.OrganizationServer
import com.brivitra.patientengagement.stubs.OrganizationServer.ALICE
import epic.mychart.android.library.prelogin.WebServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginWebServiceAPITest {
    private val server = OrganizationServer()
    private lateinit var org: WebServer

    @Before
    fun setUp() {
        server.start()
        WebServer.setOverrideUrl(server.baseUrl())
        // Created after setOverrideUrl so the branded server uses the local server's URL; the !!
        // makes setup fail at once if creation returns null.
        org = WebServer.createBrandedServer(ApplicationProvider.getApplicationContext())!!
    }

    @After
    fun tearDown() {
        server.stop()
        WebServer.setOverrideUrl(null)
    }

    /**
     * Every request uses the same branded org with both boolean flags false; only the type, user,
     * secret and deep link vary between tests.
     */
    private fun request(type: AuthType, user: String, secret: String, link: IDeepLink? = null) =
        LoginRequest(org, user, secret, type, false, false, link)

    private fun login(type: AuthType, user: String, secret: String, link: IDeepLink? = null) =
        runBlocking { LoginWebServiceAPI.performLogin(request(type, user, secret, link)) }

    /** The listener form: run() then whatever reached either listener. */
    private fun run(request: LoginRequest): Any? {
        // Both listeners write to the same variable, so the caller gets either the response or the
        // error. out is read as soon as run() returns, so a listener called later would leave it
        // null.
        var out: Any? = null
        LoginWebServiceAPI.performLogin(request, OnWebServiceCompleteListener { out = it }, OnWebServiceErrorListener { out = it }).run()
        return out
    }

    /** Checks the body and headers every authenticate call carries. */
    private fun assertSent(path: String, user: String, key: String, secret: String, ids: String?) {
        val r = server.lastRequest(server.baseUrl() + path)!!
        val b = r.body
        // Width and height come from the system display metrics, so the expected screen size
        // follows the configured device rather than fixed numbers.
        val m = Resources.getSystem().displayMetrics
        assertEquals(
            listOf("POST", user, secret, getApplicationComponentAPI()!!.deviceId, "Riverside MyChart", "RIVERSIDE", m.widthPixels, m.heightPixels, false, true, ids),
            listOf(r.method, b["Username"].asString, b[key].asString, b["DeviceID"].asString, b["AppID"].asString, b["WebsiteName"].asString,
                b["ScreenWidth"].asInt, b["ScreenHeight"].asInt, b["UsernameEncrypted"].asBoolean, b["UseBlobResourceTicket"].asBoolean,
                b["TargetAccountIdentifiers"]?.toString()))
        assertEquals("en-US", r.header("X-Epic-Locale"))
        assertEquals("RIVERSIDE", r.header("X-Epic-WebsiteName"))
    }

    @Test
    fun passwordSignsInWithDeepLinkParameters() {
        // The explicit parameter map takes precedence over the URL query: w1 and e1 are sent
        // rather than u1 and u2. The push-notification context adds PushNotificationId "p1".
        val link = DeepLink("app://x?wprId=u1&eAccountId=u2", mapOf(DeepLinkParam.WprId to "w1",
            DeepLinkParam.EncryptedAccountId to "e1", DeepLinkParam.Context to DeepLinkContext.PushNotification("p1")))
        val r = login(AuthType.PASSWORD, ALICE, OrganizationServer.ALICE_PASSWORD, link)
        assertSent("/authenticate", ALICE, "Password", OrganizationServer.ALICE_PASSWORD,
            """{"DefaultAccountId":"w1","EncryptedAccountId":"e1","PushNotificationId":"p1"}""")
        assertEquals(LoginStatus.Success, r.loginStatus)
        assertEquals(server.baseUrl(), r.userData.homeUrl)
        assertEquals("Alice Example", r.userData.person!!.name)
        assertTrue(EpicServicesAvailable2024.PASSKEY_LOGIN_ENABLED in r.userData.getAvailable2024Features())
    }

    @Test
    fun deviceTokenSignsInWithDeepLinkUrlIdentifiers() {
        // With no parameter map, the identifiers come from the URL query: wprId becomes
        // DefaultAccountId and eAccountId becomes EncryptedAccountId.
        val r = run(request(AuthType.DEVICE_TOKEN, ALICE, OrganizationServer.ALICE_DEVICE_TOKEN, DeepLink("app://x?wprId=w2&eAccountId=e2")))
        assertSent("_2015/auth/device/authenticate", ALICE, "AuthenticationToken", OrganizationServer.ALICE_DEVICE_TOKEN,
            """{"DefaultAccountId":"w2","EncryptedAccountId":"e2"}""")
        assertEquals(LoginStatus.Success, (r as AuthenticateResponse).loginStatus)
    }

    @Test
    fun tokenUsesThe2016EndpointWithAUsernameElseThe2021One() {
        val token = OrganizationServer.ALICE_LOGIN_TOKEN
        // A real username selects the 2016 token endpoint. A single space selects the 2021 one, so
        // a blank name counts as no username even though it is not empty.
        assertEquals(LoginStatus.Success, login(AuthType.TOKEN, ALICE, token).loginStatus)
        assertSent("_2016/token/authenticate", ALICE, "Token", token, null)
        assertEquals(LoginStatus.Success, login(AuthType.TOKEN, " ", token).loginStatus)
        assertSent("_2021/token/authenticate", " ", "Token", token, null)
    }

    @Test
    fun oauthTokenSignsInWithAnAccessToken() {
        // An empty username is sent as is, and the successful response carries an OAuth2 token.
        val r = login(AuthType.OAUTH_TOKEN, "", OrganizationServer.ALICE_OAUTH_TOKEN)
        assertSent("_2021/oauthtoken/authenticate", "", "Token", OrganizationServer.ALICE_OAUTH_TOKEN, null)
        assertEquals(LoginStatus.Success, r.loginStatus)
        assertNotNull(r.userData.getToken(TokenType.OAuth2))
    }

    @Test
    fun redirectToHomeIsFollowedOnceAgainstTheHomeUrl() {
        // BOB's login is answered with a redirect to a second base URL. The same username is then
        // sent to that base's authenticate path, and the final home URL is the second base.
        val r = run(request(AuthType.PASSWORD, OrganizationServer.BOB, OrganizationServer.BOB_PASSWORD)) as? AuthenticateResponse
        assertEquals(LoginStatus.Success, r?.loginStatus)
        assertEquals(server.secondBaseUrl(), r!!.userData.homeUrl)
        assertEquals(OrganizationServer.BOB, server.lastRequest(server.secondBaseUrl() + "/authenticate")!!.body["Username"].asString)
    }

    @Test
    fun wrongPasswordFailsAndAnUnreachableServerReachesTheErrorListener() {
        // A wrong password is an ordinary response with Failed status. Once the server is stopped,
        // the same kind of call ends in a WebServiceException delivered to the error listener.
        assertEquals(LoginStatus.Failed, login(AuthType.PASSWORD, ALICE, "wrong").loginStatus)
        server.stop()
        assertTrue(run(request(AuthType.PASSWORD, ALICE, OrganizationServer.ALICE_PASSWORD)) is WebServiceException)
    }

    @Test
    fun getPatientAccessesReturnsTheUsersPatients() = runBlocking {
        val user = login(AuthType.PASSWORD, ALICE, OrganizationServer.ALICE_PASSWORD).userData
        val patients = LoginWebServiceAPI.getPatientAccesses(UserContext(user, org), true).patients!!
        assertEquals(listOf("Alice Example" to 0, "Charlie Example" to 1), patients.map { it.name to it.getPatientIndex() })
        val body = server.lastRequest(server.baseUrl() + "_2023/GetPatientAccesses")!!.body
        assertTrue(body["IncludeFullAccess"].asBoolean && body["UseRemoteSubjects"].asBoolean)
    }
}
