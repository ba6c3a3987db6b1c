/*
 * Gives each test subclass a signed-in session: before every test it starts a local
 * OrganizationServer, points the branded organization at it, logs the ALICE test account in by
 * password and loads that account's patient accesses. After every test it clears the current user,
 * the active organization and the URL override, then stops the server. The setup order matters:
 * the URL override must be set before the branded server is created, and the user must be logged
 * in before uc can be built for the patient-access call.
 */
package com.brivitra.patientengagement.testing

import com.brivitra.patientengagement.authentication.login.models.MyChartUser
import com.brivitra.patientengagement.authentication.login.models.PatientAccess
import com.brivitra.patientengagement.authentication.login.utilities.LoginWebServiceAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.LoginRequest
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.stubs.OrganizationServer
import epic.mychart.android.library.general.CurrentUser
import epic.mychart.android.library.prelogin.WebServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Shared fixture: the stand-in server with alice signed in by password and her patients loaded. */
@RunWith(RobolectricTestRunner::class)
abstract class SignedIn {
    lateinit var server: OrganizationServer
    lateinit var org: WebServer
    lateinit var user: MyChartUser
    lateinit var patients: List<PatientAccess>
    /**
     * Builds a new UserContext on every read, so it always reflects the current user and org;
     * reading it before signIn has assigned both throws, because they are lateinit.
     */
    val uc get() = UserContext(user, org)

    @Before fun signIn() {
        server = OrganizationServer().apply { start() }
        WebServer.setOverrideUrl(server.baseUrl())
        org = WebServer.createBrandedServer(RuntimeEnvironment.getApplication())
        WebServer.activeServer = org
        val request = LoginRequest(org, OrganizationServer.ALICE, OrganizationServer.ALICE_PASSWORD, LoginRequest.AuthType.PASSWORD, false)
        user = runBlocking { LoginWebServiceAPI.performLogin(request) }.userData
        CurrentUser.setCurrentUser(user)
        patients = runBlocking { LoginWebServiceAPI.getPatientAccesses(uc, false) }.patients!!
    }

    @After fun signOut() {
        CurrentUser.setCurrentUser(null)
        WebServer.activeServer = null
        WebServer.setOverrideUrl(null)
        server.stop()
    }

    /** A user parsed from the authenticate reply's JSON fields. */
    fun user(json: String): MyChartUser = GsonUtil.getGson().fromJson("{$json}", MyChartUser::class.java)
}
