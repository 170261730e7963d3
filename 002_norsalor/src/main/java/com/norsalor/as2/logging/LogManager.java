package com.norsalor.as2.logging;

import com.norsalor.util.log.Log;

/**
 * The log of the AS2 server; messages go to the server log under this class.
 */
public final class LogManager {
	private static final LogManager instance = new LogManager();

	private LogManager() {
	}

	public static LogManager getLogManager() {
		return instance;
	}

	public void log(Level level, String message) {
		// Every entry is logged under LogManager.class, whichever class made the call.
		Log.log(level.serverLevel, "", LogManager.class, message);
	}
}
