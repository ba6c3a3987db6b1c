/*
 * Captures the language of the default locale when getDefault is called; each call builds a new
 * instance, so later locale changes show up.
 */
package com.brivitra.patientengagement.core.locales;

import java.util.Locale;

/**
 * A language, identified by its ISO 639 code (for example "en").
 */
public final class Language {

    private final String code;

    private Language(String code) {
        this.code = code;
    }

    /**
     * @return the language the device is set to
     */
    public static Language getDefault() {
        return new Language(Locale.getDefault().getLanguage());
    }

    public String getCode() {
        return code;
    }
}
