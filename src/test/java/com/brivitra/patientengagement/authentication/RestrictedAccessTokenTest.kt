/*
 * Checks how restricted-access tokens are saved, read, matched and cleared for a signed-in
 * session. The helpers save a token with username and organization id, then read the raw
 * preference behind each stored field. The first test runs the full cycle through the
 * authentication component API: save, read back, match by organization, then remove from both
 * preferences and the in-memory cache. The second shows that nothing is stored or found once the
 * MyChartRef component is unregistered. The third runs the patient-access service call through its
 * coroutine wrapper.
 */
package com.brivitra.patientengagement.authentication

import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse
import com.brivitra.patientengagement.authentication.models.RestrictedAccessToken
import com.brivitra.patientengagement.authentication.utilities.*
import com.brivitra.patientengagement.core.component.*
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.RestrictedAccessTokenType
import com.brivitra.patientengagement.core.component.util.getAuthenticationComponentAPI
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.testing.SignedIn
import epic.mychart.android.library.utilities.SharedPrefs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class RestrictedAccessTokenTest : SignedIn() {
    private val type = RestrictedAccessTokenType.PreloginCovidStatus
    private val auth get() = getAuthenticationComponentAPI()!!
    /**
     * Reads the raw preference for one stored field, keyed by the utilities class name and the
     * field name, so the assertions see what was actually persisted.
     */
    private fun stored(name: String) =
        SharedPrefs.getString(RestrictedAccessTokenUtilities::class.java.name + ".#restricted_access_$name#2#")
    private fun save(username: String?) = RestrictedAccessTokenUtilities.saveRestrictedAccessToken(
        RuntimeEnvironment.getApplication(), type, "tok", username, "org1")

    @Test fun savedTokenIsReadCheckedAndCleared() {
        save("alice")
        assertNotNull(stored("tokens"))
        // The stored token must not equal the plain "tok", while the username and organization id
        // are stored exactly as given.
        assertNotEquals("tok", stored("tokens"))
        assertEquals(listOf("alice", "org1"), listOf(stored("token_username"), stored("token_orgid")))
        val token = auth.getRestrictedAccessToken(type) as RestrictedAccessToken
        assertEquals(listOf("tok", "alice", "org1"), listOf(token.token, token.username, token.orgId))
        // An empty organization id matches the stored token, "org1" matches because it was saved
        // with it, and "org2" does not.
        assertTrue(auth.hasRestrictedAccessToken(type, "") && auth.hasRestrictedAccessToken(type, "org1"))
        assertFalse(auth.hasRestrictedAccessToken(type, "org2"))
        // The cache is filled first so the removal below can be seen to clear the in-memory
        // session as well as the three preferences.
        RestrictedAccessCache.getInstance().put(token)
        auth.removeRestrictedAccessTokenFromDevice(type)
        assertFalse(RestrictedAccessCache.getInstance().hasSession())
        assertEquals(listOf(null, null, null), listOf(stored("tokens"), stored("token_username"), stored("token_orgid")))
        assertFalse(auth.hasRestrictedAccessToken(type, ""))
        // Saving with a null username leaves no readable token: the utilities return null, and the
        // API returns a token object whose hasValues() is false rather than null.
        save(null)
        assertNull(RestrictedAccessTokenUtilities.getRestrictedAccessToken(type))
        assertFalse(auth.getRestrictedAccessToken(type).hasValues())
    }

    @Test fun withoutTheRefComponentNothingIsStored() {
        // With the component unregistered, the save stores nothing, reads return null and the
        // check is false; clearing must still finish without throwing.
        ComponentAPIProvider.getInstance().unregisterComponentAPI(ComponentAPIKey.MyChartRef)
        save("alice")
        assertNull(stored("tokens"))
        assertNull(RestrictedAccessTokenUtilities.getRestrictedAccessToken(type))
        assertFalse(RestrictedAccessTokenUtilities.hasValidRestrictedAccessToken(type, ""))
        RestrictedAccessTokenUtilities.clearRestrictedAccessToken(type)
    }

    @Test fun serviceCallReturnsTheResultOrNull() {
        // The signed-in context returns the patient list with indexes 0 and 1, while a user built
        // with an unknown ticket gets null instead of a thrown error.
        val result = runBlocking { ServiceCallCoroutine(uc).invokeOnScope() } as GetPatientAccessesResponse
        assertEquals(listOf(0, 1), result.patients!!.map { it.getPatientIndex() })
        val stranger = user("\"HomeUrl\":\"${server.baseUrl()}\",\"Ticket\":\"x\"")
        assertNull(runBlocking { ServiceCallCoroutine(UserContext(stranger, org)).invokeOnScope() })
    }
}
