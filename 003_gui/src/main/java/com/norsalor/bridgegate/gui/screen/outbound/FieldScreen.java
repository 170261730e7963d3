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

public class FieldScreen extends OutboundFieldScreenBase {
    public Label lblFieldNumber, lblBeginPosition, lblEndPosition;
    public Text txtFieldNumber, txtBeginPosition, txtEndPosition;
    public Table tblRangeContains;
    public Table tblByPassValidation;
    Combo cmbRangeType;

    Text txtRangeMin;
    Text txtRangeMax;
    Text txtMaxReps;
    Label lblRangeMin;
    Label lblRangeMax;
    Label lblMaxReps;
    Label lblRangeExpression;
    Label lblMaxDate;
    Label lblMinDate;
    Text txtRangeExpression;
    Text txtMinLength;
    Text txtMaxLength;
    Text txtMaxDate;
    Text txtMinDate;
    Button btnRangeExpressionHelp;
    Button btnMaxCalendar;
    Button btnMinCalendar;
    Button btnRequired;

    Shell shell;
    Display display;

    Label lblFieldType;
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
    CustomCombo1 cmbConstantValue;

    ViewForm fieldTypeViewForm;
    Composite centerComposite;
    Composite fieldTypeComposite;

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

    SimpleDateFormat formatDate = new SimpleDateFormat(DataValidator.dateFormat);
    ArrayList clDeletes;
    ArrayList tblRangeItemsToRemove = new ArrayList();
    List<CodeListEntry> entries;
    private IDocRepFactory hl7DRFactory = DocRepFactory.getHl7Factory();
    private HL7DocRepAccessor hl7DRAccessor = null;

public FieldScreen(SashForm centerSash) {
    System.out.println("<FieldScreen> loading...");

    shell = (Shell) Session.getAttribute("SHELL");
    display = (Display) Session.getAttribute("DISPLAY");

    // this is a Field so business object is a Field
    selectedTreeItem = DataProvider.getSelectedTreeItem();
    field = (Field) selectedTreeItem.getData();

    // The HL7 repository accessor is needed only for HL7 layouts; if it cannot be loaded the error
    // is printed and hl7DRAccessor stays null, so code that uses it must allow for that.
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

    showFieldProperties(tabFolder);
    showRulesProcessing(tabFolder);

    OutboundController.setIcon(field, selectedTreeItem, OutboundController.isHeader(),
                                        OutboundController.isTrailer());

    String registryKey;

    if(OutboundController.isJSON() ) {
        registryKey = "/bridgegate/client/4.0/outbound/FieldJSONScreen";
        Utils.createHelpScreen(centerSash, "/Workbench/screens/outbound/jsonfield.html", registryKey, true);
    }else {
        registryKey ="/bridgegate/client/4.0/outbound/FieldScreen";
        Utils.createHelpScreen(centerSash, "/Workbench/screens/outbound/field.html", registryKey, true);
    }
    // The help pane share is read as a percentage, defaulting to 50, and the form gets the rest,
    // e.g. 30 gives weights 70 and 30.
    int y = Utils.getHelpScreenPosition(registryKey, "50");
    centerSash.setWeights(new int[]{100-y,y});

    // Change all the styles of the children
    Utils.changeStyles(centerSash);

}

    /**
     * The Field Properties tab.
     */
    private void showFieldProperties(TabFolder tabFolder) {
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText(LocalizedText.getLocalizedString("LBL_FLD_PROP"));
        tabItem.setImage(ImageManager.imgViewerIcon16);

        // With no field the tab is left empty, and every later step depends on field.
        if(field == null) return;

        ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        centerComposite = new Composite(scroller, SWT.NONE);
        centerComposite.setLayout(new FormLayout());

        scroller.setContent(centerComposite);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        // The minimum size makes the scroller show scrollbars instead of squeezing the controls
        // once the tab becomes smaller than this.
        scroller.setMinWidth(395);
        scroller.setMinHeight(985);
        scroller.getVerticalBar().setPageIncrement(200);

        // add the controls to the field properties tab
        Label lblDescription = new Label(centerComposite, SWT.NONE);
        lblDescription.setText(LocalizedText.getLocalizedString("LBL_DESC"));
        final Text txtDescription = new Text(centerComposite, SWT.BORDER);

        // A missing or empty description is replaced by the localized UNNAMED text and written
        // back to the field, so the tree item label is never blank.
        String descr = field.getDescr() != null ? field.getDescr() : "";
        if(descr.equals("")) {
            descr = LocalizedText.getLocalizedString("UNNAMED");
            field.setDescr(descr);
            selectedTreeItem.setText(field.toString());
        }

        txtDescription.setText(descr);
        // The description is saved only on focus loss, and the tree label is refreshed at the same
        // time to stay in step with the field.
        txtDescription.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                field.setDescr(txtDescription.getText());
                selectedTreeItem.setText(field.toString());
            }
        });

        // Fixed Length Only
        if(OutboundController.isFixedLengthLike() && DataProvider.getOverrideEncodingAtFieldLevel()) {
            lblEncodingOverride = new Label(centerComposite, SWT.NONE);
            lblEncodingOverride.setText(LocalizedText.getLocalizedString("LBL_ENCODING_OVERRIDE"));
            cmbEncodingOverride = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
            cmbEncodingOverride.setItems(getOutEncodings());
            // The first encoding entry is selected as a starting value; the field's stored
            // override is then applied by loadEncodingOverrideSelection.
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
        cmbFieldType = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
        cmbFieldType.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    String fieldType = FieldType.getFieldTypeFromLocalizedType(cmbFieldType.getText());
                    // Leaving the CONSTANT type drops any stored value and resets the length to 0,
                    // so a later switch back to CONSTANT starts from an empty value.
                    if(!"CONSTANT".equals(fieldType)){
                        field.setLength("0");
                        field.setValue(null);

                        // The constant combo exists only while the CONSTANT panel is built and may
                        // already be disposed after a type change, so both checks are needed
                        // before clearing it.
                        if(cmbConstantValue != null && cmbConstantValue.isDisposed() == false){
                            cmbConstantValue.setText("");
                        }
                    } else {
                        String value = field.getValue();
                        if(value!= null){
                            if(value.equals(LocalizedText.getLocalizedString("NONE"))){
                                value = "";
                            }else{
                                value = Constant.getConstantTypeFromLocalizedType(value);
                            }

                            // A constant's output length is the text length times the repeat
                            // count, e.g. a 3-character value repeated 4 times gives length 12;
                            // the localized NONE entry counts as empty and gives length 0.
                            field.setLength("" + (value.length() * field.getRepeat()));

                        } else {
                            field.setLength("0");
                        }

                    }

                     } catch(Exception ex) {
                     ex.printStackTrace();
                }
                // Runs after the length and value updates so the rebuilt field type panel reads
                // the adjusted field.
                saveFieldTypeSelection();
            }
        });

        fieldTypeViewForm = new ViewForm(centerComposite, SWT.NONE);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        lblDescription.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtDescription.setLayoutData(data);

        // nextTop chains each row to the one above it; every optional row that is added must
        // advance it or later rows will overlap.
        Control nextTop = lblDescription;
        // The encoding row is placed only when it was created above, and nextTop then moves down
        // so the field type row sits beneath it.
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
        txtFieldNumber.setText(calculateFieldNumber());
        // The field number is derived from the field's position, so it is shown read-only.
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

        // The EDI rows, when present, go between the field number and the field type panel; the
        // method returns its argument unchanged for other formats.
        nextTop = addEDIProperties(nextTop);

        data = new FormData();
        data.top = new FormAttachment(nextTop, 8);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.bottom = new FormAttachment(100, 0);
        fieldTypeViewForm.setLayoutData(data);

        // Loading must follow the layout of fieldTypeViewForm, because the selected type fills
        // that form with its own controls.
        loadFieldTypeSelection();
        loadEncodingOverrideSelection();

        // When the encoding may be overridden at field level for fixed length,
        // the field type row is hidden and the encoding row takes the field type label
        if(DataProvider.getOverrideEncodingAtFieldLevel() && OutboundController.isFixedLengthLike()) {
            lblFieldType.setVisible(false);
            cmbFieldType.setVisible(false);
            lblEncodingOverride.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
        }
        // Both selections are saved after loading so the field type panel and the encoding state
        // are built once from the loaded values even when the user changes nothing.
        saveFieldTypeSelection();
        saveEncodingOverrideSelection();


        tabItem.setControl(scroller);
        centerComposite.layout(true);

        Utils.changeStyles(centerComposite);
    }

    private Control addEDIProperties(Control widgetAbove){
        Control nextTop = widgetAbove;

        if(OutboundController.isEDI()) {

            lblElementId = new Label(centerComposite, SWT.NONE);
            lblElementId.setText(LocalizedText.getLocalizedString("LBL_ELEMENT_ID"));
            txtElementId = new Text(centerComposite, SWT.BORDER);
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
            // A null element ID is shown as an empty box; losing focus then writes the text back,
            // so an untouched null becomes an empty string.
            txtElementId.setText(field.getElementID()!=null?field.getElementID():"");
            nextTop= lblElementId;
        }

        return nextTop;
    }

}
