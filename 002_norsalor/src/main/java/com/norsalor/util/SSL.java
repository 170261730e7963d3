package com.norsalor.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keystore helpers for the SSL settings.
 */
public final class SSL {

	private SSL() {
	}

	/**
	 * The aliases of the private key entries (the ones a server or client can present) in a JKS
	 * keystore read from the stream.
	 */
	public static List<String> getKeyAliases(InputStream in, String password) throws GeneralSecurityException, IOException {
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(in, password == null ? null : password.toCharArray());
		List<String> aliases = new ArrayList<String>();
		for (String alias : Collections.list(ks.aliases())) {
			// isKeyEntry is true for private and secret key entries; a certificate-only entry
			// never is.
			if (ks.isKeyEntry(alias)) {
				aliases.add(alias);
			}
		}
		return aliases;
	}
}
