/*
 * Accumulates headers and body parameters in insertion-ordered maps through chained setters. run
 * then delegates to send, which opens one connection, writes the body, reads the reply and always
 * disconnects. Every failure inside send becomes a single WebServiceException for the error
 * listener, and the complete listener runs only after send has returned. Nothing is cleared after
 * a call, so running the object again resends the same accumulated state.
 */
package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A web service call over HttpURLConnection. {@link #run()} sends it synchronously on the calling
 * thread: the parameters go through the request processor into a JSON body, a 2xx reply goes
 * through the response processor to the complete listener, and an HTTP error status, an I/O
 * failure or a parse failure goes to the error listener as a {@link WebServiceException}.
 *
 * @param <T> the type the reply is parsed into
 */
public class WebService<T> implements IWebService<T> {

    /**
     * 30 s to connect and 60 s between reads; a timeout surfaces as an IOException and reaches the
     * error listener wrapped.
     */
    private static final int CONNECT_TIMEOUT_MS = 30_000;
    private static final int READ_TIMEOUT_MS = 60_000;

    /**
     * Fixed at construction; it decides whether the parameters are sent at all.
     */
    private final boolean isGetRequest;
    /**
     * LinkedHashMap keeps the order in which names were added, and adding a name again replaces
     * its value but keeps its first position.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Same ordering as headers, so the JSON body lists the parameters in the order they were
     * added.
     */
    private final Map<String, Object> parameters = new LinkedHashMap<>();
    private String url;
    private IWebServiceRequestProcessor requestProcessor;
    private IWebServiceResponseProcessor<T> responseProcessor;
    private OnWebServiceCompleteListener<T> completeListener;
    private OnWebServiceErrorListener errorListener;

    /**
     * @param isGetRequest true sends a GET without a body; false (what the app's calls use) POSTs
     *                     the parameters as the body
     */
    public WebService(boolean isGetRequest) {
        this.isGetRequest = isGetRequest;
    }

    @Override
    public WebService<T> setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public WebService<T> setUserAgent(String userAgent) {
        return addHeader("User-Agent", userAgent);
    }

    @Override
    public WebService<T> setAuthorizationHeader(String authorizationHeader) {
        return addHeader("Authorization", authorizationHeader);
    }

    @Override
    public WebService<T> addHeader(String name, String value) {
        // So setUserAgent(null) or setAuthorizationHeader(null) clears a header that was set
        // earlier.
        if (value == null) {
            headers.remove(name);
        } else {
            headers.put(name, value);
        }
        return this;
    }

    @Override
    public WebService<T> addParameter(String name, Object value) {
        // Null values are kept in the map; whether they reach the body is up to the request
        // processor.
        parameters.put(name, value);
        return this;
    }

    @Override
    public WebService<T> setRequestProcessor(IWebServiceRequestProcessor requestProcessor) {
        this.requestProcessor = requestProcessor;
        return this;
    }

    @Override
    public WebService<T> setResponseProcessor(IWebServiceResponseProcessor<T> responseProcessor) {
        this.responseProcessor = responseProcessor;
        return this;
    }

    @Override
    public WebService<T> setCompleteListener(OnWebServiceCompleteListener<T> completeListener) {
        this.completeListener = completeListener;
        return this;
    }

    @Override
    public WebService<T> setErrorListener(OnWebServiceErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    @Override
    public void run() {
        T response;
        try {
            // send either returns the parsed response or throws; it never calls a listener itself.
            response = send();
        } catch (WebServiceException e) {
            // send has already wrapped this one, so it is passed on as it is rather than wrapped
            // twice.
            notifyError(e);
            return;
        } catch (Exception e) {
            // Anything else, such as a malformed url, a timeout or a request processor failure, is
            // wrapped with the url and the cause.
            notifyError(new WebServiceException("Web service call to " + url + " failed: " + e, e));
            return;
        }
        // Outside the try, so a failing complete listener is not reported as a web service error.
        if (completeListener != null) {
            completeListener.onWebServiceComplete(response);
        }
    }

    private T send() throws Exception {
        // Checked before any network work, so a missing url fails without opening a connection.
        if (url == null || url.isEmpty()) {
            throw new WebServiceException("Web service call has no url");
        }
        // openConnection does not connect yet; the connection is made by getOutputStream or
        // getResponseCode below.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setUseCaches(false);
            // Set before the custom headers, so an "Accept" passed to addHeader overrides it.
            connection.setRequestProperty("Accept", "application/json");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // setRequestProperty replaces any value already set under the same name.
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // A GET sends no body, so the parameters are ignored entirely.
            if (isGetRequest) {
                connection.setRequestMethod("GET");
            } else {
                IWebServiceRequestProcessor processor = requestProcessor != null
                        ? requestProcessor
                        : WebProcessorProvider.getRequestProcessor(RequestFormat.JSON);
                // The body is built before any request setting changes, so a processor exception
                // aborts before anything is sent.
                byte[] body = processor.processRequest(parameters).getBytes(StandardCharsets.UTF_8);
                connection.setRequestMethod("POST");
                // Set after the custom headers, so it overrides any Content-Type passed to
                // addHeader.
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);
                // A fixed length lets HttpURLConnection stream the body with a Content-Length
                // header instead of buffering it.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }

            int status = connection.getResponseCode();
            // Only 200 to 299 count as success; a 204, for example, hands an empty string to the
            // response processor.
            boolean success = status >= 200 && status < 300;
            // getErrorStream can be null for an error that has no body; readFully turns null into
            // "".
            String replyBody = readFully(success ? connection.getInputStream() : connection.getErrorStream());
            if (!success) {
                // A 404 with the body "x" yields the message "HTTP 404 from <url>: x"; an empty
                // body adds no colon part.
                throw new WebServiceException("HTTP " + status + " from " + url
                        + (replyBody.isEmpty() ? "" : ": " + replyBody));
            }
            if (responseProcessor == null) {
                // Without a processor, the reply is still read in full and then dropped, and the
                // complete listener gets null.
                return null;
            }
            try {
                return responseProcessor.processResponse(replyBody);
            } catch (Exception e) {
                // A parse failure is reported with the status, so a malformed 200 reply is told
                // apart from an HTTP error.
                throw new WebServiceException("Could not parse the reply of HTTP " + status + " from " + url + ": " + e, e);
            }
        } finally {
            // Runs on every path out of the try, including thrown exceptions.
            connection.disconnect();
        }
    }

    private void notifyError(WebServiceException error) {
        // Without an error listener, the failure ends here.
        if (errorListener != null) {
            errorListener.onWebServiceError(error);
        }
    }

    private static String readFully(InputStream in) throws IOException {
        // A null stream counts as an empty body rather than an error.
        if (in == null) {
            return "";
        }
        // try-with-resources closes the stream even when a read fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Reads in 8192-byte chunks; a 20000-byte reply takes three reads that return data
            // before read returns -1.
            byte[] chunk = new byte[8192];
            int read;
            while ((read = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            // Always decoded as UTF-8, whatever charset the reply declares.
            return buffer.toString(StandardCharsets.UTF_8.name());
        }
    }
}
