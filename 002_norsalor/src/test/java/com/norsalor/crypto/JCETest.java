/*
 * Checks the JCE file cipher and the PGP wrapper. The first test round-trips bytes through encrypt
 * and decrypt with one key, checks that the ciphertext hides the plain marker, and checks that a
 * wrong key throws CryptoException and leaves no output file. The PGP tests swap the static
 * PGP.pgpSoftwareLocation, which every PGP instance reads, for a shell script through
 * withPgpUtility, which puts it back in finally. They check that long standard error output is
 * gathered in full and that the call ends within 30 seconds.
 */
package com.norsalor.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.ThrowingSupplier;
import org.junit.jupiter.api.io.TempDir;

class JCETest {

	@Test
	void encryptedDataDecryptsOnlyWithTheSameKey(@TempDir Path dir) throws Exception {
		byte[] data = "ISA*00*...~GS*PO~".getBytes(StandardCharsets.UTF_8);
		String name = dir.resolve("OUT.DAT").toString();
		JCE jce = new JCE();
		File enc = jce.encrypt(name, "secret key", null, new ByteArrayInputStream(data));
		// ISO_8859_1 maps every byte to one char, so any ciphertext can be searched as text
		// without decoding errors.
		assertFalse(new String(Files.readAllBytes(enc.toPath()), StandardCharsets.ISO_8859_1).contains("ISA*00"));

		File dec = jce.decrypt(enc.getPath(), "secret key", null);
		assertArrayEquals(data, Files.readAllBytes(dec.toPath()));

		// Deleting the decrypted file first means the later exists check passes only if the
		// wrong-key decrypt did not write that file again.
		Files.delete(dec.toPath());
		assertThrows(CryptoException.class, () -> jce.decrypt(enc.getPath(), "other key", null));
		assertFalse(dec.exists());
	}

	@Test
	void pgpEncryptsWhileTheUtilityWritesMuchToStandardError(@TempDir Path dir) throws Exception {
		Path data = Files.writeString(dir.resolve("OUT.DAT"), "ISA*00*...~GS*PO~");
		StringBuffer err = new StringBuffer();
		// a utility that warns at length on standard error before it writes the encrypted file
		File enc = withPgpUtility(dir, "head -c 200000 /dev/zero | tr '\\0' w >&2\ncp \"$3\" \"$3.pgp\"\n",
				() -> new PGP(null).encrypt(data.toString(), "bob", "", new StringBuffer(), err));
		// The script copies its third argument to that name plus .pgp, so this path matches only
		// if PGP passes the data file there.
		assertEquals(data + ".pgp", enc.getPath());
		// head emits 200000 zero bytes and tr turns each into w, so 200000 means no byte of
		// standard error was lost.
		assertEquals(200000, err.length());
	}

	@Test
	void pgpDecryptsWhileTheUtilityWritesMuchToStandardErrorLate(@TempDir Path dir) throws Exception {
		Path data = Files.writeString(dir.resolve("OUT.DAT.pgp"), "-----BEGIN PGP MESSAGE-----");
		StringBuffer err = new StringBuffer();
		// a utility that names the plaintext file, then warns at length on standard error, also after five seconds
		File dec = withPgpUtility(dir, "echo 'Plaintext filename: OUT.DAT'\nhead -c 70000 /dev/zero | tr '\\0' w >&2\n"
				+ "sleep 6\nhead -c 70000 /dev/zero | tr '\\0' w >&2\n",
				() -> new PGP(null).decrypt(data.toString(), "pass", "", new StringBuffer(), err));
		// The script writes no file, so the returned path comes from the Plaintext filename line,
		// resolved against the input file's directory.
		assertEquals(dir.resolve("OUT.DAT").toString(), dec.getPath());
		// 70000 + 70000 = 140000, so the output after the six-second pause must be read as well.
		assertEquals(140000, err.length());
	}

	/** Runs the call, within 30 seconds, with this shell script in place of the PGP utility. */
	private static <T> T withPgpUtility(Path dir, String script, ThrowingSupplier<T> call) throws Exception {
		Path utility = dir.resolve("pgp");
		Files.writeString(utility, "#!/bin/sh\n" + script);
		// The script is started directly through its #! line, so it must be executable.
		utility.toFile().setExecutable(true);
		// The old location is saved so that other tests see it again after this one.
		String location = PGP.pgpSoftwareLocation;
		PGP.pgpSoftwareLocation = utility.toString();
		try {
			// The call runs in another thread and is aborted after 30 seconds, so a blocked pipe
			// fails the test instead of hanging it.
			return assertTimeoutPreemptively(Duration.ofSeconds(30), call);
		} finally {
			PGP.pgpSoftwareLocation = location;
		}
	}
}
