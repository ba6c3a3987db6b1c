/*
 * Every factory goes through the private constructor, which normalizes the code. As a result
 * equals and hashCode compare normalized codes, and lists can drop repeats with contains. Unusable
 * input becomes the empty locale, which parseList and the device reader skip by its empty code.
 * getLanguage gives the language part that LocaleSettings uses for its second matching pass.
 */
package com.brivitra.patientengagement.core.locales;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A locale the app can run in, identified by its BCP 47 code (for example "en-US"). Codes are
 * normalized ("en_us" becomes "en-US"), and two locales are equal when their codes are. A blank
 * code gives the empty locale, whose code is "".
 */
public final class PELocale {

    private static final String DEFAULT_CODE = "en-US";

    /**
     * The locales the app is translated into.
     */
    private static final List<String> ALL_CODES = Arrays.asList(
            "en-US", "es-US", "fr-FR", "fr-CA", "de-DE", "nl-NL", "it-IT", "pt-BR",
            "ar", "zh-CN", "zh-TW", "ko-KR", "vi-VN", "ru-RU");

    /**
     * Android's pseudo-locale with accented English, offered only when all locales are allowed
     * (a testing setting) to check that every text is translatable.
     */
    private static final String EXTRA_CODE = "en-XA";

    private final String localeCode;

    private PELocale(String code) {
        this.localeCode = normalize(code);
    }

    public static PELocale fromLanguageTag(String languageTag) {
        return new PELocale(languageTag);
    }

    public static PELocale fromLocale(Locale locale) {
        // A null Locale gives the empty locale.
        return new PELocale(locale == null ? null : locale.toLanguageTag());
    }

    /**
     * Reads a locale code as written in settings or by the server ("en-US", "en_US", " en-us ").
     */
    public static PELocale parse(String localeCode) {
        return new PELocale(localeCode);
    }

    /**
     * Reads each code of the list, skipping blank ones and repeats.
     */
    public static List<PELocale> parseList(List<?> localeCodes) {
        List<PELocale> locales = new ArrayList<>();
        if (localeCodes == null) {
            return locales;
        }
        for (Object code : localeCodes) {
            // Items are read through toString, so codes that are not strings are accepted too;
            // ["en_us", "en-US", " "] gives [en-US].
            PELocale locale = parse(code == null ? null : code.toString());
            if (!locale.localeCode.isEmpty() && !locales.contains(locale)) {
                locales.add(locale);
            }
        }
        return locales;
    }

    /**
     * @return the app's base locale, en-US
     */
    public static PELocale getDefaultLocale() {
        return new PELocale(DEFAULT_CODE);
    }

    /**
     * @return a new, modifiable list of every locale the app is translated into
     */
    public static List<PELocale> getAllLocales() {
        // parseList builds a new list on each call, so one caller's changes affect no other
        // caller.
        return parseList(ALL_CODES);
    }

    /**
     * @return the pseudo-locale added to {@link #getAllLocales()} when all locales are allowed
     */
    public static PELocale getExtraLocale() {
        return new PELocale(EXTRA_CODE);
    }

    public String getLocaleCode() {
        return localeCode;
    }

    public Locale toLocale() {
        return Locale.forLanguageTag(localeCode);
    }

    /**
     * @return the language part of the code, for example "en" for "en-US"
     */
    String getLanguage() {
        // Both en-US and en-GB give "en", which lets a device locale match an allowed locale of
        // another region.
        return toLocale().getLanguage();
    }

    private static String normalize(String code) {
        if (code == null || code.trim().isEmpty()) {
            return "";
        }
        // The code is trimmed and hyphenated first, then canonicalized by Locale: " en_us "
        // becomes "en-US".
        String tag = code.trim().replace('_', '-');
        String normalized = Locale.forLanguageTag(tag).toLanguageTag();
        // An ill-formed tag reads as "und"; keep what was given so it stays distinguishable.
        return "und".equals(normalized) ? tag : normalized;
    }

    @Override
    public boolean equals(Object other) {
        // Equality rests on the normalized code alone, so "en_US" and "en-US" parse to equal
        // locales.
        return other instanceof PELocale && localeCode.equals(((PELocale) other).localeCode);
    }

    @Override
    public int hashCode() {
        // Hashes the same code that equals compares, so equal locales hash alike in sets and maps.
        return localeCode.hashCode();
    }

    @Override
    public String toString() {
        return localeCode;
    }
}
