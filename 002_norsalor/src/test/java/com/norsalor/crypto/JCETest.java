package com.norsalor.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JCETest {

	@Test
	void encryptedDataDecryptsOnlyWithTheSameKey(@TempDir Path dir) throws Exception {
		// This marker must not appear in the encrypted file.
		byte[] data = "ISA*00*...~GS*PO~".getBytes(StandardCharsets.UTF_8);
		String name = dir.resolve("OUT.DAT").toString();
		JCE jce = new JCE();
		File enc = jce.encrypt(name, "secret key", null, new ByteArrayInputStream(data));
		// ISO-8859-1 maps every byte to one char, so any ciphertext can be searched as text.
		assertFalse(new String(Files.readAllBytes(enc.toPath()), StandardCharsets.ISO_8859_1).contains("ISA*00"));

		File dec = jce.decrypt(enc.getPath(), "secret key", null);
		assertArrayEquals(data, Files.readAllBytes(dec.toPath()));

		// The decrypted file is deleted first. The check below then shows that the failed decrypt
		// created no output file.
		Files.delete(dec.toPath());
		// Decrypting with a different key throws CryptoException rather than returning garbled
		// data.
		assertThrows(CryptoException.class, () -> jce.decrypt(enc.getPath(), "other key", null));
		assertFalse(dec.exists());
	}
}
