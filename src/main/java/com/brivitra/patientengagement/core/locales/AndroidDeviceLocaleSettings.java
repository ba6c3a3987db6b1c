/*
 * Converts the system locale list to PELocale values in preference order. It drops locales whose
 * code comes out empty and any later repeat of a locale already added.
 */
package com.brivitra.patientengagement.core.locales;

import android.content.res.Resources;
import android.os.LocaleList;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the locales the device is set to, in the user's order of preference.
 */
public class AndroidDeviceLocaleSettings {

    /**
     * @return the device's locales, most preferred first (not the app's own locale choice)
     */
    public List<PELocale> getDeviceLocales() {
        // Resources.getSystem() reflects the system configuration, so per-app locale choices do
        // not change this list.
        LocaleList localeList = Resources.getSystem().getConfiguration().getLocales();
        List<PELocale> locales = new ArrayList<>(localeList.size());
        for (int i = 0; i < localeList.size(); i++) {
            PELocale locale = PELocale.fromLocale(localeList.get(i));
            if (!locale.getLocaleCode().isEmpty() && !locales.contains(locale)) {
                locales.add(locale);
            }
        }
        return locales;
    }
}
