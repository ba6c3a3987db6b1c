/*
 * Answers the locale reader interface from values fixed at construction, unlike
 * ServerLocaleSource, which reads a web server on every call.
 */
package epic.mychart.android.library.locales;

import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.locales.ServerLocaleSourceReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed default locale and list of allowed locales (e.g. from the branding resources).
 */
public class SelectedLocaleSource implements ServerLocaleSourceReader {

    private final PELocale defaultLocale;
    private final List<PELocale> allowedLocales;

    public SelectedLocaleSource(PELocale defaultLocale, List<PELocale> allowedLocales) {
        this.defaultLocale = defaultLocale;
        // Copied so later changes to the caller's list do not show through. The copy itself is
        // returned as is, so a caller that changes it changes this source.
        this.allowedLocales = new ArrayList<>(allowedLocales);
    }

    @Override
    public PELocale getDefaultLocale() {
        return defaultLocale;
    }

    @Override
    public List<PELocale> getAllowedLocales() {
        return allowedLocales;
    }
}
