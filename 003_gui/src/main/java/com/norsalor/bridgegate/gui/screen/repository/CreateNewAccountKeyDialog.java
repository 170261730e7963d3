/*
 * Creates a new account key through a modal SWT dialog tied to a caller's table. The constructor
 * builds the widgets, opens the shell and blocks in the event loop until it is disposed. OK calls
 * createNewKey, which rejects an empty name or one matching the first column of any table row,
 * ignoring case. It then sends the create request with account, group and user@IP, and on an
 * accepted reply appends a row to the table. The dialog closes only when createNewKey returns
 * true, so the user can correct the name after any error; Escape and Cancel close it without
 * saving.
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

public class CreateNewAccountKeyDialog {

	Shell shell;

	Text txtName;

	/**
	 * Caller-owned table: its first column supplies the names for the duplicate check, and each
	 * new key is appended here as a row.
	 */
	Table table;

	Display display = (Display) Session.getAttribute("DISPLAY");

	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client = ClientController.getInstance();

	/**
	 * Like the partner dialog, this constructor returns only once the shell has been disposed.
	 */
	public CreateNewAccountKeyDialog(Table t) {

		table = t;

		Display display = (Display) Session.getAttribute("DISPLAY");

		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.BORDER
				| SWT.APPLICATION_MODAL);


		if("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		} else {
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}

		shell.setSize(320, 150);
		shell.setImage(ImageManager.imgApplicationIcon16);

		// Escape disposes the shell without creating a key.
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					shell.dispose();
				}
			}
		});

		// The bounds are read after setSize, so the dialog is centered on the workbench at its
		// 320x150 size.
		Rectangle rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);

		// create all the widgets

		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_NEW_KEY_TIT"));

		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_NEW_KEY_DESC"));

		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		Label lblName = new Label(shell, SWT.NONE);
		lblName.setText(LocalizedText.getLocalizedString("LBL_KEY_NAME"));

		// Starts empty, unlike the copy dialog, which prefills the old name.
		txtName = new Text(shell, SWT.BORDER);

		Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText(LocalizedText.getLocalizedString("BTN_OK"));
		okButton.setData("isButton", "true");
		okButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Keeping the shell open on false leaves the typed name in place for another try.
				if (createNewKey()) {
					shell.dispose();
				}
			}
		});

		Button cancelButton = new Button(shell, SWT.PUSH);
		cancelButton.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		cancelButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				shell.dispose();
			}
		});

		FormLayout form = new FormLayout();
		shell.setLayout(form);

		FormData data = null;

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		// The swoosh occupies the rightmost 47 pixels of the header, and the title and description
		// end where it begins.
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
		// Cancel sits 75 pixels in from the right edge; OK is placed 4 pixels to its left.
		data.left = new FormAttachment(100, -74 - 1);
		data.height = 22;
		data.width = 70;
		cancelButton.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(cancelButton, -4);
		data.height = 22;
		data.width = 70;
		okButton.setLayoutData(data);

		shell.setDefaultButton(okButton);

		shell.open();
		Utils.changeStyles(shell);

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Returns false on a blank name, a duplicate, a server failure or an exception, which keeps the
	 * dialog open; true after a successful save.
	 */
	private boolean createNewKey() {
		String name = txtName.getText();

		// Only an empty string is refused here; whitespace is not trimmed before the checks or the
		// request.
		if (name.length() == 0) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);

			box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NM_FOR_NEW_TRADE_PARTNER"));

			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();

			return false;
		}

		// Duplicates are checked against the rows currently shown in the table, not against server
		// data.
		TableItem[] items = table.getItems();

		if (items != null && items.length > 0) {

			for (int t = 0; t < items.length; t++) {

				TableItem thisItem = items[t];

				String thisName = thisItem.getText(0);

				// Both sides are lowercased, so "Key1" and "KEY1" count as the same name.
				if(name.toLowerCase().equals(thisName.toLowerCase())) {

					MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);

					box.setMessage(LocalizedText.getLocalizedString("BOX_NAME_ALREADY_EXISTS"));

					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();

					return false;

				}
			}
		}

		try {

			String license = (String)Session.getAttribute("ACCOUNT_NAME");

			// Falls back to "NA" when the session has no group.
			String groupName = "NA";

			if(null != Session.getAttribute("groupName")){
				groupName = (String)Session.getAttribute("groupName");
			}

			// Sent in this order: key name, account, group, user@local-IP.
			ArrayList params = new ArrayList();
			params.add(name);

			params.add(license);
			params.add(groupName);
			params.add(ClientController.getLastLoginUserName()  + "@" + Session.getLocalIPAddress());


			ArrayList portalReturnValues = GUIServletConnection.sendRequest("_NAK", params);

			// Stays null for a null or empty reply, which routes that case into the failure branch
			// below instead of throwing.
			String success = null;

			if(portalReturnValues != null && !portalReturnValues.isEmpty()){
				success = (String)portalReturnValues.get(0);
			}

			if(success == null || success.trim().length() == 0 || success.equals("_X0")){

				MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);

				box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_SAVING__TRY_AGAIN"));

				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();

				return false;
			}


			// The row is added only after the server accepts the key; its second column starts as
			// an empty string.
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0, name);
			item.setText(1, "");
		}
		catch (Throwable t) {
			t.printStackTrace();

			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);

			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_SAVING__TRY_AGAIN"));

			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();

			return false;
		}

		return true;
	}
}
