/*
 * Single-method strategy from the parameter map to the body string; WebService sends anything it
 * throws to the call's error listener.
 */
package com.brivitra.patientengagement.core.webservice;

import java.util.Map;

/**
 * Turns the parameters of a web service call into the request body.
 */
public interface IWebServiceRequestProcessor {
    String processRequest(Map<String, Object> parameters) throws Exception;
}
