/*
 * Gives web service calls what they need from the signed-in user: a base url per url type, tokens,
 * a locale code, a device id and permission checks. The patient and encounter interfaces fall back
 * to these values when their own are null or empty.
 */
package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * A signed-in MyChart user, as web service calls need it.
 */
public interface IPEUser {

    /**
     * @return the base url of the user's web services
     */
    String getWebServiceUrl(UrlType urlType);

    /**
     * @return the user's token of the given type, or null when the session has none
     */
    String getToken(TokenType tokenType);

    /**
     * @return the locale code sent with the user's calls (X-Epic-Locale)
     */
    String getCommandLocaleString();

    /**
     * Device identifier that is sent with the user's calls.
     */
    String getDeviceID();

    /**
     * Tests one named security point per call.
     */
    boolean hasSecurityPoint(String securityPoint);
}
