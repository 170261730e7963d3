/*
 * Shows account keys and their values in a two-column table inside a modal SWT dialog. Value edits
 * and key deletes are sent to the server through GUIServletConnection; adding and renaming are
 * handed to separate dialogs that receive the table. The constructor builds the shell, header,
 * footer and tab folder, asks Session to refresh its data, fills the tab, then runs its own event
 * loop, so constructing the dialog blocks until the shell is disposed. The table's selection
 * listener places one ElipseComposite editor over the value cell, and when that editor loses focus
 * it calls updateValueForThisKey. The Done button refreshes Session data and reselects the tree
 * item on the current sash before closing.
 */
package com.norsalor.bridgegate.gui.screen.repository;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.connection.GUIServletConnection;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.DialogBase;
import com.norsalor.bridgegate.gui.comp.ElipseComposite;
import com.norsalor.bridgegate.gui.comp.HelpDialog;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class AccountKeysDialog extends DialogBase{

	/**
	 * Read from Session as a field initializer, so it is set before the constructor body runs.
	 */
	Shell masterShell = (Shell) Session.getAttribute("SHELL");

	/**
	 * The table and its editor are shared by the tab builder, populateAccountKeysTable, deleteKey
	 * and the listeners; the editor shows at most one edit control at a time.
	 */
	Table table;
	TableEditor editor;

	TabFolder tabFolder;
	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client = ClientController.getInstance();

	public AccountKeysDialog(){
		Log.debug(getClass(),"Creating Account Keys Dialog");

		// set prefs key
		setDialogPrefsKey("/bridgegate/client/4.0/accountkeydialog");	

		// create the shell and its contents
		shell = new Shell(display,SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MIN | SWT.MAX | SWT.APPLICATION_MODAL);

		// set shell text
		if("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		}else {
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}

		// set dialog position
		setShellPostion();		

		//Set the shell icon
		shell.setImage(ImageManager.imgApplicationIcon16);
		// Only a user close sends the close event that reaches here; the Escape and Done paths
		// call dispose(), which does not send it, so they save the position themselves.
		shell.addShellListener(new ShellAdapter(){
			public void shellClosed(ShellEvent e) {
				saveLastPostion();
			}
		});		

		// Escape saves the position before disposing, because dispose() skips the shellClosed
		// handler above.
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				if(e.detail == SWT.TRAVERSE_ESCAPE)
				{
					saveLastPostion();
					shell.dispose();
				}
			}
		});		

		// TITLE
		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_ACCOUNT_DATA_TIT"));

		// Description
		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_ACCOUNT_DATA_DESC"));

		// Separator
		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);
		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		// TAB FOLDER
		tabFolder = new TabFolder(shell,SWT.NONE);

		// TAB 1: ACCOUNT KEYS TAB
		TabItem tab1 = new TabItem(tabFolder, SWT.PUSH);
		tab1.setText(LocalizedText.getLocalizedString("TAB_ACC_KEYS"));

		// Footer buttons
		// HELP
		Button btnHelp = new Button(shell, SWT.PUSH);
		btnHelp.setText(LocalizedText.getLocalizedString("HELP"));
		btnHelp.setImage(ImageManager.imgHelp16);			
		btnHelp.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				new HelpDialog("account_keys.html");
			}
		});

		// DONE
		Button btnOk = new Button(shell, SWT.PUSH);
		btnOk.setText(LocalizedText.getLocalizedString("BTN_DONE"));
		btnOk.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Any Throwable from the refresh or reselect goes to ExceptionScreen before
				// dispose is reached, so the dialog stays open.
				try{

					// refresh account keys and account
					Session.refreshDistinctAccountKeys();
					Session.refreshAccount();

					// reselect current item in outbound and workflow trees
					ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
					if(currentSash != null){

						int screenType = currentSash.getType();
						// Only sash types 4 and 9 get their tree selection reset; type 4 also has
						// OutboundController rebuild its combined maps first.
						if(screenType == 4){
							OutboundController.refreshCombinedMaps();
							OutboundController.setTargetTreeItemSelection(true); 		
						}else
							if(screenType == 9){
								WorkflowController.setWorkflowItemTreeSelection(true); 		
							}
					}

					// close this dialog
					saveLastPostion();
					// Disposing the shell ends the message loop at the end of the constructor,
					// which then returns.
					shell.dispose();	

				}catch(Throwable t){
					new ExceptionScreen(t);
				}
			}
		});

		// SET LAYOUT 
		FormLayout form = new FormLayout();
		shell.setLayout(form);

		// Title
		FormData data = new FormData();
		data.top = new FormAttachment(0,0);
		// The swoosh is pinned 47 pixels from the right edge, and the title and description end at
		// that same offset, so the labels never run under it.
		data.left = new FormAttachment(100, -47);
		data.height = 40;
		lblBlueSwoosh.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0,0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100, -47);
		data.height = 20;
		lblTitle.setLayoutData(data);

		// Desc
		data = new FormData();
		data.top = new FormAttachment(lblTitle,0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100, -47);
		data.height = 20;
		lblDescription.setLayoutData(data);
		
		// Blackline
		data = new FormData();
		data.top = new FormAttachment(lblBlueSwoosh,0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100,0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);		

		// Folder
		data = new FormData();
		// The 65-pixel top offset clears the 40-pixel header plus the 5-pixel line. The 32-pixel
		// bottom gap holds the footer buttons, which start 25 pixels from the bottom and are 22
		// pixels tall.
		data.top = new FormAttachment(0, 65);
		data.left = new FormAttachment(0,10);
		data.right = new FormAttachment(100,-10);
		data.bottom = new FormAttachment(100, -32);
		tabFolder.setLayoutData(data);

		// OK
		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(100, -10);
		data.height = 22;
		data.width = 70;
		btnOk.setLayoutData(data);
		
		// Help
		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.left = new FormAttachment(0,10);
		data.width = 70;
		data.height = 22;
		btnHelp.setLayoutData(data);

		// Load data for all the tabs
		Session.refreshAccountKeysAndSearchables();

		// Now create the tabs and fill them in
		createAccountKeysTab(tab1); 

		// display stat msg
		StatusbarManager.setPanel1(LocalizedText.getLocalizedString("STAT_ACCOUNT_DATA_LOADED"));

		// Make OK the default button
		shell.setDefaultButton(btnOk);

		// Open dialog
		shell.open();

		// Change all the styles
		Utils.changeStyles(shell);

		// Loop the message pump until the dialog is disposed
		while (!shell.isDisposed()){
			// Modal loop: it keeps dispatching events until the Done, Escape or close paths
			// dispose the shell.
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Builds the tab's content: an explanatory label, the key/value table with its resize and
	 * inline-edit listeners, the rows from Session, and New, Rename and Delete buttons on the
	 * right.
	 */
	private void createAccountKeysTab(TabItem tab){

		final Composite comp = new Composite(tabFolder, SWT.NONE);
		comp.setLayout(new FormLayout());
		tab.setControl(comp);

		Label label = new Label(comp, SWT.NONE);
		label.setText(LocalizedText.getLocalizedString("LBL_CREATE_ACC_KEYS_HERE_AND_SPECIFY_VALS__WILL_BE_AVAILABLE_FROM_OUT_TEM_BY_USING_REC_TYPE"));


		// Allows selecting several rows, but the edit, rename and delete paths act on a single
		// selection index.
		table = new Table(comp, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setLinesVisible (true);
		table.setHeaderVisible (true);

		// Create Key/Value columns
		final TableColumn column1 = new TableColumn(table, SWT.NONE);
		column1.setText(LocalizedText.getLocalizedString("COL_KEY_NAME"));
		final TableColumn column2 = new TableColumn(table, SWT.NONE);
		column2.setText(LocalizedText.getLocalizedString("COL_KEY_VAL")); // Value


		// add resize listener - manually set the column widths on resize
		comp.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// Splits the usable width one third to the key column and the rest to the value
				// column. For example, a 600-pixel area with a 2-pixel border gives 596; if a
				// 17-pixel vertical bar is needed this drops to 579, so the key column is 193 and
				// the value column 386.
				Rectangle area = comp.getClientArea();
				Point preferredSize = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				int width = area.width - 2*table.getBorderWidth();
				// A vertical scrollbar is expected once the table's preferred height exceeds the
				// client height plus the header height.
				if (preferredSize.y > area.height + table.getHeaderHeight()) {
					// Subtract the scrollbar width from the total column width
					// if a vertical scrollbar will be required
					Point vBarSize = table.getVerticalBar().getSize();
					width -= vBarSize.x;
				}
				Point oldSize = table.getSize();
				if (oldSize.x > area.width) {
					// table is getting smaller so make the columns 
					// smaller first and then resize the table to
					// match the client area width
					column1.setWidth(width/3);
					column2.setWidth(width-column1.getWidth());
					table.setSize(area.width, area.height);
				} else {
					// table is getting bigger so make the table 
					// bigger first and then make the columns wider
					// to match the client area width
					table.setSize(area.width, area.height);
					column1.setWidth(width/3);
					column2.setWidth(width-column1.getWidth());
				}
			}
		});

		// add table editor
		editor = new TableEditor(table);
		table.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){

				// remove any existing editor
				Control oldEditor = editor.getEditor();
				if (oldEditor != null){
					oldEditor.dispose();
				}

				// get the selected item & index
				int index = table.getSelectionIndex();
				// An index of -1 means the selection was cleared, so no editor is created.
				if (index == -1){
					return;
				}
				final TableItem item = table.getItem (index);

				// The editor is a child of the table and starts with the value cell's current
				// text.
				final ElipseComposite elipse = new ElipseComposite(table, SWT.NONE);
				elipse.setText(item.getText(1));
				elipse.setFieldType(LocalizedText.getLocalizedString("ACCOUNT_KEYS"));

				editor.grabHorizontal = true;
				editor.setEditor (elipse, item, 1);
				elipse.addFocusListener(new FocusAdapter() {
					public void focusLost(FocusEvent event) { // update the model and the view
						// update value on server & in memory 
						updateValueForThisKey(item.getText(0), elipse.getText());
						// The cell takes the edited text whatever the server answered, since
						// updateValueForThisKey only reports failures in a message box.
						item.setText(1, elipse.getText());
					}

					public void focusGained(FocusEvent event) { //on focus gain focus the text field
						elipse.setTextFocus();
					}
				});

				// set focus to the editor
				editor.horizontalAlignment = SWT.LEFT;
				editor.grabHorizontal = true;
				editor.minimumWidth = 50;
				editor.setEditor (elipse, item, 1);		
				elipse.setFocus();
			}
		});

		ArrayList tpValueList = (ArrayList) Session.getAttribute("DISTINCT_ACCOUNT_KEYS_AND_SEARCHABLES");
		// With no list in Session, the table is simply left empty.
		if(tpValueList == null){
			tpValueList = new ArrayList();
		}

		populateAccountKeysTable(tpValueList);

		// ADD NEW BUTTON
		Button btnNew = new Button(comp, SWT.PUSH);
		btnNew.setText(LocalizedText.getLocalizedString("BTN_NEW_KEY"));
		btnNew.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The dialog receives the table itself rather than a copy of its data.
				new CreateNewAccountKeyDialog(table);
			}
		});

		// RENAME BUTTON
		Button btnRename = new Button(comp, SWT.PUSH);
		btnRename.setText(LocalizedText.getLocalizedString("BTN_REN_KEY")); 
		btnRename.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// check one row is selected

				if(table.getSelectionIndex() == -1){
					// Rename needs a selected row; without one an error box is shown and nothing
					// else happens.
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_KEY_TO_REN"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					return;
				}else{
					// call dialog to modify the name
					new RenameAccountKeyDialog(table);
				}
			}
		});

		// REMOVE BUTTON
		Button btnDelete = new Button(comp, SWT.PUSH);
		btnDelete.setText(LocalizedText.getLocalizedString("BTN_DEL_KEY")); 
		btnDelete.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				deleteKey();
			}
		});

		// position the label
		FormData data = new FormData ();
		// The label fills a 35-pixel band at the top. The table starts 40 pixels down and stops
		// 120 pixels from the right, leaving room for the 100-pixel buttons 10 pixels from the
		// edge. The first button starts at 35% of the tab height and the others stack 10 pixels
		// below it.
		data.top = new FormAttachment (0, 5);
		data.left = new FormAttachment (0, 5);
		data.right = new FormAttachment (100, -5);
		data.bottom = new FormAttachment (0, 40);
		label.setLayoutData (data);		

		// position the table
		data = new FormData ();
		data.top = new FormAttachment (0, 40);
		data.left = new FormAttachment (0, 10);
		data.right = new FormAttachment (100, -120);
		data.bottom = new FormAttachment (100, -5);
		table.setLayoutData (data);		

		// position buttons
		data = new FormData ();
		data.top =  new FormAttachment(35, 0);
		data.right = new FormAttachment (100, -10);
		data.height = 22;
		data.width = 100;
		btnNew.setLayoutData (data);		

		data = new FormData ();
		data.top =  new FormAttachment(btnNew, 10);
		data.right = new FormAttachment (100, -10);
		data.height = 22;
		data.width = 100;
		btnRename.setLayoutData (data);		

		data = new FormData ();
		data.top =  new FormAttachment(btnRename, 10);
		data.right = new FormAttachment (100, -10);
		data.height = 22;
		data.width = 100;
		btnDelete.setLayoutData (data);		

		Utils.changeStyles(comp);
	}

	/**
	 * Each list entry must be a HashMap with at least one entry, because next() is called on its
	 * key iterator without a check. Only the first key the iterator returns, with its value,
	 * becomes a row, so any further entries in the same map are not shown.
	 */
	private void populateAccountKeysTable(ArrayList tpValueList) {

		// each list item is a map holding one key and its value

		table.removeAll();

		// remove any existing editor
		Control oldEditor = editor.getEditor();
		if (oldEditor != null){
			oldEditor.dispose();
		}		

		// load data
		for(int i=0;i<tpValueList.size();i++){
			HashMap keyValue = (HashMap) tpValueList.get(i);
			Iterator thisIT = keyValue.keySet().iterator();
			String key = (String)thisIT.next();
			String value = (String)keyValue.get(key);

			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0,key);
			item.setText(1,value);
		}
	}

	/**
	 * Asks for a selection and a Yes/No confirmation. It then sends a delete request and removes
	 * the row only when the server's first return value is not empty and not "_X0".
	 */
	private void deleteKey(){

		// check one row is selected
		if(table.getSelectionIndex() == -1){
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_KEY_TO_DEL"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}

		// confirm the delete
		MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		box.setMessage(LocalizedText.getLocalizedString("BOX_SURE_YOU_WANT_TO_DEL"));
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
		int result = box.open();
		if(result == SWT.YES){

			// delete the key on the server
			try{
				// Request parameters in order: key name, the ACCOUNT_NAME attribute, the group
				// name ("NA" when Session has none), and the last login user name joined to the
				// local IP with "@".
				ArrayList<String> params = new ArrayList();
				String license = (String) Session.getAttribute("ACCOUNT_NAME");
				String groupName = "NA";
				if(null != Session.getAttribute("groupName")){
					groupName = (String) Session.getAttribute("groupName");
				}
				TableItem item = table.getSelection()[0];
				String key = item.getText(0);
				params.add(key);
				params.add(license);
				params.add(groupName);
				params.add(ClientController.getLastLoginUserName()+"@"+Session.getLocalIPAddress());

				ArrayList portalReturnValues = GUIServletConnection.sendRequest("_DAK",params);

				// The first return value decides the outcome: null, blank or "_X0" count as
				// failure, and the row stays in the table.
				String success = (String) portalReturnValues.get(0);
				// check for success
				if(success == null || success.trim().length() == 0 || success.equals("_X0")){	
					box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_DEL_KEY__MAY_NOT_HAVE_BEEN_DELETED"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					return;
				}



				// remove from table
				table.remove(table.getSelectionIndex());

				// remove the editor contents
				Control oldEditor = editor.getEditor();
				if (oldEditor != null){
					oldEditor.dispose();
				}

			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the new value for one key to the server and shows an error box if the reply signals
	 * failure or the call throws. Nothing is returned, so the caller cannot tell whether the save
	 * worked.
	 */
	private void updateValueForThisKey(String key, String value){

		try{
			// Parameter order: key, value, the ACCOUNT_NAME attribute, the group name ("NA" when
			// absent), and user@ip.
			ArrayList<String> params = new ArrayList();
			String license = (String) Session.getAttribute("ACCOUNT_NAME");
			String groupName = "NA";
			if(null != Session.getAttribute("groupName")){
				groupName = (String) Session.getAttribute("groupName");
			}
			params.add(key);
			params.add(value);
			params.add(license);
			params.add(groupName);
			params.add(ClientController.getLastLoginUserName()+"@"+Session.getLocalIPAddress());

			ArrayList portalReturnValues = GUIServletConnection.sendRequest("_UVFK",params);

			System.out.println("key: "+key+" value: "+value);

			String success = (String) portalReturnValues.get(0);

			// check for success
			if(success == null || success.trim().length() == 0 || success.equals("_X0")){	
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_SAVING__TRY_AGAIN"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
		}catch(Exception e1){
			e1.printStackTrace();
			// A thrown exception shows the same message as a failure reply from the server.
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_SAVING__TRY_AGAIN"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
	}
}
