/*
 * Third step of a wizard that moves a workflow group's templates to a new group name on chosen
 * servers. It opens a modal dialog that lists distinct server URLs, each with a check box, and
 * enables Finish while at least one box is checked. On Finish, each checked server gets its own
 * TransferQueue. Export items for the new group's local templates and any affected templates are
 * pushed first, then delete items for the original group's files and folders. A progress dialog is
 * shown and the queue is started. The constructor runs its own event loop, so it returns only
 * after the dialog is disposed; props must supply NAME and ORIGINAL_NAME, and may supply
 * AFFECTED_TEMPLATES.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.connection.GUIServletConnection;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.transfer.TransferItem;
import com.norsalor.bridgegate.gui.screen.transfer.TransferQueue;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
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
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;

public class RenameWorkflowGroupWizard3 {
	/**
	 * The SWT display is taken from the Session under "DISPLAY", so it must be set before this
	 * class is built.
	 */
	Display display = (Display) Session.getAttribute("DISPLAY");
	Shell shell =null;
	Table serverTable;
	Tree workflowGroupNavigatorTree;
	Button btnBack, btnNext, btnCancel, btnFinish;
	BridgeGateController bc = BridgeGateController.getInstance();
	/**
	 * Values passed in from earlier wizard steps; read as NAME, ORIGINAL_NAME and
	 * AFFECTED_TEMPLATES.
	 */
	HashMap props;

	/**
	 * Builds the whole dialog, fills the server table, opens the shell and blocks in an event loop
	 * until the shell is disposed.
	 */
	public RenameWorkflowGroupWizard3(Tree t, HashMap properties){
		this.workflowGroupNavigatorTree = t;
		this.props = properties;
		shell = new Shell(display, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		} else {
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}
		shell.setSize(495, 495);
		
		shell.setImage(ImageManager.imgApplicationIcon16);
	    // Reuses the bounds saved by an earlier wizard step so each step appears in the same
	    // place; otherwise centres the 495x495 shell on the workbench.
	    if(ClientController.getWizardLocation() != null){
	    	Rectangle rect = ClientController.getWizardLocation();
	    	shell.setBounds(rect);
	    }
	    else{
			Rectangle rect = shell.getBounds();
			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);
			shell.setLocation(x, y);
	    }
	    
	    // Saves the bounds when the window is closed, so the next wizard can restore them.
	    shell.addShellListener(new ShellAdapter(){
			public void shellClosed(ShellEvent e){
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
			}
		});
		
		// Escape disposes the shell directly; in SWT dispose() does not raise a Close event, so
		// this path does not save the bounds.
		shell.addListener(SWT.Traverse, new Listener(){

			@Override
			public void handleEvent(Event e) {
				if(e.detail == SWT.TRAVERSE_ESCAPE)
					shell.dispose();
			}});
				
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
		lblMessage.setText(LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_3_MESSAGE"));
		
		// Column 0 holds a check box placed by a TableEditor, and column 1 holds the server URL
		// that doTransfer reads back.
		serverTable = new Table(shell, SWT.SINGLE | SWT.BORDER);
		serverTable.setHeaderVisible(true);
		serverTable.setLinesVisible(true);
		TableColumn column = new TableColumn(serverTable, SWT.NONE);
		column.setText("  ");
		column.setWidth(40);
		
		column = new TableColumn(serverTable, SWT.NONE);
		column.setText(LocalizedText.getLocalizedString("TIT_BG_SERV"));
		column.setWidth(400);
		
		//Populate Server Table
		populateServerTable();
		
		Label lblLine = new Label(shell, SWT.NONE);
		lblLine.setImage(ImageManager.imgLine);
		
		// Back and Next are created disabled and nothing here enables them, so Finish and Cancel
		// are the only ways forward.
		btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		btnBack.setEnabled(false);
		
		btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		btnNext.setEnabled(false);
		
		btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		btnFinish.setEnabled(false);
		// Order matters: save bounds, queue and start transfers, refresh the current screen and
		// web UIs, then close this wizard.
		btnFinish.addListener(SWT.Selection, new Listener(){
	    	 public void handleEvent(Event event){
					Rectangle rect = shell.getBounds();
					ClientController.setWizardLocation(rect);
					doTransfer();
					SashManager.reloadCurrentScreen();
					SashManager.readloadWebUIs();
					
					shell.dispose();
				}
		});
		
		btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener(SWT.Selection, new Listener(){
	    	 public void handleEvent(Event event){
					Rectangle rect = shell.getBounds();
					ClientController.setWizardLocation(rect);
					shell.dispose();
				}
		});

		FormLayout form = new FormLayout();
		shell.setLayout(form);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		// The swoosh image is pinned 47 px from the right edge, and the title and description stop
		// at that same offset so they do not overlap it.
		data.left = new FormAttachment(100, -47);
		data.height=40;
		lblBlueSwoosh.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, -47);
		data.height=20;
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
		data.height=5;
		lblBlackLine.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblBlueSwoosh, 20);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.height=30;
		lblMessage.setLayoutData(data);
		
		
		data = new FormData();
		data.top = new FormAttachment(lblMessage, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		// The table stretches down to 65 px above the bottom, leaving room for the separator at
		// -45 and the buttons at -30.
		data.bottom = new FormAttachment(100, -65);
		serverTable.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -45);
		lblLine.setLayoutData(data);
		
		data = new FormData();
		// The buttons chain from right to left: Cancel is fixed to the right edge, and each of the
		// others attaches to the left of the one before it.
		data.top = new FormAttachment(100, -30);
		data.left = new FormAttachment(100, -75);
		data.height=22;
		data.width = 70;
		btnCancel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -30);
		data.right = new FormAttachment(btnCancel, -4);
		data.width = 70;
		data.height=22;
		btnFinish.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -30);
		data.right = new FormAttachment(btnFinish, -4);
		data.width = 70;
		data.height=22;
		btnNext.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -30);
		data.right = new FormAttachment(btnNext, 0);
		data.width = 70;
		data.height=22;
		btnBack.setLayoutData(data);
		
		shell.setDefaultButton(btnNext);
		shell.open();

		// Styles are applied after open, on the live widget tree.
		Utils.changeStyles(shell);
	    while (!shell.isDisposed()) {
	        if (!display.readAndDispatch())
	            display.sleep();
	    }
		
	}
	
	/**
	 * Builds one row per distinct server base URL from ClientController's available servers.
	 */
	private void populateServerTable(){
		ArrayList availableServers = ClientController.getAvailableServers();
		HashMap removeDuplicates = new HashMap();
		for(int i = 0; i < availableServers.size(); i++){
		    HashMap hm = (HashMap) availableServers.get(i);
		    String url = (String) hm.get("URL");
		    String alias = (String) hm.get("ALIAS");
		    if(url.indexOf("/portal/gui") != -1)
		        url = url.substring(0, url.indexOf("/portal/gui"));
		    
		    // On a duplicate URL the later alias replaces the earlier one; the alias is never
		    // shown. HashMap key order decides the row order.
		    removeDuplicates.put(url, alias);
		}
		
		Iterator it = removeDuplicates.keySet().iterator();
		while(it.hasNext()){
		    String url = (String) it.next();
		    
			TableItem item = new TableItem(serverTable, SWT.NONE);
			TableEditor editor = new TableEditor(serverTable);
			// Each row gets its own check box; a change to any box re-evaluates whether Finish may
			// be enabled.
			Button button = new Button(serverTable, SWT.CHECK);
			button.setBackground(Session.getWhite());
			button.pack();
			button.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event){
					showButtons();
				}
			});
			// The editor must be at least as wide as the packed box, or the box would be clipped
			// in the 40 px column.
			editor.minimumWidth = button.getSize ().x;
			editor.horizontalAlignment = SWT.CENTER;
	        editor.setEditor(button, item, 0);
	        item.setText(1, url);
	        // The row stores its check box as data; showButtons and doTransfer read it back
	        // through getData().
	        item.setData(button);
		}
	}
	
	/**
	 * Disables Finish, then enables it again as soon as the first checked row is found. With no
	 * rows, or none checked, Finish stays disabled.
	 */
	private void showButtons(){
		btnFinish.setEnabled(false);
		TableItem items[] = serverTable.getItems();
		if(items != null){
			for(int i = 0; i < items.length; i++){
				TableItem item = items[i];
				Button button = (Button)item.getData();
				if(button.getSelection()){
					btnFinish.setEnabled(true);
					return;
				}
			}
		}
	}
	
	/**
	 * Each checked row is handled on its own: it gets a separate queue and a separate progress
	 * dialog, so checking two servers opens two dialogs.
	 */
	private void doTransfer(){
		TableItem items[] = serverTable.getItems();
		if(items != null){
			for(int i = 0; i < items.length; i++){
				TableItem item = items[i];
				Button button = (Button)item.getData();
				if(button.getSelection()){ //Checked server

					String serverUrl = item.getText(1);
					if(serverUrl != null && !serverUrl.endsWith("/portal/gui"))
						serverUrl = serverUrl + "/portal/gui";
					
					TransferQueue queue = new TransferQueue(serverUrl);
					
					//Transfer all files of the workflow group -- Inbound, Outbound, and Workflow templates
					transferWorkflowGroup(queue);
					
					//Delete original Worklfow group
					deleteOriginalWorkflowGroup(queue);
					
					Shell splashScreen = new Shell(display, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
					if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
						splashScreen.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
					} else {
						splashScreen.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
					}
					int x = XMLEditor.getCenterXofWorkbench(300);
					int y = XMLEditor.getCenterYofWorkbench(100);
					splashScreen.setSize(300, 100);
					splashScreen.setLocation(x, y);
					splashScreen.setLayout(new FormLayout());
				
					Label lblMessage = new Label(splashScreen, SWT.NULL);
					lblMessage.setText(LocalizedText.getLocalizedString("LBL_TRANSFERING_TEMPLATES"));
					
					ProgressBar bar = new ProgressBar(splashScreen, SWT.SMOOTH);
					// The bar's maximum is the number of items pushed; for example, 3 exports plus
					// 6 deletes gives 9.
					bar.setMaximum(queue.queue.size());
					
					// Stores the dialog and the bar in the Session under fixed keys; this class
					// keeps no other reference to them.
					Session.setAttribute("TRANSFER_PROGRESS_BAR_DIALOG", splashScreen);
					Session.setAttribute("TRANSFER_PROGRESS_BAR", bar);
					
					FormData data = new FormData();
					data = new FormData();
					data.top = new FormAttachment(0, 10);
					data.left = new FormAttachment(0, 10);
					lblMessage.setLayoutData(data);
					
					data = new FormData();
					data.top = new FormAttachment(lblMessage, 10);
					data.left = new FormAttachment(0, 10);
					data.right = new FormAttachment(100, -10);
					bar.setLayoutData(data);

					// The dialog is opened before the queue starts, so it is already on screen
					// when transfers begin.
					splashScreen.open();
										
					queue.start();

				}
			}
		}		
	}
	
	/**
	 * Queues deletion of the original group, using paths relative to the account: files first,
	 * then the two subfolders, then the group folder, so each folder comes after its contents.
	 */
	private void deleteOriginalWorkflowGroup(TransferQueue queue){
		String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
		String originalWfGroupName = (String) props.get("ORIGINAL_NAME");
		String _path;
		
		//Delete Workflow Templates
		_path = accountName + "/" + originalWfGroupName;
		
		deleteFolder (_path, ".xml", queue);
		
		//Remove Original Outbound directory
		_path = accountName + "/" + originalWfGroupName + "/outbound_templates";
		deleteFolder(_path, ".xml", queue);
		
		//Remove Original Inbound directory
		_path = accountName + "/" + originalWfGroupName + "/inbound_templates";
		deleteFolder (_path, ".xml", queue);
		
		//Remove original Workflow Group directories
		queue.push(new TransferItem(accountName + "/" + originalWfGroupName + "/outbound_templates", TransferItem.DELETE));
		queue.push(new TransferItem(accountName + "/" + originalWfGroupName + "/inbound_templates", TransferItem.DELETE));
		queue.push(new TransferItem(accountName + "/" + originalWfGroupName, TransferItem.DELETE));
	}
	
	/**
	 * Asks the server for the files with the given extension in dir and pushes a DELETE item for
	 * each one. The request receives lowercased values, while the queued paths keep dir's original
	 * case.
	 */
	private static void deleteFolder (String dir, String extension, TransferQueue queue) {
		try {
    		ArrayList params = new ArrayList();
    		params.add(dir.toLowerCase());
    		params.add(extension.toLowerCase());
    		ArrayList portalReturnValues = GUIServletConnection.sendRequest("_Q0", params);
    		// Only the first returned value is read; if it is null, nothing is queued for this
    		// folder.
    		String templates = (String)portalReturnValues.get(0);
    		if (templates == null) return;
    		// Names are split on the character (char)30. StringTokenizer skips empty tokens, so
    		// "a.xml", the separator and "b.xml" with dir "acct/G" queue "acct/G/a.xml" and
    		// "acct/G/b.xml".
    		StringTokenizer tokenizer = new StringTokenizer(templates, (char)30 + "");
    		while (tokenizer.hasMoreTokens()) {
    			String template = tokenizer.nextToken();
    			String _path = dir + "/" + template;
    			queue.push(new TransferItem(_path, TransferItem.DELETE));
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Queues EXPORT items for the new group's local templates, read from the inbound_templates
	 * folder, the outbound_templates folder and the group folder in that order. Each path is
	 * relative to the account root.
	 */
	private void transferWorkflowGroup(TransferQueue queue){
		String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
		String wfGroupName = (String) props.get("NAME");

		//Export INBOUND templates
		System.out.println("------------------- Inbound Templates ----------------");
		File dir = new File(bc.getAccountRootDir() + "/" + accountName + "/" + wfGroupName + "/inbound_templates");
		// listFiles() returns null when the folder is missing or is not a directory; the null
		// check then skips that section.
		File[] files = dir.listFiles();
		if(files != null){
			for(int i = 0; i < files.length; i++){
				File file = files[i];
				// Only plain files whose name ends in ".xml", in any case, are exported;
				// subfolders are skipped, including the two template folders when the group folder
				// itself is listed.
				if(!file.isDirectory()){
					if (file.getName().toLowerCase().endsWith(".xml")) {

						String exportPath = accountName + "/" + wfGroupName + "/inbound_templates/" + file.getName();
						System.out.println("Exporting " + exportPath);
						queue.push(new TransferItem(exportPath, TransferItem.EXPORT));
					}
				}						
			}
		}
		
		//Export OUTBOUND templates
		System.out.println("------------------- Outbound Templates ----------------");
		dir = new File(bc.getAccountRootDir() + "/" + accountName + "/" + wfGroupName + "/outbound_templates");
		files = dir.listFiles();
		if(files != null){
			for(int i = 0; i < files.length; i++){
				File file = files[i];
				if(!file.isDirectory()){
					if (file.getName().toLowerCase().endsWith(".xml")) {

						String exportPath = accountName + "/" + wfGroupName + "/outbound_templates/" + file.getName();
						System.out.println("Exporting " + exportPath);
						queue.push(new TransferItem(exportPath, TransferItem.EXPORT));
					}
				}						
			}
		}

		//Export WORKFLOW templates
		System.out.println("------------------- Workflow Templates ----------------");
		dir = new File(bc.getAccountRootDir() + "/" + accountName + "/" + wfGroupName);
		files = dir.listFiles();
		if(files != null){
			for(int i = 0; i < files.length; i++){
				File file = files[i];
				if(!file.isDirectory()){
					if (file.getName().toLowerCase().endsWith(".xml")) {

						String exportPath = accountName + "/" + wfGroupName + "/" + file.getName();
						System.out.println("Exporting " + exportPath);
						queue.push(new TransferItem(exportPath, TransferItem.EXPORT));
					}
				}						
			}
		}

		//Transfer all affected templates
		System.out.println("---------------Transferring Additional affected files------------");
		// Affected templates are pushed as given, with no path prefix, after all of the group's
		// own files; a missing or empty list adds nothing.
		ArrayList affectedTemplates = (ArrayList)props.get("AFFECTED_TEMPLATES");
		if (affectedTemplates != null && affectedTemplates.size() > 0) {
			for (int i = 0; i < affectedTemplates.size(); i++) {
				String path = (String)affectedTemplates.get(i);
				queue.push(new TransferItem(path, TransferItem.EXPORT));
			}
		}

	}
}
