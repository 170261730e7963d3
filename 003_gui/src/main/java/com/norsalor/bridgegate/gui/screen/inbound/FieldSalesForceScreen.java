/*
 * Builds the properties tab for one Salesforce inbound field that is selected in the mapping tree,
 * and writes each edit straight back to that Field model. The constructor first reads the display
 * and shell from Session. It then takes the selected tree item and the table name of its parent
 * Record, and builds every widget in showFieldProperties. After that, populateFieldDatabaseProps
 * fills the widgets from the field and from the inbound table list in Session, and last come the
 * help pane and the sash weights. Widget listeners act on selection or on focus loss, and they
 * share the field, fieldTreeItem and widget members. A type change goes through
 * setFieldTypeSelection, which turns the pattern, constant and precision inputs on or off. A map
 * name rename is recorded in Session.saveCache so it can be saved later.
 */
package com.norsalor.bridgegate.gui.screen.inbound;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.db.DBColumn;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.save.InboundTemplateChanges;
import com.norsalor.bridgegate.gui.screen.save.MappingChanges;
import com.norsalor.bridgegate.gui.screen.template.DataDepotScreen;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.DynamicText;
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
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The data depot panel held in dds is assigned here but declared in the base class;
 * setFieldTypeSelection refreshes it whenever the field type changes.
 */
public class FieldSalesForceScreen extends InboundScreenBase { // when selecting a field from a record in the tree, this class
    // populates various panels on the right for the field
    Display display = null;
    /**
     * Parent shell for the duplicate-name error box raised when the map name text loses focus.
     */
    Shell shell = null;
    /**
     * The Field model that every listener reads and writes; it is assigned in showFieldProperties
     * before any listener can fire.
     */
    Field field = null;
    Composite centerComposite;
    /**
     * These labels are kept as members, unlike the others, so that type changes can enable or
     * disable them together with their inputs.
     */
    Label lblPattern, lblConstantValue, lblPrecision;
    Text txtMapName, txtDescription, txtPattern, txtConstantValue, txtFieldNum, txtPrecision;
    Combo cmbColumnName, cmbFieldType;
    Button btnPattern;

    /**
     * The selected tree node; its text is reset to field.toString() after each edit so the tree
     * matches the model.
     */
    TreeItem fieldTreeItem = null;

    /**
     * Stays empty when the field has no parent item. The column lookup matches table names
     * exactly, so an empty name finds no columns and the combo shows only the EMPTY_COMBO
     * placeholder.
     */
    String tableName = "";

    // --------------------------------------------------------------------------

    public FieldSalesForceScreen(Tree tree, TreeItem item, SashForm centerSash) {
        System.out.println("<FieldSalesForceScreen> loading...");

        // Both values come from Session attributes under fixed keys and are cast without checks.
        this.display = (Display) Session.getAttribute("DISPLAY");
        this.shell = (Shell) Session.getAttribute("SHELL");

        // The field's node comes from DataProvider, not from the item parameter, and its parent's
        // data is cast to Record to find the table.
        fieldTreeItem = DataProvider.getSelectedTreeItem();

        TreeItem recordTreeItem = fieldTreeItem.getParentItem();
        if (recordTreeItem != null) {
            com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) recordTreeItem.getData();
            tableName = record.getTableName();
        }
        // showFieldProperties must run before populateFieldDatabaseProps, because the latter
        // writes into combos and text widgets the former creates; the other order would leave
        // those members null.
        TabFolder tabFolder = new TabFolder(centerSash, SWT.TOP);
        showFieldProperties(tabFolder); // panel on left (dynamic panel)

        populateFieldDatabaseProps();

        String registryKey = "/bridgegate/client/4.0/inbound/FieldSalesForceScreen";
        Utils.createHelpScreen(centerSash, "/Workbench/screens/inbound/salesforcefield.html", registryKey, true);

        // sashform weights
        int y = Utils.getHelpScreenPosition(registryKey, "50");
        centerSash.setWeights(new int[]{100 - y, y});

        //change fonts, colors for all outline widgets
        Utils.changeStyles(centerSash);
    }

    // --------------------------------------------------------------------------

    private void showFieldProperties(TabFolder tabFolder) {
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText(LocalizedText.getLocalizedString("LBL_FLD_PROP"));
        tabItem.setImage(ImageManager.imgViewerIcon16);

        // The selected item is cast to Field; the listeners below all capture the member, not a
        // local.
        field = (Field) DataProvider.getSelectedItem();

        // The scroller stretches its content to fill the tab, but it shows scrollbars once the tab
        // is smaller than 380 by 230 pixels.
        ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        // This local composite, not the member of the same name, is the parent of every property
        // widget and of the data depot panel, and the FormData attachments below lay it out.
        Composite centerComposite = new Composite(scroller, SWT.NONE);
        centerComposite.setLayout(new FormLayout());
        scroller.setContent(centerComposite);

        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);

        scroller.setMinWidth(380);
        scroller.setMinHeight(230);

        Label lblColumnName = new Label(centerComposite, SWT.NONE);
        lblColumnName.setText(LocalizedText.getLocalizedString("LBL_SALESFORCE_COL_NM"));

        // Editable combo, so the user may type a column name that is not in the list; it starts
        // with only the EMPTY_COMBO placeholder until populateFieldDatabaseProps replaces its
        // items.
        cmbColumnName = new Combo(centerComposite, SWT.BORDER);
        cmbColumnName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        cmbColumnName.setText(cmbColumnName.getItem(0));
        // The placeholder texts EMPTY_COMBO and SELECT, and an empty text, all clear the column.
        // Any other name is stored, and while the map name still starts with the UNNAMED label,
        // that name is also copied into the map name and description, both in the model and in the
        // widgets.
        cmbColumnName.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    String name = cmbColumnName.getText();
                    if (name.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || name.equals(LocalizedText.getLocalizedString("SELECT")) || name.equals("")) {
                        field.setColumnName(null);
                    } else {
                        field.setColumnName(name);
                        if (field.getMapName().startsWith(LocalizedText.getLocalizedString("UNNAMED"))) {
                            field.setMapName(name);
                            field.setDescr(name);
                            txtMapName.setText(name);
                            txtDescription.setText(name);
                        }
                    }
                    fieldTreeItem.setText(field.toString());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        // Selection events do not cover a name the user types, so focus loss runs the same rules
        // on the typed text.
        cmbColumnName.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) { // add logic here and in listener above
                try {
                    String name = cmbColumnName.getText();
                    if (name.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || name.equals(LocalizedText.getLocalizedString("SELECT")) || name.equals("")) {
                        field.setColumnName(null);
                    } else {
                        field.setColumnName(name);
                        if (field.getMapName().startsWith(LocalizedText.getLocalizedString("UNNAMED"))) {
                            field.setMapName(name);
                            field.setDescr(name);
                            txtMapName.setText(name);
                            txtDescription.setText(name);
                        }
                    }
                    fieldTreeItem.setText(field.toString());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        Label lblFieldType = new Label(centerComposite, SWT.NONE);
        lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));

        // Read-only list of localized type names; its selection listener is added further down,
        // after the pattern, precision and constant widgets it toggles exist.
        cmbFieldType = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());

        Label lblMapName = new Label(centerComposite, SWT.NONE);
        lblMapName.setText(LocalizedText.getLocalizedString("LBL_FLD_NM"));

        txtMapName = new Text(centerComposite, SWT.BORDER);
        // On leaving the map name, the code first rejects a duplicate, then fills in a default for
        // an empty name, records any rename, and last syncs the description.
        txtMapName.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                try {

                    // CHECK IF FIELD ALREADY EXISTS - SHOW DIALOG ERROR
                    try {
                        // Every other Field under the same parent is compared case-insensitively;
                        // for example, a sibling named AMOUNT blocks the typed name amount.
                        TreeItem parentItem = fieldTreeItem.getParentItem();
                        TreeItem[] siblings = parentItem.getItems();
                        for (int i = 0; i < siblings.length; i++) {
                            TreeItem sibling = siblings[i];
                            if (sibling != fieldTreeItem) {
                                if (sibling.getData() instanceof Field) {
                                    Field thisField = (Field) sibling.getData();
                                    if (thisField.getMapName().equalsIgnoreCase(txtMapName.getText())) {

                                        // The typed name fills the message's placeholder. Both
                                        // texts are then cleared but the model is left as it was,
                                        // and the early return skips the rename recording below.
                                        DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_INBOUND_FIELD_NAME_ALREADY_EXISTS"));
                                        dt.setNextPlaceHolder(txtMapName.getText());

                                        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                                        box.setMessage(dt.getText());
                                        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                                        box.open();
                                        txtMapName.setText("");
                                        txtDescription.setText("");
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String oldName = field.getMapName();
                    String newName = txtMapName.getText();
                    // An empty name is replaced by a generated one when the parent holds a Record,
                    // and by the UNNAMED label otherwise.
                    if (newName.equals("")) {
                        TreeItem parentItem = fieldTreeItem.getParentItem();
                        if (parentItem != null && parentItem.getData() instanceof com.norsalor.bridgegate.Record) {
                            newName = InboundController.createNewFieldName(parentItem);
                        } else {
                            newName = LocalizedText.getLocalizedString("UNNAMED");
                        }
                    }
                    // A rename is recorded only when an old name exists and differs.
                    // MappingChanges is created on first use under "MAPPING_CHANGES", and the
                    // change is added for the selected inbound template with the record path from
                    // DataProvider.
                    if (oldName != null && !oldName.equals(newName)) {
                        HashMap saveCache = Session.saveCache;
                        MappingChanges mc = (MappingChanges) saveCache.get("MAPPING_CHANGES");
                        if (mc == null) {
                            mc = new MappingChanges();
                            saveCache.put("MAPPING_CHANGES", mc);
                        }
                        InboundTemplateChanges itc = mc.addInboundTemplate((InboundTemplateMaintenance) Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE"));
                        itc.addMapNameChange(DataProvider.getRecordParentString(), oldName, newName);
                    }

                    // The text is re-read from the model, so it shows whatever setMapName stored.
                    field.setMapName(newName);
                    txtMapName.setText(field.getMapName());
                    fieldTreeItem.setText(field.toString());

                    // The description follows the map name only if its text starts with the new
                    // name, and the check is case-sensitive. With new name CUST, the description
                    // CUST_ID becomes CUST, while Customer is kept.
                    if (txtDescription.getText().startsWith(newName)) {
                        field.setDescr(txtMapName.getText());
                        txtDescription.setText(txtMapName.getText());
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        Label lblDescription = new Label(centerComposite, SWT.NONE);
        lblDescription.setText(LocalizedText.getLocalizedString("LBL_DESC"));

        txtDescription = new Text(centerComposite, SWT.BORDER);
        txtDescription.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                try {
                    String desc = txtDescription.getText();
                    // A blank description is never stored; for a field mapped to column ID,
                    // clearing the text stores and shows ID.
                    if (desc.equals("")) { // fall back to the column name, then to the unnamed label
                        desc = field.getColumnName();
                        if (desc == null || desc.length() == 0) {
                            desc = LocalizedText.getLocalizedString("UNNAMED");
                        }
                        txtDescription.setText(desc);
                    }
                    field.setDescr(desc);
                    fieldTreeItem.setText(field.toString());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // The pattern label, text and builder button start disabled; only the DATE type enables
        // them.
        lblPattern = new Label(centerComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
        lblPattern.setEnabled(false);

        txtPattern = new Text(centerComposite, SWT.BORDER);
        txtPattern.setEnabled(false);
        txtPattern.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                try {
                    // The text is stored as typed, with no check against a date format.
                    field.setPattern(txtPattern.getText());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        btnPattern = new Button(centerComposite, SWT.PUSH);
        btnPattern.setText("...");
        btnPattern.setEnabled(false);
        btnPattern.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    // The dialog is given the pattern text widget itself; the model takes that
                    // text only when txtPattern later loses focus.
                    new DatePatternBuilderDialog(txtPattern, DatePatternBuilderDialog.INBOUND_FIELD, null);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        lblPrecision = new Label(centerComposite, SWT.NONE);
        lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION"));
        lblPrecision.setEnabled(false);

        txtPrecision = new Text(centerComposite, SWT.BORDER);
        txtPrecision.setEnabled(false);
        txtPrecision.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                try {
                    // Precision is passed to the model as raw text here, while
                    // setFieldTypeSelection resets it with the number 0.
                    field.setPrecision(txtPrecision.getText());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        Label lblFieldNum = new Label(centerComposite, SWT.NONE);
        lblFieldNum.setText(LocalizedText.getLocalizedString("LBL_FLD_NUM"));

        // Read-only field number, filled from calculateFieldNum.
        txtFieldNum = new Text(centerComposite, SWT.BORDER);
        txtFieldNum.setEnabled(false);

        lblConstantValue = new Label(centerComposite, SWT.NONE);
        lblConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
        lblConstantValue.setEnabled(false);

        txtConstantValue = new Text(centerComposite, SWT.BORDER);
        txtConstantValue.setEnabled(false);
        // Empty text stores a null constant, not an empty string. The length is set to the text's
        // character count as a string, for example ABC gives "3" and empty gives "0".
        txtConstantValue.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                try {
                    if (txtConstantValue.getText().length() > 0) {
                        field.setValue(txtConstantValue.getText());
                    } else {
                        field.setValue(null);
                    }
                    field.setLength("" + txtConstantValue.getText().length());
                    fieldTreeItem.setText(field.toString());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // The SELECT label clears the type without changing any widget state; any other label is
        // mapped back to its internal type name before setFieldTypeSelection applies it.
        cmbFieldType.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    String fieldType = cmbFieldType.getText();
                    if (fieldType.equals(LocalizedText.getLocalizedString("SELECT"))) {
                        field.setFieldType(null);
                    } else {
                        setFieldTypeSelection(FieldType.getFieldTypeFromLocalizedType(fieldType));
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // The data depot panel gets the same composite and field, so it sits in the same scrolling
        // form under the properties.
        dds = DataDepotScreen.getInstance(centerComposite, 0, field); // data depot panel below the field properties

        // Labels sit 10 pixels from the left, and inputs run from 120 pixels to 10 pixels short of
        // the right edge. Each row hangs from the label of the row above, 20 pixels below the
        // first row and 8 pixels below the rest.
        FormData data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        lblColumnName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 120);
        data.right = new FormAttachment(100, -10);
        cmbColumnName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblColumnName, 20);
        data.left = new FormAttachment(0, 10);
        lblFieldType.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblColumnName, 20);
        data.left = new FormAttachment(0, 120);
        data.right = new FormAttachment(100, -10);
        cmbFieldType.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFieldType, 8);
        data.left = new FormAttachment(0, 10);
        lblMapName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFieldType, 8);
        data.left = new FormAttachment(0, 120);
        data.right = new FormAttachment(100, -10);
        txtMapName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMapName, 8);
        data.left = new FormAttachment(0, 10);
        lblDescription.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMapName, 8);
        data.left = new FormAttachment(0, 120);
        data.right = new FormAttachment(100, -10);
        txtDescription.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDescription, 8);
        data.left = new FormAttachment(0, 10);
        lblPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDescription, 8);
        data.left = new FormAttachment(0, 120);
        // The pattern text stops 40 pixels short of the right edge so the builder button, 1 pixel
        // to its right and 20 pixels high, fits in that gap.
        data.right = new FormAttachment(100, -40);
        txtPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDescription, 8);
        data.left = new FormAttachment(txtPattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 10);
        lblPrecision.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 120);
        data.right = new FormAttachment(100, -10);
        txtPrecision.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);
        data.left = new FormAttachment(0, 10);
        lblFieldNum.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);
        data.left = new FormAttachment(0, 120);
        data.right = new FormAttachment(100, -10);
        txtFieldNum.setLayoutData(data);

        data = new FormData(); // new row here
        data.top = new FormAttachment(lblFieldNum, 8);
        data.left = new FormAttachment(0, 10);
        lblConstantValue.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFieldNum, 8);
        data.left = new FormAttachment(0, 120);
        data.right = new FormAttachment(100, -10);
        txtConstantValue.setLayoutData(data);

        // The depot panel spans the full width below the constant value row, so it moves if the
        // rows above grow.
        data = new FormData();
        data.top = new FormAttachment(lblConstantValue, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        dds.setLayoutData(data);

        // The scroller, not the composite, becomes the tab's control, so the tab gets the
        // scrollbars.
        tabItem.setControl(scroller);

        centerComposite.layout();

        Utils.changeStyles(centerComposite);

    }

    // --------------------------------------------------------------------------

    private String calculateFieldNum() { // count fields higher up than me in tree
        int totalLength = 0;

        // get field record parent
        TreeItem parentNode = fieldTreeItem.getParentItem();
        if (parentNode != null) {
            TreeItem[] items = parentNode.getItems();
            for (int i = 0; i < items.length; i++) {
                TreeItem item = items[i];
                if (item.getData() instanceof Field) {
                    totalLength++;
                }
                if (item == fieldTreeItem) {
                    break;
                }
            }
        }
        return "" + totalLength;
    }

    // --------------------------------------------------------------------------

    public boolean isValid() {
        return true;
    }

    // --------------------------------------------------------------------------

    private String[] getDatabaseTableComboValues() {
        ArrayList tableNames = new ArrayList();
        ArrayList tables = (ArrayList) Session.getAttribute(Session.INBOUND_TABLE_LIST);
        if (tables == null) {
            tables = new ArrayList();
        }
        for (int i = 0; i < tables.size(); i++) {
            HashMap thisTable = (HashMap) tables.get(i);
            Iterator it = thisTable.keySet().iterator();
            while (it.hasNext()) { // should only be one pass
                tableNames.add(it.next());
            }
        }
        if (tableNames.isEmpty()) {
            tableNames.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        } else {
            if (tableNames.size() > 1) {
                tableNames.add(0, LocalizedText.getLocalizedString("SELECT"));
            }
        }
        return (String[]) tableNames.toArray(new String[0]);
    }

    // --------------------------------------------------------------------------

    private String[] getDatabaseColumnComboValues(String tableName) {
        ArrayList columnNames = new ArrayList();
        ArrayList tables = (ArrayList) Session.getAttribute(Session.INBOUND_TABLE_LIST);
        if (tables == null) {
            tables = new ArrayList();
        }
        if (tableName != null) {
            for (int i = 0; i < tables.size(); i++) {
                HashMap thisTable = (HashMap) tables.get(i);
                if (thisTable == null) {
                    thisTable = new HashMap();
                }
                Iterator it = thisTable.keySet().iterator();
                while (it.hasNext()) { // should only be one pass
                    String thisTableName = (String) it.next();
                    if (thisTableName.equals(tableName)) {
                        ArrayList columns = (ArrayList) thisTable.get(thisTableName);
                        // The column list is cloned before the optional sort, so the order of the
                        // list stored in Session is never changed; a DBColumn instance serves as
                        // the comparator.
                        ArrayList clonedColumns = (ArrayList) columns.clone();
                        if (DataProvider.getSortDBColumns()) {
                            Collections.sort(clonedColumns, new DBColumn());
                        }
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
        } else {
            if (columnNames.size() > 1) {
                columnNames.add(0, LocalizedText.getLocalizedString("SELECT"));
            }
        }
        return (String[]) columnNames.toArray(new String[0]);
    }

    // --------------------------------------------------------------------------

    private void setTableNameSelection(String name) {
        field.setTableName(name);
        cmbColumnName.setItems(getDatabaseColumnComboValues(name)); // fill column names
        String column = field.getColumnName();
        if (column == null || column.length() == 0) {
            column = cmbColumnName.getItem(0);
        } else {
            if (cmbColumnName.indexOf(column) == -1) {
                cmbColumnName.add(column);
            }
        }
        cmbColumnName.setText(column);
        // A single item that is not EMPTY_COMBO is assigned to the field at once. Table X with one
        // column ID sets ID, but two columns put SELECT first and give 3 items, so nothing is
        // assigned.
        if (cmbColumnName.getItemCount() == 1 && !column.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
            field.setColumnName(column); // if only one entry, set it (always have prompt for >1)
        }
    }

    // --------------------------------------------------------------------------

    private void populateFieldDatabaseProps() { // when field is selected, fill out right side panel
        // The column list comes from the table of the parent Record that was found in the
        // constructor.
        cmbColumnName.setItems(getDatabaseColumnComboValues(tableName)); // fill column names
        String columnName = (field.getColumnName() != null) ? field.getColumnName() : "";
        // With no saved column, the first item is shown; it is assigned only when it is the sole
        // real column, as in setTableNameSelection.
        if (columnName.length() == 0) {
            columnName = cmbColumnName.getItem(0);
            cmbColumnName.setText(columnName);
            if (cmbColumnName.getItemCount() == 1 && !columnName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                field.setColumnName(columnName); // if only one entry, set it (always have prompt for >1)
            }
        } else {
            // A saved column that is not in the list replaces a lone EMPTY_COMBO placeholder;
            // otherwise it is appended after the real columns. Either way the saved name stays
            // visible.
            if (cmbColumnName.indexOf(columnName) == -1) { // method to add if not found 
                if (cmbColumnName.getItem(0).equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                    cmbColumnName.removeAll(); // we want only selected
                }
                cmbColumnName.add(columnName);
                cmbColumnName.setText(columnName);
            } else {
                cmbColumnName.setText(columnName);
            }
        }

        // A field with no type is given ALPHA in the model as well as on screen.
        if (field.getFieldType() == null) {
            field.setFieldType("ALPHA");
        }

        String fieldType = field.getFieldType();
        cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
        // DATE enables the pattern inputs. Every other type clears the pattern in both the text
        // and the model, and CONSTANT also enables and loads its value.
        if ("DATE".equals(fieldType)) {
            lblPattern.setEnabled(true);
            txtPattern.setEnabled(true);
            btnPattern.setEnabled(true);
        } else {
            txtPattern.setText("");
            field.setPattern("");
            if ("CONSTANT".equals(fieldType)) {
                lblConstantValue.setEnabled(true);
                txtConstantValue.setEnabled(true);
                txtConstantValue.setText((field.getValue() != null) ? field.getValue() : "");
            }
        }

        // A null description or map name is shown as the UNNAMED label, but the model keeps null
        // until the user edits that input.
        txtDescription.setText((field.getDescr() != null) ? field.getDescr() : LocalizedText.getLocalizedString("UNNAMED"));
        // The map name is shown uppercased. When this text loses focus, the uppercased text is
        // stored, so a stored name ab becomes AB and is recorded as a rename.
        txtMapName.setText((field.getMapName() != null) ? field.getMapName().toUpperCase() : LocalizedText.getLocalizedString("UNNAMED"));
        // For non-DATE types the pattern was already cleared above, so this shows an empty string.
        txtPattern.setText((field.getPattern() != null) ? field.getPattern() : "");
        txtFieldNum.setText(calculateFieldNum());

        // Precision is enabled and shown only for the four numeric types; it stays disabled and
        // blank for the rest.
        if (fieldType.equals("FLOAT") || fieldType.equals("INTEGER") || fieldType.equals("PACKED_INT") || fieldType.equals("ZONED_INT")) {
            lblPrecision.setEnabled(true);
            txtPrecision.setEnabled(true);
            txtPrecision.setText("" + field.getPrecision());
        }
    }

    // --------------------------------------------------------------------------

    private void setFieldTypeSelection(String fieldType) {
        field.setFieldType(fieldType);
        fieldTreeItem.setText(field.toString());
        if (dds != null) {
            dds.populate(); // dynamic fields can effect dds
        }
        if (fieldType.equals("DATE")) {
            lblPattern.setEnabled(true);
            txtPattern.setEnabled(true);
            btnPattern.setEnabled(true);
            lblConstantValue.setEnabled(false);
            txtConstantValue.setEnabled(false);
        } else {
            // The constant inputs are enabled only for CONSTANT, but their text and the stored
            // value are not cleared when another type is chosen.
            lblConstantValue.setEnabled("CONSTANT".equals(fieldType));
            txtConstantValue.setEnabled("CONSTANT".equals(fieldType));
            lblPattern.setEnabled(false);
            txtPattern.setEnabled(false);
            btnPattern.setEnabled(false);
            txtPattern.setText("");
            field.setPattern("");
        }
        // For a numeric type the existing precision text is left as it is, so switching from
        // INTEGER to FLOAT keeps the value.
        if (fieldType.equals("FLOAT") || fieldType.equals("INTEGER") || fieldType.equals("PACKED_INT") || fieldType.equals("ZONED_INT")) {
            lblPrecision.setEnabled(true);
            txtPrecision.setEnabled(true);
        } else {
            lblPrecision.setEnabled(false);
            txtPrecision.setText("");
            txtPrecision.setEnabled(false);
            field.setPrecision(0);
        }
    }

}
