/*
 * A modal SWT wizard page used while renaming a workflow. It lists the files that depend on the
 * workflow, shown relative to the account root, and on Next rewrites them to use the new workflow
 * group and name. After a successful rewrite it focuses or opens a save dialog, reloads the
 * workflow group map and opens RenameWorkflowWizard2. Cancel skips the rewrite but still opens
 * RenameWorkflowWizard2. The constructor runs its own event loop, so it returns only after this
 * page's shell is disposed, and the shared props map is passed on unchanged.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.ToolbarManager;
import com.norsalor.bridgegate.gui.screen.save.SaveDialog;
import com.norsalor.bridgegate.gui.screen.save.WarningsDialog;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

public class RenameWorkflowWizard1a {
    
    /**
     * Read from Session when the field is initialised, before the constructor body runs, so the
     * shell below is created on this display.
     */
    Display display = (Display)Session.getAttribute("DISPLAY");
    Shell shell;
    Text txtStatusMessages;
    Tree workflowGroupNavigatorTree;
    Button btnBack;
    Button btnNext;
    Button btnCancel;
    Button btnFinish;
    Label lblStatus;
    
    BridgeGateController bc = BridgeGateController.getInstance();
    /**
     * Keys read here are ALL_DEPENDENT_FILES, ORIG_WFGROUPNAME, ORIG_WFNAME, NEW_WFGROUPNAME and
     * NEW_WFNAME; the same map is handed to RenameWorkflowWizard2.
     */
    HashMap props;
    String originalName;
    
    public RenameWorkflowWizard1a(Tree tree, HashMap props) {
        
        this.workflowGroupNavigatorTree = tree;
        this.props = props;
        shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
        if ("CLEARSENSE".equals(ClientController.getProductBrand())){
	    shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
	}
	else {
	    shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
	}
        shell.setSize(495, 495);
        shell.setImage(ImageManager.imgApplicationIcon16);
        // Reuses the bounds stored by the previous wizard page so consecutive pages appear in the
        // same place. Without stored bounds, the 495 by 495 shell is centred on the workbench.
        if (ClientController.getWizardLocation() != null){
    	    Rectangle rect = ClientController.getWizardLocation();
    	    shell.setBounds(rect);
    	}
    	else {
    	    Rectangle rect = shell.getBounds();
    	    int x = XMLEditor.getCenterXofWorkbench(rect.width);
    	    int y = XMLEditor.getCenterYofWorkbench(rect.height);
    	    shell.setLocation(x, y);
    	}
    	
    	// Closing from the title bar records the current bounds for the next wizard window.
    	shell.addShellListener(new ShellAdapter(){
    	    public void shellClosed(ShellEvent e){
    		Rectangle rect = shell.getBounds();
    		ClientController.setWizardLocation(rect);
    	    }
    	});
		
	// Escape only disposes the shell; no next page is opened and the constructor's event loop
	// ends.
	shell.addListener(SWT.Traverse, new Listener(){
	    public void handleEvent(Event e){
		if (e.detail == SWT.TRAVERSE_ESCAPE){
		    shell.dispose();
		}
	    }
	});
	
	Label lblTitle = new Label(shell, SWT.NONE);
	lblTitle.setBackground(Session.getWhite());
	lblTitle.setFont(Session.getDialogTitleFont());
	lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_RENAME_WORKFLOW_TIT")); //$NON-NLS-1$
	
	Label lblDescription = new Label(shell, SWT.NONE);
	lblDescription.setBackground(Session.getWhite());
	lblDescription.setFont(Session.getDialogDescriptionFont());
	lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_RENAME_WF_SAVE_DEPENDNT_DESC")); //$NON-NLS-1$
	
	Label lblBlackLine = new Label(shell, SWT.NONE);
	lblBlackLine.setImage(ImageManager.imgBlackLine);
	
	Label lblBlueSwoosh = new Label(shell, SWT.NONE);
	lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
	
	Label lblMessage = new Label(shell, SWT.WRAP);
	lblMessage.setText(LocalizedText.getLocalizedString("WIZ_RENAME_WF_SAVE_DEPENDNT_MESSAGE")); //$NON-NLS-1$
	
	txtStatusMessages = new Text(shell, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER | SWT.READ_ONLY);
	txtStatusMessages.setBackground(Session.getWhite());
	
	lblStatus = new Label(shell, SWT.NONE);
	lblStatus.setText(""); //$NON-NLS-1$

	Label lblLine = new Label(shell, SWT.NONE);
	lblLine.setImage(ImageManager.imgLine);
	
	btnBack = new Button(shell, SWT.PUSH);
	btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK")); //$NON-NLS-1$
	// Back and Finish stay disabled on this page, so only Next and Cancel move the wizard on.
	btnBack.setEnabled(false);
	
	btnNext = new Button(shell, SWT.PUSH);
	btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT")); //$NON-NLS-1$
	btnNext.addListener(SWT.Selection, new Listener(){
	    public void handleEvent(Event event){
		// Bounds are stored before the shell is disposed so RenameWorkflowWizard2 opens where this
		// page was.
		Rectangle rect = shell.getBounds();
    		ClientController.setWizardLocation(rect);

    		// Both buttons are locked while files are rewritten so the rewrite cannot start twice;
    		// they are re-enabled only when it reports errors.
    		btnNext.setEnabled(false);
    		btnCancel.setEnabled(false);
    		
    		boolean hasErrors = saveDependentFiles();
    		
    		if (!hasErrors){
        		shell.dispose();

        		try {
        			
        			// An already visible save or warnings dialog is focused rather than
        			// duplicated; only when neither is registered in Session are preferences saved
        			// and a new SaveDialog(false) opened.
        			if (Session.getAttribute("SAVE_DIALOG_VISIBLE") != null){
   			    	
        			    SaveDialog sd = (SaveDialog)Session.getAttribute("SAVE_DIALOG_VISIBLE");
        			    sd.setFocus();
        			}
        			else if (Session.getAttribute("WARNING_DIALOG_VISIBLE") != null){
   			    	
        			    WarningsDialog wd = (WarningsDialog)Session.getAttribute("WARNING_DIALOG_VISIBLE");
        			    wd.setFocus();
        			}
        			else {
        			    
        			    ToolbarManager.savePreferences();
        			    new SaveDialog(false);
        			}
        		}
    			catch(Exception ex){
    			    ex.printStackTrace();
    			}
        		
        		//Refresh the saved additions here.
        		try {
        		    
        		    // The group map is refreshed and then reloaded for the current account so
        		    // later pages see the renamed references.
        		    BridgeGateController.getInstance().refreshWfGroupMap();
        		    BridgeGateController.getInstance().loadWfGroupMap((String)Session.getAttribute("ACCOUNT_NAME"), null, null); //$NON-NLS-1$
        		}
    			catch(Exception ex){
    			    ex.printStackTrace();
    			}
    			
    			new RenameWorkflowWizard2(workflowGroupNavigatorTree, props);
    		}
    		else {
    		    btnNext.setEnabled(true);
    		    btnCancel.setEnabled(true);
    		}
	    }
	});
	
	btnFinish = new Button(shell, SWT.PUSH);
	btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH")); //$NON-NLS-1$
	btnFinish.setEnabled(false);
	
	btnCancel = new Button(shell, SWT.PUSH);
	btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL")); //$NON-NLS-1$
	// Cancel leaves the dependent files untouched but still continues to the second rename page
	// with the same props.
	btnCancel.addListener(SWT.Selection, new Listener(){
	    public void handleEvent(Event event){
		Rectangle rect = shell.getBounds();
    		ClientController.setWizardLocation(rect);
    		shell.dispose();
    		
    		try {
    			
    			new RenameWorkflowWizard2(workflowGroupNavigatorTree, props);
    		}
    		catch(Exception ex){
    		    ex.printStackTrace();
    		}
	    }
	});
	
	FormLayout form = new FormLayout();
	shell.setLayout(form);
	
	FormData data = new FormData();
	data.top = new FormAttachment(0, 0);
	// The left edge sits 47 pixels in from the right edge; the title and description stop at the
	// same line so they do not overlap the swoosh image.
	data.left = new FormAttachment(100, - 47);
	data.height = 40;
	lblBlueSwoosh.setLayoutData(data);

	data = new FormData();
	data.top = new FormAttachment(0, 0);
	data.left = new FormAttachment(0, 0);
	data.right = new FormAttachment(100, - 47);
	data.height = 20;
	lblTitle.setLayoutData(data);
	
	data = new FormData();
	data.top = new FormAttachment(lblTitle, 0);
	data.left = new FormAttachment(0, 0);
	data.right = new FormAttachment(100, - 47);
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
	data.right = new FormAttachment(100, - 10);
	data.height = 80;
	lblMessage.setLayoutData(data);
	
	data = new FormData();
	data.top = new FormAttachment(lblMessage, 4);
	data.left = new FormAttachment(0, 10);
	data.right = new FormAttachment(100, - 10);
	data.height = 150;
	txtStatusMessages.setLayoutData(data);
	
	data = new FormData();
	// The bottom strip is laid out upward from the shell bottom: buttons at 30 pixels, the line
	// image at 45 and the status label at 65.
	data.top = new FormAttachment(100, - 65);
	data.left = new FormAttachment(0, 10);
	data.right = new FormAttachment(100, - 10);
	lblStatus.setLayoutData(data);

	data = new FormData();
	data.top = new FormAttachment(100, - 45);
	lblLine.setLayoutData(data);
	
	data = new FormData();
	// Cancel is pinned 75 pixels from the right edge and is 70 wide. Finish, Next and Back chain
	// to its left, with 4 pixel gaps before Finish and Next and none between Back and Next.
	data.top = new FormAttachment(100, - 30);
	data.left = new FormAttachment(100, - 75);
	data.height = 22;
	data.width = 70;
	btnCancel.setLayoutData(data);
	
	data = new FormData();
	data.top = new FormAttachment(100, - 30);
	data.right = new FormAttachment(btnCancel, - 4);
	data.width = 70;
	data.height = 22;
	btnFinish.setLayoutData(data);
	
	data = new FormData();
	data.top = new FormAttachment(100, - 30);
	data.right = new FormAttachment(btnFinish, - 4);
	data.width = 70;
	data.height = 22;
	btnNext.setLayoutData(data);
	
	data = new FormData();
	data.top = new FormAttachment(100, - 30);
	data.right = new FormAttachment(btnNext, 0);
	data.width = 70;
	data.height = 22;
	btnBack.setLayoutData(data);
	
	// Enter activates Next.
	shell.setDefaultButton(btnNext);
	
	// Builds the read-only list, one file per line with CRLF. Example: a path
	// /data/acct/workflows/a.xml under the root /data/acct is shown as /workflows/a.xml.
	List<String> allDependentFiles = (ArrayList<String>)props.get("ALL_DEPENDENT_FILES"); //$NON-NLS-1$
	String files = ""; //$NON-NLS-1$
	if (allDependentFiles != null && allDependentFiles.size() > 0){
	    for (int i = 0; i < allDependentFiles.size(); i++){
		
		String path = allDependentFiles.get(i);
		// Both the path and the root go through FileUtil.makePathConsistant so the indexOf match
		// compares them in the same form.
		path = FileUtil.makePathConsistant(path);
		String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
		accountRoot = FileUtil.makePathConsistant(accountRoot);
		
		// If the root is not found, indexOf gives -1 and the cut starts at root length minus one.
		path = path.substring(path.indexOf(accountRoot) + accountRoot.length());
		files = files + path + "\r\n";
	    }
	}
	txtStatusMessages.setText(files);
	
	shell.open();

	Utils.changeStyles(shell);
	
	// Standard SWT dispatch loop: it sleeps when no events are pending and ends once the shell is
	// disposed by Next, Cancel, Escape or closing.
	while (!shell.isDisposed()) {
	    if (!display.readAndDispatch()) display.sleep();
	}
    }
    
    /**
     * Rewrites every file in ALL_DEPENDENT_FILES so that its references to the original workflow
     * group and name point at the new ones. The return value is read as "has errors": Next only
     * moves on when it is false. Any exception is shown, ends the loop and is reported as an error,
     * so files after the failing one are left untouched and the wizard stays on this page.
     */
    protected boolean saveDependentFiles(){
	
	// Starts false, so a missing or empty dependent file list counts as no errors.
	boolean success = false;
	
	try {
	    List<String> allDependentFiles = (ArrayList<String>)props.get("ALL_DEPENDENT_FILES"); //$NON-NLS-1$
	    if (allDependentFiles != null && allDependentFiles.size() > 0){
		
		String accountName = (String)Session.getAttribute("ACCOUNT_NAME"); //$NON-NLS-1$
		String origWorkflowWFGroup = (String)props.get("ORIG_WFGROUPNAME"); //$NON-NLS-1$
		String origWorkflowName = (String)props.get("ORIG_WFNAME"); //$NON-NLS-1$
		String newWorkflowWFGroup = (String)props.get("NEW_WFGROUPNAME"); //$NON-NLS-1$
		String newWorkflowName = (String)props.get("NEW_WFNAME"); //$NON-NLS-1$
		
		for (int i = 0; i < allDependentFiles.size(); i++){
		    
		    String filePath = allDependentFiles.get(i);
		    filePath = FileUtil.makePathConsistant(filePath);
		    // The parent folder name picks the update type and the last segment, minus .xml, is
		    // the XML name. Example: acct/schedules/nightly.xml gives type schedules and name
		    // nightly, so it is updated as SCHEDULE; any other folder is updated as WORKFLOW.
		    String[] filePathSplits = filePath.split("/");
		    
		    // With fewer than three segments both values are empty. The substring with lastIndexOf
		    // -1 then throws, and so does a name lacking .xml; either way the catch below reports
		    // an error.
		    String type = filePathSplits.length > 2 ? filePathSplits[filePathSplits.length - 2] : ""; //$NON-NLS-1$
		    String fileXMLName = filePathSplits.length > 2 ? filePathSplits[filePathSplits.length - 1] : ""; //$NON-NLS-1$
		    fileXMLName = fileXMLName.substring(0, fileXMLName.lastIndexOf(".xml")); //$NON-NLS-1$
		    
		    if ("schedules".equals(type)){ //$NON-NLS-1$
			Utils.updateDependentFile("SCHEDULE", accountName, filePath, origWorkflowWFGroup, origWorkflowName, newWorkflowWFGroup, newWorkflowName, fileXMLName); //$NON-NLS-1$
		    }
		    else {
			Utils.updateDependentFile("WORKFLOW", accountName, filePath, origWorkflowWFGroup, origWorkflowName, newWorkflowWFGroup, newWorkflowName, fileXMLName); //$NON-NLS-1$
		    }
		}
	    }
	}
	catch(Exception ex){
	    ex.printStackTrace();
	    new ExceptionScreen(ex);
	    // Marks the result as an error so Next re-enables its buttons and stays on this page.
	    success = true;
	}
	return success;
    }
}
