package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * A patient the signed-in user has access to, as web service calls need it.
 */
public interface IPEPatient {

    /**
     * @return the base url of the patient's web services, or null or empty to use the user's
     */
    String getWebServiceUrl(UrlType urlType);

    /**
     * @return the patient's token of the given type, or null or empty to use the user's
     */
    String getToken(TokenType tokenType);
}
