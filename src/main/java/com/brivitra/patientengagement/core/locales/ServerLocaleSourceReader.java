/*
 * Declares two independent reads with no required call order between them; each implementation
 * decides where the values come from.
 */
package com.brivitra.patientengagement.core.locales;

import java.util.List;

/**
 * Where an organization's locales come from: its default locale and the locales it allows.
 */
public interface ServerLocaleSourceReader {

    PELocale getDefaultLocale();

    List<PELocale> getAllowedLocales();
}
