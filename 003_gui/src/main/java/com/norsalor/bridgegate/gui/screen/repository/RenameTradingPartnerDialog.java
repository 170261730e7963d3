/*
 * Shows a modal dialog where the user enters a new name for a trading partner, checks it, asks the
 * server to rename the partner, and then shows the change in two name lists supplied by the
 * caller. The constructor builds and lays out the shell, then runs its own event loop, so it
 * returns only after OK, Cancel or Escape has disposed the shell. OK calls renamePartner, which
 * rejects an empty name and rejects a name equal to the old one or to a session-held known name
 * (checked by checkTpNameAlreadyExists). It then sends an "_RTP" request and, on success, swaps
 * the name in both lists before calling updateValueForThisKey to store the new name under the
 * TP_NAME key.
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
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RenameTradingPartnerDialog {

	Shell shell;

	Text txtName;

	/**
	 * Caller-owned lists of partner names; after a successful rename, each has the old entry
	 * removed and the new one added and selected.
	 */
	List list;
	List otherList;

	Display display = (Display) Session.getAttribute("DISPLAY");

	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client = ClientController.getInstance();

	/**
	 * oldName fills the text field and is sent as the rename source; the call blocks until the
	 * dialog is closed.
	 */
	public RenameTradingPartnerDialog(String oldName, List l, List ol) {
		list = l;
		otherList = ol;

		Display display = (Display) Session.getAttribute("DISPLAY");
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// One product brand gets its own title key; every other brand uses the default title.
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		} else {
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}
		// The size is set before the bounds are read, so the centering helpers get width 320 and
		// height 150.
		shell.setSize(320, 150);
		shell.setImage(ImageManager.imgApplicationIcon16);

		Rectangle rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);

		// Escape disposes the shell just as Cancel does, which ends the event loop at the end of
		// the constructor.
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
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_RENAME_TP_TIT"));

		Label lblDescription = new Label(shell, SWT.NULL);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_RENAME_TP_DESC"));

		Label lblBlackLine = new Label(shell, SWT.NULL);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		Label lblBlueSwoosh = new Label(shell, SWT.NULL);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		final Label lblName = new Label(shell, SWT.NULL);
		lblName.setText(LocalizedText.getLocalizedString("LBL_TRADE_PARTNER_NM"));
		txtName = new Text(shell, SWT.BORDER);
		txtName.setText(oldName);
		// With the old name selected, typing replaces it instead of appending to it.
		txtName.selectAll();

		final Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText(LocalizedText.getLocalizedString("BTN_OK"));
		okButton.setData("isButton", "true");

		okButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The shell is disposed after renamePartner returns whatever the outcome, so after
				// an error box the user has to reopen the dialog to try again.
				renamePartner(oldName);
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

		// Each attachment is a percentage of the parent plus a pixel offset: left = (100, -47)
		// puts the swoosh 47 px in from the right edge, and the title and description stop at that
		// same point so they do not overlap it.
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
		// The black line hangs from the bottom of the 40 px swoosh, so it sits below the two 20 px
		// header labels stacked beside it.
		data.top = new FormAttachment(lblBlueSwoosh, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);

		data = new FormData();
		// The name label and field both start at half the client height, which keeps them on one
		// row between the header and the buttons.
		data.top = new FormAttachment(50, 0);
		data.left = new FormAttachment(2, 0);
		lblName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(50, 0);
		data.left = new FormAttachment(lblName, 5);
		data.width = 140;
		txtName.setLayoutData(data);

		data = new FormData();
		// Buttons sit 25 px above the bottom edge; Cancel starts 75 px from the right and is 70
		// wide, leaving a 5 px margin, and OK ends 4 px left of Cancel.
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

		// Pressing Enter in the text field triggers OK.
		shell.setDefaultButton(okButton);

		shell.open();

		Utils.changeStyles(shell);
		// The loop dispatches events until the shell is disposed and sleeps whenever no event is
		// waiting.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	private void renamePartner(String oldName) {
		String newName = txtName.getText();
		// An empty name shows an error and sends nothing.
		if (newName.length() == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NEW_NM_FOR_TRADE_PARTNER"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}

		// Both checks ignore case, so renaming "Alpha" to "ALPHA" counts as the same name and is
		// rejected, as is any name matching a session entry in another case.
		if (newName.equalsIgnoreCase(oldName) || checkTpNameAlreadyExists(newName)) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_DIFF_NM_FOR_TRADE_PARTNER"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}

		try {
			String license = (String) Session.getAttribute("ACCOUNT_NAME");
			// "NA" is sent when the session has no group name.
			String groupName = "NA";
			if (null != Session.getAttribute("groupName")) {
				groupName = (String) Session.getAttribute("groupName");
			}

			// The server reads these by position: new name, old name, account, group, then
			// user@local-IP.
			ArrayList params = new ArrayList();
			params.add(newName);
			params.add(oldName);
			params.add(license);
			params.add(groupName);
			params.add(ClientController.getLastLoginUserName() + "@" + Session.getLocalIPAddress());

			// RTP = Rename Trading Partner.
			ArrayList portalReturnValues = GUIServletConnection.sendRequest("_RTP", params);
			// The first reply element is the status: null, blank or "_X0" is treated as failure,
			// and the lists are left untouched.
			String success = (String) portalReturnValues.get(0);
			if ((success == null) || (success.trim().length() == 0) || (success.equals("_X0"))) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_REN__TRY_AGAIN"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}

			// add appends, so the renamed entry moves to the end of each list instead of staying
			// where the old one was.
			list.remove(oldName);
			list.add(newName);
			list.setSelection(new String[] { newName });

			otherList.remove(oldName);
			otherList.add(newName);
			otherList.setSelection(new String[] { newName });

			// A failure while storing TP_NAME is only printed, so the rename still stands and no
			// error box is shown.
			try {
				// Keep the stored trading partner name value in step with the new name.
				updateValueForThisKey(newName, "TP_NAME", newName);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e1) {
			e1.printStackTrace();
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_REN__TRY_AGAIN"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
	}

	/**
	 * Returns true only when the session holds a list of known partner names and one of them
	 * equals newName ignoring case; a missing list or any exception gives false, so the name is
	 * treated as free.
	 */
	private boolean checkTpNameAlreadyExists(String newName) {
		boolean tpNameAlreadyExists = false;

		try {
			ArrayList<String> existingTPNames = (ArrayList<String>) Session
					.getAttribute("DISTINCT_TRADING_PARTNER_NAMES");
			if (existingTPNames != null
					&& existingTPNames.stream().anyMatch(tPrtnr -> tPrtnr.equalsIgnoreCase(newName))) {
				tpNameAlreadyExists = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return tpNameAlreadyExists;
	}

	/**
	 * Sends an "_UVKTP" request only when either rights attribute equals the string "TRUE";
	 * otherwise nothing is sent and no message appears. renamePartner passes the new name as tp,
	 * so the partner is addressed by the name it has after the server rename.
	 */
	private void updateValueForThisKey(String tp, String key, String value) {
		try {
			// Only users with trading partner key rights may update stored values.
			if ("TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_KEYS"))
					|| "TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_MODIFY_VALUE_VIEW"))) {
				ArrayList params = new ArrayList();
				String license = (String) Session.getAttribute("ACCOUNT_NAME");
				// Positional order expected by the server: key, value, partner, account,
				// user@local-IP.
				params.add(key);
				params.add(value);
				params.add(tp);
				params.add(license);
				params.add(ClientController.getLastLoginUserName() + "@" + Session.getLocalIPAddress());

				// UVKTP = Update Value for this Key and Trading Partner.
				GUIServletConnection.sendRequest("_UVKTP", params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
