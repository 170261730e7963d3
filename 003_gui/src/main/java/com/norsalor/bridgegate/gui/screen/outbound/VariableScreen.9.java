package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.ScheduleLocalizationUtil;
import java.util.HashMap;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class VariableScreen extends OutboundScreenBase {

    private Text txtPattern;

    private Text txtPrecision;

    private Text txtDefVal;

    private Button btnPattern;

    private Button btnTrimData;

    private Button btnURLEncodeData;

    private Button btnAdvancedProperties;

    private Button btnReportTruncation;

    private Button btnUseRoundingForFloats;

    private Button btnIgnoreGlobalSub;

    private Combo cmbOnError;

    private Combo cmbDateInterval;

    private TreeItem lastSelectedVariableItem = null;

    private Label lblPattern;

    private Label lblOnError;

    private Label lblDateInterval;

    private Label lblDataSource;

    private Label lblDataSourceSeparator;

    private Label lblFormatOptions;

    private Label lblFormatOptionsSeparator;

    private Label lblDefVal;

    private boolean precedingActionUsesDate = false;

    private ViewForm fieldTypeViewForm;

    private Composite fieldTypeComposite;

    // Builds the field-type panel for an integer variable: data source, format options,
    // pattern, error handling, default value and trim/encode/truncation options,
    // then loads their saved values.
    private void createFieldTypeIntegerComposite() {
        // The view form holds only one content panel, so the previous field-type panel is disposed
        // before a new one is built; rebuilding without this would leave orphaned widgets behind.
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        // check for null composite
        if (oldComposite != null && !oldComposite.isDisposed())
            oldComposite.dispose();

        // The panel is bound to whichever variable item was last selected, and its field map is
        // edited in place.
        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();
        // integer fields carry no length attribute
        if(fieldMap.containsKey("LENGTH"))
            fieldMap.remove("LENGTH");

        // Every widget below is parented to this composite, so disposing it on the next rebuild
        // releases all of them together.
        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        FormLayout layout = new FormLayout();
        fieldTypeComposite.setLayout(layout);

        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText
                .getLocalizedString("LBL_DATA_SOURCE"));

        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);

        DataSourceComposite compositeDataSource = createDataSourceComposite(
                fieldTypeComposite, lblDataSource);

        lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptions.setText(LocalizedText
                .getLocalizedString("LBL_FORMATE_OPTIONS"));

        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        // The pattern is saved when the text box loses focus, not on each keystroke, so a partly
        // typed pattern is only stored once the user leaves the field.
        txtPattern.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                saveOutboundPatternSelection();
            }
        });

        btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnPattern.setText("...");
        btnPattern.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                if (lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem
                            .getData();
                    HashMap fieldMap = var.getFieldMap();
                    // The pattern builder dialog receives these controls by position (pattern,
                    // precision, rounding), so their order in the array must stay the same.
                    Control[] controls = new Control[3];
                    controls[0] = txtPattern;
                    controls[1] = txtPrecision;
                    controls[2] = btnUseRoundingForFloats;
                    new NumberPatternBuilderDialog(controls, 5, fieldMap);
                }
            }
        });

        // The date-interval row exists only when the preceding action uses a date. Its layout and
        // its load call are guarded by the same flag, so all three checks must stay in step.
        if (precedingActionUsesDate) {
            lblDateInterval = new Label(fieldTypeComposite, SWT.NONE);
            lblDateInterval.setText(LocalizedText
                    .getLocalizedString("LBL_DATE_INTERVAL"));

            cmbDateInterval = new Combo(fieldTypeComposite, SWT.BORDER
                    | SWT.READ_ONLY);
            cmbDateInterval.setItems(ScheduleLocalizationUtil
                    .getLocalizedIntervalUnits());
            cmbDateInterval.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event e) {
                    saveDateIntervalSelection();
                }
            });
        }

        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

        cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbOnError.setItems(new String[] {
                LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
                LocalizedText.getLocalizedString("LEAVE_BLANK") });
        // Combo and checkbox choices are written back as soon as they are selected, so there is no
        // separate apply step for this panel.
        cmbOnError.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                saveOnErrorSelection();
            }
        });

        lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

        txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtDefVal.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                saveDefaultValueSelection();
            }
        });

        btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnTrimData.setText(LocalizedText
                .getLocalizedString("BTN_TRIM_DATA"));
        btnTrimData.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                saveTrimDataSelection();
            }
        });
        
        btnURLEncodeData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
        btnURLEncodeData.addListener(SWT.Selection, new Listener(){
            public void handleEvent(Event event){
                saveURLEncodeDataSelection();
            }
        });

        btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
        String btnTruncationText = LocalizedText
                .getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS");
        btnReportTruncation.setText(btnTruncationText);
        btnReportTruncation.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                saveReportFieldTruncation();
            }
        });
        // Starts disabled; nothing in this method enables it.
        btnReportTruncation.setEnabled(false);

        btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
        String btnUseRoundingForFloatsText = LocalizedText
                .getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT");
        btnUseRoundingForFloats.setText(btnUseRoundingForFloatsText);
        btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                saveReportFieldTruncation();
            }
        });
        // Also starts disabled, like the truncation checkbox above.
        btnUseRoundingForFloats.setEnabled(false);

        btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
        btnIgnoreGlobalSub.setText(LocalizedText
                .getLocalizedString("IGNORE_GLOBAL_SUB"));
        btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                saveIgnoreGlobalSub();
            }
        });

        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
        // When a variable is selected, the button label is built from its field map so that it
        // reflects the current advanced settings; otherwise the plain localized label is used.
        if (lastSelectedVariableItem != null) {
            Variable selectedVariable = (Variable) lastSelectedVariableItem
                    .getData();
            HashMap selectedFieldMap = selectedVariable.getFieldMap();
            String text = Utils.setAdvancedPropertiesButtonText(selectedFieldMap);
            btnAdvancedProperties.setText(text);
        } else {
            btnAdvancedProperties.setText(LocalizedText
                    .getLocalizedString("BTN_ADV_PROPERTIES"));
        }
        btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                if (lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem
                            .getData();
                    new AdvancedPropertiesDialog(2, var,
                            btnAdvancedProperties);
                }
            }
        });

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
        lblFormatOptions.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 11);
        data.left = new FormAttachment(-10, 145);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);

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

        // The date-interval row sits directly under the pattern row, 8 pixels below it.
        if (precedingActionUsesDate) {
            data = new FormData();
            data.top = new FormAttachment(lblPattern, 8);
            data.left = new FormAttachment(0, 10);
            lblDateInterval.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblPattern, 8);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -10);
            cmbDateInterval.setLayoutData(data);
        }

        data = new FormData();
        // The on-error row attaches to the date-interval label when that label exists and to the
        // pattern label otherwise, so the form has no gap when the date row is left out.
        data.top = new FormAttachment(precedingActionUsesDate ? lblDateInterval
                : lblPattern, 8);
        data.left = new FormAttachment(0, 10);
        lblOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(precedingActionUsesDate ? lblDateInterval
                : lblPattern, 8);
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
        // The checkbox group starts 12 pixels under the default value row and is then stacked 4
        // pixels apart; the advanced properties button is indented 30 pixels on each side.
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

        data = new FormData();
        data.top = new FormAttachment(btnIgnoreGlobalSub, 8);
        data.left = new FormAttachment(0, 30);
        data.right = new FormAttachment(100, -30);
        btnAdvancedProperties.setLayoutData(data);

        // The panel is installed and styled before the load calls run, so every widget the loaders
        // fill in already exists and is showing in the form.
        fieldTypeViewForm.setContent(fieldTypeComposite);
        Utils.changeStyles(fieldTypeComposite);
        loadOutboundPatternSelection();
        loadTimeZoneSelection();

        // Loading the date interval when no interval combo was built would touch a widget that was
        // not created in this pass, so the load is guarded by the same flag.
        if (precedingActionUsesDate)
            loadDateIntervalSelection();

        loadOnErrorSelection();
        loadTrimDataSelection();
        loadURLEncodeDataSelection();
        loadIgnoreGlobalSub();
        loadEscapeXML();
    }

}
