/*
 * Tests when secondary, passcode and passkey logins are offered, how per-organization login flags
 * are reset, the shared persistent-storage component, and the theme and prelogin-feature lookups
 * of GetLoginInformationResponse. signIn builds a current user from JSON with a chosen feature
 * mask and security points. disabling gives a WebServer with DISABLESECONDARYLOGIN set. tearDown
 * clears the current user and the active server, since availability reads both statically.
 */
package epic.mychart.android.library.utilities

import android.content.Context
import com.brivitra.patientengagement.authentication.login.models.*
import com.brivitra.patientengagement.authentication.login.models.SupportedPreloginFeatures.*
import com.brivitra.patientengagement.core.component.*
import com.brivitra.patientengagement.core.utilities.GsonUtil
import epic.mychart.android.library.general.CurrentUser
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.SecondaryLoginManager as M
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class LoginStateStorageAndModelsTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    private fun signIn(f2024: Long, vararg points: String) = CurrentUser.setCurrentUser(GsonUtil.getGson().fromJson(
        """{"AvailableFeatures2024":$f2024,"AvailableFeatures2018":2,"Person":{"SecurityPoints":${GsonUtil.getGson().toJson(points)}}}""",
        MyChartUser::class.java))

    private fun avail() = listOf(M.isSecondaryLoginAvailable(), M.isPasscodeLoginAvailable(), M.isPasskeyLoginAvailable())
    private fun info(json: String) = GsonUtil.getGson().fromJson(json, GetLoginInformationResponse::class.java)
    private fun disabling() = WebServer().apply { options["DISABLESECONDARYLOGIN"] = "1" }

    @After
    fun tearDown() {
        CurrentUser.setCurrentUser(null)
        WebServer.activeServer = null
    }

    @Test
    fun secondaryLoginAvailability() {
        // With no active server and no user, secondary and passcode login are available and
        // passkey login is not.
        assertEquals(listOf(true, true, false), avail())
        WebServer.activeServer = WebServer()
        signIn((1L shl 15) or (1L shl 9), "PASSWORDCHANGE")
        assertEquals(listOf(true, true, true), avail())
        WebServer.activeServer = disabling()
        // The organization option turns all three off, yet passwordless secondary login still
        // reports enabled.
        assertEquals(listOf(false, false, false), avail())
        assertTrue(M.isPasswordlessSecondaryLoginEnabled())
    }

    @Test
    fun offSwitchLeavesItToSecurityPoints() {
        // With this feature bit, availability follows security points: secondary login needs the
        // secondary-login point, and passcode login also needs the passcode point.
        fun with(vararg p: String) = signIn(1L shl 19, *p).let { avail().take(2) }
        val sec = "MyChartMobileSecondaryLogin"
        assertEquals(listOf(listOf(false, false), listOf(true, false), listOf(true, true)),
            listOf(with(), with(sec), with(sec, "MyChartMobilePasscodeLogin")))
        WebServer.activeServer = disabling()
        // The organization option overrides a user who has the points.
        assertFalse(M.isSecondaryLoginAvailable())
    }

    @Test
    fun resetsAndClearsLoginStateForOneOrgOrAll() {
        for (o in listOf("A", "B")) { LoginStateStore.setSavedLoginEnabled(o, true); LoginStateStore.setBiometricLoginEnabled(o, true) }
        fun state() = listOf("A", "B").flatMap { listOf(LoginStateStore.isSavedLoginEnabled(it), LoginStateStore.isBiometricLoginEnabled(it)) }
        WebServer.activeServer = disabling()
        M.updateSecondaryLoginForOrg(ctx, "A")
        // With the disabling server, only org A's biometric flag turns off; its saved-login flag
        // and org B stay set.
        assertEquals(listOf(true, false, true, true), state())
        M.resetAllLoginStateForOrg(ctx, "A")
        assertEquals(listOf(false, false, true, true), state())
        M.resetAllLoginState(ctx)
        assertEquals(listOf(false, false, false, false), state())
    }

    @Test
    fun persistentStorageKeepsObjectsAndSerializables() {
        val ps = ComponentAPIProvider.getSharedInstance()
            .getComponentAPI(ComponentAPIKey.PersistentStorage, IPersistentStorageComponentAPI::class.java)!!
        val ser = MapSerializer(String.serializer(), Int.serializer())
        ps.putObject("o", mapOf("a" to 1), ser)
        // putObject stores JSON text, which getString also returns.
        assertEquals(mapOf("a" to 1) to """{"a":1}""", ps.getObject("o", ser) to ps.getString("o"))
        ps.putSerializable("s", arrayListOf("x"))
        assertEquals(listOf("x"), ps.getSerializable("s", ArrayList::class.java))
        val twoFactor = IAuthenticationComponentAPI.TwoFactorAccountSettingInfo(true, false, true)
        ps.putSerializable("t", twoFactor)
        assertEquals(twoFactor, ps.getSerializable("t", IAuthenticationComponentAPI.TwoFactorAccountSettingInfo::class.java))
        // A key read with the wrong method or type gives null rather than throwing.
        assertNull(ps.getSerializable("o", HashMap::class.java) ?: ps.getObject("s", ser) ?: ps.getSerializable("s", String::class.java))
        ps.putObject("o", null, ser)
        (ps as PersistentStorage).remove("s")
        // A null putObject leaves no string under "o", and remove does the same for "s".
        assertNull(ps.getString("o") ?: ps.getString("s"))
    }

    @Test
    fun loginInformationThemesAndPreloginFeatures() {
        val r = info("""{"AvailablePreloginFeatures":1,"ThemeSettings":[{"Name":"Default"},{"Name":"dark"}]}""")
        // Theme names match ignoring case; an unknown name, or no name, falls back to the theme
        // named Default.
        assertEquals(listOf("dark", "Default", "Default"), listOf(r.getThemeSettings("DARK"), r.getThemeSettings("sepia"), r.getThemeSettings()).map { it?.name })
        assertTrue(r.hasThemeData() && r.isPreloginFeatureAvailable(MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL_ON))
        assertFalse(r.isPreloginFeatureAvailable(UNKNOWN))
        val m = info("""{"AvailablePreloginFeatures":2,"ThemeSettings":[{"Name":"dark"}]}""")
        // Without a Default theme, an unknown name gives null.
        assertNull(m.getThemeSettings("light"))
        assertFalse(m.isPreloginFeatureAvailable(MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL_ON))
        assertNull(info("{}").getThemeSettings())
        // A missing or empty ThemeSettings list counts as no theme data.
        assertFalse(info("{}").hasThemeData() || info("""{"ThemeSettings":[]}""").hasThemeData())
    }
}
