/*
 * Runs a modal SWT dialog as the third step of the new inbound template wizard, where the user
 * picks an account and, in copy mode, an existing template under it to copy. The constructor
 * builds the widgets, fills the tree from the account's folders on disk, preselects an item from
 * the props map or from the navigator tree's selection, lays the controls out with a FormLayout
 * and then spins the event loop, so it returns only once the shell is disposed. The shared props
 * map carries the wizard's state: Back reopens CreateNewInboundWizard1 with it, and Next writes
 * COPYDIR and COPYFILE into it before opening CreateNewInboundWizard4. The window bounds are saved
 * through ClientController.setWizardLocation on a close request, Back, Next and Cancel, so the
 * neighbouring step opens in the same place.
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

public class CreateNewInboundWizard3 {

	Shell shell;
	Tree workflowGroupNavigatorTree;
	Tree inboundTree;
	Combo cmbAccounts;
	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client = ClientController.getInstance();
	/**
	 * Field initialisers run before the constructor body, so the display taken from the session is
	 * ready when the shell is created.
	 */
	Display display = (Display) Session.getAttribute("DISPLAY");

	/**
	 * props must hold a non-null "TYPE" entry, since it is dereferenced unconditionally; only the
	 * value "COPY" fills the tree and makes Next record a template to copy, any other value leaves
	 * the tree empty and passes props on unchanged.
	 */
	public CreateNewInboundWizard3(final Tree tr, final HashMap props) {

		this.workflowGroupNavigatorTree = tr;
		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
		shell.setText(LocalizedText.getLocalizedString("TIT_NEW_IN_TEM_WIZ"));
		shell.setSize(495, 495);
		shell.setImage(ImageManager.imgApplicationIcon16);

		// Bounds saved by a previous step are reused whole, size included, so they override the
		// 495 by 495 default; otherwise the dialog is centred on the workbench.
		if (ClientController.getWizardLocation() != null) {
			Rectangle rect = ClientController.getWizardLocation();
			shell.setBounds(rect);
		} else {
			Rectangle rect = shell.getBounds();
			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);
			shell.setLocation(x, y);
		}
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
			}
		});
		// Escape disposes the shell directly, without saving the bounds as the buttons do.
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					shell.dispose();
				}
			}
		});

		final Label lblTitle = new Label(shell, SWT.NULL);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD3_TIT"));

		final Label lblDescription = new Label(shell, SWT.NULL);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD3_DESC"));

		final Label lblBlackLine = new Label(shell, SWT.NULL);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		final Label lblBlueSwoosh = new Label(shell, SWT.NULL);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		cmbAccounts = new Combo(shell, SWT.BORDER | SWT.READ_ONLY );
		cmbAccounts.setItems( Session.getAllAccountsForUser() );
		// The standard library is appended after the user's accounts and is then treated like any
		// other account folder under the account root.
		cmbAccounts.add("STANDARD_TEMPLATE_LIBRARY");  
		
		// Preselects the session's current account so that the first fill of the tree reads that
		// account's folder.
		cmbAccounts.setText( (String)Session.getAttribute("ACCOUNT_NAME") );
		// Choosing another account rebuilds the tree from scratch, which drops any selection made
		// so far.
		cmbAccounts.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				populateTemplatesForAccount( inboundTree, cmbAccounts.getText() );
			}
		}); 

		inboundTree = new Tree(shell, SWT.BORDER);
		if ( props.get("TYPE").toString().equals("COPY")  ) {
			populateTemplatesForAccount( inboundTree, cmbAccounts.getText() );
		}
		// When props already hold a chosen group, that template is reselected; the navigator
		// preselection below runs afterwards and replaces it if it finds a match.
		if (props.get("COPYDIR") != null) {
			selectTemplate(inboundTree, props);
		}
		// Preselect the template or group that is selected in the navigator
		TreeItem selectedItem = workflowGroupNavigatorTree.getSelectionCount() > 0
				? workflowGroupNavigatorTree.getSelection()[0] : null;
		// The first selected navigator item is matched by name against the inbound tree, as a
		// group or as a template inside a group.
		if(selectedItem != null){
			selectTemplateInBound( inboundTree.getItems(), selectedItem);
		}

		final Label lblLine = new Label(shell, SWT.NULL);
		lblLine.setImage(ImageManager.imgLine);

		final Button btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		btnBack.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				shell.dispose();
				// The same props map is passed back so that earlier answers survive the return to
				// step one.
				new CreateNewInboundWizard1(workflowGroupNavigatorTree, props); 
				
			}
		});

		final Button btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		btnNext.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) { 

				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);

				TreeItem[] items = inboundTree.getSelection();
				// Next refuses to continue without a tree selection and keeps the dialog open.
				if( items.length == 0 ) {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage( LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY") );
					box.setText( LocalizedText.getLocalizedString("BOX_ERR") );
					box.open();
					return;
				}
				
				if ( props.get("TYPE").toString().equals("COPY")  ) {
					String account = cmbAccounts.getText();
					String fullPath = bc.getAccountRootDir() + "/" +
							account + "/";

					TreeItem template = items[0]; 
					TreeItem comGroup = template.getParentItem();
					
					// Top-level items are account subfolders with no parent, so selecting one
					// instead of a template shows an error naming it.
					if( comGroup == null ) {
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage( LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY_") + 
								template.getText() + LocalizedText.getLocalizedString("_FRG_IS_A_DIR") );
						box.setText( LocalizedText.getLocalizedString("BOX_ERR") );
						box.open();
						return;
					} 
					
					// For example, account root "/data", account "acct1", folder "orders" and
					// template "po" give "/data/acct1/orders/inbound_templates/po"; the label has
					// no ".xml" because the tree strips extensions.
					fullPath += comGroup.getText() + "/inbound_templates/" + template.getText();
					
					props.put("COPYDIR", comGroup.getText() );
					props.put("COPYFILE", fullPath );
				}
				shell.dispose();
				new CreateNewInboundWizard4(workflowGroupNavigatorTree, props);

			}
		});

		final Button btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		// Finish stays disabled at this step, so Next is the only way forward.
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

		// Create layout object
		FormLayout form = new FormLayout();
		shell.setLayout(form);

		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		// The swoosh image is pinned 47 pixels from the right edge, and the title and description
		// stop at the same offset so text never runs under it.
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
		// The account combo sits 100 pixels from the top and spans the middle 60 percent of the
		// width, and the tree below shares those edges.
		data.top = new FormAttachment( 0, 100 );
		data.left = new FormAttachment(20, 0);
		data.right = new FormAttachment(80, 0);
		cmbAccounts.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment( cmbAccounts, 10 );
		data.left = new FormAttachment(20, 0);
		data.right = new FormAttachment(80, 0);
		// The tree ends 65 pixels above the bottom, leaving room for the separator line at 45 and
		// the button row at 30.
		data.bottom = new FormAttachment(100, -65 );
		inboundTree.setLayoutData(data);

		// Set control layout data
		data = new FormData();
		data.top = new FormAttachment(100, -45);
		lblLine.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -30);
		// Buttons are chained right to left from Cancel, 75 pixels from the right edge; Finish and
		// Next sit 4 pixels apart, while Back touches Next with no gap.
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
		
		// Enter in the dialog triggers Next.
		shell.setDefaultButton( btnNext );

		shell.open();

		Utils.changeStyles(shell);

		// The constructor blocks here until the shell is disposed by a button, Escape or a close
		// request.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Clears the tree and rebuilds it from the account folder: each subfolder becomes a top-level
	 * item and the names that the "*.xml" FileFilter accepts in its inbound_templates folder
	 * become children, cut at the last dot, so "po.xml" shows as "po". If the account folder is
	 * missing or not a folder, listFiles returns null and the tree stays empty.
	 */
	private void populateTemplatesForAccount(Tree inboundTree, String account) {
		inboundTree.removeAll();
		String root = bc.getAccountRootDir() + File.separator;
		root += account;
		File file = new File(root);
		File[] dirs = file.listFiles();
		if ( dirs!= null ) {
			// The second listing is sorted by path name; the cast back to File[] works because the
			// array's runtime type is File[].
			Object[] filesArr = file.listFiles();
			Arrays.sort(filesArr);// Sorting the Folders list
			dirs = (File[]) filesArr;

			for (int i = 0; i < dirs.length; i++) {
				File dir = dirs[i];

				if (dir.isDirectory()) {
					TreeItem item = new TreeItem(inboundTree, SWT.NONE);
					item.setText(dir.getName());
					item.setImage(ImageManager.imgFolder16);

					File templateDir = new File(dir.getAbsolutePath()
							+ "/inbound_templates");
					String[] files = templateDir.list(new FileFilter("*.xml"));
					if (files != null) {
						Arrays.sort(files);// Sorting the Templates list
						for (int j = 0; j < files.length; j++) {
							String string = files[j];
							TreeItem child = new TreeItem(item, SWT.NONE);
							child.setText(string.substring(0, string
									.lastIndexOf(".")));
							child.setImage(ImageManager.imgPage16);
						}
					}
				}
			}
		}
	}

	/**
	 * Adds a localized root node and, under it, one item per subfolder of
	 * STANDARD_TEMPLATE_LIBRARY with its inbound_templates entries as children. Unlike the account
	 * fill, it neither clears the tree nor sorts the listings.
	 */
	private void populateSTL(Tree inboundTree) {
		String root = bc.getAccountRootDir()
				+ "/";
		root += "STANDARD_TEMPLATE_LIBRARY";

		File file = new File(root);
		// Prints the library path to standard output each time it runs.
		System.out.println("file: " + file.getAbsolutePath());
		TreeItem rootNode = new TreeItem(inboundTree, SWT.NONE);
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
					File templateDir = new File(dir.getAbsolutePath()
							+ "/inbound_templates");
					String[] files = templateDir.list(new FileFilter("*.xml"));
					if (files != null) {
						for (int j = 0; j < files.length; j++) {
							String string = files[j];
							TreeItem child = new TreeItem(item, SWT.NONE);
							child.setText(string.substring(0, string
									.lastIndexOf(".")));
							child.setImage(ImageManager.imgPage16);
						}
					}
				}
			}
		}
	}

	/**
	 * Selects the child whose label equals the text after the last "/" of COPYFILE, inside the
	 * top-level item whose label equals COPYDIR; for ".../orders/inbound_templates/po" the target
	 * is "po". COPYFILE has to be present whenever COPYDIR names an existing folder item. The
	 * loops do not stop early, so with duplicate labels the last match stays selected.
	 */
	private void selectTemplate(Tree inboundTree, HashMap props) { 
		String dir = (String)props.get("COPYDIR"); 
		String fullPath = (String)props.get("COPYFILE");
		TreeItem[] dirs = inboundTree.getItems();
		for( int i=0; i < dirs.length; i++ ) {
			TreeItem item = dirs[i];
			if( item.getText().equals(dir)) { 
				TreeItem[] innerDirs = item.getItems();
				for( int j=0; j < innerDirs.length; j++ ) {
					TreeItem child = innerDirs[j];
					String template = fullPath.substring( fullPath.lastIndexOf("/") + 1 );
					if( child.getText().equals( template ) ) {
						inboundTree.setSelection( new TreeItem[]{child} );
					}
				}
			}
		}
	}
	
	/**
	 * Walks the inbound tree depth first, trying at each item a template match and then a group
	 * match; break ends the scan of the current level only, and matching children are reached
	 * through the recursive call.
	 */
	private void selectTemplateInBound(TreeItem[] inboundItems,
			TreeItem selectedItem) {
		for (int i=0;i<inboundItems.length;i++){
			TreeItem item = inboundItems[i];
			if (isItemNameMatched(item, selectedItem )) {
				inboundTree.setSelection( new TreeItem[] { item} );
				break;
			}
			if (isWorkFlowGroupNameMatched(item, selectedItem )) {
				inboundTree.setSelection( new TreeItem[] { item} );
				break;
			}
			if (item.getItems() !=null && item.getItems().length>0)
				selectTemplateInBound(item.getItems(), selectedItem);
		}
	}

	/**
	 * Items match as templates when both have parents, the parent labels are equal and the trimmed
	 * own labels are equal, so navigator "orders" then "po" matches inbound "orders" then "po";
	 * parent labels are compared untrimmed.
	 */
	private boolean isItemNameMatched(TreeItem item, TreeItem selectedItem) {
		if( item.getParentItem() != null && selectedItem.getParentItem() != null ) { 
			if( item.getParentItem().getText().equals( selectedItem.getParentItem().getText() ) ) {
				if( item.getText().trim().equals( selectedItem.getText().trim() ) ) {
					return true;
				}
			}
		}
		return false;
	} 
	
	/**
	 * Items match as groups only when both are top-level and their trimmed labels are equal, so a
	 * template never matches a folder of the same name.
	 */
	private boolean isWorkFlowGroupNameMatched(TreeItem item, TreeItem selectedItem) {
		if( item.getParentItem() == null && selectedItem.getParentItem() == null ) { 
				if( item.getText().trim().equals( selectedItem.getText().trim() ) ) {
					return true;
				}
		}
		return false;
	} 
}
