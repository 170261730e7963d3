/*
 * Shows a SQL string in an editable text area, lets the user pick a character encoding, and runs
 * the text as a query against the data connection chosen on the inbound template properties
 * screen. The rows go to a DatabaseRecordViewerDialog as a list: the first entry is the list of
 * column names and each later entry is one row's values, up to 500 rows. The open instance is
 * stored under the session key "DatabaseSQLPreviewDialog", so a second construction only focuses
 * the existing dialog; closing by window, Escape or Done clears that key. The constructor runs its
 * own event loop and returns only after the shell is disposed.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.inbound.InboundSash;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.EncodingUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class shows SQL given as constructor argument to the user in the Copy-n-Paste fashion
 * and lets the user execute it.
 */
public class DatabaseSQLPreviewDialog {
	Shell shell;
	/**
	 * Its displayed text is mapped back to a GUI key in executeSQL; the key DEFAULT_ENCODING means
	 * no explicit decoding.
	 */
	Combo cmbEncoding;
	Button btnDone;
	Button btnExecuteSQL;
	Label lblStatus;
	/**
	 * Read again at execution time, so edits the user makes to the SQL are what gets run.
	 */
	Text txtArea;

	/**
	 * Builds, lays out and opens the dialog, then blocks in a local event loop until the shell is
	 * disposed.
	 */
	public DatabaseSQLPreviewDialog(String sql) {
		// Only one preview dialog at a time: an existing one gets focus and this instance builds
		// no shell.
		if (Session.getAttribute("DatabaseSQLPreviewDialog") != null) {
			try {
				DatabaseSQLPreviewDialog existingDialog = (DatabaseSQLPreviewDialog) Session.getAttribute("DatabaseSQLPreviewDialog");
				existingDialog.requestFocus();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		Display display = (Display) Session.getAttribute("DISPLAY");
		// Registered before the widgets are built, so every later close path must reset the key to
		// null to allow a new dialog.
		Session.setAttribute("DatabaseSQLPreviewDialog", this);
		shell = new Shell(display);

		shell.setText(LocalizedText.getLocalizedString("BOX_SQL_PREVIEW"));
		shell.setSize(600, 350);
		shell.setImage(ImageManager.imgApplicationIcon16);

		//place dialog on the workbench's center
		display.getBounds();
		// Uses the size set just above to centre the shell on the workbench.
		Rectangle rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);

		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				Session.setAttribute("DatabaseSQLPreviewDialog", null);
			}
		});

		// Disposing a shell in code sends no close event, so the Escape path clears the session
		// key itself.
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					Session.setAttribute("DatabaseSQLPreviewDialog", null);
					shell.dispose();
				}
			}
		});


		txtArea = new Text(shell, SWT.WRAP | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER);
		txtArea.setText(sql);

		Label lblEncoding = new Label(shell, SWT.NONE);
		lblEncoding.setText(LocalizedText.getLocalizedString("LBL_ENCODING_TO_EXECUTE_SQL"));

		cmbEncoding = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
		cmbEncoding.setItems(EncodingUtil.getGetDataEncodings());
		// Defaults to the first encoding the utility returns.
		cmbEncoding.select(0);

		btnExecuteSQL = new Button(shell, SWT.PUSH);
		btnExecuteSQL.setText(LocalizedText.getLocalizedString("BTN_EXECUTE_SQL"));
		btnExecuteSQL.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				executeSQL();
			}
		});

		lblStatus = new Label(shell, SWT.NONE);
		lblStatus.setText("                       ");

		btnDone = new Button(shell, SWT.PUSH);
		btnDone.setText(LocalizedText.getLocalizedString("BTN_DONE"));
		btnDone.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Session.setAttribute("DatabaseSQLPreviewDialog", null);
				shell.dispose();
			}
		});

		FormLayout form = new FormLayout();
		shell.setLayout(form);

		// The text area fills the shell except a 70 pixel strip at the bottom for the encoding row
		// and the buttons.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -70);
		txtArea.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtArea, 8);
		data.left = new FormAttachment(0, 10);
		lblEncoding.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtArea, 5);
		data.left = new FormAttachment(lblEncoding, 6);
		data.right = new FormAttachment(100, -10);
		cmbEncoding.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbEncoding, 10);
		data.left = new FormAttachment(0, 10);
		data.height = 22;
		btnExecuteSQL.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbEncoding, 10);
		data.right = new FormAttachment(100, -10);
		data.height = 22;
		data.width = 100;
		btnDone.setLayoutData(data);


		// The status label stretches between the two buttons, 15 pixels below the encoding combo.
		data = new FormData();
		data.top = new FormAttachment(cmbEncoding, 15);
		data.left = new FormAttachment(btnExecuteSQL, 5);
		data.right = new FormAttachment(btnDone, -5);
		lblStatus.setLayoutData(data);

		// Pressing Enter triggers Done.
		shell.setDefaultButton(btnDone);

		shell.open();
		Utils.changeStyles(shell);
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
	public void requestFocus() {
		shell.setFocus();
	}

	/**
	 * Runs the text area's SQL as a query, reads up to 500 rows as strings, and opens a record
	 * viewer; every failure ends in an error box, and the JDBC objects are closed in the finally
	 * block on every path.
	 */
	private void executeSQL() {
		String sql = txtArea.getText();
		// Empty text does nothing and shows no message.
		if (sql.length() == 0) return;
		String encoding = LocalizedText.getGUIKey(cmbEncoding.getText());
		// A null encoding makes the row loop use getString for every column.
		if (encoding.equals("DEFAULT_ENCODING")) encoding = null;
		//		 clear where clause
		if (sql.trim().toLowerCase().endsWith("where")) {
			sql = sql.substring(0, sql.toLowerCase().lastIndexOf("where"));
		}
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			lblStatus.setText(LocalizedText.getLocalizedString("LBL_PLEASE_WAIT") + "         ");
			// The current sash is cast to InboundSash, so outside an inbound sash this throws and
			// the catch below shows the error.
			ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
			InboundSash inboundSash = (InboundSash) currentSash;
			DataConnection dc = null;
			// A connection is looked up only when the inbound source is a database; otherwise dc
			// stays null and the error below is shown.
			if (InboundController.isDatabase()) {
				dc = Session.getDataConnectionByName("IN", inboundSash.templatePropertiesScreen.cmbDataConnection.getText());
			}
			if (dc == null) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_UNABLE_LOC_DATACONN__COULD_NOT_CONNECT"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				// Resets the inbound screen's connect button to its enabled, default-labelled
				// state.
				inboundSash.templatePropertiesScreen.btnConnect.setEnabled(true);
				inboundSash.templatePropertiesScreen.btnConnect.setText(LocalizedText.getLocalizedString("BTN_CONNECT_TO_SEL_DB"));
				return;
			}
			HashMap props = dc.getProps();
			// The pool instance for these properties is created before a connection is taken from
			// it.
			DBPool.createInstance(props);
			con = DBPool.getConnection(props);

			stmt = con.createStatement();
			rs = stmt.executeQuery(sql);
			ArrayList fieldsInSQL = extractFieldsFromSQL(rs);
			ArrayList recordsReturned = new ArrayList();
			// The header row of column names goes in first, ahead of any data rows.
			recordsReturned.add(fieldsInSQL);
			ArrayList list = null;
			int rowCount = 0;
			int rowLimit = 500;
			while (rs.next()) {
				list = new ArrayList();
				for (int i = 0; i < fieldsInSQL.size(); i++) {
					try {
						String col = (String) fieldsInSQL.get(i);
						boolean isString = false;
						// string type fields are decoded from raw bytes so they are kept exactly as they are
						String dbtype = rs.getMetaData().getColumnTypeName(i+1);
						if (dbtype != null) {
							dbtype = dbtype.toLowerCase();
							if (dbtype.indexOf("char") > -1 || dbtype.indexOf("text") > -1 || dbtype.indexOf("blob") > -1) {
								isString = true;
							}
						}
						// String columns are decoded from raw bytes with the chosen encoding;
						// other types, or no chosen encoding, use getString.
						if (encoding != null && isString) {
							// Bytes are read by column index, like other types, so aliased or
							// duplicate column names read the right column.
							byte[] bytes = rs.getBytes(i + 1);
							if (bytes == null) {
								list.add(null);
							}
							else {
								String decoded = new String(bytes, encoding);
								list.add(decoded); 
							}
						}
						else {
							list.add(rs.getString(i + 1));
						}
					}
					// java.sql.SQLException: Cannot convert value '0000-00-00 00:00:00' from column 0 to TIMESTAMP
					catch (SQLException e) {
						// A zero timestamp the driver cannot convert is kept as that literal text.
						if (e.getMessage().indexOf("Cannot convert value '0000-00-00 00:00:00'") != -1) {
							// keep the zero date as plain text
							list.add("0000-00-00 00:00:00");
						}

					}
				}
				// Shows the number of rows read before this one, so the first row shows 0.
				lblStatus.setText(LocalizedText.getLocalizedString("LBL_PLEASE_WAIT") + " (" + rowCount + ")");
				recordsReturned.add(list);
				rowCount++;
				// With rowLimit 500 the loop stops once the 500th row is added, giving 501 entries
				// counting the header.
				if (rowCount >= rowLimit) break;
			}

			lblStatus.setText(rowCount + " " + LocalizedText.getLocalizedString("LBL_RECORDS_RETURNED"));
			new DatabaseRecordViewerDialog(recordsReturned);

		}
		catch (Exception e) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR") + ":\n\n" + e.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			e.printStackTrace();
		}
		finally {
			// Also runs after the early return when no connection is found, with all three objects
			// still null.
			DBUtils.closeDBObjects(rs, stmt, con);
		}
	}

	/**
	 * Returns the result set's column names in order, from 1 to the column count; on an exception
	 * it returns the names gathered so far, possibly none.
	 */
	ArrayList extractFieldsFromSQL(ResultSet rs) {
		ArrayList retVal = new ArrayList();
		try {
			int columnCount = rs.getMetaData().getColumnCount();
			for (int i = 1; i <= columnCount; i++) {
				retVal.add(rs.getMetaData().getColumnName(i));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}
}
