package com.norsalor.as2;

/**
 * The running AS2 server: what its parts share.
 */
public interface Session {
	/** The banner the server shows when it starts. */
	String TITLE = "BridgeGate AS2 Server";
}
