/*
 * Third step of a modal SWT wizard for a new outbound template: the user picks an account in a
 * combo and an existing template in a tree of workflow-group folders, each holding the .xml files
 * of that group's outbound_templates directory. The constructor builds the shell, fills the tree
 * when the shared props map has TYPE "COPY", preselects a template from COPYDIR/COPYFILE or from
 * the navigator selection, and then runs its own event loop until the shell is disposed. Next
 * writes COPYDIR and COPYFILE into props and opens step four with the same map, Back reopens step
 * one with it, and Back, Next and Cancel store the shell bounds first.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.FileFilter;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class CreateNewOutboundWizard3 {
	Shell shell;
	
	/**
	 * Navigator tree handed in by the caller; its selection drives preselection and it is passed
	 * on unchanged to the neighbouring wizard steps.
	 */
	Tree workflowGroupNavigatorTree;
	Tree outboundTree;
	Combo cmbAccounts;
	
	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client = ClientController.getInstance();
	/**
	 * Field initializers run before the constructor body, so the display is ready when the shell
	 * is created below.
	 */
	Display display = (Display) Session.getAttribute("DISPLAY");
	
	/**
	 * props must contain a non-null TYPE, or toString() throws here and again in the Next handler;
	 * the map is mutated and handed on, so all steps share one instance.
	 */
	public CreateNewOutboundWizard3(final Tree navigatorTree, final HashMap props) {
		
		this.workflowGroupNavigatorTree = navigatorTree;
		shell = new Shell(display, SWT.TITLE|SWT.BORDER|SWT.APPLICATION_MODAL);
		shell.setText(LocalizedText.getLocalizedString("TIT_NEW_OUT_TEM_WIZ"));
		shell.setSize(495,495);
		shell.setImage(ImageManager.imgApplicationIcon16);
    	
		// Bounds stored by another wizard step are reused so the window keeps its place; otherwise
		// the 495x495 shell is centred on the workbench.
		if (ClientController.getWizardLocation()!=null) {
			Rectangle rect = ClientController.getWizardLocation();
			shell.setBounds(rect);
		} else {
			Rectangle rect = shell.getBounds();
	        int x = XMLEditor.getCenterXofWorkbench(rect.width);
	        int y = XMLEditor.getCenterYofWorkbench(rect.height);
	        shell.setLocation(x, y);
		}
    	
		// Closing from the title bar also records the bounds for the next wizard opened.
		shell.addShellListener(new ShellAdapter() {
        	public void shellClosed(ShellEvent e) {
        		Rectangle rect = shell.getBounds();
        		ClientController.setWizardLocation(rect);
        	};
        });
    	        
        // Escape disposes the shell directly, without storing its bounds.
        shell.addListener(SWT.Traverse, new Listener() {
        	public void handleEvent(Event e) {
        		if (e.detail == SWT.TRAVERSE_ESCAPE) {
        			shell.dispose();
        		}
        	};
        });
		
        Label lblTitle = new Label(shell,SWT.NONE);
        lblTitle.setBackground(Session.getWhite());
        lblTitle.setFont(Session.getDialogTitleFont());
        lblTitle.setText(" "+LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD3_TIT"));
	    
        Label lblDescription = new Label(shell,SWT.NONE);
        lblDescription.setBackground(Session.getWhite());
        lblDescription.setFont(Session.getDialogDescriptionFont());
        lblDescription.setText("   "+LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD3_DESC"));
        
        Label lblBlackLine = new Label(shell,SWT.NONE);
        lblBlackLine.setImage(ImageManager.imgBlackLine);
        
        Label lblBlueSwoosh = new Label(shell, SWT.NONE);
        lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
        
      
        //=========================
        // ACCOUNTS COMBO
        //=========================
	    cmbAccounts = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
	    // The library entry is appended after the user's accounts, so it is always the last choice
	    // and is listed exactly like an account directory.
	    cmbAccounts.setItems(Session.getAllAccountsForUser());
	    cmbAccounts.add("STANDARD_TEMPLATE_LIBRARY");
	    cmbAccounts.setText((String) Session.getAttribute("ACCOUNT_NAME"));
	    // Each selection clears and rebuilds the tree for the chosen account, dropping any earlier
	    // selection.
	    cmbAccounts.addListener(SWT.Selection, new Listener() {
	    	public void handleEvent(Event event) {
	    		populateTemplatesForAccount(outboundTree,cmbAccounts.getText());
	    	}
	    });
	    
	    //=========================
        // TEMPLATES TREE
        //=========================
        outboundTree = new Tree(shell, SWT.BORDER);
        
       
        // Only in COPY mode is the tree filled up front; in any other mode it stays empty until an
        // account is chosen.
        if (props.get("TYPE").toString().equals("COPY")) populateTemplatesForAccount(outboundTree,cmbAccounts.getText());
        
        // COPYDIR is present once Next has run in COPY mode, so coming back to this step reselects
        // the template picked then.
        if (props.get("COPYDIR") != null) selectTemplate(outboundTree,props);
        
        // Runs after the COPYDIR preselection and may replace it with an item matching the
        // navigator's first selected item.
        TreeItem[] navigatorSelection = workflowGroupNavigatorTree.getSelection();
        TreeItem selectedItem = navigatorSelection.length > 0 ? navigatorSelection[0] : null;
        if(selectedItem !=null){
        	selectTemplateOutBound(outboundTree.getItems(),selectedItem);
        }
        
        
        //=========================
	    // BUTTONS
	    //=========================
        Label lblLine = new Label(shell, SWT.NONE);
        lblLine.setImage(ImageManager.imgLine);
	    
        Button btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		btnBack.addListener(SWT.Selection, new Listener() {
	    	public void handleEvent(Event event) {
	    		Rectangle rect = shell.getBounds();
	    		ClientController.setWizardLocation(rect);
	    		shell.dispose();
		        new CreateNewOutboundWizard1(workflowGroupNavigatorTree,props);
	    	}
	    });
        
		Button btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		btnNext.addListener(SWT.Selection, new Listener() {
	    	public void handleEvent(Event event) {
	    		Rectangle rect = shell.getBounds();
	    		ClientController.setWizardLocation(rect);
	    		TreeItem[] items = outboundTree.getSelection();
	    		// Next needs a tree selection in every mode, even when nothing is copied.
	    		if (items.length == 0) {
	    			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);		  
					box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
		    		return;
	    		}
	    		if (props.get("TYPE").toString().equals("COPY")) {
	    			String account = cmbAccounts.getText();
	    			// Paths are joined with "/"; e.g. root "/r", account "A1", group "orders",
	    			// item "invoice" give "/r/A1/orders/outbound_templates/invoice", without the
	    			// .xml extension that the tree text lacks.
	    			String fullPath = bc.getAccountRootDir()+"/"+account+"/";
	    			TreeItem template = items[0];
	    			TreeItem comGroup = template.getParentItem();
	    			// A top-level item is a group folder rather than a template, so it is rejected
	    			// with a message naming it.
	    			if (comGroup == null) {
		    			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);		  
						box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY_")+template.getText()+LocalizedText.getLocalizedString("_FRG_IS_A_DIR"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
			    		return;
		    		} 	
	    			fullPath += comGroup.getText()+"/outbound_templates/"+template.getText();
	    			// selectTemplate later reads back COPYDIR as the folder name and the part of
	    			// COPYFILE after the last "/" as the template name.
	    			props.put("COPYDIR",comGroup.getText());
	    			props.put("COPYFILE",fullPath);
	    		}
	    		// In other modes props reach step four unchanged apart from what earlier steps put
	    		// there.
	    		shell.dispose();
		        new CreateNewOutboundWizard4(workflowGroupNavigatorTree,props);
	    	}
	    });
		
		Button btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		// Finish has no listener and stays disabled on this step.
		btnFinish.setEnabled(false);
		
		Button btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener(SWT.Selection, new Listener() {
	    	public void handleEvent(Event event) {
	    		Rectangle rect = shell.getBounds();
	    		ClientController.setWizardLocation(rect);
	    		shell.dispose();
	    	}
	    });

        
        // Each FormAttachment is a percentage of the parent plus a pixel offset, so (100,-47)
        // means 47 pixels in from the right or bottom edge.
        FormLayout form = new FormLayout();
		shell.setLayout(form);
			
		// LABEL BLUE SWOOSH 	
		FormData data = new FormData();
 		data.top = new FormAttachment(0,0);
 		// The swoosh sits in the rightmost 47 pixels; title and description stop at the same
 		// offset so they never overlap it.
 		data.left = new FormAttachment(100,-47);
 		data.height = 40;
 		lblBlueSwoosh.setLayoutData(data);
 		// LABEL TITLE 	
 		data = new FormData();
 		data.top = new FormAttachment(0,0);
 		data.left = new FormAttachment(0,0);
 		data.right = new FormAttachment(100,-47);
 		data.height = 20;
 		lblTitle.setLayoutData(data);
 		// LABEL DESCRIPTION 	
 		data = new FormData();
 		data.top = new FormAttachment(lblTitle,0);
 		data.left = new FormAttachment(0,0);
 		data.right = new FormAttachment(100,-47);
 		data.height = 20;
 		lblDescription.setLayoutData(data);
		// LABEL BLACK LINE	
 		data = new FormData();
 		data.top = new FormAttachment(lblBlueSwoosh,0);
 		data.left = new FormAttachment(0,0);
 		data.right = new FormAttachment(100,0);
 		data.height = 5;
 		lblBlackLine.setLayoutData(data);
 		// ACCOUNTS COMBO 	
 		data = new FormData();
 		// (0,100) is a fixed 100 pixels from the top, below the header; left and right at 20% and
 		// 80% keep the combo centred.
 		data.top = new FormAttachment(0,100);
 		data.left = new FormAttachment(20,0);
 		data.right = new FormAttachment(80,0);
 		cmbAccounts.setLayoutData(data);
 		// TEMPLATES TREE 	
 		data = new FormData();
 		data.top = new FormAttachment(cmbAccounts,10);
 		data.left = new FormAttachment(20,0);
 		data.right = new FormAttachment(80,0);
 		// Leaves 65 pixels at the bottom for the separator at -45 and the button row at -30.
 		data.bottom = new FormAttachment(100,-65);
 		outboundTree.setLayoutData(data);
 		
 		// BUTTON LINE 	
 		data = new FormData();
 		data.top = new FormAttachment(100,-45);
 		lblLine.setLayoutData(data);
 		// BUTTON CANCEL 	
 		data = new FormData();
 		data.top = new FormAttachment(100,-30);
 		// Cancel is anchored 75 pixels from the right edge; Finish and Next then chain leftwards
 		// from it with 4-pixel gaps.
 		data.left = new FormAttachment(100,-75);
 		data.height = 22;
 		data.width = 70;
 		btnCancel.setLayoutData(data);
 		// BUTTON FINISH 	
 		data = new FormData();
 		data.top = new FormAttachment(100,-30);
 		data.right = new FormAttachment(btnCancel,-4);
 		data.width = 70;
 		data.height = 22;
 		btnFinish.setLayoutData(data);
 		// BUTTON NEXT 	
 		data = new FormData();
 		data.top = new FormAttachment(100,-30);
 		data.right = new FormAttachment(btnFinish,-4);
 		data.width = 70;
 		data.height = 22;
 		btnNext.setLayoutData(data);
 		// BUTTON BACK
 		data = new FormData();
 		data.top = new FormAttachment(100,-30);
 		// Back is attached to Next with no gap, unlike the other buttons.
 		data.right = new FormAttachment(btnNext,0);
 		data.width = 70;
 		data.height = 22;
 		btnBack.setLayoutData(data);

		// Enter triggers Next.
		shell.setDefaultButton(btnNext);

		shell.open();
		
		Utils.changeStyles(shell);
		
		// Blocks the constructor until the shell is disposed, so the caller's new returns only
		// after this step closes.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		
	}
	
	/*
	 * Populates all accounts templates in the given Tree using the given Account
	 */
	private void populateTemplatesForAccount(Tree outboundTree,String account) {
		// Clearing first keeps a second call, e.g. after a combo change, from appending to the old
		// tree.
		outboundTree.removeAll();
		String root = bc.getAccountRootDir()+File.separator;
		root += account;
		File file = new File(root);
		File[] dirs = file.listFiles();
		if (dirs != null) {
			// The directory is listed again; the runtime array is a File[], so the cast below
			// succeeds, and Arrays.sort orders the files by File's natural path order.
			Object[] filesArr = file.listFiles();
			Arrays.sort(filesArr);
			dirs = (File[]) filesArr;
			for (int i = 0; i < dirs.length; i++) {
				File dir = dirs[i];
				// Plain files in the account root are skipped; only directories become folder
				// nodes.
				if (dir.isDirectory()) {
					TreeItem item = new TreeItem(outboundTree, SWT.NONE);
					item.setText(dir.getName());
					item.setImage(ImageManager.imgFolder16);
					File templateDir = new File(dir.getAbsolutePath()+"/outbound_templates");
					String[] files = templateDir.list(new FileFilter("*.xml"));
					// list() gives null when a group has no outbound_templates directory, so that
					// folder node stays empty.
					if (files != null) {
						// Sorted by file name; e.g. "b.xml" and "a.xml" become children "a" then
						// "b", text cut at the last dot.
						Arrays.sort(files);
						for (int j = 0; j < files.length; j++) {
							String fileName = files[j];
							TreeItem child = new TreeItem(item, SWT.NONE);
							child.setText(fileName.substring(0,fileName.lastIndexOf(".")));
							child.setImage(ImageManager.imgPage16);
						}
					}
				}
			}
		}
	}
	
	/*
	 * Populates all the templates contained in the Standard Template Library folder
	 */
	private void populateSTL(Tree outboundTree) {
		// Unlike the account view, all groups hang under one localized root node and neither
		// directories nor files are sorted.
		String root = bc.getAccountRootDir()+"/";
		root += "STANDARD_TEMPLATE_LIBRARY";
		File file = new File(root);
		// Prints the resolved library path to standard output.
		System.out.println("file: "+file.getAbsolutePath());
		TreeItem rootNode = new TreeItem(outboundTree, SWT.NONE);
		rootNode.setText(LocalizedText.getLocalizedString("TIT_STANDARD_TEM_LIB"));
		rootNode.setImage(ImageManager.imgFolder16);
		File[] dirs = file.listFiles();
		if (dirs != null) {
			for (int i = 0; i < dirs.length; i++) {
				File dir = dirs[i];
				if (dir.isDirectory()) {
					TreeItem item = new TreeItem(rootNode, SWT.NONE);
					item.setText(dir.getName());
					item.setImage(ImageManager.imgFolder16);
					File templateDir = new File(dir.getAbsolutePath()+"/outbound_templates");
					String[] files = templateDir.list(new FileFilter("*.xml"));
					if (files != null) {
						for (int j = 0; j < files.length; j++) {
							String fileName = files[j];
							TreeItem child = new TreeItem(item, SWT.NONE);
							child.setText(fileName.substring(0,fileName.lastIndexOf(".")));
							child.setImage(ImageManager.imgPage16);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Matches a top-level folder whose text equals COPYDIR, then its child whose text equals the
	 * last path segment of COPYFILE; COPYFILE must be non-null when a folder matches.
	 */
	private void selectTemplate(Tree outboundTree,HashMap props){
		String dir = (String) props.get("COPYDIR");
		String fullPath = (String) props.get("COPYFILE");
		TreeItem[] dirs = outboundTree.getItems();
		for (int i=0;i<dirs.length;i++) {
			TreeItem item = dirs[i];
			if (item.getText().equals(dir)) {
				TreeItem[] innerDirs = item.getItems();
				// The loops do not stop on a match, so if several children match, the last one
				// ends up selected.
				for (int j=0;j<innerDirs.length;j++) {
					TreeItem child = innerDirs[j];
					String template = fullPath.substring(fullPath.lastIndexOf("/")+1);
					if (child.getText().equals(template)) {
						outboundTree.setSelection(new TreeItem[]{child});
					}
				}
			}
		}
	}
	
	/**
	 * Depth-first walk over the tree: a match stops only the current level, so a match in a
	 * recursive call does not end the outer loop and a later match can replace the selection.
	 */
	private void selectTemplateOutBound(TreeItem outboundItems[],TreeItem selectedItem){
		
		for(int i=0;i<outboundItems.length;i++){
			TreeItem item=outboundItems[i];
			// A template matches a template-level navigator item; a group folder matches a
			// top-level navigator item.
			if(isItemNameMatched(item, selectedItem)){
				outboundTree.setSelection(new TreeItem[]{item});
				break;
			}else if(isWorkFlowGroupNameMatched(item,selectedItem)){
				outboundTree.setSelection(new TreeItem[]{item});
				break;
			}else if(item.getItems()!=null && item.getItems().length>0){
				selectTemplateOutBound(item.getItems(),selectedItem);
			}
		}
	}
	

	
	/**
	 * Both items need a parent; parent texts must be equal exactly, item texts after trimming, so
	 * "invoice " matches "invoice" only when both parents are e.g. "orders".
	 */
	private boolean isItemNameMatched(TreeItem item, TreeItem selectedItem) {
		
		if(item.getParentItem()!=null && selectedItem.getParentItem()!=null){
			if(item.getParentItem().getText().equals(selectedItem.getParentItem().getText())){
				if(item.getText().trim().equals(selectedItem.getText().trim())){
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Only top-level items of both trees are compared, by trimmed text, e.g. group "orders" in the
	 * navigator selects folder "orders" here.
	 */
	private boolean isWorkFlowGroupNameMatched(TreeItem item, TreeItem selectedItem) {
		if(item.getParentItem()==null && selectedItem.getParentItem()==null){
			if(item.getText().trim().equals(selectedItem.getText().trim())){
				return true;
			}
		}
		
		return false;
	}
	
	
}
