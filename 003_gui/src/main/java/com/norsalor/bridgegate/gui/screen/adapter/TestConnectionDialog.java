package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.adapter.DBAdapter;
import com.norsalor.bridgegate.gui.comp.GenericScrollableMessageDialog;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;

/**
 * Tests the connection an adapter screen is set up for and shows what happened. A database is
 * connected to with its driver, URL, user and password; for FTP the host of the connection string
 * is reached on the FTP (or, with SSH, the SFTP) port. Other types have no test.
 */
public class TestConnectionDialog {

	public TestConnectionDialog(String type, HashMap attributeMap) {
		String result;
		if ("DATABASE".equals(type)) {
			DBAdapter adapter = new DBAdapter();
			adapter.setAdapterAttributeMap(new HashMap<String, Object>(attributeMap));
			result = adapter.testConnection();
		} else if ("FTP".equals(type)) {
			result = reach((String) attributeMap.get("CONNECTIONSTRING"), "TRUE".equals(attributeMap.get("SSH")) ? 22 : 21);
		} else {
			result = LocalizedText.getLocalizedString("BTN_TEST_CONNECTION") + ": " + type + " -";
		}
		new GenericScrollableMessageDialog(LocalizedText.getLocalizedString("BTN_TEST_CONNECTION"), result);
	}

	/** host or host:port */
	private static String reach(String connection, int defaultPort) {
		if (connection == null || connection.trim().isEmpty()) {
			return LocalizedText.getLocalizedString("LBL_CONNECTING_TO_SERVER") + " -";
		}
		String host = connection.trim();
		int port = defaultPort;
		if (host.lastIndexOf(':') > 0) {
			try {
				port = Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
				host = host.substring(0, host.lastIndexOf(':'));
			} catch (NumberFormatException e) {
			}
		}
		StringBuilder sb = new StringBuilder(LocalizedText.getLocalizedString("LBL_CONNECTING_TO_SERVER") + " " + host + ":" + port + "\n");
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), 10000);
			sb.append("OK");
		} catch (Exception e) {
			sb.append(e.toString());
		}
		return sb.toString();
	}
}
