package com.norsalor.bridgegate.adapter.msmq;

import org.jinterop.dcom.common.JISystem;

/**
 * Prepares J-Interop once before the first DCOM session: COM classes are resolved by their
 * ProgId on the remote host.
 */
final class NTLMLoader {
	private static boolean loaded = false;

	private NTLMLoader() {
	}

	static synchronized void load() {
		// The lock and the flag make the setting happen only on the first call.
		if (!loaded) {
			JISystem.setAutoRegisteration(true);
			loaded = true;
		}
	}
}
