/*
 * Singleton that answers every url request with the current organization url from WebServer,
 * whatever type is asked for.
 */
package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import epic.mychart.android.library.prelogin.WebServer;

/**
 * Gives the base url of web service calls that have no user, patient or encounter url: the
 * active organization's url.
 */
public final class UrlProvider {

    /**
     * Created eagerly; the class holds no state of its own.
     */
    private static final UrlProvider INSTANCE = new UrlProvider();

    private UrlProvider() {
    }

    public static UrlProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing is cached here; each call asks WebServer again.
     */
    public String getUrl(UrlType urlType) {
        // Interconnect is the only url type, and the organization url is its base.
        return WebServer.getInstance().getUrl();
    }
}
