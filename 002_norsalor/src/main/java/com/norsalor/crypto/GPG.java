package com.norsalor.crypto;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Encrypts and decrypts files with the GnuPG command line utility found at
 * {@link #gpgSoftwareLocation} (GPG_SOFTWARE_PATH of the ENCRYPTION element).
 */
public class GPG {

	/**
	 * Static, so it is shared by every instance; each run checks that the file exists.
	 */
	public static String gpgSoftwareLocation = "/usr/bin/gpg";
	public static String tempDir = "";

	public GPG(WFSession sess) {
		super();
	}

	/**
	 * Encrypts a file for a recipient's public key.
	 *
	 * @param fileName File which needs to be encrypted.
	 * @param receiverUserId Recipient (user id or key id).
	 * @param param Not used.
	 * @param additionalParams Extra command line arguments for gpg, may be empty.
	 * @param filenameWithinEnc Name under which the file is stored within the encrypted file, may be empty.
	 * @return the encrypted file, fileName + ".gpg"
	 */
	public File encrypt(String fileName, String receiverUserId, String param, StringBuffer logBuffer, StringBuffer errBuffer,
			String additionalParams, String filenameWithinEnc) throws Exception {
		checkUtility();
		File source = new File(fileName);
		File copy = null;
		// The copy goes in a new directory beside the source, so the wanted name cannot clash with
		// other files there.
		if (!Strings.isNullOrEmpty(filenameWithinEnc)) {
			// gpg stores the input's own name, so a copy under the wanted name is encrypted instead
			copy = new File(Files.createTempDirectory(source.getAbsoluteFile().getParentFile().toPath(), "gpg").toFile(),
					new File(filenameWithinEnc).getName());
			new DataStream(source).copyFile(copy.getCanonicalPath(), BridgeGateController.getDefaultEncoding());
		}
		File encryptedFile = new File(fileName + ".gpg");
		// --batch never prompts, --yes overwrites an existing output file, and "--trust-model
		// always" uses the recipient key without trust checks.
		List<String> cmd = Lists.newArrayList(gpgSoftwareLocation, "--batch", "--yes", "--trust-model", "always");
		if (!Strings.isNullOrEmpty(additionalParams)) {
			// Split on whitespace only, so an argument containing spaces cannot be passed as one.
			StringTokenizer st = new StringTokenizer(additionalParams);
			while (st.hasMoreTokens())
				cmd.add(st.nextToken());
		}
		cmd.addAll(Lists.newArrayList("-r", receiverUserId, "-o", encryptedFile.getPath(), "-e", copy != null ? copy.getPath() : fileName));
		logBuffer.append(LocalizedText.encodeKey("FRG_ENCRYPT_CMD_") + String.join(" ", cmd) + "<br>\n");
		Log.debug(getClass(), LocalizedText.getLocalizedString("FRG_ENCRYPT_CMD_") + String.join(" ", cmd));
		try {
			// gpg's error output becomes part of the exception message.
			int rc = run(cmd, null, logBuffer, errBuffer);
			if (rc != 0 || !encryptedFile.exists())
				throw new CryptoException(LocalizedText.encodeKey("ERR_UNABLE_ENCRYPT_") + errBuffer);
		} finally {
			// Runs on failure too. The file is deleted before its directory, since only an empty
			// directory can be deleted.
			if (copy != null) {
				if (!copy.delete())
					copy.deleteOnExit();
				if (!copy.getParentFile().delete())
					copy.getParentFile().deleteOnExit();
			}
		}
		return encryptedFile;
	}

	/**
	 * Decrypts a file. A name ending in .gpg, .pgp or .asc decrypts to the name without it; any
	 * other file is first renamed to add ".gpg", so it decrypts to its own name. The encrypted
	 * file is deleted once decryption succeeds.
	 *
	 * @param receiverPassPhrase passphrase of the secret key, handed to gpg on its standard input
	 * @param param Not used.
	 */
	public File decrypt(String fileName, String receiverPassPhrase, String param, StringBuffer logBuffer, StringBuffer errBuffer) throws Exception {
		Log.debug(getClass(), "GPG decrypt " + fileName);
		String lower = fileName.toLowerCase();
		if (!(lower.endsWith(".gpg") || lower.endsWith(".pgp") || lower.endsWith(".asc"))) {
			new File(fileName).renameTo(new File(fileName + ".gpg"));
			fileName = fileName + ".gpg";
		}
		// Every name now ends in a four-character extension: "a.txt.gpg" gives "a.txt".
		String decFile = fileName.substring(0, fileName.length() - 4);
		checkUtility();
		// Loopback pinentry with --passphrase-fd 0 makes gpg read the passphrase from standard
		// input rather than open a prompt.
		List<String> cmd = Lists.newArrayList(gpgSoftwareLocation, "--batch", "--yes", "--pinentry-mode", "loopback",
				"--passphrase-fd", "0", "-o", decFile, "-d", fileName);
		logBuffer.append(LocalizedText.encodeKey("FRG_DECRYPT_CMD_") + String.join(" ", cmd) + "<br>\n");
		int rc = run(cmd, receiverPassPhrase, logBuffer, errBuffer);
		if (rc != 0 || !new File(decFile).exists())
			throw new CryptoException(LocalizedText.encodeKey("ERR_UNABLE_DECRYPT_") + errBuffer);
		// The input is deleted only after the output file was checked.
		new File(fileName).delete();
		return new File(decFile);
	}

	private void checkUtility() throws CryptoException {
		if (!new File(gpgSoftwareLocation).exists())
			throw new CryptoException(LocalizedText.encodeKey("ERR_PGP_UTILITY_NOT_FOUND_AT") + " : " + gpgSoftwareLocation);
	}

	private static int run(List<String> cmd, String stdin, StringBuffer logBuffer, StringBuffer errBuffer) throws Exception {
		Process p = new ProcessBuilder(cmd).start();
		try {
			// Standard input is closed straight away so gpg sees its end; the passphrase is one
			// line ending in "\n".
			try (OutputStream in = p.getOutputStream()) {
				if (stdin != null)
					in.write((stdin + "\n").getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			// Standard error is read on its own thread while standard output is read here, so
			// neither pipe can fill and block gpg.
			Thread errReader = new Thread(() -> copy(p.getErrorStream(), err));
			errReader.start();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(p.getInputStream(), out);
			errReader.join();
			int rc = p.waitFor();
			// Output is decoded with the platform default charset.
			logBuffer.append(out.toString());
			errBuffer.append(err.toString());
			return rc;
		} finally {
			// The process is stopped even when reading or waiting throws.
			p.destroy();
		}
	}

	private static void copy(InputStream in, OutputStream out) {
		try {
			in.transferTo(out);
		} catch (Exception e) {
			Log.debug(GPG.class, "GPG output read failed: " + e.getMessage());
		}
	}
}
