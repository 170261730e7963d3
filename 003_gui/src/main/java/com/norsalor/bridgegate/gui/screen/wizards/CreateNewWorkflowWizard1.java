/*
 * Shows the first page of the new-workflow wizard as a modal dialog where the user chooses between
 * building a workflow from scratch and copying an existing one. The props map holds the state
 * shared between wizard pages. Choosing "new" removes its "TYPE" key and opens
 * CreateNewWorkflowWizard3, while choosing "copy" sets "TYPE" to "COPY" and opens
 * CreateNewWorkflowWizard2. Each exit that leads on stores the shell bounds through
 * ClientController.setWizardLocation before disposing, so the next page opens at the same place
 * and size. The constructor runs its own event loop and returns only once the shell is disposed.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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
import org.eclipse.swt.widgets.Tree;

public class CreateNewWorkflowWizard1 {

	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client = ClientController.getInstance();
	/**
	 * Field initializers run before the constructor body, so the session attribute "DISPLAY" must
	 * be set before any page is built, because the Shell is created on this display.
	 */
	Display display = (Display)Session.getAttribute("DISPLAY"); 

	/**
	 * tr is passed on unchanged to whichever page opens next, and props is changed in place, so
	 * every page works on the same map.
	 */
	public CreateNewWorkflowWizard1(Tree tr, HashMap props) {
		this.workflowGroupNavigatorTree = tr;
		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
		shell.setText(LocalizedText.getLocalizedString("TIT_NEW_WF_WIZ"));		
		shell.setSize(495, 495);
		shell.setImage(ImageManager.imgApplicationIcon16);
		
		// A rectangle saved by an earlier page restores both position and size, overriding the 495
		// by 495 size just set. The default size is centered on the workbench only when nothing
		// has been saved yet.
		if (ClientController.getWizardLocation() != null) {
			Rectangle rect = ClientController.getWizardLocation();
			shell.setBounds(rect);
		} else {
			Rectangle rect = shell.getBounds();
			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);
			shell.setLocation(x, y);
		}
		
		// Closing through the title bar also records the bounds, so the wizard reopens at the same
		// place.
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
			}
		});
		
		// Escape disposes the shell directly, which ends the event loop below without opening
		// another page.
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
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_WORKFLOW_WIZARD1_TIT"));
		
		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_WORKFLOW_WIZARD1_DESC"));
		
		Label lblBlackLine = new Label(shell, SWT.NONE);		
		lblBlackLine.setImage(ImageManager.imgBlackLine);		
		
		Label lblBlueSwoosh = new Label(shell, SWT.NONE);		
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);	
		
		// "TYPE" decides the preselected radio: null selects "new", "COPY" selects "copy" (as when
		// CreateNewWorkflowWizard2 comes back here through Back), and any other value leaves both
		// unselected.
		final String type = (String)props.get("TYPE");			
		final Button btnNew = new Button(shell, SWT.RADIO);	
		btnNew.setText(LocalizedText.getLocalizedString("BTN_CREATE_NEW_WF"));
		
		if (type == null) {
			btnNew.setSelection(true);
		} 
		// A double-click on a choice acts like selecting it and pressing Next. The bounds are read
		// before dispose, because a disposed shell can no longer report them.
		btnNew.addMouseListener(new MouseAdapter() {
		      public void mouseDoubleClick(MouseEvent event) {
		    	  Rectangle rect = shell.getBounds();
					ClientController.setWizardLocation(rect);		   
					shell.dispose();
					// Dropping a "COPY" left from an earlier visit to the copy page means the map
					// no longer marks this as a copy.
					props.remove("TYPE");								
					// The next page's constructor runs its own event loop, so this call returns
					// only after that page has closed.
					new CreateNewWorkflowWizard3(workflowGroupNavigatorTree, props);
		      }
		});

		final Button btnCopy = new Button(shell, SWT.RADIO);	
		btnCopy.setText(LocalizedText.getLocalizedString("BTN_COPY_EXIST_WF"));
		
		if (type != null && type.equals("COPY")) {
			btnCopy.setSelection(true);
		} 	
		btnCopy.addMouseListener(new MouseAdapter() {
		      public void mouseDoubleClick(MouseEvent event) {
		    	  Rectangle rect = shell.getBounds();
					ClientController.setWizardLocation(rect);
					props.put("TYPE", "COPY");
					shell.dispose();					
					new CreateNewWorkflowWizard2(workflowGroupNavigatorTree, props);
		      }
		});
		
		Label lblLine = new Label(shell, SWT.NONE);		
		lblLine.setImage(ImageManager.imgLine);	
		
		final Button btnBack = new Button(shell, SWT.PUSH);		
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		// This is the first page, so Back has nowhere to go. Finish is disabled as well, which
		// leaves Next and Cancel as the only ways out.
		btnBack.setEnabled(false);
		
		final Button btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		btnNext.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				// If neither radio is selected (a "TYPE" other than null or "COPY"), neither
				// branch runs and the dialog stays open after its bounds are stored.
				if (btnNew.getSelection()) {					
					shell.dispose();
					props.remove("TYPE");								
					new CreateNewWorkflowWizard3(workflowGroupNavigatorTree, props);
				} else if (btnCopy.getSelection()) {
					props.put("TYPE", "COPY");
					shell.dispose();					
					new CreateNewWorkflowWizard2(workflowGroupNavigatorTree, props);
				}				
			}
		});

		final Button btnFinish = new Button(shell, SWT.PUSH);		
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		btnFinish.setEnabled(false);
		
		final Button btnCancel = new Button(shell, SWT.PUSH);		
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				shell.dispose();
			}
		});
		
		final FormLayout form = new FormLayout();
		shell.setLayout(form);
	
		FormData data = new FormData();	
		data.top = new FormAttachment(0, 0);
		// The swoosh image starts 47 pixels from the right edge. The title and description end at
		// that same point, so the three sit side by side, and the black line is attached under the
		// 40-pixel-high swoosh.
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
		// The radios start 100 pixels below the top, at 30% of the width, with "copy" directly
		// under "new".
		data.top = new FormAttachment(0, 100);
		data.left = new FormAttachment(30, 0);		
		btnNew.setLayoutData(data);
	
		data = new FormData();	
		data.top = new FormAttachment(btnNew, 0);
		data.left = new FormAttachment(30, 0);		
		btnCopy.setLayoutData(data);		
		
		data = new FormData();	
		data.top = new FormAttachment(100, -45);		
		lblLine.setLayoutData(data);
		
		// The buttons are chained right to left from Cancel, each 70 wide. For a client width of
		// 480, Cancel spans 405 to 475, Finish 331 to 401 (4 px gap), Next 257 to 327, and Back
		// 187 to 257, flush against Next.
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
		
		// Pressing Enter anywhere in the dialog triggers Next.
		shell.setDefaultButton(btnNext);
		shell.open();
		
		Utils.changeStyles(shell);
		
		// This loop blocks until the shell is disposed. Because later pages are opened from
		// listeners running inside it, the loops of successive pages nest.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		
	}

	/**
	 * The page's dialog. Every listener above reads its bounds and disposes it.
	 */
	Shell shell;
		
	/**
	 * Navigator tree forwarded to the next page.
	 */
	Tree workflowGroupNavigatorTree;
}
