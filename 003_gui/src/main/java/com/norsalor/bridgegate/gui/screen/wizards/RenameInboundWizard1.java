/*
 * Runs a modal SWT dialog that asks for a new name for the inbound template selected in a tree,
 * validates it, moves the template's XML file to the new name and renames the template in the
 * session. The constructor builds the widgets and layout, fills the text field from the first
 * selected tree item, then blocks in its own event loop until the shell is disposed. Pressing Next
 * runs validateName, which writes the lowercased name into the shared props map, then create,
 * which adds the message buffer and affected-template list to that map and performs the move. Only
 * when create reports no critical error is this dialog disposed and the second page opened with
 * the same tree and map.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.utils.TemplateUtils;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;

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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * First page of the rename inbound template wizard.
 */
public class RenameInboundWizard1 {
	
	
	/**
	 * Read when the object is created, so the session must already hold a DISPLAY attribute before
	 * this wizard is constructed.
	 */
	Display display = (Display) Session.getAttribute("DISPLAY");
	Shell shell;
	Text txtName;
	Tree workflowGroupNavigatorTree;
	Button btnBack, btnNext, btnCancel, btnFinish;
	Label lblStatus;
	BridgeGateController bc = BridgeGateController.getInstance();
	/**
	 * Map shared with the second page; this page puts ORIGINAL_NAME, NAME, ERROR_MESSAGES and
	 * AFFECTED_TEMPLATES into it.
	 */
	HashMap props;
	String originalName;
	
	
	/**
	 * Does not return until the dialog is disposed, because it runs the event loop itself. The
	 * tree must have at least one selected item, since items[0] is read without a check.
	 */
	public RenameInboundWizard1(Tree t, HashMap p) {
		
		this.workflowGroupNavigatorTree = t;
		this.props = p;
		
		//application modal dialog
		shell = new Shell(display, SWT.BORDER | SWT.TITLE | SWT.APPLICATION_MODAL);
		
		//set shell header
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		}
		else {
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}
		
		
		//size of dialog
		shell.setSize(495, 495);
		
		//set icon in header
		shell.setImage(ImageManager.imgApplicationIcon16);
		
		//restore the last wizard location, otherwise center on the XMLEditor
		if (ClientController.getWizardLocation() != null) {
			// Saved bounds restore both position and size, replacing the 495 by 495 size set
			// above.
			Rectangle rect = ClientController.getWizardLocation();
			shell.setBounds(rect);
		}
		else {
			Rectangle rect = shell.getBounds();

			// x & y are insets to set window top left hand corner
			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);

			shell.setLocation(x, y);
		}
		
		
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				// Closing through the title bar saves the bounds so the next wizard opens in the
				// same place.
				Rectangle rect = shell.getBounds();
				
				ClientController.setWizardLocation(rect);
			}
		});
		
		
		
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				// Escape disposes the shell directly; dispose does not raise a close event, so the
				// bounds are not saved on this path.
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					shell.dispose();
				}
			}
		});
		
		
		// Window Title
		//--------------------------------------
		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_RENAME_INBOUND_TEMPLATE_TIT"));
		
		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_RENAME_INBOUND_TEMPLATE_DESC"));
		
		
		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);
		
		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
		
		Label lblMessage = new Label(shell, SWT.WRAP);
		lblMessage.setText(LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_1_MESSAGE"));
		
		Label lblName = new Label(shell, SWT.NONE);
		lblName.setText(LocalizedText.getLocalizedString("LBL_NEW_IN_TEM_NM"));
		
		txtName = new Text(shell, SWT.BORDER);
		// The 50-character limit matches the maximum checked in validateName.
		txtName.setTextLimit(50);

		
		lblStatus = new Label(shell, SWT.NONE);
		lblStatus.setText("");
		
		
		// Line
		//---------------------------
		Label lblLine = new Label(shell, SWT.NONE);
		lblLine.setImage(ImageManager.imgLine);
		
		
		// Buttons
		//-------------------------
		btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		// Back and Finish are never enabled on this page; only Next and Cancel act.
		btnBack.setEnabled(false);
		
		
		btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		btnNext.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {

				Rectangle rect = shell.getBounds();
				
				ClientController.setWizardLocation(rect);
				
				boolean hasErrors = false;
				//validate form
				boolean valid = validateName();
				if (valid) {
					// Next and Cancel are disabled while the move runs so it cannot be started
					// twice, and are enabled again on failure so another name can be tried.
					btnNext.setEnabled(false);
					btnCancel.setEnabled(false);

					//rename the inbound template
					hasErrors = create();
					
					//goto next screen only if no errors occur in template mgmt
					if (!hasErrors) {
						// This shell is disposed before the second page is built, so only one
						// wizard window is open; this constructor's loop ends once the handler
						// returns.
						shell.dispose();
						new RenameInboundWizard2(workflowGroupNavigatorTree, props);;
					}
					else {
						btnNext.setEnabled(true);
						btnCancel.setEnabled(true);
					}
				}
			}
		});
	
		btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		btnFinish.setEnabled(false);
		
		
		btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener(SWT.Selection, new Listener() {
			

			public void handleEvent(Event event) {

				Rectangle rect = shell.getBounds();
				
				ClientController.setWizardLocation(rect);
				
				shell.dispose();
			}
		});
		
		
		
		// Layout!
		FormLayout form = new FormLayout();
		shell.setLayout(form);
		FormData data = null;
		
	
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		// The swoosh is pinned 47 pixels from the right edge, and the title and description stop
		// at the same offset so they do not overlap it.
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
		data.top = new FormAttachment(lblBlueSwoosh, 20);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.height = 80;
		lblMessage.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(lblMessage, 4);
		data.left = new FormAttachment(0, 50);
		lblName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblMessage, 4);
		data.left = new FormAttachment(lblName, 5);
		data.width = 150;
		txtName.setLayoutData(data);
	
	
		data = new FormData();
		// Status, separator and buttons are anchored to the bottom edge, 65, 45 and 30 pixels
		// above it, so they stay put when saved bounds change the size.
		data.top = new FormAttachment(100, -65);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		lblStatus.setLayoutData(data);
		
		
		data = new FormData();
		data.top = new FormAttachment(100, -45);
		lblLine.setLayoutData(data);


		data = new FormData();
	    data.top = new FormAttachment(100, -30);
	    // Cancel sits at the right; Finish, Next and Back are chained leftwards from it, with
	    // 4-pixel gaps except between Back and Next.
	    data.left = new FormAttachment(100, -75);
	    data.height = 22;
	    data.width = 70;
	    btnCancel.setLayoutData(data);

	    
	    data = new FormData();
	    data.top = new FormAttachment(100, -30);
	    data.right = new FormAttachment(btnCancel, -4);
	    data.width = 70;
	    data.height = 22;
	    btnFinish.setLayoutData(data);
		

	    data = new FormData();
	    data.top = new FormAttachment(100, -30);
	    data.right = new FormAttachment(btnFinish, -4);
	    data.width = 70;
	    data.height = 22;
	    btnNext.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(100, -30);
	    data.right = new FormAttachment(btnNext, 0);
	    data.width = 70;
	    data.height = 22;
	    btnBack.setLayoutData(data);
	    
	    

	    txtName.forceFocus();
		// Enter in the text field triggers Next.
		shell.setDefaultButton(btnNext);
		
		//load selected name from the tree
		TreeItem[] items = workflowGroupNavigatorTree.getSelection();
		TreeItem item = items[0];
		
		txtName.setText(item.getText());
		// Stored before any edit, so the second page can still see the name as it appeared in the
		// tree.
		originalName = item.getText();
		props.put("ORIGINAL_NAME", originalName);
		// Selecting all lets typing replace the old name at once.
		txtName.selectAll();
		
		
		
	    shell.open();
	    Utils.changeStyles(shell);

		// Standard SWT loop: dispatch pending events, otherwise sleep until one arrives.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
	    }
	}
	
	
	
	
	//------------------------------------------
	/**
	 * Validate the new inbound template name.
	 * 
	 * @return true if the name is valid
	 */
	//------------------------------------------
	private boolean validateName() {
		
		String name = txtName.getText();
		
		
		//trim white space from ends
		name = name.trim();
		// The trimmed text is written back so the user sees exactly what was validated, and create
		// reads the same text.
		txtName.setText(name);
		
		//validate name
		
		//required
		if (name == null || name.trim().length() == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NEW_NM_FOR_IN_TEM"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		
		
		//max length
		if (name.length() > 50) {
			// The placeholder in the localized message is filled with 50.
			DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_MAX_LENGTH_FOR_NAME_IS"));
			dt.setNextPlaceHolder("50");
			
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(dt.getText());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		
		
		
		// pattern
		if (!Utils.validateFileName(name)) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NAMES_CANNOT_CONTAIN_CERTAIN_CHARS_OR_SPACES"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		
		
		// Lowercased before storing, so " OrderFeed " becomes "orderfeed" in NAME, while the text
		// field still shows "OrderFeed" until create lowercases it too.
		name = name.toLowerCase().trim();
		
		props.put("NAME", name);	
		
		return true;
	}
	
	
	
	
	//------------------------------------------
	/**
	 * Rename the inbound template.
	 */
	//------------------------------------------
	private boolean create() {
		try {
			
			//holds all the messages for display
			StringBuffer errorMessages = new StringBuffer();
			
			props.put("ERROR_MESSAGES", errorMessages);
			
			//list of the templates affected by the rename
			ArrayList affectedTemplates = new ArrayList();
			
			props.put("AFFECTED_TEMPLATES", affectedTemplates);
			
			//rename inbound template
			String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
			// Reads the field again instead of NAME and applies the same lowercase and trim, so
			// both give the same result.
			String name = txtName.getText();
			name = name.toLowerCase().trim();
			txtName.setText(name);
			
			
			//do a file move
			String workflowGroupName = InboundController.getSelectedWorkflowGroupName();
			String oldInboundName = InboundController.getSelectedInboundTemplateName();
			// The old name comes from InboundController, not from the tree text. With account
			// "acct", group "g1", old name "orders" and new name "orderfeed", the move is from
			// acct/g1/inbound_templates/orders.xml to acct/g1/inbound_templates/orderfeed.xml.
			String fromLocation = accountName + "/" + workflowGroupName + "/inbound_templates/" + oldInboundName + ".xml";
			String toLocation = accountName + "/" + workflowGroupName + "/inbound_templates/" + name + ".xml";
			
			
			errorMessages.append(LocalizedText.getLocalizedString("LBL_MOVING") + " " + fromLocation + " " + LocalizedText.getLocalizedString("LBL_TO") + " " + toLocation + "\r\n");
			
			
			//update main screen status
			lblStatus.setText(LocalizedText.getLocalizedString("LBL_MOVING") + " " + fromLocation);
			
			
			//move inbound template
			boolean hasCriticalError = TemplateUtils.moveInboundTemplate(fromLocation, toLocation, errorMessages, affectedTemplates, true);
			
System.out.println("hasCriticalError: " + hasCriticalError);
System.out.println("errorMessages: " + errorMessages);
System.out.println("------------------------------------------------------");	
			
			if (!hasCriticalError) {
				
				lblStatus.setText(LocalizedText.getLocalizedString("LBL_RENAME_COMPLETE"));
				//rename template in the tree
				InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
				String oldName = itMaint.getFileName();
				// Keeps the directory part up to and including the last slash:
				// "acct/g1/inbound_templates/orders.xml" gives "acct/g1/inbound_templates/" plus
				// "orderfeed.xml". With no slash, lastIndexOf returns -1, the prefix is empty and
				// the result is just the new name with ".xml".
				String newName = oldName.substring(0, oldName.lastIndexOf("/") + 1);
				newName = newName + name + ".xml";
				Session.renameInboundTemplate(itMaint, oldName, newName);
			}
			else {
				
				lblStatus.setText(LocalizedText.getLocalizedString("LBL_RENAME_CANCELLED"));
			}
			
			
			// True means failure, matching how the Next handler reads the result as hasErrors.
			return hasCriticalError;

		}
		catch (Exception e) { new ExceptionScreen(e); return true; }
	}
}
