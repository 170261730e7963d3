/*
 * Encrypts and decrypts strings with AES or DESede, using the password's UTF-8 bytes directly as
 * key material and Base64 for the ciphertext. Neither operation throws on a crypto failure.
 * Instead it adds a localized message to errorMessages and returns the input unchanged, so callers
 * must check getErrorMessages to detect a failure. Decryption that fails with the configured
 * algorithm is retried once with the other one.
 */
package com.norsalor.bridgegate.util;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.BaseEncoding;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility class for encrypting and decrypting strings using a specified
 * encryption algorithm and a password.
 *
 */
public class Crypt {

    private final String encryptionAlgorithm;
    /**
     * Collects messages across every call on this instance. Nothing shown ever clears it.
     */
    private final List<String> errorMessages = new ArrayList<>();

    private final static ImmutableSet<String> SUPPORTED_ALGORITHMS = ImmutableSet.of("AES", "DESede");

    public Crypt(String encryptionAlgorithm) {
        // Rejects any other name with an IllegalArgumentException listing the allowed ones; for
        // example, "Blowfish" fails here.
        Preconditions.checkArgument(SUPPORTED_ALGORITHMS.contains(encryptionAlgorithm),
                "The specified encryption algorithm [%s] is not supported. Please choose from [%s]",
                encryptionAlgorithm, Joiner.on(", ").join(SUPPORTED_ALGORITHMS));
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    /**
     * Encrypt the specified value using the specified password.
     *
     * @param value    the value to encrypt
     * @param password The password to use
     * @return String the encrypted value
     */
    public String encrypt(String value, String password) {
        // Null input yields null, and no error is recorded.
        if (value == null || password == null) {
            return null;
        }

        //
        // set up for encryption
        //
        boolean isAES = encryptionAlgorithm.equals("AES");
        byte[] despw;
        byte[] aespw;
        try {
            despw = password.getBytes("UTF-8");
            // AES uses at most the first 16 characters and DESede uses the whole password. A
            // 20-character ASCII password gives a 16-byte AES key. AES accepts only 16, 24 or 32
            // bytes, so a shorter password makes init throw, the error is recorded and the
            // plaintext is returned.
            aespw = (password.length() > 16 ? password.substring(0, 16) : password) // at most 16 characters
                    .getBytes("UTF-8");

            //
            // encrypt
            //
            return encryptString(encryptionAlgorithm, isAES ? aespw : despw, value);
        } catch (Exception e) {
            // On failure the plaintext itself is returned.
            errorMessages.add((LocalizedText.getLocalizedString("ENCRYPT_ERROR") + e.getLocalizedMessage()));
        }
        return value;
    }


    /**
     * The bare algorithm name leaves mode and padding to the provider's default, and the result is
     * the Base64 text of the cipher output.
     */
    private String encryptString(
            String encryptionAlgorithm, byte[] password, String value) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        SecretKey key = new SecretKeySpec(password, encryptionAlgorithm);
        Cipher cipher = Cipher.getInstance(encryptionAlgorithm);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return BaseEncoding.base64().encode(cipher.doFinal(value.getBytes("UTF-8")));
    }

    /**
     * Decrypt the specified encrypted value using the specified password.
     *
     * @param value    the value to decrypt
     * @param password The password to use
     * @return String the decrypted value
     */
    public String decrypt(String value, String password) {
        if (value == null || password == null) {
            return null;
        }

        boolean isAES = encryptionAlgorithm.equals("AES");
        byte[] despw;
        byte[] aespw;

        //
        // set up for decryption
        //
        try {
            despw = password.getBytes("UTF-8");
            aespw = (password.length() > 16 ? password.substring(0, 16) : password) // at most 16 characters
                    .getBytes("UTF-8");

            String s;
            try {
                // If the configured algorithm fails, the other algorithm is tried with its own key
                // rule. An AES instance retries DESede with the full password bytes, and a DESede
                // instance retries AES with the 16-character prefix. If both fail, two messages
                // are recorded.
                s = decryptString(encryptionAlgorithm, isAES ? aespw : despw, value);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
                errorMessages.add((LocalizedText.getLocalizedString("ENCRYPT_ERROR") + e.getLocalizedMessage()));
                try {
                    String backupEncryption = isAES ? "DESede" : "AES";
                    s = decryptString(backupEncryption, isAES ? despw : aespw, value);
                } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e1) {
                    errorMessages.add((LocalizedText.getLocalizedString("ENCRYPT_ERROR") + e1.getLocalizedMessage()));
                    return value;
                }
            } catch (IllegalArgumentException e) {
                // Input that is not valid Base64 makes Guava's decoder throw
                // IllegalArgumentException, so such text comes back unchanged and no error is
                // recorded. An empty password reaches here too, because SecretKeySpec rejects an
                // empty key.
                return value;
            }
            return s;
        } catch (UnsupportedEncodingException e) {
            Log.debug(this.getClass(), "Unsupported encoding... UTF-8");
            return value;
        }
    }

    private String decryptString(
            String encryptionAlgorithm,
            byte[] password,
            String value)
            throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
        SecretKey key = new SecretKeySpec(password, encryptionAlgorithm);
        Cipher cipher = Cipher.getInstance(encryptionAlgorithm);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Decodes the plaintext as UTF-8, the same encoding encryptString used.
        return new String(cipher.doFinal(BaseEncoding.base64().decode(value)), StandardCharsets.UTF_8);
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }

}
