package com.norsalor.bridgegate.security;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the secrets BridgeGate keeps in its database (connection properties,
 * zip and link passwords). The cipher text is upper-case hex, so SQL can UNHEX it.
 * The key is derived from the system property {@code bridgegate.db.key}.
 */
public final class AES {

	private static final String KEY_PROPERTY = "bridgegate.db.key";

	private AES() {
	}

	private static SecretKeySpec key() throws Exception {
		// Changing this property, or its default, makes values that are already stored
		// undecryptable.
		String secret = System.getProperty(KEY_PROPERTY, "bridgegate");
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
		byte[] k = new byte[16];
		// Only the first 16 digest bytes are used, which gives a 128-bit AES key.
		System.arraycopy(digest, 0, k, 0, 16);
		return new SecretKeySpec(k, "AES");
	}

	public static String bridgegate_encrypt(String clear) {
		if (clear == null) {
			return null;
		}
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, key());
			// The output is two hex characters per byte, padded to whole 16-byte blocks. For
			// example, 5 bytes of text give 32 characters.
			return BaseEncoding.base16().encode(c.doFinal(clear.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException("Encryption failed: " + e.getMessage(), e);
		}
	}

	public static String bridgegate_decrypt(String hex) {
		// Null and empty input are returned as given. Encrypting empty text, by contrast, gives
		// one padded block.
		if (hex == null || hex.isEmpty()) {
			return hex;
		}
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, key());
			// The input is upper-cased first, so lower-case hex also decodes. A wrong key or
			// damaged text throws IllegalStateException.
			return new String(c.doFinal(BaseEncoding.base16().decode(hex.toUpperCase())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException("Decryption failed: " + e.getMessage(), e);
		}
	}
}
