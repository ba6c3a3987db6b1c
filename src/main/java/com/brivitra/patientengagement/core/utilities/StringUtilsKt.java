/*
 * Converts between two base64 alphabets by swapping the two characters in which they differ and by
 * adding or removing trailing padding. The data is never decoded, so malformed input passes
 * through with only those edits.
 */
package com.brivitra.patientengagement.core.utilities;

/**
 * Converts binary values between the two base64 alphabets the passkey flow meets: the credential
 * API uses base64url without padding, the server uses standard base64 with padding.
 */
public final class StringUtilsKt {

    private StringUtilsKt() {
    }

    /**
     * @return the base64url value in standard base64 with padding, or null for null
     */
    public static String toServerFormat(String credentialValue) {
        if (credentialValue == null) {
            return null;
        }
        // Surrounding whitespace is trimmed first, then '-' becomes '+' and '_' becomes '/'.
        StringBuilder value = new StringBuilder(credentialValue.trim().replace('-', '+').replace('_', '/'));
        // Pads to a multiple of four: "abc" becomes "abc=" and "ab" becomes "ab==", while a length
        // already divisible by four gets nothing.
        while (value.length() % 4 != 0) {
            value.append('=');
        }
        return value.toString();
    }

    /**
     * @return the standard base64 value in base64url without padding, or null for null
     */
    public static String toCredentialFormat(String serverValue) {
        if (serverValue == null) {
            return null;
        }
        // The value is trimmed, then '+' becomes '-' and '/' becomes '_'.
        String value = serverValue.trim().replace('+', '-').replace('/', '_');
        int end = value.length();
        // Walks back over trailing '=' only, so "ab+/==" becomes "ab-_". The end > 0 guard turns
        // an all-padding value into "".
        while (end > 0 && value.charAt(end - 1) == '=') {
            end--;
        }
        return value.substring(0, end);
    }
}
