/*
 * Produces ready-to-send JSON web services for the active user. getBaseUrl picks the endpoint
 * root, and create sets headers from the user context and the auth settings of the registered
 * MyChartRef component. create takes the complete url, so joining the base url and the path is
 * left to the caller. Nothing is kept between calls.
 */
package com.brivitra.patientengagement.authentication.utilities

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.UrlProvider
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.brivitra.patientengagement.core.webservice.annotation.UrlType

/**
 * Builds JSON web services that call the signed-in user's own services: user agent, the
 * Authorization header with the user's token, locale and website-name headers, JSON request and
 * response processors.
 */
internal object UserWebServiceFactory {
    /**
     * Compared by value with the component's prefix. AuthSettings returns this same text for every
     * token type except OAuth2, so only "Bearer " switches the token type to OAuth2.
     */
    private const val LEGACY_PREFIX = "MyChart "

    /** The user's web service url, or the active organization's url when the user has none. */
    fun getBaseUrl(userContext: UserContext): String {
        val url: String? = userContext.user?.getWebServiceUrl(UrlType.Interconnect)
        // An empty user url counts as missing, so the organization's url is used. url!! relies on
        // StringUtils.isNullOrEmpty having returned false, which here means url is not null.
        return if (StringUtils.isNullOrEmpty(url)) UrlProvider.getInstance().getUrl(UrlType.Interconnect) else url!!
    }

    fun <T> create(userContext: UserContext, url: String, responseClass: Class<T>): WebService<T> {
        val webService = WebService<T>(false)
        webService.setUrl(url)
        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent())

        // The MyChartRef component decides the header prefix; any prefix other than the legacy
        // one means an OAuth2 session. Without the component the legacy ticket is sent.
        var prefix = LEGACY_PREFIX
        var tokenType = TokenType.MyChartLegacyTicket
        val myChartRef = ComponentAPIProvider.getInstance()
            .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
        if (myChartRef != null) {
            prefix = myChartRef.getAuthSettings().getAuthHeaderPrefix()
            if (prefix != LEGACY_PREFIX) {
                tokenType = TokenType.OAuth2
            }
        }

        val user = userContext.user
        // With no user, neither the Authorization header nor the locale header is set on the
        // service.
        if (user != null) {
            // Example: with an OAuth2 component the header is "Bearer " followed by the user's
            // OAuth2 token. With no component registered, it is the legacy prefix followed by the
            // legacy ticket.
            webService.setAuthorizationHeader(prefix + user.getToken(tokenType))
            webService.addHeader("X-Epic-Locale", user.getCommandLocaleString())
        }
        val organization = userContext.organization
        if (organization != null) {
            webService.addHeader("X-Epic-WebsiteName", organization.websiteName)
        }
        // Both processors use JSON, and the response processor gets responseClass so that replies
        // are parsed into T.
        webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON))
        webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseClass))
        return webService
    }
}
