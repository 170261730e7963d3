package com.norsalor.crypto;

import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password based file encryption with the Java Cryptography Extension: AES-256/GCM with a key
 * derived from the configured key text (PBKDF2). An encrypted file holds the random salt and IV
 * followed by the cipher text, and is written next to the input as <i>name</i>.enc.
 */
public class JCE {

	static final String EXTENSION = ".enc";
	/**
	 * The header is 28 bytes: a 16-byte salt, then a 12-byte GCM IV.
	 */
	private static final int SALT_LEN = 16, IV_LEN = 12, ITERATIONS = 65536;

	/**
	 * Encrypts the file, or the given data when dataIn is not null (the file then need not exist).
	 *
	 * @param param Not used.
	 * @return fileName + ".enc"
	 */
	public File encrypt(String fileName, String key, String param, InputStream dataIn) throws Exception {
		byte[] salt = new byte[SALT_LEN], iv = new byte[IV_LEN];
		SecureRandom random = new SecureRandom();
		// A fresh salt and IV per file means that no key and IV pair repeats under the same key
		// text, as GCM requires.
		random.nextBytes(salt);
		random.nextBytes(iv);
		File out = new File(fileName + EXTENSION);
		// A given dataIn is closed here as well.
		try (InputStream in = dataIn != null ? dataIn : new BufferedInputStream(new FileInputStream(fileName));
				OutputStream fileOut = new BufferedOutputStream(new FileOutputStream(out))) {
			// Salt and IV go first and unencrypted; decrypt reads them back in this order.
			fileOut.write(salt);
			fileOut.write(iv);
			// Closing the cipher stream appends the 16-byte tag, so a 100-byte file becomes 28 +
			// 100 + 16 = 144 bytes.
			try (OutputStream cipherOut = new CipherOutputStream(fileOut, cipher(Cipher.ENCRYPT_MODE, key, salt, iv))) {
				in.transferTo(cipherOut);
			}
		}
		return out;
	}

	/**
	 * Decrypts a file written by {@link #encrypt}. A name ending in ".enc" decrypts to the name
	 * without it, any other to <i>name</i>.dec. A wrong key or altered data throws a
	 * CryptoException and leaves no output file.
	 *
	 * @param param Not used.
	 */
	public File decrypt(String fileName, String key, String param) throws Exception {
		// "a.txt.enc" gives "a.txt" and "a.bin" gives "a.bin.dec"; an existing file of that name
		// is overwritten.
		File out = new File(fileName.endsWith(EXTENSION) ? fileName.substring(0, fileName.length() - EXTENSION.length()) : fileName + ".dec");
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)))) {
			byte[] salt = new byte[SALT_LEN], iv = new byte[IV_LEN];
			in.readFully(salt);
			in.readFully(iv);
			try (InputStream plain = new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, key, salt, iv));
					OutputStream fileOut = new BufferedOutputStream(new FileOutputStream(out))) {
				plain.transferTo(fileOut);
			}
		} catch (Exception e) {
			// Also reached on a file shorter than the header. The tag is checked only at the end,
			// so partial output is removed here.
			out.delete();
			throw new CryptoException(LocalizedText.encodeKey("ERR_UNABLE_DECRYPT_") + e.getMessage());
		}
		return out;
	}

	private static Cipher cipher(int mode, String key, byte[] salt, byte[] iv) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
		// 256-bit AES key; the same key text and salt always give the same key.
		byte[] raw = factory.generateSecret(new PBEKeySpec(key.toCharArray(), salt, ITERATIONS, 256)).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(raw, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
}
