package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralPreloginConfig
import com.brivitra.patientengagement.core.session.theme.models.ThemeSettings
import com.google.gson.annotations.SerializedName
import java.util.EnumSet

/**
 * A response from `GetLoginInformation` contains initial information for the Login Activity.
 * This model is generic - based on the current site, it may not have an entries in all the fields.
 */
class GetLoginInformationResponse {

    /**
     * Raw bitmask from the server, left at 0 when the key is absent. Read it through
     * availablePreloginFeatures instead.
     */
    @SerializedName("AvailablePreloginFeatures")
    var _availablePreloginFeatures: Long = 0
        private set

    /**
     * These stay null when the server omits them. The setters are private, so only Gson writes
     * them, through reflection.
     */
    @SerializedName("Banner")
    var banner: Banner? = null
        private set
    @SerializedName("Features")
    var features: List<LoginFeature>? = null
        private set
    @SerializedName("Methods")
    var methods: List<LoginMethod>? = null
        private set
    @SerializedName("ThemeSettings")
    var themeSettings: List<ThemeSettings>? = null
        private set
    @SerializedName("SupportFeatures")
    var supportFeatures: List<LoginFeature>? = null
        private set
    @SerializedName("MyChartCentralPreloginConfig")
    var myChartCentralPreloginConfig: MyChartCentralPreloginConfig? = null
        private set

    /**
     * Transient so Gson skips the lazy delegate. The set is built once, on first access, so the
     * bitmask must already be filled in by then. Later changes are not reflected.
     */
    @delegate:Transient
    val availablePreloginFeatures: EnumSet<EpicServicesAvailablePrelogin> by lazy {
        EpicServicesAvailablePrelogin.toEnumSet(_availablePreloginFeatures)
    }

    /**
     * Get the [ThemeSettings] that match the given [themeName], otherwise will return the default theme.
     *
     * @param themeName the name of the desired theme.
     * @return The [ThemeSettings] with the desired theme. Will be `null` if neither the desired nor the default theme exists.
     */
    fun getThemeSettings(themeName: String = "default"): ThemeSettings? {

        // Try to get the first theme with the name matching `themeName`.
        themeSettings?.firstOrNull { themeName.equals(it.name, ignoreCase = true) }
                ?.let { return it }

        // If the probe above failed, get the first element named "default",
        // or otherwise this can return null if there is no such element.
        return themeSettings?.firstOrNull { "default".equals(it.name, ignoreCase = true) }
    }

    /**
     * Returns true if [themeSettings] has data.
     */
    fun hasThemeData(): Boolean {
        // False both for a missing list and for an empty one.
        return !themeSettings.isNullOrEmpty()
    }

    /**
     * Checks to see if a single feature is available at prelogin stage.
     *
     * @param feature the feature to check
     * @return <code>true</code>, if the [SupportedPreloginFeatures] is available, and false otherwise.
     */
    fun isPreloginFeatureAvailable(feature: SupportedPreloginFeatures): Boolean {
        // Used as an expression, so the when must cover every SupportedPreloginFeatures value. A
        // new value will not compile without a branch here.
        return when (feature) {
            // UNKNOWN is never available, whatever the bitmask holds.
            SupportedPreloginFeatures.UNKNOWN -> false
            SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL_ON -> {
                // The supported feature maps to the server flag of the same name in the decoded
                // set.
                availablePreloginFeatures.contains(EpicServicesAvailablePrelogin.MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL_ON)
            }
        }
    }
}
