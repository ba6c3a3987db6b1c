/*
 * Encrypts and decrypts strings with one key that is made on first use. encrypt and decrypt both
 * fetch the key through getAppKey, which creates it when absent, so no setup call is required.
 * SharedPrefs must already have an application context. Every failure surfaces as CryptoException,
 * so callers may catch the wider EncryptionException.
 */
package epic.mychart.android.library.utilities;

import android.util.Base64;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM encryption of small strings with one random 256-bit app key. The key is kept in
 * SharedPrefs (the Android keystore is not used, so this also runs under Robolectric).
 * An encrypted value is Base64 of the 12-byte IV followed by the cipher text and tag.
 */
public final class CryptoUtil {

    /**
     * Deleting or replacing this preference makes every earlier encrypted value undecryptable.
     */
    private static final String APP_KEY_PREF = "CryptoUtil#AppKey";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * decrypt uses the same constant to split the IV off, so both sides must agree on it.
     */
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoUtil() {
    }

    /**
     * A value could not be encrypted or decrypted, or the app key could not be made.
     */
    public static class CryptoException extends EncryptionUtils.EncryptionException {
        public CryptoException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Makes the app key if there is none yet.
     */
    public static synchronized void initializeAppKey() throws CryptoException {
        // Synchronized so that two threads racing at first use cannot each generate and store a
        // different key; values encrypted under the overwritten key would become unreadable.
        if (SharedPrefs.getString(APP_KEY_PREF) != null) {
            return;
        }
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256, RANDOM);
            SecretKey key = generator.generateKey();
            SharedPrefs.putString(APP_KEY_PREF, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            throw new CryptoException("Could not create the app key", e);
        }
    }

    private static SecretKey getAppKey() throws CryptoException {
        initializeAppKey();
        byte[] encoded = Base64.decode(SharedPrefs.getString(APP_KEY_PREF), Base64.NO_WRAP);
        return new SecretKeySpec(encoded, "AES");
    }

    public static String encrypt(String plainText) throws CryptoException {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV on every call keeps an IV from repeating under the same key, as
            // GCM requires. It also makes two encryptions of the same text differ.
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getAppKey(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // For example, 5 bytes of UTF-8 text give 5 bytes of cipher text plus a 16-byte tag,
            // so the result is 12 + 21 = 33 bytes before Base64.
            byte[] result = new byte[iv.length + cipherText.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(cipherText, 0, result, iv.length, cipherText.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new CryptoException("Could not encrypt", e);
        }
    }

    @Nullable
    public static String decrypt(String encrypted) throws CryptoException {
        try {
            byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
            // Data no longer than the IV holds no cipher text or tag, so it is rejected before the
            // cipher runs.
            if (data.length <= IV_LENGTH) {
                throw new CryptoException("Encrypted value too short", null);
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is read in place from the first 12 bytes. A wrong key or altered data fails
            // the tag check in doFinal with a GeneralSecurityException, which becomes
            // CryptoException; invalid Base64 surfaces as IllegalArgumentException.
            cipher.init(Cipher.DECRYPT_MODE, getAppKey(), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CryptoException("Could not decrypt", e);
        }
    }
}
