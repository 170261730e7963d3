/*
 * Shows the outcome of a workflow-group rename in a modal window and asks the user what to do
 * next. It reads error messages, affected template paths and a restart flag from the shared props
 * map. "Rename on server" enables Next, which hands the same tree and props map to
 * RenameWorkflowGroupWizard3. "No further action" enables Finish, which reloads the current screen
 * and web UIs and closes the window. The window bounds are saved in ClientController on close,
 * Next and Finish so the following wizard window opens in the same place.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class RenameWorkflowGroupWizard2 {
	/**
	 * Display stored in the session under "DISPLAY"; it must be set before construction because
	 * the constructor runs its event loop on it.
	 */
	Display display = (Display) Session.getAttribute("DISPLAY");
	
	Shell shell;
	
	Tree workflowGroupNavigatorTree;
	
	Button btnBack;
	Button btnNext;
	Button btnFinish;
	Button btnCancel;
	
	BridgeGateController bc = BridgeGateController.getInstance();
	
	/**
	 * Keys read here: "RESTART_REQUIRED" (compared to the string "TRUE"), "ERROR_MESSAGES" (a
	 * StringBuffer) and "AFFECTED_TEMPLATES" (an ArrayList of String paths); the same map
	 * reference is passed on to the next wizard.
	 */
	HashMap props;
	
	/**
	 * The constructor builds the whole window, opens it and returns only after the shell has been
	 * disposed.
	 */
	public RenameWorkflowGroupWizard2(Tree workflowGroupTree, HashMap properties) {
		
		workflowGroupNavigatorTree = workflowGroupTree;
		props = properties;
		
		shell = new Shell(display, SWT.BORDER | SWT.TITLE | SWT.APPLICATION_MODAL);
		if ("CLEARSENSE".equals(ClientController.getProductBrand()))
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		else
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		shell.setSize(495, 495);
		shell.setImage(ImageManager.imgApplicationIcon16);
		
		//Set the location of the shell or the shell should be centered if this is the first time
		//it is shown.
		if (ClientController.getWizardLocation() != null) {
			Rectangle rect = ClientController.getWizardLocation();
			shell.setBounds(rect);
		}
		else {
			// Centering uses the 495x495 size set above, because no bounds have been saved yet.
			Rectangle rect = shell.getBounds();
			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);
			shell.setLocation(x, y);
		}
		
		// Runs when the window is closed by a close request; the Escape handler below calls
		// dispose directly, which sends no close event, so Escape does not save the bounds.
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				//Remember the location of the shell
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
			}
		});
		
		//The ESC key closes the wizard
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					shell.dispose();
				}
			}
		});
		
		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_RENAME_WORKFLOW_GROUP_TIT"));
		
		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_RENAME_WORKFLOW_GROUP_DESC"));
		
		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);
		
		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
		
		Label lblMessage = new Label(shell, SWT.WRAP);
		String message = LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_2_MESSAGE_A");
		// Only an exact String "TRUE" adds the restart sentence; a Boolean value or "true" in
		// lower case does not match.
		if ("TRUE".equals(props.get("RESTART_REQUIRED"))) {
			message = message + " " + LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_2_MESSAGE_B");
		}
		lblMessage.setText(message);
		
		Label lblStatusMessages = new Label(shell, SWT.WRAP);
		lblStatusMessages.setText(LocalizedText.getLocalizedString("STATUS_MESSAGES"));
		
		Text txtStatusMessages = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.READ_ONLY | SWT.WRAP);
		txtStatusMessages.setBackground(Session.getWhite());
		
		Label lblNextAction = new Label(shell, SWT.NONE);
		lblNextAction.setText(LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_2_MESSAGE_C"));
		
		Button btnTransferAction = new Button(shell, SWT.RADIO);
		btnTransferAction.setText(LocalizedText.getLocalizedString("LBL_RENAME_ON_SERVER"));
		// Offered only when no product type is set; otherwise "no further action" is the only
		// choice that enables a button.
		btnTransferAction.setEnabled(ClientController.getProductType() == null);
		// Neither radio starts selected, so Next and Finish stay disabled until the user picks
		// one; each radio enables exactly one of the two.
		btnTransferAction.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				btnNext.setEnabled(true);
				btnFinish.setEnabled(false);
			}
		});
		
		Button btnNoFurtherAction = new Button(shell, SWT.RADIO);
		btnNoFurtherAction.setText(LocalizedText.getLocalizedString("LBL_NO_FURTHER_ACTION"));
		btnNoFurtherAction.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				btnNext.setEnabled(false);
				btnFinish.setEnabled(true);
			}
		});

		Label lblLine = new Label(shell, SWT.NONE);
		lblLine.setImage(ImageManager.imgLine);
		
		btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));//Back
		// Back and Cancel are created disabled and nothing in this class enables them.
		btnBack.setEnabled(false);
		
		btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));//Next
		btnNext.setEnabled(false);
		btnNext.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				//Remember the location of the shell
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				// Bounds are read before dispose because a disposed shell can no longer be
				// queried; disposing also ends this window's loop.
				shell.dispose();
				
				new RenameWorkflowGroupWizard3(workflowGroupNavigatorTree, props);
			}
		});
		
		btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));//Finish
		btnFinish.setEnabled(false);
		btnFinish.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				//Remember the location of the shell
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				// Refreshes the current screen and the web UIs before the window is closed.
				SashManager.reloadCurrentScreen();
				SashManager.readloadWebUIs();
				shell.dispose();
			}
		});
		
		btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));//Cancel
		btnCancel.setEnabled(false);
		
		//Set the positions for all the gui controls
		FormLayout form = new FormLayout();
		shell.setLayout(form);
		
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		// Left edge at 47 px from the right border; title and description stop at the same offset
		// so they end where the swoosh begins.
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
		// Starts 20 px below the 40 px swoosh, which leaves room for the 5 px black line that is
		// also attached under the swoosh.
		data.top = new FormAttachment(lblBlueSwoosh, 20);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.height = 40;
		lblMessage.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblMessage, 4);
		data.left = new FormAttachment(0, 10);
		lblStatusMessages.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblStatusMessages, 4);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.height = 150;
		txtStatusMessages.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtStatusMessages, 10);
		data.left = new FormAttachment(0, 10);
		lblNextAction.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblNextAction, 10);
		data.left = new FormAttachment(0, 10);
		btnTransferAction.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnTransferAction, 10);
		data.left = new FormAttachment(0, 10);
		btnNoFurtherAction.setLayoutData(data);

		data = new FormData();
		// The separator sits 45 px above the bottom, and the buttons sit 30 px above it; with a
		// height of 22 px this leaves an 8 px bottom margin.
		data.top = new FormAttachment(100, -45);
		lblLine.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -30);
		// The buttons chain from right to left. Cancel starts 75 px from the right edge and is 70
		// px wide, which leaves a 5 px margin. Finish and Next each sit 4 px left of their
		// neighbour, and Back touches Next with no gap.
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
		
		// Enter activates Next, which does nothing until the rename-on-server option has enabled
		// it.
		shell.setDefaultButton(btnNext);
		
		//Display the status messages
		StringBuffer errorMessages = (StringBuffer) props.get("ERROR_MESSAGES");
		// The status text is the error messages followed by the template block. For example, with
		// no errors and templates "a" and "b", the result is a blank line, the localized heading,
		// a dashed rule, then "a" and "b" on separate CRLF-terminated lines.
		String message1 = "";
		if (errorMessages != null) {
			message1 = message1 + errorMessages.toString();
		}
		
		ArrayList affectedTemplates = (ArrayList) props.get("AFFECTED_TEMPLATES");
		String message2 = "";
		// The whole template block, heading included, is left out when the list is null or empty.
		if (affectedTemplates != null && affectedTemplates.size() > 0) {
			message2 = message2 + "\r\n\r\n";
			message2 = message2 + LocalizedText.getLocalizedString("LBL_THE_FOLLOWING_TEMPLATES_ARE_AFFECTED");
			message2 = message2 + "\r\n";
			message2 = message2 + "------------------------------------------------------------------------------------------------";
			message2 = message2 + "\r\n";
			for (int i = 0; i < affectedTemplates.size(); i++) {
				String path = (String) affectedTemplates.get(i);
				message2 = message2 + path + "\r\n";
			}
		}
		
		txtStatusMessages.setText(message1 + message2);
		
		shell.open();
		Utils.changeStyles(shell);
		
		// A standard SWT loop: it dispatches events and sleeps when idle until Next, Finish or
		// Escape disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
	}
}
