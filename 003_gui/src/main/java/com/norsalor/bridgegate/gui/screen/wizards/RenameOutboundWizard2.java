/*
 * Shows the second step of a modal wizard for renaming an outbound template. It reports the
 * outcome of the rename from the shared props map (error text, affected template paths and a
 * restart flag) and lets the user either continue to a server-side rename step or finish. The
 * constructor builds the dialog, lays it out and fills the status box. It then runs its own event
 * loop until the shell is disposed, so the constructor does not return while the dialog is open.
 * On Next and Finish, and in the shell-closed handler, the window bounds are stored in
 * ClientController so the next wizard step can open in the same place.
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

public class RenameOutboundWizard2 {

	/**
	 * The display comes from the session attribute "DISPLAY" in a field initializer, which runs
	 * before the constructor body, so it must already be set when the wizard is created.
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
	 * Raw map shared between wizard steps: this step reads RESTART_REQUIRED, ERROR_MESSAGES and
	 * AFFECTED_TEMPLATES, and passes the same map on to RenameOutboundWizard3.
	 */
	HashMap props;

	public RenameOutboundWizard2(Tree tree,HashMap properties) {
		workflowGroupNavigatorTree = tree;
		props = properties;

		shell = new Shell(display, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		} else {
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}

		shell.setSize(495, 495);
		shell.setImage(ImageManager.imgApplicationIcon16);
		// Bounds saved by a previous step replace the 495x495 size set above; only when none are
		// stored is the dialog centred on the workbench, using its current size.
		if (ClientController.getWizardLocation() != null) {
			Rectangle rect = ClientController.getWizardLocation();
			shell.setBounds(rect);
		} else {
			Rectangle screenRect = display.getBounds();
			Rectangle rect = shell.getBounds();
			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);
			shell.setLocation(x, y);
		}

		// Stores the bounds when the shell gets a close event, so a later wizard step reopens
		// where this one was.
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent event) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
			}
		});
		
		// Escape disposes the shell at once, which ends the event loop at the bottom of the
		// constructor.
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event event) {
				switch (event.detail) {
				case SWT.TRAVERSE_ESCAPE:
					shell.dispose();
				}
			}
		});

		// Labels and Buttons
		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" "+ LocalizedText.getLocalizedString("DIAG_RENAME_OUTBOUND_TEMPLATE_TIT"));
		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   "+ LocalizedText.getLocalizedString("DIAG_RENAME_OUTBOUND_TEMPLATE_DESC"));
		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);
		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		// Result message
		Label lblMessage = new Label(shell, SWT.WRAP);
		String message = LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_2_MESSAGE_A");
		// The restart note is added only when the value is the exact String "TRUE". A Boolean or a
		// lower-case "true" does not match.
		if ("TRUE".equals(props.get("RESTART_REQUIRED"))){
			message+=" "+LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_2_MESSAGE_B");
		}
		lblMessage.setText(message);
		
		Label lblStatusMessages = new Label(shell, SWT.WRAP);
		lblStatusMessages.setText(LocalizedText.getLocalizedString("STATUS_MESSAGES"));
		Text txtStatusMessages = new Text(shell, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
		txtStatusMessages.setBackground(Session.getWhite());

		// Transfer actions
		Label lblNextAction = new Label(shell, SWT.NONE);
		lblNextAction.setText(LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_2_MESSAGE_C"));
		
		Button btnTransferAction = new Button(shell, SWT.RADIO);
		btnTransferAction.setText(LocalizedText.getLocalizedString("LBL_RENAME_ON_SERVER"));
		// The server-side rename option can be chosen only when ClientController reports no
		// product type; otherwise only "no further action" is available.
		btnTransferAction.setEnabled(ClientController.getProductType()==null);
		// The two radio handlers switch between Next and Finish so that only one way forward is
		// enabled. Both buttons start disabled, so the user must pick an option first.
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
		

		// Separator line
		Label lblLine = new Label(shell, SWT.NONE);
		lblLine.setImage(ImageManager.imgLine);

		// Buttons for navigation
		btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		// Back and Cancel are created disabled and this class never enables them.
		btnBack.setEnabled(false);
		btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		btnNext.setEnabled(false);
		// The bounds are saved before disposing so the third step opens in the same place.
		// RenameOutboundWizard3 is constructed inside this handler and runs its own loop there.
		btnNext.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				shell.dispose();
				new RenameOutboundWizard3(workflowGroupNavigatorTree,props);
			}
		});
		btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		btnFinish.setEnabled(false);
		// Finish refreshes the current screen and the web UIs before closing, so they show the
		// renamed template.
		btnFinish.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				SashManager.reloadCurrentScreen();
				SashManager.readloadWebUIs();
				shell.dispose();
			}
		});
		btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.setEnabled(false);

		// Form Layout
		FormLayout form = new FormLayout();
		shell.setLayout(form);

		// The swoosh is pinned 47 pixels from the right edge, and the title and description end at
		// that same point so they do not overlap it.
		FormData data = new FormData();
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
		// The black line and the message are placed below the 40-pixel swoosh, not below the title
		// labels.
		data.top = new FormAttachment(lblBlueSwoosh, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);

		data = new FormData();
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
		// Bottom bar: the separator sits 45 pixels above the bottom and the buttons 30 pixels
		// above it. Cancel starts 75 pixels from the right edge. Finish, Next and Back are chained
		// leftward at 70 pixels wide each, with 4-pixel gaps except between Back and Next, which
		// touch.
		data.top = new FormAttachment(100, -45);
		lblLine.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(100, -30);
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

		// End Form Layout
		shell.setDefaultButton(btnNext);

		//Show status messages
		StringBuffer errorMessages = (StringBuffer)props.get("ERROR_MESSAGES");
		String message1="";
		if (errorMessages!=null){
			message1+=errorMessages.toString();
		}
		ArrayList affectedTemplates = (ArrayList)props.get("AFFECTED_TEMPLATES");
		String message2="";
		if (affectedTemplates!=null && affectedTemplates.size()>0){
			message2+="\r\n\r\n";
			
			message2+= LocalizedText.getLocalizedString("LBL_THE_FOLLOWING_TEMPLATES_ARE_AFFECTED");
			message2+="\r\n";
			message2+= "------------------------------------------------------------------------------------------------";
			message2+="\r\n";
			for (int i=0;i<affectedTemplates.size();i++){
				String path = (String)affectedTemplates.get(i);
				message2+= path+"\r\n";
			}
		}
		txtStatusMessages.setText(message1+message2);
		
		
		
		// Styles are applied after the shell opens, once its child widgets exist.
		shell.open();

		Utils.changeStyles(shell);

		// Blocks the caller until Escape, Next or Finish disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

	}
}
