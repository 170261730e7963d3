/*
 * Runs one modal SWT wizard step in which the user picks an account and then a template from a
 * tree. The tree shows that account's subdirectories, each with the XML files of its
 * inbound_templates or outbound_templates folder, chosen by SCREEN_TYPE in the shared props map.
 * The constructor builds the widgets, fills the tree, preselects an entry from COPYDIR/COPYFILE or
 * from the navigator's selection, then blocks in an event loop until the shell is disposed. Back
 * and Next dispose the shell and open the previous or next step with the same props map, which
 * carries state between steps. Back, Next, Cancel and the window close button store the shell
 * bounds so the following step opens in the same place.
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
import java.util.Map;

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

public class CreateNewTemplateWizardSelectTemplate 
{
    Shell shell;
	/**
	 * Navigator tree from the caller; its selection drives preselection here, and it is handed
	 * unchanged to the previous and next wizard steps.
	 */
	Tree workflowGroupNavigatorTree;
	Tree templateTree;
	Combo cmbAccounts;
	
	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client = ClientController.getInstance();
	
	Display display = (Display)Session.getAttribute("DISPLAY");
	/**
	 * Shared wizard state: SCREEN_TYPE, TYPE, COPYDIR and COPYFILE are read here, and COPYDIR and
	 * COPYFILE are written by Next in COPY mode.
	 */
	Map<String, Object> props = null;
	
	public CreateNewTemplateWizardSelectTemplate(Tree tr, Map<String, Object> hm)
	{
		this.workflowGroupNavigatorTree = tr;
		this.props = hm;
		
		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
		// Any SCREEN_TYPE other than "INBOUND", including a missing one, gives the outbound
		// wording here and outbound_templates paths below.
		if("INBOUND".equals(props.get("SCREEN_TYPE")))
			shell.setText(LocalizedText.getLocalizedString("TIT_NEW_IN_TEM_WIZ"));
		else
			shell.setText(LocalizedText.getLocalizedString("TIT_NEW_OUT_TEM_WIZ"));
		shell.setSize(495, 495);
		shell.setImage(ImageManager.imgApplicationIcon16);
		// Reuses the bounds saved by an earlier wizard step so the steps appear in one spot; only
		// the first step is centered on the workbench.
		if(ClientController.getWizardLocation() != null)
		{
			Rectangle rect = ClientController.getWizardLocation(); 
			shell.setBounds(rect);
		}
		else
		{
			Rectangle rect = shell.getBounds();

			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);
			shell.setLocation(x, y);
		}
		shell.addShellListener(new ShellAdapter()
		{
			public void shellClosed(ShellEvent e)
			{
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
			}
		});
		// Escape disposes the shell directly, so unlike the buttons and the close box it does not
		// store the bounds.
		shell.addListener(SWT.Traverse, new Listener()
		{
			public void handleEvent(Event e)
			{
				if (e.detail == SWT.TRAVERSE_ESCAPE) 
				{
					shell.dispose();
				}
			}
		});
		Label lblTitle = new Label(shell, SWT.None);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		if("INBOUND".equals(props.get("SCREEN_TYPE")))
			lblTitle.setText(" "+LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD3_TIT"));
		else
			lblTitle.setText(" "+LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD3_TIT"));
		Label lblDescription = new Label(shell, SWT.None);
		lblDescription.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogDescriptionFont());
		if("INBOUND".equals(props.get("SCREEN_TYPE")))
			lblDescription.setText("   "+LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD3_DESC"));
		else
			lblDescription.setText("   "+LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD3_DESC"));
		Label lblBlackLine = new Label(shell, SWT.None);
		lblBlackLine.setImage(ImageManager.imgBlackLine);
		Label lblBlueSwoosh = new Label(shell, SWT.None);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
		
		// The list holds the user's accounts plus the library entry, and starts on the session's
		// current account.
		cmbAccounts = new Combo(shell, SWT.READ_ONLY | SWT.BORDER);
		cmbAccounts.setItems(Session.getAllAccountsForUser());
		cmbAccounts.add("STANDARD_TEMPLATE_LIBRARY");
		cmbAccounts.setText((String)Session.getAttribute("ACCOUNT_NAME"));
		// Picking another account clears the tree and reloads it from that account's directory.
		cmbAccounts.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event) 
			{
				populateTemplatesForAccount(templateTree, cmbAccounts.getText());
			}
		});
		templateTree = new Tree(shell, SWT.BORDER);
		
		// TYPE must be present or toString throws; the tree is only filled in COPY mode and stays
		// empty otherwise.
		if(props.get("TYPE").toString().equals("COPY"))
		{
			//Load all the files under the workspace tree
			populateTemplatesForAccount(templateTree, cmbAccounts.getText());
		}
		
		//If a COPYDIR is passed in, that means we need to auto-select the template
		if(props.get("COPYDIR") != null)
			selectTemplate(templateTree, props);
		
		// Runs after the COPYDIR preselection, so a match with the navigator's selected item
		// replaces it.
		TreeItem[] navigatorSelection = workflowGroupNavigatorTree.getSelection();
		TreeItem selectedItem = navigatorSelection.length > 0 ? navigatorSelection[0] : null;
		if(selectedItem != null) {
			selectTemplateInBound(templateTree.getItems(), selectedItem);
		}	
		
		
		Label lblLine = new Label(shell, SWT.None);
		lblLine.setImage(ImageManager.imgLine);
		
		Button btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		btnBack.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event) 
			{
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				
				shell.dispose();
				new CreateNewTemplateWizardMain(workflowGroupNavigatorTree, props);
			}
		});
		// Enter also triggers this button because it is the shell's default button.
		Button btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		btnNext.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event) 
			{
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				
				TreeItem[] items = templateTree.getSelection();
				// A selection is required even outside COPY mode, though only COPY mode uses it.
				if(items.length == 0)
				{
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					return;
				}
				
				if(props.get("TYPE").toString().equals("COPY"))
				{
					String account = cmbAccounts.getText();
					// Example: account "A", folder item "G" and template item "t" give
					// root/A/G/inbound_templates/t on an inbound screen; the tree text has no
					// ".xml" because populateTemplatesForAccount strips it.
					String fullPath = bc.getAccountRootDir() +"/"+account+"/";
					
					TreeItem template = items[0]; //Get template file 
					TreeItem comGroup = template.getParentItem(); //Get file's directory
					// A top-level item has no parent and is a folder, not a template, so it cannot
					// be copied.
					if(comGroup == null)
					{
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY_")+template.getText()+LocalizedText.getLocalizedString("_FRG_IS_A_DIR"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						return;
					}
					if("INBOUND".equals(props.get("SCREEN_TYPE")))
						fullPath += comGroup.getText() + "/inbound_templates/"+template.getText();
					else
						fullPath += comGroup.getText() + "/outbound_templates/"+template.getText();
					
					// Kept so that coming Back to this step lets selectTemplate reselect the same
					// item.
					props.put("COPYDIR", comGroup.getText());
					props.put("COPYFILE", fullPath);
					
				}
				
				shell.dispose();
				new CreateNewTemplateWizardEnterName(workflowGroupNavigatorTree, props);
			}
		});
		Button btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		// Finish is never enabled on this step; the user has to go through Next.
		btnFinish.setEnabled(false);
		
		Button btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event) 
			{
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				shell.dispose();
			}
		});
		
		// Header labels fill the top, the account list sits 100 px down between 20% and 80% of the
		// width, and the tree stretches from 10 px below it to 65 px above the bottom edge.
		FormLayout form = new FormLayout();
		shell.setLayout(form);
		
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
		data.top = new FormAttachment(lblBlueSwoosh, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 5;
		lblBlackLine.setLayoutData(data); 
		
		data = new FormData();
		data.top = new FormAttachment(0, 100);
		data.left = new FormAttachment(20, 0);
		data.right = new FormAttachment(80, 0);
		cmbAccounts.setLayoutData(data); 
		
		data = new FormData();
		data.top = new FormAttachment(cmbAccounts, 10);
		data.left = new FormAttachment(20, 0);
		data.right = new FormAttachment(80, 0);
		data.bottom = new FormAttachment(100, -65);
		templateTree.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -45);
		lblLine.setLayoutData(data); 
		
		// Buttons chain right to left from Cancel, 75 px in from the right edge: Finish and Next
		// keep 4 px gaps, while Back touches Next.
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
		
		shell.setDefaultButton(btnNext);
		
		shell.open();
		
	    Utils.changeStyles(shell);
		
		// The constructor does not return until the shell is disposed, so the Back and Next
		// listeners open the next step from inside this loop.
		while(!shell.isDisposed())
		{
	        if(!display.readAndDispatch()) display.sleep();
	    }
	}
	
	/**
	 * Builds one folder item per subdirectory of the account directory, in sorted order, with
	 * child items for its template files; plain files are skipped, and a missing or unreadable
	 * account directory leaves the tree empty.
	 */
	private void populateTemplatesForAccount(Tree templateTree, String account) {
		//Load all the files under the workspace tree
		templateTree.removeAll();
		String root = bc.getAccountRootDir()+File.separator;
		root += account;
		File file = new File(root);
		File[] dirs = file.listFiles();
		if(dirs != null)
		{
			Object[] filesArr = file.listFiles();
			
			Arrays.sort(filesArr);
			dirs = (File[])filesArr;
			
			for(int i = 0; i < dirs.length; i++)
			{
				File dir = dirs[i];
				
				if(dir.isDirectory())
				{
					TreeItem item = new TreeItem(templateTree, SWT.None);
					item.setText(dir.getName());
					item.setImage(ImageManager.imgFolder16);
					
					File templateDir = null; 
					if("INBOUND".equals(props.get("SCREEN_TYPE")))
						templateDir = new File(dir.getAbsolutePath()+"/inbound_templates");
					else
						templateDir = new File(dir.getAbsolutePath()+"/outbound_templates");
					
					// A folder without the template subfolder gets a null list and stays in the
					// tree with no children.
					String[] files = templateDir.list(new FileFilter("*.xml"));
					if(files != null)
					{
						Arrays.sort(files);
						for(int j = 0; j < files.length; j++)
						{
							String string = files[j];
							TreeItem child = new TreeItem(item, SWT.None);
							// Drops only the last extension, so "po.v1.xml" is shown as "po.v1".
							child.setText(string.substring(0, string.lastIndexOf(".")));
							child.setImage(ImageManager.imgPage16);
						}
					}
				}
			}
		}
	}
	/**
	 * Selects the child whose text equals the last "/" segment of COPYFILE under the top-level
	 * item named COPYDIR. There is no break, so when names repeat the last match wins.
	 */
	private void selectTemplate(Tree templateTree, Map<String, Object> props) 
	{
		String dir = (String)props.get("COPYDIR");
		String fullPath = (String)props.get("COPYFILE");
		//Search workspace tree for a TreeItem matching dir
		TreeItem[] dirs = templateTree.getItems();
		for(int i = 0; i < dirs.length; i++)
		{
			TreeItem item = dirs[i];
			if(item.getText().equals(dir))
			{
				//Search the dir for an item matching file
				TreeItem[] innerDirs = item.getItems();
				for(int j = 0; j < innerDirs.length; j++)
				{
					TreeItem child = innerDirs[j];
					// Example: ".../G/inbound_templates/t" yields "t", which matches tree text
					// because COPYFILE was built from that text.
					String template = fullPath.substring(fullPath.lastIndexOf("/")+1);
					if(child.getText().equals(template))
					{
						templateTree.setSelection(new TreeItem[]{child});
					}
				}
			}
		}
	}
	
	/**
	 * Depth-first search for the navigator's selected item. A match ends only the current level,
	 * so a later match in an outer loop replaces a selection made by a deeper call.
	 */
	private void selectTemplateInBound(TreeItem[] items, TreeItem selectedItem) {
		for(int i=0; i<items.length; i++) {
			TreeItem item = items[i];
			if(isItemNameMatched(item, selectedItem)) {
				templateTree.setSelection(new TreeItem[]{item});
				break;
			}
			else if(isWorkFlowGroupNameMatched(item, selectedItem)) {
				templateTree.setSelection(new TreeItem[]{item});
				break;
			}
			else {
				// Children are searched only when the item itself did not match.
				if(item.getItems() != null && item.getItems().length > 0) {
					selectTemplateInBound(item.getItems(), selectedItem);
				}
			}
		}
	}
	
	/**
	 * Matches a template: both items have parents with equal text and their trimmed names are
	 * equal.
	 */
	private boolean isItemNameMatched(TreeItem item, TreeItem selectedItem) {
		if(item.getParentItem()!=null && selectedItem.getParentItem()!=null && (item.getParentItem().getText()).equals(selectedItem.getParentItem().getText())) {
			if((item.getText()).trim().equals((selectedItem.getText()).trim())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Matches a folder: both items are top-level and their trimmed names are equal.
	 */
	private boolean isWorkFlowGroupNameMatched(TreeItem item, TreeItem selectedItem) {
		if(item.getParentItem()==null && selectedItem.getParentItem()==null) {
			if((item.getText()).trim().equals((selectedItem.getText()).trim())){
				return true;
			}
		}
		return false;
	}
}
