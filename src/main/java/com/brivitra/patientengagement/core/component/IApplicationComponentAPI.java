/*
 * Implemented by the application and registered under the Application key. Other modules reach it
 * through getApplicationComponentAPI. PasskeyWebBridge reads getActiveUserContext from it and
 * treats a null context as a failed registration.
 */
package com.brivitra.patientengagement.core.component;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * The API the application publishes to the other modules: app identity, device, locale, passkey
 * settings and the signed-in user.
 */
public interface IApplicationComponentAPI extends IComponentAPI {

    String getAppName();

    String getDeviceId();

    PELocale getCurrentLocale();

    boolean isPasskeyBridgeDisabled();

    boolean shouldApplySystemLocale();

    boolean isPasskeySupported();

    boolean isPasskeyRestricted();

    /**
     * @return the signed-in user's context, or null when nobody is signed in
     */
    @Nullable
    UserContext getActiveUserContext();

    /**
     * @return the device identifier sent along with a new passkey
     */
    String getDeviceIdentifier();
}
