/*
 * Single-method strategy that WebService calls only for 2xx replies; anything it throws is wrapped
 * and sent to the error listener.
 */
package com.brivitra.patientengagement.core.webservice;

/**
 * Turns the body of a successful web service reply into the response object.
 *
 * @param <T> the response type
 */
public interface IWebServiceResponseProcessor<T> {
    T processResponse(String body) throws Exception;
}
