package com.norsalor.bridgegate.connection.bgproxy;

import java.io.File;

/**
 * Requests a BridgeGate server sends through the BG proxy to the AS2 server, and the local
 * folders where the files moved that way are kept. Each path ends with a separator.
 */
public final class BGProxyConstants {

	private BGProxyConstants() {
	}

	public enum ACTION {
		LISTAS2INBOX, GET, PUT, DEL, DELFILE
	}

	/** Stands in for the file name of a request that names none. */
	public static final String nul = "NUL";

	/**
	 * Computed once from java.io.tmpdir when the class loads; changing that property later does
	 * not move these folders.
	 */
	public static final String AS2SERVER_BGPROXY_ROOT_PATH = System.getProperty("java.io.tmpdir") + File.separator
			+ "bgproxy" + File.separator + "as2server" + File.separator;
	public static final String LOCAL_AS2SERVER_INBOX_PATH = AS2SERVER_BGPROXY_ROOT_PATH + "inbox" + File.separator;
	public static final String LOCAL_AS2SERVER_OUTBOX_PATH = AS2SERVER_BGPROXY_ROOT_PATH + "outbox" + File.separator;
	/**
	 * The error folder lies inside the inbox folder.
	 */
	public static final String LOCAL_AS2SERVER_ERRORBOX_PATH = LOCAL_AS2SERVER_INBOX_PATH + "error" + File.separator;
}
