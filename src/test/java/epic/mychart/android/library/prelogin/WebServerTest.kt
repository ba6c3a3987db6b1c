/*
 * Tests WebServer: parsing an organization XML entry, caching of the branded server and its
 * overrides, custom servers chosen from shared preferences, Parcel round-tripping, option-driven
 * settings and feature flags, and brand images fetched from a local server. customServer writes
 * the two preferences that make relative URLs resolve against a custom URL. tearDown clears the
 * current user and the static overrides, because they outlive each test.
 */
package epic.mychart.android.library.prelogin

import android.content.*
import android.content.res.Resources
import android.graphics.drawable.*
import android.os.Parcel
import android.util.Xml
import com.brivitra.patientengagement.authentication.enums.WebServerTechnology
import com.brivitra.patientengagement.authentication.login.models.MyChartUser
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.session.SupportedFeature.*
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.stubs.OrganizationServer
import com.brivitra.patientengagement.testing.Ui
import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.MyChartManager as MM
import epic.mychart.android.library.general.CurrentUser
import epic.mychart.android.library.prelogin.WebServer.CustomServerType.*
import epic.mychart.android.library.utilities.SharedPrefs
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import java.io.StringReader
import epic.mychart.android.library.prelogin.WebServer as W

@RunWith(RobolectricTestRunner::class)
class WebServerTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private fun o(k: String, v: String) = "<Option><key>$k</key><value>$v</value></Option>"
    /**
     * The locations list has stray spaces and an empty entry, url and imageHandle are relative,
     * and a locale override is set, so the parse test can check trimming, sorting and URL
     * resolution.
     */
    private val xml = "<Org><OrgID>42</OrgID><DxoID>D9</DxoID><country>CA</country><name>Nor</name>" +
        "<MyChartBrandName>MyChart</MyChartBrandName><locations> b, a,,c</locations><url>./MyChart/</url>" +
        "<imageHandle>./i</imageHandle><loginIDlabel>Id</loginIDlabel><loginPWlabel>Pw</loginPWlabel>" +
        "<ArrayOfOptions>" + o("USENEWHOMEPAGE", "TRUE") + o("TURNOFFARCARD", "true") +
        o("TURNOFFONBOARDINGSECONDARYLOGIN", "true") + o("SUPPORTPHONENUMBER", "555") + o("SUPPORTEMAILADDRESS", "h") +
        o("FAQURL", "f") + o("FORMATTERLOCALEOVERRIDE", "fr_CA") + "</ArrayOfOptions><WebsiteName>NO</WebsiteName>" +
        "<loginConfigUrl>c</loginConfigUrl><hasPreloginBuild>true</hasPreloginBuild><websiteBrandingUrl>w</websiteBrandingUrl></Org>"

    private fun parse(x: String) = W().apply {
        // nextTag moves past the document start onto the Org element, which parse expects to be
        // current, together with that element's name.
        val p = Xml.newPullParser(); p.setInput(StringReader(x)); p.nextTag(); parse(p, "Org")
    }

    private fun user(json: String) = GsonUtil.getGson().fromJson(json, MyChartUser::class.java)

    private fun customServer(url: String) {
        SharedPrefs.putBoolean(MM.sPrefKeyCustomServerEnabled, true)
        SharedPrefs.putString(MM.sPrefKeyCustomServerUrl, url)
    }

    @After
    fun tearDown() {
        CurrentUser.setCurrentUser(null)
        W.setOverrideOrgId(null); W.setOverrideUrl(null); W.setOverrideWebsiteName(null)
    }

    @Test
    fun parsesPhonebookEntry() {
        customServer("https://pb:8443/b.XML")
        val s = parse(xml)
        // The locations " b, a,,c" come back trimmed, without the empty entry and sorted as a, b,
        // c; "fr_CA" parses equal to "fr-CA".
        assertEquals(listOf("42", "D9", "CA", "Nor", "MyChart", "Id", "Pw", "555", "h", "f", "NO", "c", "w",
                "https://pb:8443/./MyChart", "https://pb:8443/./i", listOf("a", "b", "c"), PELocale.parse("fr-CA")),
            s.run { listOf(orgId, dxoId, country, organizationName, myChartBrandName, loginIdHint, passwordHint,
                supportPhoneNumber, supportEmailAddress, faqUrl, websiteName, loginConfigUrl, websiteBrandingUrl, url, imageHandle, sortedLocations.toList(),
                formatterLocaleOverride) })
        assertTrue(s.isUseNewHomepage && s.isReviewCardDisabled && s.isOnboardingSecondaryLoginDisabled && s.hasPreloginBuild())
        SharedPrefs.putBoolean(MM.sPrefKeyCustomServerEnabled, false)
        // With the custom server off, url stays relative, a blank locale override becomes null,
        // and a missing country defaults to US.
        val r = parse("<Org><url>./m</url><ArrayOfOptions>" + o("FORMATTERLOCALEOVERRIDE", " ") + "</ArrayOfOptions></Org>")
        assertEquals(listOf("./m", null, "US"), listOf(r.url, r.formatterLocaleOverride, r.country))
    }

    @Test
    fun brandedServerIsCachedAndOverriddenWhileSignedOut() {
        val b = W.createBrandedServer(ctx)!!
        // A second call returns the same instance, so the branded server is cached.
        assertSame(b, W.createBrandedServer(ctx))
        assertEquals(listOf("1001", "Riverside Health", "Riverside MyChart", "http://localhost:8080/MyChart/Mobile", "RIVERSIDE"),
            listOf(b.orgId, b.organizationName, b.myChartBrandName, b.url, b.websiteName))
        W.setOverrideOrgId("77"); W.setOverrideUrl("http://o/M/"); W.setOverrideWebsiteName("OVR")
        val o = W.createBrandedServer(ctx)!!
        assertEquals(listOf("77", "http://o/M", "OVR"), listOf(o.orgId, o.url, o.websiteName))
        CurrentUser.setCurrentUser(user("{}"))
        W.setOverrideOrgId("88")
        // Once a user is set, a new override has no effect and the cached server comes back.
        assertSame(o, W.createBrandedServer(ctx))
    }

    @Test
    fun customServersAndServerUrl() {
        assertNull(W.createCustomServer(ctx, "Lab", "Id", "Pw"))
        customServer("https://cs/M/")
        assertEquals(CUSTOM_SERVER_WEBSERVER, W.getCustomServerType())
        assertEquals("https://cs/M/", W.resolveServerUrl(ctx))
        val r = ctx.resources
        // Reports Branding_Is_Branded_App as false and passes every other boolean through, and it
        // is installed as the application context before createCustomServer is called.
        val res = object : Resources(r.assets, r.displayMetrics, r.configuration) {
            override fun getBoolean(id: Int) = id != R.bool.Branding_Is_Branded_App && super.getBoolean(id)
        }
        MM.applicationContext = object : ContextWrapper(ctx) { override fun getResources() = res }
        val c = W.createCustomServer(ctx, "Lab", "Id", "Pw")!!
        // The label serves as both names, the custom URL without its trailing slash is the only
        // location, and the country defaults to US.
        assertEquals(listOf("CUSTOMSERVERORGID", "Lab", "Lab", "https://cs/M", "US", "Id", listOf(c.url), 0xFFF5EDEF.toInt()),
            c.run { listOf(orgId, organizationName, myChartBrandName, url, country, loginIdHint, sortedLocations.toList(), loginBackgroundColor) })
        customServer("https://pb/a/book.xml")
        val pb = W.getCustomServerType()
        SharedPrefs.putBoolean(MM.sPrefKeyCustomServerEnabled, false)
        // A URL ending in book.xml is a phonebook, one with book.xml only mid-path counts as a web
        // server, and with the preference off the type is none.
        assertEquals(listOf(CUSTOM_SERVER_PHONEBOOK, CUSTOM_SERVER_NONE, CUSTOM_SERVER_WEBSERVER),
            listOf(pb, W.getCustomServerType(), W.getCustomServerTypeFromUrl("https://x/book.xml/M")))
    }

    @Test
    fun survivesParcelRoundTrip() {
        val s = parse(xml).apply {
            setReviewCardDisabled(false); isLocaleFlag = true; technology = WebServerTechnology.WebServices
            stringList = arrayListOf("x"); brandingTheme.brandHeaderUrl = "h"
        }
        val p = Parcel.obtain()
        // setDataPosition(0) rewinds the parcel so CREATOR reads from the start of what was
        // written.
        s.writeToParcel(p, 0); p.setDataPosition(0)
        val c = W.CREATOR.createFromParcel(p)
        fun f(w: W) = w.run { listOf(orgId, organizationName, websiteName, myChartBrandName, url, imageHandle, loginIdHint,
            passwordHint, sortedLocations.toList(), options, stringList, isUseNewHomepage, isReviewCardDisabled,
            isOnboardingSecondaryLoginDisabled, isOnboardingEnabled, isLocaleFlag, isSecondaryFlag, technology, loginConfigUrl,
            websiteBrandingUrl, brandHeaderUrl) }
        assertEquals(f(s), f(c))
    }

    @Test
    fun organizationOffers() {
        customServer("https://pb/book.xml")
        val s = parse(xml).apply {
            // In PRELOGINALLOWEDHOSTS, "." stands for the custom server's host, as the expected a,
            // pb, b shows.
            options.putAll(mapOf("PRELOGINALLOWEDHOSTS" to "a, ., b", "SAMLLOGINCOOKIESTOPERSIST" to "c1, c2",
                "SAMLLOGINDOMAINTOUSEFORCOOKIESTOPERSIST" to "d", "DISABLESECONDARYLOGIN" to "1",
                "DISABLEUSERNAMEPASSWORDLOGIN" to "Android", "SAMLLOGINISSECONDARYMETHOD" to "ios", "THEMECOLOR" to "336699",
                "LOGINBGCOLOR" to "80112233", "DEFAULTCOLOR" to "255", "MNEMONICS" to "AB|CD", "SIGNUPURL" to "./s"))
        }
        // Both disable options turn their logins off, and "ios" does not make SAML the secondary
        // method. Six-digit colors gain full alpha, eight-digit colors keep theirs, and
        // DEFAULTCOLOR is read as a decimal. Keywords are the organization name, then the
        // MNEMONICS split on "|", then an empty entry. SIGNUPURL resolves like url.
        assertEquals(listOf(listOf("a", "pb", "b"), listOf("c1", "c2"), "d", false, false, false,
            0xFF336699.toInt(), 0x80112233.toInt(), 255, listOf("Nor", "AB", "CD", ""), "https://pb/./s", "", "", true),
            s.run { listOf(allowedHosts.toList(), samlLoginCookiesToPersist, samlLoginDomainToUseForCookiesToPersist,
                isSecondaryLoginEnabled, isUsernamePasswordLoginEnabled, isSamlLoginSecondaryMethod, themeColor, loginBackgroundColor,
                defaultColor, searchKeywords, signUpUrl, usernameRecoveryUrl, passwordRecoveryUrl, hasSupportInfo()) })
        s.saveUsername("ann"); assertEquals("ann", s.username)
        s.clearUsername(); assertEquals("", s.username)
        // After the save-disabled preference is set, saveUsername stores nothing.
        SharedPrefs.putBoolean(MM.sPrefKeySaveUsernameDisabled, true)
        s.saveUsername("bo"); assertEquals("", s.username)
        assertFalse(s.isFeatureAvailable(MYCHART_CENTRAL))
        // With bits set in two feature masks, the two features asserted next become available; the
        // others do not, and a fresh WebServer still reports HOME_PAGE unavailable.
        CurrentUser.setCurrentUser(user("""{"AvailableFeatures2024":${(1 shl 9) or (1 shl 13)},"AvailableFeatures2019":2}"""))
        assertTrue(s.isFeatureAvailable(MYCHART_CENTRAL) && s.isFeatureAvailable(HOME_PAGE))
        assertFalse(s.isFeatureAvailable(MO_TRACK_MY_HEALTH) || s.isFeatureAvailable(MYCHART_SEARCH) || W().isFeatureAvailable(HOME_PAGE))
        // MYCHART_SEARCH also needs the enable-search preference.
        SharedPrefs.putBoolean(MM.sPrefKeyEnableSearch, true)
        assertTrue(s.isFeatureAvailable(MYCHART_SEARCH))
    }

    @Test
    fun brandImagesFromServerOrPlaceholders() {
        val srv = OrganizationServer().apply { start() }
        try {
            val base = srv.baseUrl() + "/images/"
            val got = arrayOfNulls<Drawable>(4)
            var n = 0
            // Signed in with a logo file name and image paths on the local server, the first two
            // calls load served images; the two fresh, signed-out WebServers get placeholders.
            CurrentUser.setCurrentUser(user("""{"BannerLogoFileName":"logo.png"}"""))
            val s = W().apply {
                brandingTheme.baseImageUrlPath = base
                brandingTheme.brandHeaderUrl = base + "header.png"
            }
            s.getBrandLogo(ctx, { d, _ -> got[0] = d; n++ }, false)
            s.getBrandHeader(ctx) { d, _ -> got[1] = d; n++ }
            CurrentUser.setCurrentUser(null)
            W().getBrandLogo(ctx, { d, _ -> got[2] = d; n++ }, true)
            W().getBrandHeader(ctx) { d, _ -> got[3] = d; n++ }
            // The callbacks can come after work on other threads, so the test waits until all four
            // have reported.
            Ui.waitUntil { n == 4 }
            val w = got.map { (it as BitmapDrawable).bitmap.width }
            // Both served images share one width, and the placeholders are 120 and 360 pixels
            // wide.
            assertEquals(listOf(w[0], w[0], 120, 360), w)
        } finally {
            srv.stop()
        }
    }
}
