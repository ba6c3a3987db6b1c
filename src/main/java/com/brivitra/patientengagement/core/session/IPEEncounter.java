package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * An encounter (visit) of a patient, as web service calls need it.
 */
public interface IPEEncounter {

    /**
     * @return the base url of the encounter's web services, or null or empty to use the patient's
     */
    String getWebServiceUrl(UrlType urlType);
}
