/*
 * Builds an SWT editor for one inbound template field, the Field selected in the tree, as two
 * tabs: field properties and data validation rules. Each widget listener writes into that shared
 * Field object, mostly on focus loss or selection, and many also refresh the tree item's label or
 * image so the tree follows the edit. The constructor builds the properties tab first, then the
 * validation tab, and fills in values last. That order matters because filling in values runs
 * setEncodingOverrideSelection and setFieldTypeSelection, which touch widgets from both tabs.
 * Which rows appear and how they stack depends on the inbound format reported by InboundController
 * (fixed-length-like, HL7, NCPDP, EDI, JSON, multi-delimited). The bypass and contains value
 * tables mirror lists held on the Field, with code list entries merged in when the field has an
 * element id.
 */
package com.norsalor.bridgegate.gui.screen.inbound;

import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.DelimiterDialog;
import com.norsalor.bridgegate.gui.comp.QuickCodeSetAddDialog;
import com.norsalor.bridgegate.gui.comp.RegExHelpDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.save.InboundTemplateChanges;
import com.norsalor.bridgegate.gui.screen.save.MappingChanges;
import com.norsalor.bridgegate.gui.screen.template.DataDepotScreen;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.gui.utils.swtcalendar.SWTCalendarDialog;
import com.norsalor.bridgegate.gui.utils.swtcalendar.SWTCalendarEvent;
import com.norsalor.bridgegate.gui.utils.swtcalendar.SWTCalendarListener;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.edi.CodeListEntry;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7DocRepAccessor;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.validation.DataValidator;
import com.norsalor.util.EDIUtils;
import com.norsalor.util.GeneralUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class FieldScreen extends InboundScreenBase {

    /**
     * Display taken from the session; the sort listeners use it to build the wait and arrow
     * cursors.
     */
    Display display;
    /**
     * Shell taken from the session; it parents every message box opened by the listeners below.
     */
    Shell shell;
    /**
     * The Field being edited, assigned in showFieldProperties from DataProvider.getSelectedItem();
     * every listener reads and writes this one object.
     */
    Field field;
    /**
     * Tree node for the field, read from DataProvider in the constructor. Its parent and siblings
     * drive the duplicate-name check, calculateBegin and the repeating rules, and its text and
     * image are refreshed after edits.
     */
    TreeItem fieldTreeItem = null;
    Composite centerComposite;

    Label lblFieldType;
    Label lblBeginPosition;
    Label lblEndPosition;
    Label lblLength;
    Label lblPrecision;
    Label lblFieldId;
    Label lblElementId;

    Text txtBeginPosition;
    Text txtEndPosition;
    Text txtLength;
    Text txtPattern;
    Text txtPrecision;
    Text txtMapName;
    Text txtDescription;
    Text txtFieldNum;
    Text txtFieldId;
    Text txtElementId;

    Button btnPattern;
    Button btnRepeatableField;
    Button btnRepeatableElement;
    Button btnFieldId;

    Label lblRangeMin;
    Label lblRangeMax;
    Label lblMaxReps;
    Label lblRangeExpression;
    Label lblPattern;
    Label lblEncodingOverride;
    Label lblHL7DataType;
    Label lblMaxDate;
    Label lblMinDate;

    Combo cmbRangeType;
    Combo cmbFieldType;
    Combo cmbEncodingOverride;
    Combo cmbHL7DataType;

    Text txtRangeMin;
    Text txtRangeMax;
    Text txtMaxReps;
    Text txtRangeExpression;
    Text txtMinLength;
    Text txtMaxLength;
    Text txtMaxDate;
    Text txtMinDate;

    Button btnRangeExpressionHelp;
    Button btnMaxCalendar;
    Button btnMinCalendar;

    public Table tblRangeContains;
    public Table tblByPassValidation;
    Button btnRequired;
    Button btnRangeContainsAdd;
    Button btnRangeContainsAddMulti;
    Button btnRangeContainsModify;
    Button btnRangeContainsDelete;
    Button btnByPassValidation;
    Button btnByPassValidationAdd;
    Button btnByPassValidationAddMulti;
    Button btnByPassValidationModify;
    Button btnByPassValidationDelete;
    Label lblByPassFieldValidation;

    /**
     * Factory for HL7 document repositories, obtained when the screen is created, whatever the
     * format.
     */
    private IDocRepFactory hl7DRFactory = DocRepFactory.getHl7Factory();
    /**
     * Filled in by the constructor only for HL7 templates. It stays null if the lookup throws, and
     * is passed on when an HL7 data type change is saved.
     */
    private HL7DocRepAccessor hl7DRAccessor = null;
    /**
     * Shared formatter in the validator's date pattern, used by the calendar buttons to seed the
     * dialog and to write the picked date back; the focus listeners build their own local copies.
     */
    SimpleDateFormat formatDate = new SimpleDateFormat(DataValidator.dateFormat);

    /**
     * Builds the whole editor into the given sash. It prepares the HL7 accessor when needed, reads
     * the display and shell from the session, takes the selected tree item, fills a tab folder
     * with the properties and validation tabs, loads the field's values, and then adds a help pane
     * beside the tabs.
     */
    public FieldScreen(Tree tree, TreeItem selectedTreeItem, SashForm centerSash) {
        System.out.println("<FieldScreen> loading...");
        // ---------------------------------  ready HL7 system  ----------------------
        if(InboundController.isHL7() && hl7DRAccessor == null){
            // Any failure to get the repository is printed and otherwise ignored, so an HL7 screen
            // still opens with a null accessor.
            try {
                hl7DRAccessor = (HL7DocRepAccessor) hl7DRFactory.getDocRepository("25");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both attributes must already be in the session, since message boxes and cursors built
        // later depend on them.
        display = (Display) Session.getAttribute("DISPLAY");
        shell = (Shell) Session.getAttribute("SHELL");
        fieldTreeItem = DataProvider.getSelectedTreeItem();

        // One folder holds both tabs; showFieldProperties and showRulesProcessing each add one
        // TabItem to it.
        TabFolder tabFolder = new TabFolder(centerSash, SWT.TOP);


        // The order is required: showFieldProperties assigns field, which showRulesProcessing
        // reads for its range type list. populateFieldProps then reaches setFieldTypeSelection,
        // which uses btnByPassValidation and cmbRangeType from the second tab.
        showFieldProperties(tabFolder);
        showRulesProcessing(tabFolder);
        populateFieldProps();

        // JSON templates get their own help page and registry key; every other format shares the
        // general field page.
        String registryKey = "";
        if(InboundController.isJSON()){
            registryKey = "/bridgegate/client/4.0/inbound/FieldJSONScreen";
            Utils.createHelpScreen(centerSash, "/Workbench/screens/inbound/jsonfield.html", registryKey,true);    
        }
        else{
            registryKey = "/bridgegate/client/4.0/outbound/FieldScreen";
            Utils.createHelpScreen(centerSash, "/Workbench/screens/inbound/field.html", registryKey,true);
        }
        // The stored help pane size is a percentage, defaulting to "50". The tabs get the rest, so
        // a stored 30 gives weights 70 and 30.
        int y= Utils.getHelpScreenPosition(registryKey,"50");
        centerSash.setWeights(new int[] {100-y, y });

        // Styling runs last so it reaches every widget the tabs and help pane created.
        Utils.changeStyles(centerSash);
    }


    /**
     * Builds the properties tab. It creates each widget with its listener, then stacks them with
     * FormLayout according to the template format, and finally sets the repeating checkbox and
     * tree image from the field and its place in the tree.
     */
    private void showFieldProperties(TabFolder tabFolder) {
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText(LocalizedText.getLocalizedString("LBL_FLD_PROP"));
        tabItem.setImage(ImageManager.imgViewerIcon16);

        // Assigned here rather than in the constructor, so any code that reads field must run
        // after this method.
        field = (Field) DataProvider.getSelectedItem();

        // The content is scrollable and stretches to fill the tab, but it scrolls once the tab is
        // smaller than 380 by 175 pixels.
        ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        Composite centerComposite = new Composite(scroller, SWT.NONE);
        centerComposite.setLayout(new FormLayout());
        scroller.setContent(centerComposite);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        scroller.setMinWidth(380);
        scroller.setMinHeight(175);

        lblEncodingOverride = new Label(centerComposite, SWT.NONE);
        lblEncodingOverride.setText(LocalizedText.getLocalizedString("LBL_ENCODING_OVERRIDE"));
        // The override row is shown only for fixed-length-like formats whose template allows
        // encoding overrides per field; the same test decides the layout branch further down.
        lblEncodingOverride.setVisible(InboundController.isFixedLengthLike() && DataProvider.getOverrideEncodingAtFieldLevel());

        cmbEncodingOverride = new Combo(centerComposite, SWT.READ_ONLY | SWT.BORDER);
        // Index 0 is the localized SELECT entry, which setEncodingOverrideSelection turns into a
        // null override.
        cmbEncodingOverride.setItems(getOutEncodings());
        cmbEncodingOverride.select(0);
        cmbEncodingOverride.setVisible(InboundController.isFixedLengthLike() && DataProvider.getOverrideEncodingAtFieldLevel());
        // A selection change may set the field type directly (packed, zoned, bit flag) or fall
        // back to the field type combo; errors go to ExceptionScreen.
        cmbEncodingOverride.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                try {
                    setEncodingOverrideSelection();
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        lblFieldType = new Label(centerComposite, SWT.NONE);
        lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));

        cmbFieldType = new Combo(centerComposite, SWT.READ_ONLY | SWT.BORDER);
        // CONSTANT is removed from the choices, so an inbound field can't be given that type here.
        String[] fieldTypes = FieldType.removeFieldType(FieldType.getLocalizedFieldTypes(),LocalizedText.getLocalizedString("CONSTANT"));
        cmbFieldType.setItems(fieldTypes);
        cmbFieldType.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                try {
                    setFieldTypeSelection();
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // The HL7 data type row is created only for HL7 templates, so cmbHL7DataType and
        // lblHL7DataType stay null for other formats.
        if (InboundController.isHL7()) {
            lblHL7DataType = new Label(centerComposite, SWT.NONE);
            lblHL7DataType.setText(LocalizedText.getLocalizedString("LBL_HL7_DATA_TYPE") + ":");

            // Unlike the other combos this one is not read-only, so a type can be typed in as well
            // as picked; setHL7DataTypeSelection treats blank text as no type.
            cmbHL7DataType = new Combo(centerComposite, SWT.BORDER);
            cmbHL7DataType.setItems(DataProvider.getHL7DataTypeComboValues());
            cmbHL7DataType.select(0);

            cmbHL7DataType.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    // The stored type is read from the tree item's Field. A null Field leaves the
                    // compare string empty, so any non-empty choice counts as a change.
                    Field field = (Field)fieldTreeItem.getData();
                    String hl7DataType = "";
                    if(field != null){
                        hl7DataType = field.getHl7DataType();
                    }
                    //              -------   here is where we do the reconciling
                    if(!cmbHL7DataType.getText().equalsIgnoreCase(hl7DataType)){
                        //we are now changing the HL7 Data Type in the Field Screen (float, string, etc.)
                        MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
                        box.setText(LocalizedText.getLocalizedString("BOX_HL7_DATA_TYPE_CHANGE_HEADER"));
                        box.setMessage(LocalizedText.getLocalizedString("BOX_HL7_DATA_TYPE_CHANGE_WARNING"));
                        int ok = box.open();
                        // The change is saved only when the user
                        // confirms and the field does not sit under a FieldGroup. Otherwise the
                        // combo reverts to the field's stored HL7 data type.
                        if(ok == SWT.OK && !(fieldTreeItem.getParentItem().getData() instanceof FieldGroup)){
                            saveHL7DataTypeSelectionFocusLost(cmbHL7DataType, field, fieldTreeItem, hl7DRAccessor);
                        }
                        else{
                            // On cancel, or when the field sits inside a FieldGroup, the combo
                            // shows the stored type again; a null stored type leaves the new text
                            // in place.
                            if(hl7DataType != null){
                                cmbHL7DataType.setText(hl7DataType);
                            }
                        }
                    }
                    else{
                        // Same type as stored: only the field's value is rewritten, with SELECT,
                        // the empty entry or blank text becoming null.
                        setHL7DataTypeSelection();
                    }
                }
            });
            // Every key press on the HL7 combo is handed to Utils.ignoreMouseWheel, and any error
            // it throws goes to ExceptionScreen.
            cmbHL7DataType.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent event) {
                    try {
                        Utils.ignoreMouseWheel(event);
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }
        // With a per-field encoding override the type combo is hidden and the override combo takes
        // its place and label. A packed, zoned or bit flag choice there also sets the field type.
        if (DataProvider.getOverrideEncodingAtFieldLevel() && InboundController.isFixedLengthLike()) {
            lblFieldType.setVisible(false);
            cmbFieldType.setVisible(false);
            lblEncodingOverride.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
        }
        Label lblMapName = new Label(centerComposite, SWT.NONE);
        lblMapName.setText(LocalizedText.getLocalizedString("LBL_FLD_NM"));

        txtMapName = new Text(centerComposite, SWT.BORDER);
        // On focus loss the name is first checked against the other Field siblings, ignoring case.
        // A clash shows an error, clears both name and description and returns before anything is
        // saved. An exception in the check is printed and the save below still runs.
        txtMapName.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                try {
                    TreeItem parentItem = fieldTreeItem.getParentItem();
                    TreeItem[] siblings = parentItem.getItems();
                    for (int i = 0; i < siblings.length; i++) {
                        // The field's own node is skipped, so keeping the current name is never
                        // reported as a duplicate.
                        TreeItem sibling = siblings[i];
                        if (sibling == fieldTreeItem)
                            continue;
                        if (sibling.getData() instanceof Field) {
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
                try {
                    // Second step: an empty name is replaced by a generated name when the parent
                    // node holds a Record, otherwise by the localized UNNAMED text.
                    String oldName = field.getMapName();
                    String newName = txtMapName.getText();
                    if (newName.equals("")) {
                        TreeItem parentItem = fieldTreeItem.getParentItem();
                        if (parentItem != null && parentItem.getData() instanceof com.norsalor.bridgegate.Record) {
                            newName = InboundController.createNewFieldName(parentItem);
                        } else {
                            newName = LocalizedText.getLocalizedString("UNNAMED");
                        }
                    }

                    // A rename is logged for saving only when there was an old name and it differs
                    // from the text as typed, before uppercasing. The MAPPING_CHANGES entry is
                    // created on first use and the change is filed under the selected template and
                    // the record parent path.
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
                    // Names are stored in upper case and the box is rewritten to match, so typing
                    // "amount" stores and shows "AMOUNT".
                    field.setMapName(newName.toUpperCase());
                    txtMapName.setText(field.getMapName());
                    // While the description still starts with the UNNAMED text it follows the
                    // name, so naming a new field also describes it.
                    if (txtDescription.getText().startsWith(LocalizedText.getLocalizedString("UNNAMED"))) {
                        field.setDescr(txtMapName.getText());
                        txtDescription.setText(txtMapName.getText());
                    }
                    fieldTreeItem.setText(field.toString());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });

        Label lblDescription = new Label(centerComposite, SWT.NONE);
        lblDescription.setText(LocalizedText.getLocalizedString("LBL_DESC"));

        txtDescription = new Text(centerComposite, SWT.BORDER);
        // An empty description is stored as the localized UNNAMED text, which also lets the map
        // name listener go on overwriting it.
        txtDescription.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                try {
                    String desc = txtDescription.getText();
                    if (desc.equals(""))
                        desc = LocalizedText.getLocalizedString("UNNAMED");
                    field.setDescr(desc);
                    fieldTreeItem.setText(field.toString());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // The pattern row starts disabled; populateFieldProps and setFieldTypeSelection enable it
        // only for DATE fields.
        lblPattern = new Label(centerComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
        lblPattern.setEnabled(false);

        txtPattern = new Text(centerComposite, SWT.BORDER);
        txtPattern.setEnabled(false);
        // Saves the pattern. For FIXED_LENGTH data with an empty length box it fills the length
        // with the pattern's character count, so "yyyyMMdd" gives 8. The Field gets that length
        // only when the length box later loses focus.
        txtPattern.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                try {
                    field.setPattern(txtPattern.getText());
                    if (DataProvider.getDataType().equals("FIXED_LENGTH") && txtLength.getText().length() == 0)
                        txtLength.setText("" + txtPattern.getText().length());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // The "..." button opens the date pattern builder on txtPattern in inbound field mode; it
        // is enabled together with the pattern box.
        btnPattern = new Button(centerComposite, SWT.PUSH);
        btnPattern.setText("...");
        btnPattern.setEnabled(false);
        btnPattern.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                try {
                    new DatePatternBuilderDialog(txtPattern, DatePatternBuilderDialog.INBOUND_FIELD, null);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // Precision is enabled only for FLOAT, INTEGER, PACKED_INT and ZONED_INT, by
        // populateFieldProps, setFieldTypeSelection and setEncodingOverrideSelection.
        lblPrecision = new Label(centerComposite, SWT.NONE);
        lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION"));
        lblPrecision.setEnabled(false);

        txtPrecision = new Text(centerComposite, SWT.BORDER);
        txtPrecision.setEnabled(false);
        // Nine digits keeps any typed number under Integer.MAX_VALUE (999,999,999 at most), so the
        // parseInt calls below can't overflow.
        txtPrecision.setTextLimit(9);
        txtPrecision.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                // Each key press is first checked by Utils.checkInteger; the same filter guards
                // the length, position, min/max length and repetition boxes.
                Utils.checkInteger(evt);
            }
        });

        txtPrecision.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                try {
                    field.setPrecision(txtPrecision.getText());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // Length and position rows exist for every format but are visible only for
        // fixed-length-like layouts.
        lblLength = new Label(centerComposite, SWT.NONE);
        lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
        lblLength.setVisible(InboundController.isFixedLengthLike());

        txtLength = new Text(centerComposite, SWT.BORDER);
        txtLength.setVisible(InboundController.isFixedLengthLike());
        txtLength.setTextLimit(9);
        txtLength.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });

        // Checks and stores the length, then recomputes begin and end. PACKED_INT allows 0 to 7
        // and ZONED_INT 0 to 19; a value outside is replaced by the maximum, so 9 on a packed
        // field becomes 7. Text that won't parse, including an empty box, shows an error, resets
        // to "0" and takes focus back.
        txtLength.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                int intLength;
                try {
                    intLength = Integer.parseInt(txtLength.getText());
                    String fieldType = cmbFieldType.getText();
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
                    field.setLength(txtLength.getText());
                    // Begin is the sum of the earlier sibling lengths plus one, and end is begin +
                    // length - 1: begin 11 with length 5 gives end 15.
                    txtBeginPosition.setText(calculateBegin());
                    String begin = txtBeginPosition.getText();
                    String length = txtLength.getText();
                    if (begin != null && length != null && begin.length() > 0 && length.length() > 0)
                        txtEndPosition.setText("" + (Integer.parseInt(begin.trim()) + Integer.parseInt(length.trim()) - 1));
                } catch (Exception e) {
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_LENGTH"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                    txtLength.setText("0");
                    txtLength.forceFocus();
                }
            }
        });

        lblBeginPosition = new Label(centerComposite, SWT.NONE);
        lblBeginPosition.setText(LocalizedText.getLocalizedString("LBL_BEG_POSITION"));
        lblBeginPosition.setVisible(InboundController.isFixedLengthLike());

        // The begin box is disabled because calculateBegin fills it; its focus listener stores it
        // as an int and resets it to "0" when it won't parse.
        txtBeginPosition = new Text(centerComposite, SWT.BORDER);
        txtBeginPosition.setVisible(InboundController.isFixedLengthLike());
        txtBeginPosition.setEnabled(false);
        txtBeginPosition.setTextLimit(9);
        txtBeginPosition.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });

        txtBeginPosition.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                try {
                    field.setBegin(Integer.parseInt(txtBeginPosition.getText()));
                } catch (Exception e) {
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_VALID_BEG_POS"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                    txtBeginPosition.setText("0");
                    txtBeginPosition.forceFocus();
                }
            }
        });

        lblEndPosition = new Label(centerComposite, SWT.NONE);
        lblEndPosition.setText(LocalizedText.getLocalizedString("LBL_END_POSITION"));
        lblEndPosition.setVisible(InboundController.isFixedLengthLike());

        // The end box is also disabled and computed. Its listener stores the text unchanged and
        // reports any exception the Field raises.
        txtEndPosition = new Text(centerComposite, SWT.BORDER);
        txtEndPosition.setVisible(InboundController.isFixedLengthLike());
        txtEndPosition.setEnabled(false);
        txtEndPosition.setTextLimit(9);
        txtEndPosition.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });

        txtEndPosition.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                try {
                    field.setEnd(txtEndPosition.getText());
                } catch (Exception e) {
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_VALID_END_POS"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                }
            }
        });

        Label lblFieldNum = new Label(centerComposite, SWT.NONE);
        lblFieldNum.setText(LocalizedText.getLocalizedString("LBL_FLD_NUM"));

        // The field number is shown only; populateFieldProps fills it from
        // DataProvider.calculateFieldGroupNum.
        txtFieldNum = new Text(centerComposite, SWT.BORDER);
        txtFieldNum.setEnabled(false);

        //NCPDP fields outside the header have a field identifier
        if (InboundController.isNCPDP() && !InboundController.isHeader()) {
            lblFieldId = new Label(centerComposite, SWT.NONE);
            lblFieldId.setText(LocalizedText.getLocalizedString("LBL_FIELD_ID"));
            lblFieldId.setVisible(InboundController.isNCPDP() && !InboundController.isHeader());

            txtFieldId = new Text(centerComposite, SWT.BORDER);
            txtFieldId.setVisible(InboundController.isNCPDP() && !InboundController.isHeader());
            txtFieldId.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent event) {
                    try {
                        // Turns the display form back into the stored character. In "ASCII 65 ( A
                        // )" the text runs from two after "(" to one before ")", which gives "A".
                        // Text without "ASCII" is stored as typed.
                        String value = txtFieldId.getText();
                        if (value.indexOf("ASCII") != -1)
                            value = value.substring(value.indexOf("(") + 2, value.indexOf(")") - 1);
                        field.setFieldIdentifier(value);
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
            btnFieldId = new Button(centerComposite, SWT.PUSH);
            btnFieldId.setText("...");
            btnFieldId.setEnabled(true);
            btnFieldId.setVisible(true);
            btnFieldId.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event e) {
                    try {
                        // The "..." button opens DelimiterDialog in field identifier mode on the
                        // text box and the field.
                        new DelimiterDialog(txtFieldId, DelimiterDialog.FIELD_IDENTIFIER, field);
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        lblElementId = new Label(centerComposite, SWT.NONE);
        lblElementId.setText(LocalizedText.getLocalizedString("LBL_ELEMENT_ID"));
        // The element id row is visible only for EDI, and the box is filled in the EDI layout
        // branch.
        lblElementId.setVisible(InboundController.isEDI());

        txtElementId = new Text(centerComposite, SWT.BORDER);
        txtElementId.setVisible(InboundController.isEDI());
        txtElementId.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                try {
                    field.setElementID(txtElementId.getText());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        // Hidden at first; the JSON, NCPDP, multi-delimited and 5010-related setup below decides
        // whether it shows and what it is labelled.
        btnRepeatableField = new Button(centerComposite, SWT.CHECK);
        btnRepeatableField.setText(LocalizedText.getLocalizedString("BTN_FLD_REPEATABLE"));
        btnRepeatableField.setVisible(false);
        btnRepeatableField.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                try {
                    // The flag is stored first, then the tree shows the loop icon for a repeating
                    // field or the normal field image.
                    field.setRepeatingField(btnRepeatableField.getSelection());
                    if (btnRepeatableField.getSelection()) {
                        fieldTreeItem.setImage(ImageManager.imgFieldLoop16);
                    }
                    else {
                        fieldTreeItem.setImage(InboundController.getFieldImage(field));
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // The data depot panel is built for this field; each layout branch below attaches it under
        // the last row it placed.
        dds = DataDepotScreen.getInstance(centerComposite, SWT.NONE, field);

        // nextTop holds the label of the row placed most recently, so that the next row can attach
        // below it whatever rows came before.
        Label nextTop = null;
        FormData data = new FormData();

        // Uses the same test as the block that hid the type combo, so the first row is the
        // override combo or the type combo, never both.
        if (DataProvider.getOverrideEncodingAtFieldLevel() && InboundController.isFixedLengthLike()) {
            data.top = new FormAttachment(0, 10);
            data.left = new FormAttachment(0, 10);
            lblEncodingOverride.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(0, 10);
            data.left = new FormAttachment(0, 130);
            data.right = new FormAttachment(100, -10);
            cmbEncodingOverride.setLayoutData(data);

            nextTop = lblEncodingOverride;
        } else {
            data = new FormData();
            data.top = new FormAttachment(0, 10);
            data.left = new FormAttachment(0, 10);
            lblFieldType.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(0, 10);
            data.left = new FormAttachment(0, 130);
            data.right = new FormAttachment(100, -10);
            cmbFieldType.setLayoutData(data);

            nextTop = lblFieldType;
        }
        // The HL7 row goes between the type row and the name row, offset by 9 and 8 pixels to line
        // the label up with the combo.
        if (InboundController.isHL7()) {
            data = new FormData();
            data.top = new FormAttachment(nextTop, 9);
            data.left = new FormAttachment(0, 10);
            lblHL7DataType.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(nextTop, 8);
            data.left = new FormAttachment(0, 130);
            data.right = new FormAttachment(100, -10);
            cmbHL7DataType.setLayoutData(data);

            nextTop = lblHL7DataType;
        }
        data = new FormData();
        data.top = new FormAttachment(nextTop, 8);
        data.left = new FormAttachment(0, 10);
        lblMapName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(nextTop, 8);
        data.left = new FormAttachment(0, 130);
        data.right = new FormAttachment(100, -10);
        txtMapName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMapName, 8);
        data.left = new FormAttachment(0, 10);
        lblDescription.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMapName, 8);
        data.left = new FormAttachment(0, 130);
        data.right = new FormAttachment(100, -10);
        txtDescription.setLayoutData(data);

        // The precision row, then pattern, hang under description, so they shift down together
        // when the HL7 row is present.
        data = new FormData();
        data.top = new FormAttachment(lblDescription, 8);
        data.left = new FormAttachment(0, 10);
        lblPrecision.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDescription, 8);
        data.left = new FormAttachment(0, 130);
        data.right = new FormAttachment(100, -10);
        txtPrecision.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);
        data.left = new FormAttachment(0, 10);
        lblPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);
        data.left = new FormAttachment(0, 130);
        data.right = new FormAttachment(100, -40);
        // The pattern box stops 40 pixels from the right, leaving room for the 20-pixel-high "..."
        // button beside it; the identifier and expression rows use the same pattern.
        txtPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);
        data.left = new FormAttachment(txtPattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnPattern.setLayoutData(data);

        // The branch follows the begin label's visibility, which was set from isFixedLengthLike.
        // Fixed-length-like layouts stack length, begin and end before the field number; other
        // layouts put the field number under the pattern.
        if (lblBeginPosition.isVisible()) {
            data = new FormData();
            data.top = new FormAttachment(lblPattern, 8);
            data.left = new FormAttachment(0, 10);
            lblLength.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblPattern, 8);
            data.left = new FormAttachment(0, 130);
            data.right = new FormAttachment(100, -10);
            txtLength.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblLength, 8);
            data.left = new FormAttachment(0, 10);
            lblBeginPosition.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblLength, 8);
            data.left = new FormAttachment(0, 130);
            data.right = new FormAttachment(100, -10);
            txtBeginPosition.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblBeginPosition, 8);
            data.left = new FormAttachment(0, 10);
            lblEndPosition.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblBeginPosition, 8);
            data.left = new FormAttachment(0, 130);
            data.right = new FormAttachment(100, -10);
            txtEndPosition.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblEndPosition, 8);
            data.left = new FormAttachment(0, 10);
            lblFieldNum.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblEndPosition, 8);
            data.left = new FormAttachment(0, 130);
            data.right = new FormAttachment(100, -10);
            txtFieldNum.setLayoutData(data);
        } else {
            data = new FormData();
            data.top = new FormAttachment(lblPattern, 8);
            data.left = new FormAttachment(0, 10);
            lblFieldNum.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblPattern, 8);
            data.left = new FormAttachment(0, 130);
            data.right = new FormAttachment(100, -10);
            txtFieldNum.setLayoutData(data);
        }

        //NCPDP data elements have IDs
        if (InboundController.isNCPDP() && !InboundController.isHeader()) {
            data = new FormData();
            data.top = new FormAttachment(lblFieldNum, 9);
            data.left = new FormAttachment(0, 10);
            lblFieldId.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblFieldNum, 8);
            data.left = new FormAttachment(0, 130);
            data.right = new FormAttachment(100, -40);
            txtFieldId.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblFieldNum, 8);
            data.left = new FormAttachment(txtFieldId, 1);
            data.right = new FormAttachment(100, -10);
            data.height = 20;
            btnFieldId.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(txtFieldId, 2);
            data.left = new FormAttachment(0, 130);
            data.right = new FormAttachment(100, -10);
            btnRepeatableField.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(btnRepeatableField, 8);
            data.left = new FormAttachment(0, 10);
            data.right = new FormAttachment(100, -10);
            dds.setLayoutData(data);
        } else if (InboundController.isMultiDelimiter()) {
            data = new FormData();
            data.top = new FormAttachment(lblFieldNum, 9);
            data.left = new FormAttachment(0, 10);
            data.right = new FormAttachment(100, -10);
            btnRepeatableField.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(btnRepeatableField, 8);
            data.left = new FormAttachment(0, 10);
            data.right = new FormAttachment(100, -10);
            dds.setLayoutData(data);
        }
        //EDI data elements have IDs
        else if (InboundController.isEDI()) {
            data = new FormData();
            data.top = new FormAttachment(lblFieldNum, 9);
            data.left = new FormAttachment(0, 10);
            lblElementId.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblFieldNum, 8);
            data.left = new FormAttachment(0, 130);
            data.right = new FormAttachment(100, -10);
            txtElementId.setLayoutData(data);
            // The element id text is filled here, with null shown as empty, so only EDI layouts
            // display it.
            txtElementId.setText(field.getElementID() != null ? field.getElementID() : "");

            data = new FormData();
            data.top = new FormAttachment(txtElementId, 9);
            data.left = new FormAttachment(0, 10);
            data.right = new FormAttachment(100, -10);
            btnRepeatableField.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(btnRepeatableField, 8);
            data.left = new FormAttachment(0, 10);
            data.right = new FormAttachment(100, -10);
            dds.setLayoutData(data);
        } else if(InboundController.isJSON()){
            data = new FormData();
            data.top = new FormAttachment(lblFieldNum, 9);
            data.left = new FormAttachment(0, 10);
            data.right = new FormAttachment(100, -10);
            btnRepeatableField.setLayoutData(data);
            btnRepeatableField.setVisible(true);
            btnRepeatableField.setText(LocalizedText.getLocalizedString("BTN_JSON_ARRAY"));

            data = new FormData();
            data.top = new FormAttachment(btnRepeatableField, 8);
            data.left = new FormAttachment(0, 10);
            data.right = new FormAttachment(100, -10);
            dds.setLayoutData(data);
        }
        else {
            data = new FormData();
            data.top = new FormAttachment(txtFieldNum, 8);
            data.left = new FormAttachment(0, 10);
            data.right = new FormAttachment(100, -10);
            dds.setLayoutData(data);
        }

        //NCPDP Fields have Ids
        if (InboundController.isNCPDP() && !InboundController.isHeader()) {
            String value = (field.getFieldIdentifier() != null ? field.getFieldIdentifier() : "");
            value = GeneralUtil.replace(value, "\r", "CR");
            value = GeneralUtil.replace(value, "\n", "LF");
            if (value.length() == 1)
                txtFieldId.setText("ASCII " + ((int) value.charAt(0)) + " ( " + value + " )");
            else
                txtFieldId.setText(value);
        }
        if(InboundController.isJSON()) {
            // JSON sets the checkbox and tree image straight from the stored flag, with the plain
            // field image when it is off.
            boolean repeating = field.isRepeatingField();
            btnRepeatableField.setSelection(repeating);
            fieldTreeItem.setImage(repeating ? ImageManager.imgFieldLoop16 : ImageManager.imgField16);
        }

        //NCPDP, multi-delimited and 5010 may have repeating fields
        if (InboundController.isNCPDP() || InboundController.isMultiDelimiter() || DataProvider.is5010related()) {
            // A field may repeat only when no field group sits in its lineage, except in EDI;
            // otherwise the stored flag is cleared. The checkbox is hidden and disabled only for
            // NCPDP header fields.
            if (Utils.getFieldGroupCountForLineage(fieldTreeItem) == 0 || InboundController.isEDI()) {
                if (InboundController.isEDI())
                    btnRepeatableField.setText(LocalizedText.getLocalizedString("BTN_ELE_REPEATABLE"));
                btnRepeatableField.setVisible(!InboundController.isNCPDP() || !InboundController.isHeader());
                btnRepeatableField.setEnabled(!InboundController.isNCPDP() || !InboundController.isHeader());
            } else
                field.setRepeatingField(false);

            // The box is ticked and the loop icon shown only when the flag is set and the format
            // is EDI or one of the listed data types. Otherwise it is unticked and the tree shows
            // the field's normal image, while the stored flag is left as it is.
            if (field.isRepeatingField() && (InboundController.isEDI() || "DELIM_FLD_ID".equals(DataProvider.getDataType()) || "HL7".equals(DataProvider.getDataType()) || "MULIT_DELIMITED".equals(DataProvider.getDataType()))) {
                btnRepeatableField.setSelection(true);
                fieldTreeItem.setImage(ImageManager.imgFieldLoop16);
            } else {
                btnRepeatableField.setSelection(false);
                fieldTreeItem.setImage(InboundController.getFieldImage(field));
            }
        }
        // now, some special setup for EDI
        if (InboundController.isEDI()) {
            // In EDI a field under a FieldGroup is a component element and is always forced to
            // non-repeating, overriding the choice made above.
            TreeItem parentItem = fieldTreeItem.getParentItem();
            if (parentItem.getData() instanceof FieldGroup) {
                // for EDI component elements, disable via 2 different ways
                btnRepeatableField.setEnabled(false);    // #1, disabled
                btnRepeatableField.setSelection(false);    // #2, show as NOT repeating
                field.setRepeatingField(false);
                fieldTreeItem.setImage(InboundController.getFieldImage(field));
            }
        }

        // The scroller becomes the tab's control only after every row exists, then the composite
        // is laid out and styled.
        tabItem.setControl(scroller);

        centerComposite.layout();

        Utils.changeStyles(centerComposite);
    }

    /**
     * Applies the encoding override combo. The localized text is mapped back to its key, and
     * SELECT clears the override. PACKED_INT, ZONED_INT and BIT_FLAG also become the field type,
     * clear and disable the pattern, and enable precision. Any other choice lets
     * setFieldTypeSelection settle the type from the field type combo. populateFieldProps calls
     * this when the screen loads, even when the override row is hidden.
     */
    private void setEncodingOverrideSelection() {
        String encoding = cmbEncodingOverride.getText();
        encoding = LocalizedText.getGUIKey(encoding);
        if (encoding.equals("SELECT"))
            field.setEncodingOverride(null);
        else
            field.setEncodingOverride(encoding);
        if (encoding.equals("PACKED_INT") || encoding.equals("ZONED_INT") || encoding.equals("BIT_FLAG")) {
            field.setFieldType(encoding);
            lblPattern.setEnabled(false);
            txtPattern.setEnabled(false);
            btnPattern.setEnabled(false);
            txtPattern.setText("");
            field.setPattern("");
            lblPrecision.setEnabled(true);
            txtPrecision.setEnabled(true);
        } else
            setFieldTypeSelection();
    }

    /**
     * Applies the field type combo. SELECT clears the type and returns early, leaving every other
     * widget as it was. Otherwise the localized text is mapped to its key and stored. The depot
     * panel is refreshed, the pattern and bypass rows are switched on or off for DATE, the range
     * type list is rebuilt, precision is set for numeric types, and the tree label is refreshed.
     */
    private void setFieldTypeSelection() {
        String fieldType = cmbFieldType.getText();
        if (fieldType.equals(LocalizedText.getLocalizedString("SELECT"))) {
            field.setFieldType(null);
            return;
        }
        fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
        field.setFieldType(fieldType);
        if(dds != null){
            dds.populate();
        }
        // DATE enables the pattern row, shows the bypass checkbox and list, and copies the
        // checkbox state into the field. Other types clear the pattern and turn bypass off in both
        // field and screen.
        if (fieldType.equals("DATE")) {
            lblPattern.setEnabled(true);
            txtPattern.setEnabled(true);
            btnPattern.setEnabled(true);

            btnByPassValidation.setVisible(true);
            field.setByPassFieldValidation(btnByPassValidation.getSelection());
            showByPassFieldValidation(true);
        } else {
            lblPattern.setEnabled(false);
            txtPattern.setEnabled(false);
            btnPattern.setEnabled(false);
            txtPattern.setText("");
            field.setPattern("");

            btnByPassValidation.setVisible(false);
            field.setByPassFieldValidation(false);
            showByPassFieldValidation(false);
        }
        // The range type list is rebuilt because DATE_RANGE is offered only for DATE fields.
        // SELECT is put back at index 0 and selected, then setDataValidationProperties selects the
        // stored range type again when there is one.
        if (cmbRangeType != null && !cmbRangeType.isDisposed()) {
            String[] rangeTypes = DataValidator.getLocalizedFieldRangeTypes();
            if (!"DATE".equals(fieldType)) {
                rangeTypes = Utils.removeFromArray(rangeTypes, LocalizedText.getLocalizedString("DATE_RANGE"));
            }
            cmbRangeType.setItems(rangeTypes);
            cmbRangeType.add(LocalizedText.getLocalizedString("SELECT"), 0);
            cmbRangeType.setText(cmbRangeType.getItem(0));
            setDataValidationProperties();
        }
        // Non-numeric types lose their precision: the box is emptied and disabled, and the field's
        // precision is set to 0.
        if (fieldType.equals("FLOAT") || fieldType.equals("INTEGER") || fieldType.equals("PACKED_INT") || fieldType.equals("ZONED_INT")) {
            lblPrecision.setEnabled(true);
            txtPrecision.setEnabled(true);
        } else {
            lblPrecision.setEnabled(false);
            txtPrecision.setText("");
            txtPrecision.setEnabled(false);
            field.setPrecision(0);
        }
        fieldTreeItem.setText(field.toString());
    }

    /**
     * Creates the bypass validation table and its four buttons, all hidden until
     * showByPassFieldValidation shows them. Each button works on tblByPassValidation and on the
     * field's bypass value list.
     */
    private void addByPassValidationFields(Composite centerComposite) {
        tblByPassValidation = new Table(centerComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        tblByPassValidation.setLinesVisible(true);
        tblByPassValidation.setHeaderVisible(true);
        tblByPassValidation.setVisible(false);
        // Modify and delete are enabled only while at least one row is selected; the same rule is
        // applied again after every add, sort and delete.
        tblByPassValidation.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                btnByPassValidationDelete.setEnabled(false);
                btnByPassValidationModify.setEnabled(false);
                if (tblByPassValidation.getSelectionCount() != 0) {
                    btnByPassValidationDelete.setEnabled(true);
                    btnByPassValidationModify.setEnabled(true);
                }
            }
        });

        TableColumn column1 = new TableColumn(tblByPassValidation, SWT.NONE);
        column1.setText(LocalizedText.getLocalizedString("LBL_FIELD_VALUE"));
        column1.setWidth(100);
        TableColumn column2 = new TableColumn(tblByPassValidation, SWT.NONE);
        column2.setText(LocalizedText.getLocalizedString("DESCRIPTION"));
        column2.setWidth(350);

        // Clicking a header sorts rows by that column with String.compareTo, which is
        // case-sensitive, so "B" sorts before "a". A second click on the same column reverses the
        // direction, and a new column starts ascending. Rows are rebuilt after the sort, so the
        // selection is lost and modify and delete are disabled first.
        Listener tblSortListener = new Listener() {
            @Override
            public void handleEvent(Event e) {
                btnByPassValidationDelete.setEnabled(false);
                btnByPassValidationModify.setEnabled(false);

                TableColumn sortColumn = tblByPassValidation.getSortColumn();
                TableColumn currentColumn = (TableColumn) e.widget;
                int dir = tblByPassValidation.getSortDirection();
                if (sortColumn == currentColumn)
                    dir = (dir == SWT.UP) ? SWT.DOWN : SWT.UP;
                else {
                    tblByPassValidation.setSortColumn(currentColumn);
                    dir = SWT.UP;
                }
                tblByPassValidation.setCursor(new Cursor(display, SWT.CURSOR_WAIT));

                TableItem[] items = tblByPassValidation.getItems();
                ArrayList sortVals = new ArrayList();

                final int index = (currentColumn == column1) ? 0 : 1;
                for (int i = 0; i < items.length; i++) {
                    // Rows with an empty value are dropped by the sort. Each row is kept as a
                    // value/description pair, so rows sharing the sorted text stay apart.
                    if (items[i].getText(0).length() > 0) {
                        sortVals.add(new String[] { items[i].getText(0), items[i].getText(1) });
                    }
                }
                Comparator rowCmp = new Comparator() {
                    public int compare(Object a, Object b) {
                        return ((String[]) a)[index].compareTo(((String[]) b)[index]);
                    }
                };
                if (dir == SWT.UP)
                    Collections.sort(sortVals, rowCmp);
                else
                    Collections.sort(sortVals, Collections.reverseOrder(rowCmp));
                tblByPassValidation.removeAll();
                for (int i = 0; i < sortVals.size(); i++) {
                    TableItem item = new TableItem(tblByPassValidation, SWT.NONE, i);
                    item.setText((String[]) sortVals.get(i));
                }
                tblByPassValidation.setSortColumn(currentColumn);
                tblByPassValidation.setSortDirection(dir);
                tblByPassValidation.setCursor(new Cursor(display, SWT.CURSOR_ARROW));
            }
        };
        column1.addListener(SWT.Selection, tblSortListener);
        column2.addListener(SWT.Selection, tblSortListener);

        // Only the header arrow is set here; rows keep their loaded order until a header is
        // clicked.
        tblByPassValidation.setSortColumn(column1);
        tblByPassValidation.setSortDirection(SWT.UP);

        btnByPassValidationAdd = new Button(centerComposite, SWT.PUSH);
        btnByPassValidationAdd.setText(LocalizedText.getLocalizedString("BTN_NEW_VALUE"));
        btnByPassValidationAdd.setVisible(false);
        btnByPassValidationAdd.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Opens the shared new value dialog on this table, with addToField and the title
                // and description keys overridden so new entries go to the field's bypass list
                // instead of the range list.
                new CreateNewDataValidationContainsValueDialog(tblByPassValidation, field) {
                    @Override
                    public void addToField(String value, String desc) {
                        field.addByPassValidationList(value, desc);
                    }

                    @Override
                    protected String getTitle() {
                        return "DIAG_NEW_BY_PASS_VALIDATION_TIT";
                    }

                    @Override
                    protected String getDescription() {
                        return "DIAG_NEW_BY_PASS_VALIDATION_DESC";
                    }

                };
                if (tblByPassValidation.getSelectionCount() != 0) {
                    btnByPassValidationDelete.setEnabled(true);
                    btnByPassValidationModify.setEnabled(true);
                }
            }
        });

        btnByPassValidationAddMulti = new Button(centerComposite, SWT.PUSH);
        btnByPassValidationAddMulti.setText(LocalizedText.getLocalizedString("BTN_NEW_VALUES_QUICK_ADD"));
        btnByPassValidationAddMulti.setVisible(false);
        btnByPassValidationAddMulti.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // The quick add dialog receives the current rows, and its overrides point it at
                // this screen's bypass table and bypass list instead of the contains table.
                new QuickCodeSetAddDialog("inbound_templates", tblByPassValidation.getItems()) {
                    @Override
                    protected Table getTable(FieldScreen fs) {
                        return fs.tblByPassValidation;
                    }

                    @Override
                    protected void addDataToTable(Field field, String value, String desc) {
                        field.addByPassValidationList(value, desc);
                    }

                    @Override
                    protected String getTitle() {
                        return "DIAG_QUICK_BY_PASS_VALIDATION_ADD_TIT";
                    }

                    @Override
                    protected String getDescription() {
                        return "DIAG_QUICK_BY_PASS_VALIDATION_ADD_DESC";
                    }
                };
                if (tblByPassValidation.getSelectionCount() != 0) {
                    btnByPassValidationDelete.setEnabled(true);
                    btnByPassValidationModify.setEnabled(true);
                }
            }
        });

        btnByPassValidationModify = new Button(centerComposite, SWT.PUSH);
        btnByPassValidationModify.setText(LocalizedText.getLocalizedString("BTN_MODIFY_VALUE"));
        btnByPassValidationModify.setVisible(false);
        btnByPassValidationModify.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Modify needs a selected row. The rename dialog's updateField finds the bypass
                // entry by its old value and replaces the value and description.
                TableItem[] items = tblByPassValidation.getSelection();
                if (items.length == 0) {
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_THE_VALUE_TO_MODIFY"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                } else {
                    new RenameDataValidationContainsValueDialog(tblByPassValidation, field) {
                        @Override
                        public void updateField(String newValue, String newDesc, String oldValue) {
                            field.updateValueInByPassValidationList(oldValue, newValue, newDesc);

                        }

                        @Override
                        protected String getTitle() {
                            return "DIAG_NEW_BY_PASS_VALIDATION_TIT";
                        }

                        @Override
                        protected String getDescription() {
                            return "DIAG_NEW_BY_PASS_VALIDATION_DESC";
                        }
                    };
                }
            }
        });

        btnByPassValidationDelete = new Button(centerComposite, SWT.PUSH);
        btnByPassValidationDelete.setText(LocalizedText.getLocalizedString("BTN_DELETE_VALUE"));
        btnByPassValidationDelete.setVisible(false);
        btnByPassValidationDelete.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Delete asks for confirmation, showing the count of selected rows. On yes each
                // row is removed from the field's bypass list by its value column and then
                // disposed. On no nothing changes.
                TableItem[] items = tblByPassValidation.getSelection();
                if (items.length == 0) {
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_THE_VALUE_TO_DELETE"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                } else {
                    DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_ITEMS"));
                    dt.setNextPlaceHolder("" + items.length);
                    MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                    box.setMessage(dt.getText());
                    box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                    int result = box.open();
                    if (result == SWT.YES) {
                        for (int i = 0; i < items.length; i++) {
                            TableItem item = items[i];
                            String thisValue = item.getText();
                            field.deleteByPassValidationFromList(thisValue);
                            item.dispose();
                        }
                    }
                    if (tblByPassValidation.getSelectionCount() == 0) {
                        btnByPassValidationDelete.setEnabled(false);
                        btnByPassValidationModify.setEnabled(false);
                    }
                }
            }
        });

    }

    /**
     * Shows or hides the bypass label, table and all four buttons together; the bypass checkbox
     * itself stays visible.
     */
    private void showByPassFieldValidation(boolean show) {

        btnByPassValidationAdd.setVisible(show);
        btnByPassValidationAddMulti.setVisible(show);

        btnByPassValidationDelete.setVisible(show);
        btnByPassValidationModify.setVisible(show);
        tblByPassValidation.setVisible(show);

        lblByPassFieldValidation.setVisible(show);

    }

    /**
     * Builds the data validation tab: min and max length, max repetitions, required and bypass
     * checkboxes, the bypass table, and the range type combo. Each range type has its own widget
     * group, and all groups are stacked at the same spot below the combo with only one visible at
     * a time. Stored values are loaded before the layout is set.
     */
    private void showRulesProcessing(TabFolder tabFolder) {
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText(LocalizedText.getLocalizedString("LBL_DATA_VALIDATION"));
        tabItem.setImage(ImageManager.imgViewerIcon16);

        ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        Composite centerComposite = new Composite(scroller, SWT.NONE);
        centerComposite.setLayout(new FormLayout());
        scroller.setContent(centerComposite);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        scroller.setMinWidth(300);
        scroller.setMinHeight(155);

        Label lblMinLength = new Label(centerComposite, SWT.NONE);
        lblMinLength.setText(LocalizedText.getLocalizedString("LBL_MIN_LENGTH"));

        txtMinLength = new Text(centerComposite, SWT.BORDER);
        txtMinLength.setTextLimit(9);
        txtMinLength.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });

        // An empty minimum becomes "0" before it is stored. If the minimum is larger than the
        // maximum, the maximum is raised to match: min 12 with max 10 makes max 12. Text that
        // won't parse as an int goes to ExceptionScreen.
        txtMinLength.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                try {
                    if (txtMinLength.getText() == null || txtMinLength.getText().trim().length() == 0)
                        txtMinLength.setText("0");
                    field.setMinimumLength(txtMinLength.getText().trim());
                    if (Integer.parseInt(txtMinLength.getText().trim()) > Integer.parseInt(txtMaxLength.getText().trim())) {
                        txtMaxLength.setText(txtMinLength.getText());
                        field.setMaximumLength(txtMaxLength.getText().trim());
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        Label lblMaxLength = new Label(centerComposite, SWT.NONE);
        lblMaxLength.setText(LocalizedText.getLocalizedString("LBL_MAX_LENGTH"));

        txtMaxLength = new Text(centerComposite, SWT.BORDER);
        txtMaxLength.setTextLimit(9);
        txtMaxLength.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });

        // An empty maximum copies the minimum. A maximum typed below the minimum is reset to the
        // minimum, so min 5 and max 3 stores max 5.
        txtMaxLength.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                try {
                    if (txtMaxLength.getText() == null || txtMaxLength.getText().trim().length() == 0)
                        txtMaxLength.setText(txtMinLength.getText());
                    field.setMaximumLength(txtMaxLength.getText().trim());
                    if (Integer.parseInt(txtMinLength.getText().trim()) > Integer.parseInt(txtMaxLength.getText().trim())) {
                        txtMaxLength.setText(txtMinLength.getText());
                        field.setMaximumLength(txtMaxLength.getText().trim());
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        btnRequired = new Button(centerComposite, SWT.CHECK);
        btnRequired.setText(LocalizedText.getLocalizedString("BTN_FLD_REQ"));
        btnRequired.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                try {
                    field.setRequired(btnRequired.getSelection());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        btnByPassValidation = new Button(centerComposite, SWT.CHECK);
        btnByPassValidation.setText(LocalizedText.getLocalizedString("BTN_BY_PASS_VALIDATION"));
        // The checkbox stores the flag, then shows or hides the bypass widgets according to the
        // field's stored flag rather than the checkbox.
        btnByPassValidation.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                try {
                    field.setByPassFieldValidation(btnByPassValidation.getSelection());
                    showByPassFieldValidation(field.isByPassFieldValidation());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        lblByPassFieldValidation = new Label(centerComposite, SWT.NONE);
        lblByPassFieldValidation.setText(LocalizedText.getLocalizedString("LBL_BY_PASS_FIELD_VALIDATION"));
        lblByPassFieldValidation.setVisible(false);

        Label lblRangeType = new Label(centerComposite, SWT.NONE);
        lblRangeType.setText(LocalizedText.getLocalizedString("LBL_RANGE_TYPE"));

        // Read-only combo. DATE_RANGE is removed unless the field type is DATE, and SELECT is
        // added at index 0 and chosen, so a field with no stored range type starts at SELECT.
        cmbRangeType = new Combo(centerComposite, SWT.READ_ONLY | SWT.BORDER);
        String[] rangeTypes = DataValidator.getLocalizedFieldRangeTypes();
        if(!"DATE".equals(field.getFieldType())){
            rangeTypes = Utils.removeFromArray(rangeTypes, LocalizedText.getLocalizedString("DATE_RANGE"));
        }
        cmbRangeType.setItems(rangeTypes);

        cmbRangeType.add(LocalizedText.getLocalizedString("SELECT"),0);
        cmbRangeType.setText(cmbRangeType.getItem(0));

        // Stores the chosen range type and shows only its group. Values of other kinds are cleared
        // on the field: NUMERIC clears the expression, REGULAR_EXPRESSION clears min and max,
        // CONTAINS clears all three, and DATE_RANGE clears the expression only. Any other choice,
        // such as SELECT, clears everything, including the type.
        cmbRangeType.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                try {
                    String rangeType = cmbRangeType.getText();
                    rangeType = DataValidator.getFieldRangeTypeFromLocalizedType(rangeType);
                    field.setRangeType(rangeType);
                    if (rangeType.equals("NUMERIC")) {
                        lblRangeMin.setVisible(true);
                        txtRangeMin.setVisible(true);
                        lblRangeMax.setVisible(true);
                        txtRangeMax.setVisible(true);

                        lblRangeExpression.setVisible(false);
                        txtRangeExpression.setVisible(false);
                        btnRangeExpressionHelp.setVisible(false);

                        tblRangeContains.setVisible(false);
                        btnRangeContainsAdd.setVisible(false);
                        btnRangeContainsAddMulti.setVisible(false);
                        btnRangeContainsModify.setVisible(false);
                        btnRangeContainsDelete.setVisible(false);

                        lblMinDate.setVisible(false);
                        txtMinDate.setVisible(false);
                        lblMaxDate.setVisible(false);
                        txtMaxDate.setVisible(false);
                        btnMaxCalendar.setVisible(false);
                        btnMinCalendar.setVisible(false);

                        // For NUMERIC the boxes show the stored bounds, or "0.0" when none are
                        // stored. These values reach the field only when a box loses focus.
                        txtRangeMin.setText("" + DataFormatter.nvl(field.getRangeMinimum(), "0.0"));
                        txtRangeMax.setText("" + DataFormatter.nvl(field.getRangeMaximum(), "0.0"));

                        field.setRangeExpression(null);
                    } else if (rangeType.equals("REGULAR_EXPRESSION")) {
                        lblRangeExpression.setVisible(true);
                        txtRangeExpression.setVisible(true);
                        btnRangeExpressionHelp.setVisible(true);

                        lblRangeMin.setVisible(false);
                        txtRangeMin.setVisible(false);
                        lblRangeMax.setVisible(false);
                        txtRangeMax.setVisible(false);
                        tblRangeContains.setVisible(false);
                        btnRangeContainsAdd.setVisible(false);
                        btnRangeContainsAddMulti.setVisible(false);
                        btnRangeContainsModify.setVisible(false);
                        btnRangeContainsDelete.setVisible(false);

                        lblMinDate.setVisible(false);
                        txtMinDate.setVisible(false);
                        lblMaxDate.setVisible(false);
                        txtMaxDate.setVisible(false);
                        btnMaxCalendar.setVisible(false);
                        btnMinCalendar.setVisible(false);

                        field.setRangeMinimum(null);
                        field.setRangeMaximum(null);
                    } else if (rangeType.equals("CONTAINS")) {
                        lblRangeExpression.setVisible(false);
                        txtRangeExpression.setVisible(false);
                        btnRangeExpressionHelp.setVisible(false);

                        lblRangeMin.setVisible(false);
                        txtRangeMin.setVisible(false);
                        lblRangeMax.setVisible(false);
                        txtRangeMax.setVisible(false);

                        lblMinDate.setVisible(false);
                        txtMinDate.setVisible(false);
                        lblMaxDate.setVisible(false);
                        txtMaxDate.setVisible(false);
                        btnMaxCalendar.setVisible(false);
                        btnMinCalendar.setVisible(false);

                        field.setRangeMinimum(null);
                        field.setRangeMaximum(null);
                        field.setRangeExpression(null);

                        tblRangeContains.setVisible(true);
                        btnRangeContainsAdd.setVisible(true);
                        btnRangeContainsAddMulti.setVisible(true);
                        btnRangeContainsModify.setVisible(true);
                        btnRangeContainsDelete.setVisible(true);
                        // When the contains table appears with nothing selected, modify and delete
                        // start disabled.
                        if (tblRangeContains.getSelectionCount() == 0) {
                            btnRangeContainsDelete.setEnabled(false);
                            btnRangeContainsModify.setEnabled(false);
                        }
                    }
                    else if (rangeType.equals("DATE_RANGE")){
                        lblMinDate.setVisible(true);
                        txtMinDate.setVisible(true);
                        lblMaxDate.setVisible(true);
                        txtMaxDate.setVisible(true);
                        btnMaxCalendar.setVisible(true);
                        btnMinCalendar.setVisible(true);

                        lblRangeMin.setVisible(false);
                        txtRangeMin.setVisible(false);
                        lblRangeMax.setVisible(false);
                        txtRangeMax.setVisible(false);
                        lblRangeExpression.setVisible(false);
                        txtRangeExpression.setVisible(false);
                        btnRangeExpressionHelp.setVisible(false);
                        tblRangeContains.setVisible(false);
                        btnRangeContainsAdd.setVisible(false);
                        btnRangeContainsAddMulti.setVisible(false);
                        btnRangeContainsModify.setVisible(false);
                        btnRangeContainsDelete.setVisible(false);

                        txtMinDate.setText("" + DataFormatter.nvl(field.getDateMinimum(), ""));
                        txtMaxDate.setText("" + DataFormatter.nvl(field.getDateMaximum(), ""));

                        field.setRangeExpression(null);
                    }
                    else {
                        field.setRangeMinimum(null);
                        field.setRangeMaximum(null);
                        field.setRangeExpression(null);
                        field.setRangeType(null);
                        lblRangeMin.setVisible(false);
                        txtRangeMin.setVisible(false);
                        lblRangeMax.setVisible(false);
                        txtRangeMax.setVisible(false);
                        lblRangeExpression.setVisible(false);
                        txtRangeExpression.setVisible(false);
                        btnRangeExpressionHelp.setVisible(false);
                        tblRangeContains.setVisible(false);
                        btnRangeContainsAdd.setVisible(false);
                        btnRangeContainsAddMulti.setVisible(false);
                        btnRangeContainsModify.setVisible(false);
                        btnRangeContainsDelete.setVisible(false);

                        lblMinDate.setVisible(false);
                        txtMinDate.setVisible(false);
                        lblMaxDate.setVisible(false);
                        txtMaxDate.setVisible(false);
                        btnMaxCalendar.setVisible(false);
                        btnMinCalendar.setVisible(false);
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // The bypass widgets are created here, before the contains table, and the layout below
        // attaches both to the required checkbox.
        addByPassValidationFields(centerComposite);
        tblRangeContains = new Table(centerComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        tblRangeContains.setLinesVisible(true);
        tblRangeContains.setHeaderVisible(true);
        tblRangeContains.setVisible(false);
        tblRangeContains.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                btnRangeContainsDelete.setEnabled(false);
                btnRangeContainsModify.setEnabled(false);
                if (tblRangeContains.getSelectionCount() != 0) {
                    btnRangeContainsDelete.setEnabled(true);
                    btnRangeContainsModify.setEnabled(true);
                }
            }
        });

        TableColumn column1 = new TableColumn(tblRangeContains, SWT.NONE);
        column1.setText(LocalizedText.getLocalizedString("LBL_FIELD_VALUE"));
        column1.setWidth(100);
        TableColumn column2 = new TableColumn(tblRangeContains, SWT.NONE);
        column2.setText(LocalizedText.getLocalizedString("DESCRIPTION"));
        column2.setWidth(350);

        // Same header sort as the bypass table, applied to the contains table and its buttons.
        Listener tblSortListener = new Listener() {
            @Override
            public void handleEvent(Event e) {
                btnRangeContainsDelete.setEnabled(false);
                btnRangeContainsModify.setEnabled(false);

                TableColumn sortColumn = tblRangeContains.getSortColumn();
                TableColumn currentColumn = (TableColumn) e.widget;
                int dir = tblRangeContains.getSortDirection();
                if (sortColumn == currentColumn)
                    dir = (dir == SWT.UP) ? SWT.DOWN : SWT.UP;
                else {
                    tblRangeContains.setSortColumn(currentColumn);
                    dir = SWT.UP;
                }
                tblRangeContains.setCursor(new Cursor(display, SWT.CURSOR_WAIT));

                TableItem[] items = tblRangeContains.getItems();
                ArrayList sortVals = new ArrayList();

                final int index = (currentColumn == column1) ? 0 : 1;
                for (int i = 0; i < items.length; i++) {
                    // Same as the bypass table: rows with an empty value are dropped, and each row
                    // is kept as a value/description pair.
                    if (items[i].getText(0).length() > 0) {
                        sortVals.add(new String[] { items[i].getText(0), items[i].getText(1) });
                    }
                }
                Comparator rowCmp = new Comparator() {
                    public int compare(Object a, Object b) {
                        return ((String[]) a)[index].compareTo(((String[]) b)[index]);
                    }
                };
                if (dir == SWT.UP)
                    Collections.sort(sortVals, rowCmp);
                else
                    Collections.sort(sortVals, Collections.reverseOrder(rowCmp));
                tblRangeContains.removeAll();
                for (int i = 0; i < sortVals.size(); i++) {
                    TableItem item = new TableItem(tblRangeContains, SWT.NONE, i);
                    item.setText((String[]) sortVals.get(i));
                }
                tblRangeContains.setSortColumn(currentColumn);
                tblRangeContains.setSortDirection(dir);
                tblRangeContains.setCursor(new Cursor(display, SWT.CURSOR_ARROW));
            }
        };
        column1.addListener(SWT.Selection, tblSortListener);
        column2.addListener(SWT.Selection, tblSortListener);

        tblRangeContains.setSortColumn(column1);
        tblRangeContains.setSortDirection(SWT.UP);

        btnRangeContainsAdd = new Button(centerComposite, SWT.PUSH);
        btnRangeContainsAdd.setText(LocalizedText.getLocalizedString("BTN_NEW_VALUE"));
        btnRangeContainsAdd.setVisible(false);
        btnRangeContainsAdd.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Uses the dialog's default addToField, so new values go to the field's range
                // value list, unlike the bypass version.
                new CreateNewDataValidationContainsValueDialog(tblRangeContains, field);
                if (tblRangeContains.getSelectionCount() != 0) {
                    btnRangeContainsDelete.setEnabled(true);
                    btnRangeContainsModify.setEnabled(true);
                }
            }
        });

        btnRangeContainsAddMulti = new Button(centerComposite, SWT.PUSH);
        btnRangeContainsAddMulti.setText(LocalizedText.getLocalizedString("BTN_NEW_VALUES_QUICK_ADD"));
        btnRangeContainsAddMulti.setVisible(false);
        btnRangeContainsAddMulti.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // The default quick add dialog works on the contains table, given its current rows
                // so it can see existing values.
                new QuickCodeSetAddDialog("inbound_templates", tblRangeContains.getItems());
                if (tblRangeContains.getSelectionCount() != 0) {
                    btnRangeContainsDelete.setEnabled(true);
                    btnRangeContainsModify.setEnabled(true);
                }
            }
        });

        btnRangeContainsModify = new Button(centerComposite, SWT.PUSH);
        btnRangeContainsModify.setText(LocalizedText.getLocalizedString("BTN_MODIFY_VALUE"));
        btnRangeContainsModify.setVisible(false);
        btnRangeContainsModify.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                TableItem[] items = tblRangeContains.getSelection();
                if (items.length == 0) {
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_THE_VALUE_TO_MODIFY"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                } else {
                    // The rename dialog's default update works on the contains value list.
                    new RenameDataValidationContainsValueDialog(tblRangeContains, field);
                }
            }
        });

        btnRangeContainsDelete = new Button(centerComposite, SWT.PUSH);
        btnRangeContainsDelete.setText(LocalizedText.getLocalizedString("BTN_DELETE_VALUE"));
        btnRangeContainsDelete.setVisible(false);
        btnRangeContainsDelete.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Confirmed deletes depend on the field's code list id. With one set, the value is
                // recorded as a code list deletion, which populateRangeContains later hides
                // through processCodeListDeletionsFromTable. Without one, it is removed from the
                // plain range value list. Either way the row is disposed at once.
                TableItem[] items = tblRangeContains.getSelection();
                if (items.length == 0) {
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_THE_VALUE_TO_DELETE"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                } else {
                    DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_ITEMS"));
                    dt.setNextPlaceHolder("" + items.length);
                    MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                    box.setMessage(dt.getText());
                    box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                    int result = box.open();
                    if (result == SWT.YES) {
                        for (int i = 0; i < items.length; i++) {
                            TableItem item = items[i];
                            String thisValue = item.getText();
                            if( field.getCodeListDataElementID() != null &&
                                    field.getCodeListDataElementID().length() > 0) {
                                field.addCodeListDeletion(thisValue);
                            } else {
                                field.deleteRangeValueFromList(thisValue);
                            }
                            item.dispose();
                        }
                    }
                    if (tblRangeContains.getSelectionCount() == 0) {
                        btnRangeContainsDelete.setEnabled(false);
                        btnRangeContainsModify.setEnabled(false);
                    }
                }
            }
        });

        lblRangeExpression = new Label(centerComposite, SWT.NONE);
        lblRangeExpression.setText(LocalizedText.getLocalizedString("LBL_RANGE_EXPRESSION"));
        lblRangeExpression.setVisible(false);

        // The expression is stored as typed on focus loss; no check of the pattern happens here.
        txtRangeExpression = new Text(centerComposite, SWT.BORDER);
        txtRangeExpression.setVisible(false);
        txtRangeExpression.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                try {
                    field.setRangeExpression(txtRangeExpression.getText());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        btnRangeExpressionHelp = new Button(centerComposite, SWT.PUSH);
        btnRangeExpressionHelp.setText("...");
        btnRangeExpressionHelp.setVisible(false);
        btnRangeExpressionHelp.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                try {
                    new RegExHelpDialog();
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        lblRangeMin = new Label(centerComposite, SWT.NONE);
        lblRangeMin.setText(LocalizedText.getLocalizedString("LBL_RANGE_MIN"));
        lblRangeMin.setVisible(false);

        // Minimum for NUMERIC ranges, limited to 9 characters and filtered per key by
        // Utils.checkDouble.
        txtRangeMin = new Text(centerComposite, SWT.BORDER);
        txtRangeMin.setVisible(false);
        txtRangeMin.setTextLimit(9);
        txtRangeMin.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                Utils.checkDouble(evt);
            }
        });

        // An empty minimum becomes "0.0". A lone "-" returns without storing, so a negative number
        // can be finished later. If the minimum exceeds the maximum, the maximum is raised to
        // match. A maximum that won't parse is only printed.
        txtRangeMin.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                try {
                    if (txtRangeMin.getText() == null || txtRangeMin.getText().trim().length() == 0)
                        txtRangeMin.setText("0.0");
                    if (txtRangeMin.getText().trim().length() == 1 && txtRangeMin.getText().trim().equals("-"))
                        return;
                    field.setRangeMinimum(txtRangeMin.getText().trim());
                    try {
                        if (Double.parseDouble(txtRangeMin.getText().trim()) > Double.parseDouble(txtRangeMax.getText().trim())) {
                            txtRangeMax.setText(txtRangeMin.getText());
                            field.setRangeMaximum(txtRangeMax.getText().trim());
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        lblRangeMax = new Label(centerComposite, SWT.NONE);
        lblRangeMax.setText(LocalizedText.getLocalizedString("LBL_RANGE_MAX"));
        lblRangeMax.setVisible(false);
        txtRangeMax = new Text(centerComposite, SWT.BORDER);
        txtRangeMax.setVisible(false);
        txtRangeMax.setTextLimit(9);
        txtRangeMax.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                Utils.checkDouble(evt);
            }
        });

        // An empty maximum copies the minimum, and a lone "-" is left unsaved. A maximum below the
        // minimum is reset to the minimum: min 5.5 and max 2 stores max 5.5.
        txtRangeMax.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                try {
                    if (txtRangeMax.getText() == null || txtRangeMax.getText().trim().length() == 0)
                        txtRangeMax.setText(txtRangeMin.getText());
                    if (txtRangeMax.getText().trim().length() == 1 && txtRangeMax.getText().trim().equals("-"))
                        return;
                    field.setRangeMaximum(txtRangeMax.getText().trim());
                    try {
                        if (Double.parseDouble(txtRangeMin.getText().trim()) > Double.parseDouble(txtRangeMax.getText().trim())) {
                            txtRangeMax.setText(txtRangeMin.getText());
                            field.setRangeMaximum(txtRangeMax.getText().trim());
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        // DATE RANGE
        lblMinDate = new Label(centerComposite, SWT.NONE);
        // The label shows the expected date format in lower case, the same pattern that
        // DateUtil.checkDate checks against.
        lblMinDate.setText(LocalizedText.getLocalizedString("LBL_MIN_DATE") +"   ("+DataValidator.dateFormat.toLowerCase()+"):");
        lblMinDate.setVisible(false);
        txtMinDate = new Text(centerComposite, SWT.BORDER);
        txtMinDate.setVisible(false);
        // A date that fails DateUtil.checkDate shows an error and clears both text and stored
        // minimum. A valid date is turned into a Calendar and formatted again with the same
        // pattern, so the stored minimum is always in the validator's format. A null Calendar also
        // clears it.
        txtMinDate.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                try {
                    String date = txtMinDate.getText();
                    if(!DateUtil.checkDate(date, DataValidator.dateFormat)){
                        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                        box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_DATE_FORMAT") + "\n("+DataValidator.dateFormat.toLowerCase()+")");
                        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                        box.open();
                        txtMinDate.setText("");
                        field.setDateMinimum(null);
                        return;
                    }
                    SimpleDateFormat formatDate = new SimpleDateFormat(DataValidator.dateFormat);
                    Calendar dateCal = DateUtil.convertDateToCalendar(date,DataValidator.dateFormat);
                    if(dateCal != null){
                        String min_date = formatDate.format(dateCal.getTime()).toString();
                        field.setDateMinimum(min_date);
                    }
                    else{
                        txtMinDate.setText("");
                        field.setDateMinimum(null);
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // Opens the calendar dialog, whose date changes are written into the minimum box through
        // the shared formatter. The dialog starts at the current text when that parses and
        // otherwise keeps its own date. After cal.open() returns, the text is checked and stored
        // exactly as on focus loss.
        btnMinCalendar = new Button(centerComposite, SWT.PUSH);
        btnMinCalendar.setText("...");
        btnMinCalendar.setVisible(false);
        btnMinCalendar.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                try {
                    SWTCalendarDialog cal = new SWTCalendarDialog(shell.getDisplay(),630,140);
                    cal.addDateChangedListener(new SWTCalendarListener() {
                        @Override
                        public void dateChanged(SWTCalendarEvent calendarEvent) {
                            txtMinDate.setText(formatDate.format(calendarEvent.getCalendar().getTime()));
                        }
                    });
                    if(txtMinDate.getText() != null && txtMinDate.getText().length()> 0){
                        try {
                            Date d = formatDate.parse(txtMinDate.getText());
                            cal.setDate(d);
                        } catch (ParseException e1) {
                            // do nothing -- keep new date as todays date
                        }
                    }
                    cal.open();
                    String date = txtMinDate.getText();
                    if(!DateUtil.checkDate(date, DataValidator.dateFormat)){
                        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                        box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_DATE_FORMAT") + "\n("+DataValidator.dateFormat.toLowerCase()+")");
                        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                        box.open();
                        txtMinDate.setText("");
                        field.setDateMinimum(null);
                        return;
                    }
                    SimpleDateFormat formatDate = new SimpleDateFormat(DataValidator.dateFormat);
                    Calendar dateCal = DateUtil.convertDateToCalendar(date,DataValidator.dateFormat);
                    if(dateCal != null){
                        String min_date = formatDate.format(dateCal.getTime()).toString();
                        field.setDateMinimum(min_date);
                    }
                    else{
                        txtMinDate.setText("");
                        field.setDateMinimum(null);
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        lblMaxDate = new Label(centerComposite, SWT.NONE);
        lblMaxDate.setText(LocalizedText.getLocalizedString("LBL_MAX_DATE") +"   ("+DataValidator.dateFormat.toLowerCase()+"):");
        lblMaxDate.setVisible(false);
        txtMaxDate = new Text(centerComposite, SWT.BORDER);
        txtMaxDate.setVisible(false);
        // The maximum date follows the same check, normalisation and clearing as the minimum date,
        // with no comparison between the two.
        txtMaxDate.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                try {
                    String date = txtMaxDate.getText();
                    if(!DateUtil.checkDate(date, DataValidator.dateFormat)){
                        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                        box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_DATE_FORMAT") + "\n("+DataValidator.dateFormat.toLowerCase()+")");
                        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                        box.open();
                        txtMaxDate.setText("");
                        field.setDateMaximum(null);
                        return;
                    }
                    SimpleDateFormat formatDate = new SimpleDateFormat(DataValidator.dateFormat);
                    Calendar dateCal = DateUtil.convertDateToCalendar(date,DataValidator.dateFormat);
                    if(dateCal != null){
                        String max_date = formatDate.format(dateCal.getTime()).toString();
                        field.setDateMaximum(max_date);
                    }
                    else{
                        txtMaxDate.setText("");
                        field.setDateMaximum(null);
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        // Picks the maximum date the same way as the minimum calendar button.
        btnMaxCalendar = new Button(centerComposite, SWT.PUSH);
        btnMaxCalendar.setText("...");
        btnMaxCalendar.setVisible(false);
        btnMaxCalendar.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                try {
                    SWTCalendarDialog cal = new SWTCalendarDialog(shell.getDisplay(),630,140);
                    cal.addDateChangedListener(new SWTCalendarListener() {
                        @Override
                        public void dateChanged(SWTCalendarEvent calendarEvent) {
                            txtMaxDate.setText(formatDate.format(calendarEvent.getCalendar().getTime()));
                        }
                    });
                    if(txtMaxDate.getText() != null && txtMaxDate.getText().length()>0){
                        try {
                            Date d = formatDate.parse(txtMaxDate.getText());
                            cal.setDate(d);
                        } catch (ParseException e1) {
                            // do nothing -- keep date as todays date
                        }
                    }
                    cal.open();
                    String date = txtMaxDate.getText();
                    if(!DateUtil.checkDate(date, DataValidator.dateFormat)){
                        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                        box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_DATE_FORMAT") + "\n("+DataValidator.dateFormat.toLowerCase()+")");
                        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                        box.open();
                        txtMaxDate.setText("");
                        field.setDateMaximum(null);
                        return;
                    }
                    SimpleDateFormat formatDate = new SimpleDateFormat(DataValidator.dateFormat);
                    Calendar dateCal = DateUtil.convertDateToCalendar(date,DataValidator.dateFormat);
                    if(dateCal != null){
                        String max_date = formatDate.format(dateCal.getTime()).toString();
                        field.setDateMaximum(max_date);
                    }
                    else{
                        txtMaxDate.setText("");
                        field.setDateMaximum(null);
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        // end DATE RANGE

        lblMaxReps = new Label(centerComposite, SWT.NONE);
        lblMaxReps.setText(LocalizedText.getLocalizedString("LBL_MAX_REPS"));
        // Max repetitions is visible only when DataProvider reports a 5010-related template.
        lblMaxReps.setVisible(DataProvider.is5010related());

        txtMaxReps = new Text(centerComposite, SWT.BORDER);
        txtMaxReps.setVisible(DataProvider.is5010related());
        txtMaxReps.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });

        txtMaxReps.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                try {
                    field.setMaxRepetition(txtMaxReps.getText());
                    txtMaxReps.setText("" + field.getMaxRepetition());//show the value as stored by the field
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // Stored values are loaded after every widget exists, because setDataValidationProperties
        // may show any range group. Missing lengths show "0" and missing repetitions "1".
        setDataValidationProperties();
        txtMaxReps.setText("" + DataFormatter.nvl(field.getMaxRepetition(), "1"));
        txtMinLength.setText("" + DataFormatter.nvl(field.getMinimumLength(), "0"));
        txtMaxLength.setText("" + DataFormatter.nvl(field.getMaximumLength(), "0"));
        btnRequired.setSelection(field.isRequired());
        // The checkbox is set before populateByPassValidation, which checks the field's flag to
        // decide whether to show and fill the bypass table.
        btnByPassValidation.setSelection(field.isByPassFieldValidation());
        populateByPassValidation();

        FormData data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        lblMinLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 120);
        data.right = new FormAttachment(100, -10);
        txtMinLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMinLength, 8);
        data.left = new FormAttachment(0, 10);
        lblMaxLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMinLength, 8);
        data.left = new FormAttachment(0, 120);
        data.right = new FormAttachment(100, -10);
        txtMaxLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMaxLength, 8);
        data.left = new FormAttachment(0, 10);
        lblMaxReps.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMaxLength, 8);
        data.left = new FormAttachment(0, 120);
        data.right = new FormAttachment(100, -10);
        txtMaxReps.setLayoutData(data);

        // Required and bypass checkboxes share one row below max repetitions, with bypass to the
        // right of required.
        data = new FormData();
        data.top = new FormAttachment(lblMaxReps, 10);
        data.left = new FormAttachment(0, 120);
        btnRequired.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMaxReps, 10);
        data.left = new FormAttachment(btnRequired, 10);
        btnByPassValidation.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnRequired, 10);
        data.left = new FormAttachment(0, 20);
        data.right = new FormAttachment(100, -20);
        data.bottom = new FormAttachment(100, -40);

        tblRangeContains.setLayoutData(data);

        // The bypass label and buttons form a row under the checkboxes, and the table below has a
        // fixed 80-pixel height.
        data = new FormData();
        data.top = new FormAttachment(btnRequired, 15);
        data.left = new FormAttachment(0, 10);
        lblByPassFieldValidation.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnRequired, 15);
        data.left = new FormAttachment(lblByPassFieldValidation, 30);
        btnByPassValidationAdd.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnRequired, 15);
        data.left = new FormAttachment(btnByPassValidationAdd, 10);
        btnByPassValidationAddMulti.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnRequired, 15);
        data.left = new FormAttachment(btnByPassValidationAddMulti, 10);
        btnByPassValidationModify.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnRequired, 15);
        data.left = new FormAttachment(btnByPassValidationModify, 10);
        btnByPassValidationDelete.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnByPassValidationAdd, 10);
        data.left = new FormAttachment(0, 20);
        data.right = new FormAttachment(100, -20);
        data.height = 80;

        tblByPassValidation.setLayoutData(data);

        // The range type row is placed under the bypass table's 80-pixel slot, whether or not that
        // table is visible.
        data = new FormData();
        data.top = new FormAttachment(tblByPassValidation, 15);
        data.left = new FormAttachment(0, 10);
        lblRangeType.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(tblByPassValidation, 12);
        data.left = new FormAttachment(0, 120);
        data.right = new FormAttachment(100, -10);
        cmbRangeType.setLayoutData(data);

        // The contains buttons sit 20 pixels under the range type row, and the table fills the
        // rest down to 40 pixels from the bottom.
        data = new FormData();
        data.top = new FormAttachment(lblRangeType, 20);
        data.left = new FormAttachment(0, 20);
        btnRangeContainsAdd.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblRangeType, 20);
        data.left = new FormAttachment(btnRangeContainsAdd, 10);
        btnRangeContainsAddMulti.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblRangeType, 20);
        data.left = new FormAttachment(btnRangeContainsAddMulti, 10);
        btnRangeContainsModify.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblRangeType, 20);
        data.left = new FormAttachment(btnRangeContainsModify, 10);
        btnRangeContainsDelete.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnRangeContainsAdd, 10);
        data.left = new FormAttachment(0, 20);
        data.right = new FormAttachment(100, -20);
        data.bottom = new FormAttachment(100, -40);

        tblRangeContains.setLayoutData(data);

        // The expression, numeric and date rows all attach at the same offset under the range type
        // label and overlap. The range type listener keeps only one group visible.
        data = new FormData();
        data.top = new FormAttachment(lblRangeType, 8);
        data.left = new FormAttachment(0, 10);
        lblRangeExpression.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblRangeType, 8);
        data.left = new FormAttachment(0, 120);
        data.right = new FormAttachment(100, -40);
        txtRangeExpression.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblRangeType, 8);
        data.left = new FormAttachment(txtRangeExpression, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnRangeExpressionHelp.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblRangeType, 8);
        data.left = new FormAttachment(0, 10);
        lblRangeMin.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblRangeType, 8);
        data.left = new FormAttachment(0, 120);
        data.right = new FormAttachment(100, -10);
        txtRangeMin.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblRangeMin, 8);
        data.left = new FormAttachment(0, 10);
        lblRangeMax.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblRangeMin, 8);
        data.left = new FormAttachment(0, 120);
        data.right = new FormAttachment(100, -10);
        txtRangeMax.setLayoutData(data);

        //date attachments
        data = new FormData();
        // The date boxes start right after their labels, since those labels include the format
        // text and their width varies.
        data.top = new FormAttachment(lblRangeType, 8);
        data.left = new FormAttachment(0, 10);
        lblMinDate.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblRangeType, 8);
        data.left = new FormAttachment(lblMinDate, 10);
        data.right = new FormAttachment(100, -40);
        txtMinDate.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblRangeType, 8);
        data.left = new FormAttachment(txtMinDate, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnMinCalendar.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMinDate, 8);
        data.left = new FormAttachment(0, 10);
        lblMaxDate.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMinDate, 8);
        data.left = new FormAttachment(lblMaxDate, 10);
        data.right = new FormAttachment(100, -40);
        txtMaxDate.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMinDate, 8);
        data.left = new FormAttachment(txtMaxDate, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnMaxCalendar.setLayoutData(data);


        // Modify and delete start disabled, since a new table has no selection.
        if (tblRangeContains.getSelectionCount() == 0) {
            btnRangeContainsDelete.setEnabled(false);
            btnRangeContainsModify.setEnabled(false);
        }
        tabItem.setControl(scroller);
        centerComposite.layout();
        Utils.changeStyles(centerComposite);
    }

    /**
     * Shows the group for the field's stored range type and fills its values; the contains table
     * is filled through populateRangeContains. Groups are only made visible here. Hiding is left
     * to the range type listener and to the hidden state each widget starts in. A null range type
     * changes nothing, so the combo stays at SELECT.
     */
    public void setDataValidationProperties() {
        if (field.getRangeType() != null) {
            try {
                String rangeType = field.getRangeType();
                rangeType = DataValidator.getLocalizedTypeFromFieldRangeType(rangeType);
                cmbRangeType.setText(rangeType);
                if (field.getRangeType().equals("NUMERIC")) {
                    lblRangeMin.setVisible(true);
                    txtRangeMin.setVisible(true);
                    lblRangeMax.setVisible(true);
                    txtRangeMax.setVisible(true);

                    txtRangeMin.setText("" + DataFormatter.nvl(field.getRangeMinimum(), "0.0"));
                    txtRangeMax.setText("" + DataFormatter.nvl(field.getRangeMaximum(), "0.0"));

                } else if (field.getRangeType().equals("REGULAR_EXPRESSION")) {
                    lblRangeExpression.setVisible(true);
                    txtRangeExpression.setVisible(true);
                    btnRangeExpressionHelp.setVisible(true);
                    txtRangeExpression.setText(field.getRangeExpression() != null ? field.getRangeExpression() : "");
                } else if (field.getRangeType().equals("CONTAINS")) {
                    tblRangeContains.setVisible(true);
                    btnRangeContainsAdd.setVisible(true);
                    btnRangeContainsAddMulti.setVisible(true);
                    btnRangeContainsModify.setVisible(true);
                    btnRangeContainsDelete.setVisible(true);
                    this.populateRangeContains();
                }
                // DATE RANGE
                else if (field.getRangeType().equals("DATE_RANGE")){
                    lblMinDate.setVisible(true);
                    txtMinDate.setVisible(true);
                    lblMaxDate.setVisible(true);
                    txtMaxDate.setVisible(true);
                    btnMaxCalendar.setVisible(true);
                    btnMinCalendar.setVisible(true);
                    txtMinDate.setText("" + DataFormatter.nvl(field.getDateMinimum(), ""));
                    txtMaxDate.setText("" + DataFormatter.nvl(field.getDateMaximum(), ""));
                }
                // END DATE RANGE
            } catch (Throwable t) {
                new ExceptionScreen(t);
            }
        }
    }

    /**
     * Refills the bypass table from the field. Rows are loaded, and the bypass widgets shown, only
     * when bypass is on. A null description shows as an empty cell, and an empty table disables
     * modify and delete.
     */
    private void populateByPassValidation() {
        tblByPassValidation.removeAll();

        if (field.isByPassFieldValidation()) {
            showByPassFieldValidation(true);

            List<String[]> valuesDescs = field.getBypassValidationValuesDescs();
            for (String[] valueDescPair : valuesDescs) {
                TableItem item = new TableItem(tblByPassValidation, SWT.NONE);
                item.setText(valueDescPair[0]);
                item.setText(1, valueDescPair[1] != null ? valueDescPair[1] : "");
            }

        }
        if (tblByPassValidation.getItemCount() == 0) {
            btnByPassValidationDelete.setEnabled(false);
            btnByPassValidationModify.setEnabled(false);
        }
    }

    /**
     * Refills the contains table. With an element id on the field, the code list for that id is
     * shown without entries marked deleted, then additions are merged in. If that leaves the table
     * empty and the field has no code list data element id, the plain range values are used
     * instead. Without an element id, only the range values are shown.
     */
    private void populateRangeContains() {
        tblRangeContains.removeAll();
        String codeListDataElementID = field.getElementID();
        if( codeListDataElementID != null &&
                codeListDataElementID.length() > 0) {
            List<CodeListEntry> entries = this.getCodeListEntries(codeListDataElementID);
            this.processCodeListDeletionsFromTable(entries);
            this.processCodeListAdditionsToTable();
            if(tblRangeContains.getItemCount() == 0 && (field.getCodeListDataElementID() == null || field.getCodeListDataElementID().isEmpty())) {
                // check if cl validated, if no, just use the range values
                addRangeValuesToCodeListTable();
            }
        } else {
            addRangeValuesToCodeListTable();
        }

        if (tblRangeContains.getItemCount() == 0) {
            btnRangeContainsDelete.setEnabled(false);
            btnRangeContainsModify.setEnabled(false);
        }
    }

    /**
     * Updates the tblRange table with values from the
     * <code>Field</code> object codeListAdditions Map
     *
     */
    private void processCodeListAdditionsToTable() {
        // take all adds except the ones in curIds
        // !!NO DELETIONS ARE TAKEN INTO ACCOUNT HERE!!
        Map<String, String> clAdds = field.getCodeListAdditions();
        // Rows are keyed by their first column. If two rows share an id, only the later one is
        // recorded and removed.
        TableItem[] tia = null;
        HashMap curIds = null;
        // Code list additions override rows already in the table. The row of every id present
        // before the merge is recorded, so an addition whose id is already shown removes that row
        // before a fresh row is appended. Deletions are not consulted here; they are applied
        // earlier, in processCodeListDeletionsFromTable.
        if(clAdds != null && clAdds.size() > 0) {
            // remember the row of each id already in the table
            tia = tblRangeContains.getItems();
            curIds = new HashMap();
            for(int x = 0; x<tia.length; x++) {
                curIds.put(tia[x].getText(), tia[x]);
            }
            // iterate over additions, and remove any existing
            // id, and put in the new id value
            // NO DELETIONS ARE TAKEN INTO ACCOUNT HERE
            // additions are the final authority
            Iterator addIter = clAdds.keySet().iterator();
            // Additions are applied in the map's iteration order. With rows 01 and 02 and
            // additions {02, 05}, row 02 is removed and appended again with the new description,
            // and 05 is appended, giving 01, 02, 05.
            while(addIter.hasNext()) {
                String id = (String)addIter.next();
                if(curIds.get(id)!=null) {
                    // The stored value is the row itself, so earlier removals cannot shift it.
                    ((TableItem)curIds.get(id)).dispose();
                }
                String desc = clAdds.get(id);
                final TableItem item = new TableItem(tblRangeContains, SWT.NONE);
                item.setText(id);
                if(desc != null)
                    item.setText(1, desc);
            }
        }
    }


    /**
     * Add this field's collection of range values to the existing
     * Table
     */
    private void addRangeValuesToCodeListTable() {
        // Appends one row per stored value and description pair, showing a null description as an
        // empty cell; existing rows are left in place.
        List<String[]> rangeValuesDescs = field.getRangeValuesDescs();
        for (String[] valueDescPair : rangeValuesDescs) {
            TableItem item = new TableItem(tblRangeContains, SWT.NONE);
            item.setText(valueDescPair[0]);
            item.setText(1, valueDescPair[1] != null ? valueDescPair[1] : "");
        }
    }

    /**
     * Adds the code list entries that are not marked for deletion
     * to the <code>Table</code>
     * @param entries the code list entries
     */
    private void processCodeListDeletionsFromTable(final List <CodeListEntry>entries) {
        // Entries are compared by exact value against the deletions list, which must not be null.
        // A null entry list adds nothing.
        List<String> clDeletes = field.getCodeListDeletions();
        if(entries!=null) {
            for(final CodeListEntry entry : entries) {
                // if it is marked for deletion, exclude it in the display
                if(!clDeletes.contains(entry.getValue())) {
                    final TableItem item = new TableItem(tblRangeContains, SWT.NONE);
                    item.setText(entry.getValue());
                    if(entry.getDescription()!=null)
                        item.setText(1, entry.getDescription());
                }
            }
        }
    }

    /**
     * Returns a list of entries
     *
     * @param codeListDataElementID
     * @return the code list entries, or an empty list if they cannot be read
     */
    private List <CodeListEntry> getCodeListEntries(String codeListDataElementID) {
        // The release uid and transaction set type are read from the selected template's header.
        // Any exception gives an empty list, which lets populateRangeContains fall back to the
        // range values when no code list id is set.
        List<CodeListEntry> entries;
        // get the release uid
        try {
            InboundTemplateMaintenance ibt = InboundController.getSelectedInboundTemplate();
            String releaseUIDStr = (String) ibt.getTemplateHeader().get("EDI_RELEASE_UID");

            final String txnSetId = (String)ibt.getTemplateHeader().get("TXN_SET_TYPE");
            entries = EDIUtils.getCodeList(codeListDataElementID,
                    releaseUIDStr, txnSetId, field);
        } catch(Exception ex) {
            entries = new ArrayList <CodeListEntry>(0);
        }
        return entries;
    }

    /**
     * Begin position is one plus the lengths of the Field siblings above this one. Lengths 10 and
     * 5 give 16, and a first field starts at 1. Non-Field siblings and null lengths add nothing,
     * and a length that isn't a number throws NumberFormatException.
     */
    private String calculateBegin()
    {
        int totalLength = 0;
        TreeItem parentNode = fieldTreeItem.getParentItem();

        TreeItem[] items = parentNode.getItems();
        for (int i = 0; i < items.length; i++) {
            TreeItem item = items[i];

            if (item == fieldTreeItem)
                break;
            if (item.getData() instanceof Field) {
                Field fld = (Field) item.getData();
                String length = fld.getLength();
                if (length != null)
                    totalLength += Integer.parseInt(length);
            }
        }
        totalLength += 1;
        return "" + totalLength;
    }//end calculateBegin

    /**
     * Always accepts; this screen never refuses to be left.
     */
    public boolean isValid(){
        return true;
    }

    /**
     * Copies the field into the properties tab: type, pattern, names, length, field number, HL7
     * type, begin and end, encoding and precision. A missing type is shown as ALPHA. The closing
     * setEncodingOverrideSelection then normally runs setFieldTypeSelection, which writes the
     * combo's type back, so an untyped field is stored as ALPHA.
     */
    private void populateFieldProps() {
        String fieldType = (field.getFieldType() != null ? field.getFieldType() : "ALPHA");
        cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
        if("DATE".equals(field.getFieldType())){
            lblPattern.setEnabled(true);
            txtPattern.setEnabled(true);
            btnPattern.setEnabled(true);
        }
        txtDescription.setText(field.getDescr() != null ? field.getDescr() : "");
        // The name is shown in upper case, as the map name listener stores it.
        txtMapName.setText(field.getMapName() != null ? field.getMapName().toUpperCase() : "");
        txtLength.setText(field.getLength() != null ? field.getLength() : "");
        txtPattern.setText(field.getPattern() != null ? field.getPattern() : "");
        txtFieldNum.setText(DataProvider.calculateFieldGroupNum(fieldTreeItem));

        if(InboundController.isHL7()){
            if(field.getHl7DataType() != null){
                cmbHL7DataType.setText(field.getHl7DataType());
            }
            else {
                // With no stored HL7 type the first, empty choice is shown.
                cmbHL7DataType.select(0);    // empty choice
            }
        }
        // Begin and end are computed for every format, even where those rows are hidden. Only the
        // text boxes are set here, not the field.
        txtBeginPosition.setText(calculateBegin());
        String begin = txtBeginPosition.getText();
        String length = txtLength.getText();
        if (begin != null && length != null && begin.length() > 0 && length.length() > 0)
            txtEndPosition.setText("" + (Integer.parseInt(begin.trim()) + Integer.parseInt(length.trim()) - 1));
        String encoding = field.getEncodingOverride();

        // "NONE" counts as no override, leaving the combo at SELECT.
        if (encoding != null && !"NONE".equals(encoding))
            cmbEncodingOverride.setText(LocalizedText.getLocalizedString(encoding));
        if (fieldType.equals("FLOAT") || fieldType.equals("INTEGER") || fieldType.equals("PACKED_INT") || fieldType.equals("ZONED_INT")) {
            lblPrecision.setEnabled(true);
            txtPrecision.setEnabled(true);
            txtPrecision.setText("" + field.getPrecision());
        }
        // Must run last, since it may change the field type and reaches the second tab's widgets
        // through setFieldTypeSelection.
        setEncodingOverrideSelection();
    }

    /**
     * Lists the override choices in localized form: SELECT first, then five character encodings
     * chosen by the manufacturer setting, then PACKED_INT, ZONED_INT and BIT_FLAG, nine entries in
     * all. The last three are the entries setEncodingOverrideSelection also applies as field
     * types.
     */
    private String [] getOutEncodings() {
        final boolean isFujitsu = "JP_MFG_FUJITSU".equals(DataProvider.getEncodingManufacturer());
        final ArrayList retVal = new ArrayList();

        retVal.add(LocalizedText.getLocalizedString("SELECT"));

        if(isFujitsu) {
            retVal.add(LocalizedText.getLocalizedString("EBCDIC-JEF"));
            retVal.add(LocalizedText.getLocalizedString("EBCDIK-JEF"));
            retVal.add(LocalizedText.getLocalizedString("JEF-KANJI"));
            retVal.add(LocalizedText.getLocalizedString("JEF-KANJI_EBCDIC"));
            retVal.add(LocalizedText.getLocalizedString("JEF-KANJI_EBCDIK"));
        }
        else {
            retVal.add(LocalizedText.getLocalizedString("EBCDIC-JP"));
            retVal.add(LocalizedText.getLocalizedString("EBCDIK-JP"));
            retVal.add(LocalizedText.getLocalizedString("IBM-KANJI_NO-MIX"));
            retVal.add(LocalizedText.getLocalizedString("IBM-KANJI_EBCDIC-JP"));
            retVal.add(LocalizedText.getLocalizedString("IBM-KANJI_EBCDIK-JP"));
        }
        retVal.add(LocalizedText.getLocalizedString("PACKED_INT"));
        retVal.add(LocalizedText.getLocalizedString("ZONED_INT"));
        retVal.add(LocalizedText.getLocalizedString("BIT_FLAG"));

        return (String[])retVal.toArray(new String[0]);
    }
    /**
     * Stores the HL7 combo text as the field's data type; a null, SELECT, empty-entry or blank
     * value is stored as null.
     */
    private void setHL7DataTypeSelection(){
        String dataType = cmbHL7DataType.getText();
        if(dataType == null ||
                dataType.equals(LocalizedText.getLocalizedString("SELECT")) ||
                dataType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) ||
                dataType.trim().length() == 0){
            field.setHl7DataType(null);
        }
        else{
            field.setHl7DataType(cmbHL7DataType.getText());
        }
    }
}
