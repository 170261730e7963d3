/*
 * Copies a trading partner under a new name through a modal SWT dialog. The constructor builds the
 * widgets with the old name filled in, opens the shell and runs the event loop until it is
 * disposed, so the caller is blocked until the dialog closes. OK runs copyPartner, which checks
 * the typed name and sends the create request to the servlet. On success it adds the name to both
 * caller-supplied lists and then asks the server to carry the old partner's keys across, but only
 * when the session grants one of two rights. The shell closes after OK whatever the outcome, so
 * any error box appears just before the dialog goes away.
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class CopyTradingPartnerDialog {

	Shell shell;

	Text txtName;

	/**
	 * Caller-owned list widget: a successfully copied name is appended here and becomes its only
	 * selection.
	 */
	List list;
	/**
	 * Second caller-owned list that also receives the new name, but its selection is left alone.
	 */
	List otherList;

	Table table2;

	Display display = (Display) Session.getAttribute("DISPLAY");

	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client = ClientController.getInstance();

	Text txtLastSelectedValueTextField;

	/**
	 * Returns only after the shell is disposed, because the event loop at the end of this
	 * constructor keeps running until then.
	 */
	public CopyTradingPartnerDialog(final String oldName, List l, List ol) {

		list = l;

		otherList = ol;

		Display display = (Display) Session.getAttribute("DISPLAY");

		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.BORDER | SWT.APPLICATION_MODAL);


		// The brand string chooses between two localized window titles; every other brand gets the
		// default one.
		if("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		} else {
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}

		shell.setSize(320, 150);
		shell.setImage(ImageManager.imgApplicationIcon16);
		// The bounds are read after setSize, so the centering math uses the 320x150 size rather
		// than a default one.
		Rectangle rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);

		// Escape closes the dialog without copying anything.
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					shell.dispose();
				}
			}
		});

		// create all the widgets

		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " +LocalizedText.getLocalizedString("DIAG_COPY_TP_TIT"));

		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_RENAME_TP_DESC"));

		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		Label lblName = new Label(shell, SWT.NONE);
		lblName.setText(LocalizedText.getLocalizedString("LBL_TRADE_PARTNER_NM"));

		txtName = new Text(shell, SWT.BORDER);
		txtName.setText(oldName);
		// Selecting the prefilled old name means the first keystroke replaces it instead of
		// appending to it.
		txtName.selectAll();

		Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText(LocalizedText.getLocalizedString("BTN_OK"));
		okButton.setData("isButton", "true");
		okButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The dialog is disposed unconditionally after copyPartner, so a validation error
				// does not let the user retry in the same dialog.
				copyPartner(oldName);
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

		FormLayout form = new FormLayout();
		shell.setLayout(form);

		FormData data = null;

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		// Offset -47 from the 100% edge starts the swoosh 47 pixels from the right border; the
		// title and description stop at that same point so they do not overlap it.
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
		// Anchored to the bottom of the 40-pixel-high swoosh, so the line sits under the whole
		// header band.
		data.top = new FormAttachment(lblBlueSwoosh, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);

		data = new FormData();
		// Both the label and the text field are pinned to the vertical midpoint, which keeps them
		// on one row.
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
		// With client width W, Cancel spans W-75 to W-5. OK, 4 pixels to its left, spans W-149 to
		// W-79.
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

		// Pressing Enter in the text field fires OK.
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
	 * Validates the new name, asks the server to create the partner, then updates both lists and
	 * copies keys; an exception shows the save error.
	 */
	private void copyPartner(String oldName) {
		// The name is not trimmed, so only a truly empty field is rejected; a name of spaces
		// reaches the duplicate check and the server.
		String newName = txtName.getText();

		if (newName.length() == 0) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NEW_NM_FOR_TRADE_PARTNER"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();

			return;
		}

		// Matching ignores case, so "Acme" is refused when "ACME" is already in the session's
		// list.
		if(checkTpNameAlreadyExists(newName)) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_DIFF_NM_FOR_TRADE_PARTNER"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();

			return;
		}

		try{

			String accountName = (String)Session.getAttribute("ACCOUNT_NAME");

			// "NA" is sent when the session holds no group.
			String groupName = "NA";

			if(null != Session.getAttribute("groupName")){
				groupName = (String)Session.getAttribute("groupName");
			}

			// Entries are sent in the order added: new name, account, group, user, then
			// user@local-IP.
			ArrayList params = new ArrayList();
			params.add(newName);

			params.add(accountName);
			params.add(groupName);
			params.add(ClientController.getLastLoginUserName());
			params.add(ClientController.getLastLoginUserName()  + "@" + Session.getLocalIPAddress());


			ArrayList portalReturnValues = GUIServletConnection.sendRequest("_NTP", params);

			// The reply is read without checking for a null or empty list; either case throws and
			// lands in the catch below, which shows the save error and skips the list updates.
			String success = (String)portalReturnValues.get(0);

			// A null, blank or "_X0" first reply value counts as failure and returns before either
			// list is touched.
			if(success == null || success.trim().length() == 0 || success.equals("_X0")){
				MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);

				box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_SAVING__TRY_AGAIN"));

				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();

				return;
			}

			// The lists change only after the server has accepted the new partner, so the UI never
			// shows a name the server refused.
			list.add(newName);

			list.setSelection(new String[] {newName});

			otherList.add(newName);

			// Copying keys comes last and swallows its own exceptions, so a key failure prints a
			// trace but shows no save error.
			importAndUpdateSpecificTradingPartnerKeys(oldName, newName);

		}catch(Exception e1){
			e1.printStackTrace();
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_SAVING__TRY_AGAIN"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}

	}

	/**
	 * Returns false when the session attribute is missing or reading it throws, which lets the
	 * copy go on to the server.
	 */
	private boolean checkTpNameAlreadyExists(String newName) {
		boolean tpNameAlreadyExists = false;

		try {
			ArrayList<String> existingTPNames = (ArrayList<String>) Session.getAttribute("DISTINCT_TRADING_PARTNER_NAMES");

			if (existingTPNames != null && existingTPNames.stream().anyMatch(tPrtnr -> tPrtnr.equalsIgnoreCase(newName))) {
				tpNameAlreadyExists = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return tpNameAlreadyExists;
	}

	/**
	 * Sends the old name, new name, account, user and the session's key clipboard to the server. A
	 * first reply of "_X1" triggers a follow-up that sets the new partner's TP_NAME key to its own
	 * name.
	 */
	private void importAndUpdateSpecificTradingPartnerKeys(String oldTp, String newTp) {
		try{
			if("TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_KEYS"))
					||"TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_MODIFY_VALUE_VIEW"))
					){
				ArrayList params = new ArrayList();

				String license = (String)Session.getAttribute("ACCOUNT_NAME");

				// This clipboard value is passed on as-is, null included.
				String tradingKeys = (String) Session.getAttribute("TRADING_PARTNER_KEYS_CLIPBOARD");

				params.add(oldTp);
				params.add(newTp);
				params.add(license);
				params.add(ClientController.getLastLoginUserName());
				params.add(tradingKeys);

				ArrayList retVals = (java.util.ArrayList) GUIServletConnection.sendRequest("_UMVKTP", params);

				// A null or empty reply skips the follow-up silently.
				if(retVals != null && retVals.size() > 0)
				{
					try{
						if( ((String)retVals.get(0)).equals("_X1" ) ){
							updateValueForThisKey(newTp, "TP_NAME", newTp);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Repeats the rights check, so it sends nothing on its own without those rights. The server's
	 * reply is discarded.
	 */
	private void updateValueForThisKey(String tp, String key, String value)
	{
		try{
			if("TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_KEYS"))
					||"TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_MODIFY_VALUE_VIEW"))
					){
				ArrayList params = new ArrayList();

				String license = (String)Session.getAttribute("ACCOUNT_NAME");

				params.add(key);
				params.add(value);
				params.add(tp);
				params.add(license);
				params.add(ClientController.getLastLoginUserName()  + "@" + Session.getLocalIPAddress());

				GUIServletConnection.sendRequest("_UVKTP", params);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
