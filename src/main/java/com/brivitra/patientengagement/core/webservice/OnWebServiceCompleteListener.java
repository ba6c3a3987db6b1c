/*
 * WebService runs this callback on the thread that called run; response is null when no response
 * processor was set.
 */
package com.brivitra.patientengagement.core.webservice;

/**
 * Receives the parsed response of a web service call that succeeded.
 *
 * @param <T> the response type
 */
public interface OnWebServiceCompleteListener<T> {
    void onWebServiceComplete(T response);
}
