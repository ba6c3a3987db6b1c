package epic.mychart.android.library.utilities

import android.app.LocaleManager
import android.content.Context
import android.os.Build
import android.os.LocaleList
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.prelogin.WebServer

class LanguageUtils {

    companion object LanguageHelper {
        /**
         * Displays a toast notification informing the user that their previously selected
         * language is no longer supported by the organization.
         *
         * @param context Context used for resource access and toast display
         */
        fun showLanguageNotAllowedToast(context: Context) {
            Toast.makeText(
                context,
                context.getString(
                    R.string.wp_language_picker_stored_locale_no_longer_allowed_notification
                ),
                Toast.LENGTH_LONG
            ).show()
        }

        /**
         * Restores the user's stored locale preference for the organization of the
         * chosen phonebook entry.
         *
         * The method will:
         * - Do nothing if the language picker is disabled
         * - Ignore non-WebServer entries
         * - Restore stored locale if valid for the current organization
         * - Clear stored locale and show notification if no longer supported
         * - Apply default locale if no stored preference exists
         *
         * @param context Context used for locale resources
         * @param phonebook The phonebook entry that the patient chose, may not be a WebServer
         */
        @JvmStatic
        fun restoreStoredLocaleForEntry(
            context: Context,
            phonebook: IPEPhonebookEntry
        ) {
            if (!isLanguagePickerEnabled(context)) return

            // Only a WebServer supplies the org ID and available locales used below.
            if (phonebook !is WebServer) return

            val availableLocales = phonebook.getAvailableLocales(context)
            // The key is "STORED_PREFERRED_LOCALE#" plus the org ID, so org "ABC" uses
            // "STORED_PREFERRED_LOCALE#ABC". storeLocale and clearStoredLocale must build the same
            // key, or the stored preference is not found.
            val storedLocale = SharedPrefs.getString(
                "STORED_PREFERRED_LOCALE#${phonebook.getOrgId()}",
                null
            )

            if (storedLocale != null) {
                val storedPeLocale = PELocale.fromLanguageTag(storedLocale)

                if (!availableLocales.contains(storedPeLocale)) {
                    // Stored locale not allowed, clear it and show notification
                    clearStoredLocale(context, phonebook.getOrgId())
                    // clearStoredLocale has already applied the default locale, so the toast
                    // appears after the language has switched.
                    showLanguageNotAllowedToast(context)
                } else {
                    // Restore the stored locale
                    val locales = LocaleListCompat.forLanguageTags(storedLocale)
                    // The stored tag string is applied as is, not the parsed PELocale.
                    AppCompatDelegate.setApplicationLocales(locales)
                }
            } else {
                // No stored language preference, apply the default locale
                applyDefaultLocale(context)
            }
        }

        /**
         * Clears the user's stored locale preference for the specified organization
         * and applies the default locale.
         *
         * @param context Context used for accessing resources and triggering locale change
         * @param orgId Organization ID whose stored preference should be cleared
         */
        fun clearStoredLocale(context: Context, orgId: String) {
            SharedPrefs.remove("STORED_PREFERRED_LOCALE#$orgId")
            // applyDefaultLocale may return without changing anything, so after clearing, the
            // current application locale can stay in place.
            applyDefaultLocale(context)
        }

        /**
         * Stores the user's locale preference for a specific organization.
         *
         * @param orgId Organization ID to associate with the locale preference
         * @param localeCode Language tag representing the selected locale
         */
        fun storeLocale(
            orgId: String,
            localeCode: String
        ) {
            SharedPrefs.putString(
                "STORED_PREFERRED_LOCALE#$orgId",
                localeCode
            )
        }

        /**
         * Applies the default locale when no specific language preference is stored.
         * This ensures that when a language picker exists in the app,
         * the default locale is explicitly applied.
         * If the language picker is hidden, defaults to system behavior.
         *
         * @param context Context used for accessing feature flag
         */
        fun applyDefaultLocale(context: Context) {
            if (!isLanguagePickerEnabled(context)) return

            // Apply an empty locale list to use the default locale
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
        }

        /**
         * Matches the app's current locale against the allowed locales and applies the match.
         *
         * @param context Context used for accessing locale services
         * @return true if a locale was applied
         */
        @JvmStatic
        fun applySystemLocale(context: Context): Boolean {
            val applicationComponentAPI =
                ComponentAPIProvider.getSharedInstance()
                    .getComponentAPI(
                        ComponentAPIKey.Application,
                        IApplicationComponentAPI::class.java
                    )
            if (applicationComponentAPI != null &&
                !applicationComponentAPI.shouldApplySystemLocale()
            ) return false

            // Only apply system locale if the language picker exists
            if (!isLanguagePickerEnabled(context)) return false

            // LocaleManager is only available on API 33 and up
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false

            // An empty application locale list gives null at index 0, so nothing is applied and
            // false is returned.
            val systemLocales = context.getSystemService(LocaleManager::class.java)!!
                .applicationLocales
            // Only continue if a locale is set
            systemLocales[0]?.let { systemLocale ->
                val systemPeLocale = PELocale.fromLocale(systemLocale)

                val allowedLocales = LocaleUtil.getAllowedLocales(context)
                if (!allowedLocales.contains(systemPeLocale)) {
                    return false
                }

                // The locale returned by match is the one applied, not the raw system locale.
                val matchedPeLocale =
                    LocaleUtil.match(context, listOf(systemPeLocale))
                // A single-entry LocaleList replaces any other application locales that were set.
                context.getSystemService(LocaleManager::class.java)!!
                    .setApplicationLocales(LocaleList(matchedPeLocale.toLocale()))

                return true
            }

            return false
        }

        /**
         * Determines whether the language picker feature is enabled for the application.
         * The language picker is only available on Android Tiramisu (API 33) and above.
         *
         * @param context Context used for accessing resources
         * @return true if the language picker is available and active, false otherwise
         */
        fun isLanguagePickerEnabled(context: Context): Boolean {
            // Below API 33 this is false regardless of branding, which keeps LocaleManager calls
            // elsewhere behind the same limit.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                return false
            }

            // The branding resource is read only for self-submitted apps.
            return if (MyChartManager.isSelfSubmittedApp()) {
                // Self-submitted apps can hide the feature through a branding resource
                context.resources.getBoolean(R.bool.Branding_Show_Language_Picker)
            } else {
                // Assume all non-self-submitted apps will have the feature
                true
            }
        }

        /**
         * Determines whether multiple languages are available for the current organization.
         * This is typically used to decide if the language picker UI should be shown.
         *
         * @param context Context used for accessing locale resources
         * @return true if more than one allowed locale is available, false otherwise
         */
        @JvmStatic
        fun hasMultipleAllowedLocales(context: Context): Boolean {
            if (!isLanguagePickerEnabled(context)) {
                // Language picker is turned off, so we don't have multiple allowed locales
                return false
            }

            val allowedLocales = LocaleUtil.getAllowedLocales(context)

            // A single allowed locale leaves nothing to choose, so it counts as not multiple. An
            // empty list also gives false.
            return allowedLocales.size > 1
        }
    }
}
