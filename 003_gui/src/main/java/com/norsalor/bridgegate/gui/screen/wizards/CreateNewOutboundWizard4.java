/*
 * This is the last step of the outbound template wizard: it takes a name for the new template and
 * creates the template inside the workflow group selected in the outbound navigator. The
 * constructor finds the group from the navigator selection held in Session. It then builds a modal
 * shell and fills in the name from the NAME property, or else from the file name in PATH. It runs
 * an event loop until the shell is disposed. Finish calls createTemplate, which checks the name
 * and picks one of seven creators based on the TYPE property; every creator lowercases the name,
 * refuses a file that already exists, writes the template under the group's outbound_templates
 * folder, and adds and selects a tree node. Back reopens an earlier step chosen by TYPE and passes
 * the same props map along.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundSash;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.TemplateWizardConstants;
import com.norsalor.bridgegate.importUtils.dr.builder.TemplateGenerator;
import com.norsalor.bridgegate.importUtils.dr.builder.out.EDIOutTemplateBuilder;
import com.norsalor.bridgegate.importUtils.xml.DTDToOutboundTemplate;
import com.norsalor.bridgegate.importUtils.xml.XMLToOutboundTemplate;
import com.norsalor.bridgegate.importUtils.xml.XSDToOutboundTemplate;
import com.norsalor.bridgegate.localization.LocalizedText;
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
import java.util.HashMap;
import java.util.Iterator;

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

public class CreateNewOutboundWizard4 implements TemplateWizardConstants {
	Shell shell;
	Text txtName;
	Tree workflowGroupNavigatorTree;
	/**
	 * Group node of the outbound navigator; each creator adds the new template's TreeItem as its
	 * child.
	 */
	TreeItem parentItem;
	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client = ClientController.getInstance();
	String accountName;
	/**
	 * Text of the group node, used as a path segment in every template location built below.
	 */
	String workflowGroupName;
	/**
	 * Map shared with the earlier wizard steps; this class reads TYPE, NAME, PATH, COPYFILE,
	 * COPYDIR, DTD, XSD, XML, ROOT, EDI_RELEASE and EDI_TRX from it, and writes NAME back when
	 * Back is pressed.
	 */
	HashMap props;
	
	Display display = (Display) Session.getAttribute("DISPLAY");
	
	/**
	 * Builds and shows the dialog, then blocks in its own dispatch loop until the shell is
	 * disposed, so the constructor returns only after Finish, Back, Cancel, Escape or a close.
	 */
	public CreateNewOutboundWizard4(Tree tree, HashMap propsMap) {
		workflowGroupNavigatorTree = tree;
		props = propsMap;
		accountName = (String) Session.getAttribute("ACCOUNT_NAME");
				
		// The current sash is cast to OutboundSash, so this wizard expects to be opened while the
		// outbound screen is active.
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		OutboundSash sash = (OutboundSash) currentSash;
		Tree outboundTree = sash.workflowNavigatorTree;
		TreeItem[] items = outboundTree.getSelection();
		if (items.length > 0) {
			TreeItem item = items[0];
			// A node whose data is "outbound_templates" is the group node itself; any other
			// selected node is a template under a group, so its parent gives the group.
			if ("outbound_templates".equals(item.getData())) {
				workflowGroupName = item.getText();
				parentItem = item;
			} else {
				parentItem = item.getParentItem();
				workflowGroupName = parentItem.getText();
			}
		} else {
			// With nothing selected there is no group to put the template in, so an error box is
			// shown and the constructor returns before any shell is built.
			MessageBox box = new MessageBox(outboundTree.getShell(), SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_NO_WF_GROUPS_CREATED__CREATE_ONE_FIRST"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();	
			return;
		}
		
		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
		shell.setText(LocalizedText.getLocalizedString("TIT_NEW_OUT_TEM_WIZ"));
		shell.setSize(495, 495);
		shell.setImage(ImageManager.imgApplicationIcon16);
		
		// Bounds saved by an earlier wizard step are reused so consecutive steps open in the same
		// place; the first time, the 495x495 shell is centred on the workbench.
		if (client.getWizardLocation() != null) {
			Rectangle rect = client.getWizardLocation();
			shell.setBounds(rect);
		} else {
			Rectangle rect = shell.getBounds();
			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);
			shell.setLocation(x, y);
		}
		
		// Saves the bounds when the user closes the window; the buttons below save them on their
		// own before they call dispose.
		shell.addShellListener(new ShellAdapter(){
			public void shellClosed(ShellEvent e){
				Rectangle rect = shell.getBounds();
				client.setWizardLocation(rect);
			}
		});
		
		// Escape disposes the shell at once, which also ends the dispatch loop at the bottom of
		// the constructor.
		shell.addListener (SWT.Traverse, new Listener () {
			public void handleEvent (Event e) {
				if(e.detail == SWT.TRAVERSE_ESCAPE) {
					shell.dispose();
				}
			}
		});
		
		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
        // A COPY type shows the copy title; every other type, including null, shows the create
        // title.
        if(propsMap.get("TYPE") != null && propsMap.get("TYPE").toString().equals("COPY")) {
        	lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD4_COPY_TIT"));
        } else {
        	lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD4_TIT"));
        }
		
		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD4_DESC"));
		
		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);
        
        Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
        
        Label  label = new Label(shell, SWT.NONE);
		label.setText(LocalizedText.getLocalizedString("LBL_OUT_TEM_NM"));
        
        txtName = new Text(shell, SWT.BORDER);
        // Names are limited to 50 characters as typed.
        txtName.setTextLimit(50);
        txtName.setText(props.get("NAME") != null ? (String) props.get("NAME") : "");
        // With no NAME, the base name of PATH is offered. For example, "C:/data/orders.v2.sef"
        // becomes "C:\data\orders.v2.sef", then "orders.v2.sef" after the last backslash, then
        // "orders" up to the first dot. selectAll lets typing replace the suggestion.
        if (txtName.getText().length() == 0) {
	        String path = (String) props.get("PATH");
	        if (path != null) {
		        path = path.replace('/', '\\');
		        path = path.substring(path.lastIndexOf("\\")+1);
		        if (path.indexOf(".") != -1) {
		        	path = path.substring(0, path.indexOf("."));
		        }
		        txtName.setText(path);
		        txtName.selectAll();
	        }
        }
        
        Label  lblLine = new Label(shell, SWT.NONE);
		lblLine.setImage(ImageManager.imgLine);
        
        Button btnBack = new Button(shell, SWT.PUSH);
        btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK")); 
        // When the session flag is COPY, Back is disabled and the flag is overwritten with the
        // string "NULL", so the disabling applies only to this opening of the wizard.
        if ((Session.getAttribute("MENU_POPUP_ACTION_TYPE") != null) && 
        		Session.getAttribute("MENU_POPUP_ACTION_TYPE").toString().equals("COPY")) {
            Session.setAttribute("MENU_POPUP_ACTION_TYPE","NULL");
        	btnBack.setEnabled(false);
        } else {
        	btnBack.setEnabled(true);
        }
        // Back saves the bounds and stores the typed name in NAME so it carries to the next
        // opening of the wizard. It disposes this shell before building the earlier step. null
        // goes to step 1, DTD/XSD/XML/SEF to step 2, COPY/STL to step 3, and EDI_STD to
        // CreateFromEDIStd3. Any other type opens nothing.
        btnBack.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();
				client.setWizardLocation(rect);
				String type = (String)props.get("TYPE");
				props.put("NAME",txtName.getText());
				shell.dispose();
				if (type == null) {//new
					new com.norsalor.bridgegate.gui.screen.wizards.CreateNewOutboundWizard1(workflowGroupNavigatorTree, props);
				} else if (type.equals("DTD") || type.equals("XSD") || type.equals("XML") || type.equals("SEF")) {
					new com.norsalor.bridgegate.gui.screen.wizards.CreateNewOutboundWizard2(workflowGroupNavigatorTree, props);
				} else if (type.equals("COPY") || type.equals("STL")) {
					new com.norsalor.bridgegate.gui.screen.wizards.CreateNewOutboundWizard3(workflowGroupNavigatorTree, props);
				} else if (type.equals("EDI_STD")) {
					boolean isOutbound = true;
					new CreateFromEDIStd3(workflowGroupNavigatorTree, props, isOutbound);
				}
            }
        });

        Button btnNext = new Button(shell, SWT.PUSH);
        btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
        // This is the final step, so Next is shown but never enabled.
        btnNext.setEnabled(false);

        Button btnFinish = new Button(shell, SWT.PUSH);
        btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
        // Finish leaves the shell open; createTemplate disposes it only when a creator reports
        // success.
        btnFinish.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();
				client.setWizardLocation(rect);
				createTemplate(props);
            }
        });

        Button btnCancel = new Button(shell, SWT.PUSH);
        btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
        btnCancel.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();
				client.setWizardLocation(rect);
            	shell.dispose();
            }
        });

        FormLayout form = new FormLayout();
		shell.setLayout(form);
	
		// The swoosh image takes the top-right 47 pixels. The title and description stop 47 pixels
		// from the right edge so they don't overlap it, and the black line sits just below the
		// swoosh.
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
		
		// The separator line sits 45 pixels above the bottom, just over the button row, which
		// starts 30 pixels above the bottom.
		data = new FormData();
		data.top = new FormAttachment(100,-45);
		lblLine.setLayoutData(data);
		
		// The name label starts at 20% of the width and 100 pixels down. The text box sits 5
		// pixels to its right on the same row and is 125 pixels wide.
		data = new FormData();
		data.top = new FormAttachment(0,100);
		data.left = new FormAttachment(20,0);
		label.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0,100);
		data.left = new FormAttachment(label,5);
		data.width = 125;
		txtName.setLayoutData(data);
		
		// The buttons are chained from the right. Cancel starts 75 pixels from the right edge,
		// Finish sits 4 pixels to its left, Next 4 pixels left of Finish, and Back directly
		// against Next.
		data = new FormData();
		data.top = new FormAttachment(100,-30);
		data.left = new FormAttachment(100,-75);
		data.height = 22;
		data.width = 70;
		btnCancel.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100,-30);
		data.right = new FormAttachment(btnCancel,-4);
		data.width = 70;
		data.height = 22;
		btnFinish.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100,-30);
		data.right = new FormAttachment(btnFinish,-4);
		data.width = 70;
		data.height = 22;
		btnNext.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100,-30);
		data.right = new FormAttachment(btnNext,0);
		data.width = 70;
		data.height = 22;
		btnBack.setLayoutData(data);
		
		// Enter in the name field triggers Finish.
		shell.setDefaultButton(btnFinish);
				
		// Styles are changed after open. The loop then keeps dispatching events until one of the
		// handlers disposes the shell.
		shell.open ();
		Utils.changeStyles(shell);
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep ();
		}
	}
	
	/**
	 * Trims the name and writes it back to the field, rejects an empty name or one that
	 * Utils.validateFileName refuses, and then calls the creator that matches TYPE. A false result
	 * leaves the shell open so the user can pick another name; true disposes it.
	 */
	private void createTemplate(HashMap props) {
        String type = (String)props.get("TYPE");
		String name = txtName.getText();
		name = name.trim();
		txtName.setText(name);
		
		// After the trim the name can only be empty, not null; an empty name is reported and
		// nothing is created.
		if (name == null || name.trim().length() == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NEW_NM_FOR_OUT_TEM"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		if (!Utils.validateFileName(name)) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NAMES_CANNOT_CONTAIN_CERTAIN_CHARS_OR_SPACES"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		// A null TYPE means a new blank template. COPY and STL share copyOut, so both copy an
		// existing file.
		if (type == null) {
			// new flat file
			if(newOut()==false)return;
			shell.dispose();
		} else if (type.equals("COPY")) {
			// copy existing template
			if(copyOut()==false)return;
			shell.dispose();
		} else if (type.equals("STL")) {
            // copy stl template
			if(copyOut()==false)return;
			shell.dispose();
		} else if (type.equals("DTD")) {
			// create from dtd
			if(dtdOut()==false)return;
			shell.dispose();
		} else if (type.equals("XSD")) {
			// create from xsd
			if(xsdOut()==false)return;
			shell.dispose();
		} else if (type.equals("XML")) {
			// create from xml
			if(xmlOut()==false)return;
			shell.dispose();
		} else if (type.equals("SEF")) {
			// create from sef
			if(sefOut()==false)return;
			shell.dispose();
       	} else if (type.equals("EDI_STD")) {
    		// create from edi SDR
    		if(ediSDROut()==false)return;
    		shell.dispose();
        	}

		// Reached only after a successful creator, or when TYPE matched no branch, in which case
		// nothing was created and the shell is still open.
		OutboundController.setWorkflowGroupNavigatorSelection();
	}
	
    /**
     * Builds a template from the file in PATH with TemplateGenerator and EDIOutTemplateBuilder. It
     * returns false only for an existing name or an exception; if the generator reports errors, a
     * node is still added and true is returned.
     */
    private boolean sefOut(){
		String name = txtName.getText();
		name = (name.toLowerCase()).trim();
		txtName.setText(name);		
		
		// The folder is created before the existence check so the generator has a place to write
		// into.
		File file = new File(bc.getAccountRootDir()+"/"+accountName+"/"+workflowGroupName+"/outbound_templates");
		file.mkdirs();
		file = new File(bc.getAccountRootDir()+"/"+accountName+"/"+workflowGroupName+"/outbound_templates/"+name+".xml");
		if(file.exists()){
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NM_ALREADY_EXISTS__CHOOSE_ANOTHER"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}

		String path = (String) props.get("PATH");
		// Post-increment means the loop breaks after the 17th warning: after warning k is
		// appended, k-1 is compared with 15, so k=17 is the first to stop.
		int totalWarningCount = 0; // limits the number of warnings shown
		try{
			// This box is modal, so parsing starts only after the user presses OK.
			MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_PARSING_MAY_TAKE_A_MINUTE"));
			box.open();

			// The generator gets a location relative to the account root
			// (account/group/outbound_templates), while the existence check above puts
			// getAccountRootDir in front.
			String xmlLocation = accountName + "/" + workflowGroupName+"/outbound_templates";
			TemplateGenerator sef = new TemplateGenerator(new EDIOutTemplateBuilder(path));
			sef.generateTemplate(xmlLocation,name+".xml");
			// With no errors, a success box lists at most 17 warnings. With errors, the box points
			// the user to the client error log instead of listing them.
			if (sef.getErrors().size() == 0) {
				box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
				String message = LocalizedText.getLocalizedString("BOX_OUT_TEM_SUCCESSFULLY_CREATED_FROM_SEF_FILE");
				if (sef.getWarnings().size() > 0) {
					message += "\n\n"+LocalizedText.getLocalizedString("DIAG_WARNINGS_TIT");
					message += "\n\n";
					Iterator iterator = sef.getWarnings().iterator();
					while(iterator.hasNext()) {
						String warning = (String)iterator.next();
						message += warning+"\n";
						if ( totalWarningCount++ > 15)
							break;
					}
				}
					
				box.setMessage(message);
				box.setText(LocalizedText.getLocalizedString("BOX_SUCCESS"));
				box.open();

			} else {
				String logPath = bc.getBridgeGateRootDir() + File.separator + "client" + File.separator + "BridgeGateClient.err.txt";
				box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("LBL_ERRORS_OCCURED_CREATING_EDI")+"\n"+logPath);
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
			}

			// This runs in both the error and the success case above, so the node is added
			// whenever generateTemplate did not throw.
			TreeItem  newItem = new TreeItem(parentItem, SWT.NONE);
			newItem.setText(name);
			newItem.setData("TEMPLATE");
			newItem.setImage(ImageManager.imgOutboundTemplate16);
			workflowGroupNavigatorTree.setSelection(new TreeItem[]{newItem});
			return true;
		}catch(Exception e1){
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_ATTEMPT_PARSE_SEF_FILE__POSSIBLE_SEF_MALFORMED_OR_VERSION_INCOMP")+e1.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();	
			return false;
		}
    }
	
    /**
     * Builds a template from an EDI release and transaction set through the builder's two-argument
     * constructor. A missing property becomes the text "null" because of the string concatenation.
     */
    private boolean ediSDROut(){
		String name = txtName.getText();
		name = (name.toLowerCase()).trim();
		txtName.setText(name);		
		String releaseUID = "" + props.get("EDI_RELEASE"); 
		String trxSetID = "" + props.get("EDI_TRX");  
		
		File file = new File(bc.getAccountRootDir()+"/"+accountName+"/"+workflowGroupName+"/outbound_templates");
		file.mkdirs();
		file = new File(bc.getAccountRootDir()+"/"+accountName+"/"+workflowGroupName+"/outbound_templates/"+name+".xml");
		if(file.exists()){
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NM_ALREADY_EXISTS__CHOOSE_ANOTHER"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		
		try{
			String xmlLocation = accountName + "/" + workflowGroupName + "/outbound_templates";
			// Unlike sefOut, this path has no error list check: any failure must come as an
			// exception to reach the catch block.
			TemplateGenerator  ediBldr = new TemplateGenerator( new EDIOutTemplateBuilder(releaseUID,trxSetID));
			ediBldr.generateTemplate(xmlLocation,name + ".xml");
			MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
			String msg = LocalizedText.getLocalizedString("BOX_OUT_TEM_SUCCESSFULLY_CREATED_FROM_EDI_SDR");
			if (ediBldr.getWarnings().size() > 0) {
				msg += "\n\n" + LocalizedText.getLocalizedString("DIAG_WARNINGS_TIT");
				msg += "\n\n";
				int totalWarningCount = 0;
				Iterator iterator = ediBldr.getWarnings().iterator();
				while(iterator.hasNext()) {
					msg += ((String)iterator.next()) + "\n";
					// Same cap as in sefOut: at most 17 warnings are appended to the success
					// message.
					if ( totalWarningCount++ > 15 )
						break;
				}
			}
			box.setMessage(msg);
			box.setText(LocalizedText.getLocalizedString("BOX_SUCCESS"));
			box.open();

			TreeItem  newItem = new TreeItem(parentItem, SWT.NONE);
			newItem.setText(name);
			newItem.setImage(ImageManager.imgOutboundTemplate16);
			newItem.setData("TEMPLATE");
			workflowGroupNavigatorTree.setSelection(new TreeItem[]{newItem});

			return true;
		} catch(Exception e1) { 
			// The failure message joins the localized text, the client error log path and the
			// exception message run through LocalizedText.expandCoreSubString.
			String logPath="";
			logPath = bc.getBridgeGateRootDir() + File.separator + "client" + File.separator + "BridgeGateClient.err.txt";
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("LBL_ERRORS_OCCURED_CREATING_FROM_EDI_SDR")+ " "+ logPath + "\n" + LocalizedText.expandCoreSubString(e1.getMessage()));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
    }

	/**
	 * Uses the XSDToOutboundTemplate object that an earlier step stored under XSD, with the root
	 * element stored under ROOT, to build the template model; it then saves it under the chosen
	 * name.
	 */
	private boolean xsdOut() {
		String name = txtName.getText();
		name = (name.toLowerCase()).trim();
		txtName.setText(name);
		File file = new File(bc.getAccountRootDir()+"/"+accountName+"/"+workflowGroupName+"/outbound_templates/"+name+".xml");
		if(file.exists()){
	  		MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
	  		box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NM_ALREADY_EXISTS__CHOOSE_ANOTHER"));
	  		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
	  		box.open();
	  		return false;
		}
		
		try{
			// A missing XSD entry or a wrong object type throws here, and the catch block reports
			// it as a parse error.
			XSDToOutboundTemplate  xsdOut = (XSDToOutboundTemplate)props.get("XSD");
			String root = (String) props.get("ROOT"); 
			OutboundTemplateMaintenance
			otMaint = xsdOut.createTemplate(root); 
			// The file name given to the maintenance object is relative to the account root, in
			// the same account/group/outbound_templates form the other creators use.
			otMaint.setFileName(accountName + "/" + workflowGroupName + "/outbound_templates/" + name+".xml");

			// The OutboundTemplate is used here to hold the location and file name; its location
			// gives the folder that is created before saving.
			OutboundTemplate ot = new OutboundTemplate();
			ot.setOutboundTemplateMaintenance(otMaint);
			ot.setTemplateLocation(accountName + "/" + workflowGroupName + "/outbound_templates");
			ot.setTemplateFileName(name+".xml");
	
			file = new File(ot.getTemplateLocation());
			file.mkdirs();
			String result = otMaint.saveTemplate();
			// saveTemplate signals failure with null; the error is shown and no node is added.
			if (result == null) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_SAVING_TEM"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return false;
			}
			MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_OUT_TEM_SUCCESSFULLY_CREATED_FROM_SCHEMA_DOC"));
			box.setText(LocalizedText.getLocalizedString("BOX_SUCCESS"));
			box.open();

			TreeItem  newItem = new TreeItem(parentItem, SWT.NONE);
			newItem.setText(name);
			newItem.setData("TEMPLATE");
			newItem.setImage(ImageManager.imgOutboundTemplate16);
			workflowGroupNavigatorTree.setSelection(new TreeItem[]{newItem});
			
		}catch(Exception e1){
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_ATTEMPT_PARSE_SCHEMA_DOC__POSSIBLE_ENTERED_ROOT_ELEM_NM_INCORRECTLY__OR_MALFORMED")+e1.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}

		return true;
	}
	
	/**
	 * Same flow as xsdOut, but it uses the DTDToOutboundTemplate stored under DTD. The existence
	 * check is inside the try, so any failure is reported as a DTD parse error.
	 */
	private boolean dtdOut() {
		try{
			String name = txtName.getText();
			name = (name.toLowerCase()).trim();
			txtName.setText(name);
			File 
			file = new File(bc.getAccountRootDir()+"/"+accountName+"/"+workflowGroupName+"/outbound_templates/"+name+".xml");
			if (file.exists()) {
		  		MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		  		box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NM_ALREADY_EXISTS__CHOOSE_ANOTHER"));
		  		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
		  		box.open();
		  		return false;
			}
				
			// The root element name from ROOT decides where createTemplate starts building the
			// template tree.
			DTDToOutboundTemplate  dtdOut = (DTDToOutboundTemplate)props.get("DTD");
			String root = (String) props.get("ROOT"); 
			OutboundTemplateMaintenance
			otMaint = dtdOut.createTemplate(root);
			otMaint.setFileName(accountName + "/" + workflowGroupName + "/outbound_templates/" + name+".xml");
	
			OutboundTemplate ot = new OutboundTemplate();
			ot.setOutboundTemplateMaintenance(otMaint);
			ot.setTemplateLocation(accountName + "/" + workflowGroupName + "/outbound_templates");
			ot.setTemplateFileName(name+".xml");
	
			file = new File(ot.getTemplateLocation());
			file.mkdirs();
			String 
	result = otMaint.saveTemplate();
			// A null result from saveTemplate means nothing was written, so false keeps the wizard
			// open.
			if (result == null) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_SAVING_TEM"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return false;
			}
			MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_OUT_TEM_SUCCESSFULLY_CREATED_FROM_DTD_FILE"));
			box.setText(LocalizedText.getLocalizedString("BOX_SUCCESS"));
			box.open();

			TreeItem  newItem = new TreeItem(parentItem, SWT.NONE);
			newItem.setText(name);
			newItem.setData("TEMPLATE");
			newItem.setImage(ImageManager.imgOutboundTemplate16);
			workflowGroupNavigatorTree.setSelection(new TreeItem[]{newItem});
			
		}catch(Exception e1){
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_ATTEMPT_PARSE_DTD_FILE__POSSIBLE_ENTERED_ROOT_ELEM_NM_INCORRECTLY__OR_MALFORMED")+e1.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		return true;
	}

	/**
	 * Same flow as dtdOut, with the XMLToOutboundTemplate stored under XML; the existence check
	 * here builds its path with File.separator instead of "/".
	 */
	private boolean xmlOut() {
		try{
			String name = txtName.getText();
			name = (name.toLowerCase()).trim();
			txtName.setText(name);
			String 
	templateLocation = bc.getAccountRootDir() + File.separator + accountName + File.separator + workflowGroupName + File.separator + "outbound_templates" + File.separator + name + ".xml";
			File file = new File(templateLocation);
	
			if (file.exists()) {
		  		MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		  		box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NM_ALREADY_EXISTS__CHOOSE_ANOTHER"));
		  		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
		  		box.open();
		  		return false;
			}
		
			XMLToOutboundTemplate  xmlOut = (XMLToOutboundTemplate)props.get("XML");
			String root = (String) props.get("ROOT"); 
			// These two lines write the XML converter and root name to standard output before the
			// template is built.
			System.out.println("DEBUG: props.XML="+xmlOut.toString());
			System.out.println("DEBUG: props.ROOT="+root);
			OutboundTemplateMaintenance
			otMaint = xmlOut.createTemplate(root); 
			otMaint.setFileName(accountName + "/" + workflowGroupName + "/outbound_templates/" + name+".xml");
	
			OutboundTemplate ot = new OutboundTemplate();
			ot.setOutboundTemplateMaintenance(otMaint);
			ot.setTemplateLocation(accountName + "/" + workflowGroupName + "/outbound_templates");
			ot.setTemplateFileName(name+".xml");
	
			file = new File(ot.getTemplateLocation());
			file.mkdirs();
			String 
	result = otMaint.saveTemplate();
			// As in the other schema-based creators, null from saveTemplate is reported as a save
			// error and the wizard stays open.
			if (result == null) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_SAVING_TEM"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return false;
			}
			MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_OUT_TEM_SUCCESSFULLY_CREATED_FROM_XML_FILE"));
			box.setText(LocalizedText.getLocalizedString("BOX_SUCCESS"));
			box.open();
	
			TreeItem  newItem = new TreeItem(parentItem, SWT.NONE);
			newItem.setText(name);
			newItem.setData("TEMPLATE");
			newItem.setImage(ImageManager.imgOutboundTemplate16);
			workflowGroupNavigatorTree.setSelection(new TreeItem[]{newItem});
	
		}catch(Exception e1){
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_ATTEMPT_PARSE_XML_FILE__POSSIBLE_ENTERED_ROOT_ELEM_NM_INCORRECTLY__OR_MALFORMED")+e1.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		return true;
	}
	
	/**
	 * Copies an existing template file byte for byte, resets its revision id to 1, and fixes a
	 * bare dependency name so it points into the source group's inbound templates. COPYFILE holds
	 * the source path without the ".xml" extension, and COPYDIR is the source group path used for
	 * the dependency.
	 */
	private boolean copyOut(){
		String name = txtName.getText();
		String 
	copyFile = (String)props.get("COPYFILE");
        String 
	copyDir = (String)props.get("COPYDIR");

		name = (name.toLowerCase()).trim();
		txtName.setText(name);		
		File file = new File(bc.getAccountRootDir() + "/" + accountName + "/" + workflowGroupName + "/outbound_templates");
		// The folder is created only when it is missing; mkdirs would also do nothing if it
		// already existed.
		if(!file.isDirectory()) {
			file.mkdirs();
		}
		file = new File(bc.getAccountRootDir()+"/"+accountName+"/"+workflowGroupName+"/outbound_templates/"+name+".xml");
		if(file.exists()){
	  		MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
	  		box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NM_ALREADY_EXISTS__CHOOSE_ANOTHER"));
	  		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
	  		box.open();
	  		return false;
		}
		
		try{
			// read returns -1 at end of file, which ends the loop; each pass writes exactly the
			// count bytes that were read.
			byte[] data = new byte[1024];
			int count;
			FileInputStream fileInput = new FileInputStream(copyFile+".xml");
			BufferedInputStream bufInput = new BufferedInputStream(fileInput);
			FileOutputStream fileOutput = new FileOutputStream(bc.getAccountRootDir()+"/"+accountName+"/"+workflowGroupName+"/outbound_templates/"+name+".xml");
			BufferedOutputStream bufOutput = new BufferedOutputStream(fileOutput);
			while ((count=bufInput.read(data,0,1024)) > -1){
				bufOutput.write(data,0,count);
			}
			bufInput.close();
			fileInput.close();
			bufOutput.close();
			fileOutput.close();
			
			// reset the revision id of the copied template to 1
			BufferedReader br = UnicodeSupport.createBufferedReader(new File(bc.getAccountRootDir()+"/"+accountName+"/"+workflowGroupName+"/outbound_templates/"+name+".xml"), "UTF-8");
            StringBuffer buffer = new StringBuffer();
            String line = "";
            // For each line containing REVISION_ID, the text from it to the second quote after it
            // is replaced. For example, <INFO REVISION_ID="7"></INFO> becomes <INFO
            // REVISION_ID="1"></INFO>. Only the first REVISION_ID on a line is changed, and every
            // line is rejoined with CRLF.
            while ((line = br.readLine()) != null){
                if(line.indexOf("REVISION_ID") != -1) {
	                String pre = line.substring(0,line.indexOf("REVISION_ID")+"REVISION_ID".length());
	                line = line.substring(line.indexOf("REVISION_ID")+"REVISION_ID".length());
	                line = line.substring(line.indexOf("\"")+1);
	                line = line.substring(line.indexOf("\"")+1);
                	line = pre+"=\"1\""+line;
                }
                buffer.append(line + "\r\n");
            }
			br.close();

			BufferedWriter bw = null;
			try {
				bw = UnicodeSupport.createBufferWriter(new File(bc.getAccountRootDir()+"/"+accountName+"/"+workflowGroupName+"/outbound_templates/"+name+".xml"), "UTF-8");
				bw.write(buffer.toString());
				bw.flush();
				bw.close();
			} catch (IOException ioe) {
				// write failures are ignored
			}

			// The copied file is loaded again through Session so its header can be read and saved;
			// this runs after the revision rewrite, so the model sees the new id.
			OutboundTemplateMaintenance
			otMaint = Session.getOutboundTemplate(accountName+"/"+workflowGroupName+"/outbound_templates/", name+".xml", false);
			// make sure the outbound's dependency correlates to the right inbound
			String dependency = (String) otMaint.getTemplateHeader().get("DEPENDENCIES");
			// A dependency with no slash is a bare file name. For example, "orders.xml" with
			// COPYDIR "acct/groupA" becomes "acct/groupA/inbound_templates/orders.xml". A value
			// that already contains a slash is left as it is, and the template is saved only when
			// it changes.
			if (dependency != null && dependency.indexOf("/") == -1) {
				dependency = copyDir + "/inbound_templates/" + dependency;
				otMaint.getTemplateHeader().put("DEPENDENCIES",dependency);
				otMaint.saveTemplate();
		  	}

		}catch(Exception e){
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_COPYING_OUT_TEM")+e.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();	
			return false;
		}
				
		// The node is added only after the copy and header update finished without an exception.
		TreeItem  newItem = new TreeItem(parentItem, SWT.NONE);
		newItem.setText(name);
		newItem.setData("TEMPLATE");
		newItem.setImage(ImageManager.imgOutboundTemplate16);
		workflowGroupNavigatorTree.setSelection(new TreeItem[]{newItem});
		return true;
	}
	
	/**
	 * Creates an empty template. It makes the folder, refuses an existing name, then writes a
	 * fixed one-line skeleton whose header holds the INFO entries with REVISION_ID 0 and whose
	 * BODY is empty.
	 */
	private boolean newOut(){
		String name = txtName.getText();
		name = (name.toLowerCase()).trim();
		txtName.setText(name);
		File file = new File(bc.getAccountRootDir() + "/" + accountName + "/" + workflowGroupName + "/outbound_templates");
		file.mkdirs();
		file = new File(bc.getAccountRootDir()+"/"+accountName+"/"+workflowGroupName+"/outbound_templates/"+name+".xml");
		if(file.exists()){
	  		MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
	  		box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NM_ALREADY_EXISTS__CHOOSE_ANOTHER"));
	  		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
	  		box.open();
	  		return false;
		}
		
		try{
			// createNewFile makes an empty file first, and the FileWriter below then overwrites
			// it. FileWriter uses the platform default encoding, unlike the UTF-8 writer used in
			// copyOut.
			file.createNewFile();
			BufferedWriter out = new BufferedWriter(new FileWriter(bc.getAccountRootDir()+"/"+accountName+"/"+workflowGroupName+"/outbound_templates/"+name+".xml"));
			out.write("<?xml version=\"1.0\" ?><TEMPLATE><TEMPLATE_HEADER><INFO VERSION=\"6.0\"></INFO><INFO DELIMITER=\"%2C\"></INFO><INFO LINEDELIMITER=\"CRLF\"></INFO><INFO TRIMDATA=\"FALSE\"></INFO><INFO URLENCODE=\"FALSE\"></INFO><INFO REVISION_ID=\"0\"></INFO><INFO FILETYPE=\"CSV\"></INFO></TEMPLATE_HEADER><BODY LOOP=\"SINGLE\"></BODY></TEMPLATE>");
			out.flush();
			out.close();
		}catch(Exception e){
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_CREATING_NEW_OUT_TEM")+e.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}		
		
		// Reached only when the skeleton was written without an exception; the new node is
		// selected so the navigator shows it.
		TreeItem  newItem = new TreeItem(parentItem, SWT.NONE);
		newItem.setText(name);
		newItem.setData("TEMPLATE");
		newItem.setImage(ImageManager.imgOutboundTemplate16);
		workflowGroupNavigatorTree.setSelection(new TreeItem[]{newItem});
		return true;
	}    	

}
