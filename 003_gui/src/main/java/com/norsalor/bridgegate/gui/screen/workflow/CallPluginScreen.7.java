package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard3;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Builds the field-type panels for bit-flag and float fields, wires their widgets
 * to save and load handlers, and lays them out.
 */
public class CallPluginScreen extends WorkflowScreenBase {

    TreeItem lastSelectedInboundItem;

    Label lblPattern;
    Label lblOnError;
    Label lblPrecision;
    Label lblBitPosition;
    Label lblBitValue;
    Label lblDefVal;

    Button btnSessionWizard;
    Button btnSessionMapName;
    Button btnPattern;

    Combo cmbOnError;
    Combo cmbBitPosition;
    Combo cmbBitValue;

    Text txtPattern;
    Text txtPrecision;
    Text txtDefVal;

    Button btnTrimData;
    Button btnAdvancedProperties;
    Button btnUseRoundingForFloats;

    ViewForm fieldTypeViewForm;

    private void createFieldTypeBitFlagComposite() {
        // The view form holds one content panel at a time; the old one is disposed before the
        // bit-flag controls replace it, otherwise its widgets stay alive with nothing showing
        // them.
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        // Each rebuild creates fresh widgets and reassigns the shared fields, so any reference to
        // the previous panel's widgets is stale after this point.
        Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        FormLayout layout = new FormLayout();
        fieldTypeComposite.setLayout(layout);

        lblBitPosition = new Label(fieldTypeComposite, SWT.NONE);
        lblBitPosition.setText(LocalizedText.getLocalizedString("LBL_BIT_POSITION"));
        cmbBitPosition = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // Positions are offered as the strings "1" to "8"; the combo is read-only, so no other
        // text can be chosen.
        cmbBitPosition.setItems(new String[]{"1", "2", "3", "4", "5", "6", "7", "8"});
        cmbBitPosition.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveBitPositionSelection();
            }
        });

        lblBitValue = new Label(fieldTypeComposite, SWT.NONE);
        lblBitValue.setText(LocalizedText.getLocalizedString("LBL_BIT_VALUE"));
        cmbBitValue = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // The bit value is limited to "0" or "1" by the read-only combo.
        cmbBitValue.setItems(new String[]{"0", "1"});
        cmbBitValue.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveBitValueSelection();
            }
        });

        //////////////////////////
        // create form layout //
        //////////////////////////

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblBitPosition.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbBitPosition.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblBitPosition, 8);
        data.left = new FormAttachment(0, 10);
        lblBitValue.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblBitPosition, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbBitValue.setLayoutData(data);

        // The panel must be installed before the load calls below, which fill the combos just
        // created.
        fieldTypeViewForm.setContent(fieldTypeComposite);

        // Loading only sets the combos; the selection listeners above fire on user choice, not on
        // these programmatic loads.
        loadBitPositionSelection();
        loadBitValueSelection();

    }

    private void createFieldTypeFloatComposite() {
        // Same swap as the bit-flag panel: the previous content is disposed so only the float
        // controls remain in the view form.
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        FormLayout layout = new FormLayout();
        fieldTypeComposite.setLayout(layout);

        lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
        lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));
        cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbSourceRecordName1.setItems(DataProvider.getRecordTypeComboValues());
        cmbSourceRecordName1.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveRecordTypeSelection();
            }
        });

        lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
        lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));
        // Not read-only, so the text can differ from any listed item.
        cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
        String[] wfItems = WorkflowController.getAvailableWfItemNames();
        // The sorted names must be set before the insert below, since setItems replaces the whole
        // list.
        cmbWorkflowItem1.setItems(sort(wfItems));
        // Starts disabled; the workflow item and its dependent controls are enabled later by other
        // code.
        cmbWorkflowItem1.setEnabled(false);
        sessWorkflowName = WorkflowController.selectedWorkflow.getName();
        sessWorkflowName = sessWorkflowName + " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW") + ")";
        // The workflow's own entry goes in at index 1, so after sorting it stays second in the
        // list regardless of the other names. With names "A", "B", it lands between them.
        cmbWorkflowItem1.add(sessWorkflowName, 1);
        cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                String wfItemName = cmbWorkflowItem1.getText();
                cmbSourceFieldName1.removeAll();
                // The placeholder texts reset the source field combo to a single empty entry and
                // disable it, so no field can be chosen without a workflow item.
                if (wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || wfItemName.equals(LocalizedText.getLocalizedString("SELECT"))) {
                    cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                    cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                    lblSourceFieldName1.setEnabled(false);
                    cmbSourceFieldName1.setEnabled(false);
                } else {
                    onWorkflowItemSelection1(wfItemName);
                }
            }
        });

        btnSessionWizard = new Button(fieldTypeComposite, SWT.PUSH);
        btnSessionWizard.setText("...");
        btnSessionWizard.setEnabled(false);

        btnSessionWizard.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // The wizard reads its inputs from this map by key; the combos are passed so it
                // can write its result back into them.
                HashMap map = new HashMap();
                map.put("SOURCE", "OUTBOUND");
                Field field = (Field) lastSelectedInboundItem.getData();
                map.put("OBJECT", field);
                map.put("OBJECT_PARAM", "1");
                // Marks the call as coming from the call-workflow flow, with "1" naming the first
                // set of controls.
                map.put("CALL_WORKFLOW_FLAG", true);
                map.put("TXT_REMOTE", cmbSourceFieldName1);
                map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
                map.put("TXT_OUTBOUND", cmbOutboundCondition1);
                map.put("BASE_CLASS", CallPluginScreen.this);
                new WFSessionVarWizard1(map);
            }
        });

        lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NONE);
        lblOutboundCondition1.setEnabled(false);
        lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));
        cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbOutboundCondition1.setEnabled(false);
        cmbOutboundCondition1.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                try {
                    // A new outbound condition clears the field's outbound and map names first, so
                    // a stale mapping never survives the change, even when a placeholder is
                    // chosen.
                    Field field = (Field) lastSelectedInboundItem.getData();
                    field.setOutboundName(null);
                    field.setMapName(null);
                    cmbSourceFieldName1.removeAll();
                    String outbound = cmbOutboundCondition1.getText();
                    if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
                        cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                        cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                    } else {
                        setOutboundSelection1(outbound);
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        cmbOutboundCondition1.addFocusListener(new FocusAdapter() {
            // Repeats the selection handling above for the focus case.
            public void focus(FocusEvent fe) {
                try {
                    Field field = (Field) lastSelectedInboundItem.getData();
                    field.setOutboundName(null);
                    field.setMapName(null);
                    cmbSourceFieldName1.removeAll();
                    String outbound = cmbOutboundCondition1.getText();
                    if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
                        cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                        cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                    } else {
                        setOutboundSelection1(outbound);
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        lblSourceFieldName1 = new Label(fieldTypeComposite, SWT.NONE);
        lblSourceFieldName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
        lblSourceFieldName1.setEnabled(false);
        // Editable, so a typed field name is accepted as well as a listed one; it is saved on both
        // selection and focus loss.
        cmbSourceFieldName1 = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        cmbSourceFieldName1.setEnabled(false);
        cmbSourceFieldName1.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
            }
        });
        cmbSourceFieldName1.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
            }
        });

        btnSessionMapName = new Button(fieldTypeComposite, SWT.PUSH);
        btnSessionMapName.setText("...");
        btnSessionMapName.setEnabled(false);

        btnSessionMapName.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // The map wizard receives the selected workflow and the label text as its type,
                // and fills the source field combo.
                HashMap map = new HashMap();
                Field field = (Field) lastSelectedInboundItem.getData();
                map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
                map.put("SOURCE", "OUTBOUND");
                map.put("OBJECT", field);
                map.put("TXT_REMOTE", cmbSourceFieldName1);
                map.put("TYPE", lblSourceFieldName1.getText());

                new WFSessionVarWizard3(map);

            }
        });

        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        // Pattern text is saved when focus leaves the field, not on each keystroke.
        txtPattern.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                saveOutboundPatternSelection();
            }
        });
        btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnPattern.setText("...");
        btnPattern.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                Field field = (Field) lastSelectedInboundItem.getData();
                // The builder dialog addresses these controls by index: 0 pattern, 1 precision, 2
                // rounding check box. txtPrecision and the check box are created further down but
                // exist by the time this runs on click.
                Control[] controls = new Control[3];
                controls[0] = txtPattern;
                controls[1] = txtPrecision;
                controls[2] = btnUseRoundingForFloats;
                new NumberPatternBuilderDialog(controls, 0, field);
            }
        });

        lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
        lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION"));
        txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
        // Precision is saved on focus loss, like the pattern.
        txtPrecision.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                savePrecisionSelection();
            }
        });

        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
        cmbOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // The items are localized, so their order, not their text, is the stable meaning:
        // keep-original first, leave-blank second.
        cmbOnError.setItems(new String[]{LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")});
        cmbOnError.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveOnErrorSelection();
            }
        });

        lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
        txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        // Default value is saved on focus loss.
        txtDefVal.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                saveDefaultValueSelection();
            }
        });

        btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
        btnTrimData.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveTrimDataSelection();
            }
        });

        btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
        btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
        btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveUseRoundingForFloatsSelection();
            }
        });

        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
        btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
        btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                Field field = (Field) lastSelectedInboundItem.getData();
                // The dialog is given the button so it can act on it after editing the field's
                // properties.
                new AdvancedPropertiesDialog(0, field, btnAdvancedProperties);
            }
        });

        //////////////////////////
        // create form layout //
        //////////////////////////

        FormData data = new FormData();
        // Layout rule for this panel: labels start 10 pixels from the left, inputs at 145, and
        // each row attaches 8 pixels below the previous row's label.
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblSourceRecordName1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbSourceRecordName1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(0, 10);
        lblWorkflowItem1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(0, 145);
        // Ends 40 pixels from the right edge, leaving room for the "..." button attached 1 pixel
        // after it.
        data.right = new FormAttachment(100, -40);
        cmbWorkflowItem1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        // The button fills the gap between the combo and 10 pixels from the edge, about 29 pixels
        // wide.
        data.left = new FormAttachment(cmbWorkflowItem1, 1);
        data.right = new FormAttachment(100, -10);
        btnSessionWizard.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWorkflowItem1, 8);
        data.left = new FormAttachment(0, 10);
        // Rows chain on the label above, so moving or removing a row's label shifts every row
        // below it.
        lblOutboundCondition1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWorkflowItem1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbOutboundCondition1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(0, 10);
        lblSourceFieldName1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbSourceFieldName1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        // Same combo-plus-button pairing as the workflow item row, but this combo runs to 10
        // pixels from the edge, so the button's left attachment follows the combo's right.
        data.left = new FormAttachment(cmbSourceFieldName1, 1);
        data.right = new FormAttachment(100, -10);
        btnSessionMapName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(0, 10);
        lblPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        txtPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(txtPattern, 1);
        data.right = new FormAttachment(100, -10);
        // Fixed height keeps the button in line with the single-line pattern text.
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
        // A larger 12-pixel gap separates the check boxes and button from the labelled rows; these
        // sit in the input column with no label.
        data.top = new FormAttachment(lblDefVal, 12);
        data.left = new FormAttachment(0, 145);
        btnTrimData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnTrimData, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        btnUseRoundingForFloats.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnUseRoundingForFloats, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        btnAdvancedProperties.setLayoutData(data);

        // The panel must be in the view form before styles are applied and values loaded.
        fieldTypeViewForm.setContent(fieldTypeComposite);

        // Styles are applied after all children exist, so every widget in the panel receives them.
        Utils.changeStyles(fieldTypeComposite);

        // Loads run last so every control they fill already exists; the workflow item and outbound
        // combos are not loaded here.
        loadRecordTypeSelection();

        loadOutboundPatternSelection();

        loadPrecisionSelection();

        loadOnErrorSelection();

        loadDefaultValueSelection();

        loadTrimDataSelection();

        loadUseRoundingForFloatsSelection();

    }

}
