package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.ConstantValueDialog;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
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
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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

public class VariableCollectionScreen extends OutboundScreenBase {
    TreeItem selectedTreeItem;
    TreeItem lastSelectedVariableItem;

    /** Field type labels */
    Label lblPattern,
    lblConstantValue,
    lblConstantRepeat,
    lblOnError,
    lblPrecision,
    lblDefVal,
    lblDateInterval,
    lblDataSource,
    lblDataSourceSeparator,
    lblFormateOptions, lblFormatOptionsSeparator;

    /** Field type text areas */
    public Text txtPattern, txtInboundDatePattern, txtLength,
    txtConstantRepeat,
    txtPrecision,
    txtDefVal;

    /** Field type buttons */
    public Button btnPattern,
    btnTrimData, btnURLEncodeData,
    btnAdvancedProperties,
    btnConstantValue,
    btnReportTruncation,
    btnUseRoundingForFloats;

    /** Field type comboboxes */
    public Combo cmbConvertCase,
    cmbOnError,
    cmbDateInterval;

    private CustomCombo1 cmbConstantValue;

    /** Has a preceding outbound action used a date pattern */
    boolean precedingActionUsesDate = false;
    /** Has a preceding outbound action used numerics */
    boolean precedingActionUsesNumerics = false;

    ViewForm fieldTypeViewForm;
    Composite fieldTypeComposite;

    /**
     * Create base composite for the "FLOAT" field type,
     * with all the options related to that field type
     */
    private void createFieldTypeFloatComposite() {
        // Only one field-type composite lives in the view form at a time; the previous one is
        // disposed before the new one is built so its widgets and listeners do not linger behind
        // the new content.
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        getType();

        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());

        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE")); //$NON-NLS-1$

        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);

        // The data source section is placed first so that the "format options" heading below can
        // attach to the bottom of the composite returned here.
        DataSourceComposite inboundDataComposite = createDataSourceComposite(fieldTypeComposite, lblDataSource);

        lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS")); //$NON-NLS-1$

        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN")); //$NON-NLS-1$

        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        // The pattern is saved when the field loses focus rather than on each keystroke, so a
        // value typed and never left is not yet in the field map.
        txtPattern.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                saveOutboundPatternSelection();
            }
        });

        btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnPattern.setText("..."); //$NON-NLS-1$
        btnPattern.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Without a selected variable there is no field map to edit, so the button does
                // nothing.
                if (VariableCollectionScreen.this.lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = var.getFieldMap();
                    // The dialog receives the pattern, precision and rounding controls so it can
                    // write its result back into them.
                    new NumberPatternBuilderDialog(
                            new Control[] { txtPattern, txtPrecision, btnUseRoundingForFloats },
                            4, fieldMap);
                }
            }
        });

        lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
        lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION")); //$NON-NLS-1$

        txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
        txtPrecision.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                savePrecisionSelection();
            }
        });

        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR")); //$NON-NLS-1$

        // Read-only, so the user can pick only the two listed error actions and cannot type a free
        // value.
        cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER |
                SWT.READ_ONLY);
        cmbOnError.setItems(new String[] {
            LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), //$NON-NLS-1$
            LocalizedText.getLocalizedString("LEAVE_BLANK") //$NON-NLS-1$
        });
        cmbOnError.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveOnErrorSelection();
            }
        });

        lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE")); //$NON-NLS-1$

        txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtDefVal.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                saveDefaultValueSelection();
            }
        });

        btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA")); //$NON-NLS-1$
        btnTrimData.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveTrimDataSelection();
            }
        });

        btnURLEncodeData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA")); //$NON-NLS-1$
        btnURLEncodeData.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveURLEncodeDataSelection();
            }
        });

        btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
        btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS")); //$NON-NLS-1$
        btnReportTruncation.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveReportFieldTruncation();
            }
        });
        // Starts disabled whenever this composite is rebuilt.
        btnReportTruncation.setEnabled(false);

        btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
        btnUseRoundingForFloats.setText(LocalizedText
                .getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
        btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveUseRoundingForFloatsSelection();
            }
        });

        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);

        // The button caption depends on the selected variable's field map; with no selection the
        // plain localized caption is used.
        if(lastSelectedVariableItem != null) {
            Variable selectedVariable = (Variable) lastSelectedVariableItem.getData();
            HashMap selectedFieldMap = selectedVariable.getFieldMap();
            btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(selectedFieldMap));
        }
        else {
            btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES")); //$NON-NLS-1$
        }

        btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // As with the pattern button, the dialog opens only when a variable is selected.
                if (VariableCollectionScreen.this.lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    new AdvancedPropertiesDialog(
                            2, var, btnAdvancedProperties);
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

        // Attaching to the data source composite means the rows below move down if that composite
        // grows.
        data = new FormData();
        data.top = new FormAttachment(inboundDataComposite, 4);
        data.left = new FormAttachment(0, 10);
        lblFormateOptions.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(inboundDataComposite, 11);
        data.left = new FormAttachment(lblFormateOptions, 1);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);

        data = new FormData();
        data.top =  new FormAttachment(lblFormateOptions, 8);
        data.left = new FormAttachment(0, 10);
        lblPattern.setLayoutData(data);

        data = new FormData();
        // The text field sits 2 pixels higher than its label (6 vs 8) so the label text lines up
        // with the text inside the bordered field.
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        txtPattern.setLayoutData(data);

        // The "..." button takes the 30 pixels between the pattern field's right edge (100%, -40)
        // and the form's right margin (100%, -10).
        data = new FormData();
        data.top =  new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(txtPattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnPattern.setLayoutData(data);

        // Each row below attaches to the label of the row above, so every row is 8 pixels below
        // the previous one and labels and inputs share one top edge.
        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 10);
        lblPrecision.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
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

        // Indented 30 pixels on both sides, so the advanced button is narrower than the input rows
        // above it.
        data = new FormData();
        data.top = new FormAttachment(btnUseRoundingForFloats, 8);
        data.left = new FormAttachment(0, 30);
        data.right = new FormAttachment(100, -30);
        btnAdvancedProperties.setLayoutData(data);

        // The content is set and styled before the load calls so the loaded values go into widgets
        // that are already showing.
        fieldTypeViewForm.setContent(fieldTypeComposite);
        Utils.changeStyles(fieldTypeComposite);

        // Load the options
        loadOutboundPatternSelection();
        loadPrecisionSelection();
        loadOnErrorSelection();
        loadTrimDataSelection();
        loadURLEncodeDataSelection();
        loadUseRoundingForFloatsSelection();
        loadIgnoreGlobalSub();
    }

    /**
     * Create base composite for DataType "CONSTANT" with all the Options 
     * related to "CONSTANT" field type
     */
    private void createFieldTypeConstantComposite(){
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }
        // The same replace-and-rebuild pattern as the float composite: the old content is disposed
        // first.
        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());

        lblConstantValue = new Label(fieldTypeComposite, SWT.NONE);
        lblConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL")); //$NON-NLS-1$

        cmbConstantValue = new CustomCombo1(fieldTypeComposite, SWT.BORDER);
        cmbConstantValue.setItems(Constant.getLocalizedConstantTypes());
        // The constant is saved both on selection and on focus loss, so a picked item and a typed
        // value both reach the field map.
        cmbConstantValue.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveConstantValueSelection();
            }
        });
        cmbConstantValue.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                saveConstantValueSelection();
            }
        });

        btnConstantValue = new Button(fieldTypeComposite, SWT.PUSH);
        btnConstantValue.setText("abc"); //$NON-NLS-1$
        btnConstantValue.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Without a selected variable there is no field map for the dialog to change.
                if (lastSelectedVariableItem == null) return;	
                Variable var = (Variable) lastSelectedVariableItem.getData();
                HashMap fieldMap = var.getFieldMap();
                new ConstantValueDialog(selectedTreeItem, fieldMap, cmbConstantValue,
                        txtConstantRepeat, txtLength, 1);

                // The dialog may have changed the field map, so the variable's display text in the
                // tree is refreshed afterwards.
                DataProvider.refreshVariableActionDisplayStr(lastSelectedVariableItem);
            }
        });

        // The repeat count is offered only when no preceding action used dates or numerics;
        // otherwise these widgets are not created and the matching layout and load steps below are
        // skipped too.
        if (!precedingActionUsesNumerics && !precedingActionUsesDate) {
            lblConstantRepeat = new Label(fieldTypeComposite, SWT.NONE);
            lblConstantRepeat.setText(LocalizedText.getLocalizedString("LBL_REPEAT_#_TIMES")); //$NON-NLS-1$

            txtConstantRepeat = new Text(fieldTypeComposite, SWT.BORDER);
            // At most 9 characters, so the count stays within the range of a Java int (at most
            // 999,999,999).
            txtConstantRepeat.setTextLimit(9);

            // Keys are checked as they are pressed so that only integer input reaches the field.
            txtConstantRepeat.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    Utils.checkInteger(evt);
                }
            });

            txtConstantRepeat.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent event) {
                    // Surrounding blanks are removed before saving, so " 12 " is stored as "12".
                    if (txtConstantRepeat != null) {
                        txtConstantRepeat.setText(txtConstantRepeat.getText().trim());
                    }

                    saveConstantRepeatSelection();
                }
            });
        }

        // The date interval row exists only when a preceding action used a date pattern.
        if (precedingActionUsesDate) {
            lblDateInterval = new Label(fieldTypeComposite, SWT.NONE);
            lblDateInterval.setText(LocalizedText.getLocalizedString("LBL_DATE_INTERVAL")); //$NON-NLS-1$

            cmbDateInterval = new Combo(fieldTypeComposite, SWT.BORDER |
                    SWT.READ_ONLY);
            cmbDateInterval.setItems(ScheduleLocalizationUtil.getLocalizedIntervalUnits());
            cmbDateInterval.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    saveDateIntervalSelection();
                }
            });
        }

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblConstantValue.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        cmbConstantValue.setLayoutData(data);

        data = new FormData();
        data.top =  new FormAttachment(0, 0);
        data.left = new FormAttachment(cmbConstantValue, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnConstantValue.setLayoutData(data);

        // This check must match the one that created the repeat widgets; otherwise
        // lblConstantRepeat or txtConstantRepeat would be null here.
        if (!precedingActionUsesNumerics && !precedingActionUsesDate) {
            data = new FormData();
            data.top = new FormAttachment(lblConstantValue, 8);
            data.left = new FormAttachment(0, 10);
            lblConstantRepeat.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblConstantValue, 8);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -10);
            txtConstantRepeat.setLayoutData(data);
        }

        // Inside this block precedingActionUsesDate is true, so the ternary always selects
        // lblConstantValue and the interval row sits directly under the constant value row.
        if (precedingActionUsesDate) {
            data = new FormData();
            data.top = new FormAttachment(
                    (precedingActionUsesNumerics || precedingActionUsesDate) ?
                            lblConstantValue :
                            lblConstantRepeat, 8);
            data.left = new FormAttachment(0, 10);
            lblDateInterval.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(
                    (precedingActionUsesNumerics || precedingActionUsesDate) ?
                            lblConstantValue :
                            lblConstantRepeat, 8);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -10);
            cmbDateInterval.setLayoutData(data);
        }

        fieldTypeViewForm.setContent(fieldTypeComposite);
        Utils.changeStyles(fieldTypeComposite);

        // Load the options
        loadConstantValueSelection();
        // The repeat and interval loads follow the same conditions as widget creation, so they
        // never touch widgets that were not built.
        if (!precedingActionUsesNumerics && !precedingActionUsesDate) loadConstantRepeatSelection();
        if (precedingActionUsesDate) loadDateIntervalSelection();

        // A constant has no patterns, so any outbound or inbound pattern stored earlier for the
        // variable is cleared.
        clearPreviousOutboundPatternSelection();
        clearPreviousInboundPatternSelection();
    }

    /**
     * Save actions
     */
    private void saveConvertCaseSelection() {
        // Any failure while saving is printed and swallowed, so a bad value never ends the UI
        // event.
        try {
            if (lastSelectedVariableItem == null) return;
            Variable var = (Variable) lastSelectedVariableItem.getData();
            HashMap fieldMap = var.getFieldMap();

            // The localized combo text is turned back into its GUI key, so the key is stored and
            // not language-dependent text.
            String convertCase = LocalizedText.getGUIKey(cmbConvertCase.getText());
            // "Do not convert" is stored as the absence of the CONVERT_CASE entry, not as a value.
            if (convertCase.equals("DO_NOT_CONVERT")) { //$NON-NLS-1$
                fieldMap.remove("CONVERT_CASE"); //$NON-NLS-1$
            }
            else {
                fieldMap.put("CONVERT_CASE", convertCase); //$NON-NLS-1$
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * This reverses saveConvertCaseSelection: the stored key is shown in localized form, and a
     * missing entry means the first item.
     */
    private void loadConvertCaseSelection() {
        if (lastSelectedVariableItem == null) return;
        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();
        String casing = (String) fieldMap.get("CONVERT_CASE"); //$NON-NLS-1$

        if (casing != null) {
            cmbConvertCase.setText(LocalizedText.getLocalizedString(casing));
        }
        else {
            // If there was no previous setting, use index 0
            cmbConvertCase.setText(cmbConvertCase.getItem(0));
        }
    }

    private void saveInboundPatternSelection() {
        if (lastSelectedVariableItem == null) return;
        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        // Stores the text as-is; an empty field is stored as an empty string and does not remove
        // the key.
        fieldMap.put("INBOUND_PATTERN", txtInboundDatePattern.getText()); //$NON-NLS-1$
    }

}
