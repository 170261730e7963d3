package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class VariableCollectionScreen extends OutboundScreenBase {
    TreeItem lastSelectedVariableItem;
    Label lblPattern;
    Label lblInboundDatePattern;
    Label lblPadDir;
    Label lblFillChar;
    Label lblLength;
    Label lblOnError;
    Label lblDefVal;

    Label lblDataSource;
    Label lblDataSourceSeparator;
    Label lblFormateOptions;
    Label lblFormatOptionsSeparator;

    public Text txtPattern;
    public Text txtInboundDatePattern;
    public Text txtLength;

    public Text txtDefVal;

    public Button btnPattern;
    public Button btnInboundDatePattern;
    public Button btnTrimData;
    public Button btnURLEncodeData;
    public Button btnAdvancedProperties;
    public Button btnReportTruncation;
    public Button btnUseRoundingForFloats;
    public Button btnIgnoreGlobalSub;

    public Combo cmbPadDir;
    public Combo cmbFillChar;
    public Combo cmbOnError;
    ViewForm fieldTypeViewForm;
    Composite fieldTypeComposite;

    /**
     * Rebuilds the view form's content from scratch each time it runs, then loads the current
     * values into the new widgets. Every field created here is reassigned, so older references
     * held elsewhere point at disposed widgets after a rebuild.
     */
    private void createFieldTypeDateComposite() {
        //Disposing the previous content of the view form
        Composite oldComposite = ((Composite) fieldTypeViewForm.getContent());
        // Disposes the previous content first so repeated rebuilds do not leave orphaned
        // composites under the view form. The null check covers the first call, when the view form
        // has no content yet.
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }
        getType();

        //Creating the content of the view form
        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());

        //Data Source
        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));


        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);


        //label formate options
        lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));


        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);


        //inbound Date pattern|DateTime Pattern
        lblInboundDatePattern = new Label(fieldTypeComposite, SWT.NONE);
        lblInboundDatePattern.setText(LocalizedText.getLocalizedString("LBL_INBOUND_DATE_PATTERN"));
        lblInboundDatePattern.setEnabled(false);

        txtInboundDatePattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtInboundDatePattern.setEnabled(false);
        // Saves on focus loss rather than on every keystroke, so the variable is only updated once
        // the user leaves the field.
        txtInboundDatePattern.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                saveInboundPatternSelection();
            }
        });

        btnInboundDatePattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnInboundDatePattern.setText("...");
        btnInboundDatePattern.setEnabled(false);
        btnInboundDatePattern.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event event) {

                // Does nothing when no variable is selected, because the dialog needs that
                // variable's field map.
                if (lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = var.getFieldMap();
                    // The dialog is given the text field itself and writes the chosen pattern into
                    // it; this button is created disabled, so it only acts once something else
                    // enables it.
                    new DatePatternBuilderDialog(txtInboundDatePattern, 7, fieldMap);
                }
            }
        });

        //pattern
        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);

        txtPattern.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                saveOutboundPatternSelection();
            }
        });

        btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnPattern.setText("...");
        btnPattern.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {

                if (lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = var.getFieldMap();
                    new DatePatternBuilderDialog(txtPattern, 5, fieldMap);
                }
            }
        });

        //padding direction
        lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));

        cmbPadDir = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbPadDir.setItems(new String[]{LocalizedText.getLocalizedString("LEFT"), LocalizedText.getLocalizedString("RIGHT")});
        // Preselects the first entry so the read-only combo never shows an empty value before the
        // saved selection is loaded.
        cmbPadDir.setText(cmbPadDir.getItem(0));
        cmbPadDir.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                savePadDirSelection();
            }
        });

        //fill character
        lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

        // Not read-only, so the user may type a character other than the listed items; typed text
        // is saved on focus loss because a selection event only fires when an item is picked.
        cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbFillChar.setItems(new String[]{LocalizedText.getLocalizedString("NONE"), LocalizedText.getLocalizedString("SPACE")});
        cmbFillChar.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveFillCharSelection();
            }
        });
        cmbFillChar.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                saveFillCharSelection();
            }
        });

        //length
        lblLength = new Label(fieldTypeComposite, SWT.NONE);
        lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

        txtLength = new Text(fieldTypeComposite, SWT.BORDER);
        txtLength.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                saveLengthSelection();
            }
        });

        //onError
        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

        cmbOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbOnError.setItems(new String[]{LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")});
        cmbOnError.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveOnErrorSelection();
            }
        });

        //def. val.
        lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

        txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtDefVal.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                saveDefaultValueSelection();
            }
        });

        btnTrimData = new Button(fieldTypeComposite, 16777248);
        btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
        btnTrimData.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveTrimDataSelection();
            }
        });

        btnURLEncodeData = new Button(fieldTypeComposite, 16777248);
        btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
        btnURLEncodeData.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveURLEncodeDataSelection();
            }
        });

        btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
        btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
        btnReportTruncation.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveReportFieldTruncation();
            }
        });
        // Created disabled; something outside this method has to enable it for it to be used.
        btnReportTruncation.setEnabled(false);

        btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
        btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
        btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveReportFieldTruncation();
            }
        });
        // Created disabled, like the truncation check box above.
        btnUseRoundingForFloats.setEnabled(false);

        btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
        btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
        btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveIgnoreGlobalSub();
            }
        });


        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);

        // With a selected variable, the button label is computed from its field map; otherwise the
        // plain localized label is shown.
        if (lastSelectedVariableItem != null) {
            Variable selectedVar = (Variable) lastSelectedVariableItem.getData();
            HashMap selectedFieldMap = selectedVar.getFieldMap();
            btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(selectedFieldMap));
        } else
            btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));

        btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {

                if (lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    // The dialog receives the button as well as the variable, so it can change the
                    // button's label after editing.
                    new AdvancedPropertiesDialog(2, var, btnAdvancedProperties);
                }
            }
        });


        // Created after the labels it refers to because it is attached to the data source label;
        // the format options block below is positioned relative to it.
        DataSourceComposite inboundDataComposite = createDataSourceComposite(fieldTypeComposite, lblDataSource);

        // data source layout
        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblDataSource.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 7);
        data.left = new FormAttachment(-17, 145);
        data.right = new FormAttachment(100, -10);
        lblDataSourceSeparator.setLayoutData(data);

        //// label formate Options
        data = new FormData();
        // Anchors the whole format options section below the data source composite, so its height
        // decides where every following row starts.
        data.top = new FormAttachment(inboundDataComposite, 4);
        data.left = new FormAttachment(0, 10);
        lblFormateOptions.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(inboundDataComposite, 11);
        data.left = new FormAttachment(lblFormateOptions, 1);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);

        //// labels layout
        data = new FormData();
        // Each row is attached to the label of the row above, not to its input control, so row
        // spacing follows label heights. Inputs all start at x = 145 from the left edge, leaving a
        // fixed column for the labels.
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(0, 10);
        lblInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(0, 145);
        // Leaves 40 pixels on the right for the "..." button, which sits 1 pixel after the text
        // field and stops 10 pixels from the edge.
        data.right = new FormAttachment(100, -40);
        txtInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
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
        lblOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbOnError.setLayoutData(data);

        data = new FormData();
        // The extra gap of 20 pixels separates the default value row from the rows above.
        data.top = new FormAttachment(lblOnError, 20);
        data.left = new FormAttachment(0, 10);
        lblDefVal.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOnError, 20);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtDefVal.setLayoutData(data);

        data = new FormData();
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
        // Attached to the rounding check box, not to the last check box, with a 24 pixel gap, so
        // it lands only 4 pixels below the ignore-global-substitution check box that sits 4 pixels
        // under the same anchor plus that box's own height.
        data.top = new FormAttachment(btnUseRoundingForFloats, 24);
        data.left = new FormAttachment(0, 30);
        data.right = new FormAttachment(100, -30);
        btnAdvancedProperties.setLayoutData(data);

        // Installed as content only after all layout data is set, so the view form lays out a
        // complete composite.
        fieldTypeViewForm.setContent(fieldTypeComposite);

        // Applied after all children exist, so the shared styling reaches every widget created
        // above.
        Utils.changeStyles(fieldTypeComposite);

        // Loading happens last because each load writes into the widgets just created; calling
        // these before the rebuild would touch disposed controls. The inbound date pattern,
        // truncation and rounding controls are not loaded here.
        loadOutboundPatternSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        loadOnErrorSelection();
        loadDefaultValue();
        loadTrimDataSelection();
        loadURLEncodeDataSelection();
        loadIgnoreGlobalSub();
    }

}
