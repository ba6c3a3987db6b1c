/*
 * Checks the after-visit-summary, mark-delay-seen and workflow-step requests against the local
 * organization server, using the session from SignedIn. Each request runs through run, and the
 * server's recorded requests are then inspected for path, body and headers. The calls table lets
 * two tests loop the same checks over all four request builders. Those tests vary the encounter,
 * patient and user to see which base URL and Authorization header each builder picks.
 */
package com.brivitra.patientengagement.visits

import com.brivitra.patientengagement.authentication.login.models.MyChartUser
import com.brivitra.patientengagement.core.component.*
import com.brivitra.patientengagement.core.session.*
import com.brivitra.patientengagement.core.webservice.EmptyResponse
import com.brivitra.patientengagement.core.webservice.IWebService
import com.brivitra.patientengagement.core.webservice.annotation.*
import com.brivitra.patientengagement.stubs.OrganizationServer.ALICE
import com.brivitra.patientengagement.testing.SignedIn
import com.brivitra.patientengagement.visits.models.GetBedsideAfterVisitSummariesResponse
import com.brivitra.patientengagement.workflowstep.IWaitTimeDelaySeenWebServiceAPI.SingleWebServiceResponse
import com.brivitra.patientengagement.workflowstep.*
import com.brivitra.patientengagement.workflowstep.models.GetCurrentWorkflowStepResponse
import epic.mychart.android.library.general.CurrentUser
import org.junit.Assert.*
import org.junit.Test

class VisitServicesTest : SignedIn() {
    private val avs = AfterVisitSummaryApiProvider.getApi()
    private val delay = WaitTimeDelaySeenApiProvider.getApi()
    private val step = WorkflowStepApiProvider.getApi()

    /** The four calls with their paths after the base, "#" the patient index. */
    private val calls = listOf(
        "_2024/#/Appointments/LogViewAVS" to { c: EncounterContext -> avs.createLogViewAvsRequest(c, "a", "1001", "1001", "u") },
        "_2024/#/Appointments/GetBedsideAVS" to { c: EncounterContext -> avs.createBedsideAvsRequest(c, "a", false) },
        "_2024/#/markDelaySeen" to { c: EncounterContext -> delay.createMarkDelaySeenRequest(c, "1001", "u") },
        "_2023/#/getCurrentWorkflowStep" to { c: EncounterContext -> step.createCurrentWorkflowStepRequest(c, "1001", "u") })

    @Suppress("UNCHECKED_CAST")
    private fun run(ws: IWebService<*>): Any? {
        var result: Any? = null
        (ws as IWebService<Any?>).setCompleteListener { result = it }.setErrorListener { result = it }.run()
        return result
    }

    private fun last() = server.requests().last()
    /**
     * The encounter reports url as its web-service URL, and the user defaults to the signed-in
     * one.
     */
    private fun enc(p: IPEPatient?, url: String? = null, u: MyChartUser = user) = EncounterContext(u, p, IPEEncounter { url }, org)
    /**
     * A bare patient that returns the same url and ticket for every type asked and always has
     * index 0, used to test the fallbacks when either is null.
     */
    private fun patient(url: String?, ticket: String?): IPEPatient = object : IPEPatient, IPEPatientIndex {
        override fun getWebServiceUrl(t: UrlType) = url
        override fun getToken(t: TokenType) = ticket
        override fun getPatientIndex() = 0
    }

    @Test fun logViewAvsLogsTheView() {
        assertTrue(run(avs.createLogViewAvsRequest(PatientContext(user, patients[0], org), "app", "1001", "1002", "uci")) is EmptyResponse)
        val r = server.lastRequest(server.baseUrl() + "_2024/0/Appointments/LogViewAVS")
        assertEquals(listOf("app", "1001", "1002", "uci"),
            listOf("ApplicationID", "DcsID", "NowEncounterCSN", "NowEncounterUCI").map { r.body[it].asString })
        // With a PatientContext, this call still authorizes with the user's ticket under the
        // ticket scheme.
        assertEquals("MyChart " + user.ticket, r.header("Authorization"))
    }

    @Test fun bedsideAvsListsTheEncounterSummaries() {
        val res = run(avs.createBedsideAvsRequest(enc(patients[1]), "app", true)) as GetBedsideAfterVisitSummariesResponse
        assertEquals(listOf("2001"), res.summaries!!.map { it.csn })
        // Unlike LogViewAVS, this call authorizes with the patient's own ticket, here patient 1's.
        assertEquals("MyChart " + patients[1].ticket, last().header("Authorization"))
    }

    @Test fun markDelaySeenMarksTheEncounter() {
        assertTrue((run(delay.createMarkDelaySeenRequest(enc(patients[0]), "1002", "u")) as SingleWebServiceResponse).isSuccess)
        assertTrue(server.isDelaySeen(ALICE, 0, "1002"))
    }

    @Test fun currentWorkflowStepIsReturned() {
        val res = run(step.createCurrentWorkflowStepRequest(enc(patients[0]), "1002", "u")) as GetCurrentWorkflowStepResponse
        assertEquals(listOf("Waiting", "InProgress"), listOf(res.stepName, res.stepStatus))
    }

    @Test fun baseComesFromEncounterPatientUserThenOrganization() {
        val a = server.baseUrl()
        val b = server.secondBaseUrl()
        val t = patients[0].ticket
        for ((path, call) in calls) {
            fun hit(c: EncounterContext) = run(call(c)).let { last().path }
            // at cuts a base URL down to what follows the port and replaces "#" with the index, so
            // base a and index 0 turn "#/markDelaySeen" into a's path, then "0/markDelaySeen".
            fun at(base: String, i: String = "0") = base.substringAfter("${server.port()}") + path.replace("#", i)
            // The encounter's own URL b wins for three calls, while LogViewAVS ignores it and
            // stays on the organization base a.
            assertEquals(at(if (path.contains("LogView")) a else b), hit(enc(patients[0], b)))
            // Without an encounter URL, the patient's URL is used. Without that, the user's
            // HomeUrl is used, and with none of the three, the organization base a.
            assertEquals(at(b), hit(enc(patient(b, t))))
            assertEquals(at(b), hit(enc(patient(null, t), u = user("\"HomeUrl\":\"$b\",\"Ticket\":\"$t\""))))
            assertEquals(at(a), hit(enc(patient(null, t), u = user("\"Ticket\":\"$t\""))))
            // A patient that is not an IPEPatientIndex gives no index, so the path keeps the
            // literal {PatientIndex} placeholder, which shows up in the run result's text.
            assertTrue(run(call(enc(object : IPEPatient by patients[0] {}))).toString().contains(at(a, "{PatientIndex}")))
        }
    }

    @Test fun authorizationFollowsTheSessionType() {
        // A user with an AccessToken moves the Authorization header to the Bearer scheme in the
        // checks below.
        val oauth = user("\"HomeUrl\":\"${server.baseUrl()}\",\"Ticket\":\"t\",\"AccessToken\":\"acc\"")
        CurrentUser.setCurrentUser(oauth)
        for ((path, call) in calls) {
            run(call(enc(patients[0], u = oauth)))
            // When a patient ticket is present, LogViewAVS still sends the access token, while the
            // other calls send the ticket.
            assertEquals("Bearer " + if (path.contains("LogView")) "acc" else patients[0].ticket, last().header("Authorization"))
            // With no patient ticket, or no patient at all, every call falls back to the access
            // token.
            run(call(enc(patient(null, null), u = oauth)))
            assertEquals("Bearer acc", last().header("Authorization"))
            run(call(enc(null, u = oauth)))
            assertEquals("Bearer acc", last().header("Authorization"))
            assertEquals(listOf(oauth.getCommandLocaleString(), oauth.getDeviceID(), org.websiteName),
                listOf("X-Epic-Locale", "X-Epic-DeviceID", "X-Epic-WebsiteName").map { last().header(it) })
        }
        // With this component API unregistered, the same user gets the ticket scheme with its
        // Ticket "t" instead of Bearer.
        ComponentAPIProvider.getInstance().unregisterComponentAPI(ComponentAPIKey.MyChartRef)
        for ((_, call) in calls) {
            run(call(enc(patient(null, null), u = oauth)))
            assertEquals("MyChart t", last().header("Authorization"))
        }
    }
}
