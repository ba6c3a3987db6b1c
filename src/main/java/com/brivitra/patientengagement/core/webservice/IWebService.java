/*
 * Declares a builder-style call object: every setter returns the same instance so configuration
 * calls chain, and run sends the call with whatever has been set.
 */
package com.brivitra.patientengagement.core.webservice;

/**
 * A web service call, configured through fluent setters and sent by {@link #run()}.
 *
 * @param <T> the type the reply is parsed into
 */
public interface IWebService<T> {

    IWebService<T> setUrl(String url);

    IWebService<T> setUserAgent(String userAgent);

    /**
     * Sets the whole Authorization header value, prefix included (for example "MyChart abc").
     */
    IWebService<T> setAuthorizationHeader(String authorizationHeader);

    /**
     * WebService removes the header when value is null and replaces an earlier value for the same
     * name.
     */
    IWebService<T> addHeader(String name, String value);

    /**
     * Adds a named value to the request body. A null value is left out of a JSON body.
     */
    IWebService<T> addParameter(String name, Object value);

    /**
     * Optional; WebService falls back to the JSON processor from WebProcessorProvider when none is
     * set.
     */
    IWebService<T> setRequestProcessor(IWebServiceRequestProcessor requestProcessor);

    /**
     * Without one, WebService reports success with a null response.
     */
    IWebService<T> setResponseProcessor(IWebServiceResponseProcessor<T> responseProcessor);

    IWebService<T> setCompleteListener(OnWebServiceCompleteListener<T> completeListener);

    /**
     * WebService skips error reporting when none is set.
     */
    IWebService<T> setErrorListener(OnWebServiceErrorListener errorListener);

    /**
     * Sends the request on the calling thread and calls exactly one of the listeners.
     */
    void run();
}
