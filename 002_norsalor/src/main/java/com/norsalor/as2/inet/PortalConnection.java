package com.norsalor.as2.inet;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.connection.GUIServletConnection;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The AS2 server's connection to the BridgeGate server: sends a command to its portal servlet
 * ({@code <serverUrl>/portal/gui}, or the proxy's URL on a BridgeGate proxy) and returns the
 * response lines.
 */
public class PortalConnection {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static ArrayList<String> sendRequest(String code, ArrayList parameters) throws IOException {
		// On a BridgeGate proxy the proxy's server URL is used instead of the controller's.
		String serverUrl = BridgeGateController.isBGProxy ? BridgeGateController.bgProxyServerURL : BridgeGateController.getInstance().serverUrl;
		// Avoids a double slash: both "x/bg" and "x/bg/" become "x/bg/portal/gui".
		serverUrl += serverUrl.endsWith("/") ? "portal/gui" : "/portal/gui";
		return GUIServletConnection.sendAnonymousRequest(serverUrl, code, parameters);
	}
}
