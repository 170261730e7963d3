/*
 * First step of a wizard that renames an outbound template: a modal SWT shell takes a new name for
 * the template selected in a tree, checks it, moves the template file, and on success opens
 * RenameOutboundWizard2. The constructor builds and lays out the widgets, seeds the text box and
 * the props map from the selected tree item, then runs its own event loop, so it does not return
 * until this shell is disposed. The Next handler calls validateName and then create; both write
 * entries into the shared props map, which is then handed to the second step. Shell bounds are
 * saved to ClientController on window close, Next and Cancel, so each wizard step reopens where
 * the last one was.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.utils.TemplateUtils;
import com.norsalor.bridgegate.gui.utils.Utils;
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

//-----------------------------------------------------------------------------
public class RenameOutboundWizard1{
	Display display = (Display)Session.getAttribute("DISPLAY");
	Shell shell;
	Text txtName;
	Tree workflowGroupNavigatorTree;
	Button btnBack;
	Button btnNext;
	Button btnCancel;
	Button btnFinish;
	Label lblStatus;
	BridgeGateController bc = BridgeGateController.getInstance();
	/**
	 * Map shared across the wizard steps; this step adds ORIGINAL_NAME, NAME, ERROR_MESSAGES and
	 * AFFECTED_TEMPLATES to it.
	 */
	HashMap props;
	String originalName;
	
	/**
	 * The tree must have at least one selected item, because its first selection is read below,
	 * and the map must accept writes.
	 */
	public RenameOutboundWizard1(Tree t, HashMap p){
		//Get the current element that we want to rename.
		//----------------------------------------------------------------------
		workflowGroupNavigatorTree = t;
		props = p;
	
		//Initialize main shell.
		//----------------------------------------------------------------------
		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);

		// The window title depends on the product brand; any brand other than the exact string
		// CLEARSENSE gets the default client title.
		if ("CLEARSENSE".equals(ClientController.getProductBrand())){
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		}else{
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}

		
		shell.setSize(495, 495);
		shell.setImage(ImageManager.imgApplicationIcon16);
		
		// Saved bounds from an earlier wizard step replace the 495 by 495 size; only when none are
		// saved is the default size kept and centred on the workbench.
		if (ClientController.getWizardLocation() != null){
			Rectangle rect = ClientController.getWizardLocation();
			shell.setBounds(rect);
		}else{
			Rectangle rect = shell.getBounds();
			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);
			shell.setLocation(x, y);
		}
		
		//Add a shell listener so that we can capture the closing event.
		//----------------------------------------------------------------------
		shell.addShellListener(new ShellAdapter(){
			// Runs when the user closes the window, so the next wizard opens at the same bounds.
			public void shellClosed(ShellEvent e) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
	        }
		});
		
		//Bind ESC key to close main shell.
		//----------------------------------------------------------------------
		shell.addListener (SWT.Traverse, new Listener (){
			public void handleEvent (Event e){
				// ESC disposes the shell directly; dispose does not raise the close event, so
				// bounds are not saved on this path.
				if (e.detail == SWT.TRAVERSE_ESCAPE){
					shell.dispose ();
				}
			}
		});
		
		//Create all of the widgets for the wizard look and feel.
		//**********************************************************************
		
		//Create title label.
		Label lblTitle = new Label(shell, SWT.NULL);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_RENAME_OUTBOUND_TEMPLATE_TIT"));
		
		//Create description label.
		Label lblDescription = new Label(shell, SWT.NULL);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_RENAME_OUTBOUND_TEMPLATE_DESC"));
		
		//Create black line label.
		Label lblBlackLine = new Label(shell, SWT.NULL);
		lblBlackLine.setImage(ImageManager.imgBlackLine);	
		
		//Create the blue swoosh.
		Label lblBlueSwoosh = new Label(shell, SWT.NULL);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
		
		//Create label that instructs user to enter details.
		Label lblMessage = new Label(shell, SWT.WRAP);
		lblMessage.setText(LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_1_MESSAGE"));
		
		//Create label for new outbound template name
		Label lblName = new Label(shell, SWT.NULL);
		lblName.setText(LocalizedText.getLocalizedString("LBL_NEW_OUT_TEM_NAME"));
		
		//Create text box for new outbound template name
		txtName = new Text(shell, SWT.BORDER);
		// Names longer than 50 characters cannot be typed or pasted into the box.
		txtName.setTextLimit(50);
		
		//Create progress label. This will track the move progress.
		lblStatus = new Label(shell, SWT.NULL);
		lblStatus.setText("");
		
		//Create the blue line.
		Label lblLine = new Label(shell, SWT.NULL);
		lblLine.setImage(ImageManager.imgLine);
		
		//Create Back button that is disabled.
		btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		btnBack.setEnabled(false);
		
		//Create Next button.
		btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		btnNext.addListener(SWT.Selection, new Listener(){
			// Bounds are saved before validation so they persist whether or not the step moves on.
			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				if (validateName()){
					// Next and Cancel stay disabled while the move runs, so the user cannot start
					// a second move or close mid-move; they are re-enabled only when create
					// reports an error.
					btnNext.setEnabled(false);
					btnCancel.setEnabled(false);
					boolean hasErrors = create();
					if (!hasErrors){
						// Disposing first ends this constructor's event loop once the handler
						// returns; the second step gets the same tree and the props map filled in
						// here.
						shell.dispose();
						new RenameOutboundWizard2(workflowGroupNavigatorTree, props);
					}else{
						btnNext.setEnabled(true);
						btnCancel.setEnabled(true);
					}
				}
			}
		});
		
		//Create finish button that is disabled.
		btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		btnFinish.setEnabled(false);
		
		//Create cancel button
		btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				shell.dispose();
			}
		});
		
		//Create layout for main shell.
		//----------------------------------------------------------------------
		FormLayout form = new FormLayout();
		shell.setLayout(form);

		FormData data;

		//Layout blue swoosh
		//----------------------------------------------------------------------
		data = new FormData();
		data.top = new FormAttachment (0, 0);
		// The swoosh starts 47 pixels from the right edge, and the title and description stop at
		// that same offset so they do not run under it.
		data.left = new FormAttachment (100,-47);
		data.height = 40;
		lblBlueSwoosh.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment (0, 0);
		data.left = new FormAttachment (0, 0);
		data.right = new FormAttachment (100,-47);
		data.height = 20;
		lblTitle.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment (lblTitle, 0);
		data.left = new FormAttachment (0, 0);
		data.right = new FormAttachment (100,-47);
		data.height = 20;
		lblDescription.setLayoutData(data);
		
		//Layout black line
		//----------------------------------------------------------------------
		data = new FormData();
		data.top = new FormAttachment (lblBlueSwoosh,0);
		data.left = new FormAttachment (0, 0);
		data.right = new FormAttachment (100,0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);
	
		//Layout message label
		//----------------------------------------------------------------------
		data = new FormData();
		// The message sits 20 pixels below the swoosh, clearing the 5 pixel black line attached
		// there.
		data.top = new FormAttachment (lblBlueSwoosh,20);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100,-10);
		data.height = 80;	
		lblMessage.setLayoutData(data);
	
		//Layout name label & text box controls
		//----------------------------------------------------------------------
		data = new FormData();
		data.top = new FormAttachment (lblMessage, 4);
		data.left = new FormAttachment(0, 50);
		lblName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment (lblMessage, 4);
		data.left = new FormAttachment(lblName, 5);
		data.width = 150;
		txtName.setLayoutData(data);
		
		//Layout progress label
		//----------------------------------------------------------------------
		data = new FormData();
		// Status, blue line and buttons are pinned to the bottom edge (65, 45 and 30 pixels up) so
		// they stay put when the saved bounds change the shell size.
		data.top = new FormAttachment (100,-65);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100,-10);
		lblStatus.setLayoutData(data);
	
		//Layout blue line
		//----------------------------------------------------------------------
		data = new FormData();
		data.top = new FormAttachment (100,-45);
		lblLine.setLayoutData(data);
		
		//Layout Cancel button
		//----------------------------------------------------------------------
		data = new FormData();
		data.top = new FormAttachment (100,-30);
		// Cancel starts 75 pixels from the right edge and is 70 wide, leaving a 5 pixel margin;
		// Finish and Next chain leftward from it with 4 pixel gaps, and Back touches Next with no
		// gap.
		data.left = new FormAttachment (100,-75);
		data.height = 22;
		data.width= 70;
		btnCancel.setLayoutData(data);
		
		//Layout Finish button
		//----------------------------------------------------------------------
		data = new FormData();
		data.top = new FormAttachment (100,-30);
		data.right = new FormAttachment (btnCancel,-4);
		data.width= 70;
		data.height = 22;
		btnFinish.setLayoutData(data);
		
		//Layout Next button
		//----------------------------------------------------------------------
		data = new FormData();
		data.top = new FormAttachment (100,-30);
		data.right = new FormAttachment (btnFinish,-4);
		data.width= 70;
		data.height = 22;
		btnNext.setLayoutData(data);
		
		//Layout Back button
		//----------------------------------------------------------------------
		data = new FormData();
		data.top = new FormAttachment (100,-30);
		data.right = new FormAttachment (btnNext,0);
		data.width= 70;
		data.height = 22;
		btnBack.setLayoutData(data);
		
		txtName.forceFocus();
		// Pressing Enter in the text box triggers Next.
		shell.setDefaultButton(btnNext);
		
		//Pre-populate name with the name of the selected tree item
		//----------------------------------------------------------------------
		TreeItem[] items = workflowGroupNavigatorTree.getSelection();
		// Only the first selected item is used; an empty selection would fail here.
		TreeItem item = items[0];
		txtName.setText(item.getText());
		originalName = item.getText();
		// The unchanged name goes into props before any edit, so the original name stays available
		// after the rename.
		props.put("ORIGINAL_NAME", originalName);
		// Selecting the seeded text lets the user type a new name over it at once.
		txtName.selectAll();
		
		//Open main shell.
		//----------------------------------------------------------------------
		shell.open();
		Utils.changeStyles(shell);

		// Standard SWT loop: events are dispatched until the shell is disposed by Next, Cancel,
		// ESC or window close.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
	}
	
	//--------------------------------------------------------------------------
	private boolean validateName(){
		// The trimmed text is written back to the box so the user sees what was checked; for
		// example "  Orders_Out " shows as "Orders_Out".
		String name = txtName.getText();
		name = name.trim();
		txtName.setText(name);
		// An empty or all-space entry is rejected with an error box and returns false, so the Next
		// handler does nothing further.
		if (name == null || name.trim().length() == 0){
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NEW_NM_FOR_OUT_TEM"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
				
			return false;
		}else if (!Utils.validateFileName(name)){
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NAMES_CANNOT_CONTAIN_CERTAIN_CHARS_OR_SPACES"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			
			return false;
		}
		// Only the lowercased name goes into props, while the box keeps the user's case;
		// "Orders_Out" is stored as "orders_out".
		name = name.toLowerCase();
		props.put("NAME", name);
		
		return true;
	}
	
	//--------------------------------------------------------------------------
	private boolean create(){
		// Returns true when the rename failed, either as a critical move error or an exception,
		// and false when it succeeded.
		try{
			//Create string buffer to hold any error messages.
			//------------------------------------------------------------------
			StringBuffer errorMessages = new StringBuffer();
			// The buffer and list are put into props before the move, so the move's messages and
			// affected templates travel to the next step.
			props.put("ERROR_MESSAGES", errorMessages);
			
			//Create array list to hold all outbound templates that need to be changed because of this change.
			ArrayList affectedTemplates = new ArrayList();
			props.put("AFFECTED_TEMPLATES", affectedTemplates);
			
			String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
			String name = txtName.getText();
			// The name is lowercased again here, matching NAME in props, and the box is updated to
			// show the final name.
			name = name.toLowerCase().trim();
			txtName.setText(name);

			// Source folder and old name come from OutboundController's current selection, not
			// from the tree item read in the constructor.
			String workflowGroupName = OutboundController.getSelectedWorkflowGroupName();
			String oldOutboundName = OutboundController.getSelectedOutboundTemplateName();
			// With account acct1, group billing, old name orders and new name orders_v2, the move
			// goes from acct1/billing/outbound_templates/orders.xml to
			// acct1/billing/outbound_templates/orders_v2.xml.
			String fromLocation = accountName + "/" + workflowGroupName + "/outbound_templates/" + oldOutboundName + ".xml";
			String toLocation = accountName + "/" + workflowGroupName + "/outbound_templates/" + name + ".xml";
			errorMessages.append(LocalizedText.getLocalizedString("LBL_MOVING") + " " + fromLocation + " " 
					+ LocalizedText.getLocalizedString("LBL_TO") + " " + toLocation + "\r\n");
			lblStatus.setText(LocalizedText.getLocalizedString("LBL_MOVING") + " " + fromLocation);
			
			// The move appends its messages to errorMessages and adds templates touched by the
			// rename to affectedTemplates; a true result means a critical error.
			boolean hasCriticalError = TemplateUtils.moveOutboundTemplate(fromLocation, toLocation, errorMessages, affectedTemplates, true);
			System.out.println("hasCriticalError: " + hasCriticalError);
			System.out.println("errorMessages: " + errorMessages);
			System.out.println("------------------------------------------------------");
			
			if (!hasCriticalError){		
				lblStatus.setText(LocalizedText.getLocalizedString("LBL_RENAME_COMPLETE"));
				
				//Update data structures with new name.
				//--------------------------------------------------------------
				OutboundTemplate ot = (OutboundTemplate)Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE");
				
				OutboundTemplateMaintenance otMaint = ot.getOutboundTemplateMaintenance();
				String oldName = otMaint.getFileName();
				// Keeps everything up to and including the last slash of the stored file name and
				// swaps in the new file name; if there is no slash, lastIndexOf gives -1, the
				// prefix is empty, and the result is just "orders_v2.xml".
				String newName = oldName.substring(0, oldName.lastIndexOf("/") + 1);
				newName = newName + name + ".xml";
				
				Session.renameOutboundTemplate(ot, oldName, newName);
			}else{
				// The status tells the user the rename did not happen, and the shell stays open
				// for another try.
				lblStatus.setText(LocalizedText.getLocalizedString("LBL_RENAME_CANCELLED"));
			}
			
			// The Next handler reads true as failure and re-enables its buttons instead of
			// advancing.
			return hasCriticalError;
		}catch(Exception e){
			// The exception is shown in a separate screen.
			new ExceptionScreen(e);
			// A caught exception is reported as failure (true), so the Next handler keeps the
			// shell open and re-enables Next and Cancel.
			return true;
		}
	}
}
