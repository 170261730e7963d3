package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.TimeZoneBuilderDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class VariableScreen extends OutboundScreenBase {

    private Text txtPattern;
    private Text txtTimeZone;
    private Text txtInboundDatePattern;
    private Text txtLength;
    private Text txtDefVal;

    private Button btnPattern;
    private Button btnTimeZone;
    private Button btnTrimData;
    private Button btnURLEncodeData;
    private Button btnAdvancedProperties;
    private Button btnReportTruncation ;
    private Button btnUseRoundingForFloats ;
    private Button btnInboundDatePattern;
    private Button btnIgnoreGlobalSub ;
    private Button btnEscapeXML ;


    private Combo cmbPadDir;
    private Combo cmbFillChar;
    private Combo cmbOnError;
    private TreeItem lastSelectedVariableItem;

    private Label lblPattern;
    private Label lblTimeZone;
    private Label lblPadDir;
    private Label lblFillChar;
    private Label lblLength;
    private Label lblOnError;
    private Label lblDataSource;
    private Label lblDataSourceSeparator;
    private Label lblFormatOptions;
    private Label lblFormatOptionsSeparator;
    private Label lblDefVal;

    private Label lblInboundDatePattern;

    private ViewForm fieldTypeViewForm;
    private Composite fieldTypeComposite;

    private void createFieldTypeDateComposite() {

        // This method can run more than once, so each call replaces the view form's content. The
        // previous composite is disposed first so its widgets do not pile up under
        // fieldTypeViewForm. The null check covers the first call, when there is no content yet.
        // The isDisposed check stops a second dispose of a composite that is already gone.
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();

        if(oldComposite != null && !oldComposite.isDisposed())
            oldComposite.dispose();

        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());

        FormData data;

        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);

        lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        lblInboundDatePattern = new Label(fieldTypeComposite, SWT.NONE);
        lblInboundDatePattern.setText(LocalizedText.getLocalizedString("LBL_INBOUND_DATE_PATTERN"));
        // The inbound date pattern label, text and button all start disabled here. This method
        // itself never enables them.
        lblInboundDatePattern.setEnabled(false);

        txtInboundDatePattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtInboundDatePattern.setEnabled(false);
        // Text fields commit their value to the variable only on focus lost, not on each
        // keystroke.
        txtInboundDatePattern.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                saveInboundPatternSelection();
            }
        });

        btnInboundDatePattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnInboundDatePattern.setText("...");
        btnInboundDatePattern.setEnabled(false);
        btnInboundDatePattern.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // The builder dialogs open only while a variable item is selected. They read that
                // variable's field map, so without a selection the button does nothing.
                if(lastSelectedVariableItem != null) {
                    Variable variable = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = variable.getFieldMap();
                    new DatePatternBuilderDialog(txtInboundDatePattern, 7, fieldMap);
                }
            }
        });

        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtPattern.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                saveOutboundPatternSelection();
            }
        });
        btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnPattern.setText("...");
        btnPattern.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                if(lastSelectedVariableItem != null) {
                    Variable variable = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = variable.getFieldMap();
                    new DatePatternBuilderDialog(txtPattern, 5, fieldMap);
                }
            }
        });

        lblTimeZone = new Label(fieldTypeComposite, SWT.NONE);
        lblTimeZone.setText(LocalizedText.getLocalizedString("LBL_TIMEZONE"));

        txtTimeZone = new Text(fieldTypeComposite, SWT.BORDER);
        txtTimeZone.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                saveOutboundTimeZoneSelection();
            }
        });
        btnTimeZone = new Button(fieldTypeComposite, SWT.PUSH);
        btnTimeZone.setText("...");
        btnTimeZone.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                if(lastSelectedVariableItem != null) {
                    Variable variable = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = variable.getFieldMap();
                    new TimeZoneBuilderDialog(txtTimeZone, 5, fieldMap);
                }
            }
        });

        lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));

        // READ_ONLY limits padding direction to the two listed items.
        cmbPadDir = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbPadDir.setItems(new String[]{
                LocalizedText.getLocalizedString("LEFT"),
                LocalizedText.getLocalizedString("RIGHT")
        });
        // The default is the first item, LEFT, until loadPadDirSelection sets the stored value.
        cmbPadDir.setText(cmbPadDir.getItem(0));

        cmbPadDir.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                savePadDirSelection();
            }
        });

        lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

        // This combo is not READ_ONLY, so the user may type a custom fill character as well as
        // pick NONE or SPACE. Picks are saved on selection and typed text is saved on focus lost.
        cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbFillChar.setItems(new String[]{
                LocalizedText.getLocalizedString("NONE"),
                LocalizedText.getLocalizedString("SPACE")
        });
        cmbFillChar.addListener(SWT.Selection, new Listener() {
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
        // Nine characters keep any all-digit length inside int range: 999,999,999 is below
        // 2,147,483,647.
        txtLength.setTextLimit(9);
        // Utils.checkInteger filters keystrokes so the length field takes integer input only. The
        // value is saved only when focus leaves the field.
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

        cmbOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbOnError.setItems(new String[]{
                LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
                LocalizedText.getLocalizedString("LEAVE_BLANK")
        });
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
        btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
        btnTrimData.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveTrimDataSelection();
            }
        });

        btnURLEncodeData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
        btnURLEncodeData.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveURLEncodeDataSelection();
            }
        });

        btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
        btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
        btnReportTruncation.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveReportFieldTruncation() ;
            }
        });
        // The report-truncation and rounding checkboxes also start disabled.
        btnReportTruncation.setEnabled(false);

        btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
        btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
        btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveReportFieldTruncation() ;
            }
        });
        btnUseRoundingForFloats.setEnabled(false);

        btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
        btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
        btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveIgnoreGlobalSub() ;
            }
        });

        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
        // With a selected variable, the button text comes from that variable's field map through
        // Utils. With no selection, it shows the generic localized caption.
        if(lastSelectedVariableItem != null) {
            Variable selectedVariable = (Variable) lastSelectedVariableItem.getData();
            HashMap selectedFieldMap = selectedVariable.getFieldMap();
            btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(selectedFieldMap));
        }
        else {
            btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
        }
        btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // The advanced-properties dialog receives the button so it can update the caption.
                // It opens only when a variable is selected.
                if(lastSelectedVariableItem != null) {
                    Variable variable = (Variable) lastSelectedVariableItem.getData();
                    new AdvancedPropertiesDialog(2, variable, btnAdvancedProperties);
                }
            }
        });

        // This isXML check must give the same answer as the one before the escape-XML layout
        // below. If it does not, btnEscapeXML is either created and never laid out, or laid out
        // while still null or left over from an earlier rebuild.
        if ( OutboundController.isXML()) {
            btnEscapeXML = new Button(fieldTypeComposite, SWT.CHECK);
            btnEscapeXML.setText(LocalizedText.getLocalizedString("BTN_ESCAPE_XML"));
            btnEscapeXML.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    // Any Throwable from saving the escape flag is caught here and shown in an
                    // ExceptionScreen. Without this it would escape the SWT listener.
                    try {
                        saveEscapeXML() ;
                    }
                    catch( Throwable t) {
                        new ExceptionScreen(t) ;
                    }
                }
            });
        }
        // The data source composite must exist before the layout below, because the Format Options
        // header and its separator attach to its bottom edge.
        DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblDataSource.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 7);
        // The separator line starts beside the section title at a fixed offset and stretches to 10
        // px from the right edge.
        data.left = new FormAttachment(-17, 145);
        data.right = new FormAttachment(100, -10);
        lblDataSourceSeparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 4);
        data.left = new FormAttachment(0, 10);
        lblFormatOptions.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 11);
        data.left = new FormAttachment(-10, 145);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);

        data = new FormData();
        // The rows below form a vertical chain. Each label and its input attach to the label of
        // the row above, usually 8 px lower, so inserting a row means re-pointing the next row's
        // top attachment.
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(0, 10);
        lblInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(0, 145);
        // The text field ends 40 px from the right edge. The "..." button starts 1 px after it and
        // ends 10 px from the right, so it is about 29 px wide.
        data.right = new FormAttachment(100, -40);
        txtInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(txtInboundDatePattern, 1);
        data.right = new FormAttachment(100, -10);
        // A fixed height of 20 keeps the "..." button in line with the text field in the same row.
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

        data = new FormData();
        // The checkbox group starts 12 px below the default value row, and each following checkbox
        // sits 4 px below the one before it.
        data.top = new FormAttachment(lblDefVal, 12);
        data.left = new FormAttachment(0, 10);
        btnTrimData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnTrimData, 4);
        data.left = new FormAttachment(0, 10);
        btnURLEncodeData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnURLEncodeData, 4);
        data.left = new FormAttachment(0, 10);
        btnReportTruncation.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnReportTruncation, 4);
        data.left = new FormAttachment(0, 10);
        btnUseRoundingForFloats.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnUseRoundingForFloats, 4);
        data.left = new FormAttachment(0, 10);
        btnIgnoreGlobalSub.setLayoutData(data);

        // The advanced-properties button attaches below whichever checkbox comes last. That is
        // btnIgnoreGlobalSub, or btnEscapeXML when the output is XML.
        Button nextButton = btnIgnoreGlobalSub ;

        // This repeats the isXML test used when btnEscapeXML was created, so the button only gets
        // layout data and loaded state when it exists in this composite.
        if ( OutboundController.isXML() ) {
            data = new FormData();
            data.top = new FormAttachment(btnIgnoreGlobalSub, 2);
            data.left = new FormAttachment(0, 10);
            btnEscapeXML.setLayoutData(data);
            // Loading the escape-XML state stays inside this branch because the button exists only
            // for XML output. loadEscapeXML would otherwise touch a widget that was never built in
            // this rebuild.
            loadEscapeXML();
            nextButton = btnEscapeXML ;
        }

        data = new FormData();
        // The advanced-properties button is inset 30 px on both sides and sits 8 px below the last
        // checkbox.
        data.top = new FormAttachment(nextButton, 8);
        data.left = new FormAttachment(0, 30);
        data.right = new FormAttachment(100, -30);
        btnAdvancedProperties.setLayoutData(data);

        fieldTypeViewForm.setContent(fieldTypeComposite);
        // Styles are applied after all children exist, so every widget created above gets them.
        Utils.changeStyles(fieldTypeComposite);

        //Load data
        loadOutboundPatternSelection();
        loadTimeZoneSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        loadOnErrorSelection();
        loadTrimDataSelection();
        loadURLEncodeDataSelection();
        loadIgnoreGlobalSub();
    }



}
