/*
 * Shows a modal dialog that asks for a new key name, rejects names that are empty or already in
 * the caller's table, sends the name to the server and adds a row to both caller tables when the
 * reply is not an error. The constructor builds and lays out the widgets, opens the shell and runs
 * its own event loop, so it returns only once the shell is disposed. OK, or Enter through the
 * default button, calls createNewKey, and the shell closes only when that returns true. Escape and
 * Cancel close it with no request. Every failure, whether in validation, an error reply or an
 * exception, returns false and leaves the dialog open for another try.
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

public class CreateNewTradingPartnerKeyDialog {
	Shell shell;
	Text txtName;
	/**
	 * Key table from the caller; the duplicate check reads it, and a successful create appends a
	 * row to it and selects that row.
	 */
	Table table;
	/**
	 * Second caller table, which gets a matching row with the name in column 0 and an empty column
	 * 1.
	 */
	Table otherTable;
	Display display;
	BridgeGateController bc;
	ClientController client;
	
	/**
	 * Both tables have to be live widgets, and partnerTable needs at least three columns because
	 * createNewKey reads the header of column 2.
	 */
	public CreateNewTradingPartnerKeyDialog(Table partnerTable, Table otherPartnerTable) {
		display = (Display) Session.getAttribute("DISPLAY");
		bc = BridgeGateController.getInstance();
		client = ClientController.getInstance();

		table = partnerTable;
		otherTable = otherPartnerTable;

		Display display = (Display) Session.getAttribute("DISPLAY");
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		}
		else {
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}
		shell.setSize(320, 150);
		shell.setImage(ImageManager.imgApplicationIcon16);
		// Bounds are read after setSize, so the centering helpers place the 320 by 150 dialog in
		// the middle of the workbench.
		Rectangle rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);

		// Escape disposes the shell, which ends the event loop below without sending a request.
		shell.addListener (SWT.Traverse, new Listener () {
			public void handleEvent (Event e) {
				switch (e.detail) {
				case SWT.TRAVERSE_ESCAPE:
					shell.dispose ();
				}
			}
		});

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

		txtName = new Text(shell, SWT.BORDER);
		// Input is capped at 200 characters, so the name sent to the server is never longer than
		// that.
		txtName.setTextLimit(200);

		Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText(LocalizedText.getLocalizedString("BTN_OK"));
		okButton.setData("isButton", "true");
		okButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// On false the shell stays open with the typed name still in the field, ready to
				// be corrected.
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

		// Set the layout of the page
		FormLayout form = new FormLayout ();
		shell.setLayout (form);

		FormData data;
		
		// Swoosh
		data = new FormData ();
		data.top = new FormAttachment(0,0);
		// Offset -47 puts the swoosh's left edge 47 pixels in from the right edge, at x 273 in the
		// 320-pixel shell; the title and description end at that same point.
		data.left = new FormAttachment(100,-47);
		data.height = 40;
		lblBlueSwoosh.setLayoutData(data);
		// Title
		data = new FormData ();
		data.top = new FormAttachment(0,0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100,-47);
		data.height = 20;
		lblTitle.setLayoutData(data);
		// Description
		data = new FormData ();
		data.top = new FormAttachment(lblTitle,0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100,-47);
		data.height = 20;
		lblDescription.setLayoutData(data);
		// Black line
		data = new FormData ();
		data.top = new FormAttachment(lblBlueSwoosh,0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100,0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);

		data = new FormData ();
		// Label and field both start at half the shell's height, so they sit on one row, with the
		// field 5 pixels right of the label.
		data.top = new FormAttachment(50,0);
		data.left = new FormAttachment(2, 0);
		lblName.setLayoutData(data);
		
		data = new FormData ();
		data.top = new FormAttachment(50,0);
		data.left = new FormAttachment(lblName,5);
		data.width = 140;
		txtName.setLayoutData(data);

		data = new FormData ();
		// Buttons sit 25 pixels above the bottom; Cancel starts 75 pixels from the right edge and
		// is 70 wide, and OK ends 4 pixels left of Cancel.
		data.top = new FormAttachment(100,-25);
		data.left = new FormAttachment(100,-75);
		data.height = 22;
		data.width = 70;
		cancelButton.setLayoutData(data);

		data = new FormData ();
		data.top = new FormAttachment(100,-25);
		data.right = new FormAttachment(cancelButton,-4);
		data.height = 22;
		data.width = 70;
		okButton.setLayoutData(data);

		shell.setDefaultButton(okButton);

		shell.open ();
		Utils.changeStyles(shell);

		// Blocking loop: control returns to the caller only after the shell has been disposed.
		while (!shell.isDisposed ()) {
			if (!display.readAndDispatch ()) display.sleep ();
		}
	}

	/**
	 * Returns true only after a non-error server reply, so the dialog closes only once both tables
	 * have their new row.
	 */
	private boolean createNewKey() {
		String name = txtName.getText();
		// Only a zero-length name is rejected here; the text is used as typed, with no trimming.
		if (name.length() == 0) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NM_FOR_NEW_TRADE_PARTNER"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}

		// Does the name already exist?
		// The key name is in column 2 when the unique column is shown, else in column 1 (column 2
		// then has no header). A new row is written to the same column below.
		int nameColumn = table.getColumn(2).getText().length() > 0 ? 2 : 1;
		TableItem[] items = table.getItems();
		if(items != null && items.length > 0) {
			for(int i=0; i<items.length; i++) {
				TableItem thisItem = items[i];
				String thisName = thisItem.getText(nameColumn);
				// Both sides are lowercased, so the match ignores case: typing "abc" fails when a
				// row already holds "ABC".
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
			// Three parameters are sent in this order: the name, the session's ACCOUNT_NAME value,
			// and the login user joined to the local IP address with "@".
			String license  = (String)Session.getAttribute("ACCOUNT_NAME");

			ArrayList params = new ArrayList();
			params.add(name);
			params.add(license);
			params.add(ClientController.getLastLoginUserName() + "@" + Session.getLocalIPAddress());
			ArrayList portalReturnValues = GUIServletConnection.sendRequest("_NK", params);
			String success = (String)portalReturnValues.get(0);
			// A null, blank or "_X0" first return value counts as a failed save, and no rows are
			// added.
			if (success == null || success.trim().length() == 0 || success.equals("_X0")) {
				MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_SAVING__TRY_AGAIN"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return false;
			}
			else {
				TableItem item = new TableItem(table, SWT.NULL); 
				// New rows start with "N" in the flag columns; the other table keeps the name in
				// column 0 and leaves column 1 empty.
				item.setText(0, "N");
				item.setText(1, "N");
				item.setText(nameColumn, name);
				
				// The new row becomes the only selected row in the key table.
				table.setSelection(new TableItem[] {item});
				
				// Add the new key to the other table as well
				item = new TableItem(otherTable, SWT.NULL); 
				item.setText(0, name);
				item.setText(1, "");
	
			}

		} catch(Exception e1) {
			// Any exception from the request or from reading the reply, for example an empty
			// return list making get(0) fail, is printed and reported. The method then returns
			// false so the user can try again.
			e1.printStackTrace();
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_SAVING__TRY_AGAIN"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}	
		return true;
	}
}
