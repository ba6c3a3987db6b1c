/*
 * Maps an organization's customizable string kinds to the app's string resources and fills
 * placeholders in the resolved text. A caller first turns an OrganizationCustomString into a
 * StringType by name, then asks for its text, with or without arguments. A null or unmatched kind
 * flows through as an empty string rather than an error.
 */
package epic.mychart.android.library.general;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.brivitra.patientengagement.core.session.IPEOrganization;

import epic.mychart.android.library.R;

import java.util.Map;

/**
 * The app's texts for the strings an organization may customize, read from string resources.
 */
public final class CustomStrings {

    private CustomStrings() {
    }

    /**
     * The customizable strings, one string resource each.
     */
    public enum StringType {
        SUPPORT_PHONE_LABEL(R.string.wp_custom_support_phone_label),
        SUPPORT_EMAIL_LABEL(R.string.wp_custom_support_email_label),
        FAQ_LABEL(R.string.wp_custom_faq_label),
        LOGIN_USERNAME_LABEL(R.string.wp_login_username),
        LOGIN_PASSWORD_LABEL(R.string.wp_login_password);

        @StringRes
        private final int resourceId;

        StringType(@StringRes int resourceId) {
            this.resourceId = resourceId;
        }

        /**
         * The string type of the same name, or null for an unknown one.
         */
        @Nullable
        public static StringType getStringType(@Nullable IPEOrganization.OrganizationCustomString customString) {
            if (customString == null) {
                return null;
            }
            try {
                // Matching is by constant name, so a constant named differently on either side
                // maps to null. valueOf throws IllegalArgumentException for a name missing from
                // this enum, and that becomes null here.
                return valueOf(customString.name());
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    /**
     * The text of the string type, "" for null.
     */
    public static String getString(Context context, @Nullable StringType stringType) {
        if (stringType == null) {
            return "";
        }
        return context.getString(stringType.resourceId);
    }

    /**
     * The text with each "{key}" replaced by the value of key in args.
     */
    public static String getFormattedString(Context context, @Nullable StringType stringType, @Nullable Map<?, ?> args) {
        String text = getString(context, stringType);
        if (args != null) {
            for (Map.Entry<?, ?> entry : args.entrySet()) {
                // This is plain text replacement, not a format: with text "Call {phone}" and args
                // {phone=555} the result is "Call 555". Keys go through string concatenation and
                // values through String.valueOf, so a null in either becomes "null". A placeholder
                // with no entry stays as written.
                text = text.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
            }
        }
        return text;
    }
}
