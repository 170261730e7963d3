package com.norsalor.bridgegate.web4.servlet;

import com.norsalor.bridgegate.connection.GUIServletConnection;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Server side client of a BridgeGate portal servlet (for example {@code <serverUrl>/portal/gui}):
 * sends one command code with its parameters and returns the response lines.
 */
public class PortalConnection {

	public static ArrayList<String> sendRequest(String serverURL, String code, ArrayList<String> parameters) throws IOException {
		// Sent through GUIServletConnection.sendAnonymousRequest; any IOException it raises
		// reaches the caller.
		return GUIServletConnection.sendAnonymousRequest(serverURL, code, parameters);
	}
}
