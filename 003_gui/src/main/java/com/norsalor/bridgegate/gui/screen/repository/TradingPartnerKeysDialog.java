/*
 * Builds a modal SWT dialog with three tabs over the account's trading partners. The first tab is
 * a partner list with create, rename, delete and copy actions. The second is a key table with
 * searchable and unique check boxes. The third is a partner list beside a table of that partner's
 * key values. The constructor reads cached names and keys from Session, builds the tabs and then
 * runs its own event loop, so it returns only after the dialog is closed. Deletes and value edits
 * go to the server at once through GUIServletConnection, while flag toggles wait in two maps until
 * Done.
 */
package com.norsalor.bridgegate.gui.screen.repository;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.connection.GUIServletConnection;
import com.norsalor.bridgegate.gui.comp.CustomMessageBox3;
import com.norsalor.bridgegate.gui.comp.DialogBase;
import com.norsalor.bridgegate.gui.comp.HelpDialog;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for managing trading partners.
 * The first tab lists the trading partners, the second tab lists the keys
 * with their searchable and unique flags, and the third tab shows the key
 * values for the selected trading partner.
 */
public class TradingPartnerKeysDialog extends DialogBase {

	Shell masterShell = (Shell) Session.getAttribute("SHELL");

	/**
	 * Partner names on the first tab, filled from the DISTINCT_TRADING_PARTNER_NAMES session list;
	 * a successful partner delete removes the name from this list and from list2.
	 */
	List list1;
	/**
	 * Partner names on the third tab, filled from the same session list; selecting one loads that
	 * partner's values into table2.
	 */
	List list2;
	/**
	 * Name most recently selected in either list or found by the search; tab switches reselect it
	 * in the other list, and a Next search resumes just after it.
	 */
	String lastSelectedItem;

	/**
	 * Key table: column 0 holds the searchable flag, then the unique flag when
	 * allowTradingPartnerUnique is set, then the key name, so the key name sits at index 2 or 1.
	 */
	Table table1;
	/**
	 * Key name and value rows of the partner selected in list2; the table stays disabled until a
	 * partner is selected.
	 */
	Table table2;

	/**
	 * editor places the searchable check box over column 0 of the selected key row, and editor2
	 * places the unique check box over column 1. Each row selection disposes both before placing
	 * new ones.
	 */
	TableEditor editor;
	TableEditor editor2;
	TabFolder tabFolder;
	
	/**
	 * Text currently floating over a value cell; it is kept as a field so that loading another
	 * partner's values can dispose it.
	 */
	Text txtLastSelectedValueTextField;
	/**
	 * Tab index before the latest switch, compared with the new index to detect a real change of
	 * tab.
	 */
	int lastSelectedTabIndex = 0;
	
	Button btnSearch;
	Text txtSearch;

	BridgeGateController bc = BridgeGateController.getInstance();

	ClientController client = ClientController.getInstance();

	/**
	 * Pending check box changes, mapped from key name to Boolean. A second toggle of the same key
	 * overwrites the first, so only the last state is sent when Done is pressed.
	 */
	HashMap searchableKeyMap = new HashMap();
	HashMap uniqueKeyMap = new HashMap();

	/**
	 * Set whenever Session reports a remote server version; it decides whether the key table shows
	 * the unique column and which column index holds the key name.
	 */
	boolean allowTradingPartnerUnique = false;

	public TradingPartnerKeysDialog() {
		Log.debug(this.getClass(), "Creating Trading Partner Keys Dialog");

		setDialogPrefsKey("/bridgegate/client/4.0/tradingpartnerkeysdialog");

		// Any non-null version string turns the unique column on; its content is not inspected.
		String remoteServerVersionBuild = Session.getRemoteServerVersion();
		if (remoteServerVersionBuild != null) {
			allowTradingPartnerUnique = true;
		}

		// APPLICATION_MODAL blocks input to the application's other windows while this shell is
		// open.
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
		if("CLEARSENSE".equals(ClientController.getProductBrand()))
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		else
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		
		setShellPostion();													
		shell.setImage(ImageManager.imgApplicationIcon16);

		// Each close path calls saveLastPostion before the shell goes away: the window close
		// button here, ESC below, and the Done button.
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				saveLastPostion();
			}
		});
		shell.addListener(SWT.Traverse, new Listener() {
					public void handleEvent(Event e) {
						// Close the dialog on ESC
						if (e.detail == SWT.TRAVERSE_ESCAPE) { // ESC
							saveLastPostion();
							shell.dispose();
						}
					}
				});

		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_TRADING_PARTNER_TIT"));

		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   "
				+ LocalizedText.getLocalizedString("DIAG_TRADING_PARTNER_DESC"));

		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		tabFolder = new TabFolder(shell, SWT.NONE);
		
		// When the tab really changed and a partner was selected before, that partner is
		// reselected in the list of the new tab; on the value tab the table is also enabled and
		// the values are loaded. Example: pick P1 on the first tab, switch to the third, and P1 is
		// selected there with its values shown. Afterwards the search box is enabled or disabled
		// for the new tab.
		tabFolder.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
					if((lastSelectedItem != null) && (lastSelectedTabIndex != tabFolder.getSelectionIndex()) ){
						if(tabFolder.getSelectionIndex() == 0){
							if((list1 != null) && (list1.indexOf(lastSelectedItem) > -1)){
								list1.setSelection(list1.indexOf(lastSelectedItem));
								list1.showSelection();							
							}
						}else if(tabFolder.getSelectionIndex() == 2){
							if((list2 != null) && (list2.indexOf(lastSelectedItem) > -1)){
								list2.setSelection(list2.indexOf(lastSelectedItem));
								list2.showSelection();
								table2.setEnabled(true);
								if(list2.getSelection().length > 0){
									importSpecificTradingPartnerKeys(list2.getSelection()[0]);						
								}	
							}	
						}	
					}
					// Tabs are matched by their localized titles. The search box is active only on
					// the partner list tab and the value tab.
					TabItem selectedTabItem = tabFolder.getSelection()[0];
					lastSelectedTabIndex = tabFolder.getSelectionIndex();
					if(selectedTabItem != null
							&& !selectedTabItem.isDisposed()
							&& (LocalizedText.getLocalizedString("TAB_TRADE_PARTNERS").equalsIgnoreCase(selectedTabItem.getText())
									|| LocalizedText.getLocalizedString("TAB_TRADE_PARTNER_VALS").equalsIgnoreCase(selectedTabItem.getText()))){
						if((txtSearch != null) && !txtSearch.isDisposed()){
							txtSearch.setEnabled(true);
						}
						if((btnSearch != null)&& !btnSearch.isDisposed()){
							btnSearch.setEnabled(true);
						}
					}else {
						// There is no data to search than disable it
						if((txtSearch != null) && !txtSearch.isDisposed()){
							txtSearch.setEnabled(false);
						}
						if((btnSearch != null)&& !btnSearch.isDisposed()){
							btnSearch.setEnabled(false);		
						}
					}
			}});

		

		TabItem tab1 = new TabItem(tabFolder, SWT.PUSH);
		tab1.setText(LocalizedText.getLocalizedString("TAB_TRADE_PARTNERS"));

		TabItem tab2 = new TabItem(tabFolder, SWT.NONE);
		tab2.setText(LocalizedText.getLocalizedString("TAB_TRADE_PARTNER_KEYS"));

		TabItem tab3 = new TabItem(tabFolder, SWT.PUSH);
		tab3.setText(LocalizedText.getLocalizedString("TAB_TRADE_PARTNER_VALS"));
		
		// Selecting all on focus lets typing replace the placeholder text. Losing focus resets the
		// button to Find, so a changed query starts again from the top.
		FocusListener focusListener = new FocusListener(){

			public void focusGained(FocusEvent e) {
				Text t = (Text)e.widget;
			    t.selectAll();
			}

			public void focusLost(FocusEvent e) {
				if(!btnSearch.isDisposed()){
					btnSearch.setText("Find");
				}
			}};
		txtSearch = new Text(shell, SWT.SINGLE | SWT.BORDER);
		txtSearch.setEnabled(true);	
		txtSearch.setText("Find Trading Partner");
		txtSearch.addFocusListener(focusListener);
		// A mouse click in the field can clear the selection made on focus; when nothing is
		// selected after the click, the whole text is selected again.
		txtSearch.addListener(SWT.MouseUp, new Listener() {
            public void handleEvent(Event e) {
                Text t = (Text)e.widget;
                if(t.getSelectionText().length() <= 0){
                	t.selectAll();
                }
            }
        });
		btnSearch = new Button(shell, SWT.PUSH);
		btnSearch.setText("Find");
		// The button label holds the search state. Find scans from index 0, and Next scans from
		// just after lastSelectedItem. The placeholder text itself is never searched. If nothing
		// matches up to the end of the list, the label returns to Find and the display beeps, so
		// the next press wraps to the top. Example: five names, last match at index 2, label Next:
		// the scan covers indexes 3 and 4.
		btnSearch.addListener(SWT.Selection, new Listener(){
			
				public void handleEvent(Event event){
					try{
						if(!("Find Trading Partner".equalsIgnoreCase(txtSearch.getText()))){
							int currentTreeItemIdx=0;
							int itemCount=-1;
							if(tabFolder.getSelectionIndex() == 0){
								itemCount = list1.getItemCount();
								currentTreeItemIdx = ( ("Next".equalsIgnoreCase(btnSearch.getText()))&& (lastSelectedItem!=null)? list1.indexOf(lastSelectedItem)+1 : 0);
							}else if(tabFolder.getSelectionIndex() == 2){
								itemCount = list1.getItemCount();
								currentTreeItemIdx =  ( ("Next".equalsIgnoreCase(btnSearch.getText()))&& (lastSelectedItem!=null)? list1.indexOf(lastSelectedItem)+1 : 0);
							}
							// The label is set to Next before scanning, so a match, which returns
							// early, leaves the button ready to continue from the found item.
							if(currentTreeItemIdx > itemCount){
								btnSearch.setText("Find");
							}else{
								btnSearch.setText("Next");
							}
							// find does the case-insensitive test; on a hit it selects the item
							// and updates lastSelectedItem, which is where the next Next press
							// starts after.
							for(int i = currentTreeItemIdx; i < itemCount ; i++ ){
								if(tabFolder.getSelectionIndex() == 0){
									if (find(i,list1.getItem(i),txtSearch.getText(), false)) {
										return;
									}	
								}else if(tabFolder.getSelectionIndex() == 2){
									if (find(i,list2.getItem(i),txtSearch.getText(), false)) {
										return;
									}	
								}
							}
							btnSearch.setText("Find");
							display.beep();
						}
					} catch(Exception ex){
						ex.printStackTrace();
					}
				}
		});
		
		// A second selection listener on the folder: on the value tab with an empty partner list,
		// the value table is disabled so that nothing can be edited without a partner.
		tabFolder.addListener(SWT.Selection, new Listener(){
			
			public void handleEvent(Event event){
				int tabNumber = tabFolder.getSelectionIndex();
				if((tabNumber == 2) && (list2.getItemCount() == 0)){
					table2.setEnabled(false);
				}
			}
		});

		Button btnHelp = new Button(shell, SWT.PUSH);
		btnHelp.setText(LocalizedText.getLocalizedString("HELP"));
		btnHelp.setImage(ImageManager.imgHelp16);
		btnHelp.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				new HelpDialog("trading_partners.html");
			}
		});

		Button btnOk = new Button(shell, SWT.PUSH);
		btnOk.setText(LocalizedText.getLocalizedString("BTN_DONE"));
		btnOk.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Without key rights, Done only saves the position and closes. With key rights it
				// refreshes the session caches, sends each pending searchable and unique change as
				// Y or N, empties both maps, and asks the open outbound or workflow screen to
				// refresh.
				if("TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_KEYS")) ) {	
					Session.refreshDistinctTradingPartnerKeys();
					Session.refreshDistinctTradingPartnerNames();
					Session.refreshAccount();
					Session.refreshDistinctTradingPartnerKeysAndSearchables();
					if(searchableKeyMap.size() != 0){
						Collection tempKeyList = searchableKeyMap.keySet();
						Iterator tempItr = tempKeyList.iterator();
						while(tempItr.hasNext()){
							String serchableName = (String)tempItr.next();
							// Each entry becomes its own server request. A failure shows an error
							// box inside updateSearchableForThisKey, and the loop then continues
							// with the next key.
							updateSearchableForThisKey(serchableName, ((Boolean)searchableKeyMap.get(serchableName)).booleanValue() ? "Y" : "N");
						}
						searchableKeyMap.clear();		
					}
					if( uniqueKeyMap.size() !=0){
						Collection tempKeyList = uniqueKeyMap.keySet();
						Iterator tempItr = tempKeyList.iterator();
						while(tempItr.hasNext()){
							String uniqueName = (String)tempItr.next();
							updateUniqueForThisKey(uniqueName, ((Boolean)uniqueKeyMap.get(uniqueName)).booleanValue() ? "Y" : "N");
						}
						uniqueKeyMap.clear();
					}
					// The screen behind the dialog is read from the CURRENT_SASH session
					// attribute; when it is absent, nothing is refreshed.
					ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
					if(null != currentSash){
						int screenType = currentSash.getType() ;
						// 4: outbound screen, 9: workflow screen
						if (screenType == 4) {
							OutboundController.refreshCombinedMaps() ;
							OutboundController.setTargetTreeItemSelection(true) ;
						}else if (screenType == 9) {	
							WorkflowController.setWorkflowItemTreeSelection(true);
						}
					}
				}
				saveLastPostion();
				shell.dispose();
			}
		});

		// The swoosh image sits at the top right, with the title and description beside it and the
		// black line under it. The tab folder spans from 65 pixels down to 32 pixels above the
		// bottom. The search field and button are at 47 pixels, and Done and Help share the bottom
		// row.
		FormLayout form = new FormLayout();
		shell.setLayout(form);

		// Blue Swoosh
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(100, -47);
		data.height = 40;
		lblBlueSwoosh.setLayoutData(data);

		// TITLE
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, -47);
		data.height = 20;
		lblTitle.setLayoutData(data);

		// description
		data = new FormData();
		data.top = new FormAttachment(lblTitle, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, -47);
		data.height = 20;
		lblDescription.setLayoutData(data);

		// BLACK LINE
		data = new FormData();
		data.top = new FormAttachment(lblBlueSwoosh, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);

		// MAIN TAB CONTROL
		data = new FormData();
		data.top = new FormAttachment(0, 65);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -32);
		tabFolder.setLayoutData(data);

		// Search text control
		data = new FormData();
		data.top = new FormAttachment(0, 47);
		data.right = new FormAttachment(100, -47);
		data.width = 200;
		txtSearch.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 47);
		data.right = new FormAttachment(100, -12);
		data.height = 20;
		btnSearch.setLayoutData(data);
		
		// OK BUTTON
		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(100, -10);
		data.height = 22;
		data.width = 70;
		btnOk.setLayoutData(data);
		btnOk.setData("isButton", "true");

		
		// HELP BUTTON
		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.left = new FormAttachment(0, 10);
		btnHelp.setLayoutData(data);

		// These caches must be refreshed before the tab builders run, because each tab reads
		// DISTINCT_TRADING_PARTNER_NAMES or DISTINCT_TRADING_PARTNER_KEYS_AND_SEARCHABLES from
		// Session while it is created.
		Session.refreshDistinctTradingPartnerNames();

		Session.refreshDistinctTradingPartnerKeysAndSearchables();

		createTradingPartnerTab(tab1);
		createTradingPartnerKeysTab(tab2);
		createTradingPartnerValueTab(tab3);

		StatusbarManager.setPanel1(LocalizedText
				.getLocalizedString("STAT_TP_DATA_LOADED"));

		// As the default button, Done is triggered by Enter.
		shell.setDefaultButton(btnOk);
		shell.open();
		Utils.changeStyles(shell);
		// Local event loop: the constructor does not return until the shell is disposed by ESC,
		// Done or the window close button.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// After the dialog closes, the session holds an empty list here rather than the values of
		// the last partner shown.
		Session.setAttribute(
				"LAST_IMPORTED_SPECIFIC_TRADING_PARTNER_KEY_VALUES",
				new ArrayList());

	}


	/**
	 * Copies the partner selected on the current tab, taking list2 on the value tab and list1 on
	 * any other. A selected, non-empty name goes into TRADING_PARTNER_CLIPBOARD and its keys are
	 * fetched. With no selection the clipboard is set to null, which makes initiatePasteTP show an
	 * error.
	 */
	public void copyTPInSession(){
		int tabNumber = tabFolder.getSelectionIndex();
		List selectedList = list1;
		if(tabNumber==2){
				selectedList = list2;
		}

		if((null != selectedList) && (selectedList.getSelection().length > 0)
				&& !StringUtils.isEmpty(selectedList.getSelection()[0])) {
			Session.setAttribute("TRADING_PARTNER_CLIPBOARD", selectedList.getSelection()[0]);

			importKeyAndValuesForAcccount(selectedList.getSelection()[0]);
		} else {
			Session.setAttribute("TRADING_PARTNER_CLIPBOARD", null);
		}
	}

	/**
	 * Asks the server for the partner's keys, sending the account name along, and stores the first
	 * reply string in TRADING_PARTNER_KEYS_CLIPBOARD. On a null or empty reply it prints a message
	 * and returns, leaving any earlier keys clipboard value in place; exceptions are only printed.
	 */
	private void importKeyAndValuesForAcccount(String tpName) {
		try {
			ArrayList<String> params = new ArrayList<String>();
			String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
			params.add(tpName);
			params.add(accountName);
			ArrayList<String> portalReturnValues = GUIServletConnection
					.sendRequest("_GTPK",params);
			if (portalReturnValues == null || portalReturnValues.size() == 0) {
				System.out.println("Unable to access account via web");
				return;
			}
			String tradingKeys = portalReturnValues.get(0);
			Session.setAttribute("TRADING_PARTNER_KEYS_CLIPBOARD", tradingKeys);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the copy dialog for the name stored by copyTPInSession and hands both list widgets to
	 * it; a null or empty name shows an error box instead.
	 */
	public void initiatePasteTP(){
		String copiedName = (String)Session.getAttribute("TRADING_PARTNER_CLIPBOARD");
		if(StringUtils.isEmpty(copiedName)){
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_TRADE_PARTNER_TO_CPY"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		new CopyTradingPartnerDialog(copiedName, list1, list2);
	}
	
	/**
	 * Builds the first tab: the partner list fills the left half. Only with key rights does a
	 * column of New, Rename, Delete and Copy buttons appear, starting at 35 percent of the height.
	 */
	private void createTradingPartnerTab(TabItem tab) {
		// This is first tab for selecting trading partner
		Composite comp = new Composite(tabFolder, SWT.NONE);
		comp.setLayout(new FormLayout());
		tab.setControl(comp);

		Label label = new Label(comp, SWT.NONE);
		label.setText(LocalizedText
				.getLocalizedString("LBL_BELOW_COMPLETE_LIST_OF_TRADE_PARTNERS_FOUND_FOR_ACC__HAVE_OWN_SET_OF_KEYS"));

		// Trading Partner List
		list1 = new List(comp, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		// A missing session list gives an empty partner list rather than an error.
		ArrayList keys = (ArrayList) Session
				.getAttribute("DISTINCT_TRADING_PARTNER_NAMES");
		if (keys == null) {
			keys = new ArrayList();
		}
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.get(i);
			list1.add(key);
		}
		
		list1.setMenu(MenubarManager.getTradingPartnerPopupMenu(list1));
		
		list1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try{
					if((list1 != null) && (list1.getSelection() != null) && (list1.getSelection().length > 0)) {
						lastSelectedItem = list1.getSelection()[0] ;
					}
				} catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});
		
		// The popup menu is fetched again on each right-button press (button 3), so it is built
		// for the list's state at that moment.
		list1.addMouseListener(new MouseAdapter() {			
			public void mouseDown(MouseEvent e){    		
				int i = e.button ;
				if(( i== 3)){
					list1.setMenu(MenubarManager.getTradingPartnerPopupMenu(list1));
				}
			}
		});
		

		FormData data = new FormData();
		data.top = new FormAttachment(0, 5);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		data.bottom = new FormAttachment(0, 40);
		label.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 40);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(50, 0);
		data.bottom = new FormAttachment(100, -5);
		list1.setLayoutData(data);

		// New Button
		if ("TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_KEYS"))) {
			Button btnNew = new Button(comp, SWT.PUSH);
			btnNew.setText(LocalizedText.getLocalizedString("BTN_NEW_PARTNER"));
			btnNew.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					// After the create dialog, if the list holds exactly one partner, the keys and
					// searchables cache is refreshed and the key table is reloaded from it.
					new CreateNewTradingPartnerDialog(list1, list2);
			
					if (list1.getItemCount() == 1) {
						Session.refreshDistinctTradingPartnerKeysAndSearchables();
						setDistinctSearchables();
					}
				}
			});
	
			// Rename Button
			Button btnRename = new Button(comp, SWT.PUSH);
			btnRename.setText(LocalizedText.getLocalizedString("BTN_REN_PARTNER"));
			btnRename.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					// Rename needs a selected partner; the rename dialog receives that name and
					// both lists.
					if (list1.getSelectionIndex() == -1) {
						MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
						box.setMessage(LocalizedText
								.getLocalizedString("BOX_SEL_TRADE_PARTNER_TO_REN"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						return;
					}
					new RenameTradingPartnerDialog(list1.getSelection()[0], list1,list2);
		
				}
			});
	
		
			// Delete Button
			Button btnDelete = new Button(comp, SWT.PUSH);
			btnDelete.setText(LocalizedText
					.getLocalizedString("BTN_DEL_PARTNER"));
			btnDelete.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					deletePartner();
				}
			});
	
			Button btnCopy = new Button(comp, SWT.PUSH);
			btnCopy.setText(LocalizedText
					.getLocalizedString("BTN_COPY_PARTNER"));
		
			// This dialog is stored in the session under TRADING_PARTNER_DIALOG only when the user
			// has key rights.
			Session.setAttribute("TRADING_PARTNER_DIALOG", this);
		
			btnCopy.addListener( SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					copyTPInSession();
					initiatePasteTP();
				}
			});
			// Copy is disabled whenever the controller's isUniqueComposite flag is set.
			if(BridgeGateController.getInstance().isUniqueComposite){
				btnCopy.setEnabled(false);
			}
		
			data = new FormData();
			data.top = new FormAttachment(35, 0);
			data.right = new FormAttachment(100, -10);
			data.height = 22;
			data.width = 100;
			btnNew.setLayoutData(data);
	
			data = new FormData();
			data.top = new FormAttachment(btnNew, 10);
			data.right = new FormAttachment(100, -10);
			data.height = 22;
			data.width = 100;
			btnRename.setLayoutData(data);
	
			data = new FormData();
			data.top = new FormAttachment(btnRename, 10);
			data.right = new FormAttachment(100, -10);
			data.height = 22;
			data.width = 100;
			btnDelete.setLayoutData(data);
	
			data = new FormData();
			data.top = new FormAttachment(btnDelete, 10);
			data.right = new FormAttachment(100, -10);
			data.height = 22;
			data.width = 100;
			btnCopy.setLayoutData(data);
		}
		Utils.changeStyles(comp);
	}

	/**
	 * Builds the key tab. Without key rights the table and columns are READ_ONLY, and no check
	 * boxes or buttons appear. With key rights they use FULL_SELECTION and get New, Rename and
	 * Delete buttons.
	 */
	private void createTradingPartnerKeysTab(TabItem tab) {
		// This is second tab to show key and its properties
		Composite comp = new Composite(tabFolder, SWT.NONE);
		comp.setLayout(new FormLayout());
		tab.setControl(comp);

		Label label = new Label(comp, SWT.NONE);
		label
				.setText(LocalizedText
						.getLocalizedString("LBL_EACH_KEY_CREATED_WILL_BE_ADDED_TO_TRADE_PARTNER_LISTED__TO_MAKE_SEARCHABLE_CHK_BOX"));

		// Table
		int swtType = SWT.READ_ONLY;
		if("TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_KEYS"))){
			swtType = SWT.FULL_SELECTION;
		}
		table1 = new Table(comp, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | swtType);
		table1.setLinesVisible(true);
		table1.setHeaderVisible(true);
		final int tablewidth = table1.getSize().x;
		final TableColumn column1 = new TableColumn(table1, swtType);
		column1.setText(LocalizedText.getLocalizedString("COL_SEARCHABLE"));

		final TableColumn column2 = new TableColumn(table1, swtType);
		final TableColumn column3 = new TableColumn(table1, swtType);
		// Without the unique flag only two columns get titles; column3 stays untitled and the
		// resize handler keeps its width at zero.
		if (allowTradingPartnerUnique == true) {
			column2.setText(LocalizedText.getLocalizedString("COL_UNIQUE"));
			column3.setText(LocalizedText.getLocalizedString("COL_KEY_NAME"));
		} else {
			column2.setText(LocalizedText.getLocalizedString("COL_KEY_NAME"));
		}

		// Added a listener to deal with making columns fit width properly with
		// scrollbar
		comp.addControlListener(new ControlAdapter() {
					public void controlResized(ControlEvent e) {
						Rectangle area = comp.getClientArea();
						Point preferredSize = table1.computeSize(SWT.DEFAULT,
								SWT.DEFAULT);
						int width = area.width - 2
								* table1.getBorderWidth();
						if (preferredSize.y > area.height + table1
								.getHeaderHeight()) {
							Point vBarSize = table1.getVerticalBar()
									.getSize();
							width -= vBarSize.x;
						}
						Point oldSize = table1.getSize();
						// When shrinking, the columns are narrowed before the table; when growing,
						// the table widens first. Either way the columns never exceed the table's
						// width during the change.
						if (oldSize.x > area.width) {
							column1.setWidth(70);
							if (allowTradingPartnerUnique == true) {
								column2.setWidth(70);
								column3.setWidth(width
										- (column1.getWidth() + column2
												.getWidth()));
							} else {
								column2
										.setWidth(width - column1.getWidth());
								column3.setWidth(0);
							}
							table1.setSize(area.width, area.height);
						} else {
							table1.setSize(area.width, area.height);
							column1.setWidth(70);
							if (allowTradingPartnerUnique == true) {
								column2.setWidth(70);
								column3.setWidth(width
										- (column1.getWidth() + column2
												.getWidth()));
							} else {
								column2
										.setWidth(width - column1.getWidth());
								column3.setWidth(0);
							}
						}
					}
				});

		// Add functionality for key editing
		editor = new TableEditor(table1);
		editor2 = new TableEditor(table1);

		// On each row selection, and only with key rights, the previous check boxes are disposed
		// and new ones are placed over the selected row.
		table1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if("TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_KEYS")) ) {
					Control oldEditor = editor.getEditor();
					if (oldEditor != null){
						oldEditor.dispose();
					}

					oldEditor = editor2.getEditor();
					if (oldEditor != null){
						oldEditor.dispose();
					}
					int index = table1.getSelectionIndex();
					if (index == -1){
						return;
					}
					final TableItem item = table1.getItem(index);
					// The box starts ticked only when the cell reads exactly Y; any other text,
					// including empty, leaves it clear.
					final Button button = new Button(table1, SWT.CHECK);
					button.pack() ;
					String searchable = item.getText(0);
					button.setSelection(searchable != null
									&& searchable.equals("Y"));
					button.addListener(SWT.Selection, new Listener() {
								public void handleEvent(Event event) {
									// Changes are only collected here, keyed by the key name in
									// the key name column, and sent to the server when Done is pressed;
									// closing by ESC or the window close button drops them.
									searchableKeyMap.put(item.getText(allowTradingPartnerUnique ? 2 : 1), Boolean.valueOf(button.getSelection()));
									item.setText(0, button.getSelection()
													? "Y"
													: "N");
								}
							});
					// The minimum width of 70 matches the fixed flag column width set on resize.
					editor.minimumWidth = 70 ;
					editor.horizontalAlignment = SWT.CENTER ;
					editor.setEditor(button, item, 0);
				
					if (allowTradingPartnerUnique == true) {
						final Button button2 = new Button(table1, SWT.CHECK);
						button2.pack() ;
						String unique = item.getText(1);
						button2.setSelection(unique != null
										&& unique.equals("Y"));
						button2.addListener(SWT.Selection, new Listener() {
									public void handleEvent(Event event) {
										// The unique box exists only when the unique column is
										// shown, so the key name is always read from column 2
										// here.
										uniqueKeyMap.put(item.getText(2), Boolean.valueOf(button2.getSelection()));
										item.setText(1, button2.getSelection()
														? "Y"
														: "N");
									}
								});
						editor2.minimumWidth = 70 ;
						editor2.horizontalAlignment = SWT.CENTER ;
						editor2.setEditor(button2, item, 1);
					}
				}
				}
		});

		// Rows are filled only after every column exists, since setDistinctSearchables writes up
		// to three cells per row.
		setDistinctSearchables();

		// Layout
		FormData data = new FormData();
		data.top = new FormAttachment(0, 5);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		data.bottom = new FormAttachment(0, 40);
		label.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 40);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(70, 0);
		data.bottom = new FormAttachment(100, -5);
		table1.setLayoutData(data);

		if("TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_KEYS"))) {
			// New Button
			Button btnNew = new Button(comp, SWT.PUSH);
			btnNew.setText(LocalizedText.getLocalizedString("BTN_NEW_KEY"));
			btnNew.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					// The create and rename dialogs receive both the key table and the value
					// table.
					new CreateNewTradingPartnerKeyDialog(table1, table2);
				}
			});
	
			// Rename Button
			Button btnRename = new Button(comp, SWT.PUSH);
			btnRename.setText(LocalizedText.getLocalizedString("BTN_REN_KEY"));
			btnRename.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if (table1.getSelectionIndex() == -1) {
						MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
						box.setMessage(LocalizedText
								.getLocalizedString("BOX_SEL_KEY_TO_REN"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						return;
					}
					new RenameTradingPartnerKeyDialog(table1,table2);
				}
			});
	
			// Delete Button
			Button btnDelete = new Button(comp, SWT.PUSH);
			btnDelete.setText(LocalizedText.getLocalizedString("BTN_DEL_KEY"));
			btnDelete.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					deleteKey();
				}
			});
	
			data = new FormData();
			data.top = new FormAttachment(35, 0);
			data.right = new FormAttachment(100, -10);
			data.height = 22;
			data.width = 100;
			btnNew.setLayoutData(data);
	
			data = new FormData();
			data.top = new FormAttachment(btnNew, 10);
			data.right = new FormAttachment(100, -10);
			data.height = 22;
			data.width = 100;
			btnRename.setLayoutData(data);
	
			data = new FormData();
			data.top = new FormAttachment(btnRename, 10);
			data.right = new FormAttachment(100, -10);
			data.height = 22;
			data.width = 100;
			btnDelete.setLayoutData(data);
		}
		Utils.changeStyles(comp);
	}

	/**
	 * Builds the value tab: the partner list takes the left 35 percent, and a key/value table runs
	 * from 37 percent to the right edge. Until a partner is chosen, the table shows each known key
	 * with the placeholder value SELECT TRADING PARTNER.
	 */
	private void createTradingPartnerValueTab(TabItem tab) {
		// This tab is for showing the Value for the selected trading partner
		// specific key

		Composite comp = new Composite(tabFolder, SWT.NONE);
		comp.setLayout(new FormLayout());
		tab.setControl(comp);

		Label label = new Label(comp, SWT.NONE);
		label.setText(LocalizedText
						.getLocalizedString("LBL_SET_DATA_FOR_TRADE_PARTNER_SEL_FROM_LIST__VALS_WILL_BE_DISPLAYED_IN_TBL"));

		// Placeholder rows: every known key with a "select trading partner" value
		ArrayList keyValueList = (ArrayList) Session
				.getAttribute("DISTINCT_TRADING_PARTNER_KEYS_AND_SEARCHABLES");
		if (keyValueList == null) {
			keyValueList = new ArrayList();
		}
		ArrayList tpValueList = new ArrayList();
		// Each element is a map whose first key is the key name; only that key is taken, so the
		// placeholder list has one row per element.
		for (int i = 0; i < keyValueList.size(); i++) {
			HashMap keyValue = (HashMap) keyValueList.get(i);
			Iterator thisIT = keyValue.keySet().iterator();
			String tp = (String) thisIT.next();
			HashMap<String, String> newTPValue = new HashMap<String, String>();
			newTPValue.put(new String(tp), "SELECT TRADING PARTNER");
			tpValueList.add(newTPValue);
		}

		// left list 
		list2 = new List(comp, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		// Selecting a partner records it for tab switches and search, enables the value table and
		// loads that partner's values.
		list2.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try{
					if((list2 != null) && (list2.getSelection() != null) && (list2.getSelection().length > 0)) {
						lastSelectedItem = list2.getSelection()[0] ;
						table2.setEnabled(true);
						if(list2.getSelection().length > 0){
							importSpecificTradingPartnerKeys(list2.getSelection()[0]);						
						}
					}
				} catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});
		
		list2.setMenu(MenubarManager.getTradingPartnerPopupMenu(list2));
		
		list2.addMouseListener(new MouseAdapter() {			
			public void mouseDown(MouseEvent e){    		
				int i = e.button ;
				if(( i== 3)){
					list2.setMenu(MenubarManager.getTradingPartnerPopupMenu(list2));
				}
			}
		});
		
		ArrayList keys = (ArrayList) Session
				.getAttribute("DISTINCT_TRADING_PARTNER_NAMES");
		if (keys == null) {
			keys = new ArrayList();
		}
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.get(i);
			list2.add(key);
		}

		// Values can be edited with either key rights or value-modify rights; with neither, the
		// table is READ_ONLY.
		int swtType = SWT.READ_ONLY;
		if("TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_KEYS")) ||
				("TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_MODIFY_VALUE_VIEW")))) {
			swtType = SWT.FULL_SELECTION;
		}
		
		// table with key value pair right side table 
		table2 = new Table(comp, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | swtType);
		table2.setLinesVisible(true);
		table2.setHeaderVisible(true);
		// The table stays disabled until a partner is selected, so the placeholder rows cannot be
		// edited.
		table2.setEnabled(false);
		final TableColumn column1 = new TableColumn(table2, swtType);
		column1.setText(LocalizedText.getLocalizedString("COL_KEY_NAME"));

		final TableColumn column2 = new TableColumn(table2, swtType);
		column2.setText(LocalizedText.getLocalizedString("COL_KEY_VAL"));

		// Added a listener to deal with making columns fit width properly with
		// scrollbar
		comp.addControlListener(new ControlAdapter() {
					public void controlResized(ControlEvent e) {
						Rectangle area = comp.getClientArea();
						Point preferredSize = table2.computeSize(SWT.DEFAULT,
								SWT.DEFAULT);
						int width = area.width - 2
								* table2.getBorderWidth();
						if (preferredSize.y > area.height + table2
								.getHeaderHeight()) {
							Point vBarSize = table2.getVerticalBar()
									.getSize();
							width -= vBarSize.x;
						}
						Point oldSize = table2.getSize();
						if (oldSize.x > area.width) {
							column1.setWidth(width / 4);
							column2.setWidth(width - column1.getWidth());
							table2.setSize(area.width, area.height);
						} else {
							table2.setSize(area.width, area.height);
							column1.setWidth(width / 4);
							column2.setWidth(width - column1.getWidth());
						}
					}
				});

		// This local editor belongs to table2 and is separate from the editor field of the key
		// table.
		final TableEditor editor = new TableEditor(table2);
		// On each row selection, and only with rights, a Text limited to 200 characters covers the
		// value cell. The edit is saved when the field loses focus, not on each keystroke.
		table2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if("TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_KEYS")) ||
						(("TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_MODIFY_VALUE_VIEW"))))
            	) {
				
					Control oldEditor = editor.getEditor();
					if (oldEditor != null)
						oldEditor.dispose();

					int index = table2.getSelectionIndex();
					if (index == -1)
						return;

					final TableItem item = table2.getItem(index);
					txtLastSelectedValueTextField = new Text(table2, SWT.NONE);
					txtLastSelectedValueTextField.setTextLimit(200) ;
					txtLastSelectedValueTextField.setText(item.getText(1));
					txtLastSelectedValueTextField.selectAll();
					txtLastSelectedValueTextField
							.addFocusListener(new FocusAdapter() {
										public void focusLost(
												FocusEvent event) {
											try{
												// If no partner is selected, the first one is
												// selected and used; if the list is empty, nothing
												// is saved.
												if(list2.getSelectionCount() == 0){
														if(list2.getItemCount() <= 0)
																return;
														list2.select(0);		
												}
												String key = item.getText(0);
												String value = txtLastSelectedValueTextField.getText();
												if(value != null){
														value = value.trim();
												}
												// The trimmed value is sent for the selected partner
												// and then written into the cell; any failure is
												// reported inside updateValueForThisKey.
												updateValueForThisKey(list2.getSelection()[0], key, value);
												item.setText(1, value);	
											}catch(Exception ex){
												ex.printStackTrace();
											}
										}
									});
					editor.horizontalAlignment = SWT.LEFT;
					editor.grabHorizontal = true;
					editor.minimumWidth = 50 ;
					editor.setEditor(txtLastSelectedValueTextField, item, 1);
					txtLastSelectedValueTextField.setFocus();
				}
			}
		});
		
		for (int i = 0; i < tpValueList.size(); i++) {
			HashMap keyValue = (HashMap) tpValueList.get(i);
			Iterator thisIT = keyValue.keySet().iterator();
			String key = (String) thisIT.next();
			String value = (String) keyValue.get(key);
			// A value of a single space is shown as empty text.
			if(" ".equals(value))
				value = "";
			System.out.println("Key: [" + key + "] value: [" + value + "]");

			TableItem item = new TableItem(table2, SWT.NONE);
			item.setText(0, key);
			item.setText(1, value);
		}

		// Layout
		FormData data = new FormData();
		data.top = new FormAttachment(0, 5);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		data.bottom = new FormAttachment(0, 40);
		label.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 40);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(35, 0);
		data.bottom = new FormAttachment(100, -5);
		list2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 40);
		data.left = new FormAttachment(37, 0);
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -5);
		table2.setLayoutData(data);

	}

	/**
	 * Deletes the partner selected on the first tab after a yes/no confirmation. The request
	 * carries the name, the account, the group name ("NA" when the session has none) and user@IP.
	 * A null, blank or _X0 first reply string shows an error and keeps the name; any other reply
	 * removes the name from both lists.
	 */
	private void deletePartner() {
		if (list1.getSelectionIndex() == -1) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_TRADE_PARTNER_TO_DEL"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}

		MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO
				| SWT.ICON_QUESTION);
		box.setMessage(LocalizedText.getLocalizedString("BOX_SURE_YOU_WANT_TO_DEL"));
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));

		int result = box.open();
		if (result != SWT.YES) {
			return;
		} else {
			try {
				ArrayList<String> params = new ArrayList<String>();
				String license = (String) Session.getAttribute("ACCOUNT_NAME");
				String groupName = "NA" ;
				
				if(null !=Session.getAttribute("groupName") ) {
					groupName = (String)Session.getAttribute("groupName")  ;
				}
				
				String name = list1.getSelection()[0];
				params.add(name);					
				params.add(license);
				params.add(groupName) ;
				params.add(ClientController.getLastLoginUserName() + "@" + Session.getLocalIPAddress());
				
				ArrayList<String> portalReturnValues = GUIServletConnection
						.sendRequest("_DTP",params);
				// A null or empty reply list throws here. The catch only prints the trace and
				// leaves the lists as they are.
				String success = portalReturnValues.get(0);
				if (success == null
						|| success.trim().length() == 0
						|| success.equals("_X0")) {
					box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
					box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_DEL_PARTNER__MAY_NOT_HAVE_BEEN_DEL"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					return;
				}
				list1.remove(name);
				list2.remove(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes the selected key after a confirmation that names it from the key name column. The
	 * request carries the key, the account and user@IP, without a group name. The failure test
	 * matches deletePartner; on success the row is removed.
	 */
	private void deleteKey() {
		if (table1.getSelectionIndex() == -1) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_KEY_TO_DEL"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}

		MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO
				| SWT.ICON_QUESTION);
		// The confirmation names the key from the key name column, which is column 2 when the
		// unique column is shown and column 1 otherwise.
		if (table1.getSelection()[0] != null) {
			box.setMessage(LocalizedText.getLocalizedString("BOX_SURE_YOU_WANT_TO_DEL") + " " + table1.getSelection()[0].getText(allowTradingPartnerUnique ? 2 : 1));
		} else {
			box.setMessage(LocalizedText.getLocalizedString("BOX_SURE_YOU_WANT_TO_DEL"));
		}
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));

		int result = box.open();
		if (result != SWT.YES) {
			return;
		} else {
			try {
				ArrayList<String> params = new ArrayList<String>();
				String license = (String) Session.getAttribute("ACCOUNT_NAME");
				TableItem item = table1.getSelection()[0];
				String key = item.getText(allowTradingPartnerUnique ? 2 : 1);
				params.add(key);					
				params.add(license);
				params.add(ClientController.getLastLoginUserName() + "@" + Session.getLocalIPAddress());
				
				ArrayList<String> portalReturnValues = GUIServletConnection
						.sendRequest("_DK",params);
				String success = portalReturnValues.get(0);
				if (success == null
						|| success.trim().length() == 0
						|| success.equals("_X0")) {
					box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
					box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_DEL_KEY__MAY_NOT_HAVE_BEEN_DELETED"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					return;
				}
				table1.remove(table1.getSelectionIndex());
				
				// Disposing the searchable check box stops it from staying on the table after its
				// row is gone.
				Control oldEditor = editor.getEditor();
				if (oldEditor != null)
					oldEditor.dispose();				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends one value change for partner tp and returns silently without key rights or
	 * value-modify rights. On a failed reply, the second reply string, when present, is shown as
	 * the reason in a CustomMessageBox3; otherwise a plain error box appears. Unlike the flag
	 * updates, an exception here also shows the error box.
	 */
	private void updateValueForThisKey(String tp, String key, String value) {
		try {
			if(!("TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_KEYS")) ||
					("TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_MODIFY_VALUE_VIEW"))))
		      	) {
				return;
			}
			ArrayList<String> params = new ArrayList<String>();
			String license = (String) Session.getAttribute("ACCOUNT_NAME");
			params.add(key);
			params.add(value);	
			params.add(tp);
			params.add(license);
			params.add(ClientController.getLastLoginUserName() + "@" + Session.getLocalIPAddress());
			
			ArrayList<String> portalReturnValues = GUIServletConnection
					.sendRequest("_UVKTP",params);
			String success = portalReturnValues.get(0);
			if (success == null || success.trim().length() == 0
					|| success.equals("_X0")) {
				if ( (portalReturnValues != null) && ( portalReturnValues.size() > 1)) {
					String message = portalReturnValues.get(1) ;

				    CustomMessageBox3 box = new CustomMessageBox3(shell,SWT.OK | SWT.ICON_ERROR,ImageManager.imgMessageBoxErrorIcon32);
					box.setMessageCaption(LocalizedText
							.getLocalizedString("BOX_ERR_OCCUR_WHILE_SAVING_VAL__WAS_NOT_SAVED_WITH_REASONS"));
					box.setMessage(message);
					box.open();					
				} else {					
					MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
					box.setMessage(LocalizedText
							.getLocalizedString("BOX_ERR_OCCUR_WHILE_SAVING_VAL__WAS_NOT_SAVED"));
					box.setText(LocalizedText
							.getLocalizedString("BOX_ERR"));
					box.open();
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText
					.getLocalizedString("BOX_ERR_OCCUR_WHILE_SAVING_VAL__WAS_NOT_SAVED"));
			box.setText(LocalizedText
					.getLocalizedString("BOX_ERR"));
			box.open();
		}
	}

	/**
	 * Sends one searchable flag, Y or N, for a key together with the account, the group name ("NA"
	 * by default) and user@IP. It acts only with key rights. A failed reply shows a plain error
	 * box, and exceptions are printed.
	 */
	private void updateSearchableForThisKey(String key, String searchable) {
		try {
			if(!"TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_KEYS")) ) {
				return;
			}
			ArrayList<String> params = new ArrayList<String>();
			String license = (String) Session.getAttribute("ACCOUNT_NAME");
			String groupName = "NA" ;
			
			if(null !=Session.getAttribute("groupName") ) {
				groupName = (String)Session.getAttribute("groupName")  ;
			}
			
			params.add(key);
			params.add(searchable);
			params.add(license);
			params.add(groupName) ;
			params.add(ClientController.getLastLoginUserName() + "@" + Session.getLocalIPAddress());
			
			
			ArrayList<String> portalReturnValues = GUIServletConnection
					.sendRequest("_USFA",params);
			
			
			String success = portalReturnValues.get(0);
			if (success == null || success.trim().length() == 0
					|| success.equals("_X0")) {
				MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
				box.setMessage(LocalizedText
						.getLocalizedString("BOX_ERR_OCCUR_WHILE_SETTING_SEARCHABLE_VAL__WAS_NOT_SAVED"));
				box.setText(LocalizedText
						.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one unique flag the same way, without a group name. A failed reply shows the server's
	 * reason when a second reply string is present.
	 */
	private void updateUniqueForThisKey(String key, String unique) {
		try {
			if(!"TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_KEYS")) ) {
				return;
			}
			ArrayList<String> params = new ArrayList<String>();
			String license = (String) Session.getAttribute("ACCOUNT_NAME");
			params.add(key);
			params.add(unique);
			params.add(license);
			params.add(ClientController.getLastLoginUserName() + "@" + Session.getLocalIPAddress());
			
			ArrayList<String> portalReturnValues = GUIServletConnection
					.sendRequest("_UUFA",params);
			
			String success = portalReturnValues.get(0);
			if (success == null || success.trim().length() == 0
					|| success.equals("_X0")) {
			
				if ( (portalReturnValues != null) && ( portalReturnValues.size() > 1)) {
					String message = portalReturnValues.get(1) ;

				    CustomMessageBox3 box = new CustomMessageBox3(shell,SWT.OK | SWT.ICON_ERROR,ImageManager.imgMessageBoxErrorIcon32);
					box.setMessageCaption(LocalizedText
							.getLocalizedString("BOX_ERR_OCCUR_WHILE_SETTING_UNIQUE_VAL__WAS_NOT_SAVED_WITH_REASONS"));
					box.setMessage(message);
					box.open();					
				
				} else {
				
					MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
					box.setMessage(LocalizedText
							.getLocalizedString("BOX_ERR_OCCUR_WHILE_SETTING_UNIQUE_VAL__WAS_NOT_SAVED"));
					box.setText(LocalizedText
							.getLocalizedString("BOX_ERR"));
					box.open();

				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the key values of the given trading partner from the server and
	 * fills the value table with them.
	 * @param tp trading partner name
	 */
	private void importSpecificTradingPartnerKeys(String tp) {
		try {
			// The cached values are cleared first, so a failed request leaves an empty list rather
			// than the previous partner's values.
			Session.setAttribute("LAST_IMPORTED_SPECIFIC_TRADING_PARTNER_KEY_VALUES", new ArrayList());
			ArrayList<String> params = new ArrayList<String>();
			String license = (String) Session.getAttribute("ACCOUNT_NAME");
			params.add(tp);					
			params.add(license);
			ArrayList<String> portalReturnValues = GUIServletConnection
					.sendRequest("_GTPK",params);
			String tradingKeys = portalReturnValues.get(0);
			if (tradingKeys == null || tradingKeys.trim().length() == 0 || tradingKeys.equals("_X0")) {				
				MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
				box.setMessage(LocalizedText
						.getLocalizedString("BOX_ERR_OCCUR_WHILE_RETRIEVE_KEYS__TRY_AGAIN"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();				
				return ;
			}
			// key_name_0 value, key_name_1 value, ... , key_name_n value 	
			ArrayList tpValueList = new ArrayList();
			StringTokenizer st = new StringTokenizer(tradingKeys,"\u001F") ;			
			while (st.hasMoreTokens()) {
				try{
					String key = st.nextToken() ;
					String value = st.nextToken() ;
					HashMap hm = new HashMap();
					hm.put(key, value);
					tpValueList.add(hm) ;
				} catch (NoSuchElementException nex){
					
				}
				
			}
			Session.setAttribute("LAST_IMPORTED_SPECIFIC_TRADING_PARTNER_KEY_VALUES", tpValueList);
			// Old rows and any open value editor are removed before the new rows are added, so the
			// editor does not remain over a removed row.
			table2.removeAll() ;
			if( (txtLastSelectedValueTextField != null) && ! txtLastSelectedValueTextField.isDisposed()){
				txtLastSelectedValueTextField.dispose();
			}			
			for (int i = 0; i < tpValueList.size(); i++) {
				HashMap keyValue = (HashMap) tpValueList.get(i);
				Iterator thisIT = keyValue.keySet().iterator();
				String key = (String) thisIT.next();
				String value = (String) keyValue.get(key);
				// Rows named TEMP_KEY are never shown.
				if("TEMP_KEY".equals(key)){
					continue ;
				}
				if(" ".equals(value))
					value = "";
				System.out.println("Key: [" + key + "] value: [" + value + "]");

				TableItem item = new TableItem(table2, SWT.NONE);
				item.setText(0, key);
				item.setText(1, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}


	/**
	 * Reloads the key table from DISTINCT_TRADING_PARTNER_KEYS_AND_SEARCHABLES. Each element is a
	 * one-entry map from key name to an attribute list: index 0 is the searchable flag and index 1
	 * the unique flag, read only when the unique column is shown. A null or disposed table is left
	 * alone, and a missing list leaves the table empty.
	 */
	private void setDistinctSearchables(){
		// Add the saved searchables
		ArrayList keyValueList = (ArrayList) Session
				.getAttribute("DISTINCT_TRADING_PARTNER_KEYS_AND_SEARCHABLES");
		if ((table1 != null) && !table1.isDisposed()) {
			table1.removeAll();

			if (keyValueList != null) {
				for (int i = 0; i < keyValueList.size(); i++) {
					HashMap keyValue = (HashMap) keyValueList.get(i);
					Iterator it = keyValue.keySet().iterator();
					String key = (String) it.next();
					ArrayList<String> attributeList = (ArrayList) keyValue.get(key);

					String searchable = attributeList.get(0);

					TableItem item = new TableItem(table1, SWT.NONE);
					item.setText(0, searchable);

					if (allowTradingPartnerUnique == true) {
						String unique = attributeList.get(1);
						item.setText(1, unique);
						item.setText(2, key);
					} else {
						item.setText(1, key);
					}
				}
			}
		}
	}
	
	/**
	 * Tests whether item contains searchString, ignoring case; "nor" matches "North Side". On a
	 * hit it selects itemIdx in the current tab's list, records lastSelectedItem and scrolls to
	 * it. On the value tab it also enables the table and loads the values. On any other tab a hit
	 * returns true without selecting anything.
	 */
	public boolean find(int itemIdx, String item, String searchString, boolean searchValues) {
		boolean retVal = false;

		try{
			if (  item.toLowerCase().contains(searchString.toLowerCase()) ) {
				retVal = true;
			}

			if (retVal) {
					if(tabFolder.getSelectionIndex() == 0){
						list1.setSelection(itemIdx);
						lastSelectedItem = list1.getItem(itemIdx);
						list1.showSelection();
					}else if(tabFolder.getSelectionIndex() == 2){
						list2.setSelection(itemIdx);
						lastSelectedItem = list2.getItem(itemIdx);
						list2.showSelection();	
						table2.setEnabled(true);
						if(list2.getSelection().length > 0){
							importSpecificTradingPartnerKeys(list2.getSelection()[0]);						
						}
					}
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}

		return retVal;
	}
	
}
