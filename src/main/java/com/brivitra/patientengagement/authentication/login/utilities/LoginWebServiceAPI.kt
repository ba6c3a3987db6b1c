/*
 * Builds and starts the login web service calls that authenticate a user against a phonebook
 * entry's server. The callback performLogin picks an endpoint suffix and request class from the
 * auth type, adds the device id, app name and screen size, and passes the result to the private
 * login. That method sets up a JSON WebService with locale and website-name headers, plus a
 * complete listener that follows at most one home redirect. The suspend wrappers turn the listener
 * callbacks into a resumed or failed coroutine on the IO dispatcher.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.res.Resources

import com.brivitra.patientengagement.authentication.login.models.AuthenticateDeviceRequest
import com.brivitra.patientengagement.authentication.login.models.AuthenticatePasswordRequest
import com.brivitra.patientengagement.authentication.login.models.AuthenticateRequest
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.authentication.login.models.AuthenticateTokenRequest
import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object LoginWebServiceAPI {

    /**
     * Returns a configured WebService but does not start it, so the caller must call run(). The !!
     * operators throw NullPointerException if the application component API is absent, or if the
     * device id or app name is null.
     */
    @JvmStatic
    fun performLogin(
        loginRequest: IAuthenticationComponentAPI.LoginRequest,
        onComplete: OnWebServiceCompleteListener<AuthenticateResponse>,
        onError: OnWebServiceErrorListener
    ): WebService<AuthenticateResponse> {
        val url:String = loginRequest.phonebookEntry.url
        val websiteName:String = loginRequest.phonebookEntry.websiteName
        // Screen size comes from the system Resources, so no Context is needed; it is sent with
        // every auth type.
        val screenWidth: Int = Resources.getSystem().displayMetrics.widthPixels
        val screenHeight: Int = Resources.getSystem().displayMetrics.heightPixels

        val applicationComponentAPI: IApplicationComponentAPI? = ComponentAPIProvider.getInstance()
            .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        val appName : String? = applicationComponentAPI!!.getAppName()
        val deviceId: String? = applicationComponentAPI.getDeviceId()

        val request: AuthenticateRequest
        val authUrl: String
        // The when covers all four auth types and each branch assigns both authUrl and request,
        // which lets them be vals. Each suffix is appended straight onto the base url with no
        // slash; a base of "base" with DEVICE_TOKEN gives "base_2015/auth/device/authenticate".
        when (loginRequest.authType) {
            IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD -> {
                authUrl = "$url/authenticate"
                request = AuthenticatePasswordRequest(loginRequest.username, loginRequest.authValue, deviceId!!, appName!!, websiteName,
                    screenWidth, screenHeight, loginRequest.isAuthValueEncrypted, loginRequest.useLegacyAuthentication, loginRequest.deepLink)
            }
            IAuthenticationComponentAPI.LoginRequest.AuthType.DEVICE_TOKEN -> {
                authUrl = "${url}_2015/auth/device/authenticate"
                request = AuthenticateDeviceRequest(loginRequest.username, loginRequest.authValue, deviceId!!, appName!!, websiteName,
                    screenWidth, screenHeight, loginRequest.isAuthValueEncrypted, loginRequest.useLegacyAuthentication, loginRequest.deepLink)
            }
            IAuthenticationComponentAPI.LoginRequest.AuthType.TOKEN -> {
                // A token login with a null or whitespace username uses the _2021 endpoint.
                // Otherwise it uses the _2016 one.
                authUrl = if (StringUtils.isNullOrWhiteSpace(loginRequest.username)) {
                    "${url}_2021/token/authenticate"
                } else {
                    "${url}_2016/token/authenticate"
                }
                request = AuthenticateTokenRequest(loginRequest.username, loginRequest.authValue, deviceId!!, appName!!, websiteName,
                    screenWidth, screenHeight, loginRequest.isAuthValueEncrypted, loginRequest.useLegacyAuthentication, loginRequest.deepLink)
            }
            // OAUTH_TOKEN builds the same AuthenticateTokenRequest as TOKEN; only the endpoint
            // differs, and it always uses the _2021 path whatever the username.
            IAuthenticationComponentAPI.LoginRequest.AuthType.OAUTH_TOKEN -> {
                authUrl = "${url}_2021/oauthtoken/authenticate"
                request = AuthenticateTokenRequest(loginRequest.username, loginRequest.authValue, deviceId!!, appName!!, websiteName,
                    screenWidth, screenHeight, loginRequest.isAuthValueEncrypted, loginRequest.useLegacyAuthentication, loginRequest.deepLink)
            }
        }

        //This will take in all 4, determine the appropriate parameters and url, then make the call to login.
        return login(authUrl, request, loginRequest.phonebookEntry.websiteName,onComplete, onError, false)
    }

    /**
     * Coroutine form of the callback overload: it starts the call on the IO dispatcher and
     * suspends until one listener fires. A response resumes with the AuthenticateResponse, and an
     * error is thrown from this call.
     */
    @JvmStatic
    suspend fun performLogin(loginRequest: IAuthenticationComponentAPI.LoginRequest): AuthenticateResponse =
        withContext(Dispatchers.IO) {
            suspendCoroutine { cont ->
                performLogin(
                    loginRequest = loginRequest,
                    onComplete = OnWebServiceCompleteListener { response -> cont.resume(response) },
                    onError = OnWebServiceErrorListener { error -> cont.resumeWithException(error) }
                ).run()
            }
        }

    /**
     * Suspends until the generated API's call completes, returning the response or throwing the
     * error it reports. It always passes true as the second argument and forwards
     * useRemoteSubjects unchanged.
     */
    @JvmStatic
    suspend fun getPatientAccesses(userContext: UserContext, useRemoteSubjects: Boolean): GetPatientAccessesResponse =
        withContext(Dispatchers.IO) {
            suspendCoroutine { cont ->
                GeneratedLoginWebServiceAPI.getApi()
                    .getPatientAccesses(userContext, true, useRemoteSubjects)
                    .setCompleteListener(OnWebServiceCompleteListener<GetPatientAccessesResponse> { response -> cont.resume(response) })
                    .setErrorListener(OnWebServiceErrorListener { error -> cont.resumeWithException(error) })
                    .run()
            }
        }

    /**
     * Constructs the generic basics of a webservice call, given the url and request specifics.
     * @param url Url of the authenticate call.
     * @param request Appropriate implementation of AuthenticateRequest request object, specific to the url.
     * @param websiteName Website name sent in the request header.
     * @param onWebServiceCompleteListener Webservice complete listener delegate.
     * @param onWebServiceErrorListener Webservice error delegate.
     * @param isRedirectedLogin True if the login is a redirected login, false otherwise.
     * @return The configured webservice object.
     */
    private fun login(
        url: String,
        request: AuthenticateRequest,
        websiteName: String,
        onWebServiceCompleteListener: OnWebServiceCompleteListener<AuthenticateResponse>,
        onWebServiceErrorListener: OnWebServiceErrorListener,
        isRedirectedLogin: Boolean
    ): WebService<AuthenticateResponse> {
        val webService: WebService<AuthenticateResponse> = WebService(false)
        webService.setUrl(url)
        // The request object writes its own parameters into the service, so the same request can
        // be applied again to the redirect call built in the complete listener.
        request.addParameters(webService)
        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent())
        webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON))
        webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, AuthenticateResponse::class.java))

        val applicationComponentAPI: IApplicationComponentAPI? = ComponentAPIProvider.getInstance()
            .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        // The locale header is read from the application component API at build time; the !!
        // throws if that component is not registered.
        webService.addHeader(
            "X-Epic-Locale",
            applicationComponentAPI!!.getCurrentLocale().getLocaleCode()
        )

        webService.addHeader(
            "X-Epic-WebsiteName",
            websiteName
        )

        // When the server answers RedirectToHome on the first attempt, a new call is built against
        // userData.homeUrl with the same request, website name and listeners, and it is run at
        // once. The redirected call has isRedirectedLogin set to true, so its response goes to the
        // caller's listener even if it is RedirectToHome again. This caps the chain at one
        // redirect. An error from either call reaches the same error listener.
        webService.setCompleteListener { authenticateResponse ->
            if (authenticateResponse!!.loginStatus == LoginStatus.RedirectToHome && !isRedirectedLogin) {
                login(
                    url = authenticateResponse.userData.homeUrl,
                    request = request,
                    websiteName = websiteName,
                    onWebServiceCompleteListener = onWebServiceCompleteListener,
                    onWebServiceErrorListener = onWebServiceErrorListener,
                    isRedirectedLogin = true
                ).run()
            } else {
                // Any status other than a first RedirectToHome, including the result of the
                // redirected call, is passed to the caller unchanged.
                onWebServiceCompleteListener.onWebServiceComplete(authenticateResponse)
            }
        }.setErrorListener(onWebServiceErrorListener)

        // The service is returned unstarted; the redirect call, by contrast, is run by the
        // listener itself because no caller holds it.
        return webService
    }
}
