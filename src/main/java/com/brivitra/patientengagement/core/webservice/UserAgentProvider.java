/*
 * Builds the User-Agent string anew at each call from the application component's app name and the
 * device's Build fields. The app name comes from the component registry, and a fixed name replaces
 * it when the component is missing or the name is blank.
 */
package com.brivitra.patientengagement.core.webservice;

import android.os.Build;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;

/**
 * Gives the User-Agent header of the app's web service calls: the app name followed by the
 * Android version and device model, for example "MyChart (Android 15; Pixel 8)".
 */
public final class UserAgentProvider {

    private static final UserAgentProvider INSTANCE = new UserAgentProvider();

    private UserAgentProvider() {
    }

    public static UserAgentProvider getInstance() {
        return INSTANCE;
    }

    public String getUserAgent() {
        // Looked up on every call, so a component registered after startup is picked up by the
        // next call.
        IApplicationComponentAPI application = ComponentAPIProvider.getInstance()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // A missing component is treated the same as a missing name.
        String appName = application != null ? application.getAppName() : null;
        // A blank name such as "  " also falls back to the fixed name.
        if (appName == null || appName.trim().isEmpty()) {
            appName = "MyChart";
        }
        // The name is trimmed: " App " on Android 14 with model "X1" gives "App (Android 14; X1)".
        return appName.trim() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
