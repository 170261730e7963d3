/*
 * Shows a modal dialog that asks for a new trading partner name, checks it, sends it to the server
 * and, after a non-error reply, adds it to the two lists the caller passed in. The constructor
 * builds the widgets, lays them out, opens the shell and then runs its own event loop, so it
 * returns only after the shell is disposed. OK, or Enter through the default button, calls
 * createNewPartner and disposes the shell when that returns true. Escape and Cancel dispose it
 * without sending any request. Both lists are changed in place, and only in the success branch.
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

public class CreateNewTradingPartnerDialog {
	Shell shell;
	Text txtName;
	/**
	 * Partner list from the caller; a created name is appended to it and made the selected entry.
	 */
	List list;
	/**
	 * Second caller list, which only receives the new name and keeps its selection as it was.
	 */
	List otherList;
	Display display;
	BridgeGateController bc;
	ClientController client;
	
	/**
	 * Both lists have to be live widgets, because createNewPartner adds to them from inside this
	 * dialog's event loop.
	 */
	public CreateNewTradingPartnerDialog(List partnerList, List otherPartnerList) {
		display = (Display) Session.getAttribute("DISPLAY");
		bc = BridgeGateController.getInstance();
		client = ClientController.getInstance();

		list = partnerList;
		otherList = otherPartnerList;

		Display display = (Display) Session.getAttribute("DISPLAY");
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// The brand reported by ClientController picks which localized key is used for the window
		// title.
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		}
		else {
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}
		shell.setSize(320, 150);
		shell.setImage(ImageManager.imgApplicationIcon16);
		// Bounds are read after setSize, so the centering helpers work from the 320 by 150 size
		// and place the dialog in the middle of the workbench.
		Rectangle rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);

		// Escape disposes the shell, which ends the loop at the bottom of the constructor without
		// sending anything.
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
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_NEW_TP_TIT"));

		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_NEW_TP_DESC"));

		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		Label lblName = new Label(shell, SWT.NONE);
		lblName.setText(LocalizedText.getLocalizedString("LBL_TRADE_PARTNER_NM"));

		txtName = new Text(shell, SWT.BORDER);

		Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText(LocalizedText.getLocalizedString("BTN_OK"));
		okButton.setData("isButton", "true");
		okButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// On false the dialog stays open and focus returns to the name field so the user
				// can correct it; the disposed check guards against the field being gone by then.
				if (createNewPartner()) {
					shell.dispose();
				}
				else {
					if(txtName != null && !txtName.isDisposed()) {
						txtName.forceFocus();
					}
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
		// 320-pixel-wide shell, and the title and description stop at that same point.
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
		// The black line sits directly under the 40-pixel-high swoosh and separates the header
		// from the form.
		data.top = new FormAttachment(lblBlueSwoosh,0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100,0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);

		data = new FormData ();
		// Label and field both start at half the shell's height, so they share one row, and the
		// field begins 5 pixels right of the label.
		data.top = new FormAttachment(50,0);
		data.left = new FormAttachment(2, 0);
		lblName.setLayoutData(data);
		
		data = new FormData ();
		data.top = new FormAttachment(50,0);
		data.left = new FormAttachment(lblName,5);
		data.width = 140;
		txtName.setLayoutData(data);

		data = new FormData ();
		// Both buttons sit 25 pixels above the bottom edge; Cancel starts 75 pixels from the
		// right, so at width 70 it leaves a 5-pixel margin, and OK ends 4 pixels left of Cancel.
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

		// Blocking loop: the constructor does not return until OK, Cancel or Escape has disposed
		// the shell.
		while (!shell.isDisposed ()) {
			if (!display.readAndDispatch ()) display.sleep ();
		}
	}

	/**
	 * Returns false only when the name is empty or already known, which keeps the dialog open;
	 * every other path ends in true.
	 */
	private boolean createNewPartner() {
		// Get trading partners
		Session.refreshDistinctTradingPartnerNames();
		ArrayList tpNames = (ArrayList)Session.getAttribute("DISTINCT_TRADING_PARTNER_NAMES");
		String name = txtName.getText();
		if (name.length() == 0) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NM_FOR_NEW_TRADE_PARTNER"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}

		// This is a contains test on the text as typed, so a name that differs only in case, or
		// has extra spaces, does not count as a duplicate.
		if (tpNames.contains(name)) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_DIFF_NM_FOR_NEW_TRADE_PARTNER"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}

		try {
			// Create in portal
			String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
			
			// When the session has no groupName attribute, the literal "NA" is sent in its place.
			String groupName = "NA";
			if (null != (Session.getAttribute("groupName"))) groupName = (String)Session.getAttribute("groupName");

			// Five parameters go out in this order: name, account name, group, login user, and
			// login user joined to the local IP address with "@".
			ArrayList params = new ArrayList();
			params.add(name);
			params.add(accountName);
			params.add(groupName);
			params.add(ClientController.getLastLoginUserName());
			params.add(ClientController.getLastLoginUserName() + "@" + Session.getLocalIPAddress());
			ArrayList portalReturnValues = GUIServletConnection.sendRequest("_NTP", params);
			String success = (String)portalReturnValues.get(0);
			// A null, blank or "_X0" first return value is treated as a failed save.
			if (success == null || success.trim().length() == 0 || success.equals("_X0")) {
				MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_SAVING__TRY_AGAIN"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return true;
			}
			else {
				// Both lists are updated only here, after a reply that passed the check above.
				list.add(name);
				list.setSelection(new String[] {name});
				otherList.add(name);
			}

		} catch(Exception e1) {
			e1.printStackTrace();
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_SAVING__TRY_AGAIN"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}	
		return true;
	}
}
