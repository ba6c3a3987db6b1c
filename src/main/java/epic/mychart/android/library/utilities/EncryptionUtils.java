/*
 * Defines only the checked exception that encryption code throws. CryptoUtil's CryptoException
 * extends it, so catching this type covers both.
 */
package epic.mychart.android.library.utilities;

/**
 * Holder of the app's encryption failure type.
 */
public final class EncryptionUtils {

    private EncryptionUtils() {
    }

    /**
     * A value could not be encrypted or decrypted.
     */
    public static class EncryptionException extends Exception {
        public EncryptionException(String message) {
            super(message);
        }

        public EncryptionException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
