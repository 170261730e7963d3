/*
 * Builds a properties tab for one inbound field that is mapped to a database table and column, and
 * keeps the edited Field object in step with the widgets. The constructor takes the selected tree
 * item and Field from DataProvider, builds the widgets and their listeners in showFieldProperties,
 * fills them from the Field in populateFieldDatabaseProps, then adds a help pane and sets the sash
 * weights. Table and column choices come from the session's inbound table list. When a table has
 * no cached columns, the column lookup reads connection settings from the current inbound sash and
 * asks Utils to load them. Listeners write edits back into the shared field on selection or focus
 * loss and refresh the tree item's text, and a map-name change is also recorded in the session
 * save cache.
 */
package com.norsalor.bridgegate.gui.screen.inbound;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.db.DBColumn;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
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
import org.eclipse.swt.widgets.TreeItem;

/**
 * Screen for a database-mapped inbound field; every handler edits the one field chosen in the tree
 * when the screen was built, and any Throwable inside a handler is shown through ExceptionScreen
 * instead of propagating into the SWT event loop.
 */
public class FieldDatabaseScreen extends InboundScreenBase {

    Display display;
    Shell shell;
    Composite centerComposite;
    Label lblPattern;
    Label lblConstantValue;
    Label lblPrecision;
    Text txtMapName;
    Text txtDescription;
    Text txtPattern;
    Text txtConstantValue;
    Text txtFieldNum;
    Text txtPrecision;
    Combo cmbTableName;
    Combo cmbColumnName;
    Combo cmbFieldType;
    Button btnPattern;
    /**
     * Tree node of the field being edited. Its text is rebuilt from field.toString() after each
     * edit, and its parent's children are scanned for duplicate map names and to compute the field
     * number.
     */
    TreeItem fieldTreeItem = null;
    /**
     * The Field every listener writes into; it is assigned in the constructor and again in
     * showFieldProperties from DataProvider's selected item.
     */
    Field field;
    /**
     * Used only to look up the JDBC driver for a database type when a table's columns must be
     * loaded from the connection.
     */
    BridgeGateController bc = BridgeGateController.getInstance();

    /**
     * populate the center sash with field details
     *
     * @param centerSash
     */
    public FieldDatabaseScreen(SashForm centerSash) {
        System.out.println("<FieldDatabaseScreen> loading...");

        // The shell taken from the session is the parent of the duplicate-name error box raised
        // from the map name listener.
        display = (Display) Session.getAttribute("DISPLAY");
        shell = (Shell) Session.getAttribute("SHELL");

        // get the tree item for this field
        fieldTreeItem = DataProvider.getSelectedTreeItem();
        // The selected item must be a Field, or this cast throws before any widget is built.
        field = (Field) DataProvider.getSelectedItem();
        fieldTreeItem.setImage(InboundController.getFieldImage(field));

        // showFieldProperties must run before populateFieldDatabaseProps, because populating reads
        // and fills the combos and texts that it creates.
        TabFolder tabFolder = new TabFolder(centerSash, SWT.TOP);

        // show this field's properties
        showFieldProperties(tabFolder);

        // populate screen
        populateFieldDatabaseProps();

        // The registry key lets the help pane's split position be stored and restored per screen.
        String registryKey = "/bridgegate/client/4.0/inbound/FieldDatabaseScreen";

        Utils.createHelpScreen(centerSash, "/Workbench/screens/inbound/databasefield.html", registryKey, true);
        // The help pane's share of the sash, defaulting to 50 when nothing is stored under the
        // key.
        int y = Utils.getHelpScreenPosition(registryKey, "50");

        // The tab folder takes the remainder and the help pane takes y; for example, y = 30 gives
        // weights {70, 30}, and the default 50 gives an even split.
        centerSash.setWeights(new int[]{100 - y, y});

        Utils.changeStyles(centerSash);
    }

    /**
     * shows this field's properties
     *
     * @param tabFolder
     */
    private void showFieldProperties(TabFolder tabFolder) {
        // Only one tab is created, holding every property control plus the data depot panel.
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText(LocalizedText.getLocalizedString("LBL_FLD_PROP"));
        tabItem.setImage(ImageManager.imgViewerIcon16);

        field = (Field) DataProvider.getSelectedItem();

        // Minimum width 380 and height 230: when the tab is smaller than that, the scrollbars
        // appear instead of the controls being squeezed.
        ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        Composite centerComposite = new Composite(scroller, SWT.NONE);
        centerComposite.setLayout(new FormLayout());
        scroller.setContent(centerComposite);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        scroller.setMinWidth(380);
        scroller.setMinHeight(230);

        Label lblTableName = new Label(centerComposite, SWT.NONE);
        lblTableName.setText(LocalizedText.getLocalizedString("LBL_TABLE_NAME"));
        // The table combo is editable, not read-only, so a table name can be typed that is not in
        // the list; the focus listener below stores such text.
        cmbTableName = new Combo(centerComposite, SWT.BORDER);
        cmbTableName.setItems(getDatabaseTableComboValues());
        cmbTableName.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event event) {
                try {
                    String name = cmbTableName.getText();
                    // The empty and select prompts mean no table: the field's table and column are
                    // both cleared and the column combo is reset to the single empty prompt.
                    if (name.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || name.equals(LocalizedText.getLocalizedString("SELECT"))) {
                        // clear the columns
                        cmbColumnName.removeAll();
                        field.setTableName(null);
                        field.setColumnName(null);
                        cmbColumnName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                        cmbColumnName.setText(cmbColumnName.getItem(0));
                    } else {
                        // A real table name reloads the column list for that table and keeps or
                        // picks a column.
                        setTableNameSelection(name);
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        cmbTableName.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent event) {
                String name = cmbTableName.getText();
                // On focus loss the typed text is stored as it stands, except that the placeholder
                // prompts are stored as no table, as in the selection handler.
                if (name.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || name.equals(LocalizedText.getLocalizedString("SELECT"))) {
                    field.setTableName(null);
                } else {
                    field.setTableName(name);
                }
            }
        });


        Label lblColumnName = new Label(centerComposite, SWT.NONE);
        lblColumnName.setText(LocalizedText.getLocalizedString("LBL_COL_NM"));
        // Until populateFieldDatabaseProps runs, the column combo holds only the empty prompt.
        cmbColumnName = new Combo(centerComposite, SWT.BORDER);
        cmbColumnName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        cmbColumnName.setText(cmbColumnName.getItem(0));
        cmbColumnName.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event event) {
                try {
                    String name = cmbColumnName.getText();

                    // The prompts and blank text all store a null column, so a placeholder never
                    // reaches the field as a real column name.
                    if (name.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) ||
                            name.equals(LocalizedText.getLocalizedString("SELECT")) || name.equals("")) {
                        field.setColumnName(null);
                    } else {
                        field.setColumnName(name);

                        // A field still carrying the default unnamed prefix takes the column's
                        // name as its map name and description; for example, map name UNNAMED plus
                        // column CUST_ID gives map name and description CUST_ID. An already named
                        // field keeps its name.
                        if (field.getMapName().startsWith(LocalizedText.getLocalizedString("UNNAMED"))) {
                            field.setMapName(name);
                            field.setDescr(name);
                            txtMapName.setText(name);
                            txtDescription.setText(name);
                        }
                    }

                    // The tree label is rebuilt in both branches, so clearing the column is shown
                    // too.
                    fieldTreeItem.setText(field.toString());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        // Repeats the selection handler on focus loss, because typing into an editable SWT combo
        // does not raise a selection event, and this is how typed column names reach the field.
        cmbColumnName.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent event) {
                try {
                    String name = cmbColumnName.getText();

                    if (name.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) ||
                            name.equals(LocalizedText.getLocalizedString("SELECT")) || name.equals("")) {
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
        // Read-only, so only the localized type names from FieldType (or text set by code) can
        // appear here.
        cmbFieldType = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());

        Label lblMapName = new Label(centerComposite, SWT.NONE);
        lblMapName.setText(LocalizedText.getLocalizedString("LBL_FLD_NM"));
        txtMapName = new Text(centerComposite, SWT.BORDER);
        txtMapName.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent event) {
                try {

                    // check for duplicate field name
                    try {
                        // Duplicate check against the other Field children of the same parent,
                        // ignoring case. On a match an error box is shown, the name and
                        // description texts are blanked and the handler returns without changing
                        // the field. A field with no parent item makes getItems fail here; that
                        // exception is caught and printed, and the rename goes on without the
                        // check.
                        TreeItem parentItem = fieldTreeItem.getParentItem();
                        TreeItem[] siblings = parentItem.getItems();
                        for (int i = 0; i < siblings.length; i++) {
                            TreeItem sibling = siblings[i];

                            if ((sibling != fieldTreeItem) && (sibling.getData() instanceof Field)) {
                                Field thisField = (Field) sibling.getData();

                                if (thisField.getMapName().equalsIgnoreCase(txtMapName.getText())) {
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
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // After a rejected duplicate the text is left blank, so on the next focus loss
                    // this path generates a name instead.
                    String oldName = field.getMapName();
                    String newName = txtMapName.getText();
                    // A blank name is replaced: under a Record parent InboundController generates
                    // one, otherwise the unnamed prompt is used.
                    if (newName.equals("")) {
                        TreeItem parentItem = fieldTreeItem.getParentItem();
                        if (parentItem != null && parentItem.getData() instanceof com.norsalor.bridgegate.Record) {
                            newName = InboundController.createNewFieldName(parentItem);
                        } else {
                            newName = LocalizedText.getLocalizedString("UNNAMED");
                        }
                    }

                    // Renames are recorded only when the name really changes. The MappingChanges
                    // object is created on first use and kept in the session save cache under
                    // MAPPING_CHANGES.
                    if (oldName != null && !oldName.equals(newName)) {
                        HashMap saveCache = Session.saveCache;
                        MappingChanges mc = (MappingChanges) saveCache.get("MAPPING_CHANGES");
                        if (mc == null) {
                            mc = new MappingChanges();
                            saveCache.put("MAPPING_CHANGES", mc);
                        }

                        InboundTemplateChanges itc = mc.addInboundTemplate((InboundTemplateMaintenance) Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE"));
                        // The change is logged against the selected inbound template, keyed by the
                        // record parent path, with both the old and the new name.
                        itc.addMapNameChange(DataProvider.getRecordParentString(), oldName, newName);
                    }

                    // The field is updated after the change is logged, so getMapName above still
                    // returned the old name.
                    field.setMapName(newName);
                    txtMapName.setText(field.getMapName());
                    fieldTreeItem.setText(field.toString());

                    // The description follows the name when it begins with the new name; for
                    // example, name AMOUNT and description AMOUNT_OLD leave both as AMOUNT, while
                    // an unrelated description is kept.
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

                    // A blank description falls back to the column name, or to the unnamed prompt
                    // when no column is set, and the text box is updated to match.
                    if (desc.equals("")) {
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

        // The pattern controls start disabled; the DATE type enables them, in
        // populateFieldDatabaseProps and in setFieldTypeSelection.
        lblPattern = new Label(centerComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
        lblPattern.setEnabled(false);
        txtPattern = new Text(centerComposite, SWT.BORDER);
        txtPattern.setEnabled(false);
        txtPattern.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent event) {
                try {
                    // The pattern text is stored exactly as typed, with no check of its syntax
                    // here.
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
                    // Opens the date pattern builder on txtPattern in inbound-field mode; this
                    // button is enabled only while the type is DATE.
                    new DatePatternBuilderDialog(txtPattern, DatePatternBuilderDialog.INBOUND_FIELD, null);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // Precision is enabled only for FLOAT, INTEGER, PACKED_INT and ZONED_INT.
        lblPrecision = new Label(centerComposite, SWT.NONE);
        lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION"));
        lblPrecision.setEnabled(false);
        txtPrecision = new Text(centerComposite, SWT.BORDER);
        txtPrecision.setEnabled(false);
        txtPrecision.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent event) {
                try {
                    // The typed text is passed unparsed to setPrecision.
                    field.setPrecision(txtPrecision.getText());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        Label lblFieldNum = new Label(centerComposite, SWT.NONE);
        lblFieldNum.setText(LocalizedText.getLocalizedString("LBL_FLD_NUM"));
        // Always disabled: the number is computed by calculateFieldNum rather than typed.
        txtFieldNum = new Text(centerComposite, SWT.BORDER);
        txtFieldNum.setEnabled(false);

        // The constant controls start disabled and are enabled only for the CONSTANT type.
        lblConstantValue = new Label(centerComposite, SWT.NONE);
        lblConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
        lblConstantValue.setEnabled(false);
        txtConstantValue = new Text(centerComposite, SWT.BORDER);
        txtConstantValue.setEnabled(false);
        txtConstantValue.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent event) {
                try {
                    // An empty constant is stored as null, not as an empty string.
                    if (txtConstantValue.getText().length() > 0) {
                        field.setValue(txtConstantValue.getText());
                    } else {
                        field.setValue(null);
                    }

                    // The length follows the constant's character count, for example ABC gives "3"
                    // and an empty box gives "0".
                    field.setLength("" + txtConstantValue.getText().length());
                    fieldTreeItem.setText(field.toString());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });


        // field type combo listener
        cmbFieldType.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event event) {
                try {
                    String fieldType = cmbFieldType.getText();
                    // The select prompt clears the type; any other label is mapped back from its
                    // localized name to the internal type before the dependent controls are
                    // switched.
                    if (fieldType.equals(LocalizedText.getLocalizedString("SELECT"))) {
                        field.setFieldType(null);
                    } else {
                        setFieldTypeSelection(FieldType.getFieldTypeFromLocalizedType(cmbFieldType.getText()));
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });


        // add the data depot screen
        dds = DataDepotScreen.getInstance(centerComposite, SWT.NONE, field);

        // Layout: each label is pinned 10 px from the left, each input spans from x = 120 to 10 px
        // short of the right edge, and each row hangs 8 px below the previous label, with 20 px
        // before the field type row.
        FormData data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        lblTableName.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 120);
        data.right = new FormAttachment(100, -10);
        cmbTableName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblTableName, 8);
        data.left = new FormAttachment(0, 10);
        lblColumnName.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblTableName, 8);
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
        // The pattern text stops 40 px from the right edge, leaving room for the 20 px high "..."
        // button that fills the gap to 10 px from the edge.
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

        data = new FormData();
        data.top = new FormAttachment(lblFieldNum, 8);
        data.left = new FormAttachment(0, 10);
        lblConstantValue.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblFieldNum, 8);
        data.left = new FormAttachment(0, 120);
        data.right = new FormAttachment(100, -10);
        txtConstantValue.setLayoutData(data);

        // The data depot panel, created for the same field, sits below the last row and spans the
        // full width.
        data = new FormData();
        data.top = new FormAttachment(lblConstantValue, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        dds.setLayoutData(data);

        // The scroller, not the inner composite, becomes the tab's control, so the minimum size
        // set above takes effect.
        tabItem.setControl(scroller);
        centerComposite.layout();

        Utils.changeStyles(centerComposite);
    }

    /**
     * Returns the 1-based position of this field among its parent's Field children, skipping nodes
     * that hold other data. For example, children [Field A, Record R, Field B] give "2" for B.
     * With no parent item it returns "0".
     */
    private String calculateFieldNum() {
        int totalLength = 0;
        TreeItem parentNode = fieldTreeItem.getParentItem();

        if (parentNode != null) {
            TreeItem items[] = parentNode.getItems();

            for (int i = 0; i < items.length; i++) {
                TreeItem item = items[i];

                if (item.getData() instanceof Field) {
                    totalLength++;
                }

                // break out when reach this node
                if (item == fieldTreeItem) {
                    break;
                }
            }
        }

        return "" + totalLength;
    }

    /**
     * No checks are made; this screen always reports itself as valid.
     */
    public boolean isValid() {

        return true;
    }

    /**
     * Each session entry is a map whose keys are table names and whose values are that table's
     * column lists. Only the keys are used here, in the map's iteration order.
     */
    private String[] getDatabaseTableComboValues() {
        ArrayList tableNames = new ArrayList();

        // get the table definitions from the session
        ArrayList tables = (ArrayList) Session.getAttribute(Session.INBOUND_TABLE_LIST);
        if (tables == null) {
            tables = new ArrayList();
        }

        // add the table names
        for (int i = 0; i < tables.size(); i++) {
            HashMap thisTable = (HashMap) tables.get(i);

            // get the keyset for this one item
            Iterator it = thisTable.keySet().iterator();
            while (it.hasNext()) {
                tableNames.add(it.next());
            }
        }

        // An empty list gets the single empty prompt. Two or more names get the select prompt
        // first. A single name is left alone so it is shown and assigned automatically; for
        // example [ORDERS] stays as it is, while [A, B] becomes [select, A, B].
        if (tableNames.isEmpty()) {
            tableNames.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        } else if (tableNames.size() > 1) {
            tableNames.add(0, LocalizedText.getLocalizedString("SELECT"));
        }

        return (String[]) tableNames.toArray(new String[0]);
    }

    /**
     * gets the columns for the specified table name
     */
    private String[] getDatabaseColumnComboValues(String tableName) {
        // Gathers the column names of tableName from the cached table list, loading them through
        // the inbound connection when the cache holds none, and applies the same prompt rules as
        // the table combo.
        ArrayList columnNames = new ArrayList();
        try {
            // get the table definitions from the session
            ArrayList tables = (ArrayList) Session.getAttribute(Session.INBOUND_TABLE_LIST);
            // A missing session list gives no columns, so the result is just the empty prompt.
            if (tables == null) {
                tables = new ArrayList();
            }

            if (tableName != null) {
                // A null table name skips the search and also ends with the empty prompt. A
                // placeholder name matches no key and ends the same way.
                for (int i = 0; i < tables.size(); i++) {
                    HashMap thisTable = (HashMap) tables.get(i);

                    if (thisTable == null) {
                        thisTable = new HashMap();
                    }

                    // add the column names
                    // get the keyset for this one item
                    Iterator it = thisTable.keySet().iterator();
                    while (it.hasNext()) {
                        String thisTableName = (String) it.next();

                        // if table names are equals, go find the columns
                        if (thisTableName.equals(tableName)) {
                            // An empty cached list for the matched table triggers a load from the
                            // database.
                            ArrayList columns = (ArrayList) thisTable.get(thisTableName);

                            if (columns.size() == 0) {
                                //try and load the list by calling the db
                                ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
                                InboundSash inboundSash = (InboundSash) currentSash;
                                DataConnection dc = Session.getDataConnectionByName("IN", inboundSash.templatePropertiesScreen.cmbDataConnection.getText());
                                HashMap props = dc.getProps();
                                String databaseType = (String) props.get("DATABASE_TYPE");
                                String username = (String) props.get("USERNAME");
                                String password = (String) props.get("PASSWORD");
                                String jurl = (String) props.get("JDBCURL");

                                // find the driver name for this database type
                                HashMap databases = bc.getDatabaseDrivers();
                                // The driver class comes from the controller's driver table, keyed
                                // by the connection's DATABASE_TYPE.
                                HashMap driverMap = (HashMap) databases.get(databaseType);
                                String driver = (String) driverMap.get("DRIVER");
                                String schema = (String) Session.getAttribute(Session.SELECTED_INBOUND_SCHEMA);

                                HashMap hm = new HashMap();
                                hm.put("SCHEMA", schema);
                                hm.put("JDBCURL", jurl);
                                hm.put("USERNAME", username);
                                hm.put("PASSWORD", password);
                                hm.put("DRIVER", driver);

                                // The loaded map replaces thisTable for this call, and a missing
                                // entry for the table gives an empty column list instead of null.
                                thisTable = Utils.getDatabaseColumns(hm, tables, tableName);
                                columns = thisTable.get(tableName) != null ? (ArrayList) thisTable.get(tableName) : new ArrayList();
                            }

                            // clone the columns and sort
                            ArrayList clonedColumns = (ArrayList) columns.clone();

                            // The shallow copy lets sorting reorder only the list shown here,
                            // never the cached list in the session. DBColumn itself serves as the
                            // comparator when column sorting is turned on.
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
            // On an exception the error screen is shown and the names gathered so far are
            // returned, possibly without a prompt entry.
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
     * Stores the table, reloads its columns, then keeps the field's current column even when the
     * new table lacks it by appending it to the list. With no current column, the first item is
     * shown.
     */
    private void setTableNameSelection(String name) {
        field.setTableName(name);
        cmbColumnName.setItems(getDatabaseColumnComboValues(name));

        String column = field.getColumnName();
        if (column == null || column.length() == 0) {
            column = cmbColumnName.getItem(0);
        } else {
            if (cmbColumnName.indexOf(column) == -1) {
                cmbColumnName.add(column);
            }
        }

        cmbColumnName.setText(column);

        // A table with exactly one real column assigns it to the field at once; for example, items
        // [ID] set the column to ID, while the single empty prompt assigns nothing.
        if (cmbColumnName.getItemCount() == 1 && !column.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
            field.setColumnName(column);
        }
    }

    /**
     * Fills every control from the field without firing the listeners, in order: table, columns
     * for that table, type and its dependent controls, texts, field number, precision.
     */
    private void populateFieldDatabaseProps() {

        // With no stored table, the first combo item is shown, and it is assigned to the field
        // only when it is the one real table.
        String tableName = field.getTableName() != null ? field.getTableName() : "";
        if (tableName.length() == 0) {
            tableName = cmbTableName.getItem(0);
            cmbTableName.setText(tableName);

            if (cmbTableName.getItemCount() == 1 && !tableName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                field.setTableName(tableName);
            }
        } else {
            // verify that the table name exists in the combo
            if (cmbTableName.indexOf(tableName) == -1) {
                // if the first item is the empty placeholder, clear it so we can add the table name
                if (cmbTableName.getItem(0).equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                    // A stored table missing from the list is still shown, by replacing the lone
                    // empty prompt or by appending to the real names.
                    cmbTableName.removeAll();
                }
                cmbTableName.add(tableName);
                cmbTableName.setText(tableName);
            } else {
                cmbTableName.setText(tableName);
            }
        }

        // tableName may be a prompt here; it matches no table, so the column combo gets only the
        // empty prompt.
        cmbColumnName.setItems(getDatabaseColumnComboValues(tableName));

        String columnName = field.getColumnName() != null ? field.getColumnName() : "";

        // The column is resolved like the table: the first item when unset and assigned only if it
        // is the one real column, or appended when it is stored but not listed.
        if (columnName.length() == 0) {
            columnName = cmbColumnName.getItem(0);
            cmbColumnName.setText(columnName);

            if (cmbColumnName.getItemCount() == 1 && !columnName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                field.setColumnName(columnName);
            }
        } else {
            if (cmbColumnName.indexOf(columnName) == -1) {

                // if the first item is the empty placeholder, clear it so we can add the column name
                if (cmbColumnName.getItem(0).equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                    cmbColumnName.removeAll();
                }

                cmbColumnName.add(columnName);
                cmbColumnName.setText(columnName);
            } else {
                cmbColumnName.setText(columnName);
            }
        }

        // fieldType stays "" when the field has no type, so no precision controls are enabled
        // further down.
        String fieldType = "";
        if (field.getFieldType() == null) {
            cmbFieldType.setText(LocalizedText.getLocalizedString("SELECT"));
        } else {
            fieldType = field.getFieldType();
            cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));

            if ("DATE".equals(fieldType)) {
                lblPattern.setEnabled(true);
                txtPattern.setEnabled(true);
                btnPattern.setEnabled(true);
            } else {
                // set the control to blank...
                txtPattern.setText("");
                // For any type other than DATE, the field's pattern is cleared as well as the text
                // box, so a pattern left from an earlier DATE type does not persist.
                field.setPattern("");

                if ("CONSTANT".equals(fieldType)) {
                    lblConstantValue.setEnabled(true);
                    txtConstantValue.setEnabled(true);
                    txtConstantValue.setText(field.getValue() != null ? field.getValue() : "");
                }
            }
        }

        txtDescription.setText(field.getDescr() != null ? field.getDescr() : LocalizedText.getLocalizedString("UNNAMED"));
        // The map name is shown in upper case but the field keeps its stored case until the name
        // box loses focus. The upper-cased text is then written back and, if it differs, logged as
        // a rename.
        txtMapName.setText(field.getMapName() != null ? field.getMapName().toUpperCase() : LocalizedText.getLocalizedString("UNNAMED"));
        txtPattern.setText(field.getPattern() != null ? field.getPattern() : "");
        // Depends on fieldTreeItem already being set by the constructor.
        txtFieldNum.setText(calculateFieldNum());

        // Only the four numeric types show their stored precision.
        if (fieldType.equals("FLOAT") || fieldType.equals("INTEGER") || fieldType.equals("PACKED_INT") ||
                fieldType.equals("ZONED_INT")) {
            lblPrecision.setEnabled(true);
            txtPrecision.setEnabled(true);
            txtPrecision.setText("" + field.getPrecision());
        }
    }

    /**
     * sets the field type and enables the controls that apply to it
     *
     */
    private void setFieldTypeSelection(String fieldType) {
        // set the field type
        field.setFieldType(fieldType);

        // refresh the tree item text
        fieldTreeItem.setText(field.toString());

        // After the type is stored and the tree label refreshed, the DataDepotScreen is asked to
        // populate again, when one exists.
        if (dds != null) {
            dds.populate();
        }

        // DATE enables the pattern controls and disables the constant controls. Every other type
        // does the reverse for the pattern, and enables the constant controls only for CONSTANT.
        if (fieldType.equals("DATE")) {
            lblPattern.setEnabled(true);
            txtPattern.setEnabled(true);
            btnPattern.setEnabled(true);
            lblConstantValue.setEnabled(false);
            txtConstantValue.setEnabled(false);
        } else {
            if ("CONSTANT".equals(fieldType)) {
                lblConstantValue.setEnabled(true);
                txtConstantValue.setEnabled(true);
                // Switching to CONSTANT shows any value the field already holds, or a blank box.
                txtConstantValue.setText(field.getValue() != null ? field.getValue() : "");
            } else {
                lblConstantValue.setEnabled(false);
                txtConstantValue.setEnabled(false);
            }

            lblPattern.setEnabled(false);
            txtPattern.setEnabled(false);
            btnPattern.setEnabled(false);

            // clear the pattern
            txtPattern.setText("");
            // The field's pattern is reset together with the text box.
            field.setPattern("");
        }

        // Non-numeric types lose their precision: the box is blanked and the field's precision is
        // set to 0.
        if (fieldType.equals("FLOAT") || fieldType.equals("INTEGER") || fieldType.equals("PACKED_INT") ||
                fieldType.equals("ZONED_INT")) {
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
