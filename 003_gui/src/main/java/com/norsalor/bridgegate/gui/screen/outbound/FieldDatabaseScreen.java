package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.db.DBColumn;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.MessageBox;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
import org.eclipse.swt.widgets.Control;
import com.norsalor.bridgegate.gui.comp.ConstantValueDialog;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.VariableCollection;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingDataGenerator;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

/*
 * Screen for an outbound database field. It builds the field properties tab:
 * the column name, key flags, description and field type controls, and the
 * list of column names offered for selection.
 */
public class FieldDatabaseScreen extends OutboundFieldScreenBase {
	
	/**
	 * Set from the session in the constructor; it is the parent of every error MessageBox this
	 * screen opens.
	 */
	Shell shell;
	
	// ----------------- UI Elements -----------------
	Label lblDefVal, lblVariableCollectionActions, lblVariableCollectionIndex,  
	lblConvertCase, lblPattern, lblConstantValue, lblPadDir, lblFillChar, lblLength,  
	lblConstantRepeat, lblOnError, lblPrecision, lblPrecisionOut, lblDecimalPointPosition, lblSourceType,
	lblDataSource, lblDataSourceSeparator, lblFormateOptions, lblFormatOptionsSeparator, lblColumnName;
	
	/**
	 * Public, and reassigned each time a type panel is built, so it always points at the label in
	 * the current panel.
	 */
	public Label lblFieldNumber;
	
	/**
	 * These text boxes belong to whichever type panel was built last; after a rebuild they can
	 * still refer to disposed widgets of an older panel.
	 */
	Text txtDefVal, txtPattern, txtAddToWorkflow, txtLength, txtConstantRepeat, txtPrecision, txtPrecisionOut;
	/**
	 * Read-only display of the field's position among its sibling fields; the create methods fill
	 * it from calculateFieldNumber and disable it.
	 */
	public Text txtFieldNumber;
	
	/**
	 * cmbColumnName lives for the whole screen; the other combos are recreated with each type
	 * panel or with the variable collection widgets.
	 */
	Combo cmbColumnName, cmbVariableCollectionAction, cmbVariableCollectionIndex, cmbConvertCase, 
	cmbPadDir, cmbFillChar, cmbOnError, cmbSourceType;

	/**
	 * Exists only while the CONSTANT panel is shown, which is why the field type listener checks
	 * isDisposed before clearing it.
	 */
	CustomCombo1 cmbConstantValue;
	
	// Check boxes
	// Button for setting Primary Key
	Button 	btnIsPrimaryKey, btnIsUniqueKey, 
	btnReportTruncation, btnAddToWorkflowApplyPropsFirst, btnAdvancedProperties, btnSuppress, btnAddToWorkflow, 
	btnIncludeNull, btnPattern, btnQuoteData, btnTrimData, btnURLEncodeData, btnRequired, btnConstantValue,
	btnConvertNull, btnConvertEmpty, btnIsSigned, btnUseRoundingForFloats, btnIgnoreGlobalSub;
	
	/**
	 * Holds exactly one type panel at a time; every create method disposes the current content
	 * before building the next one and installs it with setContent.
	 */
	ViewForm fieldTypeViewForm;
	
	/**
	 * centerComposite is the FormLayout parent of the whole tab; variableCollectionComposite's
	 * FormData height is set to 1, 25 or 45 pixels by the variable collection show and remove
	 * methods.
	 */
	Composite centerComposite, fieldTypeComposite, variableCollectionComposite;
	
	/**
	 * saveRecordTypeSelection indexes this list by cmbRecordType's selection index, so its order
	 * has to match the combo items.
	 */
	ArrayList inboundRecordModel;
	
	/**
	 * Controller singleton; within this class it is read only for the database driver map in
	 * getColumnNameComboValues.
	 */
	BridgeGateController bc = BridgeGateController.getInstance();
	
	/**
	 * The shell and the selected tree item are read before showFieldProperties because the
	 * listeners and loaders built there change that item's text and image.
	 */
	public FieldDatabaseScreen(SashForm centerSash) {
		System.out.println("<FieldDatabaseScreen> loading...");
		
		shell = (Shell) Session.getAttribute("SHELL");
		// selectedTreeItem is inherited and is the outbound tree node whose icon and label this
		// screen keeps in step with the Field.
		selectedTreeItem = DataProvider.getSelectedTreeItem();
				
		// Create a TabFolder
		TabFolder tabFolder = new TabFolder(centerSash, SWT.TOP);
		
		// If no Field is selected, showFieldProperties returns without adding a tab, but the help
		// pane below is still created.
		showFieldProperties(tabFolder);
		
		// Help screen and sash weights
		String registryKey = "/bridgegate/client/4.0/outbound/FieldDatabaseScreen";
		// The help pane becomes the sash's second child, next to the tab folder, so the two-entry
		// weights array matches the child count.
		Utils.createHelpScreen(centerSash, "/Workbench/screens/outbound/databasefield.html", registryKey, true);		
		// y is the stored help pane share in percent, defaulting to 50; for y = 30 the weights
		// become {70, 30}, giving the tab folder 70 percent.
		int y = Utils.getHelpScreenPosition(registryKey, "50");
		centerSash.setWeights(new int[]{100 - y, y});
		
		Utils.changeStyles(centerSash);
	}
	
	/**
	 * Builds the single property tab inside a scroller. Its rows follow one scheme: labels at x =
	 * 10 and inputs from x = 145 to 10 pixels short of the right edge. At the end it loads the
	 * stored values and builds the first type panel.
	 */
	private void showFieldProperties(TabFolder tabFolder) {
		// The selected item is cast unchecked to Field; a non-Field selection would fail here.
		field = (Field) DataProvider.getSelectedItem();
		
		// With nothing selected the tab folder stays empty.
		if (field == null) return;
		
		// Create a TabItem
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(LocalizedText.getLocalizedString("LBL_FLD_PROP"));
		tabItem.setImage(ImageManager.imgViewerIcon16);
		
		// Create a ScrolledComposite
		ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);		
		// All rows of the tab are FormLayout children of centerComposite, attached to each other
		// from the top down.
		centerComposite = new Composite(scroller, SWT.NONE);
		FormLayout centerLayout = new FormLayout();
		centerComposite.setLayout(centerLayout);

		// Set the Composite inside the ScrolledComposite
		scroller.setContent(centerComposite);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		// Below 395 by 955 pixels the scroller shows scroll bars instead of shrinking the content
		// further.
		scroller.setMinWidth(395);
		scroller.setMinHeight(955);
		// One page step of the vertical bar scrolls 200 pixels.
		scroller.getVerticalBar().setPageIncrement(200);

		// Column name
		lblColumnName = new Label(centerComposite, SWT.NONE);
		lblColumnName.setText(LocalizedText.getLocalizedString("LBL_COL_NM"));

		// Not read-only, so a column name can also be typed; typed text is committed on focus loss
		// and picked items on selection.
		cmbColumnName = new Combo(centerComposite, SWT.BORDER);
		// The items may be just the EMPTY_COMBO placeholder when no connection, statement or data
		// connection is available.
		cmbColumnName.setItems(getColumnNameComboValues());
		cmbColumnName.addFocusListener(new FocusAdapter() {
		
			@Override
			public void focusLost(FocusEvent evt) {
				// Save the selection
				saveColumnNameSelection();
			}
			
		});
		cmbColumnName.addListener(SWT.Selection, new Listener() {
		
			@Override
			public void handleEvent(Event evt) {
				// Save the selection
				saveColumnNameSelection();
			}
			
		});

		// Is primary key?
		btnIsPrimaryKey = new Button(centerComposite, SWT.CHECK);
		btnIsPrimaryKey.setText(LocalizedText.getLocalizedString("LBL_DATABASE_KEY"));
		// Stores the flag as the strings "TRUE" or "FALSE", then sets the icon: a question mark
		// (and hasMapping false) while the map name is null or a placeholder, otherwise the
		// primary or plain column icon depending on this box alone.
		btnIsPrimaryKey.addListener(SWT.Selection, new Listener() {
		
			@Override
			public void handleEvent(Event evt) {
				field.setKey(btnIsPrimaryKey.getSelection() ? "TRUE" : "FALSE");
				// The check compares against the localized placeholder texts, so the map name
				// holds the displayed text rather than a key at this point.
				if (field.getMapName() == null || field.getMapName().equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || field.getMapName().equals(LocalizedText.getLocalizedString("SELECT"))) {
					// User has not selected a column name
					selectedTreeItem.setImage(ImageManager.imgQuestion24x16); 
					field.setHasMapping(false); 
				} else {
					selectedTreeItem.setImage(btnIsPrimaryKey.getSelection() ? ImageManager.imgDatabaseColumnPrimary24x16 : ImageManager.imgDatabaseColumn24x16); 
				}
				// The label is rebuilt from field.toString() after every key change.
				selectedTreeItem.setText(field.toString());
			}
			
		});

		// Is unique key?
		btnIsUniqueKey = new Button(centerComposite, SWT.CHECK);
		btnIsUniqueKey.setText(LocalizedText.getLocalizedString("LBL_DATABASE_UNIQUE"));
		// Same pattern as the primary key box, but it stores the unique flag and picks between the
		// unique and plain column icons.
		btnIsUniqueKey.addListener(SWT.Selection, new Listener() {
		
			@Override
			public void handleEvent(Event evt) {
				field.setUnique(btnIsUniqueKey.getSelection() ? "TRUE" : "FALSE");
				if (field.getMapName() == null || field.getMapName().equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || field.getMapName().equals(LocalizedText.getLocalizedString("SELECT"))) {
					// User has not selected a column name
					selectedTreeItem.setImage(ImageManager.imgQuestion24x16); 
					field.setHasMapping(false); 
				} else {
					selectedTreeItem.setImage(btnIsUniqueKey.getSelection() ? ImageManager.imgDatabaseColumnUnique24x16 : ImageManager.imgDatabaseColumn24x16); 
				}
				selectedTreeItem.setText(field.toString());
			}
			
		});
		
		// Description
		Label lblDescription = new Label(centerComposite, SWT.NONE);
		lblDescription.setText(LocalizedText.getLocalizedString("LBL_DESC"));

		final Text txtDescription = new Text(centerComposite, SWT.BORDER);
		// A null description shows as an empty box.
		txtDescription.setText(field.getDescr() != null ? field.getDescr() : "");

		// The description is written only on focus loss, so a typed value is not in the Field
		// until the box loses focus.
		txtDescription.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent evt) {
				// An empty box stores "" rather than null.
				field.setDescr(txtDescription.getText());
				selectedTreeItem.setText(field.toString());
			}
			
		});

		// Field type
		Label lblFieldType = new Label(centerComposite, SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));		

		// Read-only, so only the localized type names from FieldType can be chosen.
		cmbFieldType = new Combo(centerComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
		// First adjusts the length and value for the new type, then calls saveFieldTypeSelection,
		// which stores the type and swaps in the matching panel.
		cmbFieldType.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event evt) {
				try {
					// The localized label is mapped back to its core key before comparing with
					// "CONSTANT".
					if (! ("CONSTANT".equals(FieldType.getFieldTypeFromLocalizedType(cmbFieldType.getText())))) {
						// Leaving CONSTANT resets the length to "0" and drops the constant value,
						// and clears the constant combo if the CONSTANT panel is still alive.
						field.setLength("0");
						field.setValue(null);
						if (cmbConstantValue != null  && !cmbConstantValue.isDisposed()) {
							cmbConstantValue.setText("");
						}
					} else {
						// We know its a constant, set the length to the length of the value
						String value = field.getValue();
						if (value != null) {
							if(value.equals(LocalizedText.getLocalizedString("NONE"))) {
								value = "";
							} else {
								// Turns the stored localized entry back into the core constant
								// text before measuring it.
								value = Constant.getConstantTypeFromLocalizedType(value);
							}
							field.setLength("" + (value.length() * field.getRepeat()));
						} else {
							// Value is null
							field.setLength("" + 0);
						}
					}
				} catch (Exception e) {
					// Failures are only printed; the selection is still saved below.
					e.printStackTrace();
				}
				
				// Save the selection
				saveFieldTypeSelection();
			}
			
		});

		// ViewForm for the FieldType
		fieldTypeViewForm = new ViewForm(centerComposite, SWT.NONE);

		// Column name
		FormData data = new FormData();
		// The column name label sits 10 pixels from the top and the left edge.
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblColumnName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		// The combo starts at x = 145, the input column used by every row, and stretches to 10
		// pixels from the right edge.
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10); 
		cmbColumnName.setLayoutData(data);

		data = new FormData();
		// Both key boxes go on one row under the column name label: primary at x = 145 and unique
		// 5 pixels to its right.
		data.top = new FormAttachment(lblColumnName, 10);
		data.left = new FormAttachment(0, 145);
		btnIsPrimaryKey.setLayoutData(data);		

		data = new FormData();
		data.top = new FormAttachment(lblColumnName, 10);
		data.left = new FormAttachment(btnIsPrimaryKey, 5);
		btnIsUniqueKey.setLayoutData(data);		

		// Description
		data = new FormData();
		// Each following row attaches 8 pixels below the previous row's left-hand widget.
		data.top = new FormAttachment(btnIsPrimaryKey, 8);
		data.left = new FormAttachment(0, 10);
		lblDescription.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnIsPrimaryKey, 8);
		data.left = new FormAttachment(0, 145); 
		data.right = new FormAttachment(100, -10);
		txtDescription.setLayoutData(data);

		// Field Type
		data = new FormData();
		data.top = new FormAttachment(lblDescription, 8);
		data.left = new FormAttachment(0, 10);
		lblFieldType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDescription, 8);
		data.left = new FormAttachment(0, 145); 
		data.right = new FormAttachment(100, -10);		
		cmbFieldType.setLayoutData(data);

		// The view form for the type panel takes everything from below the field type row to the
		// bottom and both edges.
		data = new FormData();
		data.top = new FormAttachment(lblFieldType, 8);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);		
		data.bottom = new FormAttachment(100, 0);
		fieldTypeViewForm.setLayoutData(data);
		
		// Populate the fields
		loadColumnNameSelection();
		// Column name loading runs first and needs the combo items set above. The key loader can
		// then overwrite the Field's key and unique flags to suit the enclosing loop's statement.
		loadIsPrimaryKeySelection();
		// Loading the type puts its label into cmbFieldType. The save that follows writes it back
		// into the Field and builds the type panel, so opening the screen always builds a panel
		// and stores a type even when none was saved.
		loadFieldTypeSelection();
		saveFieldTypeSelection();
					
		// The scroller becomes the tab's control only after its content is populated.
		tabItem.setControl(scroller);
		centerComposite.layout(true);
		
		Utils.changeStyles(centerComposite);
	}
	
	/**
	 * After the base class stores the map name, the icon is refreshed when a map name exists:
	 * unique takes precedence, then primary, else the plain column icon.
	 */
	@Override
	protected void saveMapNameSelection() {
		super.saveMapNameSelection();
		if (field.getMapName() != null) {
			if (btnIsUniqueKey.getSelection()) {
				selectedTreeItem.setImage(ImageManager.imgDatabaseColumnUnique24x16); 
			} else {
				selectedTreeItem.setImage(btnIsPrimaryKey.getSelection() ? ImageManager.imgDatabaseColumnPrimary24x16 : ImageManager.imgDatabaseColumn24x16); 
			}
		}
	}
	
	/**
	 * Returns the 1-based position of the selected item among its parent's Field children,
	 * skipping children that hold other data. For children [Field A, FieldGroup, Field B] with B
	 * selected the result is "2". A selection whose data is not a Field gives "0".
	 */
	private String calculateFieldNumber() {
		// Get the current tree
		Tree tree = OutboundController.getCurrentTargetTree();
		
		// Get the selected tree item
		TreeItem[] items = tree.getSelection();
		// Reads the selection of the current target tree rather than selectedTreeItem, and assumes
		// at least one item is selected.
		TreeItem selectedItem = items[0];
		
		// Count the fields up to and including the selected one
		int count = 0;
		if (selectedItem.getData() instanceof Field) {
			// The selected field is assumed to have a parent item.
			TreeItem parentItem = selectedItem.getParentItem();
			
			TreeItem[] children = parentItem.getItems();
			for (int i = 0; i < children.length; i++) {
				TreeItem thisItem = children[i];
				if (thisItem.getData() instanceof Field) {
					count++;
					// Stopping after counting the selected item makes the count include it.
					if (thisItem == selectedItem) break;
				}
			}
		}
		
		return "" + count;
	}
	
	/**
	 * Builds the column name combo items. It returns a single EMPTY_COMBO entry when there is no
	 * open connection, no SQL statement or no data connection. Otherwise it takes the cached
	 * columns for the loop's table, fetching them through Utils.getDatabaseColumns when the cache
	 * is empty. It can sort them, and prepends SELECT when there is more than one. On an exception
	 * it shows an ExceptionScreen and returns whatever was collected.
	 */
	private String[] getColumnNameComboValues() {
		ArrayList columnList = new ArrayList();
		try {
			// Get the current outbound sash
			ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
			// The session's current sash is assumed to be an OutboundSash; its template properties
			// screen holds the connection, the table column cache and the data connection combo.
			OutboundSash outboundSash = (OutboundSash) currentSash;	
			
			// Check to see if a connection has been established
			if (outboundSash.templatePropertiesScreen.connection == null || outboundSash.templatePropertiesScreen.connection.isClosed()) 
				return new String[] {LocalizedText.getLocalizedString("EMPTY_COMBO")}; // Not yet connected...
			
			// Find the enclosing Loop object
			TreeItem parentItem = selectedTreeItem.getParentItem();
			
			// Climbs from the selected field's parent until it reaches an item whose data is a
			// Loop; the loop supplies the statement and table name.
			while (parentItem == null || ! (parentItem.getData() instanceof Loop)) {
				// Go up to the next level
				parentItem = parentItem.getParentItem();
			}
			
			// Get the table name
			Loop loop = (Loop) parentItem.getData();
			// A loop without a SQL statement has no table to list columns for.
			if (loop.getStatement() == null) return new String[] {LocalizedText.getLocalizedString("EMPTY_COMBO")}; // There is no SQL statement for the loop
			
			if (parentItem.getData() instanceof Loop) {
				// A null table name becomes "" and is still used as the lookup key.
				String tableName = loop.getTableName() != null ? loop.getTableName() : "";
				
				// Columns already loaded for this table are reused; the database is queried only
				// when this list is empty.
				ArrayList columns = outboundSash.templatePropertiesScreen.getColumnsForDBTable(tableName);
				if (columns.size() == 0) {
					// No columns, go get some!
					DataConnection dc = Session.getDataConnectionByName("OUT", outboundSash.templatePropertiesScreen.cmbDataConnection.getText());
					
					// Check if the datacon has been defined
					if (dc == null) {
						// The data connection is looked up under "OUT" by the name shown in the
						// template properties combo; without it the placeholder is returned.
						columnList.add(LocalizedText.getLocalizedString("EMPTY_COMBO")); // We cannot do much without a connection
						return (String[]) columnList.toArray(new String[0]);
					}
					
					// User name, password, JDBC URL and database type come from the data
					// connection's property map.
					Map props = dc.getProps();
					String databaseType = (String) props.get("DATABASE_TYPE");
					String username = (String) props.get("USERNAME");
					String password = (String) props.get("PASSWORD");
					String jurl = (String) props.get("JDBCURL");
					
					// Get the database driver for the current data connection
					Map databases = bc.getDatabaseDrivers();
					// The controller's driver map is keyed by database type, and each entry holds
					// the driver class under "DRIVER".
					Map driverMap = (HashMap) databases.get(databaseType);
					String driver = (String) driverMap.get("DRIVER");
						
					// Get the schema
					String schema = (String) Session.getAttribute(Session.SELECTED_OUTBOUND_SCHEMA);	
					
					// Bundles the schema, URL, credentials and driver into the settings map that
					// Utils.getDatabaseColumns takes.
					HashMap hm = new HashMap();
					hm.put("SCHEMA", schema);
					hm.put("JDBCURL", jurl);
					hm.put("USERNAME", username);
					hm.put("PASSWORD", password);
					hm.put("DRIVER", driver);
					
					// The known table list comes from the session; when it has not been stored yet
					// an empty list is passed instead.
					ArrayList tables = (ArrayList) Session.getAttribute(Session.OUTBOUND_TABLE_LIST);
					if (tables == null) {
						tables = new ArrayList();
					}
					// The result is keyed by table name; a table missing from it yields an empty
					// list and so ends as the placeholder.
					HashMap thisTable = Utils.getDatabaseColumns(hm, tables, tableName);
					
					// Get the columns for this table
					columns = thisTable.get(tableName) != null ? (ArrayList) thisTable.get(tableName) : new ArrayList();
				}
				
				// The shallow clone keeps the optional sort below from reordering the cached list.
				ArrayList clonedColumns = (ArrayList) columns.clone();	
				
				// Check if sorting is turned on
				if (DataProvider.getSortDBColumns()) {
					// DBColumn also serves as the comparator.
					Collections.sort(clonedColumns, new DBColumn());
				}
				
				for (int i = 0; i < clonedColumns.size(); i++) {
					DBColumn column = (DBColumn) clonedColumns.get(i);
					columnList.add(column.getName());
				}			
			}
			
			// One column gives just that name, so loadColumnNameSelection can pick it
			// automatically; three columns A, B, C give [SELECT, A, B, C]; none gives
			// [EMPTY_COMBO].
			if (columnList.isEmpty()) {
				columnList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
			} else if (columnList.size() > 1) {
				// Add the prompt text to the combo
				columnList.add(0, LocalizedText.getLocalizedString("SELECT"));
			}		
			
		} catch (Exception e) {
			// The exception is shown and the method falls through, returning the partial list,
			// which can be an empty array.
			new ExceptionScreen(e);
		}
		
		// The raw list holds only strings, so the typed array copy is safe to cast.
		return (String[]) columnList.toArray(new String[0]);
	}

    /**
     * Sets the enabled, visible and checked state of both key boxes, and sometimes the Field's key
     * and unique flags, from the SQL statement of the nearest Loop ancestor. The primary key block
     * in each branch runs after the unique block, so its icon is the one left on the tree item.
     */
    private void loadIsPrimaryKeySelection() {
        TreeItem parentItem;
        // walk up the tree to the enclosing loop
        for (parentItem = selectedTreeItem.getParentItem(); parentItem != null && !(parentItem.getData() instanceof Loop); parentItem = parentItem.getParentItem());

        // Without a Loop ancestor nothing is changed and the boxes keep their defaults.
        if ((parentItem != null) && (parentItem.getData() instanceof Loop)) {
            Loop loop = (Loop) parentItem.getData();
            String type = loop.getStatement();
            // DELETE forces the primary key on and locks it, and hides and unchecks the unique
            // box.
            if ("DELETE".equals(type)) {
                btnIsPrimaryKey.setSelection(true);
                btnIsPrimaryKey.setEnabled(false);
                field.setKey("TRUE");
                btnIsUniqueKey.setSelection(false);
                btnIsUniqueKey.setVisible(false);
                field.setUnique("TRUE");
                selectedTreeItem.setImage(ImageManager.imgDatabaseColumnPrimary24x16);
            } else if ("INSERT".equals(type)) {
                // For INSERT the unique box is offered only when the loop checks for field
                // changes; otherwise it is hidden and the unique flag is stored as "FALSE".
                if (loop.getCheckFieldChange()) {
                    if ("TRUE".equals(field.getUnique())) {
                        btnIsUniqueKey.setEnabled(true);
                        btnIsUniqueKey.setSelection(true);
                        selectedTreeItem.setImage(ImageManager.imgDatabaseColumnUnique24x16);
                    } else {
                        btnIsUniqueKey.setEnabled(true);
                        btnIsUniqueKey.setSelection(false);
                        selectedTreeItem.setImage(ImageManager.imgDatabaseColumn24x16);
                    }
                } else {
                    btnIsUniqueKey.setVisible(false);
                    btnIsUniqueKey.setSelection(false);
                    selectedTreeItem.setImage(ImageManager.imgDatabaseColumn24x16);
                    field.setUnique("FALSE");
                }

                // For INSERT the primary key box is enabled only when the loop's
                // insert/update-on-error option is set; otherwise it is unchecked, locked and the
                // key flag becomes "FALSE".
                if (loop.getOnStatementErrorInsertUpdate()) {
                    if ("TRUE".equals(field.getKey())) {
                        btnIsPrimaryKey.setEnabled(true);
                        btnIsPrimaryKey.setSelection(true);
                        selectedTreeItem.setImage(ImageManager.imgDatabaseColumnPrimary24x16);
                    } else {
                        btnIsPrimaryKey.setEnabled(true);
                        btnIsPrimaryKey.setSelection(false);
                        selectedTreeItem.setImage(ImageManager.imgDatabaseColumn24x16);
                    }
                } else {
                    btnIsPrimaryKey.setEnabled(false);
                    btnIsPrimaryKey.setSelection(false);
                    selectedTreeItem.setImage(ImageManager.imgDatabaseColumn24x16);
                    field.setKey("FALSE");
                }
            } else if ("UPDATE".equals(type)) {
                // UPDATE enables and shows both boxes and mirrors the stored flags, without
                // changing them.
                if ("TRUE".equals(field.getUnique())) {
                    btnIsUniqueKey.setEnabled(true);
                    btnIsUniqueKey.setVisible(true);
                    btnIsUniqueKey.setSelection(true);
                    selectedTreeItem.setImage(ImageManager.imgDatabaseColumnUnique24x16);
                } else {
                    btnIsUniqueKey.setEnabled(true);
                    btnIsUniqueKey.setVisible(true);
                    btnIsUniqueKey.setSelection(false);
                    selectedTreeItem.setImage(ImageManager.imgDatabaseColumn24x16);
                }

                if ("TRUE".equals(field.getKey())) {
                    btnIsPrimaryKey.setEnabled(true);
                    btnIsPrimaryKey.setSelection(true);
                    selectedTreeItem.setImage(ImageManager.imgDatabaseColumnPrimary24x16);
                } else {
                    btnIsPrimaryKey.setEnabled(true);
                    btnIsPrimaryKey.setSelection(false);
                    selectedTreeItem.setImage(ImageManager.imgDatabaseColumn24x16);
                }
            } else {
                // Any other statement, including none, clears and locks both options and stores
                // both flags as "FALSE".
                btnIsPrimaryKey.setEnabled(false);
                btnIsPrimaryKey.setSelection(false);

                btnIsUniqueKey.setVisible(false);
                btnIsUniqueKey.setSelection(false);

                selectedTreeItem.setImage(ImageManager.imgDatabaseColumn24x16);
                field.setKey("FALSE");
                field.setUnique("FALSE");
            }
        }
    }

    /**
     * Stores the core type of the combo's label in the Field and rebuilds the type panel. The
     * SELECT placeholder clears the type and marks the field unmapped. A type with no create
     * method below leaves the current panel in place.
     */
    private void saveFieldTypeSelection() {
        String fieldType;
        fieldType = FieldType.getFieldTypeFromLocalizedType(cmbFieldType.getText());
        if (LocalizedText.getLocalizedString("SELECT").equals(fieldType)) {
            field.setFieldType(null);
            field.setHasMapping(false);
            // The question mark icon and the percent-mapped recount show that this field no longer
            // counts as mapped.
            selectedTreeItem.setImage(ImageManager.imgQuestion24x16);
            OutboundController.calcPercentMapped();
        } else {
            field.setFieldType(fieldType);
        }
        // The repeat count only matters for constants, so every other type is reset to 1.
        if (!"CONSTANT".equals(fieldType)) {
            field.setRepeat(1);
        }
        // Each create method disposes the current panel first, so exactly one panel is live
        // afterwards.
        if ("ALPHA".equals(fieldType)) {
            createFieldTypeAlphaComposite();
        } else if ("DATE".equals(fieldType)) {
            createFieldTypeDateComposite();
        } else if ("INTEGER".equals(fieldType)) {
            createFieldTypeIntegerComposite();
        }else if ("FLOAT".equals(fieldType)) {
            createFieldTypeFloatComposite();
        } else if ("CONSTANT".equals(fieldType)) {
            createFieldTypeConstantComposite();
        } else if ("BIT_FLAG".equals(fieldType)) {
            createFieldTypeBitFlagComposite();
        }
    }

    /**
     * With no stored name, an empty combo leaves the text blank.
     */
    private void loadColumnNameSelection() {
        // With no stored column name, the first combo item is shown. It is stored only when it is
        // the sole real column: items ["ID"] store ID, while [SELECT, A, B] only display SELECT.
        String columnName;
        columnName = field.getColumnName() != null ? field.getColumnName() : "";
        if (columnName.length() == 0) {
            columnName = cmbColumnName.getItemCount() > 0 ? cmbColumnName.getItem(0) : "";
            cmbColumnName.setText(columnName);
            if ((cmbColumnName.getItemCount() == 1) && (!columnName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))) {
                field.setColumnName(columnName);
            }
        } else {
            // A stored name absent from the list, for example when the table cannot be read, is
            // added so it still shows. The EMPTY_COMBO placeholder is removed first so it does not
            // sit beside a real name.
            if (cmbColumnName.indexOf(columnName) == -1) {
                if (cmbColumnName.getItemCount() > 0 && cmbColumnName.getItem(0).equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                    cmbColumnName.removeAll();
                }
                cmbColumnName.add(columnName);
            }
            cmbColumnName.setText(columnName);
        }
    }

    /**
     * Commits the combo text as the field's column name. Blank text becomes SELECT, and either
     * placeholder clears the name and labels the tree item UNNAMED. A name already used by a
     * sibling Field under the same Loop is rejected with an error box.
     */
    private void saveColumnNameSelection() {
        try {
            String column = cmbColumnName.getText().trim();
            if (column.length() == 0) {
                // Putting the SELECT prompt back into the combo makes the placeholder check below
                // apply to blank input too.
                cmbColumnName.setText(LocalizedText.getLocalizedString("SELECT"));
                column = cmbColumnName.getText().trim();
            }
            if ((column.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
                    || (column.equals(LocalizedText.getLocalizedString("SELECT")))) {
                field.setColumnName(null);
                selectedTreeItem.setText(LocalizedText.getLocalizedString("UNNAMED"));
                // The early return skips the duplicate check and leaves the column name null.
                return;
            }
            boolean dupField = false;
            TreeItem parentItem = selectedTreeItem.getParentItem();
            // The duplicate check runs only when the direct parent item holds a Loop; fields
            // nested deeper are not compared.
            if ((parentItem != null) && (parentItem.getData() instanceof Loop)) {
                TreeItem[] siblings = parentItem.getItems();
                for (int i = 0; i < siblings.length; i++) {
                    TreeItem sibling = siblings[i];
                    // Skipping the item being edited lets an unchanged name be saved again.
                    if (sibling != selectedTreeItem) {
                        if (sibling.getData() instanceof Field) {
                            Field xfield = (Field) sibling.getData();
                            // The comparison is case-sensitive String equality, so "ID" and "id"
                            // are not treated as duplicates.
                            if (column.equals(xfield.getColumnName())) {
                                // On a duplicate the combo, the Field and the tree label are all
                                // reset before the error box opens, so nothing of the rejected
                                // name is kept.
                                cmbColumnName.setText(LocalizedText.getLocalizedString("SELECT"));
                                field.setColumnName(null);
                                selectedTreeItem.setText(LocalizedText.getLocalizedString("UNNAMED"));
                                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                                box.setMessage(LocalizedText.getLocalizedString("BOX_SQL_COLUMN_ALREADY_MAPPED"));
                                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                                box.open();
                                dupField = true;
                                break;
                            }
                        }
                    }
                }
            }
            // Only a name that passed every check reaches the Field and the tree label.
            if (!dupField) {
                field.setColumnName(column);
                selectedTreeItem.setText(field.toString());
            }
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }

    /**
     * With no stored type the first combo entry is shown without touching the Field; the
     * saveFieldTypeSelection call that follows in showFieldProperties stores it.
     */
    private void loadFieldTypeSelection() {
        String fieldType;
        fieldType = field.getFieldType() != null ? field.getFieldType() : "";
        if (fieldType.equals("")) {
            fieldType = cmbFieldType.getItem(0);
            cmbFieldType.setText(fieldType);
        } else {
            if("CONSTANT".equals(fieldType)) {
                // A stored CONSTANT type shows the plain column icon.
                selectedTreeItem.setImage(ImageManager.imgDatabaseColumn24x16);    
            }
            // Stored types are core keys, so they are localized before being matched against the
            // combo's labels.
            cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
        }
    }

    /**
     * Builds the ALPHA panel. Its rows are: the data source heading and composite, the format
     * options heading, convert case, padding direction, fill character, length and field number,
     * then the shared check boxes. Stored values are loaded only after all widgets exist.
     */
    private void createFieldTypeAlphaComposite() {
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if ((oldComposite != null) && !oldComposite.isDisposed()) {
            // Disposing the old panel removes its widgets and listeners; fields such as txtPattern
            // can still refer to the disposed widgets until a later panel replaces them.
            oldComposite.dispose();
        }
        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());
        getType();
        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);
        lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
        lblConvertCase = new Label(fieldTypeComposite, SWT.NONE);
        lblConvertCase.setText(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"));
        cmbConvertCase = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        // Shows localized labels; saveConvertCaseSelection turns the chosen label back into its
        // key with getGUIKey.
        cmbConvertCase.setItems(new String[] { LocalizedText.getLocalizedString("DO_NOT_CONVERT"),
            LocalizedText.getLocalizedString("UPPER_CASE"),
            LocalizedText.getLocalizedString("LOWER_CASE"),
            LocalizedText.getLocalizedString("PROPER_CASE") });
        cmbConvertCase.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveConvertCaseSelection();
            }
        });
        lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
        cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbPadDir.setItems(new String[] { LocalizedText.getLocalizedString("RIGHT"),
        LocalizedText.getLocalizedString("LEFT") });
        cmbPadDir.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                savePadDirSelection();
            }
        });
        lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
        // Editable, so any fill character can be typed; the SPACE entry stands for a single blank.
        cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbFillChar.setItems(new String[] { LocalizedText.getLocalizedString("SPACE") });
        // Saving on both selection and focus loss covers picked and typed characters alike.
        cmbFillChar.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveFillCharSelection();
            }
        });
        cmbFillChar.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                saveFillCharSelection();
            }
        });
        lblLength = new Label(fieldTypeComposite, SWT.NONE);
        lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
        txtLength = new Text(fieldTypeComposite, SWT.BORDER);
        // This panel allows up to 6 characters for the length; the other panels allow 9.
        txtLength.setTextLimit(6);
        // Utils.checkInteger runs on every key press in the length box.
        txtLength.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });
        txtLength.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                saveLengthSelection();
            }
        });
        lblFieldNumber = new Label(fieldTypeComposite, SWT.NONE);
        lblFieldNumber.setText(LocalizedText.getLocalizedString("LBL_FLD_NUM"));
        txtFieldNumber = new Text(fieldTypeComposite, SWT.BORDER);
        // Computed once when the panel is built and shown read-only.
        txtFieldNumber.setText(calculateFieldNumber());
        txtFieldNumber.setEnabled(false);

        // The composite is attached 6 pixels below lblDataSource, and the format options rows hang
        // below it.
        DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);
        FormData data;
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblDataSource.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(0, 7);
        // A FormAttachment of (-17, 145) places the edge at minus 17 percent of the width plus 145
        // pixels, so at a width of 400 the separator starts at 145 - 68 = 77 pixels.
        data.left = new FormAttachment(-17, 145);
        data.right = new FormAttachment(100, -10);
        lblDataSourceSeparator.setLayoutData(data);
        data = new FormData();
        // The format options heading sits 1 pixel below the data source composite here; the other
        // panels use 4.
        data.top = new FormAttachment(compositeDataSource, 1);
        data.left = new FormAttachment(0, 10);
        lblFormateOptions.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 7);
        // With (-10, 145) a 400-pixel width puts the separator's left edge at 145 - 40 = 105
        // pixels.
        data.left = new FormAttachment(-10, 145);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 7);
        data.left = new FormAttachment(0, 10);
        lblConvertCase.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 7);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbConvertCase.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblConvertCase, 8);
        data.left = new FormAttachment(0, 10);
        lblPadDir.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblConvertCase, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbPadDir.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);
        data.left = new FormAttachment(0, 10);
        lblFillChar.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbFillChar.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 10);
        lblLength.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtLength.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);
        data.left = new FormAttachment(0, 10);
        lblFieldNumber.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtFieldNumber.setLayoutData(data);
        Label nextTop = lblFieldNumber;

        // The check box grid is attached 14 pixels below the field number label.
        createCheckBoxesComposite(nextTop);
        // The loaders need their widgets to exist, so they run after the whole panel is built.
        loadConvertCaseSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        calculateFieldNumber();
        // Installing the panel as the view form's content is what makes it visible.
        fieldTypeViewForm.setContent(fieldTypeComposite);
        Utils.changeStyles(fieldTypeComposite);
    }


	/**
	 * Builds the DATE panel. Its rows are the data source, an inbound date pattern row with a
	 * builder button, the output pattern, padding, fill character, length, on-error handling,
	 * default value and field number. The inbound pattern row starts disabled, and
	 * enableDisableInboundPattern decides its state once the data source composite exists.
	 */
	private void createFieldTypeDateComposite()
	{
		Composite oldComposite = (Composite) this.fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed())
		{
			oldComposite.dispose();
		}
		this.fieldTypeComposite = new Composite(this.fieldTypeViewForm, SWT.NONE);
		this.fieldTypeComposite.setLayout(new FormLayout());
		
		getType();

		//LBL TITLE: DATA SOURCE
		this.lblDataSource = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

		//LBL DATA SOURCE SEPARATOR
		this.lblDataSourceSeparator = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblDataSourceSeparator.setImage(ImageManager.imgLine);		

		//LBL FORMAT OPTIONS
		this.lblFormateOptions = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

		//LBL FORMAT OPTIONS SEPARATOR
		this.lblFormatOptionsSeparator = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
		
		//INBOUND DATE PATTERN
		this.lblInboundDatePattern = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblInboundDatePattern.setText(LocalizedText.getLocalizedString("LBL_INBOUND_DATE_PATTERN"));
		// The label, text box and button of the inbound pattern row start disabled.
		this.lblInboundDatePattern.setEnabled(false);

    	this.txtInboundDatePattern = new Text(this.fieldTypeComposite, SWT.BORDER);
    	txtInboundDatePattern.setEnabled(false);	
		txtInboundDatePattern.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				// The inbound pattern is written to the Field on focus loss; the builder dialog
				// fills the same box.
				saveInboundDatePatternSelection();
			}
		});
    	
		this.btnInboundDatePattern = new Button(this.fieldTypeComposite, SWT.PUSH);
        this.btnInboundDatePattern.setText("...");
        btnInboundDatePattern.setEnabled(false);
        btnInboundDatePattern.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
            	// The dialog is told it is editing the inbound date pattern of this outbound
            	// field.
            	new DatePatternBuilderDialog(txtInboundDatePattern, DatePatternBuilderDialog.OUTBOUND_FIELD_INBOUND_DATE_PATTERN, field);
            }
        });
        
		//PATTERN
		this.lblPattern = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

    	this.txtPattern = new Text(this.fieldTypeComposite, SWT.BORDER);
    	txtPattern.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				savePatternSelection();
			}
		});
    	
		this.btnPattern = new Button(this.fieldTypeComposite, SWT.PUSH);
        this.btnPattern.setText("...");
        btnPattern.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
            	// The pattern button picks its dialog by the current core type. DATE gets the date
            	// pattern builder; INTEGER and FLOAT get the number builder with the pattern,
            	// precision and rounding widgets.
            	String fieldType = cmbFieldType.getText();
            	fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
            	final Control[] fields = { txtPattern, txtPrecision, btnUseRoundingForFloats };
            	if (fieldType.equals("DATE"))
            		new DatePatternBuilderDialog(txtPattern, DatePatternBuilderDialog.OUTBOUND_FIELD, field);
            	else if (fieldType.equals("INTEGER"))
            		new NumberPatternBuilderDialog(fields, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
            	else if (fieldType.equals("FLOAT"))
            		new NumberPatternBuilderDialog(fields, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
            }
        });
		
		//PAD COMBO
		this.lblPadDir = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
		
    	this.cmbPadDir = new Combo(this.fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    	this.cmbPadDir.setItems(new String[] { LocalizedText.getLocalizedString("RIGHT"),
    										   LocalizedText.getLocalizedString("LEFT")});
    	this.cmbPadDir.addListener(SWT.Selection, new Listener() 
    	{
			@Override
			public void handleEvent(Event event) {
				savePadDirSelection();
			}
    	});
    	
		//FILL CHAR
		this.lblFillChar = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
		
    	this.cmbFillChar = new Combo(this.fieldTypeComposite, SWT.BORDER);
    	this.cmbFillChar.setItems(new String[]{ LocalizedText.getLocalizedString("SPACE") });
    	this.cmbFillChar.addListener(SWT.Selection, new Listener() 
    	{
			@Override
			public void handleEvent(Event event) {
				saveFillCharSelection();
			}			
    	});
    	this.cmbFillChar.addFocusListener(new FocusAdapter() 
    	{
			@Override
			public void focusLost(FocusEvent event) {
				saveFillCharSelection();
			}
    	});
    	
		//LENGTH
		this.lblLength = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

    	this.txtLength = new Text(this.fieldTypeComposite, SWT.BORDER);
    	// Up to 9 characters.
    	this.txtLength.setTextLimit(9);
    	this.txtLength.addKeyListener(new KeyAdapter()
    	{
    	    public void keyPressed(KeyEvent evt) {
    	        Utils.checkInteger(evt);
    	      }
    	});
    	this.txtLength.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				saveLengthSelection();
			}
		});
    	
		//ON ERROR
		this.lblOnError = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

    	this.cmbOnError = new Combo(this.fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    	// The two on-error choices; choosing KEEP_ORIGINAL_DATA disables and clears the default
    	// value.
    	this.cmbOnError.setItems(new String[] { LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
    											LocalizedText.getLocalizedString("LEAVE_BLANK") });
    	this.cmbOnError.addListener(SWT.Selection, new Listener()
    	{
			@Override
			public void handleEvent(Event event) {
				saveOnErrorSelection();
			}						
    	});
    	
		//DEFAULT VALUE
		this.lblDefVal = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
		this.txtDefVal = new Text(this.fieldTypeComposite, SWT.BORDER);
		this.txtDefVal.addFocusListener(new FocusAdapter()
		{
			   @Override
			   public void focusLost(FocusEvent e)
			   {
				   saveDefaultValueSelection();
			   }
		});

		//FIELD NUMBER
		this.lblFieldNumber = new Label(this.fieldTypeComposite, SWT.NONE);
    	this.lblFieldNumber.setText(LocalizedText.getLocalizedString("LBL_FLD_NUM"));
    	this.txtFieldNumber = new Text(this.fieldTypeComposite, SWT.BORDER);
    	this.txtFieldNumber.setText(calculateFieldNumber());
    	// The data source composite created next must come after the inbound date pattern widgets.
    	// Its creation calls enableDisableInboundPattern, which acts only when those widgets exist
    	// and are alive.
    	this.txtFieldNumber.setEnabled(false);
    	
    	//datasource
    	DataSourceComposite compositeDataSource = createDataSourceComposite(this.fieldTypeComposite, this.lblDataSource);
    	FormData data;
    	
		//LBL DATA SOURCE    	
    	data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		this.lblDataSource.setLayoutData(data);

		//LBL DATA SOURCE SEPARATOR
		data = new FormData();
		data.top = new FormAttachment(0, 7);
		data.left = new FormAttachment(-17, 145);
		data.right = new FormAttachment(100, -10);
		this.lblDataSourceSeparator.setLayoutData(data);

    	//LBL FORMAT OPTIONS
		data = new FormData();		
		// In this panel and the remaining ones the format options heading sits 4 pixels below the
		// data source composite, with its separator 11 pixels below.
		data.top = new FormAttachment(compositeDataSource, 4);
		data.left = new FormAttachment(0, 10);
		this.lblFormateOptions.setLayoutData(data);

		//LBL FORMAT OPTIONS SEPARATOR		
		data = new FormData();	
		data.top = new FormAttachment(compositeDataSource, 11);
		data.left = new FormAttachment(-10, 145);
		data.right = new FormAttachment(100, -8);
		this.lblFormatOptionsSeparator.setLayoutData(data);
		
		//INBOUND DATE PATTERN		
		data = new FormData();	
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(0, 10);
    	this.lblInboundDatePattern.setLayoutData(data);
		
    	data = new FormData();	
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(0, 145);
		// Stopping the text box 40 pixels from the right edge leaves room for the "..." button,
		// which spans from the box's end plus 1 pixel to 10 pixels from the edge.
		data.right = new FormAttachment(100, -40);
    	this.txtInboundDatePattern.setLayoutData(data);
    	
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(txtInboundDatePattern, 1);
		data.right = new FormAttachment(100, -10);
		// A fixed height of 20 pixels keeps the button level with the text box.
		data.height = 20;
		this.btnInboundDatePattern.setLayoutData(data);
		
		//PATTERN
		data = new FormData();	
		data.top = new FormAttachment(lblInboundDatePattern, 8);
		data.left = new FormAttachment(0, 10);
    	this.lblPattern.setLayoutData(data);
		
    	data = new FormData();	
		data.top = new FormAttachment(lblInboundDatePattern, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
    	this.txtPattern.setLayoutData(data);
    	
		data = new FormData();
		data.top = new FormAttachment(lblInboundDatePattern, 8);
		data.left = new FormAttachment(txtPattern, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		this.btnPattern.setLayoutData(data);
		
		//PAD COMBO
		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 10);
		this.lblPadDir.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.cmbPadDir.setLayoutData(data);
		
		//FILL CHAR
		data = new FormData();
		data.top = new FormAttachment(lblPadDir, 8);
		data.left = new FormAttachment(0, 10);
		this.lblFillChar.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblPadDir, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.cmbFillChar.setLayoutData(data);
		
		//LENGTH
		data = new FormData();
		data.top = new FormAttachment(lblFillChar, 8);
		data.left = new FormAttachment(0, 10);
		this.lblLength.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblFillChar, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.txtLength.setLayoutData(data);
		
		//ON ERROR
		data = new FormData();
		data.top = new FormAttachment(lblLength, 8);
		data.left = new FormAttachment(0, 10);
		this.lblOnError.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblLength, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.cmbOnError.setLayoutData(data);
		
		//DEFAULT VALUE
		data = new FormData();
		data.top = new FormAttachment(lblOnError, 8);
		data.left = new FormAttachment(0, 10);
		this.lblDefVal.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblOnError, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.txtDefVal.setLayoutData(data);
		
		//FIELD NUMBER
		data = new FormData();
		data.top = new FormAttachment(lblDefVal, 8);
		data.left = new FormAttachment(0, 10);
		this.lblFieldNumber.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblDefVal, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.txtFieldNumber.setLayoutData(data);
		
		//finally create the check boxes
		createCheckBoxesComposite(lblFieldNumber);
		
		// Runs after the data source composite has set up the inbound pattern row; it fills the
		// box with the Field's stored inbound pattern.
		loadInboundDatePatternSelection();
		loadPatternSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		loadLengthSelection();
		// On-error is loaded before the default value because loadDefaultValueSelection reads
		// cmbOnError's text to decide whether the default box is enabled.
		loadOnErrorSelection();
		loadDefaultValueSelection();
		calculateFieldNumber();
		
		this.fieldTypeViewForm.setContent(this.fieldTypeComposite);	
		Utils.changeStyles(this.fieldTypeComposite);
	}


    /**
     * Builds the INTEGER panel: the data source, pattern with builder button, padding, fill
     * character, length, input and output precision, on-error handling, default value and field
     * number, then the check boxes.
     */
    private void createFieldTypeIntegerComposite()
    {
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed())
        {
            oldComposite.dispose();
        }

        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());

        getType();

        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);

        lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(
                LocalizedText.getLocalizedString("LBL_PATTERN"));
        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtPattern.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent event)
            {
                savePatternSelection();
            }
        });
        btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnPattern.setText("...");
        btnPattern.addListener (SWT.Selection, new Listener ()
        {
            @Override
            public void handleEvent (Event event)
            {
                String fieldType = cmbFieldType.getText();
                fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
                // The number builder gets the pattern, the precision box and the rounding check
                // box; the rounding box is disabled for anything but FLOAT.
                Control[] controls = new Control[3];
                controls[0] = txtPattern;
                controls[1] = txtPrecision;
                controls[2] = btnUseRoundingForFloats;
                if(fieldType.equals("DATE"))
                {
                    new DatePatternBuilderDialog(txtPattern, DatePatternBuilderDialog.OUTBOUND_FIELD, field);
                }
                else if(fieldType.equals("INTEGER"))
                {
                    new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
                }
                else if(fieldType.equals("FLOAT"))
                {
                    new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
                }
            }
        });

        lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
        cmbPadDir = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbPadDir.setItems(new String[] { LocalizedText.getLocalizedString("RIGHT") ,LocalizedText.getLocalizedString("LEFT")});
        cmbPadDir.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                savePadDirSelection();
            }
        });

        lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
        cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbFillChar.setItems(new String[] { LocalizedText.getLocalizedString("SPACE")});
        cmbFillChar.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                saveFillCharSelection();
            }
        });
        cmbFillChar.addFocusListener(new FocusAdapter()
        {

            @Override
            public void focusLost(FocusEvent event)
            {
                saveFillCharSelection();
            }
        });

        lblLength = new Label(fieldTypeComposite, SWT.NONE);
        lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
        txtLength = new Text(fieldTypeComposite, SWT.BORDER);
        txtLength.setTextLimit(9);
        /*listener on text field*/
        txtLength.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent evt)
            {
                Utils.checkInteger(evt);
            }
        });

        txtLength.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent event)
            {
                saveLengthSelection();
            }
        });

        lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
        // Input precision is saved through savePrecisionSelection.
        lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION_IN"));
        txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
        txtPrecision.setTextLimit(9);
        /*listener on text field*/
        txtPrecision.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent evt)
            {
                Utils.checkInteger(evt);
            }
        });
        txtPrecision.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent event)
            {
                savePrecisionSelection();
            }
        });
        
        lblPrecisionOut = new Label(fieldTypeComposite, SWT.NONE);
        lblPrecisionOut.setText(LocalizedText.getLocalizedString("LBL_PRECISION_OUT"));
        txtPrecisionOut = new Text(fieldTypeComposite, SWT.BORDER);
        txtPrecisionOut.setTextLimit(9);
        /*listener on text field*/
        txtPrecisionOut.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent evt)
            {
                Utils.checkInteger(evt);
            }
        });
        // Output precision exists only on this panel and is written straight to the Field as raw
        // text on focus loss.
        txtPrecisionOut.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent event)
            {
            	field.setPrecisionOut(txtPrecisionOut.getText());
            }
        });
        
        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
        cmbOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbOnError.setItems(new String[] {LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
                LocalizedText.getLocalizedString("LEAVE_BLANK")});
        cmbOnError.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                saveOnErrorSelection();
            }
        });

        lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
        txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtDefVal.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                saveDefaultValueSelection();
            }
        });

        lblFieldNumber = new Label(fieldTypeComposite, SWT.NONE);
        lblFieldNumber.setText(LocalizedText.getLocalizedString("LBL_FLD_NUM"));
        txtFieldNumber = new Text(fieldTypeComposite, SWT.BORDER);
        txtFieldNumber.setText(calculateFieldNumber());
        txtFieldNumber.setEnabled(false);

        // Created after all format widgets, so its layout can be attached before the rows that
        // hang below it.
        DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);
        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);        
        data.left = new FormAttachment(0, 10);
        lblDataSource.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(0, 7);
        data.left = new FormAttachment(-17, 145);
        data.right = new FormAttachment(100, -10);
        lblDataSourceSeparator.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 4);        
        data.left = new FormAttachment(0, 10);
        lblFormateOptions.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 11);        
        data.left = new FormAttachment(-10, 145);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(0, 10);
        lblPattern.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        txtPattern.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(txtPattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnPattern.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);        
        data.left = new FormAttachment(0, 10);
        lblPadDir.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);        
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbPadDir.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);        
        data.left = new FormAttachment(0, 10);
        lblFillChar.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);        
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbFillChar.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);        
        data.left = new FormAttachment(0, 10);
        lblLength.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);        
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtLength.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);        
        data.left = new FormAttachment(0, 10);
        lblPrecision.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);        
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtPrecision.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);        
        data.left = new FormAttachment(0, 10);
        lblPrecisionOut.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);        
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtPrecisionOut.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblPrecisionOut, 8);        
        data.left = new FormAttachment(0, 10);
        lblOnError.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblPrecisionOut, 8);        
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbOnError.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);        
        data.left = new FormAttachment(0, 10);
        lblDefVal.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);        
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtDefVal.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDefVal, 8);
        data.left = new FormAttachment(0, 10);
        lblFieldNumber.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDefVal, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtFieldNumber.setLayoutData(data);

        createCheckBoxesComposite(lblFieldNumber);

        loadPatternSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        // Both precision values are shown through string concatenation with "".
        txtPrecision.setText(""+field.getPrecision());
        txtPrecisionOut.setText(""+field.getPrecisionOut());
        loadOnErrorSelection();
        loadDefaultValueSelection();
        calculateFieldNumber();
        
        fieldTypeViewForm.setContent(fieldTypeComposite);
        Utils.changeStyles(fieldTypeComposite);

    }

	
/**
 * Builds the FLOAT panel. It has the same rows as the INTEGER panel without output precision.
 * FLOAT is the only type whose rounding check box is enabled in the shared check box block.
 */
private void createFieldTypeFloatComposite() {
		
		// dispose old composite if exists
		Composite oldComposite= (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());
		
		getType();

		// Data Source
		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSourceSeparator.setImage(ImageManager.imgLine);

		// Format Options
		lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
		lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

		// Pattern
		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		txtPattern.addFocusListener(new FocusAdapter(){
			@Override
			public void focusLost(FocusEvent event)
			{

				savePatternSelection();
			}
		});
		

		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener() {
	
		public void handleEvent(Event event) {
			// Same dispatch as on the other panels: DATE opens the date builder, INTEGER and FLOAT
			// open the number builder.
			String fieldType = cmbFieldType.getText();
			fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
			Control controls[] = new Control[3];
			controls[0] = txtPattern;
			controls[1] = txtPrecision;
			controls[2] = btnUseRoundingForFloats;
			if(fieldType.equals("DATE")) {
				// The date dialog only needs the pattern box.
				new DatePatternBuilderDialog(txtPattern, DatePatternBuilderDialog.OUTBOUND_FIELD, field);
			}else if(fieldType.equals("INTEGER")) {
				new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
			}else if(fieldType.equals("FLOAT")) {
				new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
			}
		}
		});
			

		// Padding Direction
		lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
		lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
		cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbPadDir.setItems(new String[] { LocalizedText.getLocalizedString("RIGHT"),LocalizedText.getLocalizedString("LEFT")});
		cmbPadDir.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event event)
			{
				savePadDirSelection();
			}
		});

		// Fill Char
		lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
		lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
		cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbFillChar.setItems(new String[] {LocalizedText.getLocalizedString("SPACE") });
	
		cmbFillChar.addListener(SWT.Selection, new Listener() {
		
		public void handleEvent(Event event)
		{
			saveFillCharSelection();
		}
		});
		cmbFillChar.addFocusListener(new FocusAdapter() {
		public void focusLost(FocusEvent event) 
		{
			saveFillCharSelection();
		}
	});

		// Length
		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
		
		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		// Up to 9 characters, with the key filter and the focus-loss save used on the other
		// panels.
		txtLength.setTextLimit(9);
		txtLength.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		
		txtLength.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) 
			{
				saveLengthSelection();
			}
		});


		// Precision
		lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
		lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION_IN"));
		txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
		txtPrecision.setTextLimit(9);
		txtPrecision.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		txtPrecision.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e)			
			{
				savePrecisionSelection();
			}
		});


		// On Error
		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbOnError.setItems(new String[] { LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK") });
		cmbOnError.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event event)
			{
				saveOnErrorSelection();
			}
		});
		// Default Value
		lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
		lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
		txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
		txtDefVal.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e)
			{
				saveDefaultValueSelection();
			}
		});
		

		// Field Nr.
		lblFieldNumber = new Label(fieldTypeComposite, SWT.NONE);
		lblFieldNumber.setText(LocalizedText.getLocalizedString("LBL_FLD_NUM"));
		txtFieldNumber = new Text(fieldTypeComposite, SWT.BORDER);
		txtFieldNumber.setText(calculateFieldNumber());
		txtFieldNumber.setEnabled(false);

		// Data Source
		DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);


		// Layout data
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
	
		lblDataSource.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 7);
		data.left = new FormAttachment(-17, 145);
		data.right = new FormAttachment(100, -10);
	
		lblDataSourceSeparator.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 4);
		data.left = new FormAttachment(0, 10);
		lblFormateOptions.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 11);
		data.left = new FormAttachment(-10, 145);
		data.right = new FormAttachment(100, -8);
		lblFormatOptionsSeparator.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(0, 10);
	
		lblPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		txtPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(txtPattern, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 10);
		lblPadDir.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbPadDir.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPadDir, 8);
		data.left = new FormAttachment(0, 10);
	
		lblFillChar.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPadDir, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbFillChar.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblFillChar, 8);
		data.left = new FormAttachment(0, 10);
		lblLength.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblFillChar, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtLength.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblLength, 8);
		data.left = new FormAttachment(0, 10);
		lblPrecision.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblLength, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtPrecision.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPrecision, 8);
		data.left = new FormAttachment(0, 10);
		lblOnError.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPrecision, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbOnError.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblOnError, 8);
		data.left = new FormAttachment(0, 10);
		lblDefVal.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblOnError, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtDefVal.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblDefVal, 8);
		data.left = new FormAttachment(0, 10);
		lblFieldNumber.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblDefVal, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtFieldNumber.setLayoutData(data);

		createCheckBoxesComposite(lblFieldNumber);

		// Fill it
		loadPatternSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		loadLengthSelection();
		// Precision is loaded through the helper here, whereas the INTEGER panel sets it inline.
		loadPrecisionSelection();
		loadOnErrorSelection();
		loadDefaultValueSelection();
		calculateFieldNumber();
		
		fieldTypeViewForm.setContent(fieldTypeComposite);
		
		Utils.changeStyles(fieldTypeComposite);

	}
	
	
	
	/**
	 * Builds the CONSTANT panel: a constant value combo with an "abc" dialog button, the repeat
	 * count, a disabled length box and the field number, then the check boxes. There is no data
	 * source composite; the length is derived from the constant's length times the repeat count.
	 */
	private void createFieldTypeConstantComposite() {
		
		// dispose old composite if exists
		Composite oldComposite= (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		// Cosntant Value
		lblConstantValue = new Label(fieldTypeComposite, SWT.NONE);
		lblConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
		// A CustomCombo1 listing the localized constant types; typed or picked text is saved on
		// selection and on focus loss.
		cmbConstantValue = new CustomCombo1(fieldTypeComposite, SWT.BORDER);
		cmbConstantValue.setItems(Constant.getLocalizedConstantTypes());	
							
		btnConstantValue = new Button(fieldTypeComposite, SWT.PUSH);
		btnConstantValue.setText("abc");
		btnConstantValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {			
				// The dialog receives the tree item, the Field and the value, repeat and length
				// widgets so it can update them itself.
				new ConstantValueDialog(selectedTreeItem, field, cmbConstantValue, txtConstantRepeat, txtLength, ConstantValueDialog.FIELD);
				}
			});

		cmbConstantValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveConstantValueSelection();
			}
		});
		
		cmbConstantValue.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveConstantValueSelection();
			}
		});
		
		
		// Cosntant repeat
		lblConstantRepeat = new Label(fieldTypeComposite, SWT.NONE);
		lblConstantRepeat.setText(LocalizedText.getLocalizedString("LBL_REPEAT_#_TIMES"));
		txtConstantRepeat = new Text(fieldTypeComposite, SWT.BORDER);
		// The repeat box allows 9 characters and filters keys through Utils.checkInteger.
		txtConstantRepeat.setTextLimit(9);
		txtConstantRepeat.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		
		txtConstantRepeat.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveConstantRepeatSelection();
			}
		});
		
		// Cosntant length
		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		// Disabled because the length is always computed from the value and the repeat count.
		txtLength.setEnabled(false);
	

		// Field Nr.
		lblFieldNumber = new Label(fieldTypeComposite, SWT.NONE);
		lblFieldNumber.setText(LocalizedText.getLocalizedString("LBL_FLD_NUM"));
		txtFieldNumber = new Text(fieldTypeComposite, SWT.BORDER);
		txtFieldNumber.setText(calculateFieldNumber());
		txtFieldNumber.setEnabled(false);

		// Layout data
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblConstantValue.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 145);
		// The combo stops 40 pixels from the right edge to make room for the 20-pixel-high "abc"
		// button.
		data.right = new FormAttachment(100, -40);
		cmbConstantValue.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(cmbConstantValue, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnConstantValue.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblConstantValue, 8);
		data.left = new FormAttachment(0, 10);
		lblConstantRepeat.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblConstantValue, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtConstantRepeat.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblConstantRepeat, 8);
		data.left = new FormAttachment(0, 10);
		lblLength.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblConstantRepeat, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtLength.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblLength, 8);
		data.left = new FormAttachment(0, 10);
		lblFieldNumber.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblLength, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtFieldNumber.setLayoutData(data);

		createCheckBoxesComposite(lblFieldNumber);		

		// The value loader computes the length from the stored repeat; the repeat loader then
		// shows the repeat, turning a stored 0 into 1.
		loadConstantValueSelection();
		loadConstantRepeatSelection();
		calculateFieldNumber();
		
		fieldTypeViewForm.setContent(fieldTypeComposite);
				
	}

	/**
	 * Builds the BIT_FLAG panel: the data source, length, on-error handling, default value and
	 * field number, then the check boxes.
	 */
	private void createFieldTypeBitFlagComposite() {
				
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed())
			oldComposite.dispose();
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		getType();

		// =================Bit Flag=====================//
		
		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
					
		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSourceSeparator.setImage(ImageManager.imgLine);
		
		
		lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
		lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
		
		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
			
		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
		
		
		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		// Up to 9 characters, committed through saveLengthSelection on focus loss.
		txtLength.setTextLimit(9);
		txtLength.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		txtLength.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveLengthSelection();
			}
		});
					
		
		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		
		
		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbOnError.setItems(new String[] { LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK") });
		cmbOnError.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveOnErrorSelection();
			}
		});

		
		lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
		lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

		
		txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
		txtDefVal.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				saveDefaultValueSelection();
			}
		});

		
		lblFieldNumber = new Label(fieldTypeComposite, SWT.NONE);
		lblFieldNumber.setText(LocalizedText.getLocalizedString("LBL_FLD_NUM"));

		
		txtFieldNumber = new Text(fieldTypeComposite, SWT.BORDER);
		txtFieldNumber.setText(calculateFieldNumber());
		txtFieldNumber.setEnabled(false);

		
		DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);
		
		
		FormData data = new FormData();		
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblDataSource.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 7);
		data.left = new FormAttachment(-17, 145);
		data.right = new FormAttachment(100, -10);
		lblDataSourceSeparator.setLayoutData(data);
		
		data = new FormData();		
		data.top = new FormAttachment(compositeDataSource, 4);
		data.left = new FormAttachment(0, 10);
		lblFormateOptions.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 11);
		data.left = new FormAttachment(-10, 145);
		data.right = new FormAttachment(100, -8);
		lblFormatOptionsSeparator.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(0, 10);
		lblLength.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);		
		txtLength.setLayoutData(data);		
		
		data = new FormData();
		data.top = new FormAttachment(lblLength, 8);
		data.left = new FormAttachment(0, 10);
		lblOnError.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblLength, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbOnError.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblOnError, 8);
		data.left = new FormAttachment(0, 10);
		lblDefVal.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblOnError, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtDefVal.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblDefVal, 8);
		data.left = new FormAttachment(0, 10);
		lblFieldNumber.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblDefVal, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtFieldNumber.setLayoutData(data);
		
		createCheckBoxesComposite(lblFieldNumber);
		
		// On-error is loaded before the default value for the same reason as on the other panels.
		loadLengthSelection();
		loadOnErrorSelection();
		loadDefaultValueSelection();
		calculateFieldNumber();

		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);
		
	}

	/**
	 * An empty or null stored case is shown as DO_NOT_CONVERT and normalized to null in the Field.
	 */
	private void loadConvertCaseSelection() {
		String casing = field.getConvertCase() != null ? field.getConvertCase() : "";
		if (casing.equals("")) {
			casing = "DO_NOT_CONVERT";
			field.setConvertCase(null);
		}
		// The stored value is a localization key, so it is translated for display.
		cmbConvertCase.setText(LocalizedText.getLocalizedString(casing));
	}

	private void saveConvertCaseSelection() {
		try {
			// The displayed label is turned back into its key; DO_NOT_CONVERT is stored as null,
			// so null always means no conversion.
			String convertCase = LocalizedText.getGUIKey(cmbConvertCase.getText());
			if (convertCase.equals("DO_NOT_CONVERT")) {
				field.setConvertCase(null);
			} else {
				field.setConvertCase(convertCase);
			}
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}

	private void loadPadDirSelection() {
		// A missing padding direction defaults to RIGHT and is written into the Field.
		if (field.getPaddir() == null)
			field.setPaddir("RIGHT");
		cmbPadDir.setText(LocalizedText.getLocalizedString(field.getPaddir()));
	}

	private void savePadDirSelection() {
		try {
			String dir = cmbPadDir.getText();
			// Only the LEFT label stores LEFT; anything else stores RIGHT.
			if (dir.equals(LocalizedText.getLocalizedString("LEFT")))
				field.setPaddir("LEFT");
			else
				field.setPaddir("RIGHT");
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}

	private void loadFillCharSelection() {
		String fillChar = field.getFillChar();
		// A missing fill character defaults to a single blank in the Field, shown as the localized
		// SPACE entry.
		if (fillChar == null) {
			cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
			field.setFillChar(" ");
		} else if (fillChar.equals(" ")) {
			cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
		} else {
			cmbFillChar.setText(fillChar);
		}
	}

	private void saveFillCharSelection() {
		try {
			String fillChar = cmbFillChar.getText();
			// The SPACE label maps to " ", an empty box to null, and any other text is stored as
			// typed, even if it is longer than one character.
			if (fillChar.equals(LocalizedText.getLocalizedString("SPACE"))) {
				field.setFillChar(" ");
			} else if (fillChar.length() == 0) {
				field.setFillChar(null);
			} else {
				field.setFillChar(fillChar);
			}
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}

	private void loadLengthSelection() {
		// A null length shows as an empty box.
		txtLength.setText(field.getLength() != null ? field.getLength() : "");
	}

	/**
	 * Trims and parses the length box. PACKED_INT values outside 0 to 7 are replaced with 7, and
	 * ZONED_INT values outside 0 to 19 with 19, after an error box. Unparseable text, blank
	 * included, becomes "0". For fixed-length-like layouts that case also shows an error and
	 * returns before the Field is updated.
	 */
	private void saveLengthSelection() {
		try {
			txtLength.setText(txtLength.getText().trim());
			int intLength = Integer.parseInt(txtLength.getText());
			String fieldType = cmbFieldType.getText();
			// The combo holds localized labels, so the type check compares against the localized
			// PACKED_INT text. For example, length 12 on a PACKED_INT field shows the error and
			// stores "7".
			if (LocalizedText.getLocalizedString("PACKED_INT").equals(fieldType) && (intLength < 0 || intLength > 7)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_PACKED_INT_MAX_LENGTH_IS_SEVEN"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				txtLength.setText("7");
			}
			if (LocalizedText.getLocalizedString("ZONED_INT").equals(fieldType) && (intLength < 0 || intLength > 19)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ZONED_INT_MAX_LENGTH_IS_19"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				txtLength.setText("19");
			}

		} catch (Exception e) {
			// Returning here skips setLength, so the Field keeps its previous length while the box
			// shows 0.
			if (OutboundController.isFixedLengthLike()) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_LENGTH"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				txtLength.setText("0");
				return;
			} else {
				// Outside fixed-length-like layouts a bad entry silently becomes "0" and is
				// stored.
				txtLength.setText("0");
			}
		}
		// Stores whatever text the checks above left in the box.
		field.setLength(txtLength.getText());
	}

	private void loadInboundDatePatternSelection() {
		// A null inbound pattern shows as an empty box.
		txtInboundDatePattern.setText(field.getInboundPattern() != null ? field.getInboundPattern() : "");
	}

	private void saveInboundDatePatternSelection() {
		// Stored as typed, empty string included.
		field.setInboundPattern(txtInboundDatePattern.getText());
	}

	private void loadPatternSelection() {
		txtPattern.setText(field.getPattern() != null ? field.getPattern() : "");
	}

	private void savePatternSelection() {
		// Besides storing the pattern, an empty and enabled length box gets the pattern's length;
		// "yyyyMMdd" fills in 8. This touches only the box, and the Field's length changes when
		// the length box loses focus.
		field.setPattern(txtPattern.getText());
		if (txtLength.isEnabled() && txtLength.getText().length() == 0) {
			txtLength.setText("" + txtPattern.getText().length());
		}
	}

	private void loadPrecisionSelection() {
		// Precision is shown through string concatenation with "".
		txtPrecision.setText("" + field.getPrecision());
	}

	private void savePrecisionSelection() {
		// Stored as raw text; the key filter is the only check.
		field.setPrecision(txtPrecision.getText());
	}

	/**
	 * Puts the Field's stored mapping back into the source type, record type and map name combos.
	 * It sets the tree icon and mapped flag from the result and, for inbound data, selects the
	 * matching node in the inbound trees. A record type no longer offered by the combo clears both
	 * the record type and the map name in the Field.
	 */
	private void loadRecordTypeSelection() {
		// Runs first because it sets the source type and repopulates cmbRecordType, which the
		// lookups below depend on.
		loadSourceTypeSelection();
		String recType = field.getRecordType() != null ? field.getRecordType() : "";

		String locRecType = Utils.getLocalizedRecordType(recType);
		String mapName = field.getMapName() != null ? field.getMapName() : "";
		// The stored map name is localized relative to its record type for display.
		String locMapName = getLocalizedMapName(recType, mapName);

		// Variable collection options appear only for the VARIABLE_COLLECTION record type.
		if ("VARIABLE_COLLECTION".equals(recType)) {
			showVarCollectionActionWidgets();
		} else {
			removeVarCollectionActionWidgets();
		}

		// Set Record Types in combo
		String parentAndRecType = DataProvider.getRecordTypeForCombo(field.getParent(), locRecType, isChildDupeOfParent(null, field, locRecType));

		// An entry not found in the combo resets both combos to their first item and drops the
		// stored record type and map name.
		if (cmbRecordType.indexOf(parentAndRecType) == -1) {
			cmbRecordType.select(0);
			cmbMapName.select(0);
			field.setRecordType(null);
			field.setMapName(null);
		} else {
			cmbRecordType.setText(parentAndRecType);
			// The map names offered depend on the core record type, resolved with awareness of an
			// XML inbound dependency.
			cmbMapName.setItems(OutboundController.getMapNameComboValues(Utils.getCoreRecordType(parentAndRecType, OutboundController.isInboundDependencyXML())));

			if (recType.equals("SESSION_DATA")) {
				if (btnSessionMapName != null) {
					// Only SESSION_DATA enables the session map name button, when that button
					// exists.
					btnSessionMapName.setEnabled(true);
				}

				// For session data the combo is cut down to the single stored name so nothing else
				// can be picked.
				if (mapName.length() > 0) {
					// only show the map name stored for the session entry
					cmbMapName.removeAll();
					cmbMapName.setItems(new String[] { locMapName });
					cmbMapName.select(0);
				}

			} else if ("ACCOUNT_KEYS".equals(recType) || "TRADING_PARTNER_KEYS".equals(recType)) {
				// For account and trading partner keys the stored localized name is set as text
				// even when it is not in the list.
				if (btnSessionMapName != null) {
					btnSessionMapName.setEnabled(false);
				}
				if (cmbMapName.indexOf(locMapName) == -1) {
					cmbMapName.setText(locMapName);
				} else {
					cmbMapName.select(cmbMapName.indexOf(locMapName));
				}
			} else if (cmbMapName.indexOf(mapName) == -1) {
				// For other record types the raw stored name is tried first, then its localized
				// form; if neither is found the first entry is selected and the map name cleared.
				if (cmbMapName.indexOf(locMapName) == -1) {
					cmbMapName.select(0);
					field.setMapName(null);
				} else {
					cmbMapName.select(cmbMapName.indexOf(locMapName));
				}
			} else {
				cmbMapName.select(cmbMapName.indexOf(mapName));
			}
		}

		// Set Icon
		String curLocRecType = cmbRecordType.getText();
		String curLocMapName = cmbMapName.getText();
		String curLocFieldType = cmbFieldType.getText();

		// The item counts as unmapped if the record type or map name is a placeholder or the field
		// type is SELECT.
		if (curLocRecType.equals(LocalizedText.getLocalizedString("SELECT")) || curLocRecType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
				|| curLocMapName.equals(LocalizedText.getLocalizedString("SELECT")) || curLocMapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
				|| curLocFieldType.equals(LocalizedText.getLocalizedString("SELECT"))) {

			selectedTreeItem.setImage(ImageManager.imgQuestion24x16);
			field.setHasMapping(false);
		} else {
			// For mapped items the unique icon takes precedence over the primary key icon, which
			// takes precedence over the plain column icon.
			if (btnIsUniqueKey.getSelection())
				selectedTreeItem.setImage(ImageManager.imgDatabaseColumnUnique24x16);
			else
				selectedTreeItem.setImage(btnIsPrimaryKey.getSelection() ? ImageManager.imgDatabaseColumnPrimary24x16 : ImageManager.imgDatabaseColumn24x16);
			field.setHasMapping(true);
		}
		// The mapped percentage is recounted after every reload, since the mapped flag may have
		// changed.
		OutboundController.calcPercentMapped();

		// With inbound data as the source, a SELECT record type clears every inbound tree
		// selection; otherwise the matching node is looked up and, for a field group, the map
		// names are narrowed.
		if (cmbSourceType.getText().equals(LocalizedText.getLocalizedString("INBOUND_DATA"))) {
			if (cmbRecordType.getText().equals(LocalizedText.getLocalizedString("SELECT"))) {
				inboundDataHeaderTree.deselectAll();
				inboundDataBodyTree.deselectAll();
				inboundDataTrailerTree.deselectAll();
				selectedInboundDataTreeItem = null;
			} else {
				setSelectedInboundDataTreeItem();
				if (selectedInboundDataTreeItem != null && selectedInboundDataTreeItem.getData() instanceof FieldGroup) {
					checkForRepeatingFG();
				}
			}
			// Also runs the backward-compatibility check for the repetition index before showing
			// it.
			loadMapRepetitionIndex();
		} else {
			// Any other source type drops the inbound tree selection.
			selectedInboundDataTreeItem = null;
		}
	}

	/**
	 * Commits a record type choice. It clears a derived value, toggles the variable collection and
	 * session widgets, and refills the map name combo. It then resolves the Record the choice
	 * belongs to so the Field's parent path can be set. Finally it refreshes the tree label, icon
	 * and mapped percentage.
	 */
	private void saveRecordTypeSelection() {
		try {
			String locRecType = cmbRecordType.getText();
			String recType = Utils.getCoreRecordType(locRecType);

			// A null field type is treated as CONSTANT here, so PROPERTY and CONSTANT fields, and
			// untyped ones, keep their value while all others lose it.
			String fieldTypeTest = field.getFieldType() != null ? field.getFieldType() : "CONSTANT";
			if (fieldTypeTest != null && !fieldTypeTest.equals("PROPERTY") && !fieldTypeTest.equals("CONSTANT")) {
				field.setValue(null);
			}

			// The variable collection widgets follow the new record type.
			if ("VARIABLE_COLLECTION".equals(recType)) {
				showVarCollectionActionWidgets();
			} else {
				removeVarCollectionActionWidgets();
			}

			if ("SESSION_DATA".equals(recType)) {
				// The session map name button is enabled only for SESSION_DATA.
				btnSessionMapName.setEnabled(true);
			} else {
				btnSessionMapName.setEnabled(false);
			}

			// A placeholder choice marks the field unmapped and leaves the map combo holding only
			// EMPTY_COMBO.
			if (locRecType.equals(LocalizedText.getLocalizedString("SELECT")) || locRecType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {

				field.setHasMapping(false);
				field.setRecordType(null);
				cmbMapName.removeAll();
				cmbMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
				cmbMapName.setText(cmbMapName.getItem(0));
				field.setMapName(null);

			} else {
				field.setRecordType(recType);
				// Any earlier map name is dropped because it belonged to the previous record type.
				field.setMapName(null);
				cmbMapName.setItems(OutboundController.getMapNameComboValues(Utils.getCoreRecordType(cmbRecordType.getText(), OutboundController.isInboundDependencyXML())));

				// Be sure we have the special mapnames on the inbound side
				if (cmbSourceType.getText().equals(LocalizedText.getLocalizedString("INBOUND_DATA"))) {
					// For inbound data the special FIELD_GROUP map names replace the list just
					// loaded.
					cmbMapName.setItems(Utils.getSpecialMapNameItemsFor("FIELD_GROUP"));
					cmbMapName.setEnabled(true);
				}

				cmbMapName.select(0);

				// A record type containing a backslash carries an attribute name after its last
				// backslash, which becomes the map name and switches to the attribute icon;
				// "Order\id" gives "id".
				if (cmbRecordType.getText().lastIndexOf("\\") != -1) {
					cmbMapName.setText(cmbRecordType.getText().substring(cmbRecordType.getText().lastIndexOf("\\") + 1));
					field.setMapName(cmbMapName.getText());
					selectedTreeItem.setImage(ImageManager.imgAttribute24x16);
				}

				// Resolve the record the selected record type belongs to, to set the field's parent
				Record record = null;
				// The combo index is used to pick the matching Record from inboundRecordModel.
				int idx = cmbRecordType.getSelectionIndex();

				if (idx != -1) {
					try {
						record = (Record) inboundRecordModel.get(idx);
						// If that Record's type differs, the Record is taken from the selected
						// inbound tree node instead: a Field's parent record, or the FieldGroup
						// itself.
						if (!record.getRecordType().equals(recType)) {
							if (selectedInboundDataTreeItem.getData() instanceof Field) {
								record = ((Field) selectedInboundDataTreeItem.getData()).getParentRecord();
							} else if (selectedInboundDataTreeItem.getData() instanceof FieldGroup) {
								record = (FieldGroup) selectedInboundDataTreeItem.getData();
							} else {
								record = null;
							}
						}
					} catch (Exception e) {
						// NO OP
					}
				}
				if (record == null) {
					// Falls back to looking the Record up by its core type.
					record = DataProvider.getRecordByType(recType);
				}
				if (record != null) {
					// The field's parent is set only when some Record was found.
					field.setParent(record.getParentStringSimple());
				}
			}
			selectedTreeItem.setText(field.toString());
			// The icon is set by OutboundController using the header and trailer state.
			OutboundController.setIcon(field, selectedTreeItem, OutboundController.isHeader(), OutboundController.isTrailer());
			OutboundController.calcPercentMapped();
		} catch (Exception e) {
			new ExceptionScreen(e);
		}

	}

	/**
	 * Loads the CONSTANT panel. Constants carry no record type or map name, so both are cleared.
	 * The stored value is shown in localized form and the length is recomputed from that text
	 * times the stored repeat.
	 */
	private void loadConstantValueSelection() {
		// The icon follows the primary key box only; constants do not get the unique icon here.
		selectedTreeItem.setImage(btnIsPrimaryKey.getSelection() ? ImageManager.imgDatabaseColumnPrimary24x16 : ImageManager.imgDatabaseColumn24x16);

		field.setRecordType(null);
		field.setMapName(null);
		
		String value = field.getValue() != null ? field.getValue() : "";
		value = Constant.getLocalizedTypeFromConstantType(value);
		// DataProvider selects or sets the combo text for the localized value.
		DataProvider.loadConstantValueSelection(cmbConstantValue, value);
		
		try {
			txtLength.setText((value.length() * field.getRepeat()) + "");
			field.setLength(txtLength.getText());
		} catch(Exception ex) {
			// A failure while computing or storing the length is only printed.
			ex.printStackTrace();
		}
	}

	/**
	 * Commits the constant value and recomputes the length. The value is stored before the repeat
	 * box is parsed, so a bad repeat still leaves the new value in the Field. The catch then
	 * restores the repeat box from the Field and shows a format error.
	 */
	private void saveConstantValueSelection() {
		try {
			field.setRecordType(null);
			field.setMapName(null);
			String value = cmbConstantValue.getText();
			// The NONE entry means an empty constant.
			if (value.equals(LocalizedText.getLocalizedString("NONE")))
				value = "";
			else {
				// Other entries are turned back into their core constant text before being stored
				// and measured.
				value = Constant.getConstantTypeFromLocalizedType(value);
			}
			field.setValue(value);
			// the field length is the constant's length times its repeat count
			int length = value.length();
			// A 2-character value with repeat "3" gives length "6", written to both the box and
			// the Field.
			int repeats = Integer.parseInt(txtConstantRepeat.getText());
			txtLength.setText("" + length * repeats);
			field.setLength(txtLength.getText());

			selectedTreeItem.setText(field.toString());
		} catch (Throwable t) {
			// Restoring the last stored repeat count undoes an unparseable entry in the box.
			txtConstantRepeat.setText("" + field.getRepeat());
			MessageBox box = new MessageBox(shell, (SWT.ICON_ERROR | SWT.OK));
			box.setMessage(LocalizedText.getLocalizedString("BOX_FORMAT_ENTERED_ISNT_VALID_FORMAT__CORRECT_IT"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
	}

	/**
	 * Recomputes the length when the repeat count changes. Only the NONE, CRLF and
	 * %RECORD_DELIMITER% labels are mapped to core text; any other combo text is measured as
	 * displayed. For a 2-character value with repeat "5" the length becomes "10".
	 */
	private void saveConstantRepeatSelection() {
		try {
			String value = cmbConstantValue.getText();

			if (value.equals(LocalizedText.getLocalizedString("NONE")))
				value = null;
			else if (value.equals(LocalizedText.getLocalizedString("CRLF"))) {
				value = "CRLF";
			} else if (value.equals(LocalizedText.getLocalizedString("%RECORD_DELIMITER%"))) {
				value = "%RECORD_DELIMITER%";
			}

			// NONE leaves the value null, which is measured as empty, so the length becomes 0
			// whatever the repeat.
			if (value == null)
				value = "";

			int length = value.length();
			int repeats = Integer.parseInt(txtConstantRepeat.getText());
			txtLength.setText("" + length * repeats);
			field.setLength(txtLength.getText());
			// The repeat is stored as text only after it parsed, so an invalid count never reaches
			// the Field.
			field.setRepeat(txtConstantRepeat.getText());
		} catch (Throwable t) {
			// On a parse failure the box reverts to the stored count and an error box is shown.
			txtConstantRepeat.setText("" + field.getRepeat());
			MessageBox box = new MessageBox(shell, (SWT.ICON_ERROR | SWT.OK));
			box.setMessage(LocalizedText.getLocalizedString("BOX_FORMAT_ENTERED_ISNT_VALID_FORMAT__CORRECT_IT"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}

	}

	private void loadConstantRepeatSelection() {
		int repeat = field.getRepeat();

		// A repeat of 0 is treated as unset and normalized to 1 in the Field.
		if (repeat == 0) {
			repeat = 1;
			field.setRepeat(repeat);
		}

		txtConstantRepeat.setText("" + field.getRepeat());
	}

	private void loadOnErrorSelection() {
		// The boolean flag picks one of the two combo labels.
		cmbOnError.setText(field.isKeepOrigDataOnError() ? LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA")
				: LocalizedText.getLocalizedString("LEAVE_BLANK"));
	}

	private void saveOnErrorSelection() {
		String onError = cmbOnError.getText();
		// Keeping the original data makes a default value meaningless, so it is cleared and its
		// widgets disabled; leaving the field blank re-enables them.
		if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
			field.setKeepOrigDataOnError(true);
			field.setDefaultValue(null);
			lblDefVal.setEnabled(false);
			txtDefVal.setEnabled(false);
		} else {
			lblDefVal.setEnabled(true);
			txtDefVal.setEnabled(true);
			field.setKeepOrigDataOnError(false);
		}
	}

	private void loadDefaultValueSelection() {
		String onError = cmbOnError.getText();
		// Reads the on-error combo, so it must run after loadOnErrorSelection; with
		// KEEP_ORIGINAL_DATA the box stays disabled and unfilled.
		if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
			lblDefVal.setEnabled(false);
			txtDefVal.setEnabled(false);
		} else {
			lblDefVal.setEnabled(true);
			txtDefVal.setEnabled(true);
			txtDefVal.setText((field.getDefaultValue() != null) ? field.getDefaultValue() : "");
		}
	}

	private void saveDefaultValueSelection() {
		try {
			String val = txtDefVal.getText();
			// An empty box is stored as null.
			if (val.equals(""))
				val = null;
			field.setDefaultValue(val);
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}

	/**
	 * Adds the shared check box block under the given label in two columns, x = 10 and x = 300,
	 * with 2 pixels between rows. It continues with the workflow session row and an advanced
	 * properties button spanning the width. The quote, convert-null, convert-empty and
	 * include-null boxes are coupled through their listeners.
	 */
	private void createCheckBoxesComposite(Label nextTop) {

		btnTrimData = new Button(fieldTypeComposite, SWT.CENTER | SWT.CHECK);
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		// Trimming is unavailable for constants: the box is unchecked and disabled regardless of
		// the stored flag.
		btnTrimData.setSelection(field.isTrimData() && !"CONSTANT".equals(field.getFieldType()));
		btnTrimData.setEnabled(!"CONSTANT".equals(field.getFieldType()));
		btnTrimData.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {

				field.setTrimData(btnTrimData.getSelection());

			}
		});
		btnQuoteData = new Button(fieldTypeComposite, SWT.CHECK);
		btnQuoteData.setText(LocalizedText.getLocalizedString("BTN_QUOTE_DATA"));
		btnQuoteData.setSelection(field.isQuoteData());
		// Turning quoting on stores convertNull false and convertEmpty false and enables both
		// convert boxes. Turning it off stores convertEmpty true and includeNull true and disables
		// them. The listener reaches btnIncludeNull and the convert boxes created further down,
		// which exist by the time a click arrives.
		btnQuoteData.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {
					field.setQuoteData(btnQuoteData.getSelection());

					// Convert-null is always switched off when quoting changes.
					field.setConvertNull(false);
					field.setConvertEmpty(!btnQuoteData.getSelection());

					// Include-null is forced on only when quoting is turned off; turning quoting
					// on leaves it as it was.
					if (!btnQuoteData.getSelection()) {
						field.setIncludeNull(!btnQuoteData.getSelection());
						btnIncludeNull.setSelection(!btnQuoteData.getSelection());
					}
					btnConvertNull.setSelection(false);
					btnConvertEmpty.setSelection(!btnQuoteData.getSelection());
					btnConvertNull.setEnabled(btnQuoteData.getSelection());
					btnConvertEmpty.setEnabled(btnQuoteData.getSelection());

				} catch (Throwable t) {
					new ExceptionScreen(t);
				}

			}
		});

		btnURLEncodeData = new Button(fieldTypeComposite, SWT.CENTER | SWT.CHECK);
		btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
		btnURLEncodeData.setSelection(field.isURLEncodeData());
		btnURLEncodeData.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				field.setURLEncodeData(btnURLEncodeData.getSelection());
			}
		});

		btnSuppress = new Button(fieldTypeComposite, SWT.CHECK);
		btnSuppress.setText(LocalizedText.getLocalizedString("BTN_SUPPRESS_TRAILING_FLD_DELIM"));
		btnSuppress.setSelection(field.getSuppressDelimiter());
		btnSuppress.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				field.setSuppressDelimiter(btnSuppress.getSelection());
			}
		});

		// The suppress delimiter box is always disabled on this screen; it only displays the
		// stored value.
		btnSuppress.setEnabled(false);

		btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
		btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
		btnReportTruncation.setSelection(field.reportTruncationError());
		btnReportTruncation.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				field.setReportTruncationError(btnReportTruncation.getSelection());
			}
		});

		btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
		btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
		btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				field.setIgnoreGlobalSub(btnIgnoreGlobalSub.getSelection());
			}
		});
		// The selection is set after the listener is added; setSelection does not fire a Selection
		// event.
		btnIgnoreGlobalSub.setSelection(field.ignoreGlobalSub());

		btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
		btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
		btnUseRoundingForFloats.setSelection(field.getRound());
		// Rounding can be changed only for FLOAT; the number pattern dialogs also receive this
		// box.
		btnUseRoundingForFloats.setEnabled("FLOAT".equals(field.getFieldType()));
		btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				field.setRound(btnUseRoundingForFloats.getSelection());
			}
		});

		btnRequired = new Button(fieldTypeComposite, SWT.CHECK);
		btnRequired.setText(LocalizedText.getLocalizedString("BTN_FLD_REQ"));
		btnRequired.setSelection(field.isRequired());
		btnRequired.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				field.setRequired(btnRequired.getSelection());
			}
		});

		btnConvertNull = new Button(fieldTypeComposite, SWT.CHECK);
		btnConvertNull.setText(LocalizedText.getLocalizedString("BTN_CONVERT_TO_EMPTY"));
		// Both convert boxes are usable only while quoting is on.
		btnConvertNull.setEnabled(btnQuoteData.getSelection());
		btnConvertNull.setSelection(field.getConvertNull());
		btnConvertNull.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				try {
					field.setConvertNull(btnConvertNull.getSelection());

					// Convert-null and convert-empty are mutually exclusive: checking one unchecks
					// the other and stores it as false.
					if (btnConvertNull.getSelection()) {
						btnConvertEmpty.setSelection(false);
						field.setConvertEmpty(btnConvertEmpty.getSelection());
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}

			}
		});

		btnConvertEmpty = new Button(fieldTypeComposite, SWT.CHECK);
		btnConvertEmpty.setText(LocalizedText.getLocalizedString("BTN_CONVERT_TO_NULL"));
		btnConvertEmpty.setEnabled(btnQuoteData.getSelection());
		btnConvertEmpty.setSelection(field.getConvertEmpty());
		btnConvertEmpty.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				try {
					field.setConvertEmpty(btnConvertEmpty.getSelection());

					// The mirror of the convert-null rule.
					if (btnConvertEmpty.getSelection()) {
						btnConvertNull.setSelection(false);
						field.setConvertNull(btnConvertNull.getSelection());
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}

			}
		});

		btnIncludeNull = new Button(fieldTypeComposite, SWT.CHECK);
		btnIncludeNull.setText(LocalizedText.getLocalizedString("BTN_INCLUDE_COL_IF_NULL"));
		btnIncludeNull.setSelection(field.getIncludeNull());
		btnIncludeNull.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				try {
					field.setIncludeNull(btnIncludeNull.getSelection());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}

			}
		});

		btnAddToWorkflow = new Button(fieldTypeComposite, SWT.CHECK);
		btnAddToWorkflow.setText(LocalizedText.getLocalizedString("BTN_ADD_TO_WF_SESSION"));
		btnAddToWorkflow.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Checking the box enables the apply-properties option unchecked and resets its
				// flag. It names the session entry after the map name, or UNNAMED plus the current
				// time in milliseconds when there is none, and stores that name.
				if (btnAddToWorkflow.getSelection()) {
					btnAddToWorkflowApplyPropsFirst.setEnabled(true);
					btnAddToWorkflowApplyPropsFirst.setSelection(false);
					field.setFormatWFSessionData(false);
					txtAddToWorkflow.setEnabled(true);
					txtAddToWorkflow.setText(field.getMapName() != null ? field.getMapName()
							: (LocalizedText.getLocalizedString("UNNAMED") + System.currentTimeMillis()));
					field.setWfSessionDataName(txtAddToWorkflow.getText());
				} else {
					// Unchecking disables both dependent widgets and stores a null name, which is
					// what marks the option as off.
					btnAddToWorkflowApplyPropsFirst.setEnabled(false);
					txtAddToWorkflow.setEnabled(false);
					field.setWfSessionDataName(null);
				}
			}
		});
		txtAddToWorkflow = new Text(fieldTypeComposite, SWT.BORDER);
		txtAddToWorkflow.setEnabled(false);
		txtAddToWorkflow.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent event) {
				// A typed name is stored on focus loss, even when empty.
				field.setWfSessionDataName(txtAddToWorkflow.getText());
			}
		});
		btnAddToWorkflowApplyPropsFirst = new Button(fieldTypeComposite, SWT.CHECK);
		btnAddToWorkflowApplyPropsFirst.setText(LocalizedText.getLocalizedString("BTN_APPLY_FIELD_PROPERTIES"));
		btnAddToWorkflowApplyPropsFirst.setEnabled(false);
		btnAddToWorkflowApplyPropsFirst.setSelection(field.isFormatWFSessionData());
		btnAddToWorkflowApplyPropsFirst.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				field.setFormatWFSessionData(btnAddToWorkflowApplyPropsFirst.getSelection());
			}
		});
		// A stored session name restores the checked state, shows the name and enables the
		// apply-properties option.
		if (field.getWfSessionDataName() != null) {
			btnAddToWorkflow.setSelection(true);
			txtAddToWorkflow.setEnabled(true);
			txtAddToWorkflow.setText(field.getWfSessionDataName());
			btnAddToWorkflowApplyPropsFirst.setEnabled(true);
		}

		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		// The button text comes from the Field's template attributes.
		btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(field.getTemplateAttribs()));
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// The inbound type is attached to the button before the dialog opens.
				btnAdvancedProperties.setData("INBOUND_TYPE", getInboundType(field));
				new AdvancedPropertiesDialog(AdvancedPropertiesDialog.OUTBOUND_FIELD, field, btnAdvancedProperties);
			}
		});

		FormData data = new FormData();
		// The first row sits 14 pixels under nextTop; each further row attaches 2 pixels under the
		// box above it in the same column.
		data.top = new FormAttachment(nextTop, 14);
		data.left = new FormAttachment(0, 10);
		btnTrimData.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(nextTop, 14);
		data.left = new FormAttachment(0, 300);
		btnQuoteData.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnTrimData, 2);
		data.left = new FormAttachment(0, 10);
		btnURLEncodeData.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnQuoteData, 2);
		data.left = new FormAttachment(0, 300);
		btnSuppress.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnURLEncodeData, 2);
		data.left = new FormAttachment(0, 10);
		btnReportTruncation.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnSuppress, 2);
		data.left = new FormAttachment(0, 300);
		btnIgnoreGlobalSub.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnReportTruncation, 2);
		data.left = new FormAttachment(0, 10);
		btnUseRoundingForFloats.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnIgnoreGlobalSub, 2);
		data.left = new FormAttachment(0, 300);
		btnRequired.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnUseRoundingForFloats, 2);
		data.left = new FormAttachment(0, 10);
		btnConvertNull.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnRequired, 2);
		data.left = new FormAttachment(0, 300);
		btnConvertEmpty.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnConvertNull, 2);
		data.left = new FormAttachment(0, 10);
		btnIncludeNull.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnIncludeNull, 2);
		data.left = new FormAttachment(0, 10);
		btnAddToWorkflow.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnAddToWorkflow, 4);
		data.left = new FormAttachment(0, 35);
		// The workflow name box is 300 pixels wide and indented to x = 35, with the
		// apply-properties box 10 pixels to its right.
		data.width = 300;
		txtAddToWorkflow.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnAddToWorkflow, 4);
		data.left = new FormAttachment(txtAddToWorkflow, 10);
		btnAddToWorkflowApplyPropsFirst.setLayoutData(data);

		// The advanced properties button spans the width with 30-pixel margins, 12 pixels under
		// the workflow row.
		data = new FormData();
		data.top = new FormAttachment(btnAddToWorkflowApplyPropsFirst, 12);
		data.left = new FormAttachment(0, 30);
		data.right = new FormAttachment(100, -30);
		btnAdvancedProperties.setLayoutData(data);

		Utils.changeStyles(fieldTypeComposite);
	}

  /**
   * Shows the variable collection action label and combo. When the selected action is INDEX,
   * the variable collection index widgets are shown as well.
   */
  private void showVarCollectionActionWidgets() {
    // Creates the widgets only while the label is null, so repeated calls do nothing until
    // removeVarCollectionActionWidgets resets it. The composite height is set to 25 pixels for one
    // row.
    if (lblVariableCollectionActions == null) {

      // Variable Collection Actions
      lblVariableCollectionActions = new Label(variableCollectionComposite, SWT.NONE);
      lblVariableCollectionActions.setText(LocalizedText.getLocalizedString("LBL_ACTIONS"));

      cmbVariableCollectionAction = new Combo(variableCollectionComposite, SWT.BORDER | SWT.READ_ONLY);
      cmbVariableCollectionAction.setItems(VariableCollection.getLocalizedVariableCollectionActions());
      // The first action is selected initially; the saved action then replaces the text below.
      cmbVariableCollectionAction.select(0);
      cmbVariableCollectionAction.addListener(SWT.Selection, new Listener() {
        @Override
        public void handleEvent(Event event) {
          String action = cmbVariableCollectionAction.getText();          
          action = VariableCollection.getVariableCollectionActionFromLocalizedType(action);                      
          field.setVariableCollectionAction(action);

          // An INDEX action clears the stored index so one can be picked; any other action is also
          // stored as the index value.
          if ("INDEX".equals(action)) {
            field.setVariableCollectionIndex(null);
          } else {
            field.setVariableCollectionIndex(action);
          }
          
          // The index row appears only for the INDEX action and is removed otherwise.
          if ("INDEX".equals(action)) {
            showVarCollectionIndexWidgets();
          } else {
            removeVarCollectionIndexWidgets();
          }
        }
      });

      // Variable Collection Actions Label Position
      FormData data = new FormData();
      data.top = new FormAttachment(0, 2);
      data.left = new FormAttachment(0, 0);
      lblVariableCollectionActions.setLayoutData(data);

      // Variable Collection Actions Combo Position
      data = new FormData();
      data.top = new FormAttachment(0, 2);
      data.left = new FormAttachment(0, 135);
      data.right = new FormAttachment(100, 0);
      cmbVariableCollectionAction.setLayoutData(data);

      // Variable Collection Composite Position
      data = (FormData)variableCollectionComposite.getLayoutData();
      // Changing the FormData height alone is not enough; both composites are laid out again so
      // the rows below move.
      data.height = 25;
      variableCollectionComposite.layout(true);
      fieldTypeComposite.layout(true);

      // Apply saved Variable Collection Action
      String action = this.field.getVariableCollectionAction();
      // The stored action is set as the combo text directly, or SELECT when none is stored.
      cmbVariableCollectionAction.setText(action != null ? action : LocalizedText.getLocalizedString("SELECT"));

      // Initially show the Variable Collection Index Widgets if neccessary
      action = this.field.getVariableCollectionAction();
      action = VariableCollection.getLocalizedTypeFromVariableCollectionAction(action);
      if ("INDEX".equals(action)) {
        showVarCollectionIndexWidgets();
      } else {
        removeVarCollectionIndexWidgets();
      }
    }
  }

  /**
   * Shows the variable collection index label and combo below the variable collection action
   * widgets. Used when the action for the variable collection is INDEX.
   */
  private void showVarCollectionIndexWidgets() {
    // Created once, like the action widgets. It raises the composite to 45 pixels for the second
    // row and shows the stored index when there is one.
    if (lblVariableCollectionIndex == null) {

      // Variable Collection Index
      lblVariableCollectionIndex = new Label(variableCollectionComposite, SWT.NONE);
      lblVariableCollectionIndex.setText(LocalizedText.getLocalizedString("LBL_INDEX"));

      cmbVariableCollectionIndex = new Combo(variableCollectionComposite, SWT.BORDER);
      cmbVariableCollectionIndex.setItems(VariableCollection.getLocalizedVariableCollectionIndexes());
      // The first index entry is preselected; a stored index replaces it further down.
      cmbVariableCollectionIndex.select(0);

      cmbVariableCollectionIndex.addListener(SWT.Selection, new Listener() {
        @Override
        public void handleEvent(Event event) {
          String index = cmbVariableCollectionIndex.getText();
          index = VariableCollection.getVariableCollectionIndexFromLocalizedType(index);
          field.setVariableCollectionIndex(index);
        }
      });
      // The index combo is editable, so typed values are stored on focus loss as well as on
      // selection.
      cmbVariableCollectionIndex.addFocusListener(new FocusAdapter() {
        public void focusLost(FocusEvent event) {
          String index = cmbVariableCollectionIndex.getText();
          index = VariableCollection.getVariableCollectionIndexFromLocalizedType(index);
          field.setVariableCollectionIndex(index);
        }
      });

      // Variable Collection Index Label Position
      FormData data = new FormData();
      data.top = new FormAttachment(lblVariableCollectionActions, 8);
      data.left = new FormAttachment(0, 0);
      lblVariableCollectionIndex.setLayoutData(data);

      // Variable Collection Index Combo Position
      data = new FormData();
      data.top = new FormAttachment(lblVariableCollectionActions, 8);
      data.left = new FormAttachment(0, 135);
      data.right = new FormAttachment(100, 0);
      cmbVariableCollectionIndex.setLayoutData(data);

      // Variable Collection Composite Position
      data = (FormData)variableCollectionComposite.getLayoutData();
      data.height = 45;
      variableCollectionComposite.layout(true);
      fieldTypeComposite.layout(true);

      // Apply saved Variable Collection Index
      String index = this.field.getVariableCollectionIndex();
      index = VariableCollection.getLocalizedTypeFromVariableCollectionIndex(index);
      // A null localized index leaves the preselected first entry.
      if (index != null) {
        cmbVariableCollectionIndex.setText(index);
      }
    }
  }

  /**
   * The variable collection index combo is removed.
   */
  private void removeVarCollectionIndexWidgets() {
    // Disposes and nulls both index widgets so the next show call rebuilds them, and shrinks the
    // composite back to one row.
    if (lblVariableCollectionIndex != null) {
      lblVariableCollectionIndex.dispose();
      cmbVariableCollectionIndex.dispose();
      lblVariableCollectionIndex = null;
      cmbVariableCollectionIndex = null;

      // Reset Variable Collection Composite Size
      if (!variableCollectionComposite.isDisposed()) {
        FormData data = (FormData)variableCollectionComposite.getLayoutData();
        data.height = 25;
        variableCollectionComposite.layout(true);
        fieldTypeComposite.layout(true);
      }

      // For constants the stored index is cleared as well.
      if (this.field != null && "CONSTANT".equals(this.field.getFieldType())) {
        this.field.setVariableCollectionIndex(null);
      }
    }
  }

  /**
   * The variable collection actions combo is removed.
   */
  private void removeVarCollectionActionWidgets() {
    // Disposes the action widgets and collapses the composite to 1 pixel. It leaves the index
    // widgets to their own remove method.
    if (lblVariableCollectionActions != null) {
      lblVariableCollectionActions.dispose();
      cmbVariableCollectionAction.dispose();
      lblVariableCollectionActions = null;
      cmbVariableCollectionAction = null;

      // Reset Variable Collection Composite Size
      if (!variableCollectionComposite.isDisposed()) {
        FormData data = (FormData)variableCollectionComposite.getLayoutData();
        data.height = 1;
        variableCollectionComposite.layout(true);
        fieldTypeComposite.layout(true);
      }

      if (this.field != null && "CONSTANT".equals(this.field.getFieldType())) {
        this.field.setVariableCollectionIndex(null);
      }
    }
  }

  /**
   * Set up cmbRecordType items according to the selected source type. For Inbound Data the
   * record types depend on whether we are at the header, body or trailer; for system and
   * outbound items the localized item lists are used.
   */
  protected void setCmbRecordTypeItems() {
    ArrayList<String> recList = null;
    String[] strList = null;

    try {
      // The section type defaults to BODY, HEADER and TRAILER override it, and TRAILER wins if
      // both report true.
      String type = "BODY";
      if (OutboundController.isHeader()) {
        type = "HEADER";
      }
      if (OutboundController.isTrailer()) {
        type = "TRAILER";
      }
      cmbRecordType.removeAll();

      if (cmbSourceType.getText().equals(LocalizedText.getLocalizedString("INBOUND_DATA"))) {
        // The controller flag is raised only for the duration of this call and lowered straight
        // after.
        OutboundController.inboundDataOnly = true;
        cmbRecordType.setItems(DataProvider.getRecordTypeComboValues(type));
        OutboundController.inboundDataOnly = false;
      } else if (cmbSourceType.getText().equals(LocalizedText.getLocalizedString("SYSTEM_ITEM"))) {
        recList = DataProvider.getLocalizedSystemItemList();
        // An empty list becomes EMPTY_COMBO; otherwise SELECT is put in front as the prompt.
        if (recList.isEmpty()) {
          recList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        } else if (recList.size() >= 1) {
          recList.add(0, LocalizedText.getLocalizedString("SELECT"));
        }
        strList = recList.toArray(new String[0]);
        cmbRecordType.setItems(strList);
      } else if (cmbSourceType.getText().equals(LocalizedText.getLocalizedString("OUTBOUND_ITEM"))) {
        recList = DataProvider.getLocalizedOutboundItemList();
        if (recList.isEmpty()) {
          recList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        } else if (recList.size() >= 1) {
          recList.add(0, LocalizedText.getLocalizedString("SELECT"));
        }
        strList = recList.toArray(new String[0]);
        cmbRecordType.setItems(strList);
      }
      // The first entry, placeholder or prompt, is shown after every refill.
      cmbRecordType.setText(cmbRecordType.getItem(0));

    } catch (Throwable t) {
      new ExceptionScreen(t);
    }
  }

  /**
   * Selects the source type that matches the field's saved record type and shows or hides the
   * inbound data widgets accordingly.
   */
  protected void loadSourceTypeSelection() {
    // Picks the source type from the stored record type. It is OUTBOUND_ITEM if the record type
    // appears in the outbound item list and SYSTEM_ITEM if it is in the system list. Otherwise it
    // is INBOUND_DATA, except for an XML header or trailer, which gets SYSTEM_ITEM.
    try {
      // A missing record type is looked up as SELECT, which matches neither list and so falls to
      // INBOUND_DATA.
      String recType = field.getRecordType() != null ? field.getRecordType() : "SELECT";
      String localizedRecType = LocalizedText.getLocalizedString(recType);

      // Get a list of the items associated with each record type.
      ArrayList<String> outboundItemList = DataProvider.getLocalizedOutboundItemList();
      ArrayList<String> systemItemList = DataProvider.getLocalizedSystemItemList();
      if (outboundItemList.contains(localizedRecType)) { 
        cmbSourceType.setText(LocalizedText.getLocalizedString("OUTBOUND_ITEM"));
      } else if (systemItemList.contains(localizedRecType)) { 
        cmbSourceType.setText(LocalizedText.getLocalizedString("SYSTEM_ITEM"));
      } else {
        cmbSourceType.setText(LocalizedText.getLocalizedString("INBOUND_DATA")); 

        // For XML messages, a header or trailer defaults to system item instead.
        if (OutboundController.isXML() && (OutboundController.isHeader() || OutboundController.isTrailer())) {
          cmbSourceType.setText(LocalizedText.getLocalizedString("SYSTEM_ITEM"));
        }
      }
      // Remembering the chosen type lets saveSourceTypeSelection ignore events that do not change
      // it.
      savedSourceType = cmbSourceType.getText();

      // Set record type combo items.
      setCmbRecordTypeItems();

      // Inbound data shows the trees and locks the record type and map name combos, since those
      // are filled from the tree selection.
      if (cmbSourceType.getText().equals(LocalizedText.getLocalizedString("INBOUND_DATA"))) {
        showInboundDataCompositeWidgets();
        cmbRecordType.setEnabled(false);
        cmbMapName.setEnabled(false);
      } else {
        removeInboundDataCompositeWidgets();
        cmbRecordType.setEnabled(true);
        cmbMapName.setEnabled(true);
      }
    } catch (Throwable t) {
      new ExceptionScreen(t);
    }
  }

  /**
   * Save the source type selection, repopulate the record type combo and show/hide the inbound
   * data composite based on the source type selection.
   */
  protected void saveSourceTypeSelection() {
    try {
      // If there is no change in selection, just return
      if (cmbSourceType.getText().equals(savedSourceType)) {
        // An unchanged source type returns at once, so the record type is not reset.
        return;
      }
      savedSourceType = cmbSourceType.getText();

      // Set record type combo items.
      if (cmbSourceType.getText().equals(LocalizedText.getLocalizedString("SELECT"))) {
        // The SELECT source type leaves only EMPTY_COMBO in the record type combo.
        cmbRecordType.removeAll();
        cmbRecordType.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        cmbRecordType.setText(cmbRecordType.getItem(0));
      } else { 
        setCmbRecordTypeItems();
      }
      // Saving the record type right after the refill clears the old mapping to match the new
      // source.
      saveRecordTypeSelection();

      if (cmbSourceType.getText().equals(LocalizedText.getLocalizedString("INBOUND_DATA"))) {
        showInboundDataCompositeWidgets();
        // Don't allow selection of anything else when Inbound Data is selected.
        cmbRecordType.setEnabled(false);
        cmbMapName.setEnabled(false);
        // For inbound data the repetition index stays disabled until a repeating node is chosen in
        // a tree.
        cmbMapRepetitionIndex.setEnabled(false);
      } else {
        removeInboundDataCompositeWidgets();
        cmbRecordType.setEnabled(true);
        cmbMapName.setEnabled(true);
      }

    } catch (Throwable t) {
      new ExceptionScreen(t);
    }
  }

  /**
   * When Inbound Data is selected as the source type, add a repetition index combo, a tab folder
   * for the header, body and trailer input data trees and buttons to expand and collapse the trees.
   */
  protected void showInboundDataCompositeWidgets() {
    // Builds the inbound data widgets once, guarded by the tab folder being null: the repetition
    // index row, expand and collapse buttons and a tab folder with header, body and trailer trees.
    // It then fills the trees and grows the composite to 365 pixels.
    if (inboundDataTabFolder == null) {

      // Inbound Data Tab folder
      inboundDataTabFolder = new TabFolder(inboundDataComposite, SWT.BORDER);

      // Repetition Index Label and Combo
      lblMapRepetitionIndex = new Label(inboundDataComposite, SWT.NONE);
      // The label text gets a trailing colon.
      lblMapRepetitionIndex.setText(LocalizedText.getLocalizedString("LBL_REPETITION_INDEX") + ":");
      cmbMapRepetitionIndex = new Combo(inboundDataComposite, SWT.BORDER);          
      // The repetition index is saved on selection and focus loss, and keys are filtered through
      // Utils.checkInteger.
      cmbMapRepetitionIndex.addListener(SWT.Selection, new Listener() {
        @Override
        public void handleEvent(Event event) {
          saveMapRepetitionIndexSelection();
        } 
      });
      cmbMapRepetitionIndex.addFocusListener(new FocusAdapter() {
        public void focusLost(FocusEvent event) {
          saveMapRepetitionIndexSelection();
        } 
      });
      cmbMapRepetitionIndex.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent evt) {
          Utils.checkInteger(evt);
        }
      });

      // Expand Map Tree Button
      btnExpandMapUI = new Button(inboundDataComposite, SWT.PUSH);
      btnExpandMapUI.setImage(ImageManager.imgExpandAll16);
      btnExpandMapUI.setToolTipText(LocalizedText.getLocalizedString("BTN_EXPAND_ALL_ITEMS"));
      // isCollapseMapUI is raised so the tree selection listeners ignore events fired while
      // expanding. The mapping is then reloaded to reselect the mapped node before the flag drops.
      btnExpandMapUI.addMouseListener(new MouseAdapter() {
        public void mouseDown(MouseEvent event) {
          isCollapseMapUI = true;
          Utils.expandTree(inboundDataHeaderTree);
          Utils.expandTree(inboundDataBodyTree);
          Utils.expandTree(inboundDataTrailerTree);
          loadRecordTypeSelection();
          isCollapseMapUI = false;
        }
      });

      // Collapse Map Tree Button
      btnCollapseMapUI = new Button(inboundDataComposite, SWT.PUSH);
      btnCollapseMapUI.setImage(ImageManager.imgCollapseAll16);
      btnCollapseMapUI.setToolTipText(LocalizedText.getLocalizedString("BTN_COLLAPSE_ALL_ITEMS"));
      btnCollapseMapUI.addMouseListener(new MouseAdapter() {
        public void mouseDown(MouseEvent event) {
          // The same guard is used for collapsing, without the reload.
          isCollapseMapUI = true;
          Utils.collapseTree(inboundDataHeaderTree);
          Utils.collapseTree(inboundDataBodyTree);
          Utils.collapseTree(inboundDataTrailerTree);
          isCollapseMapUI = false;
        }
      });

      // Repetition Index Label Position
      FormData data = new FormData();
      data.top = new FormAttachment(0, 0);
      data.left = new FormAttachment(0, 0);
      lblMapRepetitionIndex.setLayoutData(data);
      // Repetition Index combo Position
      data = new FormData();
      data.top = new FormAttachment(0, 0);
      data.left = new FormAttachment(0, 135);
      data.right = new FormAttachment(100, -1);
      cmbMapRepetitionIndex.setLayoutData(data);

      // Collapse and Expand Map Tree buttons Position
      data = new FormData();
      // Both 16-pixel buttons sit just above the tab folder: collapse at its right edge and expand
      // immediately to its left.
      data.bottom = new FormAttachment(inboundDataTabFolder, -1);
      data.right = new FormAttachment(btnCollapseMapUI, -1);
      data.height = 16;
      data.width = 16;
      btnExpandMapUI.setLayoutData(data); 
      data = new FormData();
      data.bottom = new FormAttachment(inboundDataTabFolder, -1);
      data.right = new FormAttachment(inboundDataTabFolder, 0, SWT.RIGHT);
      data.height = 16;
      data.width = 16;
      btnCollapseMapUI.setLayoutData(data); 

      // Tab Folder Position
      data = new FormData();
      // The 26-pixel gap under the repetition row leaves room for the two buttons.
      data.top = new FormAttachment(lblMapRepetitionIndex, 26);
      data.left = new FormAttachment(0, 1);
      data.right = new FormAttachment(100, -1);
      inboundDataTabFolder.setLayoutData(data);

      // Create tabs for the individual trees with the input data
      createInboundDataHeaderTab(inboundDataTabFolder);
      createInboundDataBodyTab(inboundDataTabFolder);
      createInboundDataTrailerTab(inboundDataTabFolder);

      // The tab for the section being edited is selected; the checks run in order, so a later
      // match overrides an earlier one.
      if (OutboundController.isHeader()) {
        inboundDataTabFolder.setSelection(inboundDataHeaderTab);
      }
      if (OutboundController.isBody()) {      
        inboundDataTabFolder.setSelection(inboundDataBodyTab);
      }
      if (OutboundController.isTrailer()) {
        inboundDataTabFolder.setSelection(inboundDataTrailerTab);
      }
      // Tree filling also clears selectedInboundDataTreeItem.
      populateInboundDataTrees();

      // Inbound Data Composite Size
      data = (FormData)inboundDataComposite.getLayoutData();
      // The composite grows from its collapsed 1 pixel to 365 pixels to fit the repetition row and
      // the 275-pixel trees.
      data.height = 365;
      inboundDataComposite.layout(true);
      fieldTypeComposite.layout(true);
    }
  }

  /**
   * Removes the inbound data tab folder and repetition index widgets and shrinks the inbound
   * data composite.
   */
  protected void removeInboundDataCompositeWidgets() {
    // Only acts when the widgets exist; disposing and nulling them lets
    // showInboundDataCompositeWidgets rebuild them later.
    if (inboundDataTabFolder != null) {
      inboundDataTabFolder.dispose();
      inboundDataTabFolder = null;

      lblMapRepetitionIndex.dispose();
      lblMapRepetitionIndex = null;
      cmbMapRepetitionIndex.dispose();
      cmbMapRepetitionIndex = null;

      // The inbound selection refers to a disposed tree, so it is dropped.
      selectedInboundDataTreeItem = null;

      // Reset Inbound Data Composite Size
      if (!inboundDataComposite.isDisposed()) {          
        FormData data = (FormData)inboundDataComposite.getLayoutData();
        // Collapsed to 1 pixel rather than 0.
        data.height = 1;
        inboundDataComposite.layout(true);
        fieldTypeComposite.layout(true);
      }
    }
  }

  /**
   * Header tab for Inbound Data.
   */
  protected void createInboundDataHeaderTab(TabFolder tabFolder) {
    // The header tab holds a composite with a single-selection tree 275 pixels high.
    inboundDataHeaderTab = new TabItem(tabFolder, SWT.PUSH);
    inboundDataHeaderTab.setText(LocalizedText.getLocalizedString("TAB_HEADER"));;

    inboundDataHeaderScroller = new Composite(tabFolder, SWT.NONE);
    inboundDataHeaderScroller.setLayout(new FormLayout());
    inboundDataHeaderTab.setControl(inboundDataHeaderScroller);

    inboundDataHeaderTree = new Tree(inboundDataHeaderScroller, SWT.SINGLE);

    inboundDataHeaderTree.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        // Events raised while the trees are expanded or collapsed programmatically are ignored.
        if (isCollapseMapUI == false) {
          try {
            // Only a newly selected node updates the mapping combos; the other two trees are then
            // cleared so one selection exists across all tabs. With no selection the index read
            // throws and the catch shows it.
            if (selectedInboundDataTreeItem != inboundDataHeaderTree.getSelection()[0]) {
              selectedInboundDataTreeItem = inboundDataHeaderTree.getSelection()[0];              
              updateMappingCombosWithInboundDataSelection();
              inboundDataBodyTree.deselectAll();
              inboundDataTrailerTree.deselectAll();
            }

          } catch (Throwable t) {
            new ExceptionScreen(t);
          }
        }
      }
    });

    // Header Tree Position
    FormData data = new FormData();
    data.top = new FormAttachment(0, 1);
    data.left = new FormAttachment(0, 1);
    data.right = new FormAttachment(100, -1);
    data.height = 275;
    inboundDataHeaderTree.setLayoutData(data);

    inboundDataHeaderScroller.layout(true);
  }

  /**
   * Body tab for Inbound Data.
   */
  protected void createInboundDataBodyTab(TabFolder tabFolder) {
    // Same structure as the header tab.
    inboundDataBodyTab = new TabItem(tabFolder, SWT.PUSH);
    inboundDataBodyTab.setText(LocalizedText.getLocalizedString("TAB_BODY"));

    inboundDataBodyScroller = new Composite(tabFolder, SWT.NONE);
    inboundDataBodyScroller.setLayout(new FormLayout());
    inboundDataBodyTab.setControl(inboundDataBodyScroller);

    inboundDataBodyTree = new Tree(inboundDataBodyScroller, SWT.SINGLE);

    inboundDataBodyTree.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        if (isCollapseMapUI == false) {
          try {
            // Body nodes cannot be mapped while a header or trailer item is being edited; the
            // selection is undone and an error box opens.
            if ((OutboundController.isHeader() == true) || (OutboundController.isTrailer() == true)) {
              inboundDataBodyTree.deselectAll();

              MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
              box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_CANNOT_MAP_OUTBOUND_ITEM_HERE_1"));
              box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
              box.open();
            } else {
              // Otherwise a new body selection updates the mapping combos and clears the header
              // and trailer trees.
              if (selectedInboundDataTreeItem != inboundDataBodyTree.getSelection()[0]) {
                selectedInboundDataTreeItem = inboundDataBodyTree.getSelection()[0];  
                updateMappingCombosWithInboundDataSelection();
                inboundDataHeaderTree.deselectAll();
                inboundDataTrailerTree.deselectAll();
              }
            }
          } catch (Throwable t) {
            new ExceptionScreen(t);
          }
        }
      }
    });

    // Body Tree Position
    FormData data = new FormData();
    data.top = new FormAttachment(0, 1);
    data.left = new FormAttachment(0, 1);
    data.right = new FormAttachment(100, -1);
    data.height = 275;
    inboundDataBodyTree.setLayoutData(data);

    inboundDataBodyScroller.layout(true);
  }

	// page layout
	protected void createInboundDataTrailerTab(TabFolder tabFolder) {

		// Same structure as the header tab.
		inboundDataTrailerTab = new TabItem(tabFolder, SWT.PUSH);
		inboundDataTrailerTab.setText(LocalizedText.getLocalizedString("TAB_TRAILER"));

		inboundDataTrailerScroller = new Composite(tabFolder, SWT.NONE);
		inboundDataTrailerScroller.setLayout(new FormLayout());
		inboundDataTrailerTab.setControl(inboundDataTrailerScroller);

		inboundDataTrailerTree = new Tree(inboundDataTrailerScroller, SWT.SINGLE);
		inboundDataTrailerTree.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (!isCollapseMapUI) {
					try {
						// Trailer nodes are accepted only while a header or trailer item is being
						// edited; for a body item the selection is undone and an error box opens.
						if (!OutboundController.isHeader() && !OutboundController.isTrailer()) {
							inboundDataTrailerTree.deselectAll();
							MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
							box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_CANNOT_MAP_OUTBOUND_ITEM_HERE_2"));
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();
						} else {
							// An accepted new selection updates the combos and clears the other
							// two trees.
							if (selectedInboundDataTreeItem != inboundDataTrailerTree.getSelection()[0]) {
								selectedInboundDataTreeItem = inboundDataTrailerTree.getSelection()[0];
								updateMappingCombosWithInboundDataSelection();

								inboundDataHeaderTree.deselectAll();
								inboundDataBodyTree.deselectAll();
							}
						}
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			}
		});

		// Position tree fields
		FormData data = new FormData();
		data.top = new FormAttachment(0, 1);
		data.left = new FormAttachment(0, 1);
		data.right = new FormAttachment(100, -1);
		data.height = 275;
		inboundDataTrailerTree.setLayoutData(data);
		inboundDataTrailerScroller.layout(true);
	}

	/**
	 * Clears all three trees and the selection, then rebuilds them from the inbound template this
	 * outbound template depends on. Levels 1, 2 and 3 go to the header, body and trailer trees.
	 * Without a usable dependency the trees stay empty.
	 */
	protected void populateInboundDataTrees() {
		inboundDataHeaderTree.removeAll();
		inboundDataBodyTree.removeAll();
		inboundDataTrailerTree.removeAll();
		selectedInboundDataTreeItem = null;

		String dependency = DataProvider.getInboundDependency();
		// A bare template name is expanded to workflow group/inbound_templates/name and stored
		// back; "orders" in group "G1" becomes "G1/inbound_templates/orders".
		if (dependency != null && dependency.indexOf("/") == -1) {
			dependency = OutboundController.getSelectedWorkflowGroupName() + "/inbound_templates" + "/" + dependency;
			DataProvider.setInboundDependency(dependency);
		}

		// get root of tree structure
		// check for valid inbound selection
		if (dependency == null || dependency.length() <= 0 || dependency.indexOf("/") == -1) {

		} else {
			// The workflow group is the text before the first slash and the template the text
			// after the last; "G1/inbound_templates/orders" gives "G1" and "orders".
			String workflowGroup = dependency.substring(0, dependency.indexOf("/"));
			String template = dependency.substring(dependency.lastIndexOf("/") + 1);
			// A dependency ending in a slash yields an empty template name, which clears the
			// session's selected inbound template instead of loading one.
			if (template == null || template.isEmpty()) {
				Session.setAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE", null);
			} else {
				// The template is loaded from the session under the account's workflow group path
				// with an ".xml" suffix.
				InboundTemplateMaintenance itMaint = Session.getInboundTemplate(
						Session.getAttribute("ACCOUNT_NAME") + "/" + workflowGroup + "/inbound_templates",
						template + ".xml", 2);
				com.norsalor.bridgegate.Record records = itMaint.getTempBody();
				@SuppressWarnings("rawtypes")
				Map templateHeader = itMaint.getTemplateHeader();
				// The FILETYPE entry of the template header picks the data type used to lay out
				// the trees.
				IDataType dataType = DataType.getDataType((String) templateHeader.get("FILETYPE"));

				OutboundController.buildSourceLayoutTree(inboundDataHeaderTree, records, itMaint, dataType, 1);
				OutboundController.buildSourceLayoutTree(inboundDataBodyTree, records, itMaint, dataType, 2);
				OutboundController.buildSourceLayoutTree(inboundDataTrailerTree, records, itMaint, dataType, 3);
			}
		}
	}

	/**
	 * Turns a node picked in an inbound tree into record type, map name and repetition index
	 * choices, saving each step in turn. String nodes select the first record type; field groups,
	 * records and fields fill the combos from their own data. Repeating sources enable the
	 * repetition index when the controller allows it.
	 */
	protected void updateMappingCombosWithInboundDataSelection() {

		// The repetition index is reset first, and the save records the cleared state before any
		// branch sets a new one.
		cmbMapRepetitionIndex.setEnabled(false);
		cmbMapRepetitionIndex.removeAll();
		cmbMapRepetitionIndex.clearSelection();
		saveMapRepetitionIndexSelection();

		// A node without data stops here, after the reset.
		if (selectedInboundDataTreeItem == null || selectedInboundDataTreeItem.getData() == null) {
			return;
		} else {
			if (selectedInboundDataTreeItem.getData() instanceof String) {
				// A node holding a plain String selects the first record type entry and locks both
				// combos.
				cmbRecordType.select(0);
				cmbRecordType.setEnabled(false);
				cmbMapName.setEnabled(false);
				saveRecordTypeSelection();
			} else if (selectedInboundDataTreeItem.getData() instanceof FieldGroup) {
				// A field group sets its record type and offers the special FIELD_GROUP map names.
				// A repeating group is narrowed to INTERNAL_ALL, locked, and gets the ALL
				// repetition index list.
				FieldGroup fieldGroup = (FieldGroup) selectedInboundDataTreeItem.getData();
				cmbRecordType.setText(fieldGroup.getRecordType());
				saveRecordTypeSelection();

				cmbMapName.setItems(Utils.getSpecialMapNameItemsFor("FIELD_GROUP"));
				cmbMapName.select(0);
				cmbMapName.setEnabled(true);
				saveMapNameSelection();
				if (fieldGroup.isRepeatingField()) {
					cmbMapName.setItems(new String[] { LocalizedText.getLocalizedString("INTERNAL_ALL") });
					cmbMapName.select(0);
					cmbMapName.setEnabled(false);
					saveMapNameSelection();
					cmbMapRepetitionIndex.setEnabled(OutboundController.isRepetitionIndexAllowed());
					cmbMapRepetitionIndex.setItems(Utils.getMapRepetitionIndexComboValues("ALL"));
					cmbMapRepetitionIndex.select(0);
					saveMapRepetitionIndexSelection();
				}
			} else if (selectedInboundDataTreeItem.getData() instanceof com.norsalor.bridgegate.Record) {
				com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) selectedInboundDataTreeItem
						.getData();
				// For an XML dependency the record's select string is the record type and its
				// record type is the locked map name. Otherwise the record type is set and the
				// special RECORD map names are offered.
				if (OutboundController.isInboundDependencyXML()) { // XML defaults
					cmbRecordType.setText(record.getSelectString());
					saveRecordTypeSelection();

					cmbMapName.setText(record.getRecordType());
					cmbMapName.setEnabled(false);
					saveMapNameSelection();
				} else {
					cmbRecordType.setText(record.getRecordType());
					saveRecordTypeSelection();

					cmbMapName.setItems(Utils.getSpecialMapNameItemsFor("RECORD"));
					cmbMapName.select(0);
					cmbMapName.setEnabled(true);
					saveMapNameSelection();
				}
			} else if (selectedInboundDataTreeItem.getData() instanceof Field) {
				// A field takes its record type from its parent group or record; the parent item
				// is assumed to exist.
				TreeItem parentOfSelectedItem = selectedInboundDataTreeItem.getParentItem();
				if (parentOfSelectedItem.getData() instanceof FieldGroup) {
					FieldGroup parentFieldGroup = (FieldGroup) parentOfSelectedItem.getData();
					cmbRecordType.setText(parentFieldGroup.getRecordType());
					saveRecordTypeSelection();
					// A repeating parent group enables the repetition index with the ALL list.
					if (parentFieldGroup.isRepeatingField()) {
						cmbMapRepetitionIndex.setEnabled(OutboundController.isRepetitionIndexAllowed());
						cmbMapRepetitionIndex.setItems(Utils.getMapRepetitionIndexComboValues("ALL"));
						cmbMapRepetitionIndex.select(0);
						saveMapRepetitionIndexSelection();
					}
				} else if (parentOfSelectedItem.getData() instanceof com.norsalor.bridgegate.Record) {
					com.norsalor.bridgegate.Record parentRecord = (com.norsalor.bridgegate.Record) parentOfSelectedItem
							.getData();
					cmbRecordType.setText(parentRecord.getSelectString());
					saveRecordTypeSelection();
				}

				// This local variable shadows the screen's field: from here on field is the
				// inbound Field that was picked, while saveMapNameSelection still writes to the
				// outbound Field.
				Field field = (Field) selectedInboundDataTreeItem.getData();

				// The picked field's map name is shown and locked.
				cmbMapName.setText(field.getMapName());
				cmbMapName.setEnabled(false);
				saveMapNameSelection();

				// A repeating inbound field also enables the repetition index.
				if (field.isRepeatingField()) {
					cmbMapRepetitionIndex.setEnabled(OutboundController.isRepetitionIndexAllowed());
					cmbMapRepetitionIndex.setItems(Utils.getMapRepetitionIndexComboValues("ALL"));
					cmbMapRepetitionIndex.select(0);
					saveMapRepetitionIndexSelection();
				}
			}
		}
	}

	/**
	 * Finds the inbound tree node matching the Field's stored mapping through Utils and keeps it
	 * as the current inbound selection.
	 */
	protected void setSelectedInboundDataTreeItem() {
		// set trees based on field's inbound pattern information
		if (field != null) {
			// A stored record type makes the map name combo editable.
			if (field.getRecordType() != null && !field.getRecordType().trim().isEmpty()) {
				cmbMapName.setEnabled(true);
			}

			String findItem = Utils.getFindItem(field);
			if (findItem != null) {
				// The Utils call receives the folder, tabs and trees and returns the node to treat
				// as selected.
				this.selectedInboundDataTreeItem = Utils.setSelectedInboundDataTreeItem(findItem,
						selectedInboundDataTreeItem, inboundDataTabFolder, inboundDataHeaderTab,
						inboundDataBodyTab, inboundDataTrailerTab, inboundDataHeaderTree,
						inboundDataBodyTree, inboundDataTrailerTree);
			}
		}
	}

	/**
	 * Shows the stored repetition index. Backward compatibility is applied first because it may
	 * set or clear the index. An empty index disables the combo; otherwise the ALL list is loaded
	 * and a stored value missing from it is appended.
	 */
	protected void loadMapRepetitionIndex() {
		setRepetitionForBackwardCompat();
		if (field.getMapRepetitionIndex() == null || field.getMapRepetitionIndex().isEmpty()) {
			cmbMapRepetitionIndex.setEnabled(false);
			cmbMapRepetitionIndex.removeAll();
		} else {
			cmbMapRepetitionIndex.setEnabled(OutboundController.isRepetitionIndexAllowed());
			cmbMapRepetitionIndex.setItems(Utils.getMapRepetitionIndexComboValues("ALL"));
			String indexValue = LocalizedText.getLocalizedString(field.getMapRepetitionIndex());
			// An index not among the standard entries, such as a specific number, is added so it
			// can still be displayed.
			if (cmbMapRepetitionIndex.indexOf(indexValue) == -1) {
				cmbMapRepetitionIndex.add(indexValue);
			}
			cmbMapRepetitionIndex.setText(indexValue);
		}
	}

	protected void saveMapRepetitionIndexSelection() {
		// A missing, disposed or empty combo stores null.
		if (cmbMapRepetitionIndex == null || cmbMapRepetitionIndex.isDisposed()
				|| cmbMapRepetitionIndex.getText().isEmpty()) {
			field.setMapRepetitionIndex(null);
		} else {
			// The text is normalized through Utils.stripLettersFormNumeric and written back, and
			// its GUI key is what the Field stores.
			String value = Utils.stripLettersFormNumeric(cmbMapRepetitionIndex.getText(), true);
			cmbMapRepetitionIndex.setText(value);
			String indexKey = LocalizedText.getGUIKey(cmbMapRepetitionIndex.getText());
			field.setMapRepetitionIndex(indexKey);
		}
	}

	// setting if it is a special keyword or a valid item
	protected void checkForRepeatingFG() {
		// Reloads the map name list for the selected inbound node and keeps the previous choice
		// when the new list still contains it, otherwise selecting the first entry. A repeating
		// field group is locked to INTERNAL_ALL and saved.
		if (this.selectedInboundDataTreeItem != null) {
			String previousText = cmbMapName.getText();
			if (this.selectedInboundDataTreeItem.getData() instanceof FieldGroup) {
				cmbMapName.setItems(Utils.getSpecialMapNameItemsFor("FIELD_GROUP"));
				FieldGroup fg = (FieldGroup) this.selectedInboundDataTreeItem.getData();
				if (fg.isRepeatingField()) {
					cmbMapName.setItems(new String[] { LocalizedText.getLocalizedString("INTERNAL_ALL") });
					cmbMapName.select(0);
					cmbMapName.setEnabled(false);
					saveMapNameSelection();
				}
			} else if (this.selectedInboundDataTreeItem.getData() instanceof com.norsalor.bridgegate.Record) {
				cmbMapName.setItems(Utils.getSpecialMapNameItemsFor("RECORD"));
			}
			if (cmbMapName.indexOf(previousText) == -1) {
				cmbMapName.select(0);
			} else {
				cmbMapName.setText(previousText);
			}
		}
	}

	/**
	 * This method will migrate existing mappings (records, fieldGroups and fields) to the
	 * repetition index model.
	 */
	protected void setRepetitionForBackwardCompat() {
		// Migrates older mappings. An unset index on a repeating source gets "CURRENT", and a set
		// index on a non-repeating source is cleared. The source counts as repeating when it is a
		// repeating field group, a field inside one, or a repeating field. Nothing happens without
		// a selected inbound node.
		if (this.selectedInboundDataTreeItem != null) {
			// If repetition index is either set, then we need to verify for a valid
			// inbound location/source
			if (field.getMapRepetitionIndex() == null || field.getMapRepetitionIndex().isEmpty()) {
				// it is not set. Now, we need to evaluate if the fieldgroup is repeated and
				// field got mapped to the ARRAY- fields
				if (this.selectedInboundDataTreeItem.getData() instanceof FieldGroup) {
					FieldGroup fg = (FieldGroup) this.selectedInboundDataTreeItem.getData();
					if (fg.isRepeatingField()) {
						// Example: a mapping to a repeating field group with no stored index is
						// given "CURRENT".
						field.setMapRepetitionIndex("CURRENT");
					}
				} else if (this.selectedInboundDataTreeItem.getData() instanceof Field) {
					TreeItem parentOfSelectedItem = this.selectedInboundDataTreeItem.getParentItem();
					if (parentOfSelectedItem.getData() instanceof FieldGroup) {
						FieldGroup pfg = (FieldGroup) parentOfSelectedItem.getData();
						if (pfg.isRepeatingField()) {
							field.setMapRepetitionIndex("CURRENT");
						}
					} else {
						// A field outside any field group is judged by its own repeating flag.
						Field f = (Field) this.selectedInboundDataTreeItem.getData();
						if (f.isRepeatingField()) {
							field.setMapRepetitionIndex("CURRENT");
						}
					}
				}
			} else {
				// key already set, we need to validate if any invalid
				if (this.selectedInboundDataTreeItem != null
						&& this.selectedInboundDataTreeItem.getData() != null) {
					if (this.selectedInboundDataTreeItem.getData() instanceof FieldGroup) {
						FieldGroup fg = (FieldGroup) this.selectedInboundDataTreeItem.getData();
						if (!fg.isRepeatingField()) {
							// A stored index on a source that no longer repeats is removed.
							field.setMapRepetitionIndex(null);
						}
					} else if (this.selectedInboundDataTreeItem.getData() instanceof Field) {
						TreeItem parentOfSelectedItem = this.selectedInboundDataTreeItem.getParentItem();
						if (parentOfSelectedItem.getData() instanceof FieldGroup) {
							FieldGroup pfg = (FieldGroup) parentOfSelectedItem.getData();
							if (!pfg.isRepeatingField()) {
								field.setMapRepetitionIndex(null);
							}
						} else {
							Field f = (Field) this.selectedInboundDataTreeItem.getData();
							if (!f.isRepeatingField()) {
								field.setMapRepetitionIndex(null);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Creates the data source composite for the Field's current mapping and attaches it 6 pixels
	 * under the given control across the full width. A mapping flagged as auto-corrected is saved
	 * at once. Each user change clears that flag, saves the new mapping and updates the inbound
	 * date pattern row.
	 */
	private DataSourceComposite createDataSourceComposite(Composite parent, Control top) {
		Option<MappingData> mapping = MappingDataGenerator.getMappingData(field);
		if (field != null && field.isAutoCorrectedMapping()) {
			// Saving here writes the auto-corrected mapping into the Field before the composite
			// shows it.
			saveMapping(mapping);
		}
		DataSourceComposite compositeDataSource = new DataSourceComposite(parent, mapping);
		// Sets the inbound pattern row for the initial mapping; it has an effect only on the DATE
		// panel, where those widgets exist.
		enableDisableInboundPattern(mapping);
		compositeDataSource.addUpdateListener(new UpdateListener<Option<MappingData>>() {
			
			@Override
			public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
				// Once the user changes the mapping it is no longer treated as auto-corrected.
				field.setAutoCorrectedMapping(false);
				saveMapping(newValue);	
				enableDisableInboundPattern(newValue);
			}
		});
		FormData data = new FormData();
		data.top = new FormAttachment(top, 6);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		compositeDataSource.setLayoutData(data);
		return compositeDataSource;
	}
	
	private void saveMapping(Option<MappingData> newValue) {
		// Logs each received mapping at debug level.
		Log.debug(getClass(), "Received mapping: " + newValue.toString());
		// Replaces rather than merges: the old mapping is removed and the icon set to the question
		// mark before the new one is applied.
		field.removeMapping();
		selectedTreeItem.setImage(ImageManager.imgQuestion24x16);
		// The Option is iterated, so an empty one skips the loop and the field stays unmapped with
		// the question mark icon.
		for (MappingData mapping : newValue) {
			mapping.map(field);
			// A mapped field shows the primary key or plain column icon according to the primary
			// key box.
			selectedTreeItem.setImage(btnIsPrimaryKey.getSelection()
						? ImageManager.imgDatabaseColumnPrimary24x16
						: ImageManager.imgDatabaseColumn24x16);
			// For inbound mappings whose target is a Field, the base class copies the inbound
			// pattern properties from that field.
			for (InboundMappingData inbound : GeneralUtil.safeCast(mapping, InboundMappingData.class)) {
				for (Field inField : GeneralUtil.safeCast(inbound.getTarget(), Field.class)) {
					super.setInboundPatternProperties(inField);
				}
			}
		}
	}

	/**
	 * Returns BODY by default, HEADER for header items and TRAILER for trailer items; the trailer
	 * check runs last, so it wins if both are true.
	 */
	private String getType() {
		String retVal = "BODY";
		if (OutboundController.isHeader()) {
			retVal = "HEADER";
		}
		if (OutboundController.isTrailer()) {
			retVal = "TRAILER";
		}
		return retVal;
	}
	
	private void enableDisableInboundPattern(Option<MappingData> newValue){
		// Acts only while all three inbound date pattern widgets exist and are alive, which is the
		// case only on the DATE panel.
		if(lblInboundDatePattern != null && !lblInboundDatePattern.isDisposed() && txtInboundDatePattern != null && !txtInboundDatePattern.isDisposed() && btnInboundDatePattern != null && !btnInboundDatePattern.isDisposed()) {
			boolean inboundDate = false;
			String inboundPattern = "";
			for (MappingData mapping : newValue){
				if(mapping instanceof InboundMappingData) {
					TemplateItem source = ((InboundMappingData) mapping).getTarget();
					Field inboundField = (source != null && source instanceof Field) ? (Field) source : null;
					// An inbound source field of type DATE, case-insensitive, marks the source as
					// a date and supplies its pattern, with null becoming "".
					if(inboundField != null && "DATE".equalsIgnoreCase(inboundField.getFieldType())) {
						inboundDate = true;
						inboundPattern = inboundField.getPattern() != null ? inboundField.getPattern() : "";
					}
				} else if(mapping instanceof SystemMappingData) {
					String sourceName = ((SystemMappingData) mapping).getSourceName();
					// A system source counts as a date only for TODAY, YESTERDAY or TOMORROW; this
					// assignment replaces any earlier result in the loop.
					inboundDate = (sourceName != null && ("TODAY".equalsIgnoreCase(sourceName) || "YESTERDAY".equalsIgnoreCase(sourceName) || "TOMORROW".equalsIgnoreCase(sourceName)));
				} else if (mapping instanceof OutboundMappingData){
					((OutboundMappingData) mapping).getSourceItem();
					((OutboundMappingData) mapping).getSourceName();
				}
			}
			// A date source disables the row and shows the source's pattern, which is empty for
			// system sources.
			if(inboundDate) {
				lblInboundDatePattern.setEnabled(false);
				txtInboundDatePattern.setEnabled(false);
				btnInboundDatePattern.setEnabled(false);
				txtInboundDatePattern.setText(inboundPattern);
			} else {
				// Any other source enables the row and shows the Field's own stored inbound
				// pattern.
				lblInboundDatePattern.setEnabled(true);
				txtInboundDatePattern.setEnabled(true);
				btnInboundDatePattern.setEnabled(true);
				loadInboundDatePatternSelection();
			}
		}

	}
}
