package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.adapter.DBAdapter;
import com.norsalor.bridgegate.adapter.FTPAdapter;
import com.norsalor.bridgegate.gui.comp.GenericScrollableMessageDialog;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.CommentItem;

import java.util.HashMap;

/**
 * Tests the connection an adapter screen is set up for and shows what happened. A database is
 * connected to with its driver, URL, user and password; FTP connects and logs in through the
 * server's FTP adapter (FTPS with SSL, SFTP with SSH). Other types have no test.
 */
public class TestConnectionDialog {

	public TestConnectionDialog(String type, HashMap attributeMap) {
		String result;
		if ("DATABASE".equals(type)) {
			DBAdapter adapter = new DBAdapter();
			// The adapter gets its own copy of the entries, so whatever it puts into its map
			// leaves the screen's attribute map unchanged.
			adapter.setAdapterAttributeMap(new HashMap<String, Object>(attributeMap));
			result = adapter.testConnection();
		} else if ("FTP".equals(type)) {
			FTPAdapter adapter = new FTPAdapter();
			adapter.setAdapterAttributeMap(new HashMap<String, Object>(attributeMap));
			// The FTP adapter reports its steps as status messages on a work flow item. This
			// throwaway item collects them so they can be shown, one per line, before the outcome.
			CommentItem item = new CommentItem();
			adapter.setWorkFlowItem(item);
			String outcome = adapter.testConnection();
			result = LocalizedText.expandCoreSubString(item.getStatusMessagesFormatted("\n")) + outcome;
		} else {
			// Types without a test show only the button caption, the type and a dash.
			result = LocalizedText.getLocalizedString("BTN_TEST_CONNECTION") + ": " + type + " -";
		}
		new GenericScrollableMessageDialog(LocalizedText.getLocalizedString("BTN_TEST_CONNECTION"), result);
	}
}
