package com.norsalor.crypto;

import com.norsalor.bridgegate.workflow.WFSession;

import java.io.File;

/**
 * TecSec CKM (Constructive Key Management) encryption, the "TecSec" encryption type. The TecSec
 * CKM runtime is not part of this build, so both operations refuse with a CryptoException, which
 * the workflow reports as an encryption/decryption error.
 */
public class CKM {

	public CKM(WFSession sess) {
		super();
	}

	public File encrypt(String fileName, String userIdKey, String key) throws CryptoException {
		throw new CryptoException("TecSec CKM runtime is not available: cannot encrypt " + fileName);
	}

	public File decrypt(String fileName, String userIdKey, String key) throws CryptoException {
		throw new CryptoException("TecSec CKM runtime is not available: cannot decrypt " + fileName);
	}
}
