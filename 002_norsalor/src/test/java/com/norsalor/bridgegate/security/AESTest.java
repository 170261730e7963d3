/*
 * Checks that encryption gives uppercase hex that differs from the input, and that decryption
 * restores a non-ASCII string from either uppercase or lowercase hex.
 */
package com.norsalor.bridgegate.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AESTest {

	@Test
	void encryptsToHexThatDecryptsBack() {
		String secret = "host=db;user=bg;pwd=päss";
		String hex = AES.bridgegate_encrypt(secret);
		assertTrue(hex.matches("[0-9A-F]+"));
		assertNotEquals(secret, hex);
		assertEquals(secret, AES.bridgegate_decrypt(hex));
		assertEquals(secret, AES.bridgegate_decrypt(hex.toLowerCase()));
		assertEquals("", AES.bridgegate_decrypt(""));
	}
}
