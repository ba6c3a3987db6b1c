/*
 * A null-safe blank check over any CharSequence that walks the characters until it finds one that
 * is not white space. "" and " \t" are blank, " a " is not, and a non-breaking space counts as
 * text for Character.isWhitespace.
 */
package epic.mychart.android.library.utilities;

/**
 * Small text checks.
 */
public final class TextUtils {

    private TextUtils() {
    }

    /**
     * True for null, empty or only white space.
     */
    public static boolean isNullOrWhiteSpace(CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
