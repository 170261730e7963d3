/*
 * Last page of the inbound-template wizard: it asks for a template name and then builds the
 * template file from whatever the earlier pages stored in the shared props map. The constructor
 * finds the workflow group from the item selected in the current inbound navigator, builds a modal
 * shell and runs its own event loop, so it returns only once the shell is disposed. Finish calls
 * createTemplate, which checks the name and then picks one creator method by props TYPE. Each
 * creator writes name.xml under the group's inbound_templates directory, adds a tree node and
 * returns false after showing its own error, which keeps the shell open. Back stores the typed
 * name in props and reopens an earlier page.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Clause;
import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.InboundTemplate;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.inbound.InboundSash;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.TemplateWizardConstants;
import com.norsalor.bridgegate.importUtils.dr.builder.TemplateGenerator;
import com.norsalor.bridgegate.importUtils.dr.builder.in.EDIInTemplateBuilder;
import com.norsalor.bridgegate.importUtils.dr.builder.out.EDI997OutTemplateBuilder;
import com.norsalor.bridgegate.importUtils.xml.DTDToInboundTemplate;
import com.norsalor.bridgegate.importUtils.xml.XMLToInboundTemplate;
import com.norsalor.bridgegate.importUtils.xml.XSDToInboundTemplate;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.sql.verifier.SQLBundle;
import com.norsalor.bridgegate.sql.verifier.SQLField;
import com.norsalor.bridgegate.sql.verifier.SQLVerifier;
import com.norsalor.bridgegate.util.UnicodeSupport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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
 * The class has no public methods; all work is started by the constructor, and the blocking event
 * loop at its end means the caller resumes only after this page closes.
 */
public class CreateNewInboundWizard4 implements  TemplateWizardConstants {
	Shell shell;
	Text txtName;
	Tree workflowGroupNavigatorTree;
	/**
	 * The group node that each new template TreeItem is created under; it is set only in the
	 * constructor's branch where an item is selected.
	 */
	TreeItem parentItem;
	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client = ClientController.getInstance();
	/**
	 * accountName and workflowGroupName become path segments below the account root dir; props is
	 * the map handed from page to page and is read here for TYPE, NAME, PATH, ROOT, COPYFILE,
	 * GENERATE_997 and the EDI keys.
	 */
	String accountName; String workflowGroupName; HashMap props;
	Display display = (Display)Session.getAttribute("DISPLAY");
	
	/**
	 * Session CURRENT_SASH must hold an InboundSash, or the cast below throws a ClassCastException
	 * before any UI is built.
	 */
	public CreateNewInboundWizard4(Tree tree, HashMap properties) {
		workflowGroupNavigatorTree = tree; props = properties;
		accountName = (String)Session.getAttribute("ACCOUNT_NAME");
		
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		InboundSash sash = (InboundSash)currentSash;
		Tree inboundTree = sash.workflowNavigatorTree;
		TreeItem[] items = inboundTree.getSelection();
		if (items.length > 0) {
			TreeItem item = items[0];
			// A node whose data is "inbound_templates" names the workflow group itself. Any other
			// selection is taken as a child of such a node, so its parent supplies both the group
			// name and the node to add templates under.
			if ("inbound_templates".equals(item.getData())) {
				workflowGroupName = item.getText();
				parentItem = item;
			} else {
				parentItem = item.getParentItem();
				workflowGroupName = parentItem.getText();
			}
			
			// APPLICATION_MODAL blocks input to the other windows while the wizard is open.
			shell = new Shell(display, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
			shell.setText(LocalizedText.getLocalizedString("TIT_NEW_IN_TEM_WIZ"));
			shell.setSize(495, 495);
			shell.setImage(ImageManager.imgApplicationIcon16);
			
			// Each page stores its bounds in ClientController when it closes, so the next page
			// opens at the same place and size; the very first page is centred on the workbench
			// instead.
			if (ClientController.getWizardLocation() != null) {
				Rectangle rect = ClientController.getWizardLocation();
				shell.setBounds(rect);
			} else {
				Rectangle rect = shell.getBounds();
				int x = XMLEditor.getCenterXofWorkbench(rect.width);
				int y = XMLEditor.getCenterYofWorkbench(rect.height);				
				shell.setLocation(x, y);
			}

			// Runs when the window is closed from its title bar or the window manager; the button
			// handlers store the bounds themselves before disposing.
			shell.addShellListener(new ShellAdapter() {
				public void shellClosed(ShellEvent e) {
					Rectangle rect = shell.getBounds();
					ClientController.setWizardLocation(rect);					
				}
			});
			
			// Escape disposes the shell at once, which ends the event loop at the bottom of the
			// constructor; the bounds are not stored on this path.
			shell.addListener(SWT.Traverse, new Listener() {
				public void handleEvent(Event e) {
					if (e.detail == SWT.TRAVERSE_ESCAPE) shell.dispose();
				}	
			});
			
			Label lblTitle = new Label(shell, SWT.NONE);
			lblTitle.setBackground(Session.getWhite());
			lblTitle.setFont(Session.getDialogTitleFont());
			// Only the heading text changes for a copy; the fields and buttons are the same.
			if (properties.get("TYPE") != null && properties.get("TYPE").toString().equals("COPY")) {
				lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD4_COPY_TIT"));
			} else {
				lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD4_TIT"));
			}
			Label lblDescription = new Label(shell, SWT.NONE);
			lblDescription.setBackground(Session.getWhite());
			lblDescription.setFont(Session.getDialogDescriptionFont());
			lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD4_DESC"));		
			Label lblBlackLine = new Label(shell, SWT.NONE);
			lblBlackLine.setImage(ImageManager.imgBlackLine);
			Label lblBlueSwoosh = new Label(shell, SWT.NONE);
			lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
	
			Label label = new Label(shell, SWT.NONE);
			label.setText(LocalizedText.getLocalizedString("LBL_IN_TEM_NM"));
			txtName = new Text(shell, SWT.BORDER);
			txtName.setTextLimit(50);
			// A name typed earlier and saved by Back takes precedence over one derived from PATH.
			txtName.setText(props.get("NAME") != null ? (String)props.get("NAME") : "");
			if (txtName.getText().length() == 0) {
				// Derives a default name from the source file. Example: PATH "C:/in/orders.v2.xml"
				// becomes "C:\in\orders.v2.xml", then "orders.v2.xml" after the last backslash,
				// then "orders" up to the first dot.
				String path = (String)props.get("PATH");
				if (path != null) {
					path = path.replace('/', '\\');
					path = path.substring(path.lastIndexOf("\\") + 1);
					if (path.indexOf(".") != -1)
						path = path.substring(0, path.indexOf("."));
					txtName.setText(path);
					// Selecting the suggested name lets the user replace it by simply typing.
					txtName.selectAll();
				}	
			}

			Label lblLine = new Label(shell, SWT.NONE);
			lblLine.setImage(ImageManager.imgLine);			
			Button btnBack = new Button(shell, SWT.PUSH);
			btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));	
			
			// A COPY started from the popup menu has no earlier page to go back to. The flag is
			// overwritten with the string "NULL" so that it applies to this wizard once and later
			// wizards do not see it.
			if (Session.getAttribute("MENU_POPUP_ACTION_TYPE") != null && Session.getAttribute("MENU_POPUP_ACTION_TYPE").toString().equals("COPY")) {
				Session.setAttribute("MENU_POPUP_ACTION_TYPE", "NULL");
				btnBack.setEnabled(false);
			}
			else {
				btnBack.setEnabled(true);
			}
			// Back saves the typed name into props before disposing, so the earlier page can hand
			// it back when it reopens this one. The new page's constructor runs its own loop
			// inside this handler.
			btnBack.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					Rectangle rect = shell.getBounds();
					ClientController.setWizardLocation(rect);					
					String type = (String)props.get("TYPE");
					props.put("NAME", txtName.getText());
					shell.dispose();
					// TYPE null goes to the first page; DTD, XSD, SEF and SQL go to page 2; COPY
					// and STL to page 3; EDI_STD to the EDI standard page as inbound. For XML or
					// any other value, no page is opened and the wizard just closes.
					if (type == null) {
						new CreateNewInboundWizard1(workflowGroupNavigatorTree, props);
					} else if (type.equals("DTD") || type.equals("XSD") || type.equals("SEF") || type.equals("SQL")) {
						new CreateNewInboundWizard2(workflowGroupNavigatorTree, props);
					} else if (type.equals("COPY") || type.equals("STL")){ 
						new CreateNewInboundWizard3(workflowGroupNavigatorTree, props);
					} else if (type.equals("EDI_STD")){ 
						boolean isOutbound = false;
						new CreateFromEDIStd3(workflowGroupNavigatorTree, props, isOutbound);
					} 
				}
			});
			Button btnNext = new Button(shell, SWT.PUSH);
			btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
			// This is the final page, so Next is never enabled.
			btnNext.setEnabled(false);
			Button btnFinish = new Button(shell, SWT.PUSH);
			btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));	
			// The shell is not disposed here; createTemplate disposes it only when creation
			// succeeds, so a failed attempt leaves the name field open for another try.
			btnFinish.addListener(SWT.Selection, new Listener() {
				
				public void handleEvent(Event event) {
					Rectangle rect = shell.getBounds();
					ClientController.setWizardLocation(rect);					
					createTemplate(props);
				}
			});
			Button btnCancel = new Button(shell, SWT.PUSH);
			btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
			btnCancel.addListener(SWT.Selection, new Listener() {
				
				public void handleEvent(Event event) {
					Rectangle rect = shell.getBounds();
					ClientController.setWizardLocation(rect);					
					shell.dispose();
				}
			});	
			
			// The header images are pinned to the right edge with a 47 px strip kept for the
			// swoosh. The name row sits 100 px from the top, starting at 20% of the width. The
			// buttons run along the bottom, 30 px up.
			FormLayout form = new FormLayout();
			shell.setLayout(form);
			
			FormData data = new FormData();	
			data.top = new FormAttachment(0, 0);
			// The swoosh starts 47 px left of the right edge, the same offset at which the title
			// and description stop, so the texts do not overlap it.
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
			// The divider is placed 45 px above the bottom, just over the button row that begins
			// 30 px above it.
			data.top = new FormAttachment(100, -45);
			lblLine.setLayoutData(data);	
			
			data = new FormData();	
			data.top = new FormAttachment(0, 100);
			data.left = new FormAttachment(20, 0);
			label.setLayoutData(data);
	
			data = new FormData();	
			data.top = new FormAttachment(0, 100);
			data.left = new FormAttachment(label, 5);
			data.width = 125;
			txtName.setLayoutData(data);

			// Cancel is anchored 75 px from the right edge. Finish, Next and Back are chained
			// leftward from it through their right attachments, with 4 px gaps except between Back
			// and Next.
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
	
			// Pressing Enter in the name field triggers Finish.
			shell.setDefaultButton(btnFinish);
			shell.open();
			// Applied after open, once the shell's widgets are realised.
			Utils.changeStyles(shell);
			
			// Standard SWT loop: it keeps the constructor blocked and dispatching events until
			// Finish, Cancel, Back, Escape or a close disposes the shell.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) display.sleep();
			}
		} else {
			// Reached only when nothing is selected in the inbound navigator. At this point shell
			// has not been created, so the box is parented to the navigator tree's shell.
			MessageBox box = new MessageBox(inboundTree.getShell(), SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_NO_WF_GROUPS_CREATED__CREATE_ONE_FIRST"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
	}
	
	/**
	 * Validates the name, then hands off to exactly one creator chosen by TYPE. Each creator reads
	 * txtName again and lowercases it, so the value trimmed and written back here is what they
	 * use. The shell is disposed only after a creator returns true, because the creators parent
	 * their message boxes on it.
	 */
	private void createTemplate(HashMap props) {
		String type = (String)props.get("TYPE");
		String name = txtName.getText();
		name = name.trim();
		// The trimmed text is written back so the field shows the exact name that will be checked
		// and used.
		txtName.setText(name);
		
		// The null test can never be true after trim; only the length test matters.
		if (name == null || name.trim().length() == 0) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NEW_NM_FOR_IN_TEM"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		
		//check that the name is usable as a file name
		boolean isValidName = Utils.validateFileName(name);
		
		// Rejects names that Utils.validateFileName refuses, per the message: certain characters
		// or spaces, since the name becomes the template's file name.
		if (!isValidName) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NAMES_CANNOT_CONTAIN_CERTAIN_CHARS_OR_SPACES"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		
		if (type == null) {
			if (!newIn()) return;
			shell.dispose();
		} else if (type.equals("COPY")) {
			if (!copyIn()) return;
			shell.dispose();
		} else if (type.equals("STL")) {
			if (!copyIn()) return;
			shell.dispose();			
		} else if (type.equals("DTD")) {
			if (!dtdIn()) return;
			shell.dispose();			
		} else if (type.equals("XSD")) {
			if (!xsdIn()) return;
			shell.dispose();			
		} else if (type.equals("XML")){
			if (!xmlIn()) return;
			shell.dispose();
		} else if (type.equals("SEF")) {
			if (!sefIn()) return;
			shell.dispose();
		} else if (type.equals("EDI_STD")) {
			if (!ediSDRIn()) return;
			shell.dispose();
		} else if (type.equals("SQL")) {
			if (!sqlIn()) return;
			shell.dispose();	
		}
		// Runs after every dispatch, including the case where TYPE matched no branch and the shell
		// was left open.
		InboundController.setWorkflowGroupNavigatorSelection();
	}
	
	/**
	 * Builds the template from the file at props PATH via an EDI inbound builder, and can also
	 * generate a 997 template. Errors gathered by the generator produce an error box, yet the tree
	 * node is still added and true is returned. Only a thrown exception returns false.
	 */
	private boolean sefIn() {
		String name = txtName.getText();
		// Every creator lowercases the name, so "Orders" and "orders" map to the same file and the
		// existence check catches either.
		name = name.toLowerCase().trim();
		txtName.setText(name);		
		String path = (String)props.get("PATH");

		File file = new File(bc.getAccountRootDir() + "/" + accountName + "/" + workflowGroupName + "/inbound_templates");
		// The inbound_templates directory is created before the existence check; mkdirs does
		// nothing if it is already there.
		file.mkdirs();
		
		file = new File(bc.getAccountRootDir() + "/" + accountName + "/" + workflowGroupName + "/inbound_templates/" + name + ".xml");
		if (file.exists()) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NM_ALREADY_EXISTS__CHOOSE_ANOTHER"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		
		TemplateGenerator sef;
		try {		
			// This informational box is modal, so generation starts only after the user dismisses
			// it.
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
			box.setMessage(LocalizedText.getLocalizedString("BOX_PARSING_MAY_TAKE_A_MINUTE"));
			box.open();
			// The location is relative to the account root, in the same form the other creators
			// pass to setTemplateLocation.
			String xmlLocation = accountName + "/" + workflowGroupName + "/inbound_templates";
			sef = new TemplateGenerator(new EDIInTemplateBuilder(path));
			sef.generateTemplate(xmlLocation, name + ".xml");
			// Only the exact string "TRUE" enables the 997 template; it is given the same file
			// name, and its errors and warnings are not inspected.
			if ("TRUE".equals(props.get("GENERATE_997"))) {
				TemplateGenerator ei = new TemplateGenerator(new EDI997OutTemplateBuilder("", "SEF"));			
				ei.generateTemplate(xmlLocation, name + ".xml");
			}
			if (sef.getErrors().size() == 0){
				box = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
				String message = LocalizedText.getLocalizedString("BOX_IN_TEM_SUCCESSFULLY_CREATED_FROM_SEF_FILE");
				if (sef.getWarnings().size() > 0){
					message += "\n\n" + LocalizedText.getLocalizedString("DIAG_WARNINGS_TIT");
					int totalWarningCount = 0;
					Iterator iterator = sef.getWarnings().iterator();
					message += "\n\n";
					while (iterator.hasNext()){
						String warning = (String)iterator.next();
						message += warning + "\n";
						// The count is tested before it is incremented, after the warning has been
						// appended. It breaks when the old value is 16, so at most 17 warnings are
						// listed: on the 17th pass the count before the test is 16.
						if (totalWarningCount++ > 15)
							break;
					}
				}
				box.setMessage(message);
				box.setText(LocalizedText.getLocalizedString("BOX_SUCCESS"));
				box.open();
			} else {
				// The user is pointed to the client error log under the BridgeGate root dir rather
				// than shown the error list.
				String logPath = bc.getBridgeGateRootDir() + File.separator + "client" + File.separator + "BridgeGateClient.err.txt";
				box = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
				box.setMessage(LocalizedText.getLocalizedString("LBL_ERRORS_OCCURED_CREATING_EDI") + "\n" + logPath);
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
			}
			
			TreeItem newItem = new TreeItem(parentItem, SWT.NONE);
			newItem.setText(name);
			newItem.setImage(ImageManager.imgInboundTemplate16);
			newItem.setData("TEMPLATE");
			workflowGroupNavigatorTree.setSelection(new TreeItem[]{newItem});
		} catch (Exception e) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_ATTEMPT_PARSE_SEF_FILE__POSSIBLE_SEF_MALFORMED_OR_VERSION_INCOMP") + e.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		return true;
	}
	
	/**
	 * Generates the template from a release and transaction set chosen on an earlier page, instead
	 * of from a file. Success is reported regardless of the generator's error list, and only an
	 * exception returns false.
	 */
	private boolean ediSDRIn() {
		String name = txtName.getText();
		name = name.toLowerCase().trim();
		txtName.setText(name);		
		// String concatenation turns a missing key into the text "null" rather than a null
		// reference.
		String releaseUID = ""+props.get("EDI_RELEASE");
		String trxSetID = ""+props.get("EDI_TRX");
		
		File file = new File(bc.getAccountRootDir() + "/" + accountName + "/" + workflowGroupName + "/inbound_templates");
		file.mkdirs();
		
		file = new File(bc.getAccountRootDir() + "/" + accountName + "/" + workflowGroupName + "/inbound_templates/" + name + ".xml");
		if (file.exists()) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NM_ALREADY_EXISTS__CHOOSE_ANOTHER"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
				
		try {
			String xmlLocation = accountName + "/" + workflowGroupName + "/inbound_templates";
			TemplateGenerator ediBldr = new TemplateGenerator(new EDIInTemplateBuilder(releaseUID, trxSetID));
			ediBldr.generateTemplate(xmlLocation, name + ".xml");
			if ("TRUE".equals(props.get("GENERATE_997"))) {
				TemplateGenerator eo = new TemplateGenerator(new EDI997OutTemplateBuilder(releaseUID, trxSetID));			
				eo.generateTemplate(xmlLocation, name + ".xml");
			}
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
			String message = LocalizedText.getLocalizedString("BOX_IN_TEM_SUCCESSFULLY_CREATED_FROM_EDI_SDR");
			// Same 17-warning cap as in sefIn.
			if (ediBldr.getWarnings().size() > 0){
				message += "\n\n" + LocalizedText.getLocalizedString("DIAG_WARNINGS_TIT");
				int totalWarningCount = 0;
				Iterator iterator = ediBldr.getWarnings().iterator();
				message += "\n\n";
				while (iterator.hasNext()){
					String warning = (String)iterator.next();
					message += warning + "\n";
					if (totalWarningCount++ > 15)
						break;
				}
			}
			box.setMessage(message);
			box.setText(LocalizedText.getLocalizedString("BOX_SUCCESS"));
			box.open();
			
			TreeItem newItem = new TreeItem(parentItem, SWT.NONE);
			newItem.setText(name);
			newItem.setImage(ImageManager.imgInboundTemplate16);
			newItem.setData("TEMPLATE");
			workflowGroupNavigatorTree.setSelection(new TreeItem[]{newItem});
		} catch (Exception e) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			// The exception message is passed through expandCoreSubString before being shown,
			// unlike the other creators, which append it as is.
			box.setMessage(LocalizedText.getLocalizedString("LBL_ERRORS_OCCURED_CREATING_EDI") + LocalizedText.expandCoreSubString(e.getMessage()));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		return true;
	}	
	
	/**
	 * XSD, DTD and XML creation share one pattern. A parser object put into props by an earlier
	 * page builds an InboundTemplateMaintenance for the ROOT element. That object is wrapped in an
	 * InboundTemplate with one ConditionalTemplate named INTERNAL_NEW3 pointing at name.xml, and
	 * then saved.
	 */
	private boolean xsdIn() {
		String name = txtName.getText();
		name = name.toLowerCase().trim();
		txtName.setText(name);
		
		// Unlike sefIn, the directory is created only after this check, just before saving.
		File file = new File(bc.getAccountRootDir() + "/" + accountName + "/" + workflowGroupName + "/inbound_templates/" + name + ".xml");
		if (file.exists()) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NM_ALREADY_EXISTS__CHOOSE_ANOTHER"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}		
		
		InboundTemplateMaintenance itMaint;
		InboundTemplate it;
		
		try {		
			XSDToInboundTemplate xsdIn = (XSDToInboundTemplate)props.get("XSD");
			String root = (String)props.get("ROOT");
			itMaint = xsdIn.createTemplate(root);
			it = new InboundTemplate();
			it.setInboundTemplateMaintenance(itMaint);
			it.setTemplateLocation(accountName + "/" + workflowGroupName + "/inbound_templates");	
			ConditionalTemplate ct = new ConditionalTemplate();
			ct.setName("INTERNAL_NEW3");
			// conditionalTemplateFileName is account-relative, e.g.
			// "acct/group/inbound_templates/orders.xml", matching the condition's template name.
			itMaint.conditionalTemplateFileName = it.getTemplateLocation() + "/" + name + ".xml";
			ct.setTemplateName(name + ".xml");
			it.addCondition(ct);
			
			file = new File(bc.getAccountRootDir() + "/" + it.getTemplateLocation());
			file.mkdirs();
			
			// A null result from saveTemplate is treated as failure; any non-null string counts as
			// success.
			String result = itMaint.saveTemplate();
			if (result == null){
				MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_SAVING_TEM"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return false;
			}
			
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
			box.setMessage(LocalizedText.getLocalizedString("BOX_IN_TEM_SUCCESSFULLY_CREATED_FROM_SCHEMA_DOC"));
			box.setText(LocalizedText.getLocalizedString("BOX_SUCCESS"));
			box.open();
			
			TreeItem newItem = new TreeItem(parentItem, SWT.NONE);
			newItem.setText(name);
			newItem.setImage(ImageManager.imgInboundTemplate16);
			newItem.setData("TEMPLATE");
			workflowGroupNavigatorTree.setSelection(new TreeItem[]{newItem});
		} catch (Exception e) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			// The message suggests the usual causes, a mistyped root element name or a malformed
			// schema, and appends the exception text.
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_ATTEMPT_PARSE_SCHEMA_DOC__POSSIBLE_ENTERED_ROOT_ELEM_NM_INCORRECTLY__OR_MALFORMED") + e.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Same flow as xsdIn, but the parser comes from props DTD. Here the existence check is inside
	 * the try, so an exception there is reported as a DTD parse error.
	 */
	private boolean dtdIn() {
		InboundTemplateMaintenance itMaint;
		InboundTemplate it;
		
		try {
			String name = txtName.getText();
			name = name.toLowerCase().trim();
			txtName.setText(name);
			
			File file = new File(bc.getAccountRootDir() + "/" + accountName + "/" + workflowGroupName + "/inbound_templates/" + name + ".xml");
			if (file.exists()) {
				MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
				box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NM_ALREADY_EXISTS__CHOOSE_ANOTHER"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return false;
			}		
			
			DTDToInboundTemplate dtdit = (DTDToInboundTemplate)props.get("DTD");
			String root = (String)props.get("ROOT");
			itMaint = dtdit.createTemplate(root);
			it = new InboundTemplate();
			it.setInboundTemplateMaintenance(itMaint);
			it.setTemplateLocation(accountName + "/" + workflowGroupName + "/inbound_templates");	
			ConditionalTemplate ct = new ConditionalTemplate();
			ct.setName("INTERNAL_NEW3");
			itMaint.conditionalTemplateFileName = it.getTemplateLocation() + "/" + name + ".xml";
			ct.setTemplateName(name + ".xml");
			it.addCondition(ct);
			
			file = new File(bc.getAccountRootDir() + "/" + it.getTemplateLocation());
			file.mkdirs();
			
			String result = itMaint.saveTemplate();
			if (result == null){
				MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_SAVING_TEM"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return false;
			}
			
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
			box.setMessage(LocalizedText.getLocalizedString("BOX_IN_TEM_SUCCESSFULLY_CREATED_FROM_DTD_FILE"));
			box.setText(LocalizedText.getLocalizedString("BOX_SUCCESS"));
			box.open();
			
			TreeItem newItem = new TreeItem(parentItem, SWT.NONE);
			newItem.setText(name);
			newItem.setImage(ImageManager.imgInboundTemplate16);
			newItem.setData("TEMPLATE");
			workflowGroupNavigatorTree.setSelection(new TreeItem[]{newItem});
		} catch (Exception e) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_ATTEMPT_PARSE_DTD_FILE__POSSIBLE_ENTERED_ROOT_ELEM_NM_INCORRECTLY__OR_MALFORMED") + e.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}		
		return true;
	}
	
	/**
	 * Same flow as xsdIn, using the XMLToInboundTemplate from props XML. The stack trace is also
	 * printed when it fails.
	 */
	private boolean xmlIn() {
		InboundTemplateMaintenance itMaint;
		InboundTemplate it;
		
		try {
			String name = txtName.getText();
			name = name.toLowerCase().trim();
			txtName.setText(name);
			
			// This existence check builds the path with File.separator, while the location saved
			// below uses "/".
			String templateLocation = bc.getAccountRootDir() + File.separator + accountName + 
									   File.separator + workflowGroupName + File.separator + "inbound_templates" +
									   File.separator + name + ".xml";
			File file = new File(templateLocation);
			if (file.exists()) {
				MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
				box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NM_ALREADY_EXISTS__CHOOSE_ANOTHER"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return false;
			}		
			
			XMLToInboundTemplate xmlIn = (XMLToInboundTemplate)props.get("XML");
			String root = (String)props.get("ROOT");

			itMaint = xmlIn.createTemplate(root);
			it = new InboundTemplate();
			it.setInboundTemplateMaintenance(itMaint);
			it.setTemplateLocation(accountName + "/" + workflowGroupName + "/inbound_templates");	
			ConditionalTemplate ct = new ConditionalTemplate();
			ct.setName("INTERNAL_NEW3");
			itMaint.conditionalTemplateFileName = it.getTemplateLocation() + "/" + name + ".xml";
			ct.setTemplateName(name + ".xml");
			it.addCondition(ct);
			
			file = new File(bc.getAccountRootDir() + "/" + it.getTemplateLocation());
			file.mkdirs();
			
			String result = itMaint.saveTemplate();
			if (result == null){
				MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_SAVING_TEM"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return false;
			}
			
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
			box.setMessage(LocalizedText.getLocalizedString("BOX_IN_TEM_SUCCESSFULLY_CREATED_FROM_XML_FILE"));
			box.setText(LocalizedText.getLocalizedString("BOX_SUCCESS"));
			box.open();
			
			TreeItem newItem = new TreeItem(parentItem, SWT.NONE);
			newItem.setText(name);
			newItem.setImage(ImageManager.imgInboundTemplate16);
			newItem.setData("TEMPLATE");
			workflowGroupNavigatorTree.setSelection(new TreeItem[]{newItem});
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_ATTEMPT_PARSE_XML_FILE__POSSIBLE_ENTERED_ROOT_ELEM_NM_INCORRECTLY__OR_MALFORMED") + e.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}		
		return true;
	}
	
	/**
	 * Copies COPYFILE plus ".xml" byte for byte to the new name. It then rewrites the copy as
	 * UTF-8 text with every REVISION_ID reset to 1, so the copy starts as a new revision rather
	 * than inheriting the source's.
	 */
	private boolean copyIn() {
		String name = txtName.getText();
		String copy = (String)props.get("COPYFILE");
		name = name.toLowerCase().trim();
		txtName.setText(name);
		
		File file = new File(bc.getAccountRootDir() + "/" + accountName + "/" + workflowGroupName + "/inbound_templates");
		// The directory is created only when missing; the existence check follows.
		if (!file.isDirectory()) {
			file.mkdirs();
		}
		file = new File(bc.getAccountRootDir() + "/" + accountName + "/" + workflowGroupName + "/inbound_templates/" + name + ".xml");
		if (file.exists()) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NM_ALREADY_EXISTS__CHOOSE_ANOTHER"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		try {
			FileInputStream fis;
			FileOutputStream fos;
			byte[] data = new byte[1024];
			int totalCount = 0;
			int byteCount = 0;
			// COPYFILE holds the source path without its extension, so ".xml" is appended here.
			fis = new FileInputStream(copy + ".xml");
			BufferedInputStream bis = new BufferedInputStream(fis);
			fos = new FileOutputStream(bc.getAccountRootDir() + "/" + accountName + "/" + workflowGroupName + "/inbound_templates/" + name + ".xml");
			
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			while ((byteCount = bis.read(data, 0, 1024)) > -1) {
				totalCount += byteCount;
				bos.write(data, 0, byteCount);
			}
			// The output must be closed, and so flushed, before it is reopened for reading below,
			// or the reader could see a partial file.
			bis.close(); fis.close(); bos.close(); fos.close();	
			BufferedReader br = UnicodeSupport.createBufferedReader(new File(bc.getAccountRootDir() + "/" + accountName + "/" + workflowGroupName + "/inbound_templates/" + name + ".xml"), "UTF-8");
			StringBuffer buffer = new StringBuffer();
			String line = "";
			while ((line = br.readLine() ) != null) {
				// reset the copied template's revision id to 1
				if (line.indexOf("REVISION_ID") != -1) {
					String pre = line.substring(0, line.indexOf("REVISION_ID") + "REVISION_ID".length());
					line = line.substring(line.indexOf("REVISION_ID") + "REVISION_ID".length());
					line = line.substring(line.indexOf("\"") + 1);
					line = line.substring(line.indexOf("\"") + 1);
					line = pre + "=\"1\"" + line;
				}
				// Lines are rejoined with CRLF, so the rewritten file uses CRLF endings and gains
				// a trailing line break whatever the source used.
				buffer.append(line + "\r\n");	
			}
			br.close();
			BufferedWriter bw = null;
			try {
				bw = UnicodeSupport.createBufferWriter(new File(bc.getAccountRootDir() + "/" + accountName + "/" + workflowGroupName + "/inbound_templates/" + name + ".xml"), "UTF-8");
				bw.write(buffer.toString());
				bw.flush();
				bw.close();
			} catch (IOException e) {
				
			}	
		} catch (Exception e) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_COPYING_IN_TEM") + e.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		
		TreeItem newItem = new TreeItem(parentItem, SWT.NONE);
		newItem.setText(name);
		newItem.setImage(ImageManager.imgInboundTemplate16);
		newItem.setData("TEMPLATE");
		workflowGroupNavigatorTree.setSelection(new TreeItem[]{newItem});
		return true;
	}
	
	/**
	 * Creates an empty CSV-type template: a header with comma delimiter, CRLF line endings, no
	 * trimming or URL decoding, revision 0, and an empty body.
	 */
	private boolean newIn() {
		String name = txtName.getText();
		name = name.toLowerCase().trim();
		txtName.setText(name);
		
		File file = new File(bc.getAccountRootDir() + "/" + accountName + "/" + workflowGroupName + "/inbound_templates");
		file.mkdirs();
		file = new File(bc.getAccountRootDir() + "/" + accountName + "/" + workflowGroupName + "/inbound_templates/" + name + ".xml");
		if (file.exists()) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NM_ALREADY_EXISTS__CHOOSE_ANOTHER"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		
		try {
			// createNewFile reserves the name; the FileWriter below then overwrites it with the
			// skeleton.
			file.createNewFile();
			BufferedWriter out = new BufferedWriter(new FileWriter(bc.getAccountRootDir() + "/" + accountName + "/" + workflowGroupName + "/inbound_templates/" + name + ".xml"));
			// The delimiter is stored URL-encoded; %2C is a comma.
			out.write("<?xml version=\"1.0\" ?><TEMPLATE><TEMPLATE_HEADER><INFO VERSION=\"6.0\"></INFO><INFO DELIMITER=\"%2C\"></INFO><INFO LINEDELIMITER=\"CRLF\"></INFO><INFO TRIMDATA=\"FALSE\"></INFO><INFO URLDECODE=\"FALSE\"></INFO><INFO REVISION_ID=\"0\"></INFO><INFO FILETYPE=\"CSV\"></INFO><INFO UNCSV=\"FALSE\"></INFO></TEMPLATE_HEADER><BODY></BODY></TEMPLATE>");
			out.flush(); out.close();
		} catch (Exception e) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_CREATING_NEW_IN_TEM") + e.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		
		TreeItem newItem = new TreeItem(parentItem, SWT.NONE);
		newItem.setText(name);
		newItem.setData("TEMPLATE");
		newItem.setImage(ImageManager.imgInboundTemplate16);
		workflowGroupNavigatorTree.setSelection(new TreeItem[]{newItem});
		return true;
	}
	
	/**
	 * Reads a SQL SELECT from props PATH, parses it with SQLVerifier and writes a DATABASE-type
	 * template through createInbound. Throwable is caught, so failures inside the parser or
	 * builder also end in an error box and a false return.
	 */
	private boolean sqlIn() {
		String name = txtName.getText().toLowerCase();
		name = name.trim();
		txtName.setText(name);		
		String path = (String)props.get("PATH");
		MessageBox box = null;
		File file = new File(bc.getAccountRootDir() + "/" + accountName + "/" + workflowGroupName + "/inbound_templates/" + name + ".xml");
		if (file.exists()) {
			box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NM_ALREADY_EXISTS__CHOOSE_ANOTHER"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		try {		
			String xmlLocation = accountName + "/" + workflowGroupName + "/inbound_templates";
			String sql = getFileContentsAsString(new File(path));
			// An empty result means the file had no SELECT, which getFileContentsAsString signals
			// by returning "".
			if (sql.length() == 0) {
				throw new Exception(LocalizedText.getLocalizedString("BOX_SQL_MUST_BEGIN_WITH_SELECT"));
			}
			SQLBundle sqlb = new SQLVerifier().parse(sql);
			// Prints the parsed structure to standard output.
			System.out.println(sqlb.toFullString());
			createInbound(xmlLocation, name + ".xml", sql, sqlb);	
			box = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
			String message = LocalizedText.getLocalizedString("BOX_IN_TEM_SUCCESSFULLY_CREATED_FROM_SQL_FILE");
			box.setMessage(message);
			box.setText(LocalizedText.getLocalizedString("BOX_SUCCESS"));
			box.open();		
			
			TreeItem newItem = new TreeItem(parentItem, SWT.NONE);
			newItem.setText(name);
			newItem.setImage(ImageManager.imgInboundTemplate16);
			newItem.setData("TEMPLATE");
			workflowGroupNavigatorTree.setSelection(new TreeItem[]{newItem});
			
		} catch (Throwable t) {
			box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			// toString includes the exception class name as well as its message.
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_ATTEMPT_PARSE_SQL_FILE") + t.toString());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		
		return true;

		
	}
	
	/**
	 * Reads the file and returns its contents starting at the first SELECT,
	 * or an empty string if the file contains no SELECT.
	 * 
	 * @param file
	 * @return the SQL statement from the file
	 * @throws Exception if an error occurs.
	 */
	private String getFileContentsAsString(File file) throws Exception {
	    String sql = "";
	    
	    StringBuffer sb = new StringBuffer();
	    BufferedReader br = null;
	    try {
	        br = UnicodeSupport.createBufferedReader(file, "UTF-8");   
	        char[] inChar = new char[1024];
	        int size = 0;
	        while ((size = br.read(inChar)) > -1) {
	            sb.append(inChar, 0, size);
	        }
	        sql = sb.toString();
	        if (sql.toUpperCase().indexOf("SELECT") != -1) {
	            sql = sql.substring(sql.toUpperCase().indexOf("SELECT"));
	        }
	        else {
	            sql = "";
	        }
	        
	        
	    }
	    finally {
	        try {
                if (br != null){
                    br.close();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
	    }
	    
	    return sql;
	}
	
	
    
	
    /**
     * Creates a database inbound template from the parsed SQL statement.
     *
     * @param xmlFileLocation  The xml file location.
     * @param xmlFileName  The file name.
     * @param sql The SQL statement.
     * @param sqlb The parsed SQL statement.
	 * @throws Exception if an error occurs creating the inbound template.
     */
    private void createInbound (String xmlFileLocation, String xmlFileName, String sql, SQLBundle sqlb) throws Exception {
    	InboundTemplate it = new InboundTemplate();
    	InboundTemplateMaintenance itMaint = null;
    	ArrayList records = new ArrayList();
    	ConditionalTemplate ct = new ConditionalTemplate();

		File file = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" +xmlFileLocation + "/" + xmlFileName);
		// Creates the parent directories and an empty file when the template does not exist yet,
		// before the maintenance object is requested.
		if (!file.exists()){
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		
		ct.setName("INTERNAL_NEW");
		ct.setTemplateName(xmlFileName);
		it.addCondition(ct);
		it.setTemplateLocation(xmlFileLocation);
		
		// The name matches the condition added above, so this returns the maintenance object for
		// xmlFileName.
		itMaint = it.getInboundTemplateMaintenance("INTERNAL_NEW");
		
		//update the file type
		Map info = itMaint.getTemplateHeader();
		
		// Marks the template as a database source, replacing whatever file type the header held.
		info.put("SUB_TYPE", "");
		info.put("FILETYPE", "DATABASE");
    
		//create the database templates
		itMaint.setRecordList(records);
		// Conditions are cleared on the maintenance object.
		itMaint.setConditions(null);
	    
		com.norsalor.bridgegate.Record record = new com.norsalor.bridgegate.Record(); 
		record.setName(LocalizedText.getLocalizedString("UNNAMED"));
		record.setParent("NONE");
		record.setQueryType("SELECT");
		
		// When the parser found no fields, the record is saved with no fields and no clause.
		if (sqlb.getSqlFields() != null) {
			String selMod = sqlb.getSelectModifiers();
			boolean selModApplied = false;
			Iterator iter = sqlb.getSqlFields().iterator();
			while (iter.hasNext()) {
				SQLField fld = (SQLField)iter.next();
				String tab = "";
				if (fld.getTableName() != null) {
					tab = fld.getTableName().trim();
				}
				String col = "";
				if (fld.getColumn() != null) {
					col = fld.getColumn().trim();
				}
				
				// the select modifiers are prepended to the first column only
				if (!selModApplied && selMod != null && !selMod.trim().equals("")) {
					if (tab != null && !tab.trim().equals("")) {
						col = selMod.trim() + " " + tab + "." + col;	
					}
					else {
						col = selMod.trim() + " " + col;
					}
					tab = "";
					selModApplied = true;
				}
				
				Field field = new Field();
				// The column text serves as description, field name, map name and column name
				// alike.
				field.setDescr(col);
				field.setFieldName(col);
				field.setMapName(col);
				field.setColumnName(col);
				field.setTableName(tab);
				// A blank or missing column type falls back to the localized ALPHA type.
				if (fld.getColumnType() == null || fld.getColumnType().trim().length() == 0) {
					field.setFieldType(LocalizedText.getLocalizedString("ALPHA"));
				}
				else {
					field.setFieldType(fld.getColumnType());
				}
				
				
				record.getFieldList().add(field);
				
			}
			
			// add the criteria to the Clause
			
			java.util.regex.Matcher fromMatcher = java.util.regex.Pattern.compile("\\bFROM\\b", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(sql);
			int index = fromMatcher.find() ? fromMatcher.start() : -1;
			if (index != -1) {
				String fromString = sql.substring(index);
				Clause clause = new Clause("WHERE", fromString);
				ArrayList list = new ArrayList();
				list.add(clause);
				record.setClauseList(list);
			}			
		}
		
		records.add(record);

		// Writes the assembled header and record to xmlFileName; its return value is not checked
		// here, unlike in the XSD, DTD and XML creators.
		itMaint.saveTemplate();
		
    }
	
}
