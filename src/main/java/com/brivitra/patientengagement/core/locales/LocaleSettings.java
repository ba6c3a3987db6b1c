/*
 * The constructor runs refresh, so a locale is picked before the object is used; getLocale then
 * returns that cached pick until refresh is called again. getServerDefault supplies both the
 * fallback for match and the single entry used when the server allows nothing. It is never null,
 * so neither is locale. getCurrentLocale is worked out on each call and puts the user's app-level
 * choice ahead of the pick.
 */
package com.brivitra.patientengagement.core.locales;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks the locale an organization's session runs in, from the locales the organization allows
 * and the locales the device prefers. A device locale that is allowed wins (first by exact code,
 * then by language); otherwise the organization's default, if allowed; otherwise the first allowed
 * locale.
 */
public class LocaleSettings {

    private final ServerLocaleSourceReader serverLocales;
    private final AndroidDeviceLocaleSettings deviceLocales;
    private PELocale locale;

    public LocaleSettings(Context context, ServerLocaleSourceReader serverLocales, AndroidDeviceLocaleSettings deviceLocales) {
        this.serverLocales = serverLocales;
        this.deviceLocales = deviceLocales;
        // Both readers are assigned first, because refresh reads them.
        refresh(context);
    }

    /**
     * Reads the organization's and the device's locales again and picks the locale anew.
     */
    public void refresh(Context context) {
        // match returns null only for an empty candidate list, and the server default is then
        // used.
        PELocale picked = match(deviceLocales.getDeviceLocales(), getAvailableLocales(context), getServerDefault());
        locale = picked != null ? picked : getServerDefault();
    }

    /**
     * @return the locales the organization allows, in its order (its default alone when it names
     * none)
     */
    public List<PELocale> getAvailableLocales(Context context) {
        List<PELocale> allowed = serverLocales.getAllowedLocales();
        if (allowed == null || allowed.isEmpty()) {
            // For example, no allowed locales and a server default of fr-CA give [fr-CA].
            return new ArrayList<>(Collections.singletonList(getServerDefault()));
        }
        // Returns a copy, so callers can change the returned list without affecting the list it
        // was made from.
        return new ArrayList<>(allowed);
    }

    /**
     * @return the locale of the given list that best fits the device's preferences, or null for an
     * empty list
     */
    @Nullable
    public PELocale getLocaleFromList(Context context, List<PELocale> supportedLocales) {
        return match(deviceLocales.getDeviceLocales(), supportedLocales, getServerDefault());
    }

    /**
     * @return the locale picked at the last refresh
     */
    public PELocale getLocale() {
        return locale;
    }

    /**
     * @return the locale the user chose for the app (through the language picker) when the
     * organization allows it, otherwise the picked locale
     */
    public PELocale getCurrentLocale() {
        LocaleListCompat appLocales = AppCompatDelegate.getApplicationLocales();
        // getAvailableLocales does not read its context, so null is passed.
        List<PELocale> available = getAvailableLocales(null);
        // An empty app locale list, meaning no app-level choice, goes straight to the picked
        // locale; otherwise the first chosen locale that the organization allows wins.
        for (int i = 0; i < appLocales.size(); i++) {
            PELocale chosen = PELocale.fromLocale(appLocales.get(i));
            if (available.contains(chosen)) {
                return chosen;
            }
        }
        return locale;
    }

    private PELocale getServerDefault() {
        PELocale serverDefault = serverLocales.getDefaultLocale();
        // A missing or blank server default falls back to en-US.
        return serverDefault != null && !serverDefault.getLocaleCode().isEmpty()
                ? serverDefault
                : PELocale.getDefaultLocale();
    }

    @Nullable
    private static PELocale match(List<PELocale> preferred, List<PELocale> candidates, @Nullable PELocale fallback) {
        if (candidates == null || candidates.isEmpty()) {
            return null;
        }
        // Every preference is tried for an exact match before any language match: device [fr-CA,
        // en-US] with allowed [en-US, fr-FR] gives en-US, not fr-FR.
        for (PELocale wanted : preferred) {
            if (candidates.contains(wanted)) {
                return wanted;
            }
        }
        for (PELocale wanted : preferred) {
            for (PELocale candidate : candidates) {
                // Returns the allowed candidate, not the device locale, taking the first of that
                // language in the organization's order: device [es-MX] with allowed [en-US, es-US]
                // gives es-US.
                if (candidate.getLanguage().equals(wanted.getLanguage())) {
                    return candidate;
                }
            }
        }
        // The fallback is used only when it is itself allowed.
        if (fallback != null && candidates.contains(fallback)) {
            return fallback;
        }
        return candidates.get(0);
    }
}
