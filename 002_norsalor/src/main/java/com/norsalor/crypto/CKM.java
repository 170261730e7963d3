package com.norsalor.crypto;

import com.norsalor.bridgegate.workflow.WFSession;

import java.io.File;

/**
 * TecSec CKM (Constructive Key Management) encryption, the "TecSec" encryption type: a file is
 * encrypted under the configured key bound to the user ID key, and only the same pair decrypts it.
 * The TecSec CKM runtime is not part of this build, so the work is done with the Java Cryptography
 * Extension as {@link JCE} does it (same file layout, key derived from the user ID key and the key);
 * such files are not readable by TecSec's own tools.
 */
public class CKM {

	/**
	 * All work is done by this JCE; the session is not used.
	 */
	private final JCE jce = new JCE();

	public CKM(WFSession sess) {
		super();
	}

	/** @return fileName + ".enc" */
	public File encrypt(String fileName, String userIdKey, String key) throws CryptoException {
		try {
			return jce.encrypt(fileName, credential(userIdKey, key), null, null);
		} catch (Exception e) {
			throw new CryptoException("Cannot encrypt " + fileName + ": " + e.getMessage(), e);
		}
	}

	/** A wrong key or user ID key throws and leaves no output file. */
	public File decrypt(String fileName, String userIdKey, String key) throws CryptoException {
		try {
			return jce.decrypt(fileName, credential(userIdKey, key), null);
		} catch (CryptoException e) {
			throw e;
		} catch (Exception e) {
			throw new CryptoException("Cannot decrypt " + fileName + ": " + e.getMessage(), e);
		}
	}

	private static String credential(String userIdKey, String key) {
		// The NUL between the parts keeps pairs apart: ("ab","c") gives "ab\0c" and ("a","bc")
		// gives "a\0bc". A null user ID key is treated like "".
		return (userIdKey == null ? "" : userIdKey) + '\0' + key;
	}
}
