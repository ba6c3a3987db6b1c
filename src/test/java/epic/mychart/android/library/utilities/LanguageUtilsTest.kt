/*
 * Exercises LanguageUtils against the LocaleManager under Robolectric. It covers restoring a
 * locale stored per organization when LoginActivity launches, the picker and system-locale
 * switches read from boolean resources, and how a WebServer builds its available locales. setUp
 * starts the local server and launches once, so that an active WebServer exists. without returns a
 * context whose resources report one chosen boolean as false, which is how the tests switch
 * branding flags off.
 */
package epic.mychart.android.library.utilities

import android.app.LocaleManager
import android.content.*
import android.content.res.Resources
import android.os.LocaleList
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.brivitra.patientengagement.authentication.login.LoginActivity
import com.brivitra.patientengagement.core.component.*
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.stubs.OrganizationServer
import com.brivitra.patientengagement.testing.Ui
import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.ApplicationComponent
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.general.CurrentUser
import epic.mychart.android.library.prelogin.WebServer
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowToast
import epic.mychart.android.library.utilities.LanguageUtils as L

@RunWith(RobolectricTestRunner::class)
class LanguageUtilsTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val lm get() = ctx.getSystemService(LocaleManager::class.java)!!
    private val org = OrganizationServer()
    private lateinit var server: WebServer

    private fun app() = lm.applicationLocales.toLanguageTags()
    private fun set(tags: String) { lm.applicationLocales = LocaleList.forLanguageTags(tags) }
    private fun loc(vararg c: String) = c.map { PELocale.parse(it) }

    private fun without(off: Int): Context {
        val r = ctx.resources
        val res = object : Resources(r.assets, r.displayMetrics, r.configuration) {
            // Only the boolean with id off is forced false; all other lookups go to the real
            // resources.
            override fun getBoolean(id: Int) = id != off && super.getBoolean(id)
        }
        return object : ContextWrapper(ctx) { override fun getResources() = res }
    }

    /** Starts the launcher as the launcher does; it makes the branded organization active. */
    private fun launch() = Robolectric.buildActivity(LoginActivity::class.java).setup().get().also { Ui.idle() }

    @Before
    fun setUp() {
        org.start()
        WebServer.setOverrideUrl(org.baseUrl())
        launch()
        server = WebServer.activeServer!!
    }

    @After
    fun tearDown() {
        org.stop()
        CurrentUser.setCurrentUser(null)
        WebServer.activeServer = null
        WebServer.setOverrideUrl(null)
    }

    @Test
    fun launchRestoresStoredLocale() {
        // The stored es-US is applied by the next launch, and the login that follows sends it as
        // X-Epic-Locale.
        L.storeLocale(server.orgId, "es-US")
        val root = launch().window.decorView
        assertEquals("es-US", app())
        Ui.type(root, "Username", OrganizationServer.ALICE)
        Ui.type(root, "Password", OrganizationServer.ALICE_PASSWORD)
        Ui.click(root, "login-button")
        Ui.waitUntil { Ui.node(root, "status") != null }
        assertEquals("es-US", org.lastRequest(org.baseUrl() + "/authenticate")!!.header("X-Epic-Locale"))
        // On the next launch the stored fr-FR is dropped: its key is removed, the app locales are
        // reset, and a toast is shown.
        L.storeLocale(server.orgId, "fr-FR")
        launch()
        assertEquals("", app())
        assertNull(SharedPrefs.getString("STORED_PREFERRED_LOCALE#${server.orgId}"))
        assertEquals(ctx.getString(R.string.wp_language_picker_stored_locale_no_longer_allowed_notification), ShadowToast.getTextOfLatestToast())
        set("es-US")
        // With nothing stored, a launch still resets an app locale set from outside, and no second
        // toast appears.
        launch()
        assertEquals("", app())
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun pickerOffLeavesLocalesAlone() {
        L.storeLocale(server.orgId, "es-US")
        val noPicker = without(R.bool.Branding_Show_Language_Picker)
        // With the picker resource off, a stored locale is not restored, and clearing leaves the
        // current app locales untouched.
        L.restoreStoredLocaleForEntry(noPicker, server)
        assertEquals("", app())
        set("es-US")
        L.clearStoredLocale(noPicker, server.orgId)
        assertEquals("es-US", app())
        assertFalse(L.isLanguagePickerEnabled(noPicker) || L.hasMultipleAllowedLocales(noPicker))
        assertTrue(L.hasMultipleAllowedLocales(ctx))
        // Cutting the organization down to one locale makes hasMultipleAllowedLocales false, even
        // with the picker on.
        server.configureLocales(ctx, loc("en-US")[0], loc("en-US"))
        assertFalse(L.hasMultipleAllowedLocales(ctx))
        // With the self-submitted flag off in the application context, the picker counts as
        // enabled, even for a context with the picker resource off.
        MyChartManager.applicationContext = without(R.bool.Branding_Is_Self_Submitted_App)
        assertTrue(L.isLanguagePickerEnabled(noPicker))
    }

    @Test
    fun appliesSystemLocaleOnlyWhenAllowed() {
        set("es-US")
        // The system locale is applied only when the organization allows it; es-US is allowed and
        // es-MX is not.
        assertTrue(L.applySystemLocale(ctx))
        assertEquals("es-US", app())
        set("es-MX")
        assertFalse(L.applySystemLocale(ctx))
        assertEquals("es-MX", app())
        set("es-US")
        // It also declines when the picker resource is off, when the Application component's
        // context has Branding_Apply_System_Locale off, or when no app locale is set.
        assertFalse(L.applySystemLocale(without(R.bool.Branding_Show_Language_Picker)))
        val api = ComponentAPIProvider.getSharedInstance()
        api.registerComponentAPI(ComponentAPIKey.Application, ApplicationComponent(without(R.bool.Branding_Apply_System_Locale)))
        assertFalse(L.applySystemLocale(ctx))
        api.registerComponentAPI(ComponentAPIKey.Application, ApplicationComponent(ctx))
        set("")
        assertFalse(L.applySystemLocale(ctx))
    }

    @Test
    fun configuresLocalesFromSettingsOrAll() {
        val s = WebServer()
        val en = PELocale.getDefaultLocale()
        // A fresh WebServer uses the default locale for both fields, matches nothing in the list,
        // and its available list is empty.
        assertEquals(listOf(en, en, null), listOf(s.locale, s.currentLocale, s.getLocaleFromList(ctx, loc("fr-FR"))) + s.getAvailableLocales(ctx))
        s.configureLocales(ctx, loc("es-US")[0], loc("fr-FR", "es-US"))
        // The available locales keep the configured order, and getLocaleFromList returns the first
        // candidate that is available, here fr-FR.
        assertEquals(loc("fr-FR", "es-US", "es-US", "fr-FR"), s.getAvailableLocales(ctx) + s.locale + s.getLocaleFromList(ctx, loc("fr-FR", "de-DE")))
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("fr-FR"))
        assertEquals(loc("fr-FR")[0], s.currentLocale)
        // With the allow-all preference, the available list becomes every known locale plus the
        // extra one, whatever was configured.
        SharedPrefs.putBoolean(MyChartManager.sPrefKeyAllowAllLocales, true)
        s.configureLocales(ctx, en, listOf(en))
        assertEquals(PELocale.getAllLocales() + PELocale.getExtraLocale(), s.getAvailableLocales(ctx))
    }
}
