/*
 * Builds the two-tab editor for a loop node of an outbound template: a record-properties tab
 * (description, source record type, table name, statement type) and a filter tab that decides
 * which records pass based on their validation errors. Both tabs work on the Loop returned by
 * DataProvider.getSelectedItem() and on the selected tree item. Every listener writes its change
 * straight into the Loop and refreshes the tree item's text from loop.toString(), so there is no
 * separate save step. Widgets are kept in fields because listeners on one tab change widgets on
 * the other. Saved error filters are stored as fixed codes, which are translated to and from the
 * localized rows of the rules table by row index and by label.
 */
package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.TableViewerDialog;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class LoopSalesForceScreen extends OutboundScreenBase
{
	/**
	 * Application shell from the session; within this class it serves only as the parent of the
	 * error message boxes.
	 */
	Shell shell = (Shell)Session.getAttribute("SHELL");
	/**
	 * Loop being edited. Each tab builder reads it again from DataProvider, and every listener
	 * shares it.
	 */
	Loop loop;
	
	/**
	 * Template maintenance object from the session; setRecordTypeSelection registers a root-level
	 * loop on it as the header or trailer loop.
	 */
	OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance)Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
	
	/**
	 * Record objects kept alongside the entries of cmbInboundRecordType. setRecordTypeSelection
	 * looks a selection up here by combo index, so special entries removed from the combo are
	 * removed from this list as well.
	 */
	ArrayList inboundRecordModel;
	
	/**
	 * Tree node for the loop; its text and icon are refreshed after each edit so the tree reflects
	 * the loop's current state.
	 */
	TreeItem selectedTreeItem;
	/**
	 * Filter table with one row per entry of rules; each row's data is the check button placed in
	 * its first column.
	 */
	Table ruleTable;
	
	Combo cmbStatementType, cmbTableName, cmbInboundRecordType;
	Button btnUpdate, btnTableViewer, btnAllRecords, btnSpecifyErrors, btnNoErrors, btnGenerateSQL;
	Label lblTableName, lblDataValidationUsageMessage;
	
	/**
	 * True when the selected tree item has no parent item, set once in the constructor.
	 */
	boolean isTopLevel = false;
	
	/**
	 * Adds the tab folder to the main sash, then adds a help pane as the sash's second child and
	 * divides the space between the two.
	 */
	public LoopSalesForceScreen(Tree tree, TreeItem treeParent, SashForm mainSF) 
	{
		System.out.println("<LoopSalesForceScreen> loading...");
		
		ViewForm vf = new ViewForm(mainSF, SWT.NONE);
		TabFolder tabFolder = new TabFolder(vf, SWT.TOP);
		
		selectedTreeItem = DataProvider.getSelectedTreeItem();
		if (selectedTreeItem.getParentItem() == null) {
			isTopLevel = true;
		}
		
		// Order matters: loading the properties tab may set or clear loop.getType(), and the
		// filter tab decides what to show from that type. The fields used by the record-type
		// listener, such as btnNoErrors and ruleTable, exist only after the second call, which is
		// fine because that listener fires only on later user input.
		showRecordProperties(tabFolder);
		showRulesProcessing(tabFolder);

		vf.setContent(tabFolder);
		
		String HELP_SCREEN_KEY = "/bridgegate/client/4.0/outbound/LoopSalesForceScreen";
		Utils.createHelpScreen(mainSF, "/Workbench/screens/outbound/salesforceloop.html", HELP_SCREEN_KEY, true);
		// The help share comes from Utils.getHelpScreenPosition with "50" as the default; a value
		// of 30 gives weights {70, 30}, so the editor gets 70 parts and help gets 30.
		int val = Utils.getHelpScreenPosition(HELP_SCREEN_KEY, "50");
		mainSF.setWeights(new int[] {100-val, val});
		
		Utils.changeStyles(mainSF);
	}
	
	/**
	 * Builds the properties tab and loads the loop's saved description, record type, table name,
	 * statement type and update flag into it. When no loop is selected, the tab item is created
	 * but given no content.
	 */
	private void showRecordProperties(TabFolder tabFolder) 
	{ 
		TabItem tabItemRecordProperties = new TabItem(tabFolder, SWT.NONE);
		tabItemRecordProperties.setText(LocalizedText.getLocalizedString("LBL_SALESFORCE_REC_PROPS"));
		tabItemRecordProperties.setImage(ImageManager.imgViewerIcon16);
		
		loop = (Loop) DataProvider.getSelectedItem();
		if (loop == null) return;
		
		// The content stretches to fill the viewport, and scrollbars appear once the viewport is
		// smaller than 355 by 225 pixels.
		ScrolledComposite sp = new ScrolledComposite(tabFolder, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		
		Composite compCenter = new Composite(sp, SWT.NONE);
		compCenter.setLayout(new FormLayout());
		
		sp.setContent(compCenter);
		sp.setExpandHorizontal(true);
		sp.setExpandVertical(true);
		sp.setMinWidth(355);
		sp.setMinHeight(225);
		sp.getVerticalBar().setPageIncrement(200);
		
		Label lblDesc = new Label(compCenter, SWT.NONE);
		lblDesc.setText(LocalizedText.getLocalizedString("LBL_DESC"));
		
		final Text txtDescription = new Text(compCenter, SWT.BORDER);
		// The description is saved when the field loses focus rather than on each keystroke, and
		// the tree label is rebuilt because it is derived from the loop.
		txtDescription.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				loop.setDescription(txtDescription.getText());
				selectedTreeItem.setText(loop.toString());
			}
		});
		
		Label lblInboundRecordType = new Label(compCenter, SWT.NONE);
		lblInboundRecordType.setText(LocalizedText.getLocalizedString("LBL_LOOP_REC_OPTIONAL"));
		
		// Chooses which record types to offer based on the section being edited; if both header
		// and trailer tests were true, TRAILER would win because it is checked last.
		String OUTPUT_RECORD_TYPE = "BODY";
		if (OutboundController.isHeader()) OUTPUT_RECORD_TYPE = "HEADER";
		if (OutboundController.isTrailer()) OUTPUT_RECORD_TYPE = "TRAILER";
		
		cmbInboundRecordType = new Combo(compCenter, SWT.BORDER | SWT.READ_ONLY);
		cmbInboundRecordType.setItems(DataProvider.getRecordTypeComboValues(OUTPUT_RECORD_TYPE, true));
		inboundRecordModel = DataProvider.getRecordTypeComboValuesAsArrayList(OUTPUT_RECORD_TYPE);
		
		// Special sources such as system data, variables, sequences and plugins are stripped from
		// both the combo and its model list. When the combo holds one item or none, nothing is
		// removed.
		if (cmbInboundRecordType.getItemCount() > 1) {
			cmbInboundRecordType.remove(LocalizedText.getLocalizedString("SYSTEM_DATA"));
			cmbInboundRecordType.remove(LocalizedText.getLocalizedString("VARIABLE"));
			cmbInboundRecordType.remove(LocalizedText.getLocalizedString("SEQUENCE"));
			cmbInboundRecordType.remove(LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"));
			cmbInboundRecordType.remove(LocalizedText.getLocalizedString("ACCOUNT_KEYS"));
			cmbInboundRecordType.remove(LocalizedText.getLocalizedString("CUSTOM_DB_FIELD"));
			cmbInboundRecordType.remove(LocalizedText.getLocalizedString("SESSION_DATA"));
			cmbInboundRecordType.remove(LocalizedText.getLocalizedString("PLUGIN"));
			
			inboundRecordModel.remove(DataProvider.getRecordByType("SYSTEM_DATA"));
			inboundRecordModel.remove(DataProvider.getRecordByType("VARIABLE"));
			inboundRecordModel.remove(DataProvider.getRecordByType("SEQUENCE"));
			inboundRecordModel.remove(DataProvider.getRecordByType("TRADING_PARTNER_KEYS"));
			inboundRecordModel.remove(DataProvider.getRecordByType("ACCOUNT_KEYS"));
			inboundRecordModel.remove(DataProvider.getRecordByType("CUSTOM_DB_FIELD"));
			inboundRecordModel.remove(DataProvider.getRecordByType("SESSION_DATA"));
			inboundRecordModel.remove(DataProvider.getRecordByType("PLUGIN"));
		}
		
		// Converts the localized combo text back to a core record type before applying it. Any
		// error is shown in an ExceptionScreen instead of escaping the SWT event loop.
		cmbInboundRecordType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					setRecordTypeSelection(Utils.getCoreRecordType(cmbInboundRecordType.getText()));
				} catch (Throwable e) {
					new ExceptionScreen(e);
				}
			}
		});
		
		lblTableName = new Label(compCenter, SWT.NONE);
		lblTableName.setText(LocalizedText.getLocalizedString("LBL_SALESFORCE_TABLE_NAME"));
		
		// Not read-only, so a name can be typed as well as picked; typed names are stored when the
		// combo loses focus.
		cmbTableName = new Combo(compCenter, SWT.BORDER);	
		cmbTableName.setItems(getTableNameComboValues());
				
		// Either placeholder, SELECT or EMPTY_COMBO, sets the table name to null instead of
		// storing the placeholder text.
		cmbTableName.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					String tn = cmbTableName.getText();
					
					if (tn.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || tn.equals(LocalizedText.getLocalizedString("SELECT"))) {
						loop.setTableName(null);
						selectedTreeItem.setText(loop.toString());
						return;
					}
					
					loop.setTableName(tn);
					selectedTreeItem.setText(loop.toString());
				} catch (Throwable e) {
					new ExceptionScreen(e);
				}
			}
		});
		
		// Also treats blank text as no table, then resets the combo to its first item so the field
		// never shows empty. For example, clearing the text and tabbing away stores null and
		// redisplays item 0.
		cmbTableName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				try {
					String tn = cmbTableName.getText();
					
					if (tn.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || tn.equals(LocalizedText.getLocalizedString("SELECT")) || tn.equals("")) {
						loop.setTableName(null);
						cmbTableName.setText(cmbTableName.getItem(0));
						selectedTreeItem.setText(loop.toString());
						return;
					}
					
					loop.setTableName(tn);
					selectedTreeItem.setText(loop.toString());
				} catch (Throwable e) {
					new ExceptionScreen(e);
				}
			}
		});
		
		Label lblStatementType = new Label(compCenter, SWT.NONE);
		lblStatementType.setText(LocalizedText.getLocalizedString("LBL_STATEMENT_TYPE"));
		
		cmbStatementType = new Combo(compCenter, SWT.BORDER | SWT.READ_ONLY);
		// The first entry is a localized loop-only label, stored as a null statement;
		// saveStatementType stores the other three as they are.
		cmbStatementType.setItems(new String[] {LocalizedText.getLocalizedString("LBL_LOOP_ONLY"), "INSERT", "UPDATE", "DELETE"});
		cmbStatementType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveStatementType();
			}
		});
		
		// Created hidden and checked; near the end of this method the loop's saved flag replaces
		// the checked default. Toggling the box writes the flag straight to the loop.
		btnUpdate = new Button(compCenter, SWT.CHECK);
		btnUpdate.setText(LocalizedText.getLocalizedString("LBL_PERFORM_UPDATE_IF_INSERT_FAILS"));
		btnUpdate.setSelection(true);
		btnUpdate.setVisible(false);
		btnUpdate.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				loop.setOnStatementErrorInsertUpdate(btnUpdate.getSelection());
			}
		});
		
		btnTableViewer = new Button(compCenter, SWT.PUSH);
		btnTableViewer.setText(LocalizedText.getLocalizedString("BTN_TABLE_VIEWER"));
		btnTableViewer.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
					OutboundSash outboundSash = (OutboundSash) currentSash;
					boolean showTheTableViewer = false;
					
					// Connection state is read from the label of the connect button on the
					// template properties screen, which shows the disconnect text only while
					// connected. Once connected, a real table (not a placeholder) must be chosen
					// before the viewer dialog opens.
					if (outboundSash.templatePropertiesScreen.btnSFConnect.getText().equals(LocalizedText.getLocalizedString("BTN_DISCONN_FROM_SALEFORCE"))) {
						showTheTableViewer = true;
					}
					
					if (showTheTableViewer) {
						if (cmbTableName.getText().equals(LocalizedText.getLocalizedString("SELECT")) || cmbTableName.getText().equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
							MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
							mb.setMessage(LocalizedText.getLocalizedString("BOX_SEL_A_SF_TABLE_FIRST"));
							mb.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							mb.open();
							return;
						}
						else {
							new TableViewerDialog(cmbTableName.getText(), "OUTBOUND_DIRECT_MODE");
						}
					}
					else {
						MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						mb.setMessage(LocalizedText.getLocalizedString("BOX_YOU_ARE_NOT_CONNECTED_TO_SALESFORCE"));
						mb.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						mb.open();
						return;
					}
				} catch (Throwable e) {
					new ExceptionScreen(e);
				}
			}
		});
		
		btnGenerateSQL = new Button(compCenter, SWT.PUSH);
		btnGenerateSQL.setText(LocalizedText.getLocalizedString("BTN_PREVIEW_SQL"));
		btnGenerateSQL.setVisible(false);
		btnGenerateSQL.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
			}
		});
		
		FormData dataDesc = new FormData();
		dataDesc.top = new FormAttachment(0, 10);
		dataDesc.left = new FormAttachment(0, 10);
		lblDesc.setLayoutData(dataDesc);
		
		// Inputs start at x=170 and labels at x=10, which forms a fixed label column; each row is
		// attached below the one above it.
		dataDesc = new FormData();
		dataDesc.top = new FormAttachment(0, 10);
		dataDesc.left = new FormAttachment(0, 170);
		dataDesc.right = new FormAttachment(100, -10);
		txtDescription.setLayoutData(dataDesc);
		
		FormData dataInbound = new FormData();
		dataInbound.top = new FormAttachment(lblDesc, 15);
		dataInbound.left = new FormAttachment(0, 10);
		lblInboundRecordType.setLayoutData(dataInbound);
		
		dataInbound = new FormData();
		dataInbound.top = new FormAttachment(lblDesc, 15);
		dataInbound.left = new FormAttachment(0, 170);
		dataInbound.right = new FormAttachment(100, -10);
		cmbInboundRecordType.setLayoutData(dataInbound);
		
		FormData dataTableName = new FormData();
		dataTableName.top = new FormAttachment(cmbInboundRecordType, 8);
		dataTableName.left = new FormAttachment(0, 10);
		lblTableName.setLayoutData(dataTableName);
		
		dataTableName = new FormData();
		dataTableName.top = new FormAttachment(cmbInboundRecordType, 8);
		dataTableName.left = new FormAttachment(0, 170);
		dataTableName.right = new FormAttachment(100, -10);
		cmbTableName.setLayoutData(dataTableName);
		
		FormData dataStatementType = new FormData();
		dataStatementType.top = new FormAttachment(lblTableName, 8);
		dataStatementType.left = new FormAttachment(0, 10);
		lblStatementType.setLayoutData(dataStatementType);
		
		dataStatementType = new FormData();
		dataStatementType.top = new FormAttachment(lblTableName, 8);
		dataStatementType.left = new FormAttachment(0, 170);
		dataStatementType.right = new FormAttachment(100, -10);
		cmbStatementType.setLayoutData(dataStatementType);
		
		FormData dataUpdate = new FormData();
		dataUpdate.top = new FormAttachment(lblStatementType, 10);
		dataUpdate.left = new FormAttachment(0, 170);
		dataUpdate.right = new FormAttachment(100, -10);
		btnUpdate.setLayoutData(dataUpdate);
		
		FormData dataBtnTableViewer = new FormData();
		dataBtnTableViewer.top = new FormAttachment(btnUpdate, 20);
		dataBtnTableViewer.left = new FormAttachment(0, 50);
		dataBtnTableViewer.right = new FormAttachment(100, -50);
		btnTableViewer.setLayoutData(dataBtnTableViewer);
		
		FormData dataBtnGenerateSQL = new FormData();
		dataBtnGenerateSQL.top = new FormAttachment(btnTableViewer, 15);
		dataBtnGenerateSQL.left = new FormAttachment(0, 50);
		dataBtnGenerateSQL.right = new FormAttachment(100, -50);
		btnGenerateSQL.setLayoutData(dataBtnGenerateSQL);
		
		// Loading starts here. All widgets exist by now, so saved values can be selected in the
		// combos.
		txtDescription.setText(loop.getDescription() != null ? loop.getDescription() : "");
		
		// inbound
		String inboundRecordType = loop.getType() != null ? loop.getType() : "";
		inboundRecordType = com.norsalor.bridgegate.gui.utils.Utils.getLocalizedRecordType(inboundRecordType);
		
		// When the saved type is not offered, the first entry is shown instead. With a single
		// entry that is a real type, that entry is also stored on the loop; with several entries
		// the loop type is cleared. For example, a saved type missing from a list of three leaves
		// the loop untyped until the user picks one.
		if (cmbInboundRecordType.indexOf(DataProvider.getRecordTypeForCombo(loop.getParentString(), inboundRecordType)) == -1) {
			inboundRecordType = cmbInboundRecordType.getItem(0);
			cmbInboundRecordType.setText(inboundRecordType);
        	
			if (cmbInboundRecordType.getItemCount() == 1) {
				if (!inboundRecordType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
					loop.setType(inboundRecordType);
				}
			}
			else {
				loop.setType(null);
			}
		}
		else {
			cmbInboundRecordType.setText(DataProvider.getRecordTypeForCombo(loop.getParentString(), inboundRecordType));
		}
		
		// table name
		String tableName = loop.getTableName() != null ? loop.getTableName() : "";
		
		// An unset name takes the first combo entry. That entry is written to the loop only when
		// it is the sole entry and not the EMPTY_COMBO placeholder, so a lone table is picked
		// automatically.
		if (tableName.length() == 0) {
			tableName = cmbTableName.getItem(0);
			cmbTableName.setText(tableName);
			if (cmbTableName.getItemCount() == 1) {
				if (!tableName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
					loop.setTableName(tableName);
				}
			}
		}
		else {
			// A saved name that is absent from the current list stays visible: a lone EMPTY_COMBO
			// placeholder is dropped first, then the name is appended. For example, a saved
			// "Orders" with the list [EMPTY_COMBO] gives the list ["Orders"].
			if (cmbTableName.indexOf(tableName) == -1 && cmbTableName.getItemCount() == 1) {
				if (cmbTableName.getItem(0).equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
					cmbTableName.removeAll();
				}
			}
			if (cmbTableName.indexOf(tableName) == -1) {
				cmbTableName.add(tableName);
			}
			cmbTableName.setText(tableName);
		}
		
		// A null or empty statement means loop only. In that mode the tree shows the plain loop
		// icon, and the table combo shows the EMPTY_COMBO placeholder and is disabled along with
		// its label and the update box.
		String statement = loop.getStatement();
		if (statement == null || statement.length() == 0) {
			statement = LocalizedText.getLocalizedString("LBL_LOOP_ONLY");
		}
		cmbStatementType.setText(statement);
		if (statement.equals("INSERT")) {
			btnUpdate.setText(LocalizedText.getLocalizedString("LBL_PERFORM_UPDATE_IF_INSERT_FAILS"));
		}
		else if (statement.equals("UPDATE")) {
			btnUpdate.setText(LocalizedText.getLocalizedString("LBL_PERFORM_INSERT_IF_UPDATE_FAILS"));
		}
		else if (statement.equals("DELETE")) {
			btnUpdate.setEnabled(false);
		}
		else {
			selectedTreeItem.setImage(ImageManager.imgLoop16);
			
			cmbTableName.setText(LocalizedText.getLocalizedString("EMPTY_COMBO"));
			btnUpdate.setEnabled(false);
			lblTableName.setEnabled(false);
			cmbTableName.setEnabled(false);
		}
		// Applied after the branches above, so the saved flag replaces the checked default given
		// at creation.
		btnUpdate.setSelection(loop.getOnStatementErrorInsertUpdate());
		
		tabItemRecordProperties.setControl(sp);
		compCenter.layout();
		Utils.changeStyles(compCenter);
	}
	
	/**
	 * Builds the filter tab: either all records, or records without errors and/or records with
	 * chosen error types, picked from a table. The loop's error type list holds "NONE" for the
	 * no-errors option and one code per ticked row; a null or empty list means all records.
	 */
	private void showRulesProcessing(TabFolder tabFolder) 
	{ 
		TabItem tabItemRules = new TabItem(tabFolder, SWT.NONE);
		tabItemRules.setText(LocalizedText.getLocalizedString("FILTER_OPTS"));
		tabItemRules.setImage(ImageManager.imgViewerIcon16);
		
		loop = (Loop) DataProvider.getSelectedItem();
		if (loop == null) return;
		
		String recType = loop.getType() != null ? loop.getType() : "";
		
		// Without a record type there is nothing to filter on, so any saved error filter is
		// dropped and only the note and the all-records option are shown.
		if (recType.length() == 0) {
			loop.setErrorTypeList(new ArrayList());
		}
		
		// create the scrolled composite
		ScrolledComposite sp = new ScrolledComposite(tabFolder, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		
		Composite compCenter = new Composite(sp, SWT.NONE);
		compCenter.setLayout(new FormLayout());
		
		sp.setContent(compCenter);
		sp.setExpandHorizontal(true);
		sp.setExpandVertical(true);
		sp.setMinWidth(395);
		sp.setMinHeight(220);
		sp.getVerticalBar().setPageIncrement(200);
		
		btnAllRecords = new Button(compCenter, SWT.CHECK);
		btnAllRecords.setText(LocalizedText.getLocalizedString("BTN_INC_ALL_RECORDS_REGARDLESS_OF_ERRORS_DEFAULT"));
		
		lblDataValidationUsageMessage = new Label(compCenter, SWT.CENTER);
		lblDataValidationUsageMessage.setText(LocalizedText.getLocalizedString("LBL_NOTE_DATA_VALIDATION_NOT_ALLOWED"));
		lblDataValidationUsageMessage.setVisible(recType.length() == 0 ? true : false);
		
		btnNoErrors = new Button(compCenter, SWT.CHECK);
		btnNoErrors.setText(LocalizedText.getLocalizedString("BTN_INC_RECORDS_THAT_DONT_HAVE_ERRORS"));
		btnNoErrors.setEnabled(recType.length() > 0 ? true : false);
		btnNoErrors.setVisible(recType.length() > 0 ? true : false);
		
		btnSpecifyErrors = new Button(compCenter, SWT.CHECK);
		btnSpecifyErrors.setText(LocalizedText.getLocalizedString("BTN_INC_RECORDS_THAT_HAVE_FOLLOWING_ERRORS"));
		btnSpecifyErrors.setEnabled(recType.length() > 0 ? true : false);
		btnSpecifyErrors.setVisible(recType.length() > 0 ? true : false);
		
		// Behaves like a radio choice that clicking cannot turn off: it re-checks itself, clears
		// both other options, empties the error list and unticks every row.
		btnAllRecords.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				btnAllRecords.setSelection(true);
				btnNoErrors.setSelection(false);
				btnSpecifyErrors.setSelection(false);
				ruleTable.setEnabled(false);
				loop.setErrorTypeList(new ArrayList());

				for (int i = 0; i < ruleTable.getItemCount(); i++) {
					TableItem item = ruleTable.getItem(i);
					Button button = (Button) item.getData();
					button.setSelection(false);
				}
			}
		});
		
		// Keeps "NONE" at the head of the error list while checked. When checked it adds to the
		// list in place and stores it with setErrorTypeList, so a loop with no list gets a new
		// one. If both filter options end up off, "all records" is checked again.
		btnNoErrors.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				btnAllRecords.setSelection(false);
				
				if (btnNoErrors.getSelection()) {
		       		ArrayList rTypes = loop.getErrorTypeList();
		       		if (rTypes == null) {
		       			rTypes = new ArrayList();
		       		}
		       		if (!rTypes.contains("NONE")) {
		       			rTypes.add(0, "NONE");
		       		}
		       		loop.setErrorTypeList(rTypes);
				}
				else {
		       		ArrayList rTypes = loop.getErrorTypeList();
		       		if (rTypes == null) {
		       			rTypes = new ArrayList();
		       		}
		       		rTypes.remove("NONE");
		       		loop.setErrorTypeList(rTypes);
				}
				
				if (!btnNoErrors.getSelection() && !btnSpecifyErrors.getSelection()) {
					btnAllRecords.setSelection(true);
				}
			}
		});
		
		// Checking this option only enables the table and its row boxes; the error list changes
		// when a row is ticked. Unchecking it resets the list to just "NONE" when the no-errors
		// box is on, or to empty otherwise, and unticks every row. If neither option is left on,
		// all records is checked again.
		btnSpecifyErrors.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				btnAllRecords.setSelection(false);
				
				if (btnSpecifyErrors.getSelection()) {
					ruleTable.setEnabled(true);
					
					for (int i = 0; i < ruleTable.getItemCount(); i++) {
						TableItem item = ruleTable.getItem(i);
			            Button button = (Button) item.getData();
			            button.setEnabled(true);
					}
				}
				else {
					ruleTable.setEnabled(false);
					
					for (int i = 0; i < ruleTable.getItemCount(); i++) {
						TableItem item = ruleTable.getItem(i);
			            Button button = (Button) item.getData();
			            button.setEnabled(false);
					}
				}
				
				if (!btnSpecifyErrors.getSelection()) {
		       		ArrayList rTypes = new ArrayList();
		       		if (btnNoErrors.getSelection()) {
		       			rTypes.add("NONE");
		       		}
		       		loop.setErrorTypeList(rTypes);
		       		
		       		for (int i = 0; i < ruleTable.getItemCount(); i++) {
						TableItem item = ruleTable.getItem(i);
			            Button button = (Button) item.getData();
			            button.setSelection(false);
					}
				}
				
				if (!btnNoErrors.getSelection() && !btnSpecifyErrors.getSelection()) {
					btnAllRecords.setSelection(true);
				}
			}
		});
		
		ruleTable = new Table(compCenter, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		ruleTable.setLinesVisible(true);
		ruleTable.setHeaderVisible(true);
		
		// 1st column with Select data
		TableColumn column = new TableColumn(ruleTable, SWT.NONE);
		column.setText(LocalizedText.getLocalizedString("COL_SELECT"));
		column.setWidth(50);
		
		// 2nd column with the Error Type data
		column = new TableColumn(ruleTable, SWT.NONE);
		column.setText(LocalizedText.getLocalizedString("COL_ERR_TYPE"));
		column.setWidth(240);
		
		// Starts disabled; the specify-errors option or the load step below enables it.
		ruleTable.setEnabled(false);
		ruleTable.setVisible(recType.length() > 0 ? true : false);
		
		FormData dataAll = new FormData();
		dataAll.top = new FormAttachment(0, 10);
		dataAll.left = new FormAttachment(0, 10);
		dataAll.right = new FormAttachment(100, -10);
		btnAllRecords.setLayoutData(dataAll);
		
		dataAll = new FormData();
		dataAll.top = new FormAttachment(btnAllRecords, 8);
		dataAll.left = new FormAttachment(0, 10);
		dataAll.right = new FormAttachment(100, -10);
		dataAll.height = 30;
		lblDataValidationUsageMessage.setLayoutData(dataAll);
		
		FormData dataNone = new FormData();
		dataNone.top = new FormAttachment(lblDataValidationUsageMessage, 10);
		dataNone.left = new FormAttachment(0, 10);
		dataNone.right = new FormAttachment(100, -10);
		btnNoErrors.setLayoutData(dataNone);
		
		FormData dataSpecify = new FormData();
		dataSpecify.top = new FormAttachment(btnNoErrors, 6);
		dataSpecify.left = new FormAttachment(0, 10);
		dataSpecify.right = new FormAttachment(100, -10);
		btnSpecifyErrors.setLayoutData(dataSpecify);
		
		FormData data = new FormData();
		data.top = new FormAttachment(btnSpecifyErrors, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.height = 100;
		ruleTable.setLayoutData(data);
		
		// Adds one row per localized rule label, in the same order that setProperTypeForLoad uses
		// to map codes to row indexes.
		for (int i = 0; i < rules.length; i++) {

			TableItem item = new TableItem(ruleTable, SWT.NONE);

			TableEditor editor = new TableEditor(ruleTable);
			Button button = new Button(ruleTable, SWT.CHECK);
			button.setBackground(Session.getWhite());
			button.pack();
			
			// Each tick rebuilds the whole list: "NONE" first when the no-errors box is on, then
			// the code of each ticked row in table order. For example, no-errors on with rows 1
			// and 3 ticked gives ["NONE", "REQUIRED", "RANGE"].
			button.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					ArrayList rTypes = new ArrayList();
					if (btnNoErrors.getSelection()) {
						rTypes.add("NONE");
					}

					loop.setErrorTypeList(rTypes);

					for (int i = 0; i < ruleTable.getItemCount(); i++) {
						TableItem item = ruleTable.getItem(i);
						Button button = (Button) item.getData();
						if (button.getSelection()) {
							String errorType = item.getText(1);
							rTypes.add(getProperTypeForSave(errorType));
						}
					}
				}
			});
			
			// Storing the button as the row's data lets every listener reach a row's check box
			// through item.getData(); the editor centres the button in column 0 at its packed
			// width.
			item.setData(button);
			editor.minimumWidth = button.getSize().x;
			editor.horizontalAlignment = SWT.CENTER;
			editor.setEditor(button, item, 0);
			

			item.setText(1, rules[i]);	
		}
		
		// Restores the saved filter: "NONE" checks the no-errors option, and any other code checks
		// specify-errors, enables the table and ticks the matching row. A list holding only "NONE"
		// leaves the table disabled; a null or empty list selects all records.
		ArrayList rTypes = loop.getErrorTypeList();
		if (rTypes != null && rTypes.size() > 0) {
			// loop through the saved error types and check the matching rule boxes
			for (int i = 0; i < rTypes.size(); i++) {
				String rule = (String)rTypes.get(i);
				if (rule.equals("NONE")) {
					btnNoErrors.setSelection(true);
					continue;
				}
				
				ruleTable.setEnabled(true);
				btnSpecifyErrors.setSelection(true);
				setProperTypeForLoad(rule);
			}
		}
		else {
			btnAllRecords.setSelection(true);
		}
		
		tabItemRules.setControl(sp);
		compCenter.layout(true);
		Utils.changeStyles(compCenter);
	}
	
	/**
	 * Collects every key of every map in the session's outbound table list as a table name; keys
	 * from one map come in HashMap iteration order. An empty result becomes the single EMPTY_COMBO
	 * placeholder, more than one name gets a SELECT prompt in front, and exactly one name is
	 * returned alone. For example, maps {A} and {B} give [SELECT, A, B].
	 */
	private String[] getTableNameComboValues() {
		ArrayList al = new ArrayList();
		
		ArrayList salesForceTable = (ArrayList)Session.getAttribute(Session.OUTBOUND_TABLE_LIST);
		
		if (salesForceTable != null) {
			for (int i = 0; i < salesForceTable.size(); i++) {
				HashMap value = (HashMap) salesForceTable.get(i);
				Iterator it = value.keySet().iterator();
				
				while (it.hasNext()) {
					al.add(it.next());
				}
			}
		}
		
		if (al.isEmpty()) {
			al.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		}
		else if (al.size() > 1) {
			al.add(0, LocalizedText.getLocalizedString("SELECT"));
		}
		
		return (String[]) al.toArray(new String[0]);
	}
	
	/**
	 * Applies a newly chosen record type: it shows or resets the filter tab, finds the matching
	 * Record, copies its data onto the loop, stores or clears the type and refreshes the tree
	 * node. A placeholder type resets the filter to all records and hides the error options.
	 */
	private void setRecordTypeSelection(String type) 
	{	
		if (type.equals(LocalizedText.getLocalizedString("SELECT")) || type.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
			btnNoErrors.setEnabled(false);
			
			lblDataValidationUsageMessage.setVisible(true);
			btnNoErrors.setSelection(false);
			
			btnSpecifyErrors.setEnabled(false);
			btnSpecifyErrors.setSelection(false);
			
			btnAllRecords.setSelection(true);
			loop.setErrorTypeList(new ArrayList());
			
			for (int i = 0; i < ruleTable.getItemCount(); i++) {
				TableItem item = ruleTable.getItem(i);
				item.setGrayed(true);
	            Button button = (Button) item.getData();
	            button.setSelection(false);
	            button.setEnabled(false);
			}
			
			ruleTable.setEnabled(false);
			
			btnNoErrors.setVisible(false);
			btnSpecifyErrors.setVisible(false);
			
			ruleTable.setVisible(false);
		}
		else {
			// make the regular rules pane visible 
			lblDataValidationUsageMessage.setVisible(false);
			btnNoErrors.setEnabled(true);
			btnSpecifyErrors.setEnabled(true);
			
			btnNoErrors.setVisible(true);
			btnSpecifyErrors.setVisible(true);
			
			ruleTable.setVisible(true);
		}
		
		com.norsalor.bridgegate.Record matchedItem = null;
		
		// Tries the model list at the combo index first, accepting that entry only when its type
		// equals the requested one. An exception or a mismatch falls back to
		// DataProvider.getRecordByType and finally to a new Record, so matchedItem is never null
		// below.
		int selectedType = cmbInboundRecordType.getSelectionIndex();
		if (selectedType != -1) {
			try {
				matchedItem = (com.norsalor.bridgegate.Record) inboundRecordModel.get(selectedType);
				if (!matchedItem.getRecordType().equals(type)) {
					matchedItem = null;
				}
			} catch (Exception e) {}
		}
		if (matchedItem == null) {
			matchedItem = DataProvider.getRecordByType(type);
		}
		if (matchedItem == null) {
			matchedItem = new com.norsalor.bridgegate.Record();
		}
		
		String inboundRecordType = matchedItem.getRecordType();
		
		// Each change copies the matched record's parent string (queried with "NONE"), marks the
		// loop as mapped and clears its file type.
		loop.setParentString(matchedItem.getParentString("NONE"));
		loop.hasMapping = true;
		loop.setFileType(null);
		
		// A record without a type, such as the fallback new Record, leaves the loop untyped with
		// the plain loop icon.
		if (inboundRecordType == null || inboundRecordType.equals("")) {
			loop.setType(null);
			selectedTreeItem.setImage(ImageManager.imgLoop16);
		}
		else {
			loop.setType(type);
			selectedTreeItem.setImage(ImageManager.imgCustomDBField16);
		}
		
		// if header, set the header field for the OTM
		if (OutboundController.isHeader() && selectedTreeItem.getParentItem() == null) {
			otMaint.setHeaderLoop(loop);
		}
		// if trailer, set the trailer field for the OTM
		if (OutboundController.isTrailer() && selectedTreeItem.getParentItem() == null) {
			otMaint.setTrailerLoop(loop);
		}
		
		// finally update the tree item
		selectedTreeItem.setText(loop.toString());
	}
	
	/**
	 * Ticks the row whose index matches a saved code; indexes 0 to 10 follow the order of rules,
	 * and an unknown code ticks nothing. For example, "RANGE" ticks row 3.
	 */
	private void setProperTypeForLoad(String val) {
		if (val.equals("MAX_LOOPS")) {
			TableItem item = ruleTable.getItem(0);
            Button button = (Button) item.getData();
            button.setSelection(true);
		}
		else if (val.equals("REQUIRED")) {
			TableItem item = ruleTable.getItem(1);
            Button button = (Button) item.getData();
            button.setSelection(true);
		}
		else if (val.equals("LENGTH")) {
			TableItem item = ruleTable.getItem(2);
            Button button = (Button) item.getData();
            button.setSelection(true);
		}
		else if (val.equals("RANGE")) {
			TableItem item = ruleTable.getItem(3);
            Button button = (Button) item.getData();
            button.setSelection(true);
		}
		else if (val.equals("DATE_RANGE")) {
			TableItem item = ruleTable.getItem(4);
            Button button = (Button) item.getData();
            button.setSelection(true);
		}
		else if (val.equals("REGULAR_EXPRESSION")) {
			TableItem item = ruleTable.getItem(5);
            Button button = (Button) item.getData();
            button.setSelection(true);
		}
		else if (val.equals("DATE_INT")) {
			TableItem item = ruleTable.getItem(6);
            Button button = (Button) item.getData();
            button.setSelection(true);
		}
		else if (val.equals("LIST_CONDITIONAL")) {
			TableItem item = ruleTable.getItem(7);
            Button button = (Button) item.getData();
            button.setSelection(true);
		}
		else if (val.equals("EXCLUSION")) {
			TableItem item = ruleTable.getItem(8);
            Button button = (Button) item.getData();
            button.setSelection(true);
		}
		else if (val.equals("CONDITIONAL")) {
			TableItem item = ruleTable.getItem(9);
            Button button = (Button) item.getData();
            button.setSelection(true);
		}
		else if (val.equals("PAIRING")) {
			TableItem item = ruleTable.getItem(10);
            Button button = (Button) item.getData();
            button.setSelection(true);
		}
	}
	
	/**
	 * Reverse of setProperTypeForLoad: maps a row's localized label back to its stored code by
	 * comparing it against the same keys used to build rules. A label that matches none of them
	 * returns an empty string.
	 */
	private String getProperTypeForSave(String errorType) {
		if (errorType.equals(LocalizedText.getLocalizedString("RUL_MAX_LOOP_ERR"))) {
			return "MAX_LOOPS";
		}
		else if (errorType.equals(LocalizedText.getLocalizedString("RUL_REQ_REC_FLD_MISSING"))) {
			return "REQUIRED";
		}
		else if (errorType.equals(LocalizedText.getLocalizedString("RUL_MIN_MAX_FLD_LENGTH_ERR"))) {
			return "LENGTH";
		}
		else if (errorType.equals(LocalizedText.getLocalizedString("RUL_FLD_RANGE_MIN_MAX_LENGTH_ERR"))) {
			return "RANGE";
		}
		else if (errorType.equals(LocalizedText.getLocalizedString("RUL_DATE_RANGE_MIN_MAX_ERR"))) {
			return "DATE_RANGE";
		}
		else if (errorType.equals(LocalizedText.getLocalizedString("RUL_REG_EXPR_ERR"))) {
			return "REGULAR_EXPRESSION";
		}
		else if (errorType.equals(LocalizedText.getLocalizedString("RUL_FLD_TYPE_MISMATCH_ERR"))) {
			return "DATE_INT";
		}
		else if (errorType.equals(LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_COND_LIST"))) {
			return "LIST_CONDITIONAL";
		}
		else if (errorType.equals(LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_EXCLUSION"))) {
			return "EXCLUSION";
		}
		else if (errorType.equals(LocalizedText.getLocalizedString("RUL_SIT_FLS_RULE_ERR_COND"))) {
			return "CONDITIONAL";
		}
		else if (errorType.equals(LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_PAIRING"))) {
			return "PAIRING";
		}
		
		return "";
	}
	
	/**
	 * Stores the chosen statement, or null for loop only, then sets the tree icon and which
	 * controls apply. INSERT and UPDATE enable the table name and relabel the fallback box, DELETE
	 * disables them, and loop only also shows the EMPTY_COMBO placeholder in the table combo. The
	 * loop's table name itself is not cleared here.
	 */
	private void saveStatementType() 
	{	
		try {
			String type = cmbStatementType.getText();
			
			if (type.equals(LocalizedText.getLocalizedString("LBL_LOOP_ONLY"))) {
				loop.setStatement(null);
			}
			else {
				loop.setStatement(type);
			}
			
			//update tree
			selectedTreeItem.setText(loop.toString());
			
			if (type.equals("INSERT")) {
				selectedTreeItem.setImage(ImageManager.imgCustomDBField16);
				
				btnUpdate.setText(LocalizedText.getLocalizedString("LBL_PERFORM_UPDATE_IF_INSERT_FAILS"));
				btnUpdate.setEnabled(true);
				lblTableName.setEnabled(true);
				cmbTableName.setEnabled(true);
			}
			else if (type.equals("UPDATE")) {
				selectedTreeItem.setImage(ImageManager.imgCustomDBField16);
				
				btnUpdate.setText(LocalizedText.getLocalizedString("LBL_PERFORM_INSERT_IF_UPDATE_FAILS"));
				btnUpdate.setEnabled(true);
				lblTableName.setEnabled(true);
				cmbTableName.setEnabled(true);
			}
			else if (type.equals("DELETE")) {
				selectedTreeItem.setImage(ImageManager.imgCustomDBField16);

				btnUpdate.setEnabled(false);
				lblTableName.setEnabled(false);
				cmbTableName.setEnabled(false);
			}
			else {
				selectedTreeItem.setImage(ImageManager.imgLoop16);
				
				cmbTableName.setText(LocalizedText.getLocalizedString("EMPTY_COMBO"));
				
				btnUpdate.setEnabled(false);
				lblTableName.setEnabled(false);
				cmbTableName.setEnabled(false);
			}
		} catch (Throwable e) {
			new ExceptionScreen(e);
		}
	}
	
	/**
	 * Localized labels for the error-type rows. As an instance field initializer it is filled
	 * before the constructor body runs, so showRulesProcessing can read it even though it is
	 * declared last. Its order must match the indexes in setProperTypeForLoad, and its keys must
	 * match those in getProperTypeForSave.
	 */
	String[] rules = new String[] {
			LocalizedText.getLocalizedString("RUL_MAX_LOOP_ERR"),
			LocalizedText.getLocalizedString("RUL_REQ_REC_FLD_MISSING"),
			LocalizedText.getLocalizedString("RUL_MIN_MAX_FLD_LENGTH_ERR"),
			LocalizedText.getLocalizedString("RUL_FLD_RANGE_MIN_MAX_LENGTH_ERR"),
			LocalizedText.getLocalizedString("RUL_DATE_RANGE_MIN_MAX_ERR"),
			LocalizedText.getLocalizedString("RUL_REG_EXPR_ERR"),
			LocalizedText.getLocalizedString("RUL_FLD_TYPE_MISMATCH_ERR"),
			LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_COND_LIST"),
			LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_EXCLUSION"),
			LocalizedText.getLocalizedString("RUL_SIT_FLS_RULE_ERR_COND"),
			LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_PAIRING")
	};
	
}
