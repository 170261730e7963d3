/*
 * Shows the login server list in a two-column table (URL, alias) backed by the HashMap entries
 * from ClientController. Selecting a row puts its alias in a text field, and typing there writes
 * the alias into both the row and its map. Delete removes the selected map from the list, and OK
 * hands the list back through save, which also rebuilds the login server combo; Cancel and the
 * window close only dispose the shell. The constructor runs its own event loop, so it returns only
 * after the dialog is gone, and a dispose listener clears the session marker however it closes.
 */
package com.norsalor.bridgegate.gui.screen.login;

import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Lets the user remove servers from the login server list and give them aliases. OK stores the
 * list and refills the login dialog's server combo; only one such dialog is open at a time (the
 * session attribute SERVER_REMOVE_DIALOG_VISIBLE).
 */
public class ServerDialog {

	private final Shell shell;
	private final Combo cmbServer;
	private final boolean showAlias;
	/**
	 * Entries are HashMaps with URL and ALIAS strings, and the table rows hold these same maps as
	 * their data, so alias edits change the entries in place.
	 */
	private final ArrayList servers = ClientController.getAvailableServers();
	private Table table;
	private Text txtAlias;

	public ServerDialog(Combo cmbServer, boolean showAlias) {
		this.cmbServer = cmbServer;
		this.showAlias = showAlias;
		Display display = (Display) Session.getAttribute("DISPLAY");
		// Marks a dialog as open; the dispose listener below clears the marker again.
		Session.setAttribute("SERVER_REMOVE_DIALOG_VISIBLE", this);

		// Application modal over the combo's window, so the login dialog cannot be used while this
		// one is open.
		shell = new Shell(cmbServer.getShell(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setText(LocalizedText.getLocalizedString("LBL_SERVER"));
		shell.setImage(ImageManager.imgApplicationIcon16);
		shell.setSize(520, 320);
		Rectangle rect = shell.getBounds();
		shell.setLocation(XMLEditor.getCenterXofWorkbench(rect.width), XMLEditor.getCenterYofWorkbench(rect.height));
		shell.addListener(SWT.Dispose, e -> Session.setAttribute("SERVER_REMOVE_DIALOG_VISIBLE", null));

		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		table.setHeaderVisible(true);
		TableColumn colUrl = new TableColumn(table, SWT.NONE);
		colUrl.setText(LocalizedText.getLocalizedString("LBL_URL"));
		colUrl.setWidth(300);
		TableColumn colAlias = new TableColumn(table, SWT.NONE);
		colAlias.setText(LocalizedText.getLocalizedString("BTN_ALIAS_SERV"));
		colAlias.setWidth(180);
		for (Object o : servers) {
			HashMap server = (HashMap) o;
			TableItem item = new TableItem(table, SWT.NONE);
			// Each entry must carry an ALIAS string, since trim on a missing one throws and stops
			// the dialog from being built.
			item.setText(new String[] { (String) server.get("URL"), ((String) server.get("ALIAS")).trim() });
			item.setData(server);
		}

		Label lblAlias = new Label(shell, SWT.NONE);
		lblAlias.setText(LocalizedText.getLocalizedString("BTN_ALIAS_SERV"));
		txtAlias = new Text(shell, SWT.BORDER);
		// Setting the text fires the Modify listener below, which writes the same alias back to
		// the row and its map.
		table.addListener(SWT.Selection, e -> txtAlias.setText(table.getSelection()[0].getText(1)));
		txtAlias.addListener(SWT.Modify, e -> {
			if (table.getSelectionCount() == 1) {
				TableItem item = table.getSelection()[0];
				// The cell gets the text as typed, but the map gets it trimmed, with a blank alias
				// stored as one space. For example, two spaces show as blank and are saved as " ".
				item.setText(1, txtAlias.getText());
				((HashMap) item.getData()).put("ALIAS", txtAlias.getText().trim().length() == 0 ? " " : txtAlias.getText().trim());
			}
		});

		Button btnDelete = new Button(shell, SWT.PUSH);
		btnDelete.setText(LocalizedText.getLocalizedString("BTN_DEL_SERVER"));
		btnDelete.addListener(SWT.Selection, e -> {
			for (TableItem item : table.getSelection()) {
				// ArrayList.remove matches by equals, and HashMap equality compares contents, so
				// when two entries hold the same URL and alias the first of them is removed.
				servers.remove(item.getData());
				item.dispose();
			}
			// Nothing is selected after the dispose, so clearing the field writes to no map.
			txtAlias.setText("");
		});

		Button btnOk = new Button(shell, SWT.PUSH);
		btnOk.setText(LocalizedText.getLocalizedString("BTN_OK"));
		btnOk.addListener(SWT.Selection, e -> save());

		Button btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener(SWT.Selection, e -> shell.dispose());

		shell.setLayout(new FormLayout());
		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		// The table fills the space left of the delete button and above the alias row.
		data.right = new FormAttachment(btnDelete, -10);
		data.bottom = new FormAttachment(txtAlias, -10);
		table.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.width = 100;
		btnDelete.setLayoutData(data);

		data = new FormData();
		data.bottom = new FormAttachment(btnOk, -13);
		data.left = new FormAttachment(0, 10);
		lblAlias.setLayoutData(data);

		data = new FormData();
		data.bottom = new FormAttachment(btnOk, -10);
		data.left = new FormAttachment(lblAlias, 10);
		data.right = new FormAttachment(btnDelete, -10);
		txtAlias.setLayoutData(data);

		data = new FormData();
		data.bottom = new FormAttachment(100, -10);
		data.right = new FormAttachment(btnCancel, -10);
		data.width = 100;
		btnOk.setLayoutData(data);

		data = new FormData();
		data.bottom = new FormAttachment(100, -10);
		data.right = new FormAttachment(100, -10);
		data.width = 100;
		btnCancel.setLayoutData(data);

		// Pressing Enter in the dialog triggers OK.
		shell.setDefaultButton(btnOk);
		shell.open();
		Utils.changeStyles(shell);

		// A nested event loop on the session display; control returns to the caller once OK,
		// Cancel or the window close disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/** Stores the list and refills the server combo as the login dialog fills it. */
	private void save() {
		ClientController.setAvailableServers(servers);
		// The shown text is read before setItems replaces the items and is put back afterwards, so
		// the server the user had shown stays shown, even one just deleted.
		String text = cmbServer.getText();
		cmbServer.setItems(Session.getAvailableServersForCombo(showAlias));
		// The items are rebuilt from scratch, so the separator and the offline entry must be added
		// again after the servers.
		cmbServer.add("----------------------");
		cmbServer.add(LocalizedText.getLocalizedString("OFF_LINE_MODE"));
		cmbServer.setText(text);
		shell.dispose();
	}

	public void setFocus() {
		shell.setFocus();
	}
}
