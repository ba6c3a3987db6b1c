/*
 * Static factory for the request and response strategies WebService uses. Both always produce JSON
 * and ignore the format argument. A response processor binds its Gson at creation: the shared one
 * for ordinary classes, or a derived one when the class implements IGsonTypeAdapter. A class's own
 * adapters therefore never reach the shared instance.
 */
package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Hands out the processors that write request bodies and read replies, both JSON through the
 * app's Gson ({@link GsonUtil#getGson()}).
 */
public final class WebProcessorProvider {

    /**
     * The private constructor prevents instances of this static-only class.
     */
    private WebProcessorProvider() {
    }

    /**
     * The lambda captures nothing, so every call returns an equivalent processor; Gson writes the
     * map's entries in its iteration order.
     */
    public static IWebServiceRequestProcessor getRequestProcessor(RequestFormat format) {
        // JSON is the only format.
        return parameters -> GsonUtil.getGson().toJson(parameters);
    }

    /**
     * A response class that implements {@link GsonUtil.IGsonTypeAdapter} gets its own adapters
     * registered: it is created with its no-argument constructor and asked to modify the builder.
     */
    public static <T> IWebServiceResponseProcessor<T> getResponseProcessor(ResponseFormat format, Class<T> responseClass) {
        // The Gson is chosen once here rather than per reply, so the reflective construction runs
        // once per processor, not once per reply.
        Gson gson = gsonFor(responseClass);
        // Gson returns null for an empty body, so a 2xx reply with no content gives the complete
        // listener a null response.
        return body -> gson.fromJson(body, responseClass);
    }

    /**
     * Same as {@link #getResponseProcessor(ResponseFormat, Class)}; the caller's session context is
     * not needed to read JSON.
     */
    public static <T> IWebServiceResponseProcessor<T> getResponseProcessor(ResponseFormat format, Class<T> responseClass, Object context) {
        // The extra context argument is ignored.
        return getResponseProcessor(format, responseClass);
    }

    private static Gson gsonFor(Class<?> responseClass) {
        // isAssignableFrom tests the class itself, so a subclass of an implementing class
        // qualifies too.
        if (!GsonUtil.IGsonTypeAdapter.class.isAssignableFrom(responseClass)) {
            return GsonUtil.getGson();
        }
        try {
            // This instance exists only to call modifyBuilder and is dropped afterwards; the
            // constructor must be accessible, or the reflective call fails.
            GsonUtil.IGsonTypeAdapter adapter =
                    (GsonUtil.IGsonTypeAdapter) responseClass.getDeclaredConstructor().newInstance();
            // newBuilder starts from the shared Gson's configuration, so the registrations affect
            // only the new Gson.
            GsonBuilder builder = GsonUtil.getGson().newBuilder();
            adapter.modifyBuilder(builder);
            return builder.create();
        } catch (ReflectiveOperationException e) {
            // Rethrown unchecked while the processor is being created, so the failure reaches the
            // code building the call, not the error listener.
            throw new IllegalArgumentException(responseClass.getName()
                    + " implements IGsonTypeAdapter but has no usable no-argument constructor", e);
        }
    }
}
