/*
 * Shows a modal SWT dialog that renames the account key selected in a given table, both on the
 * server and in that table row. All the work happens in the constructor. It builds the header
 * banner, prefills the text box from column 0 of the selected row, lays out the widgets and runs
 * its own event loop, so constructing the object blocks until the dialog closes. OK calls
 * renameKey, which checks the new name against the table and sends a "_RAK" request through
 * GUIServletConnection. On success it writes the new name into the selected row, and only then is
 * the dialog disposed.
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

public class RenameAccountKeyDialog {
	Shell shell;
	Text txtName;
	/**
	 * The selected row and the names for the duplicate check both come from here, and a row must
	 * be selected when the constructor runs.
	 */
	Table table;
	
	/**
	 * The event loop at the end of the constructor uses this field, while the constructor's local
	 * variable of the same name is the one used to create the shell.
	 */
	Display display = (Display) Session.getAttribute("DISPLAY");
	
	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client = ClientController.getInstance();
	public RenameAccountKeyDialog(Table t) {
		table = t;
		Display display = (Display) Session.getAttribute("DISPLAY");
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
	    } else {
	    	shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
	    }
		shell.setSize(320, 150);
		shell.setImage(ImageManager.imgApplicationIcon16);
		
	    // The centering helpers get the 320 by 150 size set just above.
	    Rectangle rect = shell.getBounds();
	    int x = XMLEditor.getCenterXofWorkbench(rect.width);
	    int y = XMLEditor.getCenterYofWorkbench(rect.height);
	      
	    shell.setLocation(x, y);

	    // Escape closes the dialog without sending any rename request.
	    shell.addListener(SWT.Traverse, new Listener() {
	        @Override
			public void handleEvent(Event e)  {
	            if (e.detail == SWT.TRAVERSE_ESCAPE) {
	                shell.dispose();
	            }
	        }
	    });
	    
	    Label lblTitle = new Label(shell, SWT.NONE);
	    lblTitle.setBackground(Session.getWhite());
	    lblTitle.setFont(Session.getDialogTitleFont());
	    lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_RENAME_KEY_TIT"));
	    
	    Label lblDescription = new Label(shell, SWT.NONE);
	    lblDescription.setBackground(Session.getWhite());
	    lblDescription.setFont(Session.getDialogDescriptionFont());
	    lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_RENAME_KEY_DESC"));
	    
	    Label lblBlackLine = new Label(shell, SWT.NONE);
	    lblBlackLine.setImage(ImageManager.imgBlackLine);
	    
	    Label lblBlueSwoosh = new Label(shell, SWT.NONE);
	    lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
	    
	    Label lblName = new Label(shell, SWT.NONE);
	    lblName.setText(LocalizedText.getLocalizedString("LBL_KEY_NAME"));
	    
	    // getSelection()[0] needs at least one selected row, or it throws
	    // ArrayIndexOutOfBoundsException. The old name is read from this item again each time OK
	    // is pressed.
	    final TableItem item = table.getSelection()[0];
	    
	    txtName = new Text(shell, SWT.BORDER);
	    txtName.setText(item.getText(0));
	    // Selecting the prefilled name means typing replaces it outright.
	    txtName.selectAll();
	    
	    Button okButton = new Button(shell, SWT.PUSH);
	    okButton.setText(LocalizedText.getLocalizedString("BTN_OK"));
	    okButton.addListener(SWT.Selection, new Listener() {
	    	@Override
			public void handleEvent(Event event) {
	    		// When renameKey returns false the dialog stays open so the name can be corrected.
	    		if (renameKey(item.getText(0))) {
	    			shell.dispose();
	    		}
	    	}
	    });
	    
	    Button cancelButton = new Button(shell, SWT.PUSH);
	    cancelButton.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
	    cancelButton.addListener(SWT.Selection, new Listener() {
	    	@Override
			public void handleEvent(Event event) {
	    	    shell.dispose();
	    	}
	    });
	    
	    // Setting the layout after the children exist works, because FormData is applied only when
	    // the shell is laid out.
	    FormLayout form = new FormLayout();
	    shell.setLayout(form);

	    FormData data = new FormData();
	    data.top = new FormAttachment(0,0);
	    data.left = new FormAttachment(100,-47);
	    data.height = 40;
	    lblBlueSwoosh.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(0,0);
	    data.left = new FormAttachment(0,0);
	    data.right = new FormAttachment(100,-47);
	    data.height = 20;
	    lblTitle.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(lblTitle,0);
	    data.left = new FormAttachment(0,0);
	    data.right = new FormAttachment(100,-47);
	    data.height = 20;
	    lblDescription.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(lblBlueSwoosh,0);
	    data.left = new FormAttachment(0,0);
	    data.right = new FormAttachment(100,0);
	    data.height = 5;
	    lblBlackLine.setLayoutData(data);
	    
	    // The name label and text box start halfway down the shell. The label is at 2 percent of
	    // the width and the text box 5 pixels to its right.
	    data = new FormData();
	    data.top = new FormAttachment(50,0);
	    data.left = new FormAttachment(2,0);
	    lblName.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(50,0);
	    data.left = new FormAttachment(lblName,5);
	    data.width = 140;
	    txtName.setLayoutData(data);
	    
	    data = new FormData();
	    // Both buttons are 70 by 22 pixels, 25 pixels above the bottom, with Cancel 75 pixels from
	    // the right edge and OK 4 pixels to its left.
	    data.top = new FormAttachment(100,-25);
	    data.left = new FormAttachment(100,-75);
	    data.height = 22;
	    data.width = 70;
	    
	    cancelButton.setLayoutData(data);
	    data = new FormData();
	    data.top = new FormAttachment(100,-25);
	    data.right = new FormAttachment(cancelButton,-4);
	    data.height = 22;
	    data.width = 70;
	    okButton.setLayoutData(data);
	    
	    // Enter in the text box triggers OK.
	    shell.setDefaultButton(okButton);
	    shell.open();
	    Utils.changeStyles(shell);

	    // Blocks the caller until OK succeeds, Cancel is pressed or Escape disposes the shell.
	    while (!shell.isDisposed()) {
	    	if (!display.readAndDispatch())
	    		display.sleep();
	    }
	}
	
	/**
	 * Returns false, keeping the dialog open, for an empty name, a name already used by another
	 * row (case ignored), a server response that is empty or "_X0", or an exception from the
	 * request.
	 */
	private boolean renameKey(String oldName) {
		String newName = txtName.getText();
		
		// SWT Text.getText does not return null, so checking the length is enough here.
		if (newName.length() == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		    box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NEW_NM_FOR_KEY"));
		    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
		    box.open();			
			return false;
		}
		
		// The selected row's own index is skipped. Renaming "Key1" to "KEY1" therefore passes,
		// since the only match is the row being renamed.
		int selectedItemIdx = table.getSelectionIndex();
		TableItem[] items = table.getItems();
		
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				if (i != selectedItemIdx) {
					TableItem thisItem = items[i];
					String thisName = thisItem.getText(0);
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
			// The request parameters go in this order: new name, old name, the ACCOUNT_NAME
			// session value, then the last login user name, "@" and the local IP address.
			ArrayList params = new ArrayList();
			params.add(newName); 
			params.add(oldName);
			params.add(license);
			System.out.println("newName: " + newName + " oldName: " + oldName);
			params.add(ClientController.getLastLoginUserName() + "@" + Session.getLocalIPAddress());
			ArrayList portalReturnValues = GUIServletConnection.sendRequest("_RAK", params);
			
			// If the return list is empty, or its first element is not a String, the exception
			// goes to the catch below and is shown as a save error.
			String success = (String) portalReturnValues.get(0);
			
			if ((success == null) || (success.trim().length() == 0) || (success.equals("_X0"))) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			    box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_SAVING__TRY_AGAIN"));
			    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			    box.open();
			    return false;
			} 
			// The row is updated only after the server accepts the rename, so a failure leaves the
			// old name shown.
			TableItem item = table.getSelection()[0];
			item.setText(0, newName);
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		    box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_SAVING__TRY_AGAIN"));
		    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
		    box.open();
		    return false;
		}
		
		return true;
	}
}
