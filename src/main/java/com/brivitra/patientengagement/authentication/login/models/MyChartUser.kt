/*
 * Implements IPEUser over the authenticate reply filled in by Gson, so web services take their url
 * and tokens from here. Fields are written only by deserialization, and private setters and
 * private mask fields leave other code read-only access. The feature masks stay raw Long bits, and
 * each getter decodes one into a new EnumSet through the matching EpicServicesAvailable enum.
 * Locale and device id come from the application component instead of the reply.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.brivitra.patientengagement.core.webservice.annotation.UrlType
import com.google.gson.annotations.SerializedName
import java.util.EnumSet

/**
 * The signed-in user, read by Gson from the authenticate reply: where the user's web services
 * live (HomeUrl), the user's tokens, the person and the feature bitmasks of each server release.
 */
class MyChartUser : IPEUser {
    /**
     * Gson writes null here when the reply holds an explicit null, which is why homeUrl maps null
     * back to empty.
     */
    @SerializedName("HomeUrl")
    private var _homeUrl: String? = ""

    /** Base url of the user's web services; empty when the server sent none. */
    val homeUrl: String
        get() = _homeUrl ?: ""

    /** Legacy MyChart ticket, sent as "MyChart <ticket>". */
    @SerializedName("Ticket")
    var ticket: String? = null
        /**
         * With a private setter, only Gson's reflection writes the token, so other code can read
         * it but never replace it.
         */
        private set

    /** OAuth2 access token, sent as "Bearer <token>"; absent for legacy sessions. */
    @SerializedName("AccessToken")
    var accessToken: String? = null
        private set

    /**
     * Supplies the name shown after login and the security points that hasSecurityPoint checks.
     */
    @SerializedName("Person")
    var person: MyChartPerson? = null
        private set

    @SerializedName("BannerLogoFileName")
    var bannerLogoFileName: String? = null
        private set

    /**
     * Each mask defaults to 0, so a release the reply leaves out decodes to an empty feature set
     * instead of failing.
     */
    @SerializedName("AvailableFeatures2014")
    private var availableFeatures2014: Long = 0

    @SerializedName("AvailableFeatures2015")
    private var availableFeatures2015: Long = 0

    @SerializedName("AvailableFeatures2016")
    private var availableFeatures2016: Long = 0

    @SerializedName("AvailableFeatures2017")
    private var availableFeatures2017: Long = 0

    @SerializedName("AvailableFeatures2018")
    private var availableFeatures2018: Long = 0

    @SerializedName("AvailableFeatures2019")
    private var availableFeatures2019: Long = 0

    @SerializedName("AvailableFeatures2020")
    private var availableFeatures2020: Long = 0

    @SerializedName("AvailableFeatures2021")
    private var availableFeatures2021: Long = 0

    @SerializedName("AvailableFeatures2022")
    private var availableFeatures2022: Long = 0

    @SerializedName("AvailableFeatures2023")
    private var availableFeatures2023: Long = 0

    @SerializedName("AvailableFeatures2024")
    private var availableFeatures2024: Long = 0

    @SerializedName("AvailableFeatures2025")
    private var availableFeatures2025: Long = 0

    /**
     * Each getter decodes its mask again, so the returned set is new and changing it leaves the
     * user unchanged. For example, availableFeatures2024 = 32768 gives {PASSKEY_LOGIN_ENABLED}.
     */
    fun getAvailable2014Features(): EnumSet<EpicServicesAvailable2014> =
        EpicServicesAvailable2014.toEnumSet(availableFeatures2014)

    fun getAvailable2015Features(): EnumSet<EpicServicesAvailable2015> =
        EpicServicesAvailable2015.toEnumSet(availableFeatures2015)

    fun getAvailable2016Features(): EnumSet<EpicServicesAvailable2016> =
        EpicServicesAvailable2016.toEnumSet(availableFeatures2016)

    fun getAvailable2017Features(): EnumSet<EpicServicesAvailable2017> =
        EpicServicesAvailable2017.toEnumSet(availableFeatures2017)

    fun getAvailable2018Features(): EnumSet<EpicServicesAvailable2018> =
        EpicServicesAvailable2018.toEnumSet(availableFeatures2018)

    fun getAvailable2019Features(): EnumSet<EpicServicesAvailable2019> =
        EpicServicesAvailable2019.toEnumSet(availableFeatures2019)

    fun getAvailable2020Features(): EnumSet<EpicServicesAvailable2020> =
        EpicServicesAvailable2020.toEnumSet(availableFeatures2020)

    fun getAvailable2021Features(): EnumSet<EpicServicesAvailable2021> =
        EpicServicesAvailable2021.toEnumSet(availableFeatures2021)

    fun getAvailable2022Features(): EnumSet<EpicServicesAvailable2022> =
        EpicServicesAvailable2022.toEnumSet(availableFeatures2022)

    fun getAvailable2023Features(): EnumSet<EpicServicesAvailable2023> =
        EpicServicesAvailable2023.toEnumSet(availableFeatures2023)

    fun getAvailable2024Features(): EnumSet<EpicServicesAvailable2024> =
        EpicServicesAvailable2024.toEnumSet(availableFeatures2024)

    fun getAvailable2025Features(): EnumSet<EpicServicesAvailable2025> =
        EpicServicesAvailable2025.toEnumSet(availableFeatures2025)

    /**
     * Every UrlType gets the same home url, and an empty url comes back as an empty string, not
     * null.
     */
    override fun getWebServiceUrl(urlType: UrlType): String = homeUrl

    /**
     * The when is exhaustive over TokenType, so a new token type will not compile until it is
     * mapped here. A token the reply lacked comes back null.
     */
    override fun getToken(tokenType: TokenType): String? = when (tokenType) {
        TokenType.MyChartLegacyTicket -> ticket
        TokenType.OAuth2 -> accessToken
    }

    /** The locale code of the application component's current locale. */
    override fun getCommandLocaleString(): String? =
        getApplicationComponentAPI()?.getCurrentLocale()?.getLocaleCode()

    /** The application component's device id. */
    override fun getDeviceID(): String? = getApplicationComponentAPI()?.getDeviceId()

    /**
     * Delegating keeps the missing-person case in one place: with no person there are no points.
     */
    override fun hasSecurityPoint(point: String): Boolean = MyChartPerson.hasSecurityPoint(point, person)
}
