/*
 * A checked exception for web service failures; the two-argument constructor keeps the underlying
 * throwable as its cause.
 */
package com.brivitra.patientengagement.core.webservice;

/**
 * The error a {@link WebService} hands to its error listener. The message names the url and, for
 * an HTTP error status, the status code.
 */
public class WebServiceException extends Exception {

    public WebServiceException(String message) {
        super(message);
    }

    public WebServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
