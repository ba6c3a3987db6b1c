/*
 * Reads a web server's language settings on every call, so it follows changes to the server, and
 * turns them into PELocale values.
 */
package epic.mychart.android.library.locales;

import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.locales.ServerLocaleSourceReader;

import epic.mychart.android.library.prelogin.WebServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The locales a web server names in its options: DEFAULTLANGUAGE and the comma-separated
 * ALLOWEDLANGUAGES.
 */
public class ServerLocaleSource implements ServerLocaleSourceReader {

    private final WebServer server;

    public ServerLocaleSource(WebServer server) {
        this.server = server;
    }

    @Override
    public PELocale getDefaultLocale() {
        return PELocale.parse(server.getDefaultLanguage());
    }

    @Override
    public List<PELocale> getAllowedLocales() {
        List<String> codes = new ArrayList<>();
        // Blank entries are dropped and the rest trimmed, so " en, ,es," yields [en, es] and an
        // empty setting yields an empty list.
        for (String code : server.getAllowedLanguages().split(",")) {
            if (!code.trim().isEmpty()) {
                codes.add(code.trim());
            }
        }
        return PELocale.parseList(codes);
    }
}
