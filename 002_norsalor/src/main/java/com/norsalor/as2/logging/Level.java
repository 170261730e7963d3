package com.norsalor.as2.logging;

/**
 * Levels of the AS2 server log, from the most detailed to errors, each written at the matching
 * level of the server log.
 */
public enum Level {
	/**
	 * FINEST and FINE map to log4j TRACE and DEBUG. The constants run from most to least detailed.
	 */
	FINEST(org.apache.logging.log4j.Level.TRACE),
	FINE(org.apache.logging.log4j.Level.DEBUG),
	INFO(org.apache.logging.log4j.Level.INFO),
	WARNING(org.apache.logging.log4j.Level.WARN),
	ERROR(org.apache.logging.log4j.Level.ERROR);

	/**
	 * Package-private, so only code in this package, such as LogManager, reads it.
	 */
	final org.apache.logging.log4j.Level serverLevel;

	Level(org.apache.logging.log4j.Level serverLevel) {
		this.serverLevel = serverLevel;
	}
}
