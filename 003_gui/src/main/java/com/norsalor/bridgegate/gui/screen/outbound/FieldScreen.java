/*
 * Builds the SWT editing panel for one outbound template Field, the item selected in the target
 * tree: a properties tab, a data validation tab and a help pane. Widgets write into the Field when
 * they are selected or lose focus, through small save methods, and load methods copy stored values
 * back into the widgets. Choosing a field type, or an encoding override, disposes the content of
 * the field-type ViewForm and builds a matching composite. That rebuild reassigns the shared
 * widget fields, so later handlers reach the newest controls. The properties tab is built first,
 * so validation widgets are still null then, and code that can run earlier checks for null.
 */
package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.edi.CodeListEntry;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7DocRepAccessor;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.validation.DataValidator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import com.norsalor.bridgegate.gui.comp.QuickCodeSetAddDialog;
import com.norsalor.bridgegate.gui.screen.inbound.CreateNewDataValidationContainsValueDialog;
import com.norsalor.bridgegate.gui.screen.inbound.RenameDataValidationContainsValueDialog;
import com.norsalor.bridgegate.localization.DynamicText;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.gui.comp.RegExHelpDialog;
import com.norsalor.bridgegate.gui.utils.swtcalendar.SWTCalendarDialog;
import com.norsalor.bridgegate.gui.utils.swtcalendar.SWTCalendarEvent;
import com.norsalor.bridgegate.gui.utils.swtcalendar.SWTCalendarListener;
import com.norsalor.bridgegate.localization.LocalizedValidatorText;
import com.norsalor.bridgegate.util.DateUtil;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.util.EDIUtils;
import java.util.Iterator;
import java.util.Map;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.gui.comp.DelimiterDialog;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingDataGenerator;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.TimeZoneBuilderDialog;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import com.norsalor.bridgegate.gui.comp.ConstantValueDialog;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.screen.template.DataDepotScreen;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.workflow.VariableItem;
import com.norsalor.bridgegate.workflow.WorkflowItem;

/**
 * Members used here but not declared in this class come from OutboundFieldScreenBase or its
 * supertypes. These include field, selectedTreeItem, cmbFieldType, dds,
 * selectedInboundDataTreeItem and the inbound date pattern label, text and button, and also
 * setInboundPatternProperties, saveHL7DataTypeSelectionFocusLost and getInboundType. The Field
 * being edited is therefore shared state between this screen, its base class and the dialogs it
 * opens, and every save method writes into that one object.
 */
public class FieldScreen extends OutboundFieldScreenBase {
    //fixed length
    public Label lblFieldNumber, lblBeginPosition, lblEndPosition;
    public Text txtFieldNumber, txtBeginPosition, txtEndPosition;
    /**
     * Holds the CONTAINS value list, with the value in column 0 and the description in column 1.
     * It is created hidden and is shown only while the range type is CONTAINS. Rows come from code
     * lists or from the field's range values through populateRangeContains.
     */
    public Table tblRangeContains;
    // byPass controls //
    public Table tblByPassValidation;
    /**
     * Stays null until showRulesProcessing builds the validation tab, and stays null for good when
     * that tab is skipped. saveFieldTypeSelection and loadFieldTypeSelection therefore test it
     * before refilling the range type choices, and on the very first build they skip that step.
     */
    Combo cmbRangeType;

    /**
     * Numeric bounds of a NUMERIC range, stored in the field as text. Each box takes at most 9
     * characters, and key presses are filtered by Utils.checkDouble.
     */
    Text txtRangeMin;
    Text txtRangeMax;
    /**
     * Maximum repetition count, visible only when DataProvider.is5010related() is true although it
     * is always created. After focus loss the box shows what the field returns rather than what
     * was typed.
     */
    Text txtMaxReps;
    //Validator
    Label lblRangeMin;
    Label lblRangeMax;
    Label lblMaxReps;
    /**
     * The label, text box and help button of the REGULAR_EXPRESSION range type share the row under
     * the range type combo with the numeric rows and the date rows. Only one of these groups may
     * be visible at a time, or they would draw over each other.
     */
    Label lblRangeExpression;
    Label lblMaxDate;
    Label lblMinDate;
    Text txtRangeExpression;
    /**
     * Length bounds stored in the field as text. The focus-loss handlers keep the minimum no
     * greater than the maximum by raising the maximum; they never lower the minimum.
     */
    Text txtMinLength;
    Text txtMaxLength;
    Text txtMaxDate;
    Text txtMinDate;
    Button btnRangeExpressionHelp;
    Button btnMaxCalendar;
    Button btnMinCalendar;
    /**
     * Required checkbox. Its enabled state is decided once, from the field type at the moment the
     * validation tab is built.
     */
    Button btnRequired;

    /**
     * Read from the Session attributes SHELL and DISPLAY in the constructor. The shell parents
     * every message box on this screen, and the display supplies the wait and arrow cursors used
     * by the sort listeners.
     */
    Shell shell;
    Display display;

    /**
     * Hidden, together with cmbFieldType, when field-level encoding override applies to
     * fixed-length-like output. In that mode the encoding row takes over the field type label
     * text, so only one type row is visible.
     */
    Label lblFieldType;
    // Field type composite (shared for all types) controls
    Label lblDefVal;
    Label lblConvertCase;
    Label lblPattern;
    Label lblTimeZone;
    Label  lblConstantValue;
    Label lblPadDir;
    Label lblFillChar;
    Label lblLength;
    Label  lblConstantRepeat;
    Label lblOnError;
    Label lblPrecision;
    Label lblPrecisionOut;
    Label lblEncodingOverride;
    Label lblDecimalPointPosition;
    Label lblFieldId;
    Label  lblDataSource;
    Label  lblDataSourceSeparator;
    Label  lblFormatOptions;
    Label  lblFormatOptionsSeparator;
    Label lblHL7DataType;
    Label lblElementId;


    /**
     * Text inputs shared by the composites. txtLength is also read by calculateEnd and written by
     * the constant-value handlers and by savePatternSelection, so it must belong to the current
     * composite before any of those run.
     */
    Text txtDefVal;
    Text txtDecimalPointPrecision;
    Text txtPattern;
    Text txtTimeZone;
    Text txtLength;

    Text txtConstantRepeat;
    Text txtPrecision;
    Text txtPrecisionOut;
    Text txtAddToWorkflow;
    Text txtFieldId;
    Text txtElementId;

    /**
     * Option buttons of the field-type section. Most are created by createCheckBoxesComposite for
     * every composite, so they exist as soon as any composite has been built and are replaced on
     * each rebuild.
     */
    Button btnPattern;
    Button btnSessionMapName;
    Button btnAddToWorkflowApplyPropsFirst;
    Button btnAdvancedProperties;
    Button btnQuoteData;
    Button btnTrimData;
    Button btnURLEncodeData;
    Button btnEscapeData;
    Button btnConstantValue;
    Button btnReportTruncation;
    Button btnIsSigned;
    Button btnUseRoundingForFloats;
    Button btnSuppress;
    Button btnAddToWorkflow;
    Button btnRepeatableField;
    Button btnIgnoreGlobalSub;
    Button btnTimeZone;
    Button btnSuppressEmptyRepetitionSeparators;
    Button btnFieldId;
    Button btnConvertEmpty;
    Button btnIncludeNull;
    Button btnConvertNull;


    Combo cmbConvertCase;
    Combo cmbPadDir;
    Combo cmbFillChar;
    Combo cmbOnError;
    Combo cmbEncodingOverride;
    Combo cmbHL7DataType;
    /**
     * Made only by createFieldTypeConstantComposite. After another composite replaces it, the
     * widget is disposed, which is why the field type listener tests isDisposed before clearing
     * its text.
     */
    CustomCombo1 cmbConstantValue;

    // View form composite
    ViewForm fieldTypeViewForm;
    /**
     * Form of the properties tab. showRulesProcessing declares a local variable with the same name
     * for the validation tab, so inside that method the name refers to the validation form and not
     * to this field.
     */
    Composite centerComposite;
    // Field type composite itself
    Composite fieldTypeComposite;

    //Contains
    Button btnRangeContainsAdd;
    /**
     * The CONTAINS buttons start hidden. Modify and delete are enabled only while the table has a
     * selection, and they are disabled again after sorting or deleting.
     */
    Button btnRangeContainsAddMulti;
    Button btnRangeContainsModify;
    Button btnRangeContainsDelete;

    /**
     * Checkbox that turns validation bypass on for the field. The bypass label, table and four
     * buttons declared below follow its state.
     */
    Button btnByPassValidation;
    Button btnByPassValidationAdd;
    Button btnByPassValidationAddMulti;
    Button btnByPassValidationModify;
    Button btnByPassValidationDelete;
    Label lblByPassFieldValidation;

    /**
     * Shared formatter for DataValidator.dateFormat, used by the calendar buttons both to show a
     * picked date and to preselect the current one. The focus handlers build their own formatter
     * with the same pattern instead.
     */
    SimpleDateFormat formatDate = new SimpleDateFormat(DataValidator.dateFormat);
    /**
     * Values whose code-list rows the SetData listener of the virtual CONTAINS table leaves
     * without text.
     */
    ArrayList clDeletes;
    /**
     * Row indexes collected by that SetData listener for rows that end up with no text.
     * populateRangeContains removes these indexes from the table after filling it.
     */
    ArrayList tblRangeItemsToRemove = new ArrayList();
    /**
     * Code list entries that the SetData listener reads by row index, so row n of the virtual
     * table shows entries.get(n).
     */
    List<CodeListEntry> entries;
    /**
     * HL7 repository factory and accessor. The accessor is fetched once in the constructor and
     * only for HL7 templates, stays null otherwise or when fetching fails, and is handed on when a
     * change of HL7 data type is confirmed.
     */
    private IDocRepFactory hl7DRFactory = DocRepFactory.getHl7Factory();
    private HL7DocRepAccessor hl7DRAccessor = null;

/**
 * Builds the whole screen into centerSash: a TabFolder holding the two tabs, then a help pane
 * beside it. The selected tree item must hold a Field, and the Session must already carry SHELL
 * and DISPLAY.
 */
public FieldScreen(SashForm centerSash) {
    System.out.println("<FieldScreen> loading...");

    shell = (Shell) Session.getAttribute("SHELL");
    display = (Display) Session.getAttribute("DISPLAY");

    // this is a Field so business object is a Field
    selectedTreeItem = DataProvider.getSelectedTreeItem();
    // The cast needs a Field as the tree item's data; any other data type makes it throw
    // ClassCastException before any widget is built.
    field = (Field) selectedTreeItem.getData();

    // Only HL7 templates need the document repository. A failure to fetch it is printed and
    // construction goes on with a null accessor.
    if(OutboundController.isHL7()) {
    	if(hl7DRAccessor == null) {
	        try {
	            hl7DRAccessor = (HL7DocRepAccessor) hl7DRFactory.getDocRepository("25");
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
    	}
    }

    TabFolder tabFolder = new TabFolder(centerSash, SWT.TOP);

    // Order matters here. The properties tab runs first, while every validation widget is still
    // null, so its calls that touch validation controls are skipped by their null checks. The
    // validation tab then ends by setting the bypass controls from the field type the first tab
    // has just stored.
    showFieldProperties(tabFolder);
    showRulesProcessing(tabFolder);

    // Refreshes the tree icon after the tabs may have changed the field's type and mapping, for
    // example when the first build stored a constant as a mapping.
    OutboundController.setIcon(field, selectedTreeItem, OutboundController.isHeader(),
                                        OutboundController.isTrailer());

    String registryKey;

    // JSON templates get their own help page and registry key. The key also stores the size of the
    // help pane, so JSON and other templates remember separate sizes.
    if(OutboundController.isJSON() ) {
        registryKey = "/bridgegate/client/4.0/outbound/FieldJSONScreen";
        Utils.createHelpScreen(centerSash, "/Workbench/screens/outbound/jsonfield.html", registryKey, true);
    }else {
        registryKey ="/bridgegate/client/4.0/outbound/FieldScreen";
        Utils.createHelpScreen(centerSash, "/Workbench/screens/outbound/field.html", registryKey, true);
    }
    // The help pane's share of the sash comes from the registry, with 50 as the default. For
    // example, a stored value of 30 gives weights 70 and 30, with the tabs taking the larger part.
    int y = Utils.getHelpScreenPosition(registryKey, "50");
    centerSash.setWeights(new int[]{100-y,y});

    // Change all the styles of the children
    Utils.changeStyles(centerSash);

}

    /**
     * The Field Properties tab.
     */
    private void showFieldProperties(TabFolder tabFolder) {
        // Builds the properties tab. The tab item is added even for a null field, and in that case
        // the method returns before creating any content, leaving the tab empty.
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText(LocalizedText.getLocalizedString("LBL_FLD_PROP"));
        tabItem.setImage(ImageManager.imgViewerIcon16);

        if(field == null) return;

        // The scroller shows scroll bars once the view is smaller than 395 by 985 pixels, and a
        // page step scrolls 200 pixels. Both expand flags let the content grow with the view above
        // those minimums.
        ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        centerComposite = new Composite(scroller, SWT.NONE);
        centerComposite.setLayout(new FormLayout());

        scroller.setContent(centerComposite);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        scroller.setMinWidth(395);
        scroller.setMinHeight(985);
        scroller.getVerticalBar().setPageIncrement(200);

        // add the controls to the field properties tab
        Label lblDescription = new Label(centerComposite, SWT.NONE);
        lblDescription.setText(LocalizedText.getLocalizedString("LBL_DESC"));
        final Text txtDescription = new Text(centerComposite, SWT.BORDER);

        // A missing or empty description becomes the localized UNNAMED text. It is written back to
        // the field at once, so the tree label, the model and the text box all agree before the
        // user touches anything.
        String descr = field.getDescr() != null ? field.getDescr() : "";
        if(descr.equals("")) {
            descr = LocalizedText.getLocalizedString("UNNAMED");
            field.setDescr(descr);
            selectedTreeItem.setText(field.toString());
        }

        txtDescription.setText(descr);
        // The description is saved on focus loss only, not on each keystroke. The tree label is
        // rebuilt from field.toString() so it shows the new text.
        txtDescription.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                field.setDescr(txtDescription.getText());
                selectedTreeItem.setText(field.toString());
            }
        });

        // Fixed Length Only
        if(OutboundController.isFixedLengthLike() && DataProvider.getOverrideEncodingAtFieldLevel()) {
            // Created only for fixed-length-like output with field-level encoding override. The
            // same test guards its layout and the later label swap, so lblEncodingOverride and
            // cmbEncodingOverride are never touched when they do not exist.
            lblEncodingOverride = new Label(centerComposite, SWT.NONE);
            lblEncodingOverride.setText(LocalizedText.getLocalizedString("LBL_ENCODING_OVERRIDE"));
            cmbEncodingOverride = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
            // The first item is the localized SELECT entry, selected by default;
            // loadEncodingOverrideSelection later replaces it with a stored override when there is
            // one.
            cmbEncodingOverride.setItems(getOutEncodings());
            cmbEncodingOverride.select(0);
            cmbEncodingOverride.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    saveEncodingOverrideSelection();
                }
            });
        }

        // Field Type
        lblFieldType = new Label(centerComposite, SWT.NONE);
        lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
        // Read-only, so its text is always one of the localized field types, which the listener
        // maps back to a type key.
        cmbFieldType = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
        cmbFieldType.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    // Before the composite is rebuilt, the length is kept in step with the
                    // constant rules. Leaving CONSTANT resets the length to 0 and clears the
                    // value. Entering CONSTANT sets the length to the value's length times the
                    // repeat count: a value of AB repeated 3 times gives 6, while NONE gives an
                    // empty value and a length of 0, and a missing value also gives 0.
                    String fieldType = FieldType.getFieldTypeFromLocalizedType(cmbFieldType.getText());
                    if(!"CONSTANT".equals(fieldType)){
                        if("CONSTANT".equals(field.getFieldType())){
                            field.setLength("0");
                            field.setValue(null);

                            // The constant combo belongs to a composite that may already be
                            // disposed by an earlier rebuild, so it is cleared only while it is
                            // alive.
                            if(cmbConstantValue != null && cmbConstantValue.isDisposed() == false){
                                cmbConstantValue.setText("");
                            }
                        }
                    } else {
                        String value = field.getValue();
                        if(value!= null){
                            if(value.equals(LocalizedText.getLocalizedString("NONE"))){
                                value = "";
                            }else{
                                value = Constant.getConstantTypeFromLocalizedType(value);
                            }

                            field.setLength("" + (value.length() * field.getRepeat()));

                        } else {
                            field.setLength("0");
                        }

                    }

                     } catch(Exception ex) {
                     // Errors in the length adjustment are printed, and the selection is still
                     // saved below.
                     ex.printStackTrace();
                }
                // Runs after the length has been adjusted, so the rebuilt composite loads the
                // length just set.
                saveFieldTypeSelection();
            }
        });

        // Holds one field-type composite at a time. Its content is swapped for the composite of
        // the chosen field type or encoding.
        fieldTypeViewForm = new ViewForm(centerComposite, SWT.NONE);

        // Two-column FormLayout grid used across this tab: labels at 10 pixels from the left,
        // inputs from 145 pixels up to 10 pixels short of the right edge.
        FormData data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        lblDescription.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtDescription.setLayoutData(data);

        // nextTop tracks the label of the last row added. Each new row attaches 8 or 9 pixels
        // below it, so optional rows such as the encoding override or the EDI element id can be
        // inserted without touching the rows after them.
        Control nextTop = lblDescription;
        if(OutboundController.isFixedLengthLike() && DataProvider.getOverrideEncodingAtFieldLevel()) {
            data = new FormData();
            data.top = new FormAttachment(nextTop, 8);
            data.left = new FormAttachment(0, 10);
            lblEncodingOverride.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(nextTop, 8);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -10);
            cmbEncodingOverride.setLayoutData(data);
            nextTop = lblEncodingOverride;
        }

        data = new FormData();
        data.top = new FormAttachment(nextTop, 8);
        data.left = new FormAttachment(0, 10);
        lblFieldType.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(nextTop, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbFieldType.setLayoutData(data);

        nextTop = lblFieldType;

        // FieldNumber
        lblFieldNumber = new Label(centerComposite, SWT.NONE);
        lblFieldNumber.setText(LocalizedText.getLocalizedString("LBL_FLD_NUM"));
        txtFieldNumber = new Text(centerComposite, SWT.BORDER);
        // The field number is computed from the target tree and shown read-only; it is not stored
        // in the field.
        txtFieldNumber.setText(calculateFieldNumber());
        txtFieldNumber.setEnabled(false);

        data = new FormData();
        data.top = new FormAttachment(nextTop, 9);
        data.left = new FormAttachment(0, 10);
        lblFieldNumber.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(nextTop, 9);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtFieldNumber.setLayoutData(data);

        nextTop = lblFieldNumber ;

        // EDI templates get an element id row here. For other templates addEDIProperties returns
        // nextTop unchanged.
        nextTop = addEDIProperties(nextTop);

        data = new FormData();
        data.top = new FormAttachment(nextTop, 8);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.bottom = new FormAttachment(100, 0);
        // The view form takes all the space left below the last row, so the field-type composite
        // can be as tall as it needs within the scroller.
        fieldTypeViewForm.setLayoutData(data);

        // The stored type must reach the combo before saveFieldTypeSelection reads the combo back.
        // Saving first would store whatever the combo showed before loading.
        loadFieldTypeSelection();
        loadEncodingOverrideSelection();

        // When the encoding may be overridden at field level for fixed length,
        // the field type row is hidden and the encoding row takes the field type label
        if(DataProvider.getOverrideEncodingAtFieldLevel() && OutboundController.isFixedLengthLike()) {
            lblFieldType.setVisible(false);
            cmbFieldType.setVisible(false);
            lblEncodingOverride.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
        }
        // Both saves rebuild the view form's content. When both apply, the encoding save runs
        // second, so its composite replaces the field type composite whenever the chosen encoding
        // has one. If the encoding has none, such as SELECT, the field type composite stays.
        saveFieldTypeSelection();
        saveEncodingOverrideSelection();


        tabItem.setControl(scroller);
        centerComposite.layout(true);

        Utils.changeStyles(centerComposite);
    }

    /**
     * Adds the EDI element id row under widgetAbove and returns the control that the next row
     * should attach to. For non-EDI output it returns widgetAbove unchanged.
     */
    private Control addEDIProperties(Control widgetAbove){
        Control nextTop = widgetAbove;

        if(OutboundController.isEDI()) {

            lblElementId = new Label(centerComposite, SWT.NONE);
            lblElementId.setText(LocalizedText.getLocalizedString("LBL_ELEMENT_ID"));
            txtElementId = new Text(centerComposite, SWT.BORDER);
            // The element id is written on focus loss. Any error opens an ExceptionScreen, so it
            // never reaches the SWT event loop.
            txtElementId.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    try{
                        field.setElementID(txtElementId.getText());
                    }catch (Throwable t){
                        new ExceptionScreen(t);
                    }
                }
            });
            FormData data = new FormData();
            data.top = new FormAttachment(nextTop, 8);
            data.left = new FormAttachment(0, 10);
            lblElementId.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(nextTop, 8);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -10);
            txtElementId.setLayoutData(data);
            // A null element id is shown as empty text.
            txtElementId.setText(field.getElementID()!=null?field.getElementID():"");
            nextTop= lblElementId;
        }

        return nextTop;
    }
	
    /**
     * Creates the hidden bypass table and its four buttons on the validation form. It must run
     * before showByPassFieldValidation and populateByPassValidation, because both use these
     * widgets directly.
     */
    private void addByPassValidationFields(Composite centerComposite) {
		
 		// Table //
       	tblByPassValidation = new Table(centerComposite, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
        // Multi-selection table with lines and headers shown. It stays hidden until bypass is
        // turned on.
        tblByPassValidation.setLinesVisible(true);
        tblByPassValidation.setHeaderVisible(true);
        tblByPassValidation.setVisible(false);
		// Modify and delete are disabled first and then enabled only when at least one row is
		// selected, so a click that clears the selection also disables them.
		tblByPassValidation.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				btnByPassValidationDelete.setEnabled(false);
				btnByPassValidationModify.setEnabled(false);
				
				if (tblByPassValidation.getSelectionCount() != 0) {
					btnByPassValidationDelete.setEnabled(true);	
					btnByPassValidationModify.setEnabled(true);						
				}				
			}
		});
                
        // Column 1 holds the bypass value and column 2 its description. The sort listener tells
        // them apart by comparing the clicked column with these two objects.
        final TableColumn column1 = new TableColumn(tblByPassValidation, SWT.NONE);
        column1.setText(LocalizedText.getLocalizedString("LBL_FIELD_VALUE"));
        column1.setWidth(100);
        
        final TableColumn column2 = new TableColumn(tblByPassValidation, SWT.NONE);
        column2.setText(LocalizedText.getLocalizedString("DESCRIPTION"));
        column2.setWidth(350);
        
		// A header click sorts by rebuilding the rows. Clicking the current sort column flips the
		// direction, and another column starts ascending. For example, two clicks on the value
		// column sort up, then down; a click on the description column then sorts up again.
		Listener tblSortListener = new Listener() {
			public void handleEvent(Event e) {
				// The rebuild below drops every row and with it the selection, so modify and
				// delete start disabled.
				btnByPassValidationDelete.setEnabled(false);
				btnByPassValidationModify.setEnabled(false);

				TableColumn sortColumn = tblByPassValidation.getSortColumn();
				TableColumn currentColumn = (TableColumn) e.widget;
				int dir = tblByPassValidation.getSortDirection();

				if (sortColumn == currentColumn) {
					dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
				} else {
					tblByPassValidation.setSortColumn(currentColumn);
					dir = SWT.UP;
				}

				// A wait cursor is set while the rows are rebuilt and replaced by the arrow cursor
				// at the end.
				tblByPassValidation.setCursor(new Cursor(display, SWT.CURSOR_WAIT));
				TableItem[] items = tblByPassValidation.getItems();
				// Each row is kept as a value/description pair, so rows with equal text in the
				// sorted column stay apart.
				ArrayList<String[]> sortVals = new ArrayList<String[]>();

				// Column 1 sorts on the value text and column 2 on the description.
				final int index = currentColumn == column1 ? 0 : 1;

				for (int i = 0; i < items.length; i++) {
					// A row takes part in the sort when its value is non-empty.
					if (items[i].getText(0).length()>0) {
						sortVals.add(new String[] { items[i].getText(0), items[i].getText(1) });
					}
				}
				// String.compareTo orders by character code and is case-sensitive, so B sorts
				// before a, and the text 10 sorts before 9.
				Comparator<String[]> rowCmp = new Comparator<String[]>() {
					public int compare(String[] a, String[] b) {
						return a[index].compareTo(b[index]);
					}
				};

				if (dir == SWT.UP) {
					Collections.sort(sortVals, rowCmp);
				} else {
					Collections.sort(sortVals, Collections.reverseOrder(rowCmp));
				}
				// The rows are rebuilt from the copied value and description pairs, so only the
				// text survives; the selection does not.
				tblByPassValidation.removeAll();

				for (int i = 0; i < sortVals.size(); i++) {
					// The insert index i places each new row in sorted order.
					TableItem item = new TableItem(tblByPassValidation, SWT.NONE, i);
					item.setText(sortVals.get(i));
				}

				// The header sort indicator is set after the new rows are in place.
				tblByPassValidation.setSortColumn(currentColumn);
				tblByPassValidation.setSortDirection(dir);
				tblByPassValidation.setCursor(new Cursor(display, SWT.CURSOR_ARROW));
			}
		};
        
        column1.addListener(SWT.Selection, tblSortListener);
        column2.addListener(SWT.Selection, tblSortListener);
        
        // The value column is marked ascending at start-up, but the rows keep their load order
        // until a header is clicked.
        tblByPassValidation.setSortColumn(column1);
        tblByPassValidation.setSortDirection(SWT.UP);
        
        // Button - Add
        btnByPassValidationAdd = new Button(centerComposite, SWT.PUSH);
        // Hidden until bypass is on; the visibility of each of these buttons is driven by
        // showByPassFieldValidation.
        btnByPassValidationAdd.setText(LocalizedText.getLocalizedString("BTN_NEW_VALUE"));
        btnByPassValidationAdd.setVisible(false);
        
        btnByPassValidationAdd.addListener (SWT.Selection, new Listener () {
        	public void handleEvent (Event event) {
        		     		   		
        		// The anonymous subclass sends the entered value and description to the field's
        		// bypass list through addToField and supplies bypass-specific title and
        		// description keys. Only the construction happens here; no reference to the dialog
        		// is kept.
        		new CreateNewDataValidationContainsValueDialog(tblByPassValidation,field) {
    				@Override
    				public void addToField(String value, String desc) {
    					FieldScreen.this.field.addByPassValidationList(value, desc);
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

				
				// After the dialog, modify and delete are enabled if the table has a selection at
				// that point.
				if (tblByPassValidation.getSelectionCount() != 0) {
					btnByPassValidationDelete.setEnabled(true);	
					btnByPassValidationModify.setEnabled(true);						
				}				
				
        	}
        });
        
 		// Button - Add Multiple ( QuickAdd )        
 		btnByPassValidationAddMulti = new Button(centerComposite, SWT.PUSH);
 		btnByPassValidationAddMulti.setText(LocalizedText.getLocalizedString("BTN_NEW_VALUES_QUICK_ADD"));
 		btnByPassValidationAddMulti.setVisible(false);
 		
 		btnByPassValidationAddMulti.addListener(SWT.Selection, new Listener() {
 			public void handleEvent(Event event) {
 				// Quick add for several values at once. The subclass binds the dialog to this
 				// screen's bypass table through getTable and writes every entry into the field's
 				// bypass list through addDataToTable.
 				new QuickCodeSetAddDialog("outbound_templates", tblByPassValidation.getItems()) {
    				@Override
    				protected Table getTable(FieldScreen fs) {
    					return fs.tblByPassValidation;
    				}
    				@Override
    				protected void addDataToTable(Field field, String fieldValue, String fieldDescription) {
    					field.addByPassValidationList(fieldValue, fieldDescription);
    		        }
    				@Override
    				protected String getTitle() {
    	        		return "DIAG_QUICK_BY_PASS_VALIDATION_ADD_TIT"; //$NON-NLS-1$
    				}
    				@Override
    				protected String getDescription() {
    	        		return "DIAG_QUICK_BY_PASS_VALIDATION_ADD_DESC"; //$NON-NLS-1$
    				}
    			};
				// Same enabling rule as after the single add.
				if (tblByPassValidation.getSelectionCount() != 0) {
					btnByPassValidationDelete.setEnabled(true);	
					btnByPassValidationModify.setEnabled(true);						
				}
 			}
 		});
       
        // Button - Modify
        btnByPassValidationModify = new Button(centerComposite, SWT.PUSH);
        btnByPassValidationModify.setText(LocalizedText.getLocalizedString("BTN_MODIFY_VALUE"));
        btnByPassValidationModify.setVisible(false);
        
        btnByPassValidationModify.addListener (SWT.Selection, new Listener () {
        	public void handleEvent (Event event) {
        		
        		// Modify needs a selection; without one an error box asks the user to pick a value
        		// and nothing else happens.
        		TableItem[] items = tblByPassValidation.getSelection();
    			if (items.length == 0) {
    				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
    				box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_THE_VALUE_TO_MODIFY"));
    				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
    				box.open();		        				
    			} else {
        		
    				// The rename dialog reports the old value together with the new value and
    				// description, and the field replaces the entry keyed by the old value.
    				new RenameDataValidationContainsValueDialog(tblByPassValidation,field) {
    					@Override
    					public void updateField(String newValue, String newDesc, String oldValue) {
    						FieldScreen.this.field.updateValueInByPassValidationList(oldValue,newValue,newDesc);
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
                
        // Button - Delete
        btnByPassValidationDelete = new Button(centerComposite, SWT.PUSH);
        btnByPassValidationDelete.setText(LocalizedText.getLocalizedString("BTN_DELETE_VALUE"));
        btnByPassValidationDelete.setVisible(false);
               
        btnByPassValidationDelete.addListener (SWT.Selection, new Listener () {
        	public void handleEvent (Event event) {
        		
        		// Delete needs a selection as well; without one an error box is shown.
        		TableItem[] items = tblByPassValidation.getSelection();
    		
        		if (items.length==0) {        			
    				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
    				box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_THE_VALUE_TO_DELETE"));
    				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
    				box.open();						        			       		
        		} else {    
 
    				// The confirmation text receives the number of selected rows as its
    				// placeholder, for example 3 when three rows are selected.
    				DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_ITEMS"));
    				dt.setNextPlaceHolder(items.length + "");

    				MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
    				box.setMessage(dt.getText());
    				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
    				int result = box.open();    		    			
    				
    				if (result == SWT.YES) {
		        		// Each confirmed row is removed from the field by its first-column text
		        		// and then disposed from the table. Answering no leaves both the table and
		        		// the field unchanged.
		        		for (int i = 0; i < items.length; i++) {
				        	TableItem item = items[i];
				        	String thisValue = item.getText();			        
				        	field.deleteByPassValidationFromList(thisValue);
				        	item.dispose();
				    	}
    				}

		        	// Disposed rows leave no selection, so modify and delete are disabled again.
		        	if (tblByPassValidation.getSelectionCount() == 0) {
                   		btnByPassValidationDelete.setEnabled(false);
                   		btnByPassValidationModify.setEnabled(false);
                   	}				        				        
        		
        		}						        		
        	}
        });              
        
	}
    
	
	/**
	 * Shows or hides the bypass label, table and all four buttons together.
	 * lblByPassFieldValidation is created in showRulesProcessing, so callers must run after that
	 * tab exists; displayByPassValidation and hideByPassValidation check the checkbox for null
	 * first.
	 */
	private void showByPassFieldValidation (boolean show) {
		
		btnByPassValidationAdd.setVisible(show);		
		btnByPassValidationAddMulti.setVisible(show);		
		btnByPassValidationDelete.setVisible(show);		
		btnByPassValidationModify.setVisible(show);
		tblByPassValidation.setVisible(show);
		
		lblByPassFieldValidation.setVisible(show);
			
	}

    /*
     * Bridge Gate Fielddata panel
     */

    private void showRulesProcessing(TabFolder tabFolder) {
        // When this test fails, no validation widget is created and they all stay null. The null
        // checks on cmbRangeType and btnByPassValidation elsewhere in the class cover that case.
        if (field != null && !Utils.useParentValidation(selectedTreeItem)) { // child of composite (nothing to
            // configure in right
            // panel) don't show
            // tab
            TabItem tabItem = new TabItem(tabFolder, SWT.NULL);
            tabItem.setText(LocalizedText.getLocalizedString("LBL_DATA_VALIDATION"));
            tabItem.setImage(ImageManager.imgViewerIcon16);

            // Scroll bars appear once the tab is smaller than 300 by 155 pixels.
            ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
            Composite centerComposite = new Composite(scroller, SWT.NONE);
            centerComposite.setLayout(new FormLayout());

            scroller.setContent(centerComposite);
            scroller.setExpandHorizontal(true);
            scroller.setExpandVertical(true);
            scroller.setMinWidth(300);
            scroller.setMinHeight(155);
            scroller.getVerticalBar().setPageIncrement(200);

            Label lblMinLength = new Label(centerComposite, SWT.NULL);
            lblMinLength.setText(LocalizedText.getLocalizedString("LBL_MIN_LENGTH"));
            txtMinLength = new Text(centerComposite, SWT.BORDER);
            // A 9-character limit keeps Integer.parseInt in range: 999999999 is below the int
            // maximum of 2147483647.
            txtMinLength.setTextLimit(9);
            // Key presses are filtered by Utils.checkInteger.
            txtMinLength.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    Utils.checkInteger(evt);
                }
            });

            txtMinLength.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    try {
                        // An empty minimum becomes 0. The value is saved, and if it then exceeds
                        // the maximum, the maximum is raised to it and saved too. For example, a
                        // minimum of 12 with a maximum of 8 ends as 12 and 12. Parse errors go to
                        // ExceptionScreen.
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


            Label lblMaxLength = new Label(centerComposite, SWT.NULL);
            lblMaxLength.setText(LocalizedText.getLocalizedString("LBL_MAX_LENGTH"));
            txtMaxLength = new Text(centerComposite, SWT.BORDER);
            txtMaxLength.setTextLimit(9);
            txtMaxLength.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    Utils.checkInteger(evt);
                }
            });

            txtMaxLength.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    try {
                        // An empty maximum copies the minimum. After saving, a maximum below the
                        // minimum is replaced by the minimum, so a minimum of 5 with a maximum of
                        // 3 ends as 5 and 5.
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


            // Stores whether the field is required. It is disabled when the field type is CONSTANT
            // at the time this tab is built.
            btnRequired = new Button(centerComposite, SWT.CHECK);
            btnRequired.setText(LocalizedText.getLocalizedString("BTN_FLD_REQ"));
            btnRequired.setEnabled(!"CONSTANT".equals(field.getFieldType())); // constants
            // should
            // prob
            // not be
            // mandatory
            btnRequired.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        field.setRequired(btnRequired.getSelection());
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });

            /**
             *    Bypass field validation, default = false.
             *    When set, the field's validation is bypassed.
             */
            btnByPassValidation = new Button(centerComposite, SWT.CHECK);
            btnByPassValidation.setText(LocalizedText.getLocalizedString("BTN_BY_PASS_VALIDATION"));
            btnByPassValidation.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        // The flag is stored first, and the list controls then follow the stored
                        // value rather than the checkbox directly.
                        field.setByPassFieldValidation(btnByPassValidation.getSelection());
                        showByPassFieldValidation(field.isByPassFieldValidation());

                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
            // Label of the bypass list row; hidden until bypass is on.
            lblByPassFieldValidation = new Label(centerComposite, SWT.NONE);
            lblByPassFieldValidation.setText(LocalizedText.getLocalizedString("LBL_BY_PASS_FIELD_VALIDATION"));
            lblByPassFieldValidation.setVisible(false);
            String[] rangeTypes;
            Label lblRangeType = new Label(centerComposite, SWT.NULL);
            lblRangeType.setText(LocalizedText.getLocalizedString("LBL_RANGE_TYPE"));
            cmbRangeType = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
            // Range types come localized, and DATE_RANGE is offered only for DATE fields.
            rangeTypes = LocalizedValidatorText.getLocalizedFieldRangeTypes();
            if (!"DATE".equals(field.getFieldType())) {
                rangeTypes = Utils.removeFromArray(rangeTypes, LocalizedText.getLocalizedString("DATE_RANGE")); // remove
                // date
                // range
            }
            cmbRangeType.setItems(rangeTypes);
            // A localized SELECT placeholder is inserted at index 0 and selected.
            // setDataValidationProperties later selects the stored type when there is one.
            cmbRangeType.add(LocalizedText.getLocalizedString("SELECT"), 0);
            cmbRangeType.setText(cmbRangeType.getItem(0));

            cmbRangeType.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        // Each branch maps the localized choice to its key, stores it, shows the
                        // controls of that type, hides the others and clears the field values that
                        // belong to other types. The controls of all types overlap in one row, so
                        // only one group may be visible.
                        String rangeType = cmbRangeType.getText();
                        rangeType = LocalizedValidatorText.getFieldRangeTypeFromLocalizedType(rangeType);
                        field.setRangeType(rangeType);
                        // NUMERIC shows the minimum and maximum, filled from the field with 0.0
                        // when unset, and drops any stored regular expression.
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
                        } else if (rangeType.equals("DATE_RANGE")) {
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
                        } else {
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


            // The bypass controls are created here because the layout below attaches the range
            // type row under the bypass table.
            addByPassValidationFields(centerComposite);

            // SWT.VIRTUAL makes the table ask for the text of a row through SWT.SetData when that
            // row is first needed.
            tblRangeContains = new Table(centerComposite,
                    SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);


            // Virtual table: rows are filled from the code list entries on demand
            tblRangeContains.addListener(SWT.SetData, new Listener() {
                public void handleEvent(Event event) {
                    TableItem item = (TableItem) event.item;

                    // Row n shows entries.get(n). A value listed in clDeletes leaves that row
                    // without text, which the check below then queues for removal.
                    int index = tblRangeContains.indexOf(item);
                    CodeListEntry entry = entries.get(index);
                    if (!clDeletes.contains(entry.getValue()))
                        item.setText(entry.getArray());

                    // handle table row delete
                    if (item.getText().length() == 0) // empty row
                    {
                        tblRangeItemsToRemove.add(Integer.valueOf(index));
                    }
                }
            });
            tblRangeContains.setLinesVisible(true);
            tblRangeContains.setHeaderVisible(true);
            tblRangeContains.setVisible(false);
            // Same enabling rule as the bypass table: modify and delete only while at least one
            // row is selected.
            tblRangeContains.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // when user clicks on specific table row then enable
                    // the modify and delete buttons
                    btnRangeContainsDelete.setEnabled(false);
                    btnRangeContainsModify.setEnabled(false);

                    if (tblRangeContains.getSelectionCount() != 0) {
                        btnRangeContainsDelete.setEnabled(true);
                        btnRangeContainsModify.setEnabled(true);
                    }

                }
            });

            // Columns as in the bypass table, value first and description second.
            final TableColumn column1 = new TableColumn(tblRangeContains, SWT.NONE);
            column1.setText(LocalizedText.getLocalizedString("LBL_FIELD_VALUE"));
            column1.setWidth(100);
            final TableColumn column2 = new TableColumn(tblRangeContains, SWT.NONE);
            column2.setText(LocalizedText.getLocalizedString("DESCRIPTION"));
            column2.setWidth(350);

            // Sorting rebuilds the table from the text of its rows. Rows with an empty value are
            // dropped; each row keeps its own value and description.
            Listener tblSortListener = new Listener() {
                public void handleEvent(Event e) {
                    // sorting clears the selection, so disable
                    // the modify and delete buttons
                    btnRangeContainsDelete.setEnabled(false);
                    btnRangeContainsModify.setEnabled(false);

                    // Clicking the current sort column flips the direction; a different column
                    // sorts ascending.
                    TableColumn sortColumn = tblRangeContains.getSortColumn();
                    TableColumn currentColumn = (TableColumn) e.widget;
                    int dir = tblRangeContains.getSortDirection();
                    if (sortColumn == currentColumn) {
                        dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
                    } else {
                        tblRangeContains.setSortColumn(currentColumn);
                        dir = SWT.UP;
                    }
                    tblRangeContains.setCursor(new Cursor(display, SWT.CURSOR_WAIT));
                    // get the values into a list so its easy to sort them
                    // move
                    // them
                    TableItem[] items = tblRangeContains.getItems();
                    ArrayList<String[]> sortVals = new ArrayList<String[]>();

                    // Column 0 is the value, column 1 the description; each row is kept as a
                    // value/description pair.
                    final int index = currentColumn == column1 ? 0 : 1;

                    for (int i = 0; i < items.length; i++) {
                        // skip rows without a value
                        if (items[i].getText(0).length() > 0) {
                            sortVals.add(new String[] { items[i].getText(0), items[i].getText(1) });
                        }
                    }
                    // Case-sensitive character-code order, as in the bypass table, so Z sorts
                    // before a.
                    Comparator<String[]> rowCmp = new Comparator<String[]>() {
                        public int compare(String[] a, String[] b) {
                            return a[index].compareTo(b[index]);
                        }
                    };
                    // sort the values
                    if (dir == SWT.UP) {
                        Collections.sort(sortVals, rowCmp);
                    } else {
                        Collections.sort(sortVals, Collections.reverseOrder(rowCmp));
                    }
                    // clear prev items
                    tblRangeContains.removeAll();
                    // now repaint the table sorted
                    for (int i = 0; i < sortVals.size(); i++) {
                        TableItem item = new TableItem(tblRangeContains, SWT.NONE, i);
                        item.setText(sortVals.get(i));
                    }

                    tblRangeContains.setSortColumn(currentColumn);
                    tblRangeContains.setSortDirection(dir);
                    tblRangeContains.setCursor(new Cursor(display, SWT.CURSOR_ARROW));
                }
            };

            column1.addListener(SWT.Selection, tblSortListener);
            column2.addListener(SWT.Selection, tblSortListener);
            // Initial header indicator only; the rows keep their load order until a header is
            // clicked.
            tblRangeContains.setSortColumn(column1);
            tblRangeContains.setSortDirection(SWT.UP);

            // button add/delete/modify values
            btnRangeContainsAdd = new Button(centerComposite, SWT.PUSH);
            btnRangeContainsAdd.setText(LocalizedText.getLocalizedString("BTN_ADD_VALUE"));
            btnRangeContainsAdd.setVisible(false);
            // Built without overrides, unlike the bypass add, so the dialog's own handling of the
            // new value applies.
            btnRangeContainsAdd.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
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
                public void handleEvent(Event event) {

                    // Quick add without overrides; the dialog receives the current rows of the
                    // CONTAINS table.
                    new QuickCodeSetAddDialog("outbound_templates", tblRangeContains.getItems());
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
                public void handleEvent(Event event) {
                    // Modify needs a selection. With one, the rename dialog is built without
                    // overrides, so its default update applies.
                    TableItem[] items = tblRangeContains.getSelection();
                    if (items.length == 0) {
                        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                        box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_THE_VALUE_TO_MODIFY"));
                        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                        box.open();
                    } else {
                        new RenameDataValidationContainsValueDialog(tblRangeContains, field);
                    }
                }
            });
            btnRangeContainsDelete = new Button(centerComposite, SWT.PUSH);
            btnRangeContainsDelete.setText(LocalizedText.getLocalizedString("BTN_DELETE_VALUE"));
            btnRangeContainsDelete.setVisible(false);
            btnRangeContainsDelete.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    // Delete needs a selection, and a confirmation naming the row count is shown
                    // before anything changes.
                    TableItem[] items = tblRangeContains.getSelection();
                    if (items.length == 0) {
                        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                        box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_THE_VALUE_TO_DELETE"));
                        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                        box.open();
                    } else {
                        DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_ITEMS"));
                        dt.setNextPlaceHolder(items.length + "");

                        MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.NO | SWT.YES);
                        box.setMessage(dt.getText());
                        box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                        int result = box.open();
                        if (result == SWT.YES) {
                            for (int i = 0; i < items.length; i++) {
                                // remove item
                                TableItem item = items[i];
                                // getText() returns column 0, the value. A field with a code list
                                // data element ID records the value through addCodeListDeletion;
                                // otherwise the value is removed from the range list.
                                // processCodeListDeletionsFromTable later skips values found in
                                // getCodeListDeletions.
                                String thisValue = item.getText();
                                // handle the cl entry removal
                                if (field.getCodeListDataElementID() != null
                                        && field.getCodeListDataElementID().length() > 0) {
                                    // remove the entry and add to clDeletes
                                    field.addCodeListDeletion(thisValue);
                                } else {
                                    field.deleteRangeValueFromList(thisValue);
                                }
                                item.dispose();
                            }
                        }
                        // Modify and delete are disabled once no selection remains.
                        if (tblRangeContains.getSelectionCount() == 0) {
                            btnRangeContainsDelete.setEnabled(false);
                            btnRangeContainsModify.setEnabled(false);
                        }
                    }
                }
            });

            lblRangeExpression = new Label(centerComposite, SWT.NULL);
            lblRangeExpression.setText(LocalizedText.getLocalizedString("LBL_RANGE_EXPRESSION"));
            lblRangeExpression.setVisible(false);
            txtRangeExpression = new Text(centerComposite, SWT.BORDER);
            txtRangeExpression.setVisible(false);
            // The expression is stored on focus loss exactly as typed; no syntax check happens
            // here.
            txtRangeExpression.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    try {
                        field.setRangeExpression(txtRangeExpression.getText());
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });

            // Adds a RegEx HelpDialog button
            btnRangeExpressionHelp = new Button(centerComposite, SWT.PUSH);
            btnRangeExpressionHelp.setText("...");
            btnRangeExpressionHelp.setVisible(false);
            // Opens the regular expression help dialog; errors go to ExceptionScreen.
            btnRangeExpressionHelp.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    // Opens the RegExHelp Dialog
                    try {
                        new RegExHelpDialog();
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
						
            lblRangeMin = new Label(centerComposite, SWT.NULL);
            lblRangeMin.setText(LocalizedText.getLocalizedString("LBL_RANGE_MIN"));
            lblRangeMin.setVisible(false);
            txtRangeMin = new Text(centerComposite, SWT.BORDER);
            txtRangeMin.setVisible(false);
            // At most 9 characters; key presses are filtered by Utils.checkDouble.
            txtRangeMin.setTextLimit(9);
            txtRangeMin.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    Utils.checkDouble(evt);
                }
            });

            txtRangeMin.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    try {
                        // An empty minimum becomes 0.0. A lone minus sign is neither stored nor
                        // compared. Any other value is stored, and a minimum above the maximum
                        // lifts the maximum, so 10.5 over 3 sets the maximum to 10.5. A maximum
                        // that does not parse only prints the NumberFormatException.
                        if (txtRangeMin.getText() == null || txtRangeMin.getText().trim().length() == 0)
                            txtRangeMin.setText("0.0");

                        if (!(txtRangeMin.getText().trim().length() == 1 && txtRangeMin.getText().trim().equals("-"))) {
                            field.setRangeMinimum(txtRangeMin.getText().trim());
                            try {

                                if (Double.parseDouble(txtRangeMin.getText().trim()) > Double
                                        .parseDouble(txtRangeMax.getText().trim())) {
                                    txtRangeMax.setText(txtRangeMin.getText());
                                    field.setRangeMaximum(txtRangeMax.getText().trim());
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });


            lblRangeMax = new Label(centerComposite, SWT.NULL);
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

            txtRangeMax.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    try {
                        // An empty maximum copies the minimum, and the maximum is then stored.
                        // Unless it is a lone minus sign, a maximum below the minimum is replaced
                        // by the minimum, so a minimum of 4 with a maximum of 2 gives 4 and 4.
                        if (txtRangeMax.getText() == null || txtRangeMax.getText().trim().length() == 0)
                            txtRangeMax.setText(txtRangeMin.getText());
                        field.setRangeMaximum(txtRangeMax.getText().trim());

                        if (!(txtRangeMax.getText().trim().length() == 1 && txtRangeMax.getText().trim().equals("-"))) {
                            if (Double.parseDouble(txtRangeMin.getText().trim()) > Double
                                    .parseDouble(txtRangeMax.getText().trim())) {
                                txtRangeMax.setText(txtRangeMin.getText());
                                field.setRangeMaximum(txtRangeMax.getText().trim());
                            }
                        }
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });

            // Date Range Min & Max

            lblMinDate = new Label(centerComposite, SWT.NULL);
            // The label shows the expected format in lower case, taken from
            // DataValidator.dateFormat.
            lblMinDate.setText(LocalizedText.getLocalizedString("LBL_MIN_DATE") + "   ("
                    + DataValidator.dateFormat.toLowerCase() + "):");
            lblMinDate.setVisible(false);
            txtMinDate = new Text(centerComposite, SWT.BORDER);
            txtMinDate.setVisible(false);

            txtMinDate.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    try {

                        // A date that fails DateUtil.checkDate shows an error naming the expected
                        // format, clears both the box and the field's minimum, and stops.
                        String date = txtMinDate.getText();
                        if (!DateUtil.checkDate(date, DataValidator.dateFormat)) {
                            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                            box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_DATE_FORMAT") + "\n" + "("
                                    + DataValidator.dateFormat.toLowerCase() + ")");
                            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                            box.open();
                            txtMinDate.setText("");
                            field.setDateMinimum(null);
                            return;
                        }

                        // A valid date is parsed to a Calendar and formatted again with the same
                        // pattern, so the stored minimum is the formatter's output. A null
                        // Calendar clears both the box and the field.
                        SimpleDateFormat formatDate = new SimpleDateFormat(DataValidator.dateFormat);
                        Calendar dateCal = DateUtil.convertDateToCalendar(date, DataValidator.dateFormat);
                        if (dateCal != null) {
                            String min_date = formatDate.format(dateCal.getTime()).toString();
                            field.setDateMinimum(min_date);
                        } else {
                            txtMinDate.setText("");
                            field.setDateMinimum(null);
                        }
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
			
            // Calendar button for the minimum date, hidden unless the range type is DATE_RANGE.
            btnMinCalendar = new Button(centerComposite, SWT.PUSH);
            btnMinCalendar.setText("...");
            btnMinCalendar.setVisible(false);
            btnMinCalendar.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event e) {
                    try {

                        // The dialog opens at pixel position 630, 140 on the shell's display. Each
                        // date change writes the picked date into the text box through the shared
                        // formatter.
                        SWTCalendarDialog cal = new SWTCalendarDialog(shell.getDisplay(), 630, 140);

                        cal.addDateChangedListener(new SWTCalendarListener() {
                            public void dateChanged(SWTCalendarEvent calendarEvent) {
                                txtMinDate.setText(FieldScreen.this.formatDate.format(calendarEvent.getCalendar().getTime()));
                            }
                        });

                        // Existing text preselects the calendar. Text that does not parse is
                        // ignored, and the calendar keeps its own date.
                        if (txtMinDate.getText() != null && txtMinDate.getText().length() > 0) {
                            try {
                                Date d = FieldScreen.this.formatDate.parse(txtMinDate.getText());
                                cal.setDate(d);
                            } catch (ParseException e1) {

                            }
                        }
                        cal.open();

                        // After open() returns, the text is checked and stored just as the focus
                        // handler does, so a date picked here reaches the field without waiting
                        // for a focus change.
                        String date = txtMinDate.getText();
                        if (!DateUtil.checkDate(date, DataValidator.dateFormat)) {
                            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                            box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_DATE_FORMAT") + "\n" + "("
                                    + DataValidator.dateFormat.toLowerCase() + ")");
                            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                            box.open();
                            txtMinDate.setText("");
                            field.setDateMinimum(null);
                            return;
                        }
                        SimpleDateFormat formatDate = new SimpleDateFormat(DataValidator.dateFormat);
                        Calendar dateCal = DateUtil.convertDateToCalendar(date, DataValidator.dateFormat);
                        if (dateCal != null) {
                            String min_date = formatDate.format(dateCal.getTime()).toString();
                            field.setDateMinimum(min_date);
                        } else {
                            txtMinDate.setText("");
                            field.setDateMinimum(null);
                        }

                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });


            lblMaxDate = new Label(centerComposite, SWT.NULL);
            lblMaxDate.setText(LocalizedText.getLocalizedString("LBL_MAX_DATE") + "   ("
                    + DataValidator.dateFormat.toLowerCase() + "):");
            lblMaxDate.setVisible(false);
            txtMaxDate = new Text(centerComposite, SWT.BORDER);
            txtMaxDate.setVisible(false);

            // Same checks as for the minimum date, applied to the maximum: an invalid text clears
            // the box and stores null, and a valid one is reformatted and stored.
            txtMaxDate.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    try {

                        String date = txtMaxDate.getText();
                        if (!DateUtil.checkDate(date, DataValidator.dateFormat)) {
                            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                            box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_DATE_FORMAT") + "\n" + "("
                                    + DataValidator.dateFormat.toLowerCase() + ")");
                            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                            box.open();
                            txtMaxDate.setText("");
                            field.setDateMaximum(null);
                            return;
                        }

                        SimpleDateFormat formatDate = new SimpleDateFormat(DataValidator.dateFormat);
                        Calendar dateCal = DateUtil.convertDateToCalendar(date, DataValidator.dateFormat);
                        if (dateCal != null) {
                            String max_date = formatDate.format(dateCal.getTime()).toString();
                            field.setDateMaximum(max_date);
                        } else {
                            txtMaxDate.setText("");
                            field.setDateMaximum(null);
                        }
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
			
            btnMaxCalendar = new Button(centerComposite, SWT.PUSH);
            btnMaxCalendar.setText("...");
            btnMaxCalendar.setVisible(false);
            btnMaxCalendar.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event e) {
                    try {

                        // Same calendar flow as the minimum button, writing the maximum date.
                        SWTCalendarDialog cal = new SWTCalendarDialog(shell.getDisplay(), 630, 140);

                        cal.addDateChangedListener(new SWTCalendarListener() {
                            public void dateChanged(SWTCalendarEvent calendarEvent) {
                                txtMaxDate.setText(FieldScreen.this.formatDate.format(calendarEvent.getCalendar().getTime()));
                            }
                        });

                        if (txtMaxDate.getText() != null && txtMaxDate.getText().length() > 0) {
                            try {
                                Date d = FieldScreen.this.formatDate.parse(txtMaxDate.getText());
                                cal.setDate(d);
                            } catch (ParseException e1) {

                            }
                        }
                        cal.open();


                        String date = txtMaxDate.getText();
                        if (!DateUtil.checkDate(date, DataValidator.dateFormat)) {
                            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                            box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_DATE_FORMAT") + "\n" + "("
                                    + DataValidator.dateFormat.toLowerCase() + ")");
                            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                            box.open();
                            txtMaxDate.setText("");
                            field.setDateMaximum(null);
                            return;
                        }
                        SimpleDateFormat formatDate = new SimpleDateFormat(DataValidator.dateFormat);
                        Calendar dateCal = DateUtil.convertDateToCalendar(date, DataValidator.dateFormat);
                        if (dateCal != null) {
                            String max_date = formatDate.format(dateCal.getTime()).toString();
                            field.setDateMaximum(max_date);
                        } else {
                            txtMaxDate.setText("");
                            field.setDateMaximum(null);
                        }

                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });


            // 5010 only

            lblMaxReps = new Label(centerComposite, SWT.NULL);
            lblMaxReps.setText(LocalizedText.getLocalizedString("LBL_MAX_REPS"));
            // Visibility follows DataProvider.is5010related(), but the widgets exist in every
            // case, so their handlers and layout work either way.
            lblMaxReps.setVisible(DataProvider.is5010related());
            txtMaxReps = new Text(centerComposite, SWT.BORDER);
            txtMaxReps.setVisible(DataProvider.is5010related());

            txtMaxReps.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    Utils.checkInteger(evt);
                }
            });
            txtMaxReps.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    try {
                        // The typed text is stored, and the box then shows the field's own value,
                        // so any conversion the field does is visible at once.
                        field.setMaxRepetition(txtMaxReps.getText());
                        txtMaxReps.setText("" + field.getMaxRepetition());
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });


            // Shows the range type controls from the stored range before the length, repetition
            // and bypass defaults below are filled.
            setDataValidationProperties(); // set fields from datastore

            // Unset values show 1 for repetitions and 0 for both lengths.
            txtMaxReps.setText("" + DataFormatter.nvl(field.getMaxRepetition(), "1"));
            txtMinLength.setText("" + DataFormatter.nvl(field.getMinimumLength(), "0"));
            txtMaxLength.setText("" + DataFormatter.nvl(field.getMaximumLength(), "0"));
            btnRequired.setSelection(field.isRequired());
            btnByPassValidation.setSelection(field.isByPassFieldValidation());

            // Fills the bypass table only after the checkbox shows the stored flag.
            populateByPassValidation();


            // This tab uses a narrower grid than the properties tab: labels at 10 pixels, inputs
            // from 120 pixels.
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

            // The required and bypass checkboxes share one row, with bypass placed 10 pixels to
            // the right of required.
            data = new FormData();
            data.top = new FormAttachment(lblMaxReps, 10);
            data.left = new FormAttachment(0, 120);
            btnRequired.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblMaxReps, 10);
            data.left = new FormAttachment(btnRequired, 10);
            btnByPassValidation.setLayoutData(data);

            // Bypass validation buttons, label & table  =========================================

            data = new FormData();
            // The bypass row sits under the checkboxes, with its four buttons chained from left to
            // right after the label.
            data.top = new FormAttachment(btnRequired, 15);
            data.left = new FormAttachment(0, 10);
            lblByPassFieldValidation.setLayoutData(data);

            data = new FormData();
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


            // The bypass table is 80 pixels high between 20-pixel margins. FormLayout keeps the
            // place of hidden controls, so the rows below do not move when bypass is turned on or
            // off.
            data = new FormData();
            data.top = new FormAttachment(btnByPassValidationAdd, 10);
            data.left = new FormAttachment(0, 20);
            data.right = new FormAttachment(100, -20);
            data.height = 80;
            tblByPassValidation.setLayoutData(data);

            // ====================================================================================


            data = new FormData();
            // The range type row attaches below the bypass table whether or not the table is
            // visible.
            data.top = new FormAttachment(tblByPassValidation, 15);
            data.left = new FormAttachment(0, 10);
            lblRangeType.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(tblByPassValidation, 12);
            data.left = new FormAttachment(0, 120);
            data.right = new FormAttachment(100, -10);
            cmbRangeType.setLayoutData(data);

            // The CONTAINS buttons sit 20 pixels under the range type row.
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

            // The CONTAINS table stretches down to 40 pixels above the bottom of the form.
            data = new FormData();
            data.top = new FormAttachment(btnRangeContainsAdd, 10);
            data.left = new FormAttachment(0, 20);
            data.right = new FormAttachment(100, -20);
            data.bottom = new FormAttachment(100, -40);
            tblRangeContains.setLayoutData(data);

            // The regular expression, numeric and date rows all attach 8 pixels below the range
            // type row, so they overlap. The range type listener and setDataValidationProperties
            // keep just one group visible.
            data = new FormData();
            data.top = new FormAttachment(lblRangeType, 8);
            data.left = new FormAttachment(0, 10);
            lblRangeExpression.setLayoutData(data);
						
            data = new FormData();
            data.top = new FormAttachment(lblRangeType, 8);
            data.left = new FormAttachment(0, 120);
            data.right = new FormAttachment(100, -40);
            txtRangeExpression.setLayoutData(data);
						
            // The 20-pixel-high help button fills the gap the text box leaves, 40 pixels from the
            // right edge.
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

            // Date Range Min & Max
            data = new FormData();
            // The date text starts 10 pixels after its label rather than at the 120 column,
            // because the label also carries the format text.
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

            // No row is selected at start, so modify and delete start disabled.
            if (tblRangeContains.getSelectionCount() == 0) {
                btnRangeContainsDelete.setEnabled(false);
                btnRangeContainsModify.setEnabled(false);
            }

            tabItem.setControl(scroller);
            centerComposite.layout();
            // The bypass checkbox is shown only for DATE fields. For any other type
            // hideByPassValidation also stores false as the field's bypass flag, so opening the
            // screen clears that flag.
            if ("DATE".equals(field.getFieldType()))
                displayByPassValidation();
            else
                hideByPassValidation();
            Utils.changeStyles(centerComposite);
        }
    }
 

    /**
     * Shows the validation controls that belong to the field's range type
     * and fills them from the field.
     */
    public void setDataValidationProperties()
    {
        // With no stored range type nothing changes and the SELECT placeholder stays. The method
        // only shows controls and never hides any.
        if (field.getRangeType() != null)
        {
            try
            {
                String rangeType = field.getRangeType();
                // The stored key is turned into its localized name so the read-only combo can
                // select the matching item.
                rangeType = LocalizedValidatorText.getLocalizedTypeFromFieldRangeType(rangeType);
                cmbRangeType.setText(rangeType);
                if (field.getRangeType().equals("NUMERIC"))
                {
                    lblRangeMin.setVisible(true);
                    txtRangeMin.setVisible(true);
                    lblRangeMax.setVisible(true);
                    txtRangeMax.setVisible(true);
                    txtRangeMin.setText("" + DataFormatter.nvl(field.getRangeMinimum(), "0.0"));
                    txtRangeMax.setText("" + DataFormatter.nvl(field.getRangeMaximum(), "0.0"));
                }
                else if (field.getRangeType().equals("REGULAR_EXPRESSION"))
                {
                    lblRangeExpression.setVisible(true);
                    txtRangeExpression.setVisible(true);
                    btnRangeExpressionHelp.setVisible(true);
                    txtRangeExpression.setText(field.getRangeExpression() != null ? field.getRangeExpression() : "");
                }
                else if (field.getRangeType().equals("CONTAINS"))
                {
                    tblRangeContains.setVisible(true);
                    btnRangeContainsAdd.setVisible(true);
                    btnRangeContainsAddMulti.setVisible(true);
                    btnRangeContainsModify.setVisible(true);
                    btnRangeContainsDelete.setVisible(true);
                    // CONTAINS also fills the table, from code lists or from the field's range
                    // values.
                    populateRangeContains();
                }
                else if (field.getRangeType().equals("DATE_RANGE"))
                {
                    lblMinDate.setVisible(true);
                    txtMinDate.setVisible(true);
                    lblMaxDate.setVisible(true);
                    txtMaxDate.setVisible(true);
                    btnMaxCalendar.setVisible(true);
                    btnMinCalendar.setVisible(true);
                    txtMinDate.setText("" + DataFormatter.nvl(field.getDateMinimum(), ""));
                    txtMaxDate.setText("" + DataFormatter.nvl(field.getDateMaximum(), ""));
                }
            }
            catch (Throwable t)
            {
                new ExceptionScreen(t);
            }
        }
    }
    
	/**
	 * Clears the bypass table and refills it only when the field's bypass flag is set, showing the
	 * bypass controls as well. A null description becomes empty text. An empty table leaves modify
	 * and delete disabled.
	 */
	private void populateByPassValidation()
    {
        tblByPassValidation.removeAll();
        if (field.isByPassFieldValidation())
        {
            showByPassFieldValidation(true);
            List<String[]>valuesDescs = field.getBypassValidationValuesDescs();
            for (String[] valueDescPair : valuesDescs)
            {
                TableItem item = new TableItem(tblByPassValidation, SWT.NONE);
                item.setText(valueDescPair[0]);
                item.setText(1, valueDescPair[1] != null ? valueDescPair[1] : "" );
            }
        }
        if (tblByPassValidation.getItemCount() == 0)
        {
            btnByPassValidationDelete.setEnabled(false);
            btnByPassValidationModify.setEnabled(false);
        }
    }
    
    /**
     * Fills the CONTAINS table. With an element ID, the code list rows the user has not deleted
     * come first, then user additions replace or append rows. If that leaves the table empty and
     * no code list data element ID is set, the field's range values are used. Without an element
     * ID the range values are used directly.
     */
    private void populateRangeContains()
    {
        tblRangeContains.removeAll();
        String codeListDataElementID = field.getElementID();
        if (codeListDataElementID != null  && codeListDataElementID.length() > 0)
        {
            List<CodeListEntry> entries= getCodeListEntries(codeListDataElementID);
           
            //drop code list items the user deleted, then apply user additions and modifications
            processCodeListDeletionsFromTable(entries);
            processCodeListAdditionsToTable();
            if (tblRangeContains.getItemCount() == 0 && (field.getCodeListDataElementID() == null || field.getCodeListDataElementID().isEmpty()))
            {
                addRangeValuesToCodeListTable();
            }
        }
        else
        {
            addRangeValuesToCodeListTable();
        }
        // The indexes queued by the SetData listener are removed one after another, in the order
        // they were queued.
        for(int i = 0; i < tblRangeItemsToRemove.size(); i++)
        {
        	tblRangeContains.remove((Integer)tblRangeItemsToRemove.get(i));
        }
        
        //if there are no items in table disable delete and modify buttons
        if (tblRangeContains.getItemCount() == 0)
        {
            btnRangeContainsDelete.setEnabled(false);
            btnRangeContainsModify.setEnabled(false);
        }
    }

    /**
     * Applies user additions, where clAdds maps each code to its description. An existing row with
     * that code is removed, and every added code is appended at the end, so a modified code moves
     * to the bottom. For example, rows A, B, C with an addition for B end as A, C, B.
     */
    private void processCodeListAdditionsToTable() {
         
        Map<String,String> clAdds = field.getCodeListAdditions();
        TableItem tia[] = null;
        HashMap curIds = null;
        int x;
        //only process additions if they exist
        if (clAdds != null && clAdds.size() > 0)
        {
        
            //map the codes currently in the table to their positions
            tia = tblRangeContains.getItems();
            // Maps each row's value to its position in the snapshot tia.
            curIds = new HashMap();
            for (x = 0; x < tia.length; x++)
            {
                curIds.put(tblRangeContains.getItem(x).getText(), x);
            }

            //replace existing codes so there are no duplicates and modifications take effect
            Iterator addIter = clAdds.keySet().iterator();
            while (addIter.hasNext())
            {
                String id = (String)addIter.next();
                //if item is already in list then delete it
                if (curIds.get(id) != null)
                {
                    // Earlier removals shift positions, so the row's current index is found again
                    // with indexOf on the saved TableItem instead of being taken from the
                    // snapshot.
                    tblRangeContains.remove(tblRangeContains.indexOf(tia[(Integer)curIds.get(id)]));
                }

                String desc = clAdds.get(id);
                TableItem item = new TableItem(tblRangeContains, SWT.NONE);
                item.setText(id);
                // A null description leaves column 1 empty.
                if (desc != null)
                {
                    item.setText(1, desc);
                }
            }
        }
    }

    /**
     * Despite its name, this adds rows: every code list entry whose value the user has not deleted
     * is appended with its description. A null list adds nothing.
     */
    private void processCodeListDeletionsFromTable(List<CodeListEntry> entries) {
        
        List<String> clDeletes = field.getCodeListDeletions();

        if (entries != null)
        {
            //go thru all rows in CL
            for(CodeListEntry entry: entries)   
            {
                //add only if code was not deleted by user
                if (!clDeletes.contains(entry.getValue()))
                {
                    TableItem item = new TableItem(tblRangeContains, SWT.NONE);
                    item.setText(entry.getValue());
                    if (entry.getDescription() != null)
                    {
                        item.setText(1, entry.getDescription());
                    }
                }
            }
        }
    }

    /**
     * Looks up the code list for the element ID, using the selected outbound template's header
     * values EDI_RELEASE_UID and TXN_SET_TYPE.
     */
    private List<CodeListEntry> getCodeListEntries(String codeListDataElementID) {
       
        List<CodeListEntry> entries;
        try
        {
             OutboundTemplateMaintenance obt = OutboundController.getSelectedOutboundTemplate();
             String releaseUIDStr = (String)obt.getTemplateHeader().get("EDI_RELEASE_UID");
             String txnSetId = (String)obt.getTemplateHeader().get("TXN_SET_TYPE");

             // Any exception from the template access or the lookup ends in the empty list below,
             // so callers never receive null.
             entries = EDIUtils.getCodeList(codeListDataElementID, releaseUIDStr, txnSetId, field);  
        }
        catch (Exception ex)
        {
            //don't leave entries null, return an empty list instead
            entries = new ArrayList(0);
        }
        return entries;
    }
    
    /**
     * Appends the field's own value and description pairs after any rows already present; a null
     * description is shown as empty.
     */
    private void addRangeValuesToCodeListTable() {

        List<String[]> rangeValuesDescs  = field.getRangeValuesDescs();

        for (String[] valueDescPair : rangeValuesDescs)
        {
            TableItem item = new TableItem(tblRangeContains, SWT.NONE);
            item.setText(valueDescPair[0]);
            item.setText(1, valueDescPair[1] != null ? valueDescPair[1] : "" );
        }
    }
    
    /**
     * Returns the 1-based position of the selected field among its siblings. Only Field items are
     * counted, and for EDI and HL7 FieldGroupLoop items too. It needs a selection in the current
     * target tree and a parent item above it.
     */
    private String calculateFieldNumber()
    {
        int count = 0;
        Tree tree = OutboundController.getCurrentTargetTree();
        TreeItem[] items = tree.getSelection();   
        TreeItem selectedItem = items[0];
        TreeItem parentItem = null;
        if (selectedItem.getData() instanceof Field)
        {
            parentItem = selectedItem.getParentItem();
            TreeItem[] children = parentItem.getItems();
            for(int i=0; i < children.length; i++)
            {
                TreeItem thisItem = children[i];
                // For EDI and HL7 a loop takes one position, the same as a field.
                if (OutboundController.isEDI() || OutboundController.isHL7())
                {
                    //a field group loop counts as a single field when numbering fields
                    if (thisItem.getData() instanceof Field 
                    || thisItem.getData() instanceof FieldGroupLoop )
                    {
                        count++;
                        if (thisItem == selectedItem)
                        {
                            break;
                        }
                    }

                }
                else
                {
                    //non-EDI
                    if (thisItem.getData() instanceof Field)
                    {
                        count++;
                        if (thisItem == selectedItem)
                        {
                            break;
                        }
                    }
                }
            }
            
        }
        //for EDI the number is one less, unless the parent is a field group loop
        if (OutboundController.isEDI()  && !(selectedItem.getParentItem().getData() instanceof FieldGroupLoop))
        {

            // For example, EDI siblings field, field, loop, field with the last one selected count
            // to 4 and return 3.
            return ""  +  (count-1);
        }
        else
        {
            // If the selected item holds no Field, the count stays 0.
            return "" + count;
        }
    }

   
    /**
     * Begin position for fixed-length output: 1 plus the lengths of the Field siblings before the
     * selected one. For example, preceding lengths 5 and 10 give 16.
     */
    private String calculateBegin()
    {
        int count = 1;
        Tree tree = OutboundController.getCurrentTargetTree();
        TreeItem[] items = tree.getSelection();   
        TreeItem selectedItem = items[0];
        if (selectedItem.getData() instanceof Field)
        {
            TreeItem parentItem = selectedItem.getParentItem();
            TreeItem[] children = parentItem.getItems();
            for(TreeItem thisItem : children)
            {
                if (thisItem.getData() instanceof Field)
                {
                    //stop before adding the selected field's own length
                    if (thisItem == selectedItem)
                    {
                        break;
                    }
                    Field thisField = (Field)thisItem.getData();
                    // A null length counts as 0 and an empty one is skipped. A non-numeric length
                    // makes parseInt throw out of this method.
                    String length = thisField.getLength() != null ? thisField.getLength() : "0";
                    //skip fields with no length
                    if (!length.equals(""))
                    {
                        count += Integer.parseInt(length);
                    }
                }
            }
        }
        return "" + count;
    }
    
    /**
     * End position is begin plus length minus 1, read from the two text boxes: begin 16 and length
     * 4 give 19, and an empty length gives 15. Any exception yields 0. txtBeginPosition must
     * already hold the begin value.
     */
    private String calculateEnd()
    {
        try
        {
        String length = !"".equals(txtLength.getText()) ? txtLength.getText() : "0";
        String begin = !"".equals(txtBeginPosition.getText()) ? txtBeginPosition.getText() : "0";
        return ""  + (Integer.parseInt(begin) + Integer.parseInt(length) -1);
        }
        catch(Exception e)
        {
            
        }
        return "0";
    }
    
    /**
     * Stores the encoding override chosen in the combo and rebuilds the field-type composite for
     * the encodings that have one.
     */
    private void saveEncodingOverrideSelection() 
    {
        // The combo exists only in field-level override mode and may already be disposed, so the
        // whole method is skipped otherwise.
        if (cmbEncodingOverride != null && !cmbEncodingOverride.isDisposed())
        {
            String encoding = cmbEncodingOverride.getText();
            //cmbEncodingOverride contains localized values, get GUI Key
            encoding = LocalizedText.getGUIKey(encoding);
            // The localized text is turned back into its GUI key, and SELECT stores null.
            if (encoding.equals("SELECT"))
            {
                field.setEncodingOverride(null);
            }
            else
            {
                field.setEncodingOverride(encoding);
            }
            // Bypass is hidden and its flag cleared first; the date composite turns it back on.
            hideByPassValidation();
            
            // Every key except CONSTANT, including SELECT, resets the repeat count to 1.
            if (!"CONSTANT".equals(encoding))
            {
                field.setRepeat(1);
            }
            
            // Only these keys rebuild the composite. The other encodings, and SELECT, keep the
            // composite already shown.
            if ("ALPHA".equals(encoding))
            {
                createFieldTypeAlphaComposite();
            }
            else if ("DATE".equals(encoding))
            {
                createFieldTypeDateComposite();
            }
            else if ("INTEGER".equals(encoding))
            {
                createFieldTypeIntegerComposite();
            }
            else if ("FLOAT".equals(encoding))
            {
                createFieldTypeFloatComposite();
            }
            else if ("CONSTANT".equals(encoding))
            {
                createFieldTypeConstantComposite();
            }
            else if ("PACKED_INT".equals(encoding) || "ZONED_INT".equals(encoding))
            {
                createFieldTypePackedIntComposite();
            }
            else if ("BIT_FLAG".equals(encoding))
            {
                createFieldTypeBitFlagComposite();
            }
        }
    }
    
    /**
     * Puts a stored encoding override into the combo by its localized name. With no override
     * stored, SELECT stays.
     */
    private void loadEncodingOverrideSelection()
    {
        String encoding = field.getEncodingOverride();
        if (encoding != null && cmbEncodingOverride != null && !cmbEncodingOverride.isDisposed())
        {
            cmbEncodingOverride.setText(LocalizedText.getLocalizedString(encoding));
        }
        
    }
    
    /**
     * Stores the chosen field type, refreshes the data depot view, rebuilds the matching composite
     * and resets the range type choices for the new type.
     */
    private void saveFieldTypeSelection()
    {
        //Save the field type
        String fieldType = FieldType.getFieldTypeFromLocalizedType(cmbFieldType.getText());
        // When the mapped type equals the localized SELECT text, the type and the mapping flag are
        // cleared, the tree icon is refreshed and the mapped percentage is recalculated.
        if (LocalizedText.getLocalizedString("SELECT")
                .equals(fieldType))
        {
            field.setFieldType(null);
            field.setHasMapping(false);
            OutboundController.setIcon(field, this.selectedTreeItem,
                    OutboundController.isHeader(), OutboundController.isTrailer());
            OutboundController.calcPercentMapped();
        }
        else
        {
            field.setFieldType(fieldType);
        }
        // dds is the DataDepotScreen made by the previous composite's checkbox block; it is null
        // before the first composite exists.
        if (dds != null)
        {
            dds.populate();
        }
        
        //swap in the composite that matches the chosen field type
        hideByPassValidation();
        
        // Repeat counts apply only to constants, so every other type resets the repeat to 1.
        if (!"CONSTANT".equals(fieldType))
        {
            field.setRepeat(1);
        }
        
        if ("ALPHA".equals(fieldType))
        {
            createFieldTypeAlphaComposite();
        }
        else if ("DATE".equals(fieldType))
        {
            createFieldTypeDateComposite();
        }
        else if ("INTEGER".equals(fieldType))
        {
            createFieldTypeIntegerComposite();
        }
        else if ("FLOAT".equals(fieldType))
        {
            createFieldTypeFloatComposite();
        }
        else if ("CONSTANT".equals(fieldType))
        {
            createFieldTypeConstantComposite();
        }
        else if ("PACKED_INT".equals(fieldType) || "ZONED_INT".equals(fieldType))
        {
            createFieldTypePackedIntComposite();
        }
        else if ("BIT_FLAG".equals(fieldType))
        {
            createFieldTypeBitFlagComposite();
        }

        //reset the range type choices for the new field type
        if (cmbRangeType != null && !cmbRangeType.isDisposed())
        {
            // Runs only after the validation tab exists. The choices are rebuilt for the new type,
            // SELECT is selected again, and setDataValidationProperties restores the stored range
            // type.
            String rangeTypes[] = 
                    DataValidator.getLocalizedFieldRangeTypes();
            if (!"DATE".equals(fieldType))
            {
                //remove the date range type if field is not a date field
                rangeTypes = Utils.removeFromArray(rangeTypes, LocalizedText.getLocalizedString("DATE_RANGE"));
            }
            cmbRangeType.setItems(rangeTypes);
            cmbRangeType.add( LocalizedText.getLocalizedString("SELECT"), 0);
            cmbRangeType.setText(cmbRangeType.getItem(0));
            setDataValidationProperties();
        }
    }

    /**
     * Loads the field type Combo selection from the field backend object
     */
    private void loadFieldTypeSelection()
    {
        // Selects the stored field type in the combo, or the first item when none is stored.
        String fieldType = field.getFieldType() != null ? field.getFieldType() : "";
        
        if (fieldType.equals(""))
        {
           // fieldType becomes the first item's localized text here, and the range filter below
           // compares that text with DATE.
           fieldType = cmbFieldType.getItem(0);
           cmbFieldType.setText(fieldType);
        }
        else
        {
            cmbFieldType.setText(
                FieldType.getLocalizedTypeFromFieldType(fieldType));
        }
        // During the first build the validation tab does not exist yet, so this block is skipped.
        if (cmbRangeType != null && !cmbRangeType.isDisposed())
        {
            String rangeTypes[] = DataValidator.getLocalizedFieldRangeTypes();
            if (!"DATE".equals(fieldType))
            {
                //remove the date range type if field is not a date field
                rangeTypes = Utils.removeFromArray(rangeTypes, LocalizedText.getLocalizedString("DATE_RANGE"));
            }
            cmbRangeType.setItems(rangeTypes);
            cmbRangeType.add( LocalizedText.getLocalizedString("SELECT"), 0);
            cmbRangeType.setText(cmbRangeType.getItem(0));
        }
    }

    /**
     * Builds the ALPHA composite: the optional HL7 data type, data source, case conversion,
     * padding, fill character and length, then the optional NCPDP field id or fixed-length
     * positions, then the shared checkbox block.
     */
    private void createFieldTypeAlphaComposite() {
        // clean up any old composite
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        // The old content is disposed first, so only one composite lives in the view form.
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }
        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());
        getType();
        if (OutboundController.isHL7()) {
            // create the HL7 data type label and combo box
            lblHL7DataType = new Label(fieldTypeComposite, SWT.NONE);
            // HL7 only: an editable combo of data types, with the first item selected until
            // loadHL7DataTypeSelection restores the stored one.
            lblHL7DataType.setText(LocalizedText.getLocalizedString("LBL_HL7_DATA_TYPE") + ":");
            cmbHL7DataType = new Combo(fieldTypeComposite, SWT.BORDER);
            cmbHL7DataType.setItems(DataProvider.getHL7DataTypeComboValues());
            cmbHL7DataType.select(0);
            cmbHL7DataType.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    // The field is read again from the tree item when the event fires.
                    Field field = (Field) FieldScreen.this.selectedTreeItem.getData();
                    String hl7DataType = "";
                    if (field != null) {
                        hl7DataType = field.getHl7DataType();
                    }
                    // The comparison ignores case. A stored null never matches, so the warning
                    // appears even when no type was stored before.
                    if (!FieldScreen.this.cmbHL7DataType.getText().equalsIgnoreCase(hl7DataType)) {
                        MessageBox box = new MessageBox(FieldScreen.this.shell, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
                        box.setText(LocalizedText.getLocalizedString("BOX_HL7_DATA_TYPE_CHANGE_HEADER"));
                        box.setMessage(LocalizedText.getLocalizedString("BOX_HL7_DATA_TYPE_CHANGE_WARNING_OUTBOUND"));
                        int ok = box.open();
                        // The new type is saved only when the dialog returns SWT.OK and the parent
                        // item is not a FieldGroupLoop; a refusal, or any field inside a loop,
                        // puts the combo back to the field's stored type instead.
                        if (ok == SWT.OK && !(FieldScreen.this.selectedTreeItem.getParentItem().getData() instanceof FieldGroupLoop)) {
                            FieldScreen.this.saveHL7DataTypeSelectionFocusLost(FieldScreen.this.cmbHL7DataType, field, FieldScreen.this.selectedTreeItem, FieldScreen.this.hl7DRAccessor);
                        } else if (hl7DataType != null) {
                            FieldScreen.this.cmbHL7DataType.setText(hl7DataType);
                        }
                    } else {
                        FieldScreen.this.saveHL7DataTypeSelection();
                    }
                }
            });

            cmbHL7DataType.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent event) {
                    try {
                        // Key events go through Utils.ignoreMouseWheel, and errors go to
                        // ExceptionScreen.
                        Utils.ignoreMouseWheel(event);
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);
        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

        lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        // create the convert case label and combo box
        lblConvertCase = new Label(fieldTypeComposite, SWT.NONE);
        lblConvertCase.setText(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"));
        cmbConvertCase = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        // Four localized case choices. DO_NOT_CONVERT stands for no conversion and is stored as
        // null.
        cmbConvertCase.setItems(new String[]{
                LocalizedText.getLocalizedString("DO_NOT_CONVERT"),
                LocalizedText.getLocalizedString("UPPER_CASE"),
                LocalizedText.getLocalizedString("LOWER_CASE"),
                LocalizedText.getLocalizedString("PROPER_CASE")
        });
        cmbConvertCase.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                FieldScreen.this.saveConvertCaseSelection();
            }
        });

        // create the padding direction label and combo box
        lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
        cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        // Padding is RIGHT or LEFT, and savePadDirSelection maps anything but LEFT to RIGHT.
        cmbPadDir.setItems(new String[]{
                LocalizedText.getLocalizedString("RIGHT"),
                LocalizedText.getLocalizedString("LEFT")
        });
        cmbPadDir.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                FieldScreen.this.savePadDirSelection();
            }
        });

        // create the fill character label and combo box
        lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
        // Editable combo whose only item is SPACE. A typed character fires no selection event, so
        // focus loss saves as well.
        cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbFillChar.setItems(new String[]{LocalizedText.getLocalizedString("SPACE")});
        cmbFillChar.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                FieldScreen.this.saveFillCharSelection();
            }
        });
        cmbFillChar.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                FieldScreen.this.saveFillCharSelection();
            }
        });

        // create the field length label and text box
        lblLength = new Label(fieldTypeComposite, SWT.NONE);
        lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
        txtLength = new Text(fieldTypeComposite, SWT.BORDER);
        // The length takes at most 9 digits and is saved on focus loss.
        txtLength.setTextLimit(9);
        txtLength.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });
        txtLength.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                FieldScreen.this.saveLengthSelection();
            }
        });

        // create the NCPDP field ID label and text box
        if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {
            // NCPDP field id row, left out for header records. The button opens DelimiterDialog
            // for the text box.
            lblFieldId = new Label(fieldTypeComposite, SWT.NONE);
            lblFieldId.setText(LocalizedText.getLocalizedString("LBL_FIELD_ID"));
            txtFieldId = new Text(fieldTypeComposite, SWT.BORDER);
            txtFieldId.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent event) {
                    FieldScreen.this.saveFieldIdSelection();
                }
            });
            btnFieldId = new Button(fieldTypeComposite, SWT.PUSH);
            btnFieldId.setText("...");
            btnFieldId.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event e) {
                    try {
                        new DelimiterDialog(FieldScreen.this.txtFieldId, DelimiterDialog.FIELD_IDENTIFIER, FieldScreen.this.field);
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // create the beginning and ending position labels and text boxes
        if (OutboundController.isFixedLengthLike()) {
            // The positions are computed and read-only. Begin is filled before end because
            // calculateEnd reads txtBeginPosition. txtLength is still empty here, so end shows
            // begin minus 1 until loadLengthSelection computes it again.
            lblBeginPosition = new Label(fieldTypeComposite, SWT.NONE);
            lblBeginPosition.setText(LocalizedText.getLocalizedString("LBL_BEG_POSITION"));
            lblBeginPosition.setEnabled(false);
            txtBeginPosition = new Text(fieldTypeComposite, SWT.BORDER);
            txtBeginPosition.setText(calculateBegin());
            txtBeginPosition.setEnabled(false);
            lblEndPosition = new Label(fieldTypeComposite, SWT.NONE);
            lblEndPosition.setText(LocalizedText.getLocalizedString("LBL_END_POSITION"));
            lblEndPosition.setEnabled(false);
            txtEndPosition = new Text(fieldTypeComposite, SWT.BORDER);
            txtEndPosition.setText(calculateEnd());
            txtEndPosition.setEnabled(false);
        }

        // create the data source composite
        DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

        // setting form data for all of the objects
        FormData data;
        if (OutboundController.isHL7()) {
            // position the HL7 data type
            data = new FormData();
            // The HL7 data type takes the top row, and the data source label moves 7 pixels below
            // it.
            data.top = new FormAttachment(0, 0);
            data.left = new FormAttachment(0, 10);
            lblHL7DataType.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(0, 0);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -10);
            cmbHL7DataType.setLayoutData(data);
        }

        // position the data source
        data = new FormData();
        if (OutboundController.isHL7()) {
            data.top = new FormAttachment(lblHL7DataType, 7);
        } else {
            data.top = new FormAttachment(0, 0);
        }
        data.left = new FormAttachment(0, 10);
        lblDataSource.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblDataSource);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        lblDataSourceSeparator.setLayoutData(data);

        // position the format options
        data = new FormData();
        // Format options start 1 pixel under the data source composite, and their separator line
        // sits 7 pixels lower.
        data.top = new FormAttachment(compositeDataSource, 1);
        data.left = new FormAttachment(0, 10);
        lblFormatOptions.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 7);
        data.left = new FormAttachment(lblFormatOptions, 1);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);

        // position the convert case
        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 7);
        data.left = new FormAttachment(0, 10);
        lblConvertCase.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 7);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbConvertCase.setLayoutData(data);

        // position the padding direction
        data = new FormData();
        data.top = new FormAttachment(lblConvertCase, 8);
        data.left = new FormAttachment(0, 10);
        lblPadDir.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblConvertCase, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbPadDir.setLayoutData(data);

        // position the fill character
        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);
        data.left = new FormAttachment(0, 10);
        lblFillChar.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbFillChar.setLayoutData(data);

        // position the length
        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 10);
        lblLength.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtLength.setLayoutData(data);

        // Here the NCPDP field id and the fixed-length positions exclude each other; the other
        // composites test the two cases separately.
        Label nextTop = lblLength;

        // position the NCPDP field ID
        if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {
            data = new FormData();
            data.top = new FormAttachment(nextTop, 12);
            data.left = new FormAttachment(0, 10);
            lblFieldId.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(nextTop, 12);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -40);
            txtFieldId.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(nextTop, 12);
            data.left = new FormAttachment(txtFieldId, 1);
            data.right = new FormAttachment(100, -10);
            data.height = 20;
            btnFieldId.setLayoutData(data);
            nextTop = lblFieldId;
        } else if (OutboundController.isFixedLengthLike()) {
            // position the begin and end positions
            data = new FormData();
            data.top = new FormAttachment(nextTop, 12);
            data.left = new FormAttachment(0, 10);
            lblBeginPosition.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(nextTop, 12);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -10);
            txtBeginPosition.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(lblBeginPosition, 8);
            data.left = new FormAttachment(0, 10);
            lblEndPosition.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(lblBeginPosition, 8);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -10);
            txtEndPosition.setLayoutData(data);
            nextTop = lblEndPosition;
        }

        // create check boxes composite
        createCheckBoxesComposite(nextTop);

        // clear the default value and assign the alpha composite to the viewform
        this.field.setDefaultValue(null);

        // The loads run after every widget exists. loadLengthSelection also sets the end position
        // from the stored length.
        loadConvertCaseSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {
            loadFieldIdSelection();
        }
        if (OutboundController.isFixedLengthLike()) {
            calculateBegin();
            calculateEnd();
        }
        if (OutboundController.isHL7()) {
            loadHL7DataTypeSelection();
        }
        calculateFieldNumber();

        // The view form shows the new composite only now, after all values are loaded.
        this.fieldTypeViewForm.setContent(this.fieldTypeComposite);
        Utils.changeStyles(fieldTypeComposite);
    }

    /**
     * Builds the data source composite for the field's current mapping and attaches it 6 pixels
     * below top, spanning the full width.
     */
    private DataSourceComposite createDataSourceComposite(Composite parent, Control top) {
        // retrieve and save the mapping
        Option<MappingData> mapping = MappingDataGenerator.getMappingData(field);
        // A mapping flagged as auto-corrected is saved right away, so the model holds the
        // corrected mapping.
        if (field != null && field.isAutoCorrectedMapping()) {
            saveMapping(mapping);
        }

        // create the composite
        DataSourceComposite compositeDataSource = new DataSourceComposite(parent, mapping);
        // The inbound date pattern widgets are checked for being alive inside this call, so it
        // does nothing for composites that lack them.
        enableDisableInboundPattern(mapping);

        // updater will get called by the widget whenever the mapping changes
        compositeDataSource.addUpdateListener(new UpdateListener<Option<MappingData>>() {
            @Override
            public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
                // since the user has changed it, automatically corrected mapping no longer applies
                field.setAutoCorrectedMapping(false);

                // save the mapping to the model
                saveMapping(newValue);
                // The inbound pattern row follows every mapping change.
                enableDisableInboundPattern(newValue);

            }
        });

        // position the data source composite
        FormData data = new FormData();
        data.top = new FormAttachment(top, 6);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        compositeDataSource.setLayoutData(data);
        Utils.changeStyles(compositeDataSource);

        return compositeDataSource;
    }

    /**
     * Replaces the field's mapping. The old mapping is removed and the icon set to the question
     * mark; each mapping present is applied to the field and sets the field icon back.
     */
    private void saveMapping(Option<MappingData> newValue) {
        Log.debug(getClass(), "Received mapping: " + newValue.toString());

        // remove the existing mapping from the field
        field.removeMapping();
        selectedTreeItem.setImage(ImageManager.imgQuestion24x16);

        for (MappingData mapping : newValue) {
            // update this field first
            mapping.map(field);
            selectedTreeItem.setImage(ImageManager.imgField24x16);

            // apply the inbound pattern properties when the mapping targets an inbound field
            for (InboundMappingData inbound : GeneralUtil.safeCast(mapping, InboundMappingData.class)) {
                for (Field inField : GeneralUtil.safeCast(inbound.getTarget(), Field.class)) {
                    // For a mapping whose target is an inbound Field, that field's pattern
                    // properties are copied through the base class.
                    super.setInboundPatternProperties(inField);
                }
            }
        }
    }

    /**
     * Returns BODY, HEADER or TRAILER; trailer wins when both tests are true.
     */
    private String getType() {
        String type = "BODY";
        if (OutboundController.isHeader()) {
            type = "HEADER";
        }
        if (OutboundController.isTrailer()) {
            type = "TRAILER";
        }
        return type;
    }

    /**
     * Shows the bypass checkbox and copies its state into the field, and the list follows the
     * flag. It does nothing before the validation tab exists.
     */
    private void displayByPassValidation() {
        if (btnByPassValidation != null) {
            btnByPassValidation.setVisible(true);
            field.setByPassFieldValidation(btnByPassValidation.getSelection());
            if (field.isByPassFieldValidation()) {
                showByPassFieldValidation(true);
            } else {
                showByPassFieldValidation(false);
            }
        }
    }

    /**
     * Hides the checkbox and the list and stores false as the bypass flag. It does nothing before
     * the validation tab exists.
     */
    private void hideByPassValidation() {
        if (btnByPassValidation != null) {
            btnByPassValidation.setVisible(false);
            field.setByPassFieldValidation(false);
            showByPassFieldValidation(false);
        }
    }


    /**
     * Builds the DATE composite: optional HL7 data type, data source, inbound date pattern,
     * pattern with builder, time zone, padding, fill, length, on-error and default value, then the
     * optional NCPDP field id or fixed-length positions, then the checkbox block.
     */
    private void createFieldTypeDateComposite() {
        // If field type composite already opened - then close it
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        // Create new composite
        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());

        // DATE is the only type whose composite shows the bypass checkbox. On the first build the
        // checkbox does not exist yet, and showRulesProcessing handles it.
        displayByPassValidation();
        
        getType();
        

        if(OutboundController.isHL7()){
        	lblHL7DataType = new Label(fieldTypeComposite, SWT.NONE);
            lblHL7DataType.setText(LocalizedText.getLocalizedString("LBL_HL7_DATA_TYPE") + ":");

            cmbHL7DataType = new Combo(fieldTypeComposite, SWT.BORDER);
            cmbHL7DataType.setItems(DataProvider.getHL7DataTypeComboValues());
            cmbHL7DataType.select(0);
            // The data type is saved on selection and on focus loss, so a typed entry is kept too.
            cmbHL7DataType.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event evt) {
                  saveHL7DataTypeSelection();
                }
              });
            cmbHL7DataType.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent evt) {
                	saveHL7DataTypeSelection();
                }
            });
        }

        // Create Data Source label and line beneath it
        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);
        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

        // Create Format Options label and line beneath it
        lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        // Create Inbound DatePattern label (disabled)
        lblInboundDatePattern = new Label(fieldTypeComposite, SWT.NONE);
        lblInboundDatePattern.setText(LocalizedText.getLocalizedString("LBL_INBOUND_DATE_PATTERN"));
        // The inbound pattern widgets start disabled; enableDisableInboundPattern enables them
        // when the mapping has no date source of its own.
        lblInboundDatePattern.setEnabled(false);

        // Create Inbound DatePattern field (disabled)
        txtInboundDatePattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtInboundDatePattern.setEnabled(false);
        
        // Every text change is saved, including changes made by setText during loading.
        txtInboundDatePattern.addModifyListener(new ModifyListener(){
            
        	public void modifyText(ModifyEvent event) {
                try {
                    saveInboundDatePatternSelection();
                } catch (Throwable e) {
                    new ExceptionScreen(e);
                }
            }

        });

        txtInboundDatePattern.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
            	saveInboundDatePatternSelection();
            }
        });

        // Create Inbound DatePattern button (disabled)
        btnInboundDatePattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnInboundDatePattern.setText("...");
        btnInboundDatePattern.setEnabled(false);
        
        btnInboundDatePattern.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                new DatePatternBuilderDialog(txtInboundDatePattern, DatePatternBuilderDialog.OUTBOUND_FIELD_INBOUND_DATE_PATTERN, field);
            }
        });

        // Pattern setting (default label)
        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

        // Pattern textbox field
        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtPattern.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
            	savePatternSelection();
            }
        });
        
        // The ... button opens the pattern builder for the selected field type
        btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnPattern.setText("...");
        
        btnPattern.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                // The builder is chosen from the field type combo: date patterns use
                // DatePatternBuilderDialog, while INTEGER and FLOAT use the number builder with
                // the pattern, precision and rounding controls.
                String fieldType = cmbFieldType.getText();
                fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
                Control[] controls = new Control[] {txtPattern, txtPrecision, btnUseRoundingForFloats};
                if (fieldType.equals("DATE")) {
                    new DatePatternBuilderDialog(txtPattern, DatePatternBuilderDialog.OUTBOUND_FIELD, field);
                } else if (fieldType.equals("INTEGER")) {
                    new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
                } else if (fieldType.equals("FLOAT")) {
                    new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
                }
            }
        });

        // Create TimeZone label
        lblTimeZone = new Label(fieldTypeComposite, SWT.NONE);
        lblTimeZone.setText(LocalizedText.getLocalizedString("LBL_TIMEZONE"));

        // Create TimeZone field
        txtTimeZone = new Text(fieldTypeComposite, SWT.BORDER);
        // The time zone is saved on focus loss, and the button opens TimeZoneBuilderDialog on the
        // text box.
        txtTimeZone.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
            	saveOutboundTimeZoneSelection();
            }
        });

        // Create TimeZone button
        btnTimeZone = new Button(fieldTypeComposite, SWT.PUSH);
        btnTimeZone.setText("...");
        btnTimeZone.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                new TimeZoneBuilderDialog(txtTimeZone, TimeZoneBuilderDialog.OUTBOUND_FIELD, field);
            }
        });

        // Padding, fill, length, error and default value controls
        lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
        
        // Padding, fill and length behave as in the ALPHA composite.
        cmbPadDir = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbPadDir.setItems(new String[] {LocalizedText.getLocalizedString("RIGHT"),
                LocalizedText.getLocalizedString("LEFT")});
        
        cmbPadDir.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
            	savePadDirSelection();
            }
        });
        
        lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
        
        cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbFillChar.setItems(new String[] {LocalizedText.getLocalizedString("SPACE")});
        cmbFillChar.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
            	saveFillCharSelection();
            }
        });
        cmbFillChar.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
            	saveFillCharSelection();
            }
        });
        
        lblLength = new Label(fieldTypeComposite, SWT.NONE);
        lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
        
        txtLength = new Text(fieldTypeComposite, SWT.BORDER);
        txtLength.setTextLimit(9);
        txtLength.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) 
            {
            	Utils.checkInteger(evt);
            }
          });
        
        txtLength.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
            	saveLengthSelection();
            }
        });
        
        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
        
        cmbOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // On-error choices are to keep the original data, or to leave the value blank, which
        // enables the default value.
        cmbOnError.setItems(new String[] {LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
                LocalizedText.getLocalizedString("LEAVE_BLANK")});
        
        cmbOnError.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
            	saveOnErrorSelection();
            }
        });
        
        lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
        
        txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtDefVal.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) 
            {
                saveDefaultValueSelection();
            }
        });

        // Create Field ID controls only for NCPDP, but not for NCPDP.Header
        if(OutboundController.isNCPDP() && !OutboundController.isHeader()) {
        	// Create Field ID label and inputs
	        lblFieldId = new Label(fieldTypeComposite, SWT.NONE);
	        lblFieldId.setText(LocalizedText.getLocalizedString("LBL_FIELD_ID"));
	        txtFieldId = new Text(fieldTypeComposite, SWT.BORDER);
	        txtFieldId.addFocusListener(new FocusAdapter() {
	            public void focusLost(FocusEvent event) {
	            	saveFieldIdSelection();
	            }
	        });
	        btnFieldId = new Button(fieldTypeComposite, SWT.PUSH);
	        btnFieldId.setText("...");
	        btnFieldId.addListener(SWT.Selection, new Listener() {
	            public void handleEvent(Event e) {
	            	try {
						new DelimiterDialog(txtFieldId ,DelimiterDialog.FIELD_IDENTIFIER, field);
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
	            }
	        });
        }
        
        // Create Fixed Length position controls only for Fixed Length types
        if(OutboundController.isFixedLengthLike()) {
        	// Create Begin position label and input
        	lblBeginPosition = new Label(fieldTypeComposite, SWT.NONE);
	        lblBeginPosition.setText(LocalizedText.getLocalizedString("LBL_BEG_POSITION"));
	        lblBeginPosition.setEnabled(false);
	        
	        txtBeginPosition = new Text(fieldTypeComposite, SWT.BORDER);
	        txtBeginPosition.setText(calculateBegin());
	        txtBeginPosition.setEnabled(false);
        	
        	// Create End position label and input
        	lblEndPosition = new Label(fieldTypeComposite, SWT.NONE);
	        lblEndPosition.setText(LocalizedText.getLocalizedString("LBL_END_POSITION"));
	        lblEndPosition.setEnabled(false);
	        
	        txtEndPosition = new Text(fieldTypeComposite, SWT.BORDER);
	        txtEndPosition.setText(calculateEnd());
	        txtEndPosition.setEnabled(false);
        }
        
        if(OutboundController.isHL7()){
        	// Arrange HL7 data type controls
	        FormData data = new FormData();
	        data.top = new FormAttachment(0, 0);
	        data.left = new FormAttachment(0, 10);
	        lblHL7DataType.setLayoutData(data);

	        data = new FormData();
	        data.top = new FormAttachment(0, 0);
	        data.left = new FormAttachment(0, 145);
	        data.right = new FormAttachment(100, -10);
	        cmbHL7DataType.setLayoutData(data);
        }
        
        // Arrange all controls
        // Data Source elements
        
        
        DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);
        
        // The data source composite is made after the inbound pattern widgets, so
        // enableDisableInboundPattern already finds them alive.
        FormData data = new FormData();
        // Data source moves below the HL7 data type if it is shown
        if(OutboundController.isHL7()){
        	data.top = new FormAttachment(lblHL7DataType, 7);
        } else {
        	data.top = new FormAttachment(0, 0);
        }
        data.left = new FormAttachment(0, 10);
        lblDataSource.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDataSource);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        lblDataSourceSeparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 4);
        data.left = new FormAttachment(0, 10);
        lblFormatOptions.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 11);
        data.left = new FormAttachment(lblFormatOptions, 1);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(0, 10);
        lblInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        // Inbound pattern row: the text box ends 40 pixels from the right edge, and the button
        // fills the gap.
        txtInboundDatePattern.setLayoutData(data);
        
        // Button next to Inbound Date Pattern
        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 8);
        data.left = new FormAttachment(txtInboundDatePattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInboundDatePattern, 8);
        data.left = new FormAttachment(0, 10);
        lblPattern.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblInboundDatePattern, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        txtPattern.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblInboundDatePattern, 8);
        data.left = new FormAttachment(txtPattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 10);
        lblTimeZone.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        txtTimeZone.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(txtTimeZone, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnTimeZone.setLayoutData(data);
         
        data = new FormData();
        data.top = new FormAttachment(lblTimeZone, 8);
        data.left = new FormAttachment(0, 10);
        lblPadDir.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblTimeZone, 8);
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
        
        // The optional rows chain from the default value label; the NCPDP id and the fixed-length
        // positions can both appear.
        Label nextTop = lblDefVal;

        // Field ID control is created only for NCPDP, but not for NCPDP.Header packet
        if(OutboundController.isNCPDP() && !OutboundController.isHeader()) {
	        data = new FormData();
	        data.top = new FormAttachment(nextTop, 8);
	        data.left = new FormAttachment(0, 10);
	        lblFieldId.setLayoutData(data);
	        data = new FormData();
	        data.top = new FormAttachment(nextTop, 8);
	        data.left = new FormAttachment(0, 145);
	        data.right = new FormAttachment(100, -40);
	        txtFieldId.setLayoutData(data);
	        data = new FormData();
	        data.top = new FormAttachment(nextTop, 8);
	        data.left = new FormAttachment(txtFieldId, 1);
	        data.right = new FormAttachment(100, -10);
	        data.height = 20;
	        btnFieldId.setLayoutData(data);
	        nextTop = lblFieldId;
        }

        // Begin and End position for Fixed Length like outbound types
        if(OutboundController.isFixedLengthLike())
        {
	        data = new FormData();
	        data.top = new FormAttachment(nextTop, 8);
	        data.left = new FormAttachment(0, 10);
	        lblBeginPosition.setLayoutData(data);
	        data = new FormData();
	        data.top = new FormAttachment(nextTop, 8);
	        data.left = new FormAttachment(0, 145);
	        data.right = new FormAttachment(100, -10);
	        txtBeginPosition.setLayoutData(data);
	        data = new FormData();
	        data.top = new FormAttachment(lblBeginPosition, 8);
	        data.left = new FormAttachment(0, 10);
	        lblEndPosition.setLayoutData(data);
	        data = new FormData();
	        data.top = new FormAttachment(lblBeginPosition, 8);
	        data.left = new FormAttachment(0, 145);
	        data.right = new FormAttachment(100, -10);
	        txtEndPosition.setLayoutData(data);
	        nextTop = lblEndPosition;
        }

        createCheckBoxesComposite(nextTop);

        // Restore saved selections for the field
        loadInboundDatePatternSelection();
        loadPatternSelection();
        loadTimeZoneSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        // On-error loads before the default value because loadDefaultValueSelection reads
        // cmbOnError to decide whether the default can be edited.
        loadOnErrorSelection();
        loadDefaultValueSelection();

        // Load Field ID only for NCPDP, but not for NCPDP.Header
        if(OutboundController.isNCPDP() && !OutboundController.isHeader()) {
        	loadFieldIdSelection();
        }

        // Calculate Fixed Length Begin and End position when FieldScreen loads
        if(OutboundController.isFixedLengthLike())
        {
	        calculateBegin();
	        calculateEnd();
        }
        
        if(OutboundController.isHL7()){
        	loadHL7DataTypeSelection();
        }

        calculateFieldNumber();

        // Mount the composite with all controls on the ViewForm
        fieldTypeViewForm.setContent(fieldTypeComposite);
    }


  /**
   * Builds the INTEGER composite: like DATE without the inbound pattern and time zone, plus input
   * and output precision.
   */
  private void createFieldTypeIntegerComposite() {
    Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
    if (oldComposite != null && !oldComposite.isDisposed()) {
      oldComposite.dispose();
    }

    // Put a composite in the field type viewform
    // The composite is the one with all the Label/Combobox items in it
    fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
    fieldTypeComposite.setLayout(new FormLayout());

    getType();

    //HL7DataType
    if (OutboundController.isHL7()) {
      lblHL7DataType = new Label(fieldTypeComposite, SWT.NONE);
      lblHL7DataType.setText(LocalizedText.getLocalizedString("LBL_HL7_DATA_TYPE") + ":"); //$NON-NLS-1$

      cmbHL7DataType = new Combo(fieldTypeComposite, SWT.BORDER);
      cmbHL7DataType.setItems(DataProvider.getHL7DataTypeComboValues());
      cmbHL7DataType.select(0);
      cmbHL7DataType.addListener(SWT.Selection, new Listener() {

        public void handleEvent(Event event) {
          saveHL7DataTypeSelection();
        }
      });
      cmbHL7DataType.addFocusListener(new FocusAdapter() {
        public void focusLost(final FocusEvent event) {
          saveHL7DataTypeSelection();
        }
      });
    }

    //Data Source
    lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
    lblDataSourceSeparator.setImage(ImageManager.imgLine);

    lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
    lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE")); //$NON-NLS-1$
    // The data source composite is made early here; its layout data is set further down.
    DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

    //Format Options
    lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
    lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS")); //$NON-NLS-1$

    lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
    lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

    //Pattern
    lblPattern = new Label(fieldTypeComposite, SWT.NONE);
    lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN")); //$NON-NLS-1$

    txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
    txtPattern.addFocusListener(new FocusAdapter() {
      public void focusLost(final FocusEvent event) {
        savePatternSelection();
      }
    });
    btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
    btnPattern.setText("..."); //$NON-NLS-1$
    btnPattern.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        String fieldType = cmbFieldType.getText();
        fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);

        final Control[] controls = new Control[3];
        controls[0] = txtPattern;
        controls[1] = txtPrecision;
        controls[2] = btnUseRoundingForFloats;

        if (fieldType.equals("DATE")) {
          new DatePatternBuilderDialog(txtPattern, DatePatternBuilderDialog.OUTBOUND_FIELD, field);
        } else if (fieldType.equals("INTEGER")) {
          new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
        } else if (fieldType.equals("FLOAT")) {
          new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
        }
      }
    });

    //Padding Dir
    lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
    lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION")); //$NON-NLS-1$

    cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbPadDir.setItems(new String[]{LocalizedText.getLocalizedString("RIGHT"), LocalizedText.getLocalizedString("LEFT")}); //$NON-NLS-1$ //$NON-NLS-2$
    cmbPadDir.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        savePadDirSelection();
      }
    });

    //Fill Char
    lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
    lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR")); //$NON-NLS-1$

    cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
    cmbFillChar.setItems(new String[]{LocalizedText.getLocalizedString("SPACE")}); //$NON-NLS-1$
    cmbFillChar.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        saveFillCharSelection();
      }
    });
    cmbFillChar.addFocusListener(new FocusAdapter() {
      public void focusLost(final FocusEvent event) {
        saveFillCharSelection();
      }
    });

    //Length
    lblLength = new Label(fieldTypeComposite, SWT.NONE);
    lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH")); //$NON-NLS-1$

    txtLength = new Text(fieldTypeComposite, SWT.BORDER);
    txtLength.setTextLimit(9);
    txtLength.addKeyListener(new KeyAdapter() {
      public void keyPressed(final KeyEvent evt) {
        Utils.checkInteger(evt);
      }
    });
    txtLength.addFocusListener(new FocusAdapter() {
      public void focusLost(final FocusEvent event) {
        saveLengthSelection();
      }
    });

    //Precision
    lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
    lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION_IN"));

    txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
    txtPrecision.setTextLimit(9);
    txtPrecision.addKeyListener(new KeyAdapter() {
      public void keyPressed(final KeyEvent evt) {
        Utils.checkInteger(evt);
      }
    });
    txtPrecision.addFocusListener(new FocusAdapter() {
      public void focusLost(final FocusEvent event) {
        savePrecisionSelection();
      }
    });

    //Precision Out
    lblPrecisionOut = new Label(fieldTypeComposite, SWT.NONE);
    lblPrecisionOut.setText(LocalizedText.getLocalizedString("LBL_PRECISION_OUT"));

    txtPrecisionOut = new Text(fieldTypeComposite, SWT.BORDER);
    txtPrecisionOut.setTextLimit(9);
    txtPrecisionOut.addKeyListener(new KeyAdapter() {
      public void keyPressed(final KeyEvent evt) {
        Utils.checkInteger(evt);
      }
    });
    txtPrecisionOut.addFocusListener(new FocusAdapter() {
      public void focusLost(final FocusEvent event) {

        // Output precision is stored as typed, on focus loss, without a load or save helper.
        field.setPrecisionOut(txtPrecisionOut.getText());
      }
    });

    //On Error
    lblOnError = new Label(fieldTypeComposite, SWT.NONE);
    lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR")); //$NON-NLS-1$

    cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbOnError.setItems(new String[]{LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")}); //$NON-NLS-1$ //$NON-NLS-2$
    cmbOnError.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        saveOnErrorSelection();
      }
    });

    //Default Value
    lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
    lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE")); //$NON-NLS-1$

    txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
    txtDefVal.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(final FocusEvent e) {
        saveDefaultValueSelection();
      }
    });

    //Field ID
    if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {
      lblFieldId = new Label(fieldTypeComposite, SWT.NONE);
      lblFieldId.setText(LocalizedText.getLocalizedString("LBL_FIELD_ID"));

      txtFieldId = new Text(fieldTypeComposite, SWT.BORDER);
      txtFieldId.addFocusListener(new FocusAdapter() {
        public void focusLost(final FocusEvent event) {
          saveFieldIdSelection();
        }
      });
      btnFieldId = new Button(fieldTypeComposite, SWT.PUSH);
      btnFieldId.setText("..."); //$NON-NLS-1$
      btnFieldId.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event e) {
          try {
            new DelimiterDialog(txtFieldId, DelimiterDialog.FIELD_IDENTIFIER, field);
          } catch (Throwable t) {
            new ExceptionScreen(t);
          }
        }
      });
    }

    if (OutboundController.isFixedLengthLike()) {
      lblBeginPosition = new Label(fieldTypeComposite, SWT.NONE);
      lblBeginPosition.setText(LocalizedText.getLocalizedString("LBL_BEG_POSITION")); //$NON-NLS-1$
      lblBeginPosition.setEnabled(false);

      txtBeginPosition = new Text(fieldTypeComposite, SWT.BORDER);
      txtBeginPosition.setText(calculateBegin());
      txtBeginPosition.setEnabled(false);

      lblEndPosition = new Label(fieldTypeComposite, SWT.NONE);
      lblEndPosition.setText(LocalizedText.getLocalizedString("LBL_END_POSITION")); //$NON-NLS-1$
      lblEndPosition.setEnabled(false);

      txtEndPosition = new Text(fieldTypeComposite, SWT.BORDER);
      txtEndPosition.setText(calculateEnd());
      txtEndPosition.setEnabled(false);
    }

    FormData data;

    //row 0
    if (OutboundController.isHL7()) {
      data = new FormData();
      data.top = new FormAttachment(0, 0);
      data.left = new FormAttachment(0, 10);
      lblHL7DataType.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(0, 0);
      data.left = new FormAttachment(0, 145);
      data.right = new FormAttachment(100, -10);
      cmbHL7DataType.setLayoutData(data);
    }

    //row 1
    data = new FormData();
    if (OutboundController.isHL7()) {
      data.top = new FormAttachment(lblHL7DataType, 7);
    } else {
      data.top = new FormAttachment(0, 0);
    }
    data.left = new FormAttachment(0, 10);
    lblDataSource.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblDataSource);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    lblDataSourceSeparator.setLayoutData(data);

    //row2
    data = new FormData();
    data.top = new FormAttachment(compositeDataSource, 4);
    data.left = new FormAttachment(0, 10);
    lblFormatOptions.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(compositeDataSource, 11);
    data.left = new FormAttachment(lblFormatOptions, 1);
    data.right = new FormAttachment(100, -8);
    lblFormatOptionsSeparator.setLayoutData(data);

    //row3
    data = new FormData();
    data.top = new FormAttachment(lblFormatOptions, 6);
    data.left = new FormAttachment(0, 10);
    lblPattern.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFormatOptions, 6);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -40);
    txtPattern.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFormatOptions, 6);
    data.left = new FormAttachment(txtPattern, 1);
    data.right = new FormAttachment(100, -10);
    data.height = 20;
    btnPattern.setLayoutData(data);

    //row 4
    data = new FormData();
    data.top = new FormAttachment(lblPattern, 8);
    data.left = new FormAttachment(0, 10);
    lblPadDir.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPattern, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    cmbPadDir.setLayoutData(data);

    //row 5
    data = new FormData();
    data.top = new FormAttachment(lblPadDir, 8);
    data.left = new FormAttachment(0, 10);
    lblFillChar.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPadDir, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    cmbFillChar.setLayoutData(data);

    //row 6
    data = new FormData();
    data.top = new FormAttachment(lblFillChar, 8);
    data.left = new FormAttachment(0, 10);
    lblLength.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFillChar, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    txtLength.setLayoutData(data);

    //row 7
    data = new FormData();
    data.top = new FormAttachment(lblLength, 8);
    data.left = new FormAttachment(0, 10);
    lblPrecision.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblLength, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    txtPrecision.setLayoutData(data);

    //row 8
    data = new FormData();
    data.top = new FormAttachment(lblPrecision, 8);
    data.left = new FormAttachment(0, 10);
    lblPrecisionOut.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPrecision, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    txtPrecisionOut.setLayoutData(data);

    //row 9
    data = new FormData();
    data.top = new FormAttachment(lblPrecisionOut, 8);
    data.left = new FormAttachment(0, 10);
    lblOnError.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPrecisionOut, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    cmbOnError.setLayoutData(data);

    //row 10
    data = new FormData();
    data.top = new FormAttachment(lblOnError, 8);
    data.left = new FormAttachment(0, 10);
    lblDefVal.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblOnError, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    txtDefVal.setLayoutData(data);

    Label nextTop = lblDefVal;
    //row 11
    if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {
      data = new FormData();
      data.top = new FormAttachment(nextTop, 8);
      data.left = new FormAttachment(0, 10);
      lblFieldId.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(nextTop, 8);
      data.left = new FormAttachment(0, 145);
      data.right = new FormAttachment(100, -40);
      txtFieldId.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(nextTop, 8);
      data.left = new FormAttachment(txtFieldId, 1);
      data.right = new FormAttachment(100, -10);
      data.height = 20;
      btnFieldId.setLayoutData(data);
      nextTop = lblFieldId;
    }

    //row 12 - fixed length begin position, end position
    if (OutboundController.isFixedLengthLike()) {
      data = new FormData();
      data.top = new FormAttachment(nextTop, 8);
      data.left = new FormAttachment(0, 10);
      lblBeginPosition.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(nextTop, 8);
      data.left = new FormAttachment(0, 145);
      data.right = new FormAttachment(100, -10);
      txtBeginPosition.setLayoutData(data);

      //row 13
      data = new FormData();
      data.top = new FormAttachment(lblBeginPosition, 8);
      data.left = new FormAttachment(0, 10);
      lblEndPosition.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(lblBeginPosition, 8);
      data.left = new FormAttachment(0, 145);
      data.right = new FormAttachment(100, -10);
      txtEndPosition.setLayoutData(data);
      nextTop = lblEndPosition;
    }

    // The checkbox block chains under the last visible row.
    createCheckBoxesComposite(nextTop);

    // Load data
    loadPatternSelection();
    // This composite has no time zone box; loadTimeZoneSelection skips a null or disposed
    // txtTimeZone.
    loadTimeZoneSelection();
    loadPadDirSelection();
    loadFillCharSelection();
    loadLengthSelection();
    // Both precisions are shown straight from the field.
    txtPrecision.setText("" + field.getPrecision());
    txtPrecisionOut.setText("" + field.getPrecisionOut());
    loadOnErrorSelection();
    loadDefaultValueSelection();
    if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {
      loadFieldIdSelection();
    }
    if (OutboundController.isFixedLengthLike()) {
      calculateBegin();
      calculateEnd();
    }
    if (OutboundController.isHL7()) {
      loadHL7DataTypeSelection();
    }

    calculateFieldNumber();


    fieldTypeViewForm.setContent(fieldTypeComposite);
    Utils.changeStyles(fieldTypeComposite);
  }



    /**
     * Builds the FLOAT composite: the INTEGER layout without output precision.
     */
    private void createFieldTypeFloatComposite() {

        // replace any previously shown field type composite
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }
        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());
        getType();

        if (OutboundController.isHL7()) {
            lblHL7DataType = new Label(fieldTypeComposite, SWT.NONE);
            lblHL7DataType.setText(LocalizedText.getLocalizedString("LBL_HL7_DATA_TYPE") + ":");

            cmbHL7DataType = new Combo(fieldTypeComposite, SWT.BORDER);
            cmbHL7DataType.setItems(DataProvider.getHL7DataTypeComboValues());
            cmbHL7DataType.select(0);
            cmbHL7DataType.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    saveHL7DataTypeSelection();
                }
            });
            cmbHL7DataType.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent event) {
                    saveHL7DataTypeSelection();
                }
            });
        }

        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);

        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

        DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

        lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtPattern.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                savePatternSelection();
            }
        });
        btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnPattern.setText("...");
        btnPattern.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                String fieldType = cmbFieldType.getText();
                fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
                Control[] controls = new Control[]{txtPattern, txtPrecision, btnUseRoundingForFloats};

                if (fieldType.equals("DATE")) {
                    new DatePatternBuilderDialog(txtPattern, DatePatternBuilderDialog.OUTBOUND_FIELD, field);

                } else if (fieldType.equals("INTEGER")) {
                    new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);

                } else if (fieldType.equals("FLOAT")) {
                    new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
                }
            }
        });

        lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));

        cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbPadDir.setItems(new String[]{LocalizedText.getLocalizedString("RIGHT"),
                LocalizedText.getLocalizedString("LEFT")});

        cmbPadDir.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                savePadDirSelection();
            }
        });

        lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

        cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);

        cmbFillChar.setItems(new String[]{LocalizedText.getLocalizedString("SPACE")});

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
        txtLength.setTextLimit(9);
        txtLength.addKeyListener(new KeyAdapter() {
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
            @Override
            public void focusLost(FocusEvent event) {
                savePrecisionSelection();
            }
        });

        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

        cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbOnError.setItems(new String[]{LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
                LocalizedText.getLocalizedString("LEAVE_BLANK")});

        cmbOnError.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveOnErrorSelection();
            }
        });

        lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

        txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtDefVal.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                saveDefaultValueSelection();
            }
        });

        if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {
            lblFieldId = new Label(fieldTypeComposite, SWT.NONE);
            lblFieldId.setText(LocalizedText.getLocalizedString("LBL_FIELD_ID"));

            txtFieldId = new Text(fieldTypeComposite, SWT.BORDER);
            txtFieldId.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent event) {
                    saveFieldIdSelection();
                }
            });
            btnFieldId = new Button(fieldTypeComposite, SWT.PUSH);
            btnFieldId.setText("...");
            btnFieldId.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event e) {
                    try {
                        new DelimiterDialog(txtFieldId, DelimiterDialog.FIELD_IDENTIFIER, field);
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // begin & end position text-box only for fixed-length-like formats
        if (OutboundController.isFixedLengthLike()) {

            lblBeginPosition = new Label(fieldTypeComposite, SWT.NONE);
            lblBeginPosition.setText(LocalizedText.getLocalizedString("LBL_BEG_POSITION"));
            lblBeginPosition.setEnabled(false);

            txtBeginPosition = new Text(fieldTypeComposite, SWT.BORDER);
            txtBeginPosition.setText(calculateBegin());
            txtBeginPosition.setEnabled(false);

            lblEndPosition = new Label(fieldTypeComposite, SWT.NONE);
            lblEndPosition.setText(LocalizedText.getLocalizedString("LBL_END_POSITION"));
            lblEndPosition.setEnabled(false);

            txtEndPosition = new Text(fieldTypeComposite, SWT.BORDER);
            txtEndPosition.setText(calculateEnd());
            txtEndPosition.setEnabled(false);
        }


        //********* Setting the place and size of components *******

        FormData data;
        // HL7 Data Type
        if (OutboundController.isHL7()) {
            data = new FormData();
            data.top = new FormAttachment(0, 0);
            data.left = new FormAttachment(0, 10);
            lblHL7DataType.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(0, 0);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -10);
            cmbHL7DataType.setLayoutData(data);
        }

        // Basic Settings

        data = new FormData();
        if (OutboundController.isHL7())
            data.top = new FormAttachment(lblHL7DataType, 7);
        else
            data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblDataSource.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDataSource);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        lblDataSourceSeparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 4);
        data.left = new FormAttachment(0, 10);
        lblFormatOptions.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 11);
        data.left = new FormAttachment(lblFormatOptions, 1);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);

        //  Pattern
        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(0, 10);
        lblPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        txtPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(txtPattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnPattern.setLayoutData(data);

        // Padding direction
        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 10);
        lblPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbPadDir.setLayoutData(data);

        // Fill char
        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);
        data.left = new FormAttachment(0, 10);
        lblFillChar.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbFillChar.setLayoutData(data);

        // Length
        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 10);
        lblLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtLength.setLayoutData(data);

        // Precision
        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);
        data.left = new FormAttachment(0, 10);
        lblPrecision.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtPrecision.setLayoutData(data);

        // On error
        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);
        data.left = new FormAttachment(0, 10);
        lblOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbOnError.setLayoutData(data);

        // default value
        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 10);
        lblDefVal.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtDefVal.setLayoutData(data);

        Label nextTop = lblDefVal;

        // Field Id
        if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {
            data = new FormData();
            data.top = new FormAttachment(nextTop, 8);
            data.left = new FormAttachment(0, 10);
            lblFieldId.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(nextTop, 8);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -40);
            txtFieldId.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(nextTop, 8);
            data.left = new FormAttachment(txtFieldId, 1);
            data.right = new FormAttachment(100, -10);
            data.height = 20;
            btnFieldId.setLayoutData(data);

            nextTop = lblFieldId;
        }

        if (OutboundController.isFixedLengthLike()) {

            data = new FormData();
            data.top = new FormAttachment(nextTop, 8);
            data.left = new FormAttachment(0, 10);
            lblBeginPosition.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(nextTop, 8);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -10);
            txtBeginPosition.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblBeginPosition, 8);
            data.left = new FormAttachment(0, 10);
            lblEndPosition.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblBeginPosition, 8);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -10);
            txtEndPosition.setLayoutData(data);

            nextTop = lblEndPosition;
        }

        // The rounding checkbox in this block is enabled only for FLOAT fields.
        createCheckBoxesComposite(nextTop);

        loadPatternSelection();
        loadTimeZoneSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        loadPrecisionSelection();
        loadOnErrorSelection();
        loadDefaultValueSelection();
        if (OutboundController.isNCPDP() && !OutboundController.isHeader())
            loadFieldIdSelection();

        if (OutboundController.isFixedLengthLike()) {
            calculateBegin();
            calculateEnd();
        }

        if (OutboundController.isHL7()) loadHL7DataTypeSelection();
        calculateFieldNumber();
        fieldTypeViewForm.setContent(fieldTypeComposite);
       Utils.changeStyles(fieldTypeComposite);
    }


	/**
	 * Rebuilds the field-type section of the outbound field screen: the HL7
	 * data type, constant value and repeat controls, the optional field id,
	 * length and position widgets, and their layout.
	 */
	private void createFieldTypeConstantComposite() {
		{
			// The old content is disposed, as in the other builders.
			Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
			if (oldComposite != null && !oldComposite.isDisposed()) {
				oldComposite.dispose();
			}
		}
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		// HL7
		if (OutboundController.isHL7()) {
			lblHL7DataType = new Label(fieldTypeComposite, SWT.NONE);
			lblHL7DataType.setText(LocalizedText.getLocalizedString("LBL_HL7_DATA_TYPE") + ":");

			cmbHL7DataType = new Combo(fieldTypeComposite, SWT.BORDER);
			cmbHL7DataType.setItems(DataProvider.getHL7DataTypeComboValues());
			cmbHL7DataType.select(0);
			cmbHL7DataType.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					saveHL7DataTypeSelection();
				}
			});
			cmbHL7DataType.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(final FocusEvent event) {
					saveHL7DataTypeSelection();
				}
			});
		}

		// field constant value combo
		lblConstantValue = new Label(fieldTypeComposite, SWT.NONE);
		lblConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
		// Editable combo of localized constant types, with an empty entry at index 0.
		cmbConstantValue = new CustomCombo1(fieldTypeComposite, SWT.BORDER);
		cmbConstantValue.setItems(Constant.getLocalizedConstantTypes());
		cmbConstantValue.add("", 0);
		btnConstantValue = new Button(fieldTypeComposite, SWT.PUSH);
		btnConstantValue.setText("abc");
		// The abc button opens ConstantValueDialog with the constant combo and the repeat and
		// length boxes.
		btnConstantValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				new ConstantValueDialog(selectedTreeItem, field,
						cmbConstantValue,
						txtConstantRepeat,
						txtLength, ConstantValueDialog.FIELD);
			}
		});
		// The constant is saved on selection and on focus loss, and the length is computed again
		// each time.
		cmbConstantValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveConstantValueSelection();
			}
		});
		cmbConstantValue.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent event) {
				saveConstantValueSelection();
			}
		});

		// Constant Repeat
		lblConstantRepeat = new Label(fieldTypeComposite, SWT.NONE);
		lblConstantRepeat.setText(LocalizedText.getLocalizedString("LBL_REPEAT_#_TIMES"));
		// Repeat count of at most 9 digits; saving it computes the length again.
		txtConstantRepeat = new Text(fieldTypeComposite, SWT.BORDER);
		txtConstantRepeat.setTextLimit(9);
		txtConstantRepeat.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		txtConstantRepeat.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent event) {
				saveConstantRepeatSelection();
			}
		});

		// Field Id
		if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {
			lblFieldId = new Label(fieldTypeComposite, SWT.NONE);
			lblFieldId.setText(LocalizedText.getLocalizedString("LBL_FIELD_ID"));
			txtFieldId = new Text(fieldTypeComposite, SWT.BORDER);
			txtFieldId.addFocusListener(new FocusAdapter() {

				@Override
				public void focusLost(final FocusEvent event) {
					saveFieldIdSelection();
				}

			});
			btnFieldId = new Button(fieldTypeComposite, SWT.PUSH);
			btnFieldId.setText("...");
			btnFieldId.addListener(SWT.Selection, new Listener() {
				public void handleEvent(final Event e) {
					try {
						new DelimiterDialog(txtFieldId, DelimiterDialog.FIELD_IDENTIFIER, field);
					} catch (final Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		// Length
		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		// The length is derived as value length times repeat, so the box is disabled.
		txtLength.setEnabled(false);

		// Fixed Length Output
		if (OutboundController.isFixedLengthLike()) {
			lblBeginPosition = new Label(fieldTypeComposite, SWT.NONE);
			lblBeginPosition.setText(LocalizedText.getLocalizedString("LBL_BEG_POSITION"));
			lblBeginPosition.setEnabled(false);
			txtBeginPosition = new Text(fieldTypeComposite, SWT.BORDER);
			txtBeginPosition.setText(calculateBegin());
			txtBeginPosition.setEnabled(false);
			lblEndPosition = new Label(fieldTypeComposite, SWT.NONE);
			lblEndPosition.setText(LocalizedText.getLocalizedString("LBL_END_POSITION"));
			lblEndPosition.setEnabled(false);
			txtEndPosition = new Text(fieldTypeComposite, SWT.BORDER);
			txtEndPosition.setText(calculateEnd());
			txtEndPosition.setEnabled(false);
		}

		if (OutboundController.isHL7()) {
			FormData data = new FormData();
			data.top = new FormAttachment(0,0);
			data.left = new FormAttachment(0,10);
			lblHL7DataType.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(0,0);
			data.left = new FormAttachment(0,145);
			data.right = new FormAttachment(100,-10);
			cmbHL7DataType.setLayoutData(data);
		}

		FormData data = new FormData();
		if (OutboundController.isHL7()) {
			// With HL7 the constant row attaches 8 pixels under the data type row.
			data.top = new FormAttachment(lblHL7DataType, 8);
		} else {
			data.top = new FormAttachment(0,0);
		}
		data.left = new FormAttachment(0,10);

		lblConstantValue.setLayoutData(data);

		data = new FormData();
		if (OutboundController.isHL7()) {
			data.top = new FormAttachment(lblHL7DataType, 8);
		} else {
			data.top = new FormAttachment(0,0);
		}
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-40);

		cmbConstantValue.setLayoutData(data);

		data = new FormData();
		if (OutboundController.isHL7()) {
			data.top = new FormAttachment(lblHL7DataType, 8);
		} else {
			data.top = new FormAttachment(0,0);
		}
		data.left = new FormAttachment(cmbConstantValue, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;

		btnConstantValue.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblConstantValue, 8);
		data.left = new FormAttachment(0,10);

		lblConstantRepeat.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblConstantValue, 8);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);

		txtConstantRepeat.setLayoutData(data);
		Label nextTop = lblConstantRepeat;

		if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(0,10);

			lblFieldId.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(0,145);
			data.right = new FormAttachment(100,-40);

			txtFieldId.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(txtFieldId, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;

			btnFieldId.setLayoutData(data);
			nextTop = lblFieldId;

		}

		data = new FormData();
		data.top = new FormAttachment(nextTop, 8);
		data.left = new FormAttachment(0,10);

		lblLength.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(nextTop, 8);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);

		txtLength.setLayoutData(data);
		nextTop = lblLength;

		if (OutboundController.isFixedLengthLike()) {
			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(0,10);

			lblBeginPosition.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(0,145);
			data.right = new FormAttachment(100,-10);

			txtBeginPosition.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblBeginPosition, 8);
			data.left = new FormAttachment(0,10);

			lblEndPosition.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblBeginPosition, 8);
			data.left = new FormAttachment(0,145);
			data.right = new FormAttachment(100,-10);

			txtEndPosition.setLayoutData(data);
			nextTop = lblEndPosition;
		}

		createCheckBoxesComposite(nextTop);

		// The value is loaded first: loadConstantValueSelection clears the record type, map name
		// and default value and marks the field as mapped before the length is shown.
		loadConstantValueSelection();
		loadConstantRepeatSelection();
		loadLengthSelection();
		if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {
			loadFieldIdSelection();
		}
		if (OutboundController.isFixedLengthLike()) {
			calculateBegin();
			calculateEnd();
		}
		if (OutboundController.isHL7()) {
			loadHL7DataTypeSelection();
		}
		calculateFieldNumber();
		fieldTypeViewForm.setContent(fieldTypeComposite);

		Utils.changeStyles(fieldTypeComposite);
	}




	/**
	 * Builds the PACKED_INT and ZONED_INT composite: data source, decimal point precision with a
	 * signed checkbox, length, precision, on-error and default value. There is no HL7 row.
	 */
	private void createFieldTypePackedIntComposite() {

		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}

		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		getType();

		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSourceSeparator.setImage(ImageManager.imgLine);

		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

		DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

		lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

		lblDecimalPointPosition = new Label(fieldTypeComposite, SWT.NONE);
		lblDecimalPointPosition.setText(LocalizedText.getLocalizedString("LBL_DECIMAL_POINT_PRECISION"));

		// The decimal point precision is kept in the field's pattern property.
		txtDecimalPointPrecision = new Text(fieldTypeComposite, SWT.BORDER);
		txtDecimalPointPrecision.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				saveDecimalPrecisionSelection();
			}
		});

		btnIsSigned = new Button(fieldTypeComposite, SWT.CHECK);
		btnIsSigned.setText(LocalizedText.getLocalizedString("LBL_SIGNED"));
		// Signed is the inverse of the field's unsigned flag.
		btnIsSigned.setSelection(!field.isUnsigned());
		btnIsSigned.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				field.setUnsigned(!btnIsSigned.getSelection());
			}
		});

		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		txtLength.setTextLimit(9);
		txtLength.addKeyListener(new KeyAdapter() {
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

		lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
		lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION"));

		txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
		txtPrecision.setTextLimit(9);
		txtPrecision.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		txtPrecision.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				savePrecisionSelection();
			}
		});

		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbOnError.setItems(new String[]{LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")});
		cmbOnError.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveOnErrorSelection();
			}
		});

		lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
		lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

		txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
		txtDefVal.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				saveDefaultValueSelection();
			}
		});

		if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {

			lblFieldId = new Label(fieldTypeComposite, SWT.NONE);
			lblFieldId.setText(LocalizedText.getLocalizedString("LBL_FIELD_ID"));

			txtFieldId = new Text(fieldTypeComposite, SWT.BORDER);
			txtFieldId.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent event) {
					saveFieldIdSelection();
				}
			});

			btnFieldId = new Button(fieldTypeComposite, SWT.PUSH);
			btnFieldId.setText("...");
			btnFieldId.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) {
					try {
						new DelimiterDialog(txtFieldId, DelimiterDialog.FIELD_IDENTIFIER, field);
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		if (OutboundController.isFixedLengthLike()) {

			lblBeginPosition = new Label(fieldTypeComposite, SWT.NONE);
			lblBeginPosition.setText(LocalizedText.getLocalizedString("LBL_BEG_POSITION"));
			lblBeginPosition.setEnabled(false);

			txtBeginPosition = new Text(fieldTypeComposite, SWT.BORDER);
			txtBeginPosition.setText(calculateBegin());
			txtBeginPosition.setEnabled(false);

			lblEndPosition = new Label(fieldTypeComposite, SWT.NONE);
			lblEndPosition.setText(LocalizedText.getLocalizedString("LBL_END_POSITION"));
			lblEndPosition.setEnabled(false);

			txtEndPosition = new Text(fieldTypeComposite, SWT.BORDER);
			txtEndPosition.setText(calculateEnd());
			txtEndPosition.setEnabled(false);

		}

		FormData data = new FormData();

		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblDataSource.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDataSource);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		lblDataSourceSeparator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 4);
		data.left = new FormAttachment(0, 10);
		lblFormatOptions.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 11);
		data.left = new FormAttachment(lblFormatOptions, 1);
		data.right = new FormAttachment(100, -8);
		lblFormatOptionsSeparator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFormatOptions, 6);
		data.left = new FormAttachment(0, 10);
		lblDecimalPointPosition.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFormatOptions, 6);
		data.left = new FormAttachment(0, 145);
		// The text ends 100 pixels from the right edge, so the signed checkbox fits beside it.
		data.right = new FormAttachment(100, -100);
		txtDecimalPointPrecision.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFormatOptions, 6);
		data.left = new FormAttachment(txtDecimalPointPrecision, 1);
		data.right = new FormAttachment(100, -10);
		btnIsSigned.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDecimalPointPosition, 8);
		data.left = new FormAttachment(0, 10);
		lblLength.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDecimalPointPosition, 8);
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

		Label nextTop = lblDefVal;

		if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(0, 10);
			lblFieldId.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -40);
			txtFieldId.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(txtFieldId, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnFieldId.setLayoutData(data);

			nextTop = lblFieldId;

		}

		if (OutboundController.isFixedLengthLike()) {

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(0, 10);
			lblBeginPosition.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			txtBeginPosition.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblBeginPosition, 8);
			data.left = new FormAttachment(0, 10);
			lblEndPosition.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblBeginPosition, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			txtEndPosition.setLayoutData(data);

			nextTop = lblEndPosition;

		}

		createCheckBoxesComposite(nextTop);

		loadDecimalPrecisionSelection();
		loadLengthSelection();
		loadPrecisionSelection();
		loadOnErrorSelection();
		loadDefaultValueSelection();

		if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {
			loadFieldIdSelection();
		}

		if (OutboundController.isFixedLengthLike()) {
			calculateBegin();
			calculateEnd();
		}

		calculateFieldNumber();

		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);
	}



	/**
	 * Builds the BIT_FLAG composite: data source, length, on-error and default value, then the
	 * optional rows and the checkbox block.
	 */
	private void createFieldTypeBitFlagComposite() {

		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}

		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		getType();

		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSourceSeparator.setImage(ImageManager.imgLine);

		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

		DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

		lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		txtLength.setTextLimit(9);
		txtLength.addKeyListener(new KeyAdapter() {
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

		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbOnError.setItems(new String[]{LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")});
		cmbOnError.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveOnErrorSelection();
			}
		});

		lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
		lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

		txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
		txtDefVal.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				saveDefaultValueSelection();
			}
		});

		if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {

			lblFieldId = new Label(fieldTypeComposite, SWT.NONE);
			lblFieldId.setText(LocalizedText.getLocalizedString("LBL_FIELD_ID"));

			txtFieldId = new Text(fieldTypeComposite, SWT.BORDER);
			txtFieldId.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent event) {
					saveFieldIdSelection();
				}
			});

			btnFieldId = new Button(fieldTypeComposite, SWT.PUSH);
			btnFieldId.setText("...");
			btnFieldId.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) {
					try {
						new DelimiterDialog(txtFieldId, DelimiterDialog.FIELD_IDENTIFIER, field);
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		if (OutboundController.isFixedLengthLike()) {

			lblBeginPosition = new Label(fieldTypeComposite, SWT.NONE);
			lblBeginPosition.setText(LocalizedText.getLocalizedString("LBL_BEG_POSITION"));
			lblBeginPosition.setEnabled(false);

			txtBeginPosition = new Text(fieldTypeComposite, SWT.BORDER);
			txtBeginPosition.setText(calculateBegin());
			txtBeginPosition.setEnabled(false);

			lblEndPosition = new Label(fieldTypeComposite, SWT.NONE);
			lblEndPosition.setText(LocalizedText.getLocalizedString("LBL_END_POSITION"));
			lblEndPosition.setEnabled(false);

			txtEndPosition = new Text(fieldTypeComposite, SWT.BORDER);
			txtEndPosition.setText(calculateEnd());
			txtEndPosition.setEnabled(false);

		}

		FormData data = new FormData();

		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblDataSource.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDataSource);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		lblDataSourceSeparator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 4);
		data.left = new FormAttachment(0, 10);
		lblFormatOptions.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 11);
		data.left = new FormAttachment(lblFormatOptions, 1);
		data.right = new FormAttachment(100, -8);
		lblFormatOptionsSeparator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFormatOptions, 6);
		data.left = new FormAttachment(0, 10);
		lblLength.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFormatOptions, 6);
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

		Label nextTop = lblDefVal;

		if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(0, 10);
			lblFieldId.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -40);
			txtFieldId.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(txtFieldId, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnFieldId.setLayoutData(data);

			nextTop = lblFieldId;

		}

		if (OutboundController.isFixedLengthLike()) {

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(0, 10);
			lblBeginPosition.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			txtBeginPosition.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblBeginPosition, 8);
			data.left = new FormAttachment(0, 10);
			lblEndPosition.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblBeginPosition, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			txtEndPosition.setLayoutData(data);

			nextTop = lblEndPosition;

		}

		createCheckBoxesComposite(nextTop);

		loadLengthSelection();
		loadOnErrorSelection();
		loadDefaultValueSelection();

		if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {
			loadFieldIdSelection();
		}

		if (OutboundController.isFixedLengthLike()) {
			calculateBegin();
			calculateEnd();
		}

		calculateFieldNumber();

		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);
	}

    /**
     * Shows the stored case conversion. A null or empty value shows DO_NOT_CONVERT and stores
     * null.
     */
    private void loadConvertCaseSelection() {
        String casing = this.field.getConvertCase() != null ?
                this.field.getConvertCase() : "";
        if (casing.equals(""))
        {
            casing = "DO_NOT_CONVERT";
            this.field.setConvertCase(null);
        }
        this.cmbConvertCase.setText(LocalizedText.getLocalizedString(casing));
    }

    private void saveConvertCaseSelection() {
        try {
            // The combo's localized text is turned back into its key, and DO_NOT_CONVERT is stored
            // as null.
            String convertCase = LocalizedText
                    .getGUIKey(this.cmbConvertCase.getText());
            if (convertCase.equals("DO_NOT_CONVERT"))
                this.field.setConvertCase(null);
            else
                this.field.setConvertCase(convertCase);
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }

    private void loadPadDirSelection() {
        // A missing padding direction is written as RIGHT before it is displayed.
        if (this.field.getPaddir() == null)
            this.field.setPaddir("RIGHT");
        this.cmbPadDir.setText(LocalizedText.getLocalizedString(
                this.field.getPaddir()));
    }

    private void savePadDirSelection() {
        try {
            String dir = this.cmbPadDir.getText();
            // Anything but the localized LEFT is stored as RIGHT.
            if (dir.equals(LocalizedText.getLocalizedString("LEFT")))
                this.field.setPaddir("LEFT");
            else
                this.field.setPaddir("RIGHT");
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }

    private void saveHL7DataTypeSelection() {
        String dataType = this.cmbHL7DataType.getText();
        // SELECT, the empty-combo entry and blank text store null. Anything else is stored as
        // shown, including typed text.
        if ((dataType != null)
                && (!dataType.equals(LocalizedText.getLocalizedString("SELECT")))
                && (!dataType
                .equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
                && (dataType.trim().length() != 0))
            this.field.setHl7DataType(this.cmbHL7DataType.getText());
        else {
            this.field.setHl7DataType(null);
        }
    }

    private void loadHL7DataTypeSelection() {
        try {
            String dataType = this.field.getHl7DataType();
            // No stored type selects the first item; errors are printed.
            if ((dataType == null)) {
                this.cmbHL7DataType.select(0);
            } else {
                this.cmbHL7DataType.setText(dataType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadFillCharSelection() {
        String fillChar = this.field.getFillChar();
        // No fill character shows SPACE and stores a single space. A stored space also shows
        // SPACE, and anything else appears as it is.
        if (fillChar == null) {
            this.cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
            this.field.setFillChar(" ");
        } else if (fillChar.equals(" ")) {
            this.cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
        } else
            this.cmbFillChar.setText(fillChar);
    }

    private void saveFillCharSelection() {
        try {
            String fillChar = this.cmbFillChar.getText();
            // SPACE maps to one space and empty text to null. Other text is stored as typed, even
            // when it has several characters.
            if (fillChar.equals(LocalizedText.getLocalizedString("SPACE")))
                this.field.setFillChar(" ");
            else {
                if (fillChar.length() == 0)
                    this.field.setFillChar(null);
                else
                    this.field.setFillChar(fillChar);
            }
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }

    private void loadLengthSelection() {
        // A null length is shown as empty text.
        this.txtLength.setText(this.field.getLength() != null ?
                this.field.getLength() : "");

        // if fixed length, end position should be length + beginning position
        if (OutboundController.isFixedLengthLike()) {
            String end = this.calculateEnd();
            String begin = this.calculateBegin();
            // An end that is not past begin shows begin instead: begin 16 with length 0 gives 15
            // from calculateEnd, which is displayed as 16.
            if (Integer.parseInt(end) <= Integer.parseInt(begin))
                this.txtEndPosition.setText(begin);
            else
                this.txtEndPosition.setText(end);
        }
    }

    private void saveLengthSelection() {
        try {
            // The text is trimmed and parsed; empty or non-numeric text goes to the catch below.
            this.txtLength.setText(this.txtLength.getText().trim());
            int intLength = Integer.parseInt(this.txtLength.getText());

            String fieldType = this.cmbFieldType.getText();

            // The type checks compare the combo's localized text. PACKED_INT allows 0 to 7 and
            // ZONED_INT 0 to 19; a value outside the range is replaced by the limit after an error
            // box, so 25 becomes 19.
            if (LocalizedText.getLocalizedString("PACKED_INT")
                    .equals(fieldType)) {
                if ((intLength < 0) || (intLength > 7)) {
                    MessageBox box = new MessageBox(this.shell,
                            SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText
                            .getLocalizedString("BOX_PACKED_INT_MAX_LENGTH_IS_SEVEN"));
                    box
                            .setText(LocalizedText
                                    .getLocalizedString("BOX_ERR"));
                    box.open();
                    this.txtLength.setText("7");
                }

            }

            if (LocalizedText.getLocalizedString("ZONED_INT")
                    .equals(fieldType)) {
                if ((intLength < 0) || (intLength > 19)) {
                    MessageBox box = new MessageBox(this.shell,
                            SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText
                            .getLocalizedString("BOX_ZONED_INT_MAX_LENGTH_IS_19"));
                    box
                            .setText(LocalizedText
                                    .getLocalizedString("BOX_ERR"));
                    box.open();
                    this.txtLength.setText("19");
                }

            }

        } catch (Exception e) {
            // For fixed-length-like output a bad length shows an error, sets the box to 0 and
            // returns without storing it. For other output the box shows 0 and that value is
            // stored.
            if (OutboundController.isFixedLengthLike()) {
                MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText
                        .getLocalizedString("BOX_ENTER_NUM_FOR_LENGTH"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
                this.txtLength.setText("0");
                return;
            } else
                this.txtLength.setText("0");
        }
        // The possibly corrected text is stored, and the end position follows it.
        this.field.setLength(this.txtLength.getText());
        if (OutboundController.isFixedLengthLike()) {
            this.txtEndPosition.setText(this.calculateEnd());
        }

    }

    private void loadFieldIdSelection() {
        String value = this.field.getFieldIdentifier() != null ?
                this.field.getFieldIdentifier() : "";
        // A carriage return and a line feed are shown as CR and LF. A single character shows its
        // code, so * appears as ASCII 42 ( * ).
        value = GeneralUtil.replace(value, "\r", "CR");
        value = GeneralUtil.replace(value, "\n", "LF");
        if (value.length() == 1)
            this.txtFieldId.setText("ASCII " + (int) value.charAt(0) + " ( " + value
                    + " )");
        else
            this.txtFieldId.setText(value);

    }

    private void saveFieldIdSelection() {
        try {
            String value = this.txtFieldId.getText();
            // Text containing ASCII keeps only what lies between '( ' and ' )'. In ASCII 42 ( * ),
            // the substring from two past '(' to one before ')' is *.
            if (value.indexOf("ASCII") != -1)
                value = value.substring(value.indexOf("(") + 2, value
                        .indexOf(")") - 1);
            this.field.setFieldIdentifier(value);
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }

    private void loadInboundDatePatternSelection() {

        // auto load pattern
        this.autoLoadInboundPatternFromField();

        // The pattern may just have been replaced by autoLoadInboundPatternFromField. setText here
        // also fires the modify listener, which stores the same text again.
        this.txtInboundDatePattern.setText(this.field.getInboundPattern() != null ?
                this.field.getInboundPattern() : "");
    }

    private void saveInboundDatePatternSelection() {
        this.field.setInboundPattern(this.txtInboundDatePattern.getText());
    }

    private void loadPatternSelection() {
        this.txtPattern.setText(this.field.getPattern() != null ?
                this.field.getPattern() : "");
    }

    private void savePatternSelection() {
        // When the length box is enabled and empty, it takes the pattern's length, for example 8
        // for yyyyMMdd. That length reaches the field only when saveLengthSelection runs.
        this.field.setPattern(this.txtPattern.getText());
         if (this.txtLength.isEnabled() && (this.txtLength.getText().length() == 0)) {
            this.txtLength.setText("" + this.txtPattern.getText().length());
        }
    }

    private void saveOutboundTimeZoneSelection() {
        this.field.setTimeZone(this.txtTimeZone.getText());
    }

    private void loadTimeZoneSelection() {
        // The guard covers composites without a time zone box.
        if (this.field.getTimeZone() != null && this.txtTimeZone != null && !this.txtTimeZone.isDisposed()) {
            this.txtTimeZone.setText(this.field.getTimeZone());
        }
    }

    private void loadDecimalPrecisionSelection() {
        // Decimal point precision reads and writes the field's pattern, the same property the
        // pattern box uses in the other composites.
        this.txtDecimalPointPrecision.setText(this.field.getPattern() != null ?
                this.field.getPattern() : "");
    }

    private void saveDecimalPrecisionSelection() {
        this.field.setPattern(this.txtDecimalPointPrecision.getText());
    }

    private void loadPrecisionSelection() {
        // The precision is shown as the field returns it, turned into text.
        this.txtPrecision.setText(this.field.getPrecision() + "");
    }

    private void savePrecisionSelection() {
        this.field.setPrecision(this.txtPrecision.getText());
    }

    private void loadConstantValueSelection() {
        // A constant counts as a mapping, so the record type, map name and default value are
        // cleared.
        this.field.setHasMapping(true);
        this.field.setRecordType(null);
        this.field.setMapName(null);
        this.field.setDefaultValue(null);

        String value = this.field.getValue() != null ? this.field.getValue() : "";

        // Convert value into Constant Value if it is a Constant Type
        value = Constant.getLocalizedTypeFromConstantType(value);

        // DataProvider puts the localized value into the combo.
        DataProvider.loadConstantValueSelection(this.cmbConstantValue, value);

        try {
            // Length is the displayed value's length times the repeat count: ABC repeated 2 times
            // gives 6.
            this.txtLength.setText(value.length() * this.field.getRepeat() + "");
            this.field.setLength(this.txtLength.getText());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The icon and the mapped percentage are refreshed because the constant now counts as
        // mapped.
        OutboundController.setIcon(this.field, this.selectedTreeItem,
                OutboundController.isHeader(), OutboundController.isTrailer());
        // Include Constant Mapping when calculating mapping percentage
        OutboundController.calcPercentMapped();
    }

    private void saveConstantValueSelection() {
        try {
            this.field.setDefaultValue(null);
            this.field.setRecordType(null);
            this.field.setMapName(null);
            // NONE stores an empty value, and other text is turned into its constant key. The
            // length becomes key length times repeat, so AB repeated 3 times gives 6, and the tree
            // label is refreshed.
            String value = this.cmbConstantValue.getText();
            if (value.equals(LocalizedText.getLocalizedString("NONE")))
                value = "";
            else
                value = Constant.getConstantTypeFromLocalizedType(value);

            this.field.setValue(value);
            int length = value.length();
            int repeats = Integer.parseInt(this.txtConstantRepeat.getText());
            this.txtLength.setText("" + (length * repeats));
            this.field.setLength(this.txtLength.getText());
            this.selectedTreeItem.setText(this.field.toString());

        } catch (Throwable t) {
            // A repeat box that does not parse ends here: the stored repeat is put back and an
            // error box is shown.
            this.txtConstantRepeat.setText("" + this.field.getRepeat());
            MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
            box
                    .setMessage(LocalizedText
                            .getLocalizedString("BOX_FORMAT_ENTERED_ISNT_VALID_FORMAT__CORRECT_IT"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
        }
    }

    private void saveConstantRepeatSelection() {

        try {
            // Only NONE, CRLF and %RECORD_DELIMITER% are mapped to keys; other text is measured as
            // shown. CRLF repeated 2 times gives a length of 8.
            String value = this.cmbConstantValue.getText();
            if (value.equals(LocalizedText.getLocalizedString("NONE")))
                value = null;
            else if (value.equals(LocalizedText.getLocalizedString("CRLF")))
                value = "CRLF";
            else if (value.equals(LocalizedText
                    .getLocalizedString("%RECORD_DELIMITER%")))
                value = "%RECORD_DELIMITER%";

            if (value == null)
                value = "";
            int length = value.length();
            int repeats = Integer.parseInt(this.txtConstantRepeat.getText());
            this.txtLength.setText("" + (length * repeats));
            this.field.setLength(this.txtLength.getText());
            // The repeat is stored after the length; a parse failure puts the previous value back.
            this.field.setRepeat(this.txtConstantRepeat.getText());

        } catch (Throwable t) {
            this.txtConstantRepeat.setText("" + this.field.getRepeat());
            MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
            box
                    .setMessage(LocalizedText
                            .getLocalizedString("BOX_FORMAT_ENTERED_ISNT_VALID_FORMAT__CORRECT_IT"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
        }
    }

    private void loadConstantRepeatSelection() {
        int repeat = this.field.getRepeat();
        // A stored repeat of 0 is raised to 1 before display.
        if (repeat == 0)
            this.field.setRepeat(1);
        this.txtConstantRepeat.setText("" + this.field.getRepeat());
    }

    private void loadOnErrorSelection() {
        // The on-error combo mirrors the keep-original flag.
        this.cmbOnError
                .setText(this.field.isKeepOrigDataOnError() ? LocalizedText
                        .getLocalizedString("KEEP_ORIGINAL_DATA")
                        : LocalizedText.getLocalizedString("LEAVE_BLANK"));
    }

    private void saveOnErrorSelection() {
        String onError = this.cmbOnError.getText();
        // Keeping the original data clears and disables the default value; leaving the value blank
        // enables it.
        if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
            this.field.setKeepOrigDataOnError(true);
            this.field.setDefaultValue(null);
            this.lblDefVal.setEnabled(false);
            this.txtDefVal.setEnabled(false);
        } else {
            this.lblDefVal.setEnabled(true);
            this.txtDefVal.setEnabled(true);
            this.field.setKeepOrigDataOnError(false);
        }
    }

    private void loadDefaultValueSelection() {
        // Reads cmbOnError, so the on-error load must run first. With keep-original selected, the
        // stored default is not shown.
        String onError = this.cmbOnError.getText();
        if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
            this.lblDefVal.setEnabled(false);
            this.txtDefVal.setEnabled(false);
        } else {
            this.lblDefVal.setEnabled(true);
            this.txtDefVal.setEnabled(true);
            this.txtDefVal.setText(this.field.getDefaultValue() != null ? this.field
                    .getDefaultValue()
                    : "");
        }
    }

    private void saveDefaultValueSelection() {
        try {
            String val = this.txtDefVal.getText();
            // Empty text stores null.
            if (val.equals(""))
                val = null;
            this.field.setDefaultValue(val);
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }


    /**
     * Builds the option checkboxes, the data depot view, the workflow session row and the advanced
     * properties button under nextTop, in two columns at 10 and 300 pixels. It then sets the
     * repeatable and suppression controls by output format.
     */
    private void createCheckBoxesComposite(Label nextTop){
        btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
        // Trim is never selected or enabled for CONSTANT fields, and it is disabled for
        // fixed-length output.
        btnTrimData.setSelection(field.isTrimData() && !"CONSTANT".equals(field.getFieldType()));
        btnTrimData.setEnabled(!OutboundController.isFixedLength() && !"CONSTANT".equals(field.getFieldType()));
        btnTrimData.addListener(SWT.Selection, new Listener(){
            @Override
            public void handleEvent(Event event) {
                field.setTrimData(btnTrimData.getSelection());
            }
        });

        btnQuoteData = new Button(fieldTypeComposite, SWT.CHECK);
        btnQuoteData.setText(LocalizedText.getLocalizedString("BTN_QUOTE_DATA"));
        btnQuoteData.setSelection(field.isQuoteData());
        btnQuoteData.addListener(SWT.Selection, new Listener(){
            @Override
            public void handleEvent(Event event){
                try{
                    field.setQuoteData(btnQuoteData.getSelection());
                }catch(Throwable t){
                    new ExceptionScreen(t);
                }
            }
        });

        btnURLEncodeData = new Button(fieldTypeComposite, SWT.CHECK);
        btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
        btnURLEncodeData.setSelection(field.isURLEncodeData());
        btnURLEncodeData.addListener(SWT.Selection, new Listener(){
            @Override
            public void handleEvent(Event event) {
                field.setURLEncodeData(btnURLEncodeData.getSelection());
            }

        });

        // JSON only: escape, convert-empty-to-null, convert-null-to-empty and include-if-null
        // checkboxes.
        if(OutboundController.isJSON()) {
            btnEscapeData = new Button(fieldTypeComposite, SWT.CHECK);
            btnEscapeData.setText(LocalizedText.getLocalizedString("BTN_ESCAPE_DATA"));
            btnEscapeData.setSelection(field.isEscapeData());
            btnEscapeData.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    field.setEscapeData(btnEscapeData.getSelection());
                }

            });
            btnConvertEmpty = new Button(fieldTypeComposite, SWT.CHECK);
            btnConvertEmpty.setText(LocalizedText.getLocalizedString("BTN_CONVERT_TO_NULL"));
            btnConvertEmpty.setSelection(field.getConvertEmpty());
            btnConvertEmpty.setEnabled(OutboundController.isJSON());
            btnConvertEmpty.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event e) {
                    try {
                        field.setConvertEmpty(btnConvertEmpty.getSelection());
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
            btnConvertNull = new Button(fieldTypeComposite, SWT.CHECK);
            btnConvertNull.setText(LocalizedText.getLocalizedString("BTN_CONVERT_TO_EMPTY"));
            btnConvertNull.setSelection(field.getConvertNull());
            btnConvertNull.setEnabled(OutboundController.isJSON());
            btnConvertNull.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event e) {
                    try {
                        field.setConvertNull(btnConvertNull.getSelection());
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
            btnIncludeNull = new Button(fieldTypeComposite, SWT.CHECK);
            btnIncludeNull.setText(LocalizedText.getLocalizedString("BTN_INCLUDE_IF_NULL"));
            btnIncludeNull.setSelection(field.getIncludeNull());
            btnIncludeNull.setEnabled(OutboundController.isJSON());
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
        }

        btnSuppress = new Button(fieldTypeComposite, SWT.CHECK);
        btnSuppress.setText(LocalizedText.getLocalizedString("BTN_SUPPRESS_TRAILING_FLD_DELIM"));
        btnSuppress.setSelection(field.getSuppressDelimiter());
        btnSuppress.addListener(SWT.Selection, new Listener(){
            @Override
            public void handleEvent(Event event) {
                field.setSuppressDelimiter(btnSuppress.getSelection());
            }
        });
        // Suppressing the trailing field delimiter is disabled for JSON.
        btnSuppress.setEnabled(!OutboundController.isJSON());

        btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
        btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
        btnReportTruncation.setSelection(field.reportTruncationError());
        btnReportTruncation.addListener(SWT.Selection, new Listener(){
            @Override
            public void handleEvent(Event event) {
                field.setReportTruncationError(btnReportTruncation.getSelection());
            }
        });

        btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
        btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
        btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener(){
            @Override
            public void handleEvent(Event event) {
                field.setIgnoreGlobalSub(btnIgnoreGlobalSub.getSelection());
            }
        });
        btnIgnoreGlobalSub.setSelection(field.ignoreGlobalSub());

        btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
        btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
        btnUseRoundingForFloats.setSelection(field.getRound());
        // Rounding is enabled only for FLOAT fields.
        btnUseRoundingForFloats.setEnabled("FLOAT".equals(field.getFieldType()));
        btnUseRoundingForFloats.addListener(SWT.Selection, new Listener(){
            @Override
            public void handleEvent(Event event) {
                field.setRound(btnUseRoundingForFloats.getSelection());
            }
        });

        btnRepeatableField = new Button(fieldTypeComposite, SWT.CHECK);
        btnRepeatableField.setText(LocalizedText.getLocalizedString("BTN_FLD_REPEATABLE"));
        // Starts disabled and unselected; the format rules at the end of the method decide.
        btnRepeatableField.setEnabled(false);
        btnRepeatableField.setSelection(false);
        btnRepeatableField.addListener(SWT.Selection, new Listener(){
            @Override
            public void handleEvent(Event event) {
                try{
                    // Any change clears the suppress-empty-separators flag. That checkbox is
                    // enabled only for repeating fields when DataProvider.is5010related() is true.
                    field.setRepeatingField(btnRepeatableField.getSelection());
                    field.setSuppressEmptyRepetitionSeparators(false);
                    if(btnRepeatableField.getSelection() && DataProvider.is5010related()){
                        btnSuppressEmptyRepetitionSeparators.setEnabled(true);
                        btnSuppressEmptyRepetitionSeparators.setSelection(false);
                    }else{
                        btnSuppressEmptyRepetitionSeparators.setEnabled(false);
                        btnSuppressEmptyRepetitionSeparators.setSelection(false);
                    }

                    // The tree icon changes only for fields with a mapping: the loop icon when
                    // repeating, the field icon otherwise.
                    if(btnRepeatableField.getSelection() && field.hasMapping){
                        selectedTreeItem.setImage(ImageManager.imgFieldLoop24x16);
                    }else if(field.hasMapping){
                        selectedTreeItem.setImage(ImageManager.imgField24x16);
                    }
                }catch(Throwable t){
                    new ExceptionScreen(t);
                }
            }
        });

        btnSuppressEmptyRepetitionSeparators =  new Button(fieldTypeComposite, SWT.CHECK);
        btnSuppressEmptyRepetitionSeparators.setText(LocalizedText.getLocalizedString("BTN_SUPPRESS_EMPTY_REP_SEPS"));
        btnSuppressEmptyRepetitionSeparators.setEnabled(false);
        btnSuppressEmptyRepetitionSeparators.setSelection(false);
        btnSuppressEmptyRepetitionSeparators.addListener(SWT.Selection, new Listener(){
            @Override
            public void handleEvent(Event event) {
                try{
                    field.setSuppressEmptyRepetitionSeparators(btnSuppressEmptyRepetitionSeparators.getSelection());
                }catch(Throwable t){
                    new ExceptionScreen(t);
                }
            }
        });

        // A new DataDepotScreen is made each time, and saveFieldTypeSelection later calls populate
        // on it.
        dds = DataDepotScreen.getInstance(fieldTypeComposite, SWT.NONE, field);

        btnAddToWorkflow = new Button(fieldTypeComposite, SWT.CHECK);
        btnAddToWorkflow.setText(LocalizedText.getLocalizedString("BTN_ADD_TO_WF_SESSION"));
        btnAddToWorkflow.addListener(SWT.Selection, new Listener(){
            @Override
            public void handleEvent(Event event) {
                // Turning workflow on enables the name box, clears apply-properties-first, and
                // uses the map name, or the localized UNNAMED text followed by the current
                // millisecond count, as the session name. Turning it off clears the name.
                if(btnAddToWorkflow.getSelection()){
                    btnAddToWorkflowApplyPropsFirst.setEnabled(true);
                    btnAddToWorkflowApplyPropsFirst.setSelection(false);
                    field.setFormatWFSessionData(false);
                    txtAddToWorkflow.setEnabled(true);
                    txtAddToWorkflow.setText(field.getMapName() != null ? field.getMapName() : LocalizedText.getLocalizedString("UNNAMED") + System.currentTimeMillis());
                    field.setWfSessionDataName(txtAddToWorkflow.getText());
                }else{
                    btnAddToWorkflowApplyPropsFirst.setEnabled(false);
                    btnAddToWorkflowApplyPropsFirst.setSelection(false);
                    txtAddToWorkflow.setEnabled(false);
                    txtAddToWorkflow.setText("");
                    field.setWfSessionDataName(null);
                }
            }
        });

        txtAddToWorkflow = new Text(fieldTypeComposite, SWT.BORDER);
        txtAddToWorkflow.setEnabled(false);
        txtAddToWorkflow.addFocusListener(new FocusAdapter(){
            @Override
            public void focusLost(FocusEvent event) {
                field.setWfSessionDataName(txtAddToWorkflow.getText());
            }
        });

        btnAddToWorkflowApplyPropsFirst = new Button(fieldTypeComposite, SWT.CHECK);
        btnAddToWorkflowApplyPropsFirst.setText(LocalizedText.getLocalizedString("BTN_APPLY_FIELD_PROPERTIES"));
        btnAddToWorkflowApplyPropsFirst.setEnabled(false);
        btnAddToWorkflowApplyPropsFirst.setSelection(field.isFormatWFSessionData());
        btnAddToWorkflowApplyPropsFirst.addListener(SWT.Selection, new Listener(){
            @Override
            public void handleEvent(Event event) {
                field.setFormatWFSessionData(btnAddToWorkflowApplyPropsFirst.getSelection());
            }
        });

        // A stored session name turns the workflow row on at build time.
        if(field.getWfSessionDataName() != null){
            btnAddToWorkflow.setSelection(true);
            txtAddToWorkflow.setEnabled(true);
            txtAddToWorkflow.setText(field.getWfSessionDataName());
            btnAddToWorkflowApplyPropsFirst.setEnabled(true);
        }

        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
        // The button text comes from the field's template attributes.
        btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText( field.getTemplateAttribs()));

        btnAdvancedProperties.addListener(SWT.Selection, new Listener(){
            @Override
            public void handleEvent(Event event) {
                // The inbound type is attached to the button before the dialog opens.
                btnAdvancedProperties.setData("INBOUND_TYPE", getInboundType(field));
                new AdvancedPropertiesDialog(
                    AdvancedPropertiesDialog.OUTBOUND_FIELD,
                    field,
                    btnAdvancedProperties
                );
            }
        });

        // Two columns: left checkboxes at 10 pixels and right ones at 300, each 2 pixels below the
        // one above.
        FormData data = new FormData();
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
        btnRepeatableField.setLayoutData(data);

        if(OutboundController.isJSON()) {
            data = new FormData();
            data.top = new FormAttachment(btnUseRoundingForFloats, 2);
            data.left = new FormAttachment(0, 10);
            btnConvertEmpty.setLayoutData(data);
        }

        data = new FormData();
        data.top = new FormAttachment(btnUseRoundingForFloats, 2);
        data.left = new FormAttachment(0, 300);
        btnSuppressEmptyRepetitionSeparators.setLayoutData(data);

        // The workflow row goes under the escape checkbox for JSON and under
        // suppress-empty-separators otherwise.
        Button aboveWidget = null;
        Button aboveProgParamsWidget = btnSuppressEmptyRepetitionSeparators;
        if(OutboundController.isJSON()) {
            data = new FormData();
            data.top = new FormAttachment(btnConvertEmpty, 2);
            data.left = new FormAttachment(0, 10);
            btnConvertNull.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(btnConvertEmpty, 2);
            data.left = new FormAttachment(0, 300);
            btnIncludeNull.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(btnConvertNull, 2);
            data.left = new FormAttachment(0, 10);
            btnEscapeData.setLayoutData(data);

            aboveWidget = btnEscapeData;
        }

        data = new FormData();
        data.top = new FormAttachment(aboveWidget == null ? aboveProgParamsWidget : aboveWidget, 2);
        data.left = new FormAttachment(0, 10);
        btnAddToWorkflow.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnAddToWorkflow, 2);
        data.left = new FormAttachment(0, 35);
        data.width = 300;
        // The workflow name box is 300 pixels wide and indented to 35 pixels.
        txtAddToWorkflow.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnAddToWorkflow, 4);
        data.left = new FormAttachment(txtAddToWorkflow, 10);
        btnAddToWorkflowApplyPropsFirst.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtAddToWorkflow, 4);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        // The data depot view sits under the workflow name at full width, with advanced properties
        // below it.
        dds.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(dds, 12);
        data.left = new FormAttachment(0, 30);
        data.right = new FormAttachment(100, -30);
        btnAdvancedProperties.setLayoutData(data);

        Utils.changeStyles(fieldTypeComposite);

        // Repeating applies to NCPDP, to multi-delimited output, and to EDI when is5010related()
        // is true; EDI renames the checkbox to element repeatable.
        if(OutboundController.isNCPDP() || OutboundController.isMultiDelimiter() || (OutboundController.isEDI()  && DataProvider.is5010related())){
            if(OutboundController.isEDI()){
                btnRepeatableField.setText(LocalizedText.getLocalizedString("BTN_ELE_REPEATABLE"));
            }

            // Non-EDI fields under a field group lineage cannot repeat. Otherwise the checkbox is
            // visible and enabled unless this is an NCPDP header.
            if(Utils.getFieldGroupCountForLineage(selectedTreeItem) != 0 && !OutboundController.isEDI()){
                field.setRepeatingField(false);
                btnRepeatableField.setEnabled(false);
            }else{
                btnRepeatableField.setVisible(
                        !OutboundController.isNCPDP() || !OutboundController.isHeader()
                );
                btnRepeatableField.setEnabled(
                        !OutboundController.isNCPDP() || !OutboundController.isHeader()
                );
            }

            // Repeatable is shown selected only for a repeating field whose data type is one of
            // the four listed, and the icon follows.
            if(
                field.isRepeatingField() &&
                (
                    "DELIM_FLD_ID".equals(DataProvider.getDataType()) ||
                    "HL7".equals(DataProvider.getDataType()) ||
                    "MULIT_DELIMITED".equals(DataProvider.getDataType()) ||
                    "EDI".equals(DataProvider.getDataType())
                )
            ){
                btnRepeatableField.setSelection(true);
                selectedTreeItem.setImage(ImageManager.imgFieldLoop24x16);
            }else{
                btnRepeatableField.setSelection(false);
                selectedTreeItem.setImage(ImageManager.imgField24x16);
            }

            // For EDI with is5010related() the suppress checkbox follows repeatable; otherwise it
            // is off and its flag is cleared.
            if(OutboundController.isEDI() && DataProvider.is5010related()){
                if(btnRepeatableField.getSelection()){
                    btnSuppressEmptyRepetitionSeparators.setEnabled(true);
                    btnSuppressEmptyRepetitionSeparators.setSelection(field.isSuppressEmptyRepetitionSeparators());
                }else{
                    btnSuppressEmptyRepetitionSeparators.setEnabled(false);
                    btnSuppressEmptyRepetitionSeparators.setSelection(false);
                    field.setSuppressEmptyRepetitionSeparators(false);
                }
            }else{
                btnSuppressEmptyRepetitionSeparators.setEnabled(false);
                btnSuppressEmptyRepetitionSeparators.setSelection(false);
                field.setSuppressEmptyRepetitionSeparators(false);
            }
        }else{
            // JSON renames repeatable to JSON array and enables it. Other formats switch repeating
            // off.
            if(OutboundController.isJSON()){
                btnRepeatableField.setText(LocalizedText.getLocalizedString("BTN_JSON_ARRAY") );
                btnRepeatableField.setEnabled(true);
                btnRepeatableField.setSelection(field.isRepeatingField());
                btnSuppressEmptyRepetitionSeparators.setEnabled(false);
                btnSuppressEmptyRepetitionSeparators.setSelection(false);
                field.setSuppressEmptyRepetitionSeparators(false);
            }else{
                btnRepeatableField.setEnabled(false);
                btnRepeatableField.setSelection(false);
                field.setRepeatingField(false);
                btnSuppressEmptyRepetitionSeparators.setEnabled(false);
                btnSuppressEmptyRepetitionSeparators.setSelection(false);
                field.setSuppressEmptyRepetitionSeparators(false);
            }
        }

        // under a field group loop node, repeating is disabled
        if(OutboundController.isEDI()){
            // EDI fields under a FieldGroupLoop never repeat, whatever was set above.
            TreeItem parentItem = selectedTreeItem.getParentItem();
            if(parentItem.getData() instanceof FieldGroupLoop){
                btnRepeatableField.setEnabled(false);
                btnRepeatableField.setSelection(false);
                field.setRepeatingField(false);
                btnSuppressEmptyRepetitionSeparators.setEnabled(false);
                btnSuppressEmptyRepetitionSeparators.setSelection(false);
                field.setSuppressEmptyRepetitionSeparators(false);
                selectedTreeItem.setImage(ImageManager.imgField24x16);
            }
        }
    }

    /**
     * Encoding choices are SELECT, then five encodings chosen by
     * DataProvider.getEncodingManufacturer(), then PACKED_INT, ZONED_INT and BIT_FLAG, nine
     * entries in all.
     */
    private String[] getOutEncodings() {
        final boolean isFujitsu = "JP_MFG_FUJITSU".equals(DataProvider.getEncodingManufacturer());
        ArrayList<String> retVal = new ArrayList<>();
        retVal.add(LocalizedText.getLocalizedString("SELECT"));
        if (isFujitsu) {
            retVal.add(LocalizedText.getLocalizedString("EBCDIC-JEF"));
            retVal.add(LocalizedText.getLocalizedString("EBCDIK-JEF"));
            retVal.add(LocalizedText.getLocalizedString("JEF-KANJI"));
            retVal.add(LocalizedText.getLocalizedString("JEF-KANJI_EBCDIC"));
            retVal.add(LocalizedText.getLocalizedString("JEF-KANJI_EBCDIK"));
        } else { //default to IBM
            retVal.add(LocalizedText.getLocalizedString("EBCDIC-JP"));
            retVal.add(LocalizedText.getLocalizedString("EBCDIK-JP"));
            retVal.add(LocalizedText.getLocalizedString("IBM-KANJI_NO-MIX"));
            retVal.add(LocalizedText.getLocalizedString("IBM-KANJI_EBCDIC-JP"));
            retVal.add(LocalizedText.getLocalizedString("IBM-KANJI_EBCDIK-JP"));
        }
        retVal.add(LocalizedText.getLocalizedString("PACKED_INT"));
        retVal.add(LocalizedText.getLocalizedString("ZONED_INT"));
        retVal.add(LocalizedText.getLocalizedString("BIT_FLAG"));
        return retVal.toArray(new String[0]);
    }

    /**
     * Sets the field's inbound pattern from its mapped source: a workflow variable for
     * SESSION_DATA, otherwise the mapped record or a field inside it. A pattern is copied only
     * from DATE sources; others keep the current pattern, or empty text when there is none.
     */
    private void autoLoadInboundPatternFromField(){
        String recType = field.getRecordType();
        String mapName = field.getMapName();

        if ("SESSION_DATA".equals(recType)) {
            String wfKey = field.getWfItemWFKey();
            if (wfKey != null) {
                //WFKey holds three '/'-separated parts
                String[] splits = wfKey.split("/");
                // At least three parts are needed, such as a/b/c; they are passed with the map
                // name to look up the workflow item.
                if (splits != null && splits.length > 2) {
                    WorkflowItem item = WorkflowController.getWfItemFromCalledWorkFlow(field.getMapName(),
                            splits[0], splits[1], splits[2]);
                    if (item != null && item instanceof VariableItem) {
                        VariableItem varItem = (VariableItem) item;
                        // Only the field of the first variable is looked at.
                        if (varItem.getVariableList() != null
                                && varItem.getVariableList().get(0) != null
                                && varItem.getVariableList().get(0).getField() != null){
                            Field f = varItem.getVariableList().get(0).getField();
                            if ("DATE".equals(f.getFieldType())){
                                field.setInboundPattern(f.getInboundPattern());
                            } else {
                                field.setInboundPattern((field.getInboundPattern() != null) ? field.getInboundPattern() : "");
                            }
                        }
                    }
                }
            }
        } else {
            com.norsalor.bridgegate.Record record = DataProvider.getRecordByType(recType);
            boolean patternSet = false;
            // record + mapName that matches also selectedTreeItem - only need record's pattern
            if (record != null && selectedInboundDataTreeItem != null
                    && selectedInboundDataTreeItem.getData() instanceof com.norsalor.bridgegate.Record
                    && ((com.norsalor.bridgegate.Record)selectedInboundDataTreeItem.getData()).equals(record)
                    && OutboundController.isInboundDependencyXML()){
                // The record itself is the source when it is the selected inbound item, the
                // inbound dependency is XML and the map name equals the record name.
                String mapNameToCompareTo = record.getName();
                if (mapName != null && mapName.equals(mapNameToCompareTo)){
                    if ("DATE".equals(record.getFieldType())){
                        field.setInboundPattern(record.getPattern());
                    } else {
                        field.setInboundPattern((field.getInboundPattern() != null) ? field.getInboundPattern() : "");
                    }
                    patternSet = true;
                }
            }
            // otherwise try to match mapName to a field inside the record
            if (record != null && !patternSet) {
                // Otherwise fields are matched by attribute or element name for XML, and by map
                // name for other types; when several match, the last one wins.
                List<TemplateItem> fieldList = record.getFieldList();
                for (int i=0; i < fieldList.size(); i++) {
                    Object obj = fieldList.get(i);
                    if (obj instanceof com.norsalor.bridgegate.Field) {
                        Field f = (com.norsalor.bridgegate.Field) obj;
                        String mapNameToCompareTo = "";
                        if (OutboundController.isInboundDependencyXML()) {
                            if (f.isAttribute()) {
                                mapNameToCompareTo = f.getAttribName();
                            } else {
                                mapNameToCompareTo = f.getElementName();
                            }
                        } else {
                            mapNameToCompareTo = f.getMapName();
                        }

                        if (mapName != null && mapName.equals(mapNameToCompareTo)) {
                            if ("DATE".equals(f.getFieldType())) {
                                field.setInboundPattern(f.getPattern());
                            } else {
                                field.setInboundPattern((field.getInboundPattern() != null) ? field.getInboundPattern() : "");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Disables the inbound date pattern row when the mapping already supplies a date. An inbound
     * DATE field shows that field's pattern, and a TODAY, YESTERDAY or TOMORROW system source
     * shows empty text. Any other mapping enables the row and reloads the field's pattern.
     */
    private void enableDisableInboundPattern(Option<MappingData> newValue) {
        // Only live widgets count. Composites other than DATE leave them null or disposed, and
        // then nothing happens.
        if (lblInboundDatePattern != null && !lblInboundDatePattern.isDisposed()
                && txtInboundDatePattern != null && !txtInboundDatePattern.isDisposed()
                && btnInboundDatePattern != null && !btnInboundDatePattern.isDisposed()) {

            boolean inboundDate = false;
            String inboundPattern = "";
            for (MappingData mapping : newValue) {
                if (mapping instanceof InboundMappingData) {
                    TemplateItem source = ((InboundMappingData)mapping).getTarget();
                    com.norsalor.bridgegate.Field inboundField = (source != null && source instanceof Field) ?
                            (com.norsalor.bridgegate.Field) source : null;
                    if (inboundField != null && "DATE".equalsIgnoreCase(inboundField.getFieldType())) {
                        inboundDate = true;
                        inboundPattern = (inboundField.getPattern() != null) ? inboundField.getPattern() : "";
                    }
                } else if (mapping instanceof SystemMappingData) {
                    String sourceName = ((SystemMappingData)mapping).getSourceName();
                    // The three system names are matched ignoring case.
                    inboundDate = (sourceName != null && ("TODAY".equalsIgnoreCase(sourceName)
                            || "YESTERDAY".equalsIgnoreCase(sourceName) || "TOMORROW".equalsIgnoreCase(sourceName)));
                } else if (mapping instanceof OutboundMappingData) {
                    Object item = ((OutboundMappingData)mapping).getSourceItem();
                    String sourceName = ((OutboundMappingData) mapping).getSourceName();
                }
            }

            if (inboundDate) {
                lblInboundDatePattern.setEnabled(false);
                txtInboundDatePattern.setEnabled(false);
                btnInboundDatePattern.setEnabled(false);

                // The source's pattern is shown; setText also fires the modify listener, which
                // stores it in the field.
                txtInboundDatePattern.setText(inboundPattern);
            } else {
                lblInboundDatePattern.setEnabled(true);
                txtInboundDatePattern.setEnabled(true);
                btnInboundDatePattern.setEnabled(true);
                // Enabled rows show the field's pattern after the automatic lookup.
                loadInboundDatePatternSelection();
            }
        }
    }
}
