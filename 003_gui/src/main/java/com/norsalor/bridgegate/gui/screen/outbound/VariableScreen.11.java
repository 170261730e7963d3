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

public class VariableScreen extends OutboundScreenBase {

    private Text txtPattern, txtInboundDatePattern, txtLength, txtConstantRepeat, txtPrecision, txtDefVal;
    private Button btnPattern, btnTrimData, btnURLEncodeData, btnAdvancedProperties;
    private Button btnReportTruncation, btnUseRoundingForFloats, btnIgnoreGlobalSub;
    private Combo cmbConvertCase, cmbOnError, cmbDateInterval;
    private TreeItem selectedTreeItem;
    private TreeItem lastSelectedVariableItem;
    private CustomCombo1 cmbConstantValue;
    private Label lblPattern, lblConstantRepeat, lblOnError, lblPrecision, lblDateInterval, lblDataSource, lblDataSourceSeparator;
    private Label lblFormatOptions, lblFormatOptionsSeparator, lblDefVal;
    private boolean precedingActionUsesDate = false, precedingActionUsesNumerics = false;
    private ViewForm fieldTypeViewForm;
    private Composite fieldTypeComposite;

    /**
     * Creates the content of a float field type
     */
    private void createFieldTypeFloatComposite() {
        // The previous field-type content is disposed before the new composite is built, so only
        // one composite ever hangs in the view form.
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        // Expects a selected variable item, because its field map is read here without a null
        // check, unlike the listeners below.
        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        // remove length since not available for float
        if (fieldMap.containsKey("LENGTH")) {
            fieldMap.remove("LENGTH");
        }

        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());

        // create controls
        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);

        DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

        lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtPattern.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                saveOutboundPatternSelection();
            }
        });

        btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnPattern.setText("...");
        btnPattern.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                if (lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = var.getFieldMap();
                    // The dialog receives the pattern, precision and rounding controls so it can
                    // write its result straight into them, and the live field map of the selected
                    // variable.
                    new NumberPatternBuilderDialog(new Control[] {txtPattern, txtPrecision, btnUseRoundingForFloats}, 4, fieldMap);
                }
            }
        });

        lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
        lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION"));

        txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
        // Nine digits keep any typed precision below the int limit: 999,999,999 is less than
        // 2,147,483,647.
        txtPrecision.setTextLimit(9);
        txtPrecision.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                // Non-digit keystrokes are filtered here, and the value is stored only when focus
                // leaves the field.
                Utils.checkInteger(evt);
            }
        });
        txtPrecision.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                savePrecisionSelection();
            }
        });

        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

        cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbOnError.setItems(new String[] {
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
            public void focusLost(FocusEvent e) {
                saveDefaultValueSelection();
            }
        });

        btnTrimData = new Button(fieldTypeComposite, 16777248);
        btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
        btnTrimData.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveTrimDataSelection();
            }
        });

        btnURLEncodeData = new Button(fieldTypeComposite, 16777248);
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
                saveReportFieldTruncation();
            }
        });
        // The truncation option is created and laid out but always starts disabled on the float
        // layout.
        btnReportTruncation.setEnabled(false);

        btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
        btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
        btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveUseRoundingForFloatsSelection();
            }
        });

        btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
        btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
        btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveIgnoreGlobalSub();
            }
        });

        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
        // The button caption is derived from the current field map, so it can show whether
        // advanced properties are already set for this variable.
        if (lastSelectedVariableItem != null) {
            Variable selectedVar = (Variable) lastSelectedVariableItem.getData();
            HashMap selectedFieldMap = selectedVar.getFieldMap();
            btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(selectedFieldMap));
        } else {
            btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
        }
        btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                if (lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    // The dialog gets the button so it can refresh the caption after the
                    // properties change.
                    new AdvancedPropertiesDialog(2, var, btnAdvancedProperties);
                }
            }
        });

        // layout controls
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

        data = new FormData();
        data.top = new FormAttachment(btnUseRoundingForFloats, 4);
        data.left = new FormAttachment(0, 10);
        btnIgnoreGlobalSub.setLayoutData(data);

        data = new FormData();
        // Anchored to the rounding checkbox with a larger gap, which leaves room for the
        // ignore-substitution checkbox that sits between them at offset 4.
        data.top = new FormAttachment(btnUseRoundingForFloats, 25);
        data.left = new FormAttachment(0, 20);
        data.right = new FormAttachment(100, -20);
        btnAdvancedProperties.setLayoutData(data);

        // The composite must be installed in the view form before the styles are applied and the
        // stored values are loaded into the new controls.
        fieldTypeViewForm.setContent(fieldTypeComposite);

        Utils.changeStyles(fieldTypeComposite);

        // Loading runs after every control exists, since each loader writes into the freshly
        // created widgets and would otherwise touch disposed or missing ones.
        loadOutboundPatternSelection();
        loadTimeZoneSelection();
        loadPrecisionSelection();
        loadOnErrorSelection();
        loadTrimDataSelection();
        loadURLEncodeDataSelection();
        loadUseRoundingForFloatsSelection();
        loadIgnoreGlobalSub();
        loadEscapeXML();
    }

    /**
     * Create the content of a constant field type
     */
    private void createFieldTypeConstantComposite() {
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        // Expects a selected variable item, as the float layout does.
        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        // remove length prop - not valid for constants
        if (fieldMap.containsKey("LENGTH")) {
            fieldMap.remove("LENGTH");
        }

        // remove trim data prop - not valid for constants
        if (fieldMap.containsKey("TRIMDATA")) {
            fieldMap.remove("TRIMDATA");
        }

        // remove convert case prop - not valid for constants
        if (fieldMap.containsKey("CONVERT_CASE")) {
            fieldMap.remove("CONVERT_CASE");
        }

        // remove parent
        if (fieldMap.containsKey("PARENT")) {
            fieldMap.remove("PARENT");
        }

        // remove repetition index
        if (fieldMap.containsKey("MAP_REPETITION_INDEX")) {
            fieldMap.remove("MAP_REPETITION_INDEX");
        }

        // remove padding direction
        if (fieldMap.containsKey("PADDIR")) {
            fieldMap.remove("PADDIR");
        }

        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());
        Label lblConstantValue = new Label(fieldTypeComposite, SWT.NONE);
        lblConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));

        cmbConstantValue = new CustomCombo1(fieldTypeComposite, SWT.BORDER);
        // The combo offers the localized constant types but is editable, so a typed value is
        // stored both on selection and on focus loss.
        cmbConstantValue.setItems(Constant.getLocalizedConstantTypes());
        cmbConstantValue.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveConstantValueSelection();
            }
        });
        cmbConstantValue.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                saveConstantValueSelection();
            }
        });

        Button btnConstantValue = new Button(fieldTypeComposite, SWT.PUSH);
        btnConstantValue.setText("abc");
        btnConstantValue.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                if (lastSelectedVariableItem == null) {
                    return;
                }
                Variable var = (Variable) lastSelectedVariableItem.getData();
                HashMap fieldMap = var.getFieldMap();

                // The dialog may change the constant, repeat count and length controls, so the
                // action text shown in the tree is refreshed right after it closes.
                new ConstantValueDialog(selectedTreeItem, fieldMap, cmbConstantValue, txtConstantRepeat, txtLength, 1);
                DataProvider.refreshVariableActionDisplayStr(lastSelectedVariableItem);
            }
        });

        btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
        btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
        btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveIgnoreGlobalSub();
            }
        });

        // display repeat option for non numerics and non dates only
        if (!precedingActionUsesNumerics && !precedingActionUsesDate) {
            lblConstantRepeat = new Label(fieldTypeComposite, SWT.NONE);
            lblConstantRepeat.setText(LocalizedText.getLocalizedString("LBL_REPEAT_#_TIMES"));

            txtConstantRepeat = new Text(fieldTypeComposite, SWT.BORDER);
            txtConstantRepeat.setTextLimit(9);
            txtConstantRepeat.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    Utils.checkInteger(evt);
                }
            });
            txtConstantRepeat.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    // Surrounding blanks are trimmed in the field itself before saving, so the
                    // stored repeat count never carries spaces.
                    if (txtConstantRepeat != null) {
                        txtConstantRepeat.setText(txtConstantRepeat.getText().trim());
                    }
                    saveConstantRepeatSelection();
                }
            });
        }

        // The date interval chooser exists only when the preceding action works on dates, so the
        // repeat and interval rows never appear together.
        if (precedingActionUsesDate) {
            lblDateInterval = new Label(fieldTypeComposite, SWT.NONE);
            lblDateInterval.setText(LocalizedText.getLocalizedString("LBL_DATE_INTERVAL"));

            cmbDateInterval = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
            cmbDateInterval.setItems(ScheduleLocalizationUtil.getLocalizedIntervalUnits());
            cmbDateInterval.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    saveDateIntervalSelection();
                }
            });
        }

        // setup control layouts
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
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(cmbConstantValue, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnConstantValue.setLayoutData(data);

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

        if (precedingActionUsesDate) {
            data = new FormData();
            data.top = new FormAttachment(lblConstantValue, 8);
            data.left = new FormAttachment(0, 8);
            lblDateInterval.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblConstantValue, 8);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -10);
            cmbDateInterval.setLayoutData(data);
        }

        data = new FormData();
        // The ignore-substitution checkbox hangs below whichever row was created: the repeat row,
        // the date interval row, or, for numerics, straight below the constant value.
        if (!precedingActionUsesNumerics && !precedingActionUsesDate) {
            data.top = new FormAttachment(lblConstantRepeat, 10);
            data.left = new FormAttachment(0, 10);
        } else if (precedingActionUsesDate) {
            data.top = new FormAttachment(lblDateInterval, 10);
            data.left = new FormAttachment(0, 10);
        } else {
            data.top = new FormAttachment(lblConstantValue, 8);
            data.left = new FormAttachment(0, 8);
        }
        btnIgnoreGlobalSub.setLayoutData(data);

        fieldTypeViewForm.setContent(fieldTypeComposite);

        Utils.changeStyles(fieldTypeComposite);

        // Repeat and interval values are loaded only under the same conditions that created their
        // controls.
        loadIgnoreGlobalSub();
        loadConstantValueSelection();

        if (!precedingActionUsesNumerics && !precedingActionUsesDate) {
            loadConstantRepeatSelection();
        }

        if (precedingActionUsesDate) {
            loadDateIntervalSelection();
        }
    }

    /**
     * Stores the locale-independent key of the chosen case option, not the displayed text, so the
     * setting survives a change of language.
     */
    private void saveConvertCaseSelection() {
        try {
            if (lastSelectedVariableItem == null) {
                return;
            }

            Variable var = (Variable) lastSelectedVariableItem.getData();
            HashMap fieldMap = var.getFieldMap();

            String convertCase = LocalizedText.getGUIKey(cmbConvertCase.getText());
            // The "do not convert" choice is kept as an absent key rather than a stored value, so
            // absence and that choice mean the same thing.
            if (convertCase.equals("DO_NOT_CONVERT")) {
                fieldMap.remove("CONVERT_CASE");
            } else {
                fieldMap.put("CONVERT_CASE", convertCase);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Shows the stored case option in the current language; with no stored value it falls back to
     * the first item of the combo.
     */
    private void loadConvertCaseSelection() {
        if (lastSelectedVariableItem == null) {
            return;
        }

        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        String casing = (String) fieldMap.get("CONVERT_CASE");
        if (casing != null) {
            cmbConvertCase.setText(LocalizedText.getLocalizedString(casing));
        } else {
            cmbConvertCase.setText(cmbConvertCase.getItem(0));
        }
    }

    /**
     * Writes the inbound date pattern as typed, so an empty field stores an empty string rather
     * than removing the key.
     */
    private void saveInboundPatternSelection() {
        if (lastSelectedVariableItem == null) {
            return;
        }

        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        fieldMap.put("INBOUND_PATTERN", txtInboundDatePattern.getText());
    }

    private void loadInboundPatternSelection() {
        if (lastSelectedVariableItem == null) {
            return;
        }

        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        // A missing pattern shows as an empty field, never as null.
        txtInboundDatePattern.setText(fieldMap.get("INBOUND_PATTERN") != null ? (String) fieldMap.get("INBOUND_PATTERN") : "");
    }

    /**
     * Writes the outbound pattern as typed on focus loss; an empty field stores an empty string
     * and the key stays present.
     */
    private void saveOutboundPatternSelection() {
        if (lastSelectedVariableItem == null) {
            return;
        }

        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        fieldMap.put("PATTERN", txtPattern.getText());
    }

}
