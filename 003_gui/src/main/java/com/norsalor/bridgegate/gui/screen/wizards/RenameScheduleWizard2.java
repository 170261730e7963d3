/*
 * Builds and runs the second page of the rename-schedule wizard as a modal dialog whose content
 * comes from the property map handed over by the previous page. "RESTART_REQUIRED" extends the top
 * message, while "ERROR_MESSAGES" and "AFFECTED_TEMPLATES" fill a read-only status box. Choosing
 * the first radio option enables Next, which closes this page and opens RenameScheduleWizard3 with
 * the same tree and map; choosing the second enables Finish, which reloads the current screen and
 * web UIs. Dialog bounds are stored in ClientController so the following page opens in the same
 * place. The constructor runs its own event loop and returns only once the shell is disposed.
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

public class RenameScheduleWizard2 {
	Display display;
	Shell shell;
	Tree scheduleTree;
	Button btnBack;
	/**
	 * Next and Finish are fields rather than locals because the radio listeners created earlier in
	 * the constructor refer to them; this works because those listeners only run after both
	 * buttons have been assigned.
	 */
	Button btnNext;
	Button btnFinish;
	Button btnCancel;
	/**
	 * Passed unchanged to the next wizard page, so any keys set by earlier pages travel along with
	 * it.
	 */
	HashMap props;
	BridgeGateController bc;
		
	public RenameScheduleWizard2(Tree tree, HashMap p){
		display = (Display)Session.getAttribute("DISPLAY");
		bc = BridgeGateController.getInstance();
		scheduleTree = tree;
		props = p;
		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
		
		if ("CLEARSENSE".equals(ClientController.getProductBrand())){
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		}
		else{
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}
			
		// Fixed default size, replaced completely when a saved bounds rectangle exists below.
		shell.setSize(495, 495);
		shell.setImage(ImageManager.imgApplicationIcon16);
		
		// Saved bounds carry both position and size from the previous page; only without them is
		// the default-size dialog centred on the workbench.
		if (ClientController.getWizardLocation() != null){
			Rectangle rect = ClientController.getWizardLocation();
			shell.setBounds(rect);
		}
		else{
			Rectangle rect = shell.getBounds ();
			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);
			shell.setLocation(x,y);
		}	
		// Records the bounds when the window receives a close request. Next and Finish record them
		// themselves because a direct dispose() does not raise this event.
		shell.addShellListener(new ShellAdapter(){
			public void shellClosed(ShellEvent e){
				Rectangle rect = shell.getBounds ();
				ClientController.setWizardLocation(rect);
			}
		});		
		shell.addListener(SWT.Traverse, new Listener(){
			public void handleEvent(Event e){
				// Only Escape is intercepted, and it closes the page; all other traversal keys
				// behave as usual.
				switch(e.detail){
				case SWT.TRAVERSE_ESCAPE:
					shell.dispose();
					break;
				}
			}
		});
		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_RENAME_SCHEDULE_TIT"));	
		
		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_RENAME_SCHEDULE_DESC"));														
		
		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
		
		Label lblMessage = new Label(shell, SWT.WRAP);
		String message = LocalizedText.getLocalizedString("WIZ_RENAME_SCHEDULE_2_MESSAGE_A");
		// Matches the exact upper-case string "TRUE"; a missing key or any other value leaves only
		// the first message.
		if ("TRUE".equals(props.get("RESTART_REQUIRED"))){
			message = message + " " + LocalizedText.getLocalizedString("WIZ_RENAME_SCHEDULE_2_MESSAGE_B");
		}
		lblMessage.setText(message);							
		
		Label lblStatusMessages = new Label(shell, SWT.WRAP);
		lblStatusMessages.setText(LocalizedText.getLocalizedString("STATUS_MESSAGES"));
		
		Text txtStatusMessages = new Text(shell, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
		txtStatusMessages.setBackground(Session.getWhite());

		Label lblNextAction = new Label(shell, SWT.NONE);
		lblNextAction.setText(LocalizedText.getLocalizedString("WIZ_RENAME_SCHEDULE_2_MESSAGE_C"));
		
		Button btnTransferAction = new Button(shell, SWT.RADIO);
		btnTransferAction.setText(LocalizedText.getLocalizedString("LBL_RENAME_ON_SERVER"));
		// The server-rename option can be chosen only when getProductType() returns null;
		// otherwise only the no-further-action option is available.
		btnTransferAction.setEnabled(ClientController.getProductType()==null);
		btnTransferAction.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				// Exactly one of Next and Finish is enabled at a time, depending on which radio
				// button is selected.
				btnNext.setEnabled(true);
				btnFinish.setEnabled(false);				
			}
		});
		
		Button btnNoFurtherAction = new Button(shell, SWT.RADIO);
		btnNoFurtherAction.setText(LocalizedText.getLocalizedString("LBL_NO_FURTHER_ACTION"));
		btnNoFurtherAction.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				btnNext.setEnabled(false);
				btnFinish.setEnabled(true);				
			}
		});		
		
		Label lblLine = new Label(shell, SWT.NONE);
		lblLine.setImage(ImageManager.imgLine);
		
		btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		// Back and Cancel are created disabled and nothing here enables them; they keep the button
		// row at its full width.
		btnBack.setEnabled(false);

		btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		// Next and Finish both start disabled and no radio is preselected, so the user must pick
		// an option before the wizard can continue or end.
		btnNext.setEnabled(false);
		btnNext.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				Rectangle rect = shell.getBounds ();
				ClientController.setWizardLocation(rect);				
				// The shell is disposed before the next page is built, so only one wizard window
				// is open at a time.
				shell.dispose();
				new RenameScheduleWizard3(scheduleTree, props);
			}
		});

		btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		btnFinish.setEnabled(false);
		btnFinish.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				Rectangle rect = shell.getBounds ();
				ClientController.setWizardLocation(rect);				
				// Refreshes the main screen and the web views so that they show the renamed
				// schedule.
				SashManager.reloadCurrentScreen();
				SashManager.readloadWebUIs();
				shell.dispose();			
			}
		});

		btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.setEnabled(false);
			
		FormLayout form = new FormLayout ();
		shell.setLayout(form);
		
		FormData formData;
		
		formData = new FormData ();
		formData.top = new FormAttachment (0, 0);
		// The swoosh is pinned 47 pixels from the right edge, and the title and description stop
		// at that same offset so they end where the swoosh begins.
		formData.left = new FormAttachment (100, -47);
		formData.height=40;
		lblBlueSwoosh.setLayoutData (formData);

		formData = new FormData ();
		formData.top = new FormAttachment (0, 0);
		formData.left = new FormAttachment (0, 0);
		formData.right = new FormAttachment (100, -47);
		formData.height=20;
		lblTitle.setLayoutData (formData);
		
		formData = new FormData ();
		formData.top = new FormAttachment (lblTitle, 0);
		formData.left = new FormAttachment (0, 0);
		formData.right = new FormAttachment (100, -47);
		formData.height=20;
		lblDescription.setLayoutData (formData);
		
		formData = new FormData ();
		formData.top = new FormAttachment (lblBlueSwoosh, 0);
		formData.left = new FormAttachment (0, 0);
		formData.right = new FormAttachment (100, 0);			
		formData.height=5;
		lblBlackLine.setLayoutData (formData);

		formData = new FormData ();
		// Content starts 20 pixels below the 40-pixel swoosh, so it clears the header band.
		formData.top = new FormAttachment (lblBlueSwoosh, 20);
		formData.left = new FormAttachment (0, 10);
		formData.right = new FormAttachment (100, -10);
		formData.height = 40;
		lblMessage.setLayoutData(formData);
							
		formData = new FormData ();
		formData.top = new FormAttachment (lblMessage, 4);
		formData.left = new FormAttachment (0, 10);
		lblStatusMessages.setLayoutData (formData);
						
		formData = new FormData ();
		formData.top = new FormAttachment (lblStatusMessages, 4);
		formData.left = new FormAttachment (0, 10);
		formData.right = new FormAttachment (100, -10);
		formData.height=150;
		txtStatusMessages.setLayoutData(formData);
								
		formData = new FormData ();
		formData.top = new FormAttachment (txtStatusMessages, 10);
		formData.left = new FormAttachment (0, 10);
		lblNextAction.setLayoutData (formData);

		formData = new FormData ();
		formData.top = new FormAttachment (lblNextAction, 10);
		formData.left = new FormAttachment (0, 10);
		btnTransferAction.setLayoutData(formData);
		
		formData = new FormData ();
		formData.top = new FormAttachment (btnTransferAction, 10);
		formData.left = new FormAttachment (0, 10);
		btnNoFurtherAction.setLayoutData(formData);
								
		formData = new FormData ();
		formData.top = new FormAttachment (100, -45);
		lblLine.setLayoutData (formData);
			
		formData = new FormData ();
		// The button row sits 30 pixels above the bottom and is chained right to left. For a
		// 487-pixel client width, Cancel starts at x=412, Finish spans 338–408, Next spans
		// 264–334, and Back ends flush against Next.
		formData.top = new FormAttachment (100, -30);
		formData.left = new FormAttachment (100, -75);
		formData.height=22;
		formData.width=70;
		btnCancel.setLayoutData (formData);

		formData = new FormData ();
		formData.top = new FormAttachment (100, -30);
		formData.right = new FormAttachment (btnCancel, -4);
		formData.width=70;
		formData.height=22;
		btnFinish.setLayoutData (formData);

		formData = new FormData ();
		formData.top = new FormAttachment (100, -30);
		formData.right = new FormAttachment (btnFinish, -4);
		formData.width=70;
		formData.height=22;		
		btnNext.setLayoutData (formData);
		
		formData = new FormData ();
		formData.top = new FormAttachment (100, -30);
		formData.right = new FormAttachment (btnNext, 0);
		formData.width=70;
		formData.height=22;	
		btnBack.setLayoutData (formData);
				
		// Pressing Enter activates Next only after it has been enabled by choosing the
		// server-rename option.
		shell.setDefaultButton(btnNext);
		// The error text is expected to be a StringBuffer; if the key is absent, the status box
		// simply starts with no error text.
		StringBuffer errorMessages = (StringBuffer)props.get("ERROR_MESSAGES");
		String message1 = "";
		if (errorMessages != null){
			message1 += errorMessages.toString();
		}
		ArrayList affectedTemplates = (ArrayList)props.get("AFFECTED_TEMPLATES");
		String message2 = "";
		// The template section is added only for a non-empty list. For two paths "a" and "b", it
		// adds a blank line, the localized heading, a dashed rule, then "a" and "b", each ending
		// in CRLF.
		if (affectedTemplates != null && affectedTemplates.size() > 0){
			message2 += "\r\n\r\n";
			message2 += LocalizedText.getLocalizedString("LBL_THE_FOLLOWING_TEMPLATES_ARE_AFFECTED");
			message2 += "\r\n";
			message2 += "------------------------------------------------------------------------------------------------";
			message2 += "\r\n";
			String path = "";
			for (int i=0;i<affectedTemplates.size();i++){
				path = (String)affectedTemplates.get(i);
				message2 += path + "\r\n";
			}
		}
		txtStatusMessages.setText(message1 + message2);
		shell.open();
		
		// Styles are adjusted after the shell has been opened, once all its child widgets exist.
		Utils.changeStyles(shell);

		// Blocks the caller and dispatches events until Escape, Next or Finish disposes the shell.
		while (!shell.isDisposed ()) {
		if (!display.readAndDispatch ()) display.sleep ();
		};
			
	}
}
