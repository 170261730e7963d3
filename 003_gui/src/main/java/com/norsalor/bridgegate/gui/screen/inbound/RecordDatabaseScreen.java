/*
 * Builds the two-tab editor for one database record of an inbound template. The first tab edits
 * the record's name, data connection, root-query flag and single WHERE clause with its dynamic
 * values; the second tab edits the record's sub query links. The constructor reads the selected
 * tree item and record, builds both tabs in that order, then adds a help pane whose share of the
 * sash comes from a saved position. Every selection or focus-lost listener writes straight into
 * shared model objects: the record, the Field behind lastSelectedDynamicClauseItem, or
 * selectedQueryLink. Combos carry localized SELECT and EMPTY_COMBO placeholder entries, which the
 * listeners turn back into null in the model.
 */
package com.norsalor.bridgegate.gui.screen.inbound;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Clause;
import com.norsalor.bridgegate.DatabaseDataHandler;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.QueryLink;
import com.norsalor.bridgegate.db.DBColumn;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.DatabaseMetaDataViewerDialog;
import com.norsalor.bridgegate.gui.comp.DatabaseNavigatorDialog;
import com.norsalor.bridgegate.gui.comp.DatabaseSQLPreviewDialog;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard1;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/** Screen for displaying / capturing database record properties
 */
public class RecordDatabaseScreen extends InboundScreenBase {
  /**
   * Parent shell for the message boxes, read from the Session attribute SHELL in the constructor.
   */
  Shell shell;
  /**
   * Record being edited, assigned from DataProvider.getSelectedItem() when the properties tab is
   * built; nearly every listener on both tabs writes into this object.
   */
  public com.norsalor.bridgegate.Record record;

  BridgeGateController bc = BridgeGateController.getInstance();

	/**
	 * Tree node of the edited record. Its parent decides whether the record is top level, and its
	 * ancestors are walked to offer record types and map names for clause values and query links.
	 */
	TreeItem recordTreeItem = null;

  /**
   * Lists the Field entries of the WHERE clause; lastSelectedDynamicClauseItem is set by
   * selectDynamicClauseValue and is null when nothing is selected, so the clause editors read it
   * only while they are enabled.
   */
  public Tree dynamicClauseTree;
  public TreeItem lastSelectedDynamicClauseItem;

  /**
   * Lists the record's QueryLink objects; selectSubQueryLink keeps selectedSubQueryTreeItem and
   * selectedQueryLink in step with the tree selection, and the sub query listeners write into that
   * link and refresh that item's label.
   */
  public Tree subQueryTree;
  public TreeItem selectedSubQueryTreeItem;
  QueryLink selectedQueryLink;

  String[] tableNames, recordNames;
  String parentString;

  Label lblClauseName,
  lblClauseFieldType,
  lblClauseRecordType,
  lblClauseMapName,
  lblClausePattern;

  public Text txtName,
  txtQuery,
  txtClauseName,
  txtClausePattern;

  public Combo cmbDataConnection,
  cmbClauseFieldType,
  cmbClauseRecordType,
  cmbClauseMapName;

  Button btnRootQuery,
  btnDatabaseViewer,
  btnClausePattern,
  btnGenerateSQL,
  btnClauseSessionMapName,
  btnDbNavigator;

  /**
   * Field list of the record's first clause, held by reference so Fields added here appear in the
   * clause; it is attached again whenever the query text rebuilds the clause.
   */
  ArrayList clauseFieldList;

  /**
   * Reassigned by showSubQueryScreen, so after construction it refers to the sub query tab's
   * composite rather than the properties tab's.
   */
  Composite centerComposite;

  /**
   * The record's own query link list; showSubQueryScreen creates and attaches an empty one when
   * the record has none.
   */
  ArrayList queryLinks;

  Combo cmbSubQueryTableName,
  cmbSubQueryColumnName,
  cmbSubQueryComparator,
  cmbSubQueryRecordType,
  cmbSubQueryMapName;

  Text txtSubQueryValue;

  Label lblSubQueryTableName,
  lblSubQueryColumnName,
  lblSubQueryComparator,
  lblSubQueryRecordType,
  lblSubQueryMapName,
  lblSubQueryValue;

  Button btnSubQueryQuoteData;

  /**
   * True when the record's tree item has no parent or its parent carries a String rather than a
   * record; the same test enables the root-query checkbox and picks the sub query tab layout.
   */
  boolean isTopLevel = false;
  /** The constructor for the record screen of a Database Template.
   */
  public RecordDatabaseScreen (Tree tree, TreeItem item, SashForm centerSash) {
	  // Builds the properties tab and then the sub query tab; the order matters because
	  // showRecordPropertiesScreen assigns record, which showSubQueryScreen reads to get the query
	  // links.
	  super();
	  System.out.println("<RecordDatabaseScreen> loading...");
	  shell = (Shell) Session.getAttribute("SHELL");
	  // The selected tree item must be non-null here, since its image is set on the next line and
	  // the later top-level tests and ancestor walks all start from it.
	  recordTreeItem = DataProvider.getSelectedTreeItem();
	  recordTreeItem.setImage(ImageManager.imgCustomDBField16);
	  if (recordTreeItem.getParentItem() == null || recordTreeItem.getParentItem().getData() instanceof String) {
		  isTopLevel = true;
	  }

	  TabFolder tabFolder = new TabFolder(centerSash, SWT.TOP);

	  showRecordPropertiesScreen(tabFolder);
	  showSubQueryScreen(tabFolder);


	  // The registry key stores the help pane's size; getHelpScreenPosition falls back to "35",
	  // giving weights of 65 for the tabs and 35 for help, and any stored percentage y gives 100-y
	  // and y.
	  String registryKey = "/bridgegate/client/4.0/inbound/RecordDatabaseScreen";
	  Utils.createHelpScreen(centerSash, "/Workbench/screens/inbound/databaserecord.html", registryKey, true);

	  int y = Utils.getHelpScreenPosition(registryKey, "35");
	  centerSash.setWeights(new int[] {100-y, y});

	  // Applies the shared styling to the whole sash, including both tabs and the help pane built
	  // above.
	  Utils.changeStyles(centerSash);    
  }



  /** Show the Database Record Properties tab
   */
  private void showRecordPropertiesScreen(TabFolder tabFolder) {

	  // Builds the properties tab: widgets and listeners first, then the form layout, then loads
	  // the clause list and fills the dynamic value tree from it.
	  TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
	  tabItem.setText(LocalizedText.getLocalizedString("LBL_REC_PROP"));
	  tabItem.setImage(ImageManager.imgViewerIcon16);

	  // Assigns the shared record field; the listeners created below all capture this instance.
	  record = (com.norsalor.bridgegate.Record) DataProvider.getSelectedItem();

	  // The scroller stretches its content to the viewport and shows scroll bars once the viewport
	  // drops below 325 by 425 pixels.
	  ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
	  centerComposite = new Composite(scroller, SWT.NULL);
	  centerComposite.setLayout(new FormLayout());
	  scroller.setContent(centerComposite);
	  scroller.setExpandHorizontal(true);
	  scroller.setExpandVertical(true);
	  scroller.setMinWidth(325);
	  scroller.setMinHeight(425);

	  Label lblName = new Label(centerComposite, SWT.NULL);
	  lblName.setText(LocalizedText.getLocalizedString("LBL_REC_NAME"));
	  txtName = new Text(centerComposite, SWT.BORDER);
	  String name = record.getName();
	  // A missing or empty stored name is shown as the localized UNNAMED text; the record itself
	  // is not changed until the field loses focus.
	  if (name == null || name.equals("")) name = LocalizedText.getLocalizedString("UNNAMED");
	  txtName.setText(name);
	  txtName.addFocusListener(new FocusAdapter() {
		  // Saves the name on focus loss. A name with a slash shows a warning and returns without
		  // saving, leaving the typed text in place; otherwise the name goes through
		  // DataProvider.setRecordName and the field is reset from record.getName() so it shows
		  // whatever name the record now holds.
		  public void focusLost(FocusEvent event) {
			  try {
				  /* Record names may not contain / */
				  String name = txtName.getText();
				  // An emptied field is saved as the localized UNNAMED text rather than as an
				  // empty name.
				  if (name.equals("")) name = LocalizedText.getLocalizedString("UNNAMED");
				  if (name.indexOf("/") != -1) {
					  MessageBox box = new MessageBox(shell, SWT.OK);
					  box.setMessage(LocalizedText.getLocalizedString("BOX_RECORD_NAME_INVALID"));
					  box.setText(LocalizedText.getLocalizedString("BOX_WARN"));
					  box.open();
					  return;
				  }
				  DataProvider.setRecordName(recordTreeItem, name, record, parentString, recordTreeItem);
				  txtName.setText(record.getName());
			  } catch (Throwable t) {
				  new ExceptionScreen(t);
			  }
		  }
	  });

	  Label lblDataConnection = new Label(centerComposite, SWT.NULL);
	  lblDataConnection.setText(LocalizedText.getLocalizedString("LBL_DATA_CONN"));
	  cmbDataConnection = new Combo(centerComposite, SWT.BORDER);


	  // Items come from the inbound database connections known to the Session; the stored
	  // connection is matched against them below.
	  cmbDataConnection.setItems(Session.getDatabaseDataConnections("IN"));
	  String conn = record.getDataConnection();
	  // A null stored connection just selects the first item. A stored name missing from the list
	  // is still shown: the first item is selected, an EMPTY_COMBO placeholder there is replaced
	  // by SELECT at index 0, and the stored name is inserted at index 1. For example items
	  // [EMPTY_COMBO] with stored "X" become [SELECT, X] showing X.
	  if (conn == null) {
		  cmbDataConnection.select(0);
	  } else {
		  if (cmbDataConnection.indexOf(conn) == -1) {
			  if (cmbDataConnection.getItemCount() > 0) {
				  cmbDataConnection.select(0);
				  String s = cmbDataConnection.getText();
				  if (LocalizedText.getLocalizedString("EMPTY_COMBO").equals(s)) {
					  cmbDataConnection.remove(LocalizedText.getLocalizedString("EMPTY_COMBO"));
					  cmbDataConnection.add(LocalizedText.getLocalizedString("SELECT"), 0);
				  }
			  }
			  cmbDataConnection.add(conn, 1);      
			  cmbDataConnection.setText(conn);      
		  } else {
			  cmbDataConnection.setText(conn);      
		  }
	  }

	  /* Store the data connection name at the Database Record level */
	  cmbDataConnection.addListener(SWT.Selection, new Listener() {
		  // Clears the record's connection first, so choosing either placeholder leaves it null;
		  // any other text is stored as the record-level connection name.
		  public void handleEvent(Event event) {
			  try {
				  record.setDataConnection(null);
				  String con = cmbDataConnection.getText();
				  if (con.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) ||
						  con.equals(LocalizedText.getLocalizedString("SELECT"))) {
					  return;
				  }
				  record.setDataConnection(con);
			  } catch (Throwable t) {
				  new ExceptionScreen(t);
				  return;
			  }
		  }
	  });

	  cmbDataConnection.addFocusListener(new FocusAdapter() {
		  // The combo is editable, so focus loss repeats the selection logic for typed text; an
		  // empty typed string is stored as an empty name rather than null.
		  public void focusLost(FocusEvent event) {
			  try {
				  record.setDataConnection(null);
				  String con = cmbDataConnection.getText();
				  if (con.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) ||
						  con.equals(LocalizedText.getLocalizedString("SELECT"))) {
					  return;
				  }
				  record.setDataConnection(con);
			  } catch (Throwable t) {
				  new ExceptionScreen(t);
			  }
		  }
	  });

	  /* Store the database root record type selection */
	  btnRootQuery = new Button(centerComposite, SWT.CHECK);
	  btnRootQuery.setText(LocalizedText.getLocalizedString("LBL_MAKE_ROOT_QUERY"));
	  // The checkbox starts ticked when DataProvider reports this record's type as the root type,
	  // and it is enabled only for top-level records.
	  btnRootQuery.setSelection(DataProvider.isRootRecordType(record.getRecordType()));
	  btnRootQuery.setEnabled(recordTreeItem.getParentItem() == null || recordTreeItem.getParentItem().getData() instanceof String);
	  btnRootQuery.addListener(SWT.Selection, new Listener() {
		  public void handleEvent(Event event) {
			  try {
				  // Unticking clears the root type only when this record's type is the current
				  // root, so it never wipes a root chosen for another record type.
				  if (btnRootQuery.getSelection()) {
					  DataProvider.setRootRecordType(record.getRecordType());
				  } else if (DataProvider.isRootRecordType(record.getRecordType())) {
					  DataProvider.setRootRecordType(null);
				  }
			  } catch (Throwable t) {
				  new ExceptionScreen(t);
				  return;
			  }
		  }
	  });

	  /* Create a button for accessing the database navigator dialog */
	  btnDbNavigator = new Button(centerComposite, SWT.PUSH);
	  btnDbNavigator.setImage(ImageManager.imgCustomDBField16);
	  btnDbNavigator.setText(LocalizedText.getLocalizedString("DB_NAV_BUTTON"));
	  btnDbNavigator.addListener(SWT.Selection, new Listener() {
		  // Picks the connection for the navigator: the record-level combo if it holds a real
		  // name, else the template properties screen's combo, else the localized SELECT text. For
		  // example record combo SELECT and template combo "Sales" opens the navigator on "Sales".
		  public void handleEvent(Event event) {
			  try {
				  String pdcName = LocalizedText.getLocalizedString("SELECT");
				  /* First check the Database Record Properties name */
				  String recordLevelPDC = cmbDataConnection.getText();
				  if (recordLevelPDC == null || recordLevelPDC.trim().equals("") || recordLevelPDC.equals(LocalizedText.getLocalizedString("SELECT")) || recordLevelPDC.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
					  /* No Database Record Properties name. So try the Template properties */
					  ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
					  // The current sash is cast to InboundSash to reach the template properties
					  // screen, so this button assumes an inbound template is open.
					  InboundSash inboundSash = (InboundSash) currentSash;
					  String templateLevelPDC = inboundSash.templatePropertiesScreen.cmbDataConnection.getText();
					  if (templateLevelPDC != null && !templateLevelPDC.trim().equals("") && !templateLevelPDC.equals(LocalizedText.getLocalizedString("SELECT")) && !templateLevelPDC.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
						  pdcName = templateLevelPDC;
					  }
				  } else {
					  pdcName = recordLevelPDC;
				  }
				  new DatabaseNavigatorDialog(DatabaseNavigatorDialog.INBOUND_RECORD_SCREEN, pdcName);
			  } catch (Throwable t) {
				  new ExceptionScreen(t);
			  }
		  }
	  });

	  /* Create a button for accessing the database metadata dialog */
	  btnDatabaseViewer = new Button(centerComposite, SWT.PUSH);
	  btnDatabaseViewer.setImage(ImageManager.imgCustomDBField16);
	  btnDatabaseViewer.setText(LocalizedText.getLocalizedString("LBL_DATABASE_VIEWER"));
	  btnDatabaseViewer.addListener(SWT.Selection, new Listener() {
		  // Uses the captions of the template screen's two connect buttons as the connection
		  // state: if either shows its disconnect caption the metadata viewer opens, otherwise an
		  // error box says no database is connected.
		  public void handleEvent(Event event) {
			  try {
				  ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
				  InboundSash inboundSash = (InboundSash) currentSash;
				  if (inboundSash.templatePropertiesScreen.btnConnect.getText().equals(LocalizedText.getLocalizedString("BTN_DISCONN_FROM_DB")) ||
						  inboundSash.templatePropertiesScreen.btnSFConnect.getText().equals(LocalizedText.getLocalizedString("BTN_DISCONN_FROM_SALEFORCE"))) {
					  new DatabaseMetaDataViewerDialog(DatabaseMetaDataViewerDialog.INBOUND_RECORD_SCREEN, null);
				  } else {
					  MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					  box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_ARE_NOT_CONNECTED_TO_DATABASE"));
					  box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					  box.open();
					  return;
				  }
			  } catch (Throwable t) {
				  new ExceptionScreen(t);
			  }
		  }
	  });

	  /* Create a button for generating SQL preview */
	  btnGenerateSQL = new Button(centerComposite, SWT.PUSH);
	  btnGenerateSQL.setText(LocalizedText.getLocalizedString("BTN_PREVIEW_SQL"));
	  btnGenerateSQL.setVisible(isTopLevel);
	  btnGenerateSQL.addListener(SWT.Selection, new Listener() {
		  public void handleEvent(Event event) {
			  try {

				  /* Rebuild the template maintenance before generating the query */
				  InboundController.reconstructInboundTemplateMaintenance();

				  // The generated SQL has its core substrings expanded; a result containing "not
				  // set properly" is treated as an error message and shown in a box instead of the
				  // preview dialog.
				  String sql = DatabaseDataHandler.generateQry(record);
				  sql = LocalizedText.expandCoreSubString(sql);
				  if (sql != null && sql.indexOf("not set properly") != -1) {
					  MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					  box.setMessage(LocalizedText.getLocalizedString("BOX_UNABLE_TO_PRODUCE_SQL_PREVIEW") + "\n\n" + sql);
					  box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					  box.open();
					  return;
				  }
				  new DatabaseSQLPreviewDialog(sql);
			  } catch (Exception e) {
				  // Any failure while rebuilding or generating prints the stack trace and shows
				  // the exception message under the localized preview error text.
				  e.printStackTrace();
				  MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				  box.setMessage(LocalizedText.getLocalizedString("BOX_UNABLE_TO_PRODUCE_SQL_PREVIEW") + "\n\n" + e.getMessage());
				  box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				  box.open();
				  return;
			  }
		  }
	  });


	  txtQuery = new Text(centerComposite, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
	  // The field starts with the localized hint text; the focus listener treats any text that
	  // still contains the hint as an empty clause.
	  txtQuery.setText(LocalizedText.getLocalizedString("MSG_DATABASE_WHERE_CLAUSE"));
	  txtQuery.addFocusListener(new FocusAdapter() {
		  // Each focus loss replaces the record's clause list with a fresh single WHERE Clause
		  // holding the typed text, sets the query type to SELECT, and reattaches clauseFieldList
		  // so the dynamic values survive the rebuild.
		  public void focusLost(FocusEvent event) {
			  try {
				  record.setQueryType("SELECT");
				  String _clause = txtQuery.getText();
				  if (_clause.indexOf(LocalizedText.getLocalizedString("MSG_DATABASE_WHERE_CLAUSE")) != -1) {
					  _clause = "";       
				  }
				  Clause clause = new Clause("WHERE", _clause);
				  ArrayList list = new ArrayList();
				  list.add(clause);
				  record.setClauseList(list);
				  clause.setFieldList(clauseFieldList);
			  } catch (Throwable t) {
				  new ExceptionScreen(t);
			  }
		  }
	  });

	  Label lblDynamicClauseValues = new Label(centerComposite, SWT.NULL);
	  lblDynamicClauseValues.setText(LocalizedText.getLocalizedString("LBL_DYNAMIC_WHERE_CLAUSE_VALUES"));

	  dynamicClauseTree = new Tree(centerComposite, SWT.BORDER);
	  // The popup menu is built from the record's current WHERE clause; it is rebuilt on every
	  // right click (button 3) so it reflects clause changes made since.
	  dynamicClauseTree.setMenu(MenubarManager.getInboundDatabaseRecordDynamicClausePopupMenu(dynamicClauseTree, record.getWhereClause()));
	  dynamicClauseTree.addListener(SWT.Selection, new Listener () {
		  public void handleEvent (Event event) {
			  try {
				  selectDynamicClauseValue();
			  } catch (Throwable t) {
				  new ExceptionScreen(t);
			  }
		  }
	  });
	  dynamicClauseTree.addMouseListener(new MouseAdapter() {
		  public void mouseDown(MouseEvent e) {
			  int i = e.button;
			  if (i == 3) {
				  Menu menu = MenubarManager.getInboundDatabaseRecordDynamicClausePopupMenu(dynamicClauseTree, record.getWhereClause());
				  dynamicClauseTree.setMenu(menu);
			  }
		  }
	  });

	  lblClauseName = new Label(centerComposite, SWT.NULL);
	  lblClauseName.setText(LocalizedText.getLocalizedString("LBL_NAME"));
	  lblClauseName.setEnabled(false);
	  txtClauseName = new Text(centerComposite, SWT.BORDER);
	  txtClauseName.setEnabled(false);
	  txtClauseName.addFocusListener(new FocusAdapter() {
		  public void focusLost(FocusEvent event) {
			  try {
				  // A blank name shows an error and is not saved. Otherwise the name is wrapped in
				  // percent signs at both ends before it is stored and shown, for example "custId"
				  // becomes "%custId%" and "%a" becomes "%a%".
				  String argName = txtClauseName.getText();
				  if (argName.trim().length() <= 0) {
					  MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					  box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_A_NAME_FOR_THE_DYNAMIC_CLAUSE_VALUE"));
					  box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					  box.open();
					  return;
				  }
				  if (!argName.startsWith("%")) {
					  argName = "%" + argName;
				  }
				  if (!argName.endsWith("%")) {
					  argName = argName + "%";
				  }
				  Field field = (Field) lastSelectedDynamicClauseItem.getData();
				  field.setArgName(argName);
				  lastSelectedDynamicClauseItem.setText(argName);
			  } catch (Throwable t) {
				  new ExceptionScreen(t);
			  }
		  }
	  });

	  lblClauseFieldType = new Label(centerComposite, SWT.NULL);
	  lblClauseFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
	  lblClauseFieldType.setEnabled(false);
	  // Read-only list of localized field types with CONSTANT removed, so a clause value can never
	  // be given that type here.
	  cmbClauseFieldType = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
	  cmbClauseFieldType.setEnabled(false);
	  cmbClauseFieldType.setItems(FieldType.getLocalizedFieldTypes());
	  cmbClauseFieldType.remove(LocalizedText.getLocalizedString("CONSTANT"));
	  cmbClauseFieldType.addListener(SWT.Selection, new Listener() {
		  public void handleEvent(Event event) {
			  try {
				  // The combo shows localized text, so it is turned into the core type first;
				  // ALPHA disables the pattern widgets and any other type enables them before the
				  // Field is updated.
				  String fieldType = cmbClauseFieldType.getText();
				  fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
				  if ("ALPHA".equals(fieldType)) {
					  lblClausePattern.setEnabled(false);
					  txtClausePattern.setEnabled(false);
					  btnClausePattern.setEnabled(false);
				  } else {
					  lblClausePattern.setEnabled(true);
					  txtClausePattern.setEnabled(true);
					  btnClausePattern.setEnabled(true);
				  }
				  Field field = (Field) lastSelectedDynamicClauseItem.getData();
				  field.setFieldType(fieldType);
			  } catch (Throwable t) {
				  new ExceptionScreen(t);
			  }
		  }
	  });

	  lblClauseRecordType = new Label(centerComposite, SWT.NULL);
	  lblClauseRecordType.setText(LocalizedText.getLocalizedString("LBL_REC_NAME"));
	  lblClauseRecordType.setEnabled(false);
	  cmbClauseRecordType = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
	  cmbClauseRecordType.setEnabled(false);
	  // Filled once here and again on each selection in selectDynamicClauseValue, since the
	  // offered record types come from the tree ancestors.
	  cmbClauseRecordType.setItems(getRecordTypesForDynamicClauseValue());
	  cmbClauseRecordType.addListener(SWT.Selection, new Listener() {
		  public void handleEvent(Event event) {
			  saveClauseRecordType();
		  }
	  });

	  lblClauseMapName = new Label(centerComposite, SWT.NULL);
	  lblClauseMapName.setText(LocalizedText.getLocalizedString("LBL_FLD_NM"));
	  lblClauseMapName.setEnabled(false);
	  cmbClauseMapName = new Combo(centerComposite, SWT.BORDER);
	  cmbClauseMapName.setEnabled(false);
	  cmbClauseMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
	  // Map names are saved on both selection and focus loss because the combo is editable and
	  // accepts typed names.
	  cmbClauseMapName.addListener(SWT.Selection, new Listener() {
		  public void handleEvent(Event event) {
			  saveClauseMapName();
		  }
	  });
	  cmbClauseMapName.addFocusListener(new FocusAdapter() {
		  public void focusLost(FocusEvent event) {
			  saveClauseMapName();
		  }
	  });

	  btnClauseSessionMapName = new Button(centerComposite, SWT.PUSH);
	  btnClauseSessionMapName.setText("...");
	  btnClauseSessionMapName.setEnabled(false);
	  btnClauseSessionMapName.addListener(SWT.Selection, new Listener() {
		  // Passes the selected Field and the map name combo to the session variable wizard under
		  // the keys OBJECT and TXT_REMOTE, with SOURCE set to INBOUND.
		  public void handleEvent(Event event) {
			  Field field = (Field) lastSelectedDynamicClauseItem.getData();
			  HashMap map = new HashMap();
			  map.put("SOURCE", "INBOUND");
			  map.put("OBJECT", field);
			  map.put("TXT_REMOTE", cmbClauseMapName);
			  new WFSessionVarWizard1(map);
		  }
	  });

	  lblClausePattern = new Label(centerComposite, SWT.NULL);
	  lblClausePattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
	  lblClausePattern.setEnabled(false);
	  txtClausePattern = new Text(centerComposite, SWT.BORDER);
	  txtClausePattern.setEnabled(false);
	  txtClausePattern.addFocusListener(new FocusAdapter() {
		  public void focusLost(FocusEvent event) {
			  try {
				  Field field = (Field) lastSelectedDynamicClauseItem.getData();
				  // An empty pattern is stored as null rather than as an empty string.
				  String pattern = txtClausePattern.getText();
				  if (pattern.equals("")) {
					  field.setPattern(null);
				  } else {
					  field.setPattern(pattern);
				  }
			  } catch (Throwable t) {
				  new ExceptionScreen(t);
			  }
		  }
	  });

	  btnClausePattern = new Button(centerComposite, SWT.PUSH);
	  btnClausePattern.setText("...");
	  btnClausePattern.setEnabled(false);
	  btnClausePattern.addListener(SWT.Selection, new Listener() {
		  public void handleEvent(Event event) {
			  try {
				  // Opens the builder that suits the core field type: DATE gets the date pattern
				  // dialog on the text field, INTEGER and FLOAT get the number dialog with a
				  // three-slot array whose first slot is the text field and the rest null; any
				  // other type opens nothing.
				  Field field = (Field) lastSelectedDynamicClauseItem.getData();
				  String fieldType = cmbClauseFieldType.getText();
				  fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
				  Control[] controls = new Control[3];
				  controls[0] = txtClausePattern;
				  if (fieldType.equals("DATE")) {
					  new DatePatternBuilderDialog(txtClausePattern, DatePatternBuilderDialog.INBOUND_DATABASE, field);
				  } else if (fieldType.equals("INTEGER")) {
					  new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.INBOUND_DATABASE_QUERY_FIELD, field);
				  } else if (fieldType.equals("FLOAT")) {
					  new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.INBOUND_DATABASE_QUERY_FIELD, field);
				  }
			  } catch (Throwable t) {
				  new ExceptionScreen(t);
			  }
		  }
	  });


	  // Form layout rows: labels sit 10 pixels from the left, inputs span from 130 pixels to 10
	  // short of the right edge, and each row hangs 8 pixels below the previous label.
	  FormData data = new FormData();

	  data = new FormData();
	  data.top = new FormAttachment(0, 10);
	  data.left = new FormAttachment(0, 10);
	  lblName.setLayoutData(data);
	  data = new FormData();
	  data.top = new FormAttachment(0, 10);
	  data.left = new FormAttachment(0, 130);
	  data.right = new FormAttachment(100, -10);
	  txtName.setLayoutData(data);

	  data = new FormData();
	  data.top = new FormAttachment(lblName, 8);
	  data.left = new FormAttachment(0, 10);
	  lblDataConnection.setLayoutData(data);
	  data = new FormData();
	  data.top = new FormAttachment(lblName, 8);
	  data.left = new FormAttachment(0, 130);
	  data.right = new FormAttachment(100, -10);
	  cmbDataConnection.setLayoutData(data);

	  data = new FormData();
	  data.top = new FormAttachment(lblDataConnection, 10);
	  data.left = new FormAttachment(0, 130);
	  data.right = new FormAttachment(100, -10);
	  btnRootQuery.setLayoutData(data);

	  data = new FormData();
	  data.top = new FormAttachment(btnRootQuery, 10);
	  data.left = new FormAttachment(0, 120);
	  data.right = new FormAttachment(100, -120);
	  // The navigator button is inset 120 pixels from both sides, so it narrows as the tab
	  // narrows.
	  btnDbNavigator.setLayoutData(data);

	  /* These buttons are hidden and disabled */
	  btnDatabaseViewer.setVisible(false);
	  // These two buttons still take part in the form: txtQuery attaches below btnDbNavigator, and
	  // neither hidden button is attached to, so hiding them leaves no gap.
	  btnDatabaseViewer.setEnabled(false);
	  btnGenerateSQL.setVisible(false);
	  btnGenerateSQL.setEnabled(false);

	  data = new FormData();
	  data.top = new FormAttachment(btnDbNavigator, 10);
	  data.left = new FormAttachment(0, 10);
	  data.right = new FormAttachment(100, -10);
	  data.height = 200;
	  // The query text area has a fixed 200-pixel height; the dynamic value tree below is fixed at
	  // 50.
	  txtQuery.setLayoutData(data);

	  
	  
	  data = new FormData();
	  data.top = new FormAttachment(txtQuery, 12);
	  data.left = new FormAttachment(0, 10);
	  lblDynamicClauseValues.setLayoutData(data);

	  data = new FormData();
	  data.top = new FormAttachment(lblDynamicClauseValues, 8);
	  data.left = new FormAttachment(0, 10);
	  data.right = new FormAttachment(100, -10);
	  data.height = 50;
	  dynamicClauseTree.setLayoutData(data);

	  data = new FormData();
	  data.top = new FormAttachment(dynamicClauseTree, 8);
	  data.left = new FormAttachment(0, 10);
	  lblClauseName.setLayoutData(data);
	  data = new FormData();
	  data.top = new FormAttachment(dynamicClauseTree, 8);
	  data.left = new FormAttachment(0, 130);
	  data.right = new FormAttachment(100, -10);
	  txtClauseName.setLayoutData(data);

	  data = new FormData();
	  data.top = new FormAttachment(lblClauseName, 8);
	  data.left = new FormAttachment(0, 10);
	  lblClauseFieldType.setLayoutData(data);
	  data = new FormData();
	  data.top = new FormAttachment(lblClauseName, 8);
	  data.left = new FormAttachment(0, 130);
	  data.right = new FormAttachment(100, -10);
	  cmbClauseFieldType.setLayoutData(data);

	  data = new FormData();
	  data.top = new FormAttachment(lblClauseFieldType, 8);
	  data.left = new FormAttachment(0, 10);
	  lblClauseRecordType.setLayoutData(data);
	  data = new FormData();
	  data.top = new FormAttachment(lblClauseFieldType, 8);
	  data.left = new FormAttachment(0, 130);
	  data.right = new FormAttachment(100, -10);
	  cmbClauseRecordType.setLayoutData(data);

	  data = new FormData();
	  data.top = new FormAttachment(lblClauseRecordType, 8);
	  data.left = new FormAttachment(0, 10);
	  lblClauseMapName.setLayoutData(data);
	  data = new FormData();
	  data.top = new FormAttachment(lblClauseRecordType, 8);
	  data.left = new FormAttachment(0, 130);
	  data.right = new FormAttachment(100, -40);
	  // The map name combo stops 40 pixels from the right edge, leaving room for the session
	  // button attached 1 pixel to its right.
	  cmbClauseMapName.setLayoutData(data);
	  data = new FormData();
	  data.top = new FormAttachment(lblClauseRecordType, 8);
	  data.left = new FormAttachment(cmbClauseMapName, 1);
	  data.right = new FormAttachment(100, -10);
	  data.height = 20;
	  btnClauseSessionMapName.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblClauseMapName, 8);
	  data.left = new FormAttachment(0, 10);
	  lblClausePattern.setLayoutData(data);
	  data = new FormData();
	  data.top = new FormAttachment(lblClauseMapName, 8);
	  data.left = new FormAttachment(0, 130);
	  data.right = new FormAttachment(100, -40);
	  txtClausePattern.setLayoutData(data);
	  data = new FormData();
	  data.top = new FormAttachment(lblClauseMapName, 8);
	  data.left = new FormAttachment(txtClausePattern, 1);
	  data.right = new FormAttachment(100, -10);
	  data.height = 20;
	  btnClausePattern.setLayoutData(data);

	  // Only the first clause is used. Its field list is created and attached when missing, and a
	  // non-blank clause value replaces the hint text after trimming.
	  ArrayList list = record.getClauseList();
	  if (list != null && list.size() > 0) {
		  Clause clause = (Clause) list.get(0);

		  /* If there is no field list then create a new one and "attach" it to the clause */
		  clauseFieldList = clause.getFieldList();
		  // The Clause and this screen share the same list object, so later additions through the
		  // tree show up in the clause.
		  if (clauseFieldList == null) {
			  clauseFieldList = new ArrayList();
			  clause.setFieldList(clauseFieldList);
		  }

		  String queryValue = clause.getValue();
		  if (queryValue != null && queryValue.trim().length() > 0) {
			  txtQuery.setText(queryValue.trim());
		  }
	  } else {
		  // With no clauses the record gets one empty WHERE clause, the SELECT query type and an
		  // empty field list, so afterwards the record always has a first clause with a field
		  // list.
		  Clause clause = new Clause("WHERE", "");
		  list = new ArrayList();
		  list.add(clause);
		  record.setClauseList(list);
		  record.setQueryType("SELECT");
		  clauseFieldList = new ArrayList();
		  clause.setFieldList(clauseFieldList);
	  }
	  // Requires clauseFieldList to be non-null, which both branches above guarantee.
	  populateDynamicClauseValues();

	  tabItem.setControl(scroller);
	  centerComposite.layout(true);
	  Utils.changeStyles(centerComposite);
  }

  /** Show the Database Sub Query tab
   */
  private void showSubQueryScreen(TabFolder tabFolder) {

	  // Builds the sub query tab; top-level records only get an explanatory label, the others get
	  // the link tree and its editors.
	  TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
	  tabItem.setText(LocalizedText.getLocalizedString("LBL_SUB_QUERY"));
	  tabItem.setImage(ImageManager.imgViewerIcon16);

	  ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
	  // Overwrites the field set by the properties tab; only this tab's composite is kept after
	  // construction.
	  centerComposite = new Composite(scroller, SWT.NULL);
	  centerComposite.setLayout(new FormLayout());
	  scroller.setContent(centerComposite);
	  scroller.setExpandHorizontal(true);
	  scroller.setExpandVertical(true);
	  scroller.setMinWidth(275);
	  scroller.setMinHeight(275);
	  FormData data = new FormData();

	  // For top-level records the method returns after the label, so subQueryTree and the sub
	  // query combos are never created and stay null.
	  if (recordTreeItem.getParentItem() == null ||  recordTreeItem.getParentItem().getData() instanceof String) {

		  Label lblName = new Label(centerComposite, SWT.CENTER);
		  lblName.setText(LocalizedText.getLocalizedString("MSG_SUB_QUERIES"));
		  data = new FormData();
		  data.top = new FormAttachment(0, 10);
		  data.left = new FormAttachment(0, 10);
		  data.right = new FormAttachment(100, -10);
		  data.height = 70;
		  lblName.setLayoutData(data);
		  tabItem.setControl(scroller);
		  centerComposite.layout();
		  return;
	  }

	  // Ensures the record owns a query link list so new links added through the tree menu have
	  // somewhere to go.
	  queryLinks = record.getQueryLinkList();
	  if (queryLinks == null) {
		  queryLinks = new ArrayList();
		  record.setQueryLinkList(queryLinks);
	  }

	  Label lblSubQuery = new Label(centerComposite, SWT.NULL);
	  lblSubQuery.setText(LocalizedText.getLocalizedString("LBL_SUB_QUERY_LINK"));

	  subQueryTree = new Tree(centerComposite, SWT.BORDER);
	  // The popup menu is rebuilt on each right click (button 3) so it always reflects the tree's
	  // current items.
	  subQueryTree.setMenu(MenubarManager.getInboundDatabaseSubQueryPopupMenu(subQueryTree));
	  subQueryTree.addListener(SWT.Selection, new Listener () {
		  public void handleEvent (Event event) {
			  try {
				  selectSubQueryLink();
			  } catch (Throwable t) {
				  new ExceptionScreen(t);
			  }
		  }
	  });
	  subQueryTree.addMouseListener(new MouseAdapter() {
		  public void mouseDown(MouseEvent e) {
			  int i = e.button;
			  if (i == 3) {
				  Menu menu = MenubarManager.getInboundDatabaseSubQueryPopupMenu(subQueryTree);
				  subQueryTree.setMenu(menu);
			  }
		  }
	  });

	  lblSubQueryTableName = new Label(centerComposite, SWT.NULL);
	  lblSubQueryTableName.setText(LocalizedText.getLocalizedString("LBL_TABLE_NAME"));
	  lblSubQueryTableName.setEnabled(false);
	  cmbSubQueryTableName = new Combo(centerComposite, SWT.BORDER);
	  cmbSubQueryTableName.setEnabled(false);
	  cmbSubQueryTableName.addListener(SWT.Selection, new Listener() {
		  public void handleEvent(Event event) {
			  try {
				  // A placeholder clears the link's table name, resets the column combo to a lone
				  // EMPTY_COMBO and marks the tree item as an incomplete link; a real table goes
				  // through setTableNameSelection.
				  String tableName = cmbSubQueryTableName.getText();
				  if (tableName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || tableName.equals(LocalizedText.getLocalizedString("SELECT"))) {
					  selectedQueryLink.setTableName(null);
					  cmbSubQueryColumnName.removeAll();
					  cmbSubQueryColumnName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
					  cmbSubQueryColumnName.setText(cmbSubQueryColumnName.getItem(0));
					  selectedSubQueryTreeItem.setText(LocalizedText.getLocalizedString("INCOMPLETE_QUERY_LINK"));
					  return;
				  }
				  setTableNameSelection(tableName);
			  } catch (Throwable t) {
				  new ExceptionScreen(t);
				  return;
			  }
		  }
	  });

	  cmbSubQueryTableName.addFocusListener(new FocusAdapter() {
		  public void focusLost(FocusEvent event) {
			  try {
				  // Focus loss uses the same rule as selection but also treats an empty typed
				  // table name as a placeholder.
				  String tableName = cmbSubQueryTableName.getText();
				  if (tableName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || tableName.equals(LocalizedText.getLocalizedString("SELECT")) || tableName.equals("")) {
					  selectedQueryLink.setTableName(null);
					  cmbSubQueryColumnName.removeAll();
					  cmbSubQueryColumnName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
					  cmbSubQueryColumnName.setText(cmbSubQueryColumnName.getItem(0));
					  selectedSubQueryTreeItem.setText(LocalizedText.getLocalizedString("INCOMPLETE_QUERY_LINK"));
					  return;
				  }
				  setTableNameSelection(tableName);
			  } catch (Throwable t) {
				  new ExceptionScreen(t);
			  }
		  }
	  });

	  lblSubQueryColumnName = new Label(centerComposite, SWT.NULL);
	  lblSubQueryColumnName.setText(LocalizedText.getLocalizedString("LBL_COL_NM"));
	  lblSubQueryColumnName.setEnabled(false);
	  cmbSubQueryColumnName = new Combo(centerComposite, SWT.BORDER);
	  cmbSubQueryColumnName.setEnabled(false);
	  cmbSubQueryColumnName.addListener(SWT.Selection, new Listener() {

		  public void handleEvent(Event event) {
			  try {
				  // A placeholder clears the link's column name and marks the item incomplete; a
				  // real column is stored and the item label is refreshed from
				  // QueryLink.toString().
				  String name = cmbSubQueryColumnName.getText();
				  if (name.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || name.equals(LocalizedText.getLocalizedString("SELECT"))) {
					  selectedQueryLink.setFieldName(null);
					  selectedSubQueryTreeItem.setText(LocalizedText.getLocalizedString("INCOMPLETE_QUERY_LINK"));
					  return;
				  }
				  selectedQueryLink.setFieldName(name);
				  selectedSubQueryTreeItem.setText(selectedQueryLink.toString());
			  } catch (Throwable t) {
				  new ExceptionScreen(t);
				  return;
			  }
		  }
	  });

	  cmbSubQueryColumnName.addFocusListener(new FocusAdapter() {
		  public void focusLost(FocusEvent event) {
			  try {
				  String name = cmbSubQueryColumnName.getText();
				  // Same as the selection listener, with an empty typed column also counted as a
				  // placeholder.
				  if (name.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || name.equals(LocalizedText.getLocalizedString("SELECT")) ||name.equals("")) {
					  selectedQueryLink.setFieldName(null);
					  selectedSubQueryTreeItem.setText(LocalizedText.getLocalizedString("INCOMPLETE_QUERY_LINK"));
					  return;
				  }
				  selectedQueryLink.setFieldName(name);
				  selectedSubQueryTreeItem.setText(selectedQueryLink.toString());
			  } catch (Throwable t) {
				  new ExceptionScreen(t);
			  }
		  }
	  });

	  lblSubQueryComparator = new Label(centerComposite, SWT.NULL);
	  lblSubQueryComparator.setText(LocalizedText.getLocalizedString("LBL_COMPARATOR"));
	  lblSubQueryComparator.setEnabled(false);
	  cmbSubQueryComparator = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
	  // The comparator is limited to these two read-only choices; selectSubQueryLink shows "="
	  // when the link has none stored.
	  cmbSubQueryComparator.setItems(new String[] {"=","LIKE"});
	  cmbSubQueryComparator.setEnabled(false);
	  cmbSubQueryComparator.addListener(SWT.Selection, new Listener() {
		  public void handleEvent(Event event) {
			  try {
				  selectedQueryLink.setComparator(cmbSubQueryComparator.getText());
				  selectedSubQueryTreeItem.setText(selectedQueryLink.toString());
			  } catch (Throwable t) {
				  new ExceptionScreen(t);
				  return;
			  }
		  }
	  });

	  lblSubQueryRecordType = new Label(centerComposite, SWT.NULL);
	  lblSubQueryRecordType.setText(LocalizedText.getLocalizedString("LBL_REC_NAME"));
	  lblSubQueryRecordType.setEnabled(false);
	  cmbSubQueryRecordType = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
	  cmbSubQueryRecordType.setEnabled(false);
	  cmbSubQueryRecordType.addListener(SWT.Selection, new Listener() {
		  public void handleEvent(Event event) {
			  try {
				  // The map name is cleared before anything else, because map names belong to a
				  // record type. A placeholder also clears the record type and resets the map
				  // combo; a real type is turned into its core form and handed to
				  // setRecordTypeSelection.
				  selectedQueryLink.setMapName(null);
				  String recType = cmbSubQueryRecordType.getText();
				  if (recType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || recType.equals(LocalizedText.getLocalizedString("SELECT"))) {
					  selectedQueryLink.setRecordType(null);
					  selectedSubQueryTreeItem.setText(LocalizedText.getLocalizedString("INCOMPLETE_QUERY_LINK"));
					  cmbSubQueryMapName.removeAll();
					  cmbSubQueryMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
					  cmbSubQueryMapName.setText(cmbSubQueryMapName.getItem(0));
					  return;
				  }
				  recType = Utils.getCoreRecordType(recType);
				  setRecordTypeSelection(recType);
			  } catch (Throwable t) {
				  new ExceptionScreen(t);
				  return;
			  }
		  }
	  });

	  lblSubQueryMapName = new Label(centerComposite, SWT.NULL);
	  lblSubQueryMapName.setText(LocalizedText.getLocalizedString("LBL_FLD_NAME"));
	  lblSubQueryMapName.setEnabled(false);
	  cmbSubQueryMapName = new Combo(centerComposite, SWT.BORDER);
	  cmbSubQueryMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
	  cmbSubQueryMapName.setEnabled(false);
	  cmbSubQueryMapName.addListener(SWT.Selection, new Listener() {
		  public void handleEvent(Event event) {
			  try {
				  // Placeholders clear the link's map name and mark it incomplete; any other text
				  // is turned into its core map name with Utils.getCoreMapName before it is
				  // stored.
				  String mapName = cmbSubQueryMapName.getText();
				  if (mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || mapName.equals(LocalizedText.getLocalizedString("SELECT"))) {
					  selectedQueryLink.setMapName(null);
					  selectedSubQueryTreeItem.setText(LocalizedText.getLocalizedString("INCOMPLETE_QUERY_LINK"));
					  return;
				  }
				  mapName = Utils.getCoreMapName(mapName);
				  selectedQueryLink.setMapName(mapName);
				  selectedSubQueryTreeItem.setText(selectedQueryLink.toString());
			  } catch (Throwable t) {
				  new ExceptionScreen(t);
				  return;
			  }
		  }
	  });

	  cmbSubQueryMapName.addFocusListener(new FocusAdapter() {
		  public void focusLost(FocusEvent event) {
			  try {
				  String mapName = cmbSubQueryMapName.getText();
				  // The focus listener repeats the selection logic and also counts an empty typed
				  // name as a placeholder.
				  if (mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || mapName.equals(LocalizedText.getLocalizedString("SELECT")) || mapName.equals("")) {
					  selectedQueryLink.setMapName(null);
					  selectedSubQueryTreeItem.setText(LocalizedText.getLocalizedString("INCOMPLETE_QUERY_LINK"));
					  return;
				  }
				  mapName = Utils.getCoreMapName(mapName);
				  selectedQueryLink.setMapName(mapName);
				  selectedSubQueryTreeItem.setText(selectedQueryLink.toString());
			  } catch (Throwable t) {
				  new ExceptionScreen(t);
			  }
		  }
	  });

	  lblSubQueryValue = new Label(centerComposite, SWT.NULL);
	  lblSubQueryValue.setText(LocalizedText.getLocalizedString("FRG_VALUE_"));
	  lblSubQueryValue.setEnabled(false);
	  txtSubQueryValue = new Text(centerComposite, SWT.BORDER);
	  txtSubQueryValue.setEnabled(false);
	  txtSubQueryValue.addFocusListener(new FocusAdapter() {
		  public void focusLost(FocusEvent event) {
			  try {
				  // An empty value is stored as null; if the link also has no record type an error
				  // box asks for one of the two, but the null value is kept. A non-empty value is
				  // stored and the label refreshed.
				  String value = txtSubQueryValue.getText();
				  if (value.equals("")) {
					  selectedQueryLink.setValue(null);
					  selectedSubQueryTreeItem.setText(selectedQueryLink.toString());
					  if (selectedQueryLink.getRecordType() == null) {
						  MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						  box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_VALUE_OR_RECORD_TYPE"));
						  box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						  box.open();
					  }
					  return;
				  }
				  selectedQueryLink.setValue(value);
				  selectedSubQueryTreeItem.setText(selectedQueryLink.toString());
			  } catch (Throwable t) {
				  new ExceptionScreen(t);
			  }
		  }
	  });


	  btnSubQueryQuoteData = new Button(centerComposite, SWT.CHECK);
	  btnSubQueryQuoteData.setEnabled(false);
	  btnSubQueryQuoteData.setText(LocalizedText.getLocalizedString("BTN_QUOTE_DATA"));
	  btnSubQueryQuoteData.addListener(SWT.Selection, new Listener() {
		  public void handleEvent(Event event) {
			  try {
				  // Stores the checkbox state on the link directly, with no label refresh.
				  selectedQueryLink.setQuoteData(btnSubQueryQuoteData.getSelection());
			  } catch (Throwable t) {
				  new ExceptionScreen(t);
			  }
		  }
	  });


	  data = new FormData();
	  data.top = new FormAttachment(0, 10);
	  data.left = new FormAttachment(0, 10);
	  data.right = new FormAttachment(100, -10);
	  lblSubQuery.setLayoutData(data);
	  data = new FormData();
	  data.top = new FormAttachment(lblSubQuery, 10);
	  data.left = new FormAttachment(0, 10);
	  data.right = new FormAttachment(100, -10);
	  data.height = 50;
	  subQueryTree.setLayoutData(data);

	  data = new FormData();
	  data.top = new FormAttachment(subQueryTree, 10);
	  data.left = new FormAttachment(0, 10);
	  lblSubQueryTableName.setLayoutData(data);
	  data = new FormData();
	  data.top = new FormAttachment(subQueryTree, 10);
	  data.left = new FormAttachment(0, 130);
	  data.right = new FormAttachment(100, -10);
	  cmbSubQueryTableName.setLayoutData(data);

	  data = new FormData();
	  data.top = new FormAttachment(lblSubQueryTableName, 8);
	  data.left = new FormAttachment(0, 10);
	  lblSubQueryColumnName.setLayoutData(data);
	  data = new FormData();
	  data.top = new FormAttachment(lblSubQueryTableName, 8);
	  data.left = new FormAttachment(0, 130);
	  data.right = new FormAttachment(100, -10);
	  cmbSubQueryColumnName.setLayoutData(data);

	  data = new FormData();
	  data.top = new FormAttachment(lblSubQueryColumnName, 8);
	  data.left = new FormAttachment(0, 10);
	  lblSubQueryComparator.setLayoutData(data);
	  data = new FormData();
	  data.top = new FormAttachment(lblSubQueryColumnName, 8);
	  data.left = new FormAttachment(0, 130);
	  data.right = new FormAttachment(100, -10);
	  cmbSubQueryComparator.setLayoutData(data);

	  data = new FormData();
	  data.top = new FormAttachment(lblSubQueryComparator, 8);
	  data.left = new FormAttachment(0, 10);
	  lblSubQueryRecordType.setLayoutData(data);
	  data = new FormData();
	  data.top = new FormAttachment(lblSubQueryComparator, 8);
	  data.left = new FormAttachment(0, 130);
	  data.right = new FormAttachment(100, -10);
	  cmbSubQueryRecordType.setLayoutData(data);

	  data = new FormData();
	  data.top = new FormAttachment(lblSubQueryRecordType, 8);
	  data.left = new FormAttachment(0, 10);
	  lblSubQueryMapName.setLayoutData(data);
	  data = new FormData();
	  data.top = new FormAttachment(lblSubQueryRecordType, 8);
	  data.left = new FormAttachment(0, 130);
	  data.right = new FormAttachment(100, -10);
	  cmbSubQueryMapName.setLayoutData(data);

	  data = new FormData();
	  data.top = new FormAttachment(lblSubQueryMapName, 8);
	  data.left = new FormAttachment(0, 10);
	  lblSubQueryValue.setLayoutData(data);
	  data = new FormData();
	  data.top = new FormAttachment(lblSubQueryMapName, 8);
	  data.left = new FormAttachment(0, 130);
	  data.right = new FormAttachment(100, -10);
	  txtSubQueryValue.setLayoutData(data);

	  data = new FormData();
	  data.top = new FormAttachment(lblSubQueryValue, 8);
	  data.left = new FormAttachment(0, 130);
	  data.right = new FormAttachment(100, -10);
	  btnSubQueryQuoteData.setLayoutData(data);

	  // Called after every sub query widget exists, because selecting the first link fills those
	  // widgets.
	  populateSubQueryLinks();
	  tabItem.setControl(scroller);
	  centerComposite.layout();
	  Utils.changeStyles(centerComposite);
  }


  /** Populate the sub query lists */
  private void populateSubQueryLinks() {
	  // Adds one tree item per link, carrying the QueryLink as its data and labelled by its
	  // toString().
	  for (int i=0; i<queryLinks.size(); i++) {
		  QueryLink ql = (QueryLink) queryLinks.get(i);
		  TreeItem item = new TreeItem(subQueryTree, SWT.NULL);
		  item.setText(ql.toString());
		  item.setData(ql);
		  item.setImage(ImageManager.imgCustomDBField16);
	  }

	  /* We can select the first clause item by default */
	  if (subQueryTree.getItemCount() > 0) {
		  // Selecting the first link programmatically does not fire the selection listener, so
		  // selectSubQueryLink is called directly to load its values.
		  TreeItem[] items = subQueryTree.getItems();
		  subQueryTree.setSelection(new TreeItem [] {items[0]});
		  selectSubQueryLink();
	  }
  }

  public void selectSubQueryLink() {
	  // With no selection or an item without data, both selection fields become null, the combos
	  // and value are cleared and every editor is disabled.
	  TreeItem[] items = subQueryTree.getSelection();
	  if (items.length == 0 || items[0].getData() == null) {
		  selectedSubQueryTreeItem = null;
		  selectedQueryLink = null;
		  cmbSubQueryTableName.removeAll();
		  cmbSubQueryColumnName.removeAll();
		  cmbSubQueryRecordType.removeAll();
		  cmbSubQueryMapName.removeAll();
		  txtSubQueryValue.setText("");
		  enableSubQueryWidgets(false);
		  return;
	  }
	  selectedSubQueryTreeItem = items[0];
	  selectedQueryLink = (QueryLink) selectedSubQueryTreeItem.getData();

	  // Enabling also clears the value text, which is why the value is loaded again near the end
	  // of this method.
	  enableSubQueryWidgets(true);

	  /* Set the value for the Table Name combo */
	  cmbSubQueryTableName.setItems(getQueryLinkTableComboValues());
	  // With no stored table the first offered entry is shown. Only a single real table is
	  // auto-applied through setTableNameSelection, which also writes it into the link. For
	  // example one session table ORDERS gives items [ORDERS] and stores ORDERS, while two tables
	  // give [SELECT, A, B] and leave the column combo on EMPTY_COMBO.
	  String tableName = (selectedQueryLink.getTableName() != null) ? selectedQueryLink.getTableName() : "";
	  if (tableName.length() == 0) {
		  tableName = cmbSubQueryTableName.getItem(0);
		  cmbSubQueryTableName.setText(tableName);
		  if (cmbSubQueryTableName.getItemCount() == 1) {
			  if (!tableName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
				  setTableNameSelection(tableName);
			  } else {
				  cmbSubQueryColumnName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
				  cmbSubQueryColumnName.setText(cmbSubQueryColumnName.getItem(0));
			  }
		  } else {
			  cmbSubQueryColumnName.removeAll();
			  cmbSubQueryColumnName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
			  cmbSubQueryColumnName.setText(cmbSubQueryColumnName.getItem(0));
		  }
	  } else {
		  // A stored table missing from the session table list is appended so the saved value
		  // still shows; its column lookup then finds no match and yields only the placeholder.
		  if (cmbSubQueryTableName.indexOf(tableName) == -1) {
			  cmbSubQueryTableName.add(tableName);
			  cmbSubQueryTableName.setText(tableName);
			  cmbSubQueryColumnName.setItems(getQueryLinkFieldComboValues(tableName));
		  } else {
			  cmbSubQueryTableName.setText(tableName);
			  cmbSubQueryColumnName.setItems(getQueryLinkFieldComboValues(tableName));
		  }
		  String column = (selectedQueryLink.getFieldName() != null) ? selectedQueryLink.getFieldName() : "";
		  // Columns follow the same rule as tables: a single real column is written into the link,
		  // and a stored column missing from the list is appended and shown. The comparator below
		  // shows the stored value or "=" without writing it back.
		  if (column.length() == 0) {
			  column = cmbSubQueryColumnName.getItem(0);
			  cmbSubQueryColumnName.setText(column);
			  if (cmbSubQueryColumnName.getItemCount() == 1) {
				  if (!column.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
					  selectedQueryLink.setFieldName(column);
				  }
			  }
		  } else {
			  if (cmbSubQueryColumnName.indexOf(column) == -1) {
				  cmbSubQueryColumnName.add(column);
			  }
			  cmbSubQueryColumnName.setText(column);
		  }
	  }

	  /* Set the value for the Comparator combo */
	  cmbSubQueryComparator.setText((selectedQueryLink.getComparator() != null) ? selectedQueryLink.getComparator() : "=");

	  /* Set the value for the Record Type combo */
	  cmbSubQueryRecordType.setItems(getRecordTypesForSubQueryLink());
	  // Record types come from the record's ancestors only. With none stored, a single real type
	  // is applied through setRecordTypeSelection; otherwise the map combo is reset to the
	  // placeholder.
	  String recType = (selectedQueryLink.getRecordType() != null) ? selectedQueryLink.getRecordType() : "";
	  if (recType.length() == 0) {
		  recType = cmbSubQueryRecordType.getItem(0);
		  cmbSubQueryRecordType.setText(recType);
		  if (cmbSubQueryRecordType.getItemCount() == 1) {
			  if (!recType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
				  recType = Utils.getCoreRecordType(recType);
				  setRecordTypeSelection(recType);
			  } else {
				  cmbSubQueryMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
				  cmbSubQueryMapName.setText(cmbSubQueryMapName.getItem(0));
			  }
		  } else {
			  cmbSubQueryMapName.removeAll();
			  cmbSubQueryMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
			  cmbSubQueryMapName.setText(cmbSubQueryMapName.getItem(0));
		  }
	  } else {
		  // A stored record type that is not offered replaces a lone EMPTY_COMBO entry, or is
		  // appended to the real ones, and is then shown.
		  if (cmbSubQueryRecordType.indexOf(recType) == -1) {
			  if (cmbSubQueryRecordType.getItem(0).equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
				  cmbSubQueryRecordType.removeAll();
			  }
			  cmbSubQueryRecordType.add(recType);
		  }
		  cmbSubQueryRecordType.setText(recType);
		  // The display text is turned into its core record type before the map names are looked
		  // up.
		  recType = Utils.getCoreRecordType(recType);
		  cmbSubQueryMapName.setItems(getMapNameComboValues(recType));
		  // With no stored map name a single real entry is written into the link in its core form;
		  // a stored map name that is missing from the list replaces a lone placeholder or is
		  // appended.
		  String mapName = (selectedQueryLink.getMapName() != null) ? selectedQueryLink.getMapName() : "";
		  if (mapName.length() == 0) {
			  mapName = cmbSubQueryMapName.getItem(0);
			  cmbSubQueryMapName.setText(mapName);
			  if (cmbSubQueryMapName.getItemCount() == 1) {
				  if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
					  mapName = Utils.getCoreMapName(mapName);
					  selectedQueryLink.setMapName(mapName);
				  }
			  }
		  } else {
			  if (cmbSubQueryMapName.indexOf(mapName) == -1) {
				  if (cmbSubQueryMapName.getItem(0).equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
					  cmbSubQueryMapName.removeAll();
				  }
				  cmbSubQueryMapName.add(mapName);
			  }
			  cmbSubQueryMapName.setText(mapName);
		  }
	  }

	  /* Set the value for the Value text field */
	  txtSubQueryValue.setText((selectedQueryLink.getValue() != null) ? selectedQueryLink.getValue() : "");

	  /* Set the quote data checkbox */
	  btnSubQueryQuoteData.setSelection(selectedQueryLink.getQuoteData());
  }

  /**
   * Collects the keys of every table map in the Session's inbound table list. Placeholder rule: no
   * names gives [EMPTY_COMBO], one name is returned alone, more get SELECT in front, e.g. [A, B]
   * becomes [SELECT, A, B]; the order follows each HashMap's iteration.
   */
  private String[] getQueryLinkTableComboValues() {
	  ArrayList names = new ArrayList();

	  // A missing Session table list is treated as empty, which leads to the EMPTY_COMBO
	  // placeholder.
	  ArrayList tables = (ArrayList) Session.getAttribute(Session.INBOUND_TABLE_LIST);
	  if (tables == null) {
		  tables = new ArrayList();
	  }
	  for(int i=0; i < tables.size(); i++) {
		  HashMap thisTable = (HashMap) tables.get(i);
		  Iterator it = thisTable.keySet().iterator();
		  while(it.hasNext()) {
			  names.add(it.next());     
		  }
	  }
	  if (names.isEmpty()) {
		  names.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
	  } else if (names.size() > 1) {
		  names.add(0, LocalizedText.getLocalizedString("SELECT"));
	  }
	  return (String[]) names.toArray(new String[0]);
  }

  /**
   * Returns the column names of the named table, loading them from the database when the cached
   * column list is empty, and applies the same placeholder rule as the table combo. On an
   * exception the error screen is shown and the names gathered so far are returned.
   */
  private String[] getQueryLinkFieldComboValues (String tableName) {
	  ArrayList columnNames = new ArrayList();
	  try {
		  ArrayList tables = (ArrayList) Session.getAttribute(Session.INBOUND_TABLE_LIST);
		  if (tables == null) {
			  tables = new ArrayList();
		  }
		  if (tableName != null) {
			  for(int i=0; i < tables.size(); i++) {
				  HashMap thisTable = (HashMap) tables.get(i);
				  if (thisTable == null) thisTable = new HashMap();
				  Iterator it = thisTable.keySet().iterator();
				  while(it.hasNext()) {
					  String thisTableName = (String) it.next();
					  if (thisTableName.equals(tableName)) {
						  /* Get the columns for this table */
						  ArrayList columns = (ArrayList) thisTable.get(thisTableName);
						  // An empty cached column list means the table's columns have not been
						  // read yet. The connection properties come from the template-level data
						  // connection, the driver class from the controller's driver map keyed by
						  // DATABASE_TYPE, and the schema from the Session's selected inbound
						  // schema.
						  if (columns.size() == 0) {
							  /* We haven't yet read the table definition so do so now.
	    	       Use the database control to access the columns of the table.
	    	       Get the info for this specific database */
							  ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
							  InboundSash inboundSash = (InboundSash) currentSash;
							  DataConnection dc = Session.getDataConnectionByName("IN",inboundSash.templatePropertiesScreen.cmbDataConnection.getText());
							  HashMap props = dc.getProps();
							  String databaseType = (String) props.get("DATABASE_TYPE");
							  String username = (String) props.get("USERNAME");
							  String password = (String) props.get("PASSWORD");
							  String jurl = (String) props.get("JDBCURL");
							  HashMap databases = bc.getDatabaseDrivers();
							  HashMap driverMap = (HashMap) databases.get(databaseType);
							  String driver = (String) driverMap.get("DRIVER");
							  String schema = (String) Session.getAttribute(Session.SELECTED_INBOUND_SCHEMA);
							  HashMap connParams = new HashMap();
							  connParams.put("SCHEMA", schema);
							  connParams.put("JDBCURL", jurl);
							  connParams.put("USERNAME", username);
							  connParams.put("PASSWORD", password);
							  connParams.put("DRIVER", driver);
							  // Utils.getDatabaseColumns receives the Session table list and
							  // returns a table map; a missing entry for this table yields an
							  // empty column list and so the EMPTY_COMBO placeholder.
							  thisTable = Utils.getDatabaseColumns(connParams, tables, tableName);
							  columns = (thisTable.get(tableName) != null) ? (ArrayList) thisTable.get(tableName) : new ArrayList();
						  }
						  /* Set the values for the column names combo from the clone */
						  ArrayList clonedColumns = (ArrayList) columns.clone();
						  // Sorting works on a clone, so the cached column list keeps its order;
						  // DBColumn serves as the comparator and sorting happens only when
						  // DataProvider.getSortDBColumns() is true.
						  if (DataProvider.getSortDBColumns()) Collections.sort(clonedColumns, new DBColumn());
						  for (int j = 0; j < clonedColumns.size(); j++) {
							  DBColumn column = (DBColumn) clonedColumns.get(j);
							  columnNames.add(column.getName());
						  }
					  }
				  }
			  }
		  }
		  if (columnNames.isEmpty()) {
			  columnNames.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		  } else if (columnNames.size() > 1) {
			  columnNames.add(0, LocalizedText.getLocalizedString("SELECT"));
		  }
	  } catch (Exception e) {
		  new ExceptionScreen(e);
	  }
	  return (String[]) columnNames.toArray(new String[0]);
  }

  /**
   * Adds one tree item per clause Field. A stored name loses one leading and one trailing percent
   * sign and is then wrapped again, so "custId" and "%custId%" both show as "%custId%"; a null
   * name shows as empty text.
   */
  private void populateDynamicClauseValues() {
	  for (int i=0; i<clauseFieldList.size(); i++) {
		  Field field = (Field) clauseFieldList.get(i);
		  String argName = field.getArgName();
		  if (argName != null) {
			  if (argName.startsWith("%")) argName = argName.substring(1);
			  if (argName.endsWith("%")) argName = argName.substring(0, argName.length()-1);
		  }
		  TreeItem item = new TreeItem(dynamicClauseTree, SWT.NULL);
		  item.setText((argName != null) ? "%" + argName + "%" : "");
		  item.setData(field);
		  item.setImage(ImageManager.imgCustomDBField16);
	  }

	  /* We can select the first clause item by default */
	  if (dynamicClauseTree.getItemCount() > 0) {
		  // The first item is selected and loaded directly, since programmatic selection does not
		  // fire the tree's listener.
		  TreeItem[] items = dynamicClauseTree.getItems();
		  dynamicClauseTree.setSelection(new TreeItem [] {items[0]});
		  selectDynamicClauseValue();
	  }
  }


  public void selectDynamicClauseValue() {
	  TreeItem[] items = dynamicClauseTree.getSelection();
	  // With nothing selected the editors are cleared, the field type combo falls back to its
	  // first entry, and every clause editor except the session button is disabled.
	  if (items.length == 0 || items[0].getData() == null) {
		  lastSelectedDynamicClauseItem = null;
		  txtClauseName.setText("");
		  cmbClauseFieldType.setText(cmbClauseFieldType.getItem(0));
		  cmbClauseRecordType.removeAll();
		  cmbClauseMapName.removeAll();
		  txtClausePattern.setText("");
		  lblClauseName.setEnabled(false);
		  txtClauseName.setEnabled(false);
		  lblClauseFieldType.setEnabled(false);
		  cmbClauseFieldType.setEnabled(false);
		  lblClauseRecordType.setEnabled(false);
		  cmbClauseRecordType.setEnabled(false);
		  lblClauseMapName.setEnabled(false);
		  cmbClauseMapName.setEnabled(false);
		  lblClausePattern.setEnabled(false);
		  txtClausePattern.setEnabled(false);
		  btnClausePattern.setEnabled(false);
		  return;
	  }
	  
	  
	  // This item must be set before the editors are enabled, because their listeners read its
	  // Field.
	  lastSelectedDynamicClauseItem = items[0];

	  lblClauseName.setEnabled(true);
	  txtClauseName.setEnabled(true);
	  lblClauseFieldType.setEnabled(true);
	  cmbClauseFieldType.setEnabled(true);
	  lblClauseRecordType.setEnabled(true);
	  cmbClauseRecordType.setEnabled(true);
	  lblClauseMapName.setEnabled(true);
	  cmbClauseMapName.setEnabled(true);
	  // The session map button stays disabled unless the stored record type turns out to be
	  // SESSION_DATA.
	  btnClauseSessionMapName.setEnabled(false);

	  Field field = (Field) lastSelectedDynamicClauseItem.getData();
	  // The stored name is shown without its surrounding percent signs; the name listener adds
	  // them back on save. A null name shows the localized UNNAMED text.
	  String argName = field.getArgName();
	  if (argName != null) {
		  if (argName.startsWith("%")) argName = argName.substring(1);
		  if (argName.endsWith("%")) argName = argName.substring(0, argName.length()-1);
		  txtClauseName.setText(argName);
	  } else {
		  txtClauseName.setText(LocalizedText.getLocalizedString("UNNAMED"));
	  }

	  if ("ALPHA".equals(field.getFieldType())) {
		  lblClausePattern.setEnabled(false);
		  txtClausePattern.setEnabled(false);
		  btnClausePattern.setEnabled(false);
	  } else {
		  lblClausePattern.setEnabled(true);
		  txtClausePattern.setEnabled(true);
		  btnClausePattern.setEnabled(true);
	  }


	  // A Field with no type is given ALPHA in the model here, so merely selecting it stores a
	  // type.
	  String type = field.getFieldType();
	  if (type ==  null) {
		  type = "ALPHA";
		  field.setFieldType("ALPHA");
	  }
	  cmbClauseFieldType.setText(FieldType.getLocalizedTypeFromFieldType(type));

	  cmbClauseRecordType.setItems(getRecordTypesForDynamicClauseValue());
	  // With no record type the first entry, SELECT, is shown and the map combo holds only the
	  // placeholder. Otherwise the type is shown localized and its map names are loaded; the core
	  // names TODAY, TOMORROW and YESTERDAY are shown in localized form, the reverse of
	  // saveClauseMapName.
	  String recType = field.getRecordType();
	  if (recType == null) {
		  recType = cmbClauseRecordType.getItem(0);
		  cmbClauseRecordType.setText(recType);
		  cmbClauseMapName.removeAll();
		  cmbClauseMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		  cmbClauseMapName.setText(cmbClauseMapName.getItem(0));
	  } else {
		  if (recType.equals("SESSION_DATA")) {
			  btnClauseSessionMapName.setEnabled(true);
		  }
		  cmbClauseRecordType.setText(Utils.getLocalizedRecordType(recType));
		  cmbClauseMapName.setItems(getMapNameComboValues(recType));
		  String mapName = field.getMapName();
		  if (mapName == null) {
			  cmbClauseMapName.select(0);
		  } else {
			  if (mapName.equals("TODAY")) {mapName = LocalizedText.getLocalizedString("TODAY");}
			  else if (mapName.equals("TOMORROW")) {mapName = LocalizedText.getLocalizedString("TOMORROW");}
			  else if (mapName.equals("YESTERDAY")) {mapName = LocalizedText.getLocalizedString("YESTERDAY");}
			  cmbClauseMapName.setText(mapName);
		  }
	  }

	  txtClausePattern.setText(field.getPattern() != null ? field.getPattern() : "");
  }

  /**
   * For SYSTEM_DATA the choices are the three localized date words. Otherwise the method walks up
   * from the record's tree item, stops at the first ancestor that is not a Record, and at the
   * first Record of the wanted type collects the map names of its Field children.
   */
  private String[] getMapNameComboValues(String recordType) {
	  ArrayList names = new ArrayList();

	  if (!"SYSTEM_DATA".equals(recordType)) {

		  /* Loop thru the tree up through the parent records for this dynamic value's record type */
		  TreeItem selectedItem = recordTreeItem;
		  while (selectedItem.getParentItem() != null) {
			  selectedItem = selectedItem.getParentItem();
			  if (!(selectedItem.getData() instanceof com.norsalor.bridgegate.Record)) {
				  break;
			  }
			  com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) selectedItem.getData();
			  if (record.getRecordType().equals(recordType)) {
				  TreeItem[] items = selectedItem.getItems();
				  if (items != null && items.length > 0) {
					  for (int j=0; j<items.length; j++) {
						  TreeItem item = items[j];
						  if (item.getData() instanceof Field) {
							  Field field = (Field) item.getData();
							  names.add(field.getMapName());
						  }
					  }
				  }
				  break;
			  }
		  }
	  } else {
		  names.add(LocalizedText.getLocalizedString("TODAY"));
		  names.add(LocalizedText.getLocalizedString("TOMORROW"));
		  names.add(LocalizedText.getLocalizedString("YESTERDAY"));
	  }
	  // Any non-empty list gets SELECT in front, even a single name, so callers checking for one
	  // item only ever see the lone EMPTY_COMBO placeholder. For example fields a and b give
	  // [SELECT, a, b].
	  if (names.isEmpty()) {
		  names.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
	  } else if (names.size() > 0) {
		  names.add(0, LocalizedText.getLocalizedString("SELECT"));
	  }
	  return (String[]) names.toArray(new String[0]);
  }

  /** Get the record types that we can use for this dynamic value data */
  private String[] getRecordTypesForDynamicClauseValue() {
	  // Always starts with SELECT and the localized SESSION_DATA and SYSTEM_DATA entries, then
	  // adds the raw record type of every Record ancestor, nearest first. Unlike the map name
	  // walk, this one skips non-Record ancestors instead of stopping at them.
	  TreeItem selectedItem = recordTreeItem;
	  ArrayList types = new ArrayList();
	  types.add(LocalizedText.getLocalizedString("SELECT"));
	  types.add(LocalizedText.getLocalizedString("SESSION_DATA"));
	  types.add(LocalizedText.getLocalizedString("SYSTEM_DATA"));
	  while (selectedItem.getParentItem() != null) {
		  selectedItem = selectedItem.getParentItem();
		  if (selectedItem.getData() instanceof com.norsalor.bridgegate.Record) {
			  com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) selectedItem.getData();
			  types.add(record.getRecordType());
		  }
	  }
	  return (String[]) types.toArray(new String[0]);
  }


  /** Get the record types that we can use for this query link */
  private String[] getRecordTypesForSubQueryLink() {
	  // Offers only the record types of Record ancestors, nearest first; none gives [EMPTY_COMBO],
	  // and any other result gets SELECT in front.
	  TreeItem selectedItem = recordTreeItem;
	  ArrayList types = new ArrayList();
	  while (selectedItem.getParentItem() != null) {
		  selectedItem = selectedItem.getParentItem();
		  if (selectedItem.getData() instanceof com.norsalor.bridgegate.Record) {
			  com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) selectedItem.getData();
			  types.add(record.getRecordType());
		  }
	  }
	  if (types.isEmpty()) {
		  types.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
	  } else if (types.size() > 0) {
		  types.add(0, LocalizedText.getLocalizedString("SELECT"));
	  }
	  return (String[]) types.toArray(new String[0]);
  }

  public boolean isValid() {
	  // The screen accepts its state unconditionally.
	  return true;
  }


  /** Set workbench to reflect chosen record type */
  private void setRecordTypeSelection(String recType) {
	  // The value and the record type are alternatives, so choosing a record type clears the
	  // stored value and its text. SESSION_DATA is stored and the method returns without
	  // refreshing the item label or the map combo.
	  selectedQueryLink.setValue(null);
	  txtSubQueryValue.setText("");
	  if (recType.equals("SESSION_DATA")) {
		  selectedQueryLink.setRecordType(recType);
		  return;
	  }

	  selectedQueryLink.setRecordType(recType);
	  selectedSubQueryTreeItem.setText(selectedQueryLink.toString());

	  // Because getMapNameComboValues always puts SELECT before real names, the single-item branch
	  // only sees a lone placeholder; the localized date words are turned back into their core
	  // names before storing.
	  cmbSubQueryMapName.setItems(getMapNameComboValues(recType));
	  String mapName = cmbSubQueryMapName.getItem(0);
	  cmbSubQueryMapName.setText(mapName);
	  if (cmbSubQueryMapName.getItemCount() == 1) {
		  if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
			  if (mapName.equals(LocalizedText.getLocalizedString("TODAY"))) {mapName = "TODAY";}
			  else if (mapName.equals(LocalizedText.getLocalizedString("TOMORROW"))) {mapName = "TOMORROW";}
			  else if (mapName.equals(LocalizedText.getLocalizedString("YESTERDAY"))) {mapName = "YESTERDAY";}
			  selectedQueryLink.setMapName(mapName);
		  }
	  }
  }


  /** Enable or Disable the fields on the subquery link */
  private void enableSubQueryWidgets(boolean enable) {
	  // Toggles every sub query editor together and always clears the value text, so callers that
	  // enable must reload the value afterwards.
	  lblSubQueryTableName.setEnabled(enable);
	  cmbSubQueryTableName.setEnabled(enable);
	  lblSubQueryColumnName.setEnabled(enable);
	  cmbSubQueryColumnName.setEnabled(enable);

	  lblSubQueryComparator.setEnabled(enable);
	  cmbSubQueryComparator.setEnabled(enable);

	  lblSubQueryRecordType.setEnabled(enable);
	  cmbSubQueryRecordType.setEnabled(enable);
	  lblSubQueryMapName.setEnabled(enable);
	  cmbSubQueryMapName.setEnabled(enable);

	  lblSubQueryValue.setEnabled(enable);
	  txtSubQueryValue.setEnabled(enable);
	  txtSubQueryValue.setText("");
	  btnSubQueryQuoteData.setEnabled(enable);
  }

  /**
   * Stores the table, refreshes the label and loads its columns. A single real column is written
   * into the link. When only the placeholder is offered, the link's existing column is appended
   * and shown, e.g. an unreadable table with stored column ID gives [EMPTY_COMBO, ID] showing ID,
   * and the link keeps ID.
   */
  private void setTableNameSelection(String tableName) {
	  selectedQueryLink.setTableName(tableName);
	  selectedSubQueryTreeItem.setText(selectedQueryLink.toString());
	  cmbSubQueryColumnName.setItems(getQueryLinkFieldComboValues(tableName));
	  String column = cmbSubQueryColumnName.getItem(0);
	  cmbSubQueryColumnName.setText(column);
	  if (cmbSubQueryColumnName.getItemCount() == 1) {
		  if (!column.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
			  selectedQueryLink.setFieldName(column);
		  } else {
			  column = (selectedQueryLink.getFieldName() != null) ? selectedQueryLink.getFieldName() : LocalizedText.getLocalizedString("EMPTY_COMBO");
			  if (cmbSubQueryColumnName.indexOf(column) == -1) {
				  cmbSubQueryColumnName.add(column);
				  cmbSubQueryColumnName.setText(column);
			  }
		  }
	  }

  }

  /** Save the Record Type for the selected Where Clause value
   */
  private void saveClauseRecordType() {
	  // Clears the Field's record type and map name first, so choosing SELECT leaves both unset
	  // and the map combo showing the placeholder.
	  try {
		  Field field = (Field) lastSelectedDynamicClauseItem.getData();
		  field.setRecordType(null);
		  field.setMapName(null);
		  cmbClauseMapName.removeAll();
		  String recType = cmbClauseRecordType.getText();
		  if (recType.equals(LocalizedText.getLocalizedString("SELECT"))) {
			  cmbClauseMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
			  cmbClauseMapName.setText(cmbClauseMapName.getItem(0));
			  return;
		  } else if (recType.equals(LocalizedText.getLocalizedString("SYSTEM_DATA"))) {
			  recType = "SYSTEM_DATA";
			  btnClauseSessionMapName.setEnabled(false);
		  } else if (recType.equals(LocalizedText.getLocalizedString("SESSION_DATA"))) {
			  btnClauseSessionMapName.setEnabled(true);
			  recType = "SESSION_DATA";
			  field.setRecordType(recType);
			  return;
		  }
		  field.setRecordType(recType);
		  cmbClauseMapName.setItems(getMapNameComboValues(recType));
		  // A single real map name would be stored automatically, with the date words turned into
		  // core names, but with SELECT always in front of real names only the placeholder ever
		  // reaches this branch.
		  String mapName = cmbClauseMapName.getItem(0);
		  cmbClauseMapName.setText(mapName);
		  if (cmbClauseMapName.getItemCount() == 1) {
			  if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
				  if (mapName.equals(LocalizedText.getLocalizedString("TODAY"))) {mapName = "TODAY";}
				  else if (mapName.equals(LocalizedText.getLocalizedString("TOMORROW"))) {mapName = "TOMORROW";}
				  else if (mapName.equals(LocalizedText.getLocalizedString("YESTERDAY"))) {mapName = "YESTERDAY";}
				  field.setMapName(mapName);
			  }
		  }
	  } catch (Throwable t) {
		  new ExceptionScreen(t);
	  }
  }

  /** Save the Map Name for the selected Where Clause value
   */
  private void saveClauseMapName() {
	  try {
		  // Clears the map name first, so placeholders and empty text leave it null; the localized
		  // date words are stored as TODAY, TOMORROW or YESTERDAY, the reverse of the display
		  // mapping in selectDynamicClauseValue.
		  Field field = (Field) lastSelectedDynamicClauseItem.getData();
		  field.setMapName(null);
		  String mapName = cmbClauseMapName.getText();
		  if (mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || mapName.equals(LocalizedText.getLocalizedString("SELECT")) || mapName.equals("")) {
			  return;
		  }
		  if (mapName.equals(LocalizedText.getLocalizedString("TODAY"))) {mapName = "TODAY";}
		  else if (mapName.equals(LocalizedText.getLocalizedString("TOMORROW"))) {mapName = "TOMORROW";}
		  else if (mapName.equals(LocalizedText.getLocalizedString("YESTERDAY"))) {mapName = "YESTERDAY";}
		  field.setMapName(mapName);
	  } catch (Throwable t) {
		  new ExceptionScreen(t);
	  }
  }

}
