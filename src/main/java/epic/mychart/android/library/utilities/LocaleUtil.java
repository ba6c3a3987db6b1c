/*
 * Resolves locales against WebServer.activeServer, read fresh on every call, so results follow
 * whichever server is active. match tries each wanted locale in order against the allowed list.
 * When none matches, it falls back to the server's default, or to the library default when no
 * server is active.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.locales.PELocale;

import epic.mychart.android.library.prelogin.WebServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The locales the active organization allows, and matching wanted locales against them.
 */
public final class LocaleUtil {

    private LocaleUtil() {
    }

    /**
     * The active server's available locales; empty without an active server.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public static List<PELocale> getAllowedLocales(Context context) {
        WebServer server = WebServer.activeServer;
        if (server == null) {
            return new ArrayList<>();
        }
        // A new list on every call, so a caller may change it without touching the server's own
        // list.
        return new ArrayList<PELocale>(server.getAvailableLocales(context));
    }

    /**
     * The first allowed locale equal by code to a wanted one, else the server's default locale.
     */
    @NonNull
    public static PELocale match(Context context, List<PELocale> wanted) {
        List<PELocale> allowed = getAllowedLocales(context);
        // Wanted order wins over allowed order: with wanted [fr, en] and allowed [en, fr] the
        // result is fr. Codes compare ignoring case, and the allowed instance is returned. An
        // empty wanted list goes straight to the default.
        for (PELocale locale : wanted) {
            for (PELocale candidate : allowed) {
                if (candidate.getLocaleCode().equalsIgnoreCase(locale.getLocaleCode())) {
                    return candidate;
                }
            }
        }
        return getDefaultLocale(context);
    }

    private static PELocale getDefaultLocale(Context context) {
        WebServer server = WebServer.activeServer;
        if (server == null) {
            return PELocale.getDefaultLocale();
        }
        return PELocale.parse(server.getDefaultLocaleName(context));
    }
}
