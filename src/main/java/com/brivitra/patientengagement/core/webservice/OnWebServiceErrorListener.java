/*
 * WebService always passes a WebServiceException, with the underlying exception attached as its
 * cause when there is one.
 */
package com.brivitra.patientengagement.core.webservice;

/**
 * Receives the failure of a web service call: an HTTP error status, an I/O failure or a reply
 * that could not be parsed.
 */
public interface OnWebServiceErrorListener {
    void onWebServiceError(Throwable error);
}
