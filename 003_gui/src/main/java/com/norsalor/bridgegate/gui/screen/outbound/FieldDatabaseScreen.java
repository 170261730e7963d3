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

/*
 * Screen for an outbound database field. It builds the field properties tab:
 * the column name, key flags, description and field type controls, and the
 * list of column names offered for selection.
 */
public class FieldDatabaseScreen extends OutboundFieldScreenBase {
	
	Shell shell;
	
	Label lblDefVal, lblVariableCollectionActions, lblVariableCollectionIndex,  
	lblConvertCase, lblPattern, lblConstantValue, lblPadDir, lblFillChar, lblLength,  
	lblConstantRepeat, lblOnError, lblPrecision, lblPrecisionOut, lblDecimalPointPosition, lblSourceType,
	lblDataSource, lblDataSourceSeparator, lblFormateOptions, lblFormatOptionsSeparator, lblColumnName;
	
	public Label lblFieldNumber;
	
	Text txtDefVal, txtPattern, txtAddToWorkflow, txtLength, txtConstantRepeat, txtPrecision, txtPrecisionOut;
	public Text txtFieldNumber;
	
	Combo cmbColumnName, cmbVariableCollectionAction, cmbVariableCollectionIndex, cmbConvertCase, 
	cmbPadDir, cmbFillChar, cmbOnError, cmbSourceType;

	CustomCombo1 cmbConstantValue;
	
	// Check boxes
	Button 	btnIsPrimaryKey, btnIsUniqueKey, 
	btnReportTruncation, btnAddToWorkflowApplyPropsFirst, btnAdvancedProperties, btnSuppress, btnAddToWorkflow, 
	btnIncludeNull, btnPattern, btnQuoteData, btnTrimData, btnURLEncodeData, btnRequired, btnConstantValue,
	btnConvertNull, btnConvertEmpty, btnIsSigned, btnUseRoundingForFloats, btnIgnoreGlobalSub;
	
	ViewForm fieldTypeViewForm;
	
	Composite centerComposite, fieldTypeComposite, variableCollectionComposite;
	
	ArrayList inboundRecordModel;
	
	BridgeGateController bc = BridgeGateController.getInstance();
	
	public FieldDatabaseScreen(SashForm centerSash) {
		System.out.println("<FieldDatabaseScreen> loading...");
		
		shell = (Shell) Session.getAttribute("SHELL");
		selectedTreeItem = DataProvider.getSelectedTreeItem();
				
		// Create a TabFolder
		TabFolder tabFolder = new TabFolder(centerSash, SWT.TOP);
		
		showFieldProperties(tabFolder);
		
		// Help screen and sash weights
		String registryKey = "/bridgegate/client/4.0/outbound/FieldDatabaseScreen";
		Utils.createHelpScreen(centerSash, "/Workbench/screens/outbound/databasefield.html", registryKey, true);		
		// The help pane's saved share, defaulting to 50, is split against the properties pane so
		// weights total 100.
		int y = Utils.getHelpScreenPosition(registryKey, "50");
		centerSash.setWeights(new int[]{100 - y, y});
		
		Utils.changeStyles(centerSash);
	}
	
	private void showFieldProperties(TabFolder tabFolder) {
		field = (Field) DataProvider.getSelectedItem();
		
		// No selected field means the tab is not built, leaving the folder empty.
		if (field == null) return;
		
		// Create a TabItem
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(LocalizedText.getLocalizedString("LBL_FLD_PROP"));
		tabItem.setImage(ImageManager.imgViewerIcon16);
		
		// Create a ScrolledComposite
		ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);		
		centerComposite = new Composite(scroller, SWT.NONE);
		FormLayout centerLayout = new FormLayout();
		centerComposite.setLayout(centerLayout);

		// Set the Composite inside the ScrolledComposite
		scroller.setContent(centerComposite);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		// Minimum size makes the scroller show bars instead of squeezing the form when the pane is
		// smaller.
		scroller.setMinWidth(395);
		scroller.setMinHeight(955);
		scroller.getVerticalBar().setPageIncrement(200);

		// Column name
		lblColumnName = new Label(centerComposite, SWT.NONE);
		lblColumnName.setText(LocalizedText.getLocalizedString("LBL_COL_NM"));

		cmbColumnName = new Combo(centerComposite, SWT.BORDER);
		cmbColumnName.setItems(getColumnNameComboValues());
		// The combo is editable, so typed names are saved on focus loss as well as on list
		// selection.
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
		btnIsPrimaryKey.addListener(SWT.Selection, new Listener() {
		
			@Override
			public void handleEvent(Event evt) {
				field.setKey(btnIsPrimaryKey.getSelection() ? "TRUE" : "FALSE");
				// A null map name or one equal to the empty-combo or prompt text counts as
				// unmapped, so the tree shows the question icon and the mapping flag is cleared
				// even though the key flag was saved.
				if (field.getMapName() == null || field.getMapName().equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || field.getMapName().equals(LocalizedText.getLocalizedString("SELECT"))) {
					// User has not selected a column name
					selectedTreeItem.setImage(ImageManager.imgQuestion24x16); 
					// The flag is only cleared here, never set; the true case is left to the
					// map-name save logic.
					field.setHasMapping(false); 
				} else {
					selectedTreeItem.setImage(btnIsPrimaryKey.getSelection() ? ImageManager.imgDatabaseColumnPrimary24x16 : ImageManager.imgDatabaseColumn24x16); 
				}
				selectedTreeItem.setText(field.toString());
			}
			
		});

		// Is unique key?
		btnIsUniqueKey = new Button(centerComposite, SWT.CHECK);
		btnIsUniqueKey.setText(LocalizedText.getLocalizedString("LBL_DATABASE_UNIQUE"));
		btnIsUniqueKey.addListener(SWT.Selection, new Listener() {
		
			@Override
			public void handleEvent(Event evt) {
				field.setUnique(btnIsUniqueKey.getSelection() ? "TRUE" : "FALSE");
				// Same unmapped test as for the primary key box; the tree image reflects only the
				// unique flag in the mapped case.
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
		txtDescription.setText(field.getDescr() != null ? field.getDescr() : "");

		txtDescription.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent evt) {
				field.setDescr(txtDescription.getText());
				selectedTreeItem.setText(field.toString());
			}
			
		});

		// Field type
		Label lblFieldType = new Label(centerComposite, SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));		

		cmbFieldType = new Combo(centerComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
		cmbFieldType.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event evt) {
				try {
					// Any type other than CONSTANT resets length to zero and clears the stored
					// value and the constant combo, so switching back to constant starts empty.
					if (! ("CONSTANT".equals(FieldType.getFieldTypeFromLocalizedType(cmbFieldType.getText())))) {
						field.setLength("0");
						field.setValue(null);
						// The constant combo may not exist yet or may be disposed, so it is
						// touched only when live.
						if (cmbConstantValue != null  && !cmbConstantValue.isDisposed()) {
							cmbConstantValue.setText("");
						}
					} else {
						// We know its a constant, set the length to the length of the value
						String value = field.getValue();
						if (value != null) {
							// The localized NONE choice means an empty constant, so it adds zero
							// length.
							if(value.equals(LocalizedText.getLocalizedString("NONE"))) {
								value = "";
							} else {
								value = Constant.getConstantTypeFromLocalizedType(value);
							}
							// Length is the constant text length times the repeat count, e.g. a
							// 3-character constant repeated 4 times gives "12".
							field.setLength("" + (value.length() * field.getRepeat()));
						} else {
							// Value is null
							field.setLength("" + 0);
						}
					}
				} catch (Exception e) {
					// A failure in the length calculation is only printed; the type selection is
					// still saved below.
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
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblColumnName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10); 
		cmbColumnName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblColumnName, 10);
		data.left = new FormAttachment(0, 145);
		btnIsPrimaryKey.setLayoutData(data);		

		data = new FormData();
		data.top = new FormAttachment(lblColumnName, 10);
		data.left = new FormAttachment(btnIsPrimaryKey, 5);
		btnIsUniqueKey.setLayoutData(data);		

		// Description
		data = new FormData();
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

		data = new FormData();
		data.top = new FormAttachment(lblFieldType, 8);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);		
		data.bottom = new FormAttachment(100, 0);
		fieldTypeViewForm.setLayoutData(data);
		
		// Populate the fields
		loadColumnNameSelection();
		loadIsPrimaryKeySelection();
		loadFieldTypeSelection();
		saveFieldTypeSelection();
					
		tabItem.setControl(scroller);
		centerComposite.layout(true);
		
		Utils.changeStyles(centerComposite);
	}
	
	/**
	 * Chooses the tree image after the map name is saved: unique key takes precedence over primary
	 * key, and the image changes only when a map name exists.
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
	 * Returns the 1-based position of the selected field among its Field siblings, skipping
	 * non-Field items; e.g. the third Field under its parent gives "3". A selection that is not a
	 * Field gives "0". Assumes the tree has a selection and the item has a parent.
	 */
	private String calculateFieldNumber() {
		// Get the current tree
		Tree tree = OutboundController.getCurrentTargetTree();
		
		// Get the selected tree item
		TreeItem[] items = tree.getSelection();
		TreeItem selectedItem = items[0];
		
		// Count the fields up to and including the selected one
		int count = 0;
		if (selectedItem.getData() instanceof Field) {
			TreeItem parentItem = selectedItem.getParentItem();
			
			TreeItem[] children = parentItem.getItems();
			for (int i = 0; i < children.length; i++) {
				TreeItem thisItem = children[i];
				if (thisItem.getData() instanceof Field) {
					count++;
					if (thisItem == selectedItem) break;
				}
			}
		}
		
		return "" + count;
	}
	
	private String[] getColumnNameComboValues() {
		ArrayList columnList = new ArrayList();
		try {
			// Get the current outbound sash
			ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
			OutboundSash outboundSash = (OutboundSash) currentSash;	
			
			// Check to see if a connection has been established
			if (outboundSash.templatePropertiesScreen.connection == null || outboundSash.templatePropertiesScreen.connection.isClosed()) 
				return new String[] {LocalizedText.getLocalizedString("EMPTY_COMBO")}; // Not yet connected...
			
			// Find the enclosing Loop object
			TreeItem parentItem = selectedTreeItem.getParentItem();
			
			// Climbs ancestors until one holds a Loop. No null check guards the climb: if no Loop
			// ancestor exists, parentItem becomes null, the next getParentItem call throws, and
			// the catch below shows an exception screen, returning whatever columnList holds so
			// far.
			while (parentItem == null || ! (parentItem.getData() instanceof Loop)) {
				// Go up to the next level
				parentItem = parentItem.getParentItem();
			}
			
			// Get the table name
			Loop loop = (Loop) parentItem.getData();
			// A loop without an SQL statement has no table to list columns for.
			if (loop.getStatement() == null) return new String[] {LocalizedText.getLocalizedString("EMPTY_COMBO")}; // There is no SQL statement for the loop
			
			if (parentItem.getData() instanceof Loop) {
				String tableName = loop.getTableName() != null ? loop.getTableName() : "";
				
				ArrayList columns = outboundSash.templatePropertiesScreen.getColumnsForDBTable(tableName);
				// Columns cached on the properties screen are used when present; only an empty
				// cache triggers a fresh metadata query using the data connection selected on that
				// screen.
				if (columns.size() == 0) {
					// No columns, go get some!
					DataConnection dc = Session.getDataConnectionByName("OUT", outboundSash.templatePropertiesScreen.cmbDataConnection.getText());
					
					// Check if the datacon has been defined
					if (dc == null) {
						columnList.add(LocalizedText.getLocalizedString("EMPTY_COMBO")); // We cannot do much without a connection
						return (String[]) columnList.toArray(new String[0]);
					}
					
					Map props = dc.getProps();
					String databaseType = (String) props.get("DATABASE_TYPE");
					String username = (String) props.get("USERNAME");
					String password = (String) props.get("PASSWORD");
					String jurl = (String) props.get("JDBCURL");
					
					// Get the database driver for the current data connection
					Map databases = bc.getDatabaseDrivers();
					// Looks up the driver map by the connection's DATABASE_TYPE; a type with no
					// entry gives a null map and the next line throws, ending in the exception
					// screen.
					Map driverMap = (HashMap) databases.get(databaseType);
					String driver = (String) driverMap.get("DRIVER");
						
					// Get the schema
					String schema = (String) Session.getAttribute(Session.SELECTED_OUTBOUND_SCHEMA);	
					
					HashMap hm = new HashMap();
					hm.put("SCHEMA", schema);
					hm.put("JDBCURL", jurl);
					hm.put("USERNAME", username);
					hm.put("PASSWORD", password);
					hm.put("DRIVER", driver);
					
					ArrayList tables = (ArrayList) Session.getAttribute(Session.OUTBOUND_TABLE_LIST);
					if (tables == null) {
						tables = new ArrayList();
					}
					HashMap thisTable = Utils.getDatabaseColumns(hm, tables, tableName);
					
					// Get the columns for this table
					columns = thisTable.get(tableName) != null ? (ArrayList) thisTable.get(tableName) : new ArrayList();
				}
				
				// Sorting works on a shallow copy, so the list held by the properties screen keeps
				// its original column order.
				ArrayList clonedColumns = (ArrayList) columns.clone();	
				
				// Check if sorting is turned on
				if (DataProvider.getSortDBColumns()) {
					Collections.sort(clonedColumns, new DBColumn());
				}
				
				for (int i = 0; i < clonedColumns.size(); i++) {
					DBColumn column = (DBColumn) clonedColumns.get(i);
					columnList.add(column.getName());
				}			
			}
			
			// An empty result still yields one entry so the combo is never blank. The prompt entry
			// is prepended only when there are two or more columns; with a single column it stays
			// the sole item.
			if (columnList.isEmpty()) {
				columnList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
			} else if (columnList.size() > 1) {
				// Add the prompt text to the combo
				columnList.add(0, LocalizedText.getLocalizedString("SELECT"));
			}		
			
		} catch (Exception e) {
			// Any failure in the lookup shows the exception screen and falls through, returning
			// whatever columns were collected before the error, possibly none.
			new ExceptionScreen(e);
		}
		
		return (String[]) columnList.toArray(new String[0]);
	}

	
}
