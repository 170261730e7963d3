/*
 * Shows a modal dialog for renaming the key in the selected row of a caller's table, then copies
 * the new name into a second table. The constructor reads the selected row, picks the column that
 * holds the name and runs its own event loop until the shell is disposed. OK calls renameKey,
 * which rejects an empty name or one already used by another row, sends an "_RK" request and, on
 * success, writes the name into both tables. The dialog closes only when renameKey returns true,
 * so validation and server errors leave it open for another try.
 */
package com.norsalor.bridgegate.gui.screen.repository;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.connection.GUIServletConnection;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class RenameTradingPartnerKeyDialog {

	Shell shell;

	Text txtName;

	/**
	 * The table the user picked a row in; otherTable is updated at the same row index.
	 */
	Table table;
	Table otherTable;

	Display display = (Display) Session.getAttribute("DISPLAY");

	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client = ClientController.getInstance();

	/**
	 * Requires t to have a selected row and a column at index 2, because both are read before the
	 * shell is shown.
	 */
	public RenameTradingPartnerKeyDialog(Table t, Table ot) {
		table = t;
		otherTable = ot;

		Display display = (Display) Session.getAttribute("DISPLAY");
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		} else {
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}
		shell.setSize(320, 150);
		shell.setImage(ImageManager.imgApplicationIcon16);

		// The bounds give 320 by 150, which the helpers use to center the dialog.
		Rectangle rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);

		// Escape disposes the shell like Cancel, ending the constructor's event loop.
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE)
					shell.dispose();
			}
		});

		// Page header

		Label lblTitle = new Label(shell, SWT.NULL);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_RENAME_KEY_TIT"));

		Label lblDescription = new Label(shell, SWT.NULL);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_RENAME_KEY_DESC"));

		Label lblBlackLine = new Label(shell, SWT.NULL);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		Label lblBlueSwoosh = new Label(shell, SWT.NULL);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		final Label lblName = new Label(shell, SWT.NULL);
		lblName.setText(LocalizedText.getLocalizedString("LBL_KEY_NAME"));

		// Column 2 holds the key name when the unique column is shown, else column 1 (column 2
		// then has no header); the item is kept so OK sends the name as it was when the dialog
		// opened.
		final TableItem item = table.getSelection()[0];
		final int nameColumn = table.getColumn(2).getText().length() > 0 ? 2 : 1;

		txtName = new Text(shell, SWT.BORDER);
		// Input is capped at 200 characters.
		txtName.setTextLimit(200);
		txtName.setText(item.getText(nameColumn));
		txtName.selectAll();

		final Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText(LocalizedText.getLocalizedString("BTN_OK"));
		okButton.setData("isButton", "true");

		okButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The item still holds the original name here because the table is changed only
				// after the server reports success; the shell is disposed only when renameKey
				// returns true.
				if (renameKey(item.getText(nameColumn), nameColumn))
					shell.dispose();
			}
		});

		Button cancelButton = new Button(shell, SWT.PUSH);
		cancelButton.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		cancelButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				shell.dispose();
			}
		});

		// The layout places the same header, swoosh, black line, centered name row and
		// bottom-right buttons as the partner rename dialog, using identical offsets.
		FormLayout form = new FormLayout();
		shell.setLayout(form);

		FormData data = null;

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(100, -47);
		data.height = 40;
		lblBlueSwoosh.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, -47);
		data.height = 20;
		lblTitle.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTitle, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, -47);
		data.height = 20;
		lblDescription.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBlueSwoosh, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(50, 0);
		data.left = new FormAttachment(2, 0);
		lblName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(50, 0);
		data.left = new FormAttachment(lblName, 5);
		data.width = 140;
		txtName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.left = new FormAttachment(100, -75);
		data.height = 22;
		data.width = 70;
		cancelButton.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(cancelButton, -4);
		data.height = 22;
		data.width = 70;
		okButton.setLayoutData(data);

		// Enter in the text field triggers OK.
		shell.setDefaultButton(okButton);

		shell.open();

		Utils.changeStyles(shell);
		// Dispatches events until OK, Cancel or Escape disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Returns false on validation or server failure, or an exception, to keep the dialog open;
	 * returns true after success.
	 */
	private boolean renameKey(String oldName, int nameColumn) {
		String newName = txtName.getText();
		// An empty name keeps the dialog open without contacting the server.
		if (newName.length() == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NEW_NM_FOR_KEY"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}

		// Every row except the selected one is compared ignoring case: with rows "A" and "B" and
		// row 0 selected, entering "b" is rejected, while entering "a" passes because only the
		// row's own name matches.
		int selectedItemIdx = table.getSelectionIndex();
		TableItem[] items = table.getItems();
		if ((items != null) && (items.length > 0)) {
			for (int i = 0; i < items.length; i++) {
				if (i != selectedItemIdx) {
					TableItem thisItem = items[i];
					String thisName = thisItem.getText(nameColumn);
					if (newName.toLowerCase().equals(thisName.toLowerCase())) {
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("BOX_NAME_ALREADY_EXISTS"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						return false;
					}
				}
			}
		}

		try {
			String license = (String) Session.getAttribute("ACCOUNT_NAME");

			// The server reads these by position: new name, old name, account, user@local-IP;
			// unlike the partner rename, no group is sent.
			ArrayList params = new ArrayList();
			params.add(newName);
			params.add(oldName);
			params.add(license);
			params.add(ClientController.getLastLoginUserName() + "@" + Session.getLocalIPAddress());

			// RK = Rename Key.
			ArrayList portalReturnValues = GUIServletConnection.sendRequest("_RK", params);
			// A null, blank or "_X0" status counts as failure; returning false keeps the dialog
			// open for a retry.
			String success = (String) portalReturnValues.get(0);
			if ((success == null) || (success.trim().length() == 0) || (success.equals("_X0"))) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_SAVING__TRY_AGAIN"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return false;
			}

			// The selection is read again here; the application-modal shell keeps the user from
			// changing it while the dialog is open.
			TableItem item = table.getSelection()[0];
			item.setText(nameColumn, newName);

			// Rows in otherTable are assumed to line up with table by index, and there the key
			// name is in column 0.
			int index = table.getSelectionIndex();
			TableItem otherItem = otherTable.getItem(index);
			otherItem.setText(0, newName);

		} catch (Exception e) {
			e.printStackTrace();
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_SAVING__TRY_AGAIN"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}

		// Reached only after the server accepted the rename and both tables show the new name.
		return true;
	}

}
