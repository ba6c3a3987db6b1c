/*
 * Holds the result of an authentication call and decodes it from one flat JSON object. A
 * registered deserializer reads the "Status" field as the login status and maps the whole object
 * separately onto the user, server and login config models. The login progress flags in LoginState
 * are never read from JSON, so each decoded response starts with all of them false.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.authentication.login.utilities.LoginStatus
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class AuthenticateResponse(
        val loginStatus: LoginStatus,
        var userData: MyChartUser,
        val serverData: ServerConfigData,
        internal val loginData: LoginConfigData,
        internal var loginState: LoginState = LoginState()
) : GsonUtil.IGsonTypeAdapter {

    /**
     * Builds a Failed response with empty models and a fresh login state.
     */
    constructor() : this(LoginStatus.Failed, MyChartUser(), ServerConfigData(), LoginConfigData())

    override fun modifyBuilder(builder: GsonBuilder) {
        // Registers the deserializer below on the given builder, so any Gson built from that
        // builder decodes AuthenticateResponse through it.
        builder.registerTypeAdapter(AuthenticateResponse::class.java, AuthenticateResponseDeserializer())
    }

    private class AuthenticateResponseDeserializer : JsonDeserializer<AuthenticateResponse> {

        override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): AuthenticateResponse {
            val gson: Gson = GsonUtil.getGson()

            val loginStatus: LoginStatus = gson.fromJson(json?.getAsJsonObject()?.get("Status"), LoginStatus::class.java)
            // The same json element is decoded three times, and each model takes the top-level
            // fields it maps and ignores the rest.
            val userData: MyChartUser = gson.fromJson(json, MyChartUser::class.java)
            val serverConfigData: ServerConfigData = gson.fromJson(json, ServerConfigData::class.java)
            val loginConfigData: LoginConfigData = gson.fromJson(json, LoginConfigData::class.java)

            return AuthenticateResponse(loginStatus, userData, serverConfigData, loginConfigData)
        }
    }

    /**
     * Mutable progress flags for a single login, each defaulting to false.
     */
    data class LoginState(
        var hasSessionBeenCleared: Boolean = false,
        var termsAndConditionsSuccessful: Boolean = false,
        var isPreloadPatientAndUserImagesDone: Boolean = false,
        var twoFactorSuccessful: Boolean = false,
        var passwordExpiredSuccessful: Boolean = false,
        var secondaryLoginSetupSuccessful: Boolean = false,
        var pushNotificationSetupSuccessful: Boolean = false,
        var isGetPatientAccessDone: Boolean = false,
        var isMyChartRefAsyncLoginDone: Boolean = false,
        var isBrandingSettingsLoadedDone: Boolean = false,
        var isCustomStringsLoadingDone: Boolean = false,
        var oidcFederatedLogoutRequested: Boolean = false,
        var fullPatientAccessDone: Boolean = false
    )
}
