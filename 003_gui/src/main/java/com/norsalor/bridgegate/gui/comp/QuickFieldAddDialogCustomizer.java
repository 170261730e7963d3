/*
 * Runs a modal SWT dialog where the user tunes the quick field add screen: which columns it
 * offers, its record and field delimiters, and four if-then rule tables that map a lowercased key
 * to a field type, a date pattern, a constant value or a required-checkbox value. The constructor
 * loads the rule maps from the quick_add preferences node, builds six tabs, fills them, then
 * blocks in its own event loop until the shell is disposed. Each rule table follows one cycle: a
 * populate method fills rows and selects one, a show method places editors on the selected row,
 * and key handlers either grow the table or move the selection. The Done button runs doSave, which
 * writes every table back to preferences and, when a checkbox was toggled, rebuilds the columns of
 * the owning QuickFieldAddDialog.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.inbound.DataProvider;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7DataTypes;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.util.GeneralUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * This class handles the GUI aspect of allowing the user to define dynamicly any
 * custom field type, pattern, constant value, and required value mappings.
 */
public class QuickFieldAddDialogCustomizer {

    /**
     * The Done handler disposes this shell after saving, and closing the window also disposes it;
     * the close path has no listener, so it skips doSave and table edits are not written.
     */
    Shell shell;
    Display display;
    Shell masterShell;
    TabFolder tabFolder;
    /**
     * One table per rule tab. Column 0 holds only a row-state icon, and columns 1 onward match, in
     * order, the keys of the matching *Columns map.
     */
    Table tblFieldType;
    Table tblPattern;
    Table tblConstantValue;
    Table tblRequiredCheckboxValue;
    /**
     * The row that currently carries the editors in each table. The show methods read it to reset
     * the previous row's icon before moving the editors, and doAdd, doDelete and doDeleteAll
     * reassign it.
     */
    TableItem lastSelectedFieldTypeItem;
    TableItem lastSelectedPatternItem;
    TableItem lastSelectedConstantValueItem;
    TableItem lastSelectedRequiredCheckboxValueItem;
    /**
     * Editors for the selected row, one slot per entry of the matching *Columns map. The
     * create*Tab methods size the arrays and every show call refills them, so each map must be
     * filled before its create method runs.
     */
    TableEditor[] fieldTypeEditors;
    TableEditor[] patternEditors;
    TableEditor[] constantValueEditors;
    TableEditor[] requiredCheckboxValueEditors;
    Button btnDone;
    Button btnAdd;
    Button btnDelete;
    Button btnDeleteAll;
    /**
     * The two delimiter buttons each open a DelimiterDialog, and their labels show the current
     * delimiter as set by populateDelimiterTab.
     */
    Button btnRecordDelimiter;
    Button btnFieldDelimiter;
    /**
     * Maps each column name to an editor class for a rule table. LinkedHashMap keeps the insertion
     * order from the constructor, and that order is both the left-to-right column order and the
     * order of the editor slots.
     */
    LinkedHashMap fieldTypeColumns;
    LinkedHashMap patternColumns;
    LinkedHashMap constantValueColumns;
    LinkedHashMap requiredCheckboxValueColumns;
    /**
     * Rule maps that loadJavaRegistry parses from preferences and the populate methods read once.
     * Each key is the if-text and each value the then-text. HashMap iteration order is
     * unspecified, so rows need not appear in stored order.
     */
    HashMap dateFormats;
    HashMap constantValues;
    HashMap fieldTypes;
    HashMap requiredCheckboxValues;
    /**
     * Owning dialog. It supplies templateType and the columns of its table, and it receives new
     * delimiters and, on save, new column metadata.
     */
    QuickFieldAddDialog QFAD;
    /**
     * Set by any checkbox listener on the available-columns tab. doSave rebuilds QFAD's columns
     * only when this is true, so opening and viewing the tab changes nothing.
     */
    boolean availableColumnsModified;
    /**
     * createAvailableColumnsTab creates only the subset of these checkboxes that fits the current
     * template type, and the rest stay null. That is why every read in populateAvailableColumnsTab
     * and doSave first checks for null and for disposal.
     */
    Button chkAvailableColumn_Type;
    Button chkAvailableColumn_Name;
    Button chkAvailableColumn_Description;
    Button chkAvailableColumn_Precision;
    Button chkAvailableColumn_Pattern;
    Button chkAvailableColumn_ConstantValue;   // inbound & outbound version
    Button chkAvailableColumn_Length;
    Button chkAvailableColumn_Required;        // inbound & outbound version
    Button chkAvailableColumn_MinimumLength;   // inbound & outbound version
    Button chkAvailableColumn_MaximumLength;   // inbound & outbound version
    Button chkAvailableColumn_ConvertCase;     // outbound only version
    Button chkAvailableColumn_PadDir;          // outbound only version
    Button chkAvailableColumn_FillChar;        // outbound only version
    Button chkAvailableColumn_QuoteData;       // outbound only version
    Button chkAvailableColumn_TrimData;        // outbound only version
    Button chkAvailableColumn_SuppressDelimiter;     // outbound only version
    Button chkAvailableColumn_AddToWFSession;        // outbound only version
    Button chkAvailableColumn_URLEncodeData;
    Button chkAvailableColumn_HL7_Type;

    /**
     * Constructor
     */
    public QuickFieldAddDialogCustomizer(QuickFieldAddDialog QFAD) {

        // initialize vars
        this.fieldTypeColumns = new LinkedHashMap();
        this.patternColumns = new LinkedHashMap();
        this.constantValueColumns = new LinkedHashMap();
        this.requiredCheckboxValueColumns = new LinkedHashMap();
        // Display and parent shell come from the Session attribute store. The display must be set
        // before the Shell below is created on it.
        this.display = (Display) Session.getAttribute("DISPLAY");
        this.masterShell = (Shell) Session.getAttribute("SHELL");
        // loadJavaRegistry reads QFAD.templateType to pick the HL7 data type version, so QFAD must
        // be assigned first. It must also run before the populate calls, which iterate the maps it
        // fills.
        this.QFAD = QFAD;

        // initialize java registry vars
        loadJavaRegistry();

        // add column metadata
        fieldTypeColumns.put(LocalizedText.getLocalizedString("COL_QUICK_FIELD_ADD_CUSTOMIZER_IF"), Text.class);
        // Each rule table has an if column for the match key and a then column. The class given
        // here makes the show method build a Text, a read-only Combo or a plain Label for that
        // column; any other class gets a TableEditor with no control.
        fieldTypeColumns.put(LocalizedText.getLocalizedString("COL_QUICK_FIELD_ADD_CUSTOMIZER_THEN_FIELD_TYPE"), Combo.class);
        patternColumns.put(LocalizedText.getLocalizedString("COL_QUICK_FIELD_ADD_CUSTOMIZER_IF"), Text.class);
        patternColumns.put(LocalizedText.getLocalizedString("COL_QUICK_FIELD_ADD_CUSTOMIZER_THEN_PATTERN"), Text.class);
        constantValueColumns.put(LocalizedText.getLocalizedString("COL_QUICK_FIELD_ADD_CUSTOMIZER_IF"), Text.class);
        constantValueColumns.put(LocalizedText.getLocalizedString("COL_QUICK_FIELD_ADD_CUSTOMIZER_THEN_CONSTANT"), Text.class);
        requiredCheckboxValueColumns.put(LocalizedText.getLocalizedString("COL_QUICK_FIELD_ADD_CUSTOMIZER_IF"), Text.class);
        // The required table's then column gets a Label, so its value cannot be typed into the
        // cell.
        requiredCheckboxValueColumns.put(LocalizedText.getLocalizedString("COL_QUICK_FIELD_ADD_CUSTOMIZER_THEN_REQUIRED"), Label.class);

        // shell
        shell = new Shell(display, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
        if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
            shell.setText(LocalizedText.getLocalizedString(""));
        } else {
            shell.setText(LocalizedText.getLocalizedString(""));
        }
        // The fixed 450 by 300 size is set before the bounds are read, because the centering
        // helpers use the width and height to compute the top-left position on the workbench.
        shell.setSize(450,300);
        shell.setImage(ImageManager.imgApplicationIcon16);
        Rectangle rect = shell.getBounds();
        int x = XMLEditor.getCenterXofWorkbench(rect.width);
        int y = XMLEditor.getCenterYofWorkbench(rect.height);
        shell.setLocation(x, y);

        // line
        Label lblBlackLine = new Label(shell, SWT.NONE);
        lblBlackLine.setImage(ImageManager.imgBlackLine);

        // blue swoosh
        Label lblBlueSwoosh = new Label(shell, SWT.NONE);
        lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

        // title
        Label lblTitle = new Label(shell, SWT.NONE);
        lblTitle.setBackground(Session.getWhite());
        lblTitle.setFont(Session.getDialogTitleFont());
        lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_QUICK_FIELD_ADD_CUSTOMIZER_TIT"));

        // description
        Label lblDescription = new Label(shell, SWT.NONE);
        lblDescription.setBackground(Session.getWhite());
        lblDescription.setFont(Session.getDialogDescriptionFont());
        lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_QUICK_FIELD_ADD_CUSTOMIZER_DESC"));

        // tab folder
        tabFolder = new TabFolder(shell, SWT.NONE);

        // tab
        final TabItem tab0 = new TabItem(tabFolder, SWT.PUSH);
        // The creation order fixes the tab indexes used elsewhere: 0 available columns, 1
        // delimiters, 2 field types, 3 patterns, 4 constant values, 5 required values. The
        // tab-selection listener, doAdd, doDelete and doDeleteAll all compare against these
        // numbers, so reordering tabs means updating them too.
        tab0.setText(LocalizedText.getLocalizedString("TAB_AVAILABLE_COLUMNS") + ":");

        // tab
        final TabItem tab1 = new TabItem(tabFolder, SWT.PUSH);
        tab1.setText(LocalizedText.getLocalizedString("TAB_DELIMITER") + ":");

        // tab
        final TabItem tab2 = new TabItem(tabFolder, SWT.PUSH);
        tab2.setText(LocalizedText.getLocalizedString(""));

        // tab
        final TabItem tab3 = new TabItem(tabFolder, SWT.NONE);
        tab3.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

        // tab
        final TabItem tab4 = new TabItem(tabFolder, SWT.PUSH);
        tab4.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));

        // tab
        final TabItem tab5 = new TabItem(tabFolder, SWT.PUSH);
        tab5.setText(LocalizedText.getLocalizedString("LBL_REQUIRED"));

        // done button
        btnDone = new Button(shell, SWT.PUSH);
        btnDone.setText(LocalizedText.getLocalizedString("BTN_DONE"));
        btnDone.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Saving runs before disposal because doSave reads the tables and checkboxes,
                // which no longer exist once the shell is disposed.
                doSave();
                shell.dispose();
            }
        });

        // add button
        btnAdd = new Button(shell, SWT.PUSH);
        btnAdd.setText(LocalizedText.getLocalizedString("MNU_ADD_ITEM"));
        // Add, Delete and Delete All start hidden because tab 0 is shown first; the tab folder
        // listener below toggles them.
        btnAdd.setVisible(false);
        btnAdd.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                doAdd();
            }
        });

        // delete button
        btnDelete = new Button(shell, SWT.PUSH);
        btnDelete.setText(LocalizedText.getLocalizedString("MNU_DEL_ITEM"));
        btnDelete.setVisible(false);
        btnDelete.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                doDelete();
            }
        });

        // delete all button
        btnDeleteAll = new Button(shell, SWT.PUSH);
        btnDeleteAll.setText(LocalizedText.getLocalizedString("MNU_DEL_ALL_ITEMS"));
        btnDeleteAll.setVisible(false);
        btnDeleteAll.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                doDeleteAll();
            }
        });

        // tab folder listener
        tabFolder.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Any tab other than 0 shows the row buttons, the delimiter tab included. Their
                // handlers act only for indexes 2 through 5, so pressing them on tab 1 has no
                // effect.
                int idx = tabFolder.getSelectionIndex();
                if (idx == 0) {
                    btnAdd.setVisible(false);
                    btnDelete.setVisible(false);
                    btnDeleteAll.setVisible(false);
                } else {
                    btnAdd.setVisible(true);
                    btnDelete.setVisible(true);
                    btnDeleteAll.setVisible(true);
                }
            }
        });

        // layout manager
        FormLayout form = new FormLayout();
        shell.setLayout(form);

        // blue swoosh form data
        FormData data = new FormData();
        // The swoosh image occupies the rightmost 47 pixels, and the title's right edge stops 47
        // pixels from the right so the two do not overlap.
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(100, -47);
        data.height = 40;
        lblBlueSwoosh.setLayoutData(data);

        // title form data
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, -47);
        data.height = 20;
        lblTitle.setLayoutData(data);

        // description form data
        data = new FormData();
        data.top = new FormAttachment(lblTitle, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.height = 27;
        lblDescription.setLayoutData(data);

        // line form data
        data = new FormData();
        // The black line sits 7 pixels below the 40-pixel swoosh, and the tab folder is attached
        // 10 pixels below the line.
        data.top = new FormAttachment(lblBlueSwoosh, 7);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.height = 5;
        lblBlackLine.setLayoutData(data);

        // tab form data
        data = new FormData();
        data.top = new FormAttachment(lblBlackLine, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        // The tab folder stops 30 pixels above the bottom. That leaves room for the 22-pixel
        // button row, which is placed 25 pixels up from the bottom edge.
        data.bottom = new FormAttachment(100, -30);
        tabFolder.setLayoutData(data);

        // done button form data
        data = new FormData();
        data.top = new FormAttachment(100, -25);
        data.right = new FormAttachment(100, -10);
        data.height = 22;
        data.width = 70;
        btnDone.setLayoutData(data);

        // add button form data
        data = new FormData();
        data.top = new FormAttachment(100, -25);
        data.left = new FormAttachment(0, 10);
        data.height = 22;
        btnAdd.setLayoutData(data);

        // delete button form data
        data = new FormData();
        data.top = new FormAttachment(100, -25);
        // Delete and Delete All chain off the previous button with 4-pixel gaps, so their
        // positions depend on the text width of Add and Delete.
        data.left = new FormAttachment(btnAdd, 4);
        data.height = 22;
        btnDelete.setLayoutData(data);

        // delete all button form data
        data = new FormData();
        data.top = new FormAttachment(100, -25);
        data.left = new FormAttachment(btnDelete, 4);
        data.height = 22;
        btnDeleteAll.setLayoutData(data);

        // populate tabs
        createAvailableColumnsTab(tab0);
        createDelimiterTab(tab1);
        createFieldTypeTab(tab2);
        createPatternTab(tab3);
        createConstantValueTab(tab4);
        createRequiredCheckboxValueTab(tab5);

        // populate
        populateAvailableColumnsTab();
        // The populate calls come after all create calls because they write into the tables,
        // checkboxes and delimiter buttons those calls built. Ticking a checkbox with setSelection
        // fires no SWT.Selection event, so availableColumnsModified stays false until the user
        // toggles a box.
        populateDelimiterTab();
        populateFieldTypeTab();
        populatePatternTab();
        populateConstantValueTab();
        populateRequiredCheckboxTab();

        // open
        shell.setDefaultButton(btnDone);
        shell.open();

        Utils.changeStyles(shell);

        // event loop
        while (!shell.isDisposed()) {
            // This is a nested event loop: the constructor does not return until the shell is
            // disposed. The caller resumes only after Done, which has already saved, or after a
            // window close, which has not.
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

    }

    /**
     * This method populate the available columns tab.
     */
    private void populateAvailableColumnsTab() {

        // loop thru columns and set available checkboxes to be checked
        TableColumn [] columns = QFAD.table.getColumns();
        // Each QFAD column carries a TYPE data value. It is compared with the same localized names
        // that doSave puts into the column metadata, so a column saved from here is recognized on
        // the next opening. Column types that match no branch are ignored.
        for (int i = 0; i < columns.length; i++) {
            TableColumn column = columns[i];
            // This only ticks boxes and never clears them. A box left unticked means no column of
            // that type is in QFAD's table.
            String columnType = (String) column.getData("TYPE");
            if (LocalizedText.getLocalizedString("").equals(columnType)) {
                if (chkAvailableColumn_Name != null && !chkAvailableColumn_Name.isDisposed()) chkAvailableColumn_Name.setSelection(true);
            } else if (LocalizedText.getLocalizedString("").equals(columnType)) {
                if (chkAvailableColumn_Description != null && !chkAvailableColumn_Description.isDisposed()) chkAvailableColumn_Description.setSelection(true);
            } else if (LocalizedText.getLocalizedString("").equals(columnType)) {
                if (chkAvailableColumn_Type != null && !chkAvailableColumn_Type.isDisposed()) chkAvailableColumn_Type.setSelection(true);
            } else if (LocalizedText.getLocalizedString("LBL_LENGTH").equals(columnType)) {
                if (chkAvailableColumn_Length  != null && !chkAvailableColumn_Length.isDisposed()) chkAvailableColumn_Length.setSelection(true);
            } else if (LocalizedText.getLocalizedString("LBL_PATTERN").equals(columnType)) {
                if (chkAvailableColumn_Pattern != null && !chkAvailableColumn_Pattern.isDisposed()) chkAvailableColumn_Pattern.setSelection(true);
            } else if (LocalizedText.getLocalizedString("LBL_CONST_VAL").equals(columnType)) {
                if (chkAvailableColumn_ConstantValue != null && !chkAvailableColumn_ConstantValue.isDisposed()) chkAvailableColumn_ConstantValue.setSelection(true);
            } else if (LocalizedText.getLocalizedString("LBL_REQUIRED").equals(columnType)) {
                if (chkAvailableColumn_Required != null && !chkAvailableColumn_Required.isDisposed()) chkAvailableColumn_Required.setSelection(true);
            } else if (LocalizedText.getLocalizedString("LBL_MIN_LENGTH").equals(columnType)) {
                if (chkAvailableColumn_MinimumLength != null && !chkAvailableColumn_MinimumLength.isDisposed()) chkAvailableColumn_MinimumLength.setSelection(true);
            } else if (LocalizedText.getLocalizedString("LBL_MAX_LENGTH").equals(columnType)) {
                if (chkAvailableColumn_MaximumLength != null && !chkAvailableColumn_MaximumLength.isDisposed()) chkAvailableColumn_MaximumLength.setSelection(true);
            } else if (LocalizedText.getLocalizedString("LBL_CONVERT_CASE").equals(columnType)) {
                // ConvertCase, PadDir, FillChar, QuoteData, TrimData, URLEncodeData,
                // SuppressDelimiter and AddToWFSession exist only for outbound templates. For an
                // inbound template these branches find a null field and skip.
                if (chkAvailableColumn_ConvertCase != null && !chkAvailableColumn_ConvertCase.isDisposed()) chkAvailableColumn_ConvertCase.setSelection(true);
            } else if (LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION").equals(columnType)) {
                if (chkAvailableColumn_PadDir != null && !chkAvailableColumn_PadDir.isDisposed()) chkAvailableColumn_PadDir.setSelection(true);
            } else if (LocalizedText.getLocalizedString("LBL_FILL_CHAR").equals(columnType)) {
                if (chkAvailableColumn_FillChar != null && !chkAvailableColumn_FillChar.isDisposed()) chkAvailableColumn_FillChar.setSelection(true);
            } else if (LocalizedText.getLocalizedString("BTN_QUOTE_DATA").equals(columnType)) {
                if (chkAvailableColumn_QuoteData != null && !chkAvailableColumn_QuoteData.isDisposed()) chkAvailableColumn_QuoteData.setSelection(true);
            } else if (LocalizedText.getLocalizedString("BTN_TRIM_DATA").equals(columnType)) {
                if (chkAvailableColumn_TrimData != null && !chkAvailableColumn_TrimData.isDisposed()) chkAvailableColumn_TrimData.setSelection(true);
            } else if (LocalizedText.getLocalizedString("BTN_URLENCODE_DATA").equals(columnType)) {
                if (chkAvailableColumn_URLEncodeData != null && !chkAvailableColumn_URLEncodeData.isDisposed()) chkAvailableColumn_URLEncodeData.setSelection(true);
            } else if (LocalizedText.getLocalizedString("BTN_SUPP_FLD_DELIM_THAT_IMMED_FOLLOWS_FLD").equals(columnType)) {
                if (chkAvailableColumn_SuppressDelimiter != null && !chkAvailableColumn_SuppressDelimiter.isDisposed()) chkAvailableColumn_SuppressDelimiter.setSelection(true);
            } else if (LocalizedText.getLocalizedString("BTN_ADD_TO_WF_SESSION").equals(columnType)) {
                if (chkAvailableColumn_AddToWFSession != null && !chkAvailableColumn_AddToWFSession.isDisposed()) chkAvailableColumn_AddToWFSession.setSelection(true);
            } else if (LocalizedText.getLocalizedString("LBL_PRECISION").equals(columnType)) {
                if (chkAvailableColumn_Precision != null && ! chkAvailableColumn_Precision.isDisposed()) chkAvailableColumn_Precision.setSelection(true);
            } else if(LocalizedText.getLocalizedString("LBL_HL7_DATA_TYPE").equals(columnType)){
                if(chkAvailableColumn_HL7_Type != null && !chkAvailableColumn_HL7_Type.isDisposed()) chkAvailableColumn_HL7_Type.setSelection(true);
            }
        }

    }

    /**
     * This method populate the delimited tab.
     */
    private void populateDelimiterTab() {

        // convert record
        String recordDelim = ClientController.getQuickFieldAddRecordDelimiter();
        // Carriage returns and line feeds are removed only for the button label; the delimiter
        // stored in ClientController is untouched. Example: a stored CR LF record delimiter
        // reaches Utils.populateDelimiterButton as an empty string.
        recordDelim = GeneralUtil.replace(recordDelim, "\r", "");
        recordDelim = GeneralUtil.replace(recordDelim, "\n", "");
        btnRecordDelimiter.setText(Utils.populateDelimiterButton(recordDelim));

        // convert field
        String fieldDelim = ClientController.getQuickFieldAddFieldDelimiter();
        fieldDelim = GeneralUtil.replace(fieldDelim, "\r", "");
        fieldDelim = GeneralUtil.replace(fieldDelim, "\n", "");
        btnFieldDelimiter.setText(Utils.populateDelimiterButton(fieldDelim));

    }

    /**
     * This method populate the field type tab.
     */
    private void populateFieldTypeTab() {
        // Column 1 gets the stored key, and column 2 gets the localized display name of the stored
        // type, which is the form the Combo editor lists. doSave converts the name back with
        // LocalizedText.getGUIKey.
        Iterator it = fieldTypes.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = (String) fieldTypes.get(key);
            TableItem item = new TableItem(tblFieldType, SWT.NONE);
            item.setText(1, key);
            item.setText(2, LocalizedText.getLocalizedString(value));
        }
        // Both branches leave row 0 selected, so showFieldTypeItem has a selection to read. With
        // no stored types, one blank row is created to carry the editors.
        if (fieldTypes.size() > 0) {
            tblFieldType.select(0);
            showFieldTypeItem();
        } else {
            TableItem item = new TableItem(tblFieldType, SWT.NONE);
            item.setImage(0, ImageManager.imgTableRowBlank16);
            tblFieldType.select(0);
            showFieldTypeItem();
        }
    }

    /**
     * This method showws a field type on a selected row.
     */
    private void showFieldTypeItem() {

        // Requires at least one selected row; otherwise items[0] throws
        // ArrayIndexOutOfBoundsException. Each caller selects or sets a row before calling.
        TableItem[] items = tblFieldType.getSelection();
        TableItem item = items[0];
        item.setImage(0, ImageManager.imgTableRowCurrent16);
        // The previous row's icon is computed before its editors are disposed below, because
        // determineIconToShowForLastSelectedRow reads the text those editors still hold.
        if (lastSelectedFieldTypeItem != null)
            lastSelectedFieldTypeItem.setImage(0, determineIconToShowForLastSelectedRow(tblFieldType, lastSelectedFieldTypeItem, fieldTypeEditors));
        lastSelectedFieldTypeItem = item;

        // delete existing editors
        if (fieldTypeEditors != null) {
            // Editors are destroyed and rebuilt on every selection change instead of being moved.
            // On the first call the slots allocated in createFieldTypeTab are still null, and the
            // empty catch absorbs the resulting NullPointerException.
            for (int i = 0; i < fieldTypeColumns.size(); i++) {
                try {
                    Control oldEditor = fieldTypeEditors[i].getEditor();
                    if (oldEditor != null) oldEditor.dispose();
                } catch (Exception ex) { }
            }
        }

        // create editors
        int counter = 0;
        // counter is incremented before myIndex is taken, so editor slot i edits table column i+1
        // and skips icon column 0. Example: the if column is slot 0 and table column 1, and the
        // field type column is slot 1 and table column 2.
        Iterator it = fieldTypeColumns.keySet().iterator();
        while (it.hasNext()) {
            String columnName = (String) it.next();
            Class classType = (Class) fieldTypeColumns.get(columnName);
            TableEditor editor = new TableEditor(tblFieldType);
            fieldTypeEditors[counter++] = editor;

            if (classType == Text.class) {
                final int myIndex = counter;
                final Text text = new Text(tblFieldType, SWT.BORDER);
                text.setText(item.getText(myIndex));
                // Only the column-1 editor takes focus, so after a selection change the cursor
                // lands in the if cell.
                if (myIndex == 1) text.setFocus();
                editor.grabHorizontal = true;
                editor.setEditor(text, item, myIndex);
                // Losing focus copies the final text into the row. That keeps the value when the
                // user clicks another row and this editor is disposed.
                text.addFocusListener(new FocusAdapter() {
                    @Override
                    public void focusLost(FocusEvent event) {
                        item.setText(myIndex, text.getText());
                    }
                });
                // Each key press copies the text into the row, may append a blank row when typing
                // on the last row, and moves the selection on the up and down arrow keys.
                text.addKeyListener(new KeyAdapter() {
                    public void keyPressed(KeyEvent e) {
                        item.setText(myIndex, text.getText());
                        determineIfNewRowIsToBeCreatedForFieldTypeTable();
                        determineIfDirectionalTableMovementForFieldTypeTable(e.keyCode, myIndex);
                    }
                });
            } else if (classType == Combo.class) {
                final int myIndex = counter;
                // Being read-only, the combo only allows values from
                // FieldType.getLocalizedFieldTypes().
                final Combo combo = new Combo(tblFieldType, SWT.READ_ONLY);
                combo.setItems(FieldType.getLocalizedFieldTypes());
                combo.select(0);
                // select(0) sets a fallback, and setText on a read-only combo selects the entry
                // equal to the cell text if one exists. The next line writes the result back.
                // Example: on a new blank row the cell is empty, no entry matches, the first
                // listed type stays selected and is copied into column 2, so the row has a type
                // before the user chooses one.
                combo.setText(item.getText(myIndex));
                item.setText(myIndex, combo.getText());
                if (myIndex == 1) combo.setFocus();
                editor.grabHorizontal = true;
                editor.setEditor(combo, item, myIndex);
                combo.addListener(SWT.Selection, new Listener() {
                    public void handleEvent(Event event) {
                        String fieldType = combo.getText();
                        item.setText(myIndex, fieldType);
                    }
                });
            }

        }

    }

    /**
     * This method displays a pattern.
     */
    private void showPatternItem() {

        // Same cycle as showFieldTypeItem, but both columns are Text editors, so there is no Combo
        // branch. Key presses drive the pattern table's new-row and arrow-key handling.
        TableItem[] items = tblPattern.getSelection();
        TableItem item = items[0];
        item.setImage(0, ImageManager.imgTableRowCurrent16);
        if (lastSelectedPatternItem != null)
            lastSelectedPatternItem.setImage(0, determineIconToShowForLastSelectedRow(tblPattern, lastSelectedPatternItem, patternEditors));
        lastSelectedPatternItem = item;

        // delete existing editors
        if (patternEditors != null) {
            for (int i = 0; i < patternColumns.size(); i++) {
                try {
                    Control oldEditor = patternEditors[i].getEditor();
                    if (oldEditor != null) oldEditor.dispose();
                } catch (Exception ex) { }
            }
        }

        // create editors
        int counter = 0;
        Iterator it = patternColumns.keySet().iterator();
        while (it.hasNext()) {
            String columnName = (String) it.next();
            Class classType = (Class) patternColumns.get(columnName);
            TableEditor editor = new TableEditor(tblPattern);
            patternEditors[counter++] = editor;

            if (classType == Text.class) {
                // myIndex 1 is the if text and 2 the pattern text. Focus loss and key presses both
                // copy into that same column of the row.
                final int myIndex = counter;
                final Text text = new Text(tblPattern, SWT.BORDER);
                text.setText(item.getText(myIndex));
                if (myIndex == 1) text.setFocus();
                editor.grabHorizontal = true;
                editor.setEditor(text, item, myIndex);
                text.addFocusListener(new FocusAdapter() {
                    @Override
                    public void focusLost(FocusEvent event) {
                        item.setText(myIndex, text.getText());
                    }
                });
                text.addKeyListener(new KeyAdapter() {
                    public void keyPressed(KeyEvent e) {
                        item.setText(myIndex, text.getText());
                        determineIfNewRowIsToBeCreatedForPatternTable();
                        determineIfDirectionalTableMovementForPatternTable(e.keyCode, myIndex);
                    }
                });
            }

        }

    }

    /**
     * This method displays a required checkbox value.
     */
    private void showRequiredCheckboxValueItem() {

        // Places a Text editor over the if column and an empty Label over the then column of the
        // selected row, after resetting the previous row's icon.
        TableItem[] items = tblRequiredCheckboxValue.getSelection();
        TableItem item = items[0];
        item.setImage(0, ImageManager.imgTableRowCurrent16);
        if (lastSelectedRequiredCheckboxValueItem != null)
            lastSelectedRequiredCheckboxValueItem.setImage(0, determineIconToShowForLastSelectedRow(tblRequiredCheckboxValue, lastSelectedRequiredCheckboxValueItem, requiredCheckboxValueEditors));
        lastSelectedRequiredCheckboxValueItem = item;

        // delete existing editors
        if (requiredCheckboxValueEditors != null) {
            for (int i = 0; i < requiredCheckboxValueColumns.size(); i++) {
                try {
                    Control oldEditor = requiredCheckboxValueEditors[i].getEditor();
                    if (oldEditor != null) oldEditor.dispose();
                } catch (Exception ex) { }
            }
        }

        // create editors
        int counter = 0;
        Iterator it = requiredCheckboxValueColumns.keySet().iterator();
        while (it.hasNext()) {
            String columnName = (String) it.next();
            Class classType = (Class) requiredCheckboxValueColumns.get(columnName);
            TableEditor editor = new TableEditor(tblRequiredCheckboxValue);
            requiredCheckboxValueEditors[counter++] = editor;

            if (classType == Text.class) {
                final int myIndex = counter;
                final Text text = new Text(tblRequiredCheckboxValue, SWT.BORDER);
                text.setText(item.getText(myIndex));
                if (myIndex == 1) text.setFocus();
                editor.grabHorizontal = true;
                editor.setEditor(text, item, myIndex);
                text.addFocusListener(new FocusAdapter() {
                    @Override
                    public void focusLost(FocusEvent event) {
                        // Unlike the other tables, this editor writes column 1 directly and sets
                        // column 2 to empty on every focus loss or key press. Any edit of the if
                        // text therefore leaves column 2 empty.
                        item.setText(1, text.getText());
                        item.setText(2, "");
                    }
                });
                text.addKeyListener(new KeyAdapter() {
                    public void keyPressed(KeyEvent e) {
                        item.setText(1, text.getText());
                        item.setText(2, "");
                        determineIfNewRowIsToBeCreatedForRequiredCheckboxValueTable();
                        determineIfDirectionalTableMovementForRequiredCheckboxValueTable(e.keyCode, myIndex);
                    }
                });

            }else if (classType == Label.class) {
                final int myIndex = counter;
                // The Label is always empty and white and cannot be edited. It covers the then
                // cell of the selected row, so a value stored in column 2 is visible only on rows
                // that are not selected.
                final Label label = new Label(tblRequiredCheckboxValue, SWT.NONE);
                label.setText("");
                label.setBackground(Session.getWhite());
                if (myIndex == 1) label.setFocus();
                editor.grabHorizontal = true;
                editor.setEditor(label, item, myIndex);
            }

        }

    }

    /**
     * This method displays a constant value.
     */
    private void showConstantValueItem() {

        // Same cycle as the pattern table: two Text editors whose text is copied into the row on
        // focus loss and on each key press.
        TableItem[] items = tblConstantValue.getSelection();
        TableItem item = items[0];
        item.setImage(0, ImageManager.imgTableRowCurrent16);
        if (lastSelectedConstantValueItem != null)
            lastSelectedConstantValueItem.setImage(0, determineIconToShowForLastSelectedRow(tblConstantValue, lastSelectedConstantValueItem, constantValueEditors));
        lastSelectedConstantValueItem = item;

        // delete existing editors
        if (constantValueEditors != null) {
            for (int i = 0; i < constantValueColumns.size(); i++) {
                try {
                    Control oldEditor = constantValueEditors[i].getEditor();
                    if (oldEditor != null) oldEditor.dispose();
                } catch (Exception ex) { }
            }
        }

        // create editors
        int counter = 0;
        Iterator it = constantValueColumns.keySet().iterator();
        while (it.hasNext()) {
            String columnName = (String) it.next();
            Class classType = (Class) constantValueColumns.get(columnName);
            TableEditor editor = new TableEditor(tblConstantValue);
            constantValueEditors[counter++] = editor;

            if (classType == Text.class) {
                final int myIndex = counter;
                final Text text = new Text(tblConstantValue, SWT.BORDER);
                text.setText(item.getText(myIndex));
                if (myIndex == 1) text.setFocus();
                editor.grabHorizontal = true;
                editor.setEditor(text, item, myIndex);
                text.addFocusListener(new FocusAdapter() {
                    @Override
                    public void focusLost(FocusEvent event) {
                        item.setText(myIndex, text.getText());
                    }
                });
                text.addKeyListener(new KeyAdapter() {
                    public void keyPressed(KeyEvent e) {
                        item.setText(myIndex, text.getText());
                        determineIfNewRowIsToBeCreatedForConstantValueTable();
                        determineIfDirectionalTableMovementForConstantValueTable(e.keyCode, myIndex);
                    }
                });
            }

        }

    }

    /**
     * This method populates the date format tab.
     */
    private void populatePatternTab() {

        // loop thru hashmap
        Iterator it = dateFormats.keySet().iterator();
        // Filled from dateFormats, with the pattern text stored and shown as is, without the
        // localization applied to field types. An empty map still yields one blank, selected row.
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = (String) dateFormats.get(key);
            TableItem item = new TableItem(tblPattern, SWT.NONE);
            item.setText(1, key);
            item.setText(2, value);
        }
        if (dateFormats.size() > 0) {
            tblPattern.select(0);
            showPatternItem();
        } else {
            TableItem item = new TableItem(tblPattern, SWT.NONE);
            item.setImage(0, ImageManager.imgTableRowBlank16);
            tblPattern.select(0);
            showPatternItem();
        }

    }

    /**
     * This method populates the required checkbox tab with values.
     */
    private void populateRequiredCheckboxTab() {

        // loop thru hashmap
        Iterator it = requiredCheckboxValues.keySet().iterator();
        // Column 2 receives the stored value even though the Label editor on the selected row
        // hides it; other rows show it.
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = (String) requiredCheckboxValues.get(key);
            TableItem item = new TableItem(tblRequiredCheckboxValue, SWT.NONE);
            item.setText(1, key);
            item.setText(2, value);
        }
        if (requiredCheckboxValues.size() > 0) {
            tblRequiredCheckboxValue.select(0);
            showRequiredCheckboxValueItem();
        } else {
            TableItem item = new TableItem(tblRequiredCheckboxValue, SWT.NONE);
            item.setImage(0, ImageManager.imgTableRowBlank16);
            tblRequiredCheckboxValue.select(0);
            showRequiredCheckboxValueItem();
        }

    }

    /**
     * This method populates the constant value tab.
     */
    private void populateConstantValueTab() {

        // loop thru hashmap
        Iterator it = constantValues.keySet().iterator();
        // Constant values are shown as stored. The blank-row branch keeps a selection for
        // showConstantValueItem when no constants exist.
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = (String) constantValues.get(key);
            TableItem item = new TableItem(tblConstantValue, SWT.NONE);
            item.setText(1, key);
            item.setText(2, value);
        }
        if (constantValues.size() > 0) {
            tblConstantValue.select(0);
            showConstantValueItem();
        } else {
            TableItem item = new TableItem(tblConstantValue, SWT.NONE);
            item.setImage(0, ImageManager.imgTableRowBlank16);
            tblConstantValue.select(0);
            showConstantValueItem();
        }

    }


    /**
     * This method creates the available columns tab.
     * @param tab the tab object.
     */
    private void createAvailableColumnsTab(TabItem tab) {

        // The checkboxes sit in a ScrolledComposite because the list can be taller than the tab.
        // setMinHeight below, 550 for inbound and 570 for outbound, is the height below which the
        // vertical scrollbar appears, and a page step scrolls 200 pixels.
        final ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        final Composite comp = new Composite(scroller, SWT.NONE);
        comp.setLayout(new FormLayout());
        tab.setControl(scroller);
        scroller.setContent(comp);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        scroller.getVerticalBar().setPageIncrement(200);

        // label
        Label lblMessage = new Label(comp, SWT.LEFT | SWT.WRAP);
        lblMessage.setText(LocalizedText.getLocalizedString("LBL_QUICK_FIELD_ADD_CUSTOMIZE_DIALOG_AVAILABLE_COLUMNS_MESSAGE"));

        FormData data = new FormData();
        data.top = new FormAttachment(0,10);
        data.left = new FormAttachment(0,10);
        data.right = new FormAttachment(100,-10);
        data.height = 40;
        lblMessage.setLayoutData(data);

        // listener to flag that the available columns were modified
        Listener listener = new Listener() {
            public void handleEvent(Event e) {
                availableColumnsModified = true;
            }
        };

        // hardcoded checkboxes per template type
        if ("inbound_templates".equals(QFAD.templateType)) {
            scroller.setMinHeight(550);
            chkAvailableColumn_Type = new Button(comp, SWT.CHECK);
            // Field Type, Field Name and Description, plus Constant Value for inbound, are
            // disabled. They show whether the column is present but cannot be toggled, and doSave
            // copies their state unchanged.
            chkAvailableColumn_Type.setEnabled(false);
            chkAvailableColumn_Type.setText("Field Type");
            chkAvailableColumn_Name = new Button(comp, SWT.CHECK);
            chkAvailableColumn_Name.setEnabled(false);
            chkAvailableColumn_Name.addListener(SWT.Selection, listener);
            chkAvailableColumn_Name.setText("Field Name");
            chkAvailableColumn_Description = new Button(comp, SWT.CHECK);
            chkAvailableColumn_Description.setEnabled(false);
            chkAvailableColumn_Description.addListener(SWT.Selection, listener);
            chkAvailableColumn_Description.setText("Description");
            chkAvailableColumn_Precision = new Button(comp, SWT.CHECK);
            chkAvailableColumn_Precision.addListener(SWT.Selection, listener);
            chkAvailableColumn_Precision.setText("Precision");
            chkAvailableColumn_Pattern = new Button(comp, SWT.CHECK);
            chkAvailableColumn_Pattern.addListener(SWT.Selection, listener);
            chkAvailableColumn_Pattern.setText("Pattern");
            chkAvailableColumn_ConstantValue = new Button(comp, SWT.CHECK);
            chkAvailableColumn_ConstantValue.setEnabled(false);
            chkAvailableColumn_ConstantValue.addListener(SWT.Selection, listener);
            chkAvailableColumn_ConstantValue.setText("Constant Value");
            chkAvailableColumn_Length = new Button(comp, SWT.CHECK);
            chkAvailableColumn_Length.addListener(SWT.Selection, listener);
            chkAvailableColumn_Length.setText("Length");
            chkAvailableColumn_Required = new Button(comp, SWT.CHECK);
            chkAvailableColumn_Required.addListener(SWT.Selection, listener);
            chkAvailableColumn_Required.setText("Is Required (Data Validation)");
            chkAvailableColumn_MinimumLength = new Button(comp, SWT.CHECK);
            chkAvailableColumn_MinimumLength.addListener(SWT.Selection, listener);
            chkAvailableColumn_MinimumLength.setText("Minimum Length (Data Validation)");
            chkAvailableColumn_MaximumLength = new Button(comp, SWT.CHECK);
            chkAvailableColumn_MaximumLength.addListener(SWT.Selection, listener);
            chkAvailableColumn_MaximumLength.setText("Maximum Length (Data Validation)");
            chkAvailableColumn_HL7_Type = new Button(comp, SWT.CHECK);
            chkAvailableColumn_HL7_Type.addListener(SWT.Selection, listener);
            chkAvailableColumn_HL7_Type.setText(LocalizedText.getLocalizedString("LBL_HL7_DATA_TYPE"));

            // set form data
            data = new FormData();
            // Each checkbox is attached 4 pixels under the previous one with a 10-pixel left
            // margin, so the on-screen order follows this attachment chain, not the creation order
            // above.
            data.top = new FormAttachment(lblMessage, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_Type.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_Type, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_Name.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_Name, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_Description.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_Description, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_Precision.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_Precision, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_Pattern.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_Pattern, 4);
            data.left = new FormAttachment(0,10);
            data.right = new FormAttachment(100,-10);
            chkAvailableColumn_ConstantValue.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_ConstantValue, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_Length.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_Length, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_Required.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_Required, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_MinimumLength.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_MinimumLength, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_MaximumLength.setLayoutData(data);
            // The HL7 checkbox is shown and placed under Maximum Length only when the inbound
            // DataProvider's data type equals the compared constant. Otherwise it is hidden and
            // gets no layout data, but it still exists, so populateAvailableColumnsTab and doSave
            // still read it.
            if("".equalsIgnoreCase(DataProvider.getDataType())){
                chkAvailableColumn_HL7_Type.setVisible(true);
                data = new FormData();
                data.top = new FormAttachment(chkAvailableColumn_MaximumLength, 4);
                data.left = new FormAttachment(0,10);
                chkAvailableColumn_HL7_Type.setLayoutData(data);
            } else{
                chkAvailableColumn_HL7_Type.setVisible(false);
            }
        } else if ("outbound_templates".equals(QFAD.templateType)) {
            // The outbound list builds 18 checkboxes, against 11 for inbound, and gets a 570-pixel
            // minimum height.
            scroller.setMinHeight(570);
            chkAvailableColumn_Type = new Button(comp, SWT.CHECK);
            chkAvailableColumn_Type.setEnabled(false);
            chkAvailableColumn_Type.setText("Field Type");
            // Outbound has no Field Name checkbox, so chkAvailableColumn_Name stays null and
            // doSave adds no name column for outbound templates.
            chkAvailableColumn_Description = new Button(comp, SWT.CHECK);
            chkAvailableColumn_Description.setEnabled(false);
            chkAvailableColumn_Description.addListener(SWT.Selection, listener);
            chkAvailableColumn_Description.setText("Description");
            chkAvailableColumn_ConvertCase = new Button(comp, SWT.CHECK);
            chkAvailableColumn_ConvertCase.addListener(SWT.Selection, listener);
            chkAvailableColumn_ConvertCase.setText("Convert Case");
            chkAvailableColumn_PadDir = new Button(comp, SWT.CHECK);
            chkAvailableColumn_PadDir.addListener(SWT.Selection, listener);
            chkAvailableColumn_PadDir.setText("Pad Direction");
            chkAvailableColumn_FillChar = new Button(comp, SWT.CHECK);
            chkAvailableColumn_FillChar.addListener(SWT.Selection, listener);
            chkAvailableColumn_FillChar.setText("Fill Character");
            chkAvailableColumn_Length = new Button(comp, SWT.CHECK);
            chkAvailableColumn_Length.addListener(SWT.Selection, listener);
            chkAvailableColumn_Length.setText("Length");
            chkAvailableColumn_QuoteData = new Button(comp, SWT.CHECK);
            chkAvailableColumn_QuoteData.addListener(SWT.Selection, listener);
            chkAvailableColumn_QuoteData.setText("Quote Data");
            chkAvailableColumn_TrimData = new Button(comp, SWT.CHECK);
            chkAvailableColumn_TrimData.addListener(SWT.Selection, listener);
            chkAvailableColumn_TrimData.setText("Trim Data");
            chkAvailableColumn_URLEncodeData = new Button(comp, SWT.CHECK);
            chkAvailableColumn_URLEncodeData.addListener(SWT.Selection, listener);
            chkAvailableColumn_URLEncodeData.setText("URLEncode Data");
            chkAvailableColumn_SuppressDelimiter = new Button(comp, SWT.CHECK);
            chkAvailableColumn_SuppressDelimiter.addListener(SWT.Selection, listener);
            chkAvailableColumn_SuppressDelimiter.setText("Suppress Field Delimiter");
            chkAvailableColumn_AddToWFSession = new Button(comp, SWT.CHECK);
            chkAvailableColumn_AddToWFSession.addListener(SWT.Selection, listener);
            chkAvailableColumn_AddToWFSession.setText("Add to Workflow Session");
            chkAvailableColumn_Precision = new Button(comp, SWT.CHECK);
            chkAvailableColumn_Precision.addListener(SWT.Selection, listener);
            chkAvailableColumn_Precision.setText("Precision");

            chkAvailableColumn_Pattern = new Button(comp, SWT.CHECK);
            chkAvailableColumn_Pattern.addListener(SWT.Selection, listener);
            chkAvailableColumn_Pattern.setText("Pattern");
            chkAvailableColumn_ConstantValue = new Button(comp, SWT.CHECK);
            chkAvailableColumn_ConstantValue.addListener(SWT.Selection, listener);
            chkAvailableColumn_ConstantValue.setText("Constant Value");
            chkAvailableColumn_Required = new Button(comp, SWT.CHECK);
            chkAvailableColumn_Required.addListener(SWT.Selection, listener);
            chkAvailableColumn_Required.setText("Is Required (Data Validation)");
            chkAvailableColumn_MinimumLength = new Button(comp, SWT.CHECK);
            chkAvailableColumn_MinimumLength.addListener(SWT.Selection, listener);
            chkAvailableColumn_MinimumLength.setText("Minimum Length (Data Validation)");
            chkAvailableColumn_MaximumLength = new Button(comp, SWT.CHECK);
            chkAvailableColumn_MaximumLength.addListener(SWT.Selection, listener);
            chkAvailableColumn_MaximumLength.setText("Maximum Length (Data Validation)");
            chkAvailableColumn_HL7_Type = new Button(comp, SWT.CHECK);
            chkAvailableColumn_HL7_Type.addListener(SWT.Selection, listener);
            chkAvailableColumn_HL7_Type.setText(LocalizedText.getLocalizedString("LBL_HL7_DATA_TYPE"));

            // set form data
            data = new FormData();
            data.top = new FormAttachment(lblMessage, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_Type.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_Type, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_Description.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_Description, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_ConvertCase.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_ConvertCase, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_PadDir.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_PadDir, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_FillChar.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_FillChar, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_Length.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_Length, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_QuoteData.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_QuoteData, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_TrimData.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_TrimData, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_URLEncodeData.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_URLEncodeData, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_SuppressDelimiter.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_SuppressDelimiter, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_AddToWFSession.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_AddToWFSession, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_Precision.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_Precision, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_Pattern.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_Pattern, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_ConstantValue.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_ConstantValue, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_Required.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_Required, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_MinimumLength.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(chkAvailableColumn_MinimumLength, 4);
            data.left = new FormAttachment(0,10);
            chkAvailableColumn_MaximumLength.setLayoutData(data);
            // Outbound reads the data type from the outbound DataProvider, a different class from
            // the inbound one imported at the top.
            if("".equalsIgnoreCase(com.norsalor.bridgegate.gui.screen.outbound.DataProvider.getDataType())){
                chkAvailableColumn_HL7_Type.setVisible(true);
                data = new FormData();
                data.top = new FormAttachment(chkAvailableColumn_MaximumLength, 4);
                data.left = new FormAttachment(0,10);
                chkAvailableColumn_HL7_Type.setLayoutData(data);
            } else{
                chkAvailableColumn_HL7_Type.setVisible(false);
            }
        }

        Utils.changeStyles(comp);

    }

    /**
     * This method creates the delimiter tab.
     * @param tab the tab object.
     */
    private void createDelimiterTab(final TabItem tab) {

        final Composite comp = new Composite(tabFolder, SWT.NONE);
        comp.setLayout(new FormLayout());
        tab.setControl(comp);

        // label
        Label lblMessage = new Label(comp, SWT.LEFT | SWT.WRAP);
        lblMessage.setText(LocalizedText.getLocalizedString("LBL_QUICK_FIELD_ADD_CUSTOMIZE_DIALOG_DELIM_MESSAGE"));

        // label
        Label lblRecordDelimiter = new Label(comp, SWT.NONE);
        lblRecordDelimiter.setText(LocalizedText.getLocalizedString("LBL_REC_DELIM"));

        // label
        Label lblFieldDelimiter = new Label(comp, SWT.NONE);
        lblFieldDelimiter.setText(LocalizedText.getLocalizedString(""));

        // button
        btnRecordDelimiter = new Button(comp, SWT.PUSH);
        // The label starts blank and populateDelimiterTab fills it. That method dereferences both
        // button fields, so it must run after this one.
        btnRecordDelimiter.setText("");
        btnRecordDelimiter.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    // DelimiterDialog is given this button and a mode constant. Afterwards the
                    // value ClientController now reports is copied into QFAD.recordDelimiter, so
                    // the owning dialog gets the new delimiter without waiting for Done. Any
                    // Throwable, errors included, goes to ExceptionScreen instead of escaping the
                    // listener.
                    new DelimiterDialog(btnRecordDelimiter, DelimiterDialog.QUICK_FIELD_ADD_DIALOG_RECORD_DELIM, null);
                    QFAD.recordDelimiter = ClientController.getQuickFieldAddRecordDelimiter();
                } catch(Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // button
        btnFieldDelimiter = new Button(comp, SWT.PUSH);
        btnFieldDelimiter.setText("");
        btnFieldDelimiter.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    // Same flow for the field delimiter: after the dialog closes,
                    // QFAD.fieldDelimiter takes the value ClientController reports.
                    new DelimiterDialog(btnFieldDelimiter, DelimiterDialog.QUICK_FIELD_ADD_DIALOG_FIELD_DELIM, null);
                    QFAD.fieldDelimiter = ClientController.getQuickFieldAddFieldDelimiter();
                } catch(Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // form data
        FormData data = new FormData();
        data.top = new FormAttachment(0,10);
        data.left = new FormAttachment(0,10);
        data.right = new FormAttachment(100,-10);
        data.height = 40;
        lblMessage.setLayoutData(data);

        // form data
        data = new FormData();
        data.top = new FormAttachment(lblMessage,10);
        data.left = new FormAttachment(0,10);
        lblRecordDelimiter.setLayoutData(data);

        // form data
        data = new FormData();
        data.top = new FormAttachment(lblMessage,10);
        // The buttons start at a fixed 110 pixels from the left, which leaves the labels about 100
        // pixels beside the 10-pixel margin.
        data.left = new FormAttachment(0,110);
        data.height = 20;
        data.width = 130;
        btnRecordDelimiter.setLayoutData(data);

        // form data
        data = new FormData();
        data.top = new FormAttachment(btnRecordDelimiter,5);
        data.left = new FormAttachment(0,10);
        lblFieldDelimiter.setLayoutData(data);

        // form data
        data = new FormData();
        data.top = new FormAttachment(btnRecordDelimiter,5);
        data.left = new FormAttachment(0,110);
        data.height = 20;
        data.width = 130;
        btnFieldDelimiter.setLayoutData(data);

        Utils.changeStyles(comp);

    }

    /**
     * This method creates the field type tab.
     * @param tab the tab object.
     */
    private void createFieldTypeTab(TabItem tab) {

        final Composite comp = new Composite(tabFolder, SWT.NONE);
        comp.setLayout(new FormLayout());
        tab.setControl(comp);

        // table
        tblFieldType = new Table(comp, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
        // SWT.SINGLE keeps at most one selected row, which fits the show methods reading only
        // getSelection()[0].
        tblFieldType.setLinesVisible(true);
        tblFieldType.setHeaderVisible(true);
        tblFieldType.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                showFieldTypeItem();
            }
        });

        // column zero
        TableColumn column0 = new TableColumn(tblFieldType, SWT.NONE);
        // Column 0 is a narrow 20-pixel column for the row-state icons. Cell data is written only
        // to columns 1 and up.
        column0.setText("");
        column0.setWidth(20);

        // all other columns
        fieldTypeEditors = new TableEditor[fieldTypeColumns.size()];
        // The editor array was just sized from fieldTypeColumns, so the map must be filled in the
        // constructor before this call. One 170-pixel TableColumn is added per map key, in map
        // order.
        Iterator it = fieldTypeColumns.keySet().iterator();
        while (it.hasNext()) {
            String columnName = (String) it.next();
            TableColumn column = new TableColumn(tblFieldType, SWT.NONE);
            column.setText(columnName);
            column.setWidth(170);
        }

        // form data
        FormData data = new FormData();
        data.top = new FormAttachment(0,10);
        data.left = new FormAttachment(0,10);
        data.right = new FormAttachment(100,-10);
        data.bottom = new FormAttachment(100,-10);
        tblFieldType.setLayoutData(data);

    }

    /**
     * This method creates the pattern tab.
     * @param tab the tab object.
     */
    private void createPatternTab(TabItem tab) {

        final Composite comp = new Composite(tabFolder, SWT.NONE);
        comp.setLayout(new FormLayout());
        tab.setControl(comp);

        // table
        tblPattern = new Table(comp, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
        tblPattern.setLinesVisible(true);
        tblPattern.setHeaderVisible(true);
        tblPattern.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                showPatternItem();
            }
        });

        // column zero
        TableColumn column0 = new TableColumn(tblPattern, SWT.NONE);
        column0.setText("");
        column0.setWidth(20);

        // all other columns
        patternEditors = new TableEditor[patternColumns.size()];
        Iterator it = patternColumns.keySet().iterator();
        while (it.hasNext()) {
            String columnName = (String) it.next();
            TableColumn column = new TableColumn(tblPattern, SWT.NONE);
            column.setText(columnName);
            column.setWidth(170);
        }

        // form data
        FormData data = new FormData();
        data.top = new FormAttachment(0,10);
        data.left = new FormAttachment(0,10);
        data.right = new FormAttachment(100,-10);
        data.bottom = new FormAttachment(100,-10);
        tblPattern.setLayoutData(data);

        Utils.changeStyles(comp);

    }

    /**
     * This method creates the constant value tab.
     * @param tab the tab object.
     */
    private void createConstantValueTab(TabItem tab) {

        final Composite comp = new Composite(tabFolder, SWT.NONE);
        comp.setLayout(new FormLayout());
        tab.setControl(comp);

        // table
        tblConstantValue = new Table(comp, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
        tblConstantValue.setLinesVisible(true);
        tblConstantValue.setHeaderVisible(true);
        tblConstantValue.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                showConstantValueItem();
            }
        });

        // column zero
        TableColumn column0 = new TableColumn(tblConstantValue, SWT.NONE);
        column0.setText("");
        column0.setWidth(20);

        // all other columns
        constantValueEditors = new TableEditor[constantValueColumns.size()];
        Iterator it = constantValueColumns.keySet().iterator();
        while (it.hasNext()) {
            String columnName = (String) it.next();
            TableColumn column = new TableColumn(tblConstantValue, SWT.NONE);
            column.setText(columnName);
            column.setWidth(170);
        }

        // form data
        FormData data = new FormData();
        data.top = new FormAttachment(0,10);
        data.left = new FormAttachment(0,10);
        data.right = new FormAttachment(100,-10);
        data.bottom = new FormAttachment(100,-10);
        tblConstantValue.setLayoutData(data);

        Utils.changeStyles(comp);

    }

    /**
     * This method creates the required checkbox value tab.
     * @param tab the tab object.
     */
    private void createRequiredCheckboxValueTab(TabItem tab) {

        final Composite comp = new Composite(tabFolder, SWT.NONE);
        comp.setLayout(new FormLayout());
        tab.setControl(comp);

        // label
        Label lblDescription = new Label(comp, SWT.NONE);
        lblDescription.setText(LocalizedText.getLocalizedString("LBL_ENTER_ONLY_CHECKED_VALUES"));

        // table
        tblRequiredCheckboxValue = new Table(comp, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
        tblRequiredCheckboxValue.setLinesVisible(true);
        tblRequiredCheckboxValue.setHeaderVisible(true);
        tblRequiredCheckboxValue.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                showRequiredCheckboxValueItem();
            }
        });

        // column zero
        TableColumn column0 = new TableColumn(tblRequiredCheckboxValue, SWT.NONE);
        column0.setText("");
        column0.setWidth(20);

        // all other columns
        requiredCheckboxValueEditors = new TableEditor[requiredCheckboxValueColumns.size()];
        Iterator it = requiredCheckboxValueColumns.keySet().iterator();
        while (it.hasNext()) {
            String columnName = (String) it.next();
            TableColumn column = new TableColumn(tblRequiredCheckboxValue, SWT.NONE);
            column.setText(columnName);
            column.setWidth(170);
        }

        // form data
        FormData data = new FormData();
        data.top = new FormAttachment(0,10);
        data.left = new FormAttachment(0,10);
        data.right = new FormAttachment(100,-10);
        lblDescription.setLayoutData(data);

        // form data
        data = new FormData();
        // The table starts a fixed 30 pixels from the top instead of attaching to the label,
        // leaving that band for the one-line instruction label.
        data.top = new FormAttachment(0,30);
        data.left = new FormAttachment(0,10);
        data.right = new FormAttachment(100,-10);
        data.bottom = new FormAttachment(100,-10);
        tblRequiredCheckboxValue.setLayoutData(data);

        Utils.changeStyles(comp);

    }

    /*--------------------------------------------------------------------------
    | Utility Methods
    \-------------------------------------------------------------------------*/

    /**
     * This method determines which icon to show for the last selected row.
     * @param table the table object
     * @param lastSelectedTableItem the last selected table item object.
     * @param editors the editors to corespond with the last selected item.
     */
    private Image determineIconToShowForLastSelectedRow(Table table, TableItem lastSelectedTableItem, TableEditor [] editors) {

        // initialize vars
        boolean showAsterisk = false;

        // if we are dealing with the last row
        TableItem item = table.getItem(table.getItemCount()-1);
        // Only the table's final row can get the new-row icon. It gets it when it is the row being
        // left and no Text editor holds text once trimmed; any other row, or a final row with
        // text, gets the blank icon. Example: leaving the last row with only spaces typed gives
        // the new-row icon, while typing ab gives the blank icon.
        if (item == lastSelectedTableItem) {
            showAsterisk = true;
            // if a value is entered then we are in edit mode
            if (editors != null) {
                // Editors that are not Text, such as the field-type Combo and the required Label,
                // are skipped, so a Combo value alone does not clear the new-row marker.
                for (int i = 0; i < editors.length; i ++) {
                    TableEditor editor = editors[i];
                    Control editorControl = editor.getEditor();
                    if (editorControl instanceof Text) {
                        Text text = (Text) editorControl;
                        if (text.getText().trim().length() > 0) {
                            showAsterisk = false;
                            break;
                        }
                    }
                }
            }
        }

        // get icon to return
        if (showAsterisk) {
            return ImageManager.imgTableRowNew16;
        } else {
            return ImageManager.imgTableRowBlank16;
        }

    }

    /**
     * This method determines if directional movement within the table has been invoked.
     * @param keyCode the key code.
     * @param myIndex the column index (cell)
     */
    private void determineIfDirectionalTableMovementForFieldTypeTable(int keyCode, int myIndex) {
        // Up and down arrows move the selection one row, staying within bounds, and rebuild the
        // editors on the new row. Other keys, and moves past the first or last row, do nothing.
        // Example: with 3 rows and row 2 selected, Down is ignored and Up selects row 1.
        if (keyCode == SWT.ARROW_UP) {
            int idx = tblFieldType.getSelectionIndex();
            if (idx > 0) {
                tblFieldType.setSelection(idx-1);
                showFieldTypeItem();
            }
        } else if (keyCode == SWT.ARROW_DOWN) {
            int idx = tblFieldType.getSelectionIndex();
            if (idx < (tblFieldType.getItemCount()-1)) {
                tblFieldType.setSelection(idx+1);
                showFieldTypeItem();
            }
        }
    }

    /**
     * This method determines if directional movement within the table has been invoked.
     * @param keyCode the key code.
     * @param myIndex the column index (cell)
     */
    private void determineIfDirectionalTableMovementForPatternTable(int keyCode, int myIndex) {
        // Same bounded one-row movement for the pattern table. showPatternItem disposes the Text
        // whose key listener triggered this call and builds fresh editors on the new row.
        if (keyCode == SWT.ARROW_UP) {
            int idx = tblPattern.getSelectionIndex();
            if (idx > 0) {
                tblPattern.setSelection(idx-1);
                showPatternItem();
            }
        } else if (keyCode == SWT.ARROW_DOWN) {
            int idx = tblPattern.getSelectionIndex();
            if (idx < (tblPattern.getItemCount()-1)) {
                tblPattern.setSelection(idx+1);
                showPatternItem();
            }
        }
    }

    /**
     * This method determines if directional movement within the table has been invoked.
     * @param keyCode the key code.
     * @param myIndex the column index (cell)
     */
    private void determineIfDirectionalTableMovementForRequiredCheckboxValueTable(int keyCode, int myIndex) {
        // Same movement for the required table. The rebuilt Label on the new row again hides that
        // row's column 2 value.
        if (keyCode == SWT.ARROW_UP) {
            int idx = tblRequiredCheckboxValue.getSelectionIndex();
            if (idx > 0) {
                tblRequiredCheckboxValue.setSelection(idx-1);
                showRequiredCheckboxValueItem();
            }
        } else if (keyCode == SWT.ARROW_DOWN) {
            int idx = tblRequiredCheckboxValue.getSelectionIndex();
            if (idx < (tblRequiredCheckboxValue.getItemCount()-1)) {
                tblRequiredCheckboxValue.setSelection(idx+1);
                showRequiredCheckboxValueItem();
            }
        }
    }

    /**
     * This method determines if directional movement within the table has been invoked.
     * @param keyCode the key code.
     * @param myIndex the column index (cell)
     */
    private void determineIfDirectionalTableMovementForConstantValueTable(int keyCode, int myIndex) {
        // Same movement for the constant value table. Its bounds come from getItemCount, so a row
        // just appended by the new-row check is reachable with Down.
        if (keyCode == SWT.ARROW_UP) {
            int idx = tblConstantValue.getSelectionIndex();
            if (idx > 0) {
                tblConstantValue.setSelection(idx-1);
                showConstantValueItem();
            }
        } else if (keyCode == SWT.ARROW_DOWN) {
            int idx = tblConstantValue.getSelectionIndex();
            if (idx < (tblConstantValue.getItemCount()-1)) {
                tblConstantValue.setSelection(idx+1);
                showConstantValueItem();
            }
        }
    }

    /**
     * This method determines if a new row is to be created.
     */
    private void determineIfNewRowIsToBeCreatedForFieldTypeTable() {
        // A row is appended only while the selected row is the last one and at least one Text
        // editor holds text; unlike the icon check, spaces count here. The new row becomes the
        // last row, so later key presses on the same row add nothing more. Example: 4 rows, row 3
        // selected, typing x appends row 4; on the next key press 3 is no longer the last index
        // and nothing is added.
        boolean showNextRow = false;
        int idx = tblFieldType.getSelectionIndex();
        if (idx == tblFieldType.getItemCount()-1 && fieldTypeEditors != null) {
            for (int i = 0; i < fieldTypeEditors.length; i ++) {
                TableEditor editor = fieldTypeEditors[i];
                Control editorControl = editor.getEditor();
                if (editorControl instanceof Text) {
                    Text text = (Text) editorControl;
                    if (text.getText().length() > 0) {
                        showNextRow = true;
                        break;
                    }
                }
            }
        }
        if (showNextRow) {
            // The appended row gets the new-row icon and empty cells. It is not selected, so the
            // editors stay on the current row.
            TableItem item = new TableItem(tblFieldType, SWT.NONE);
            item.setImage(0, ImageManager.imgTableRowNew16);
        }
    }

    /**
     * This method determines if a new row is to be created.
     */
    private void determineIfNewRowIsToBeCreatedForPatternTable() {
        // Same rule for patterns: typing into either Text editor of the last row appends a single
        // new row.
        boolean showNextRow = false;
        int idx = tblPattern.getSelectionIndex();
        if (idx == tblPattern.getItemCount()-1 && patternEditors != null) {
            for (int i = 0; i < patternEditors.length; i ++) {
                TableEditor editor = patternEditors[i];
                Control editorControl = editor.getEditor();
                if (editorControl instanceof Text) {
                    Text text = (Text) editorControl;
                    if (text.getText().length() > 0) {
                        showNextRow = true;
                        break;
                    }
                }
            }
        }
        if (showNextRow) {
            TableItem item = new TableItem(tblPattern, SWT.NONE);
            item.setImage(0, ImageManager.imgTableRowNew16);
        }
    }

    /**
     * This method determines if a new row is to be created.
     */
    private void determineIfNewRowIsToBeCreatedForRequiredCheckboxValueTable() {
        boolean showNextRow = false;
        int idx = tblRequiredCheckboxValue.getSelectionIndex();
        if (idx == tblRequiredCheckboxValue.getItemCount()-1 && requiredCheckboxValueEditors != null) {
            for (int i = 0; i < requiredCheckboxValueEditors.length; i ++) {
                TableEditor editor = requiredCheckboxValueEditors[i];
                Control editorControl = editor.getEditor();
                if (editorControl instanceof Text) {
                    Text text = (Text) editorControl;
                    if (text.getText().length() > 0) {
                        showNextRow = true;
                        break;
                    }
                }else if (editorControl instanceof Label) {
                    Label lbl = (Label) editorControl;
                    if (lbl.getText().length() > 0) {
                        showNextRow = true;
                        break;
                    }
                }
            }
        }
        if (showNextRow) {
            TableItem item = new TableItem(tblRequiredCheckboxValue, SWT.NONE);
            item.setImage(0, ImageManager.imgTableRowNew16);
            // Column 2 of the new row is painted white, the same background as the Label editor
            // that covers it once the row is selected.
            item.setBackground(2, Session.getWhite());
        }
    }

    /**
     * This method determines if a new row is to be created.
     */
    private void determineIfNewRowIsToBeCreatedForConstantValueTable() {
        // Same rule for constant values: text in either editor of the last row appends one row
        // with the new-row icon.
        boolean showNextRow = false;
        int idx = tblConstantValue.getSelectionIndex();
        if (idx == tblConstantValue.getItemCount()-1 && constantValueEditors != null) {
            for (int i = 0; i < constantValueEditors.length; i ++) {
                TableEditor editor = constantValueEditors[i];
                Control editorControl = editor.getEditor();
                if (editorControl instanceof Text) {
                    Text text = (Text) editorControl;
                    if (text.getText().length() > 0) {
                        showNextRow = true;
                        break;
                    }
                }
            }
        }
        if (showNextRow) {
            TableItem item = new TableItem(tblConstantValue, SWT.NONE);
            item.setImage(0, ImageManager.imgTableRowNew16);
        }
    }

    /**
     * This method converts a java registry compatible string with delimiters
     * into a hashmap.
     * @param s the java registry compatible string.
     * @return the converted hashmap.
     */
    private static HashMap prefsStringToHashMap(String s) {

        // initialize vars
        HashMap retVal = new HashMap();

        // process the string: pairs end with char 31, key and value are split by char 30
        while (true) {
            // Each pass cuts one terminated pair off the front. Example, writing T for char 31 and
            // S for char 30: aSbTcSd yields a=b after one pass with cSd left, then the else branch
            // adds c=d. A trailing T leaves an empty remainder and ends the loop, and an empty
            // input yields an empty map.
            if (s.indexOf(31) != -1) {
                String pair = s.substring(0, s.indexOf(31));
                s = s.substring(s.indexOf(31)+1);
                // A pair without char 30 makes indexOf return -1, and substring then throws
                // StringIndexOutOfBoundsException to the caller. Only the first char 30 splits, so
                // a value may contain more of them. A repeated key keeps its last value.
                String key = pair.substring(0, pair.indexOf(30));
                String value = pair.substring(pair.indexOf(30)+1);
                retVal.put(key, value);
                if (s.length() == 0 || s.equals("")) break;
            } else {
                String pair = s;
                if (pair.length() != 0) {
                    String key = pair.substring(0, pair.indexOf(30));
                    String value = pair.substring(pair.indexOf(30)+1);
                    retVal.put(key, value);
                }
                break;
            }
        }

        // return
        return retVal;

    }

    /**
     * This method saves the fields.
     */
    private void doSave() {

        // get the registry pointer
        Preferences prefs = Preferences.of("/bridgegate/client/4.0/quick_add");

        // available columns
        if (availableColumnsModified) {
            // The list is rebuilt from every checkbox in this fixed order, not the on-screen
            // order, and that insertion order becomes QFAD's column order. A null or disposed
            // checkbox counts as unticked.
            LinkedHashMap selectedColumns = new LinkedHashMap();
            if (chkAvailableColumn_Name != null && !chkAvailableColumn_Name.isDisposed() && chkAvailableColumn_Name.getSelection())
                selectedColumns.put(LocalizedText.getLocalizedString(""), Text.class);
            if (chkAvailableColumn_Description != null && !chkAvailableColumn_Description.isDisposed() && chkAvailableColumn_Description.getSelection())
                selectedColumns.put(LocalizedText.getLocalizedString(""), Text.class);
            if (chkAvailableColumn_Type != null && !chkAvailableColumn_Type.isDisposed() && chkAvailableColumn_Type.getSelection())
                selectedColumns.put(LocalizedText.getLocalizedString(""), Combo.class);
            if (chkAvailableColumn_Length != null && !chkAvailableColumn_Length.isDisposed() && chkAvailableColumn_Length.getSelection())
                selectedColumns.put(LocalizedText.getLocalizedString("LBL_LENGTH"), Text.class);
            // Each column name is stored with an editor class, the same pattern as the rule-table
            // maps here: Text, Combo or Button, and for the pattern column ElipseComposite.
            if (chkAvailableColumn_Pattern != null && !chkAvailableColumn_Pattern.isDisposed() && chkAvailableColumn_Pattern.getSelection())
                selectedColumns.put(LocalizedText.getLocalizedString("LBL_PATTERN"), ElipseComposite.class);
            if (chkAvailableColumn_ConstantValue != null && !chkAvailableColumn_ConstantValue.isDisposed() && chkAvailableColumn_ConstantValue.getSelection())
                selectedColumns.put(LocalizedText.getLocalizedString("LBL_CONST_VAL"), Text.class);
            if (chkAvailableColumn_Required != null && !chkAvailableColumn_Required.isDisposed() && chkAvailableColumn_Required.getSelection())
                selectedColumns.put(LocalizedText.getLocalizedString("LBL_REQUIRED"), Button.class);
            if (chkAvailableColumn_MinimumLength != null && !chkAvailableColumn_MinimumLength.isDisposed() && chkAvailableColumn_MinimumLength.getSelection())
                selectedColumns.put(LocalizedText.getLocalizedString("LBL_MIN_LENGTH"), Text.class);
            if (chkAvailableColumn_MaximumLength != null && !chkAvailableColumn_MaximumLength.isDisposed() && chkAvailableColumn_MaximumLength.getSelection())
                selectedColumns.put(LocalizedText.getLocalizedString("LBL_MAX_LENGTH"), Text.class);
            if (chkAvailableColumn_ConvertCase != null && !chkAvailableColumn_ConvertCase.isDisposed() && chkAvailableColumn_ConvertCase.getSelection())
                selectedColumns.put(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"), Combo.class);
            if (chkAvailableColumn_PadDir != null && !chkAvailableColumn_PadDir.isDisposed() && chkAvailableColumn_PadDir.getSelection())
                selectedColumns.put(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"), Combo.class);
            if (chkAvailableColumn_FillChar != null && !chkAvailableColumn_FillChar.isDisposed() && chkAvailableColumn_FillChar.getSelection())
                selectedColumns.put(LocalizedText.getLocalizedString("LBL_FILL_CHAR"), Combo.class);
            if (chkAvailableColumn_QuoteData != null && !chkAvailableColumn_QuoteData.isDisposed() && chkAvailableColumn_QuoteData.getSelection())
                selectedColumns.put(LocalizedText.getLocalizedString("BTN_QUOTE_DATA"), Button.class);
            if (chkAvailableColumn_TrimData != null && !chkAvailableColumn_TrimData.isDisposed() && chkAvailableColumn_TrimData.getSelection())
                selectedColumns.put(LocalizedText.getLocalizedString("BTN_TRIM_DATA"), Button.class);
            if (chkAvailableColumn_URLEncodeData != null && !chkAvailableColumn_URLEncodeData.isDisposed() && chkAvailableColumn_URLEncodeData.getSelection())
                selectedColumns.put(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"), Button.class);
            if (chkAvailableColumn_SuppressDelimiter != null && !chkAvailableColumn_SuppressDelimiter.isDisposed() && chkAvailableColumn_SuppressDelimiter.getSelection())
                selectedColumns.put(LocalizedText.getLocalizedString("BTN_SUPP_FLD_DELIM_THAT_IMMED_FOLLOWS_FLD"), Button.class);
            if (chkAvailableColumn_AddToWFSession != null && !chkAvailableColumn_AddToWFSession.isDisposed() && chkAvailableColumn_AddToWFSession.getSelection())
                selectedColumns.put(LocalizedText.getLocalizedString("BTN_ADD_TO_WF_SESSION"), Text.class);
            if (chkAvailableColumn_Precision != null && !chkAvailableColumn_Precision.isDisposed() && chkAvailableColumn_Precision.getSelection())
                selectedColumns.put(LocalizedText.getLocalizedString("LBL_PRECISION"), Text.class);
            if(chkAvailableColumn_HL7_Type !=null && !chkAvailableColumn_HL7_Type.isDisposed() && chkAvailableColumn_HL7_Type.getSelection())
                selectedColumns.put(LocalizedText.getLocalizedString("LBL_HL7_DATA_TYPE"), Combo.class);

            // save available columns to main screen
            QFAD.deleteAllItems();
            // deleteAllItems has just emptied QFAD's table. The metadata is then replaced and the
            // columns rebuilt, so saving a changed column set leaves QFAD with no rows.
            QFAD.columnMetaData.clear();
            QFAD.columnMetaData.putAll(selectedColumns);
            QFAD.createTableColumns();

            // persist values
            String columns = "";
            // Column names are joined in selectedColumns order and stored under a key chosen by
            // template type. Any type other than inbound_templates is stored under the outbound
            // key.
            Iterator it = selectedColumns.keySet().iterator();
            while (it.hasNext()) {
                String columnName = (String) it.next();
                columns += columnName + "";
            }
            if ("inbound_templates".equals(QFAD.templateType)) {
                prefs.put("AVAILABLE_COLUMNS_INBOUND", columns);
            } else {
                prefs.put("AVAILABLE_COLUMNS_OUTBOUND", columns);
            }

        }

        // field types
        String fTypes = "";
        // Rows with an empty key or value are skipped, which drops the trailing blank row, and
        // keys are lowercased. The value is the localized name shown in the Combo, converted back
        // by LocalizedText.getGUIKey, the reverse of what populateFieldTypeTab applies.
        TableItem[] items = tblFieldType.getItems();
        for (int i = 0; i < items.length; i++) {
            TableItem item = items[i];
            String key = item.getText(1);
            String value = item.getText(2);
            if (key.length() > 0 && value.length() > 0) {
                fTypes += key.toLowerCase() + "" + LocalizedText.getGUIKey(value) + "";
            }
        }
        // Each put replaces the whole stored string, so rows deleted from the table also disappear
        // from preferences.
        prefs.put("FIELD_TYPES", fTypes);

        // patterns
        String patterns = "";
        // Patterns are saved with lowercased keys and the pattern text as typed. Rows with an
        // empty key or pattern are dropped.
        items = tblPattern.getItems();
        for (int i = 0; i < items.length; i++) {
            TableItem item = items[i];
            String key = item.getText(1);
            String value = item.getText(2);
            if (key.length() > 0 && value.length() > 0) {
                patterns += key.toLowerCase() + "" + value + "";
            }
        }
        prefs.put("DATE_FORMATS", patterns);

        // constant values
        String constants = "";
        // Constant values follow the same rule: lowercased key, value as typed, and incomplete
        // rows skipped.
        items = tblConstantValue.getItems();
        for (int i = 0; i < items.length; i++) {
            TableItem item = items[i];
            String key = item.getText(1);
            String value = item.getText(2);
            if (key.length() > 0 && value.length() > 0) {
                constants += key.toLowerCase() + "" + value + "";
            }
        }
        prefs.put("CONSTANT_VALUES", constants);

        // required values
        String required = "";
        // Required values follow the same rule, so a row whose column 2 is empty is not stored.
        items = tblRequiredCheckboxValue.getItems();
        for (int i = 0; i < items.length; i++) {
            TableItem item = items[i];
            String key = item.getText(1);
            String value = item.getText(2);
            if (key.length() > 0 && value.length() > 0) {
                required += key.toLowerCase() + "" + value + "";
            }
        }
        prefs.put("REQUIRED_FORMATS", required);

    }

    /**
     * This method loads general java registry settings into memory.
     */
    private void loadJavaRegistry() {

        // get the registry pointer
        Preferences prefs = Preferences.of("/bridgegate/client/4.0/quick_add");

        // date formats
        String dates = prefs.get("DATE_FORMATS", null);
        // When a key is absent, a default string is built and written back at once. Later reads
        // then find it even if this dialog is closed without Done.
        if (dates == null) {
            dates = "";
            dates += "";
            dates += "";
            dates += "";
            dates += "";
            dates += "";
            dates += "";
            dates += "";
            dates += "";
            prefs.put("DATE_FORMATS", dates);
        }
        // The map is parsed from the same string that was just read or written, so the table and
        // preferences start in agreement.
        dateFormats = prefsStringToHashMap(dates);

        // constants
        String constants = prefs.get("CONSTANT_VALUES", null);
        // Constants have no non-empty default. An absent key is stored as an empty string and
        // parses to an empty map.
        if (constants == null) {
            constants = "";
            prefs.put("CONSTANT_VALUES", constants);
        }
        constantValues = prefsStringToHashMap(constants);

        // required
        String required = prefs.get("REQUIRED_FORMATS", null);
        if (required == null) {
            required = "";
            required += "";
            required += "";
            required += "";
            prefs.put("REQUIRED_FORMATS", required);
        }
        requiredCheckboxValues = prefsStringToHashMap(required);

        // data types
        String fTypes = prefs.get("FIELD_TYPES", null);
        // The default field-type values come from LocalizedText.getLocalizedString of the type
        // keys DATE, FLOAT, INTEGER and ALPHA.
        if (fTypes == null) {
            fTypes  = "" + LocalizedText.getLocalizedString("DATE") + "";
            fTypes += "" + LocalizedText.getLocalizedString("DATE") + "";
            fTypes += "" + LocalizedText.getLocalizedString("FLOAT") + "";
            fTypes += "" + LocalizedText.getLocalizedString("INTEGER") + "";
            fTypes += "" + LocalizedText.getLocalizedString("INTEGER") + "";
            fTypes += "" + LocalizedText.getLocalizedString("DATE") + "";
            fTypes += "" + LocalizedText.getLocalizedString("INTEGER") + "";
            fTypes += "" + LocalizedText.getLocalizedString("ALPHA") + "";
            fTypes += "" + LocalizedText.getLocalizedString("INTEGER") + "";
            fTypes += "" + LocalizedText.getLocalizedString("ALPHA") + "";
        }
        // Unlike the other keys, FIELD_TYPES is written back even when it was already present.
        prefs.put("FIELD_TYPES", fTypes);
        // The checks below append entries to fTypes only after fieldTypes has been parsed. Those
        // entries are therefore missing from the map and from this session's table; the second put
        // stores them, and they load the next time the dialog opens.
        fieldTypes = prefsStringToHashMap(fTypes);
        if (fieldTypes.get("") == null) {
            fTypes += "" + LocalizedText.getLocalizedString("DATE") + "";
        }
        if (fieldTypes.get("") == null) {
            fTypes += "" + LocalizedText.getLocalizedString("INTEGER") + "";
        }
        if (fieldTypes.get("") == null) {
            fTypes += "" + LocalizedText.getLocalizedString("ALPHA") + "";
        }
        if (fieldTypes.get("9") == null) {
            fTypes += "" + LocalizedText.getLocalizedString("INTEGER") + "";
            fTypes += "" + LocalizedText.getLocalizedString("ALPHA") + "";
        }
        prefs.put("FIELD_TYPES", fTypes);

        // hl7 data types
        String hl7Types = prefs.get("HL7_DATA_TYPES", null);
        // HL7 types are computed only when none are stored. The data type version comes from the
        // inbound or outbound DataProvider according to QFAD.templateType. The result is only
        // written to preferences; this class keeps no map of it.
        if (hl7Types == null) {
            String dataTypeVersion = null;
            if ("inbound_templates".equals(QFAD.templateType)){
                dataTypeVersion = DataProvider.getDataTypeVersion();
            }else{
                dataTypeVersion = com.norsalor.bridgegate.gui.screen.outbound.DataProvider.getDataTypeVersion();
            }
            if(dataTypeVersion != null){
                try{
                    List<HL7DataTypes> dts = Utils.retrieveHL7DataTypes(dataTypeVersion);
                    for(int i = 0; i < dts.size(); i++){
                        HL7DataTypes dt = dts.get(i);
                        // Each code becomes one pair, with the lowercased code as key and the
                        // uppercased code as value. Example: code ab gives key ab and value AB.
                        if(hl7Types == null){
                            hl7Types = dt.getDataTypeCode().toLowerCase() + "" + 
                                    dt.getDataTypeCode().toUpperCase() + "";
                        }else{
                            hl7Types += dt.getDataTypeCode().toLowerCase() + "" +
                                    dt.getDataTypeCode().toUpperCase() + "";
                        }
                    }
                }catch(Exception ex){
                    // A failure partway keeps the pairs built so far. The stack trace is printed,
                    // and the partial string is still stored below.
                    ex.printStackTrace();
                }
            }
        }
        // Nothing is stored when no version was available or no code was added, so the lookup runs
        // again the next time the dialog opens.
        if(hl7Types != null){
             prefs.put("HL7_DATA_TYPES", hl7Types);
        }
    }



    /**
     * This method adds a row to the data grid.
     */
    private void doAdd() {

        // The tab index picks the table, and indexes 0 and 1 fall through with no action. A blank
        // row is appended at the end, selected, and made the last-selected row before its editors
        // are built.
        int index = tabFolder.getSelectionIndex();
        if (index == 2) {
            TableItem item = new TableItem(tblFieldType, SWT.NONE);
            item.setImage(0, ImageManager.imgTableRowBlank16);
            tblFieldType.setSelection(new TableItem[] {item});
            lastSelectedFieldTypeItem = item;
            showFieldTypeItem();
        } else if (index == 3) {
            TableItem item = new TableItem(tblPattern, SWT.NONE);
            item.setImage(0, ImageManager.imgTableRowBlank16);
            tblPattern.setSelection(new TableItem[] {item});
            lastSelectedPatternItem = item;
            showPatternItem();
        } else if (index == 4) {
            TableItem item = new TableItem(tblConstantValue, SWT.NONE);
            item.setImage(0, ImageManager.imgTableRowBlank16);
            tblConstantValue.setSelection(new TableItem[] {item});
            lastSelectedConstantValueItem = item;
            showConstantValueItem();
        } else if (index == 5) {
            TableItem item = new TableItem(tblRequiredCheckboxValue, SWT.NONE);
            item.setImage(0, ImageManager.imgTableRowBlank16);
            tblRequiredCheckboxValue.setSelection(new TableItem[] {item});
            lastSelectedRequiredCheckboxValueItem = item;
            showRequiredCheckboxValueItem();
        }
    }

    /**
     * This method deletes a row from the data grid.
     */
    private void doDelete() {
        // Removes the row that last held the editors, then selects row 0. If the table is now
        // empty, a fresh blank row is created so the show method still has a selection. Example:
        // with 3 rows and row 2 holding the editors, rows 0 and 1 remain and the editors move to
        // row 0.
        int index = tabFolder.getSelectionIndex();
        if (index == 2) {
            // The field briefly points at a disposed row. Both branches reassign it before
            // showFieldTypeItem reads it for the icon update.
            if (lastSelectedFieldTypeItem != null) lastSelectedFieldTypeItem.dispose();
             if (tblFieldType.getItemCount() == 0) {
                TableItem item = new TableItem(tblFieldType, SWT.NONE);
                item.setImage(0, ImageManager.imgTableRowBlank16);
                tblFieldType.select(0);
                lastSelectedFieldTypeItem = item;
                showFieldTypeItem();
            } else {
                tblFieldType.select(0);
                lastSelectedFieldTypeItem = tblFieldType.getItem(0);
                showFieldTypeItem();
            }
        } else if  (index == 3) {
            // Same delete flow for patterns: dispose the row with the editors, then select row 0
            // or a new blank row.
            if (lastSelectedPatternItem != null) lastSelectedPatternItem.dispose();
            if (tblPattern.getItemCount() == 0) {
                TableItem item = new TableItem(tblPattern, SWT.NONE);
                item.setImage(0, ImageManager.imgTableRowBlank16);
                tblPattern.select(0);
                lastSelectedPatternItem = item;
                showPatternItem();
            } else {
                tblPattern.select(0);
                lastSelectedPatternItem = tblPattern.getItem(0);
                showPatternItem();
            }
        } else if (index == 4) {
            // Same flow for constant values. The reassignment before showConstantValueItem keeps
            // the icon update off the disposed row.
            if (lastSelectedConstantValueItem != null) lastSelectedConstantValueItem.dispose();
            if (tblConstantValue.getItemCount() == 0) {
                TableItem item = new TableItem(tblConstantValue, SWT.NONE);
                item.setImage(0, ImageManager.imgTableRowBlank16);
                tblConstantValue.select(0);
                lastSelectedConstantValueItem = item;
                showConstantValueItem();
            } else {
                tblConstantValue.select(0);
                lastSelectedConstantValueItem = tblConstantValue.getItem(0);
                showConstantValueItem();
            }
        } else if (index == 5) {
            // Same flow for required values. The replacement row gets its Label and Text editors
            // from showRequiredCheckboxValueItem.
            if (lastSelectedRequiredCheckboxValueItem != null) lastSelectedRequiredCheckboxValueItem.dispose();
            if (tblRequiredCheckboxValue.getItemCount() == 0) {
                TableItem item = new TableItem(tblRequiredCheckboxValue, SWT.NONE);
                item.setImage(0, ImageManager.imgTableRowBlank16);
                tblRequiredCheckboxValue.select(0);
                lastSelectedRequiredCheckboxValueItem = item;
                showRequiredCheckboxValueItem();
            } else {
                tblRequiredCheckboxValue.select(0);
                lastSelectedRequiredCheckboxValueItem = tblRequiredCheckboxValue.getItem(0);
                showRequiredCheckboxValueItem();
            }
        }
    }

    /**
     * This method removes all items in the grid and adds one blank row.
     */
    private void doDeleteAll() {
        // removeAll drops every row, then one blank row is added, made current and selected, so
        // the table is never left empty. The last-selected field is set to the new row before the
        // show call, so the removed rows are not read.
        int index = tabFolder.getSelectionIndex();
        if (index == 2) {
            tblFieldType.removeAll();
            TableItem item = new TableItem(tblFieldType, SWT.NONE);
            item.setImage(0, ImageManager.imgTableRowBlank16);
            lastSelectedFieldTypeItem = item;
            tblFieldType.select(0);
            showFieldTypeItem();
        } else if (index == 3) {
            tblPattern.removeAll();
            TableItem item = new TableItem(tblPattern, SWT.NONE);
            item.setImage(0, ImageManager.imgTableRowBlank16);
            lastSelectedPatternItem = item;
            tblPattern.select(0);
            showPatternItem();
        } else if (index == 4) {
            tblConstantValue.removeAll();
            TableItem item = new TableItem(tblConstantValue, SWT.NONE);
            item.setImage(0, ImageManager.imgTableRowBlank16);
            lastSelectedConstantValueItem = item;
            tblConstantValue.select(0);
            showConstantValueItem();
        } else if (index == 5) {
            tblRequiredCheckboxValue.removeAll();
            TableItem item = new TableItem(tblRequiredCheckboxValue, SWT.NONE);
            item.setImage(0, ImageManager.imgTableRowBlank16);
            lastSelectedRequiredCheckboxValueItem = item;
            tblRequiredCheckboxValue.select(0);
            showRequiredCheckboxValueItem();
        }
    }

}
