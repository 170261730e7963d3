package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.TimeZoneBuilderDialog;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Screen for editing a workflow variable; the fields under the field type view form write back to
 * the Variable on the selected tree item's data.
 */
public class VariableScreen extends WorkflowScreenBase {
    TreeItem lastSelectedVariableItem;
    Label lblPattern, lblTimeZone, lblPadDir, lblFillChar, lblLength, lblOnError, lblDefVal;
    public Text txtPattern, txtTimeZone, txtLength, txtDefVal;
    public Button btnSessionWizard, btnSessionMapName, btnPattern, btnTimeZone, btnTrimData, btnAdvancedProperties;
    public Combo cmbPadDir, cmbFillChar, cmbOnError;
    ViewForm fieldTypeViewForm;

    /**
     * Rebuilds the field type panel each time it is called: the old content of fieldTypeViewForm
     * is disposed, then every control is made, laid out and filled from the selected variable. The
     * public widget fields are reassigned on each call, so old references point at disposed
     * widgets.
     */
    private void createFieldTypeDateComposite() {
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose(); //removed the old composite
        }

        FormData data;
        Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());

        // source record name
        lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
        lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));
        cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbSourceRecordName1.setItems(DataProvider.getRecordTypeComboValues());
        // remove(String) throws when the item is absent, for example when the record type list has
        // no such entry; that case is ignored so the combo keeps the full list.
        try { // remove the Trading Partner Keys from the selectable source record name combo in Variables screen
            cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"));
        } catch (Exception e) {
        }
        cmbSourceRecordName1.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveRecordTypeSelection();
            }
        });

        lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
        lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));
        lblWorkflowItem1.setEnabled(false);
        cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbWorkflowItem1.setEnabled(false);
        cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                String wfItemName = cmbWorkflowItem1.getText();
                cmbSourceFieldName1.removeAll();
                // The empty and select placeholders both reset the field combo to a single empty
                // entry and disable it; any other item loads its fields.
                if (wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || wfItemName.equals(LocalizedText.getLocalizedString("SELECT"))) {
                    cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                    // setText on item 0 shows the placeholder just added, since removeAll left the
                    // combo empty.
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
                // store them in temporary hashmap
                HashMap map = new HashMap();
                // source
                map.put("SOURCE", "OUTBOUND");
                // Dereferences lastSelectedVariableItem with no null check, unlike the map name
                // button below; only a null data object on the item returns early.
                Variable var = (Variable) lastSelectedVariableItem.getData();
                if (var == null)
                    return;
                HashMap fieldMap = var.getFieldMap();
                map.put("OBJECT", fieldMap);
                // Plain map keys; the wizard must use the same key strings.
                map.put("OBJECT_PARAM", "1");
                map.put("CALL_WORKFLOW_FLAG", true);
                map.put("TXT_REMOTE", cmbSourceFieldName1);
                map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
                map.put("TXT_OUTBOUND", cmbOutboundCondition1);
                map.put("BASE_CLASS", VariableScreen.this);
                // call wizard
                new WFSessionVarWizard1(map);
            }
        });

        lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NONE);
        lblOutboundCondition1.setEnabled(false);
        lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));
        cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbOutboundCondition1.setEnabled(false);
        // Each new outbound choice clears the field combo and then refills it, or leaves only the
        // empty entry for a placeholder choice.
        cmbOutboundCondition1.addListener(SWT.Selection, new Listener() { // populate the field name combo w/ de mapped field values of the outbound condtion
            public void handleEvent(Event e) {
                try {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = var.getFieldMap();
                    // clean the out bound name and map name for new outbound selection
                    fieldMap.remove("OUTBOUND_NAME");
                    fieldMap.remove("MAPNAME");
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
        // Mirrors the selection listener above, so any change to one should be made to the other.
        cmbOutboundCondition1.addFocusListener(new FocusAdapter() { // populate the field name combo w/ de mapped outbound condition field values
            // FocusAdapter declares focusGained and focusLost but no method named focus, and this
            // method has no @Override, so it is never called by a focus event.
            public void focus(FocusEvent fe) {
                try {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = var.getFieldMap();
                    // clean the out bound name and map name for new outbound selection
                    fieldMap.remove("OUTBOUND_NAME");
                    fieldMap.remove("MAPNAME");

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

        // source field name
        lblSourceFieldName1 = new Label(fieldTypeComposite, SWT.NONE);
        lblSourceFieldName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
        lblSourceFieldName1.setEnabled(false);
        cmbSourceFieldName1 = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbSourceFieldName1.setEnabled(false);
        // The field name is saved both on selection and on focus loss, because the combo is
        // editable and a typed name raises no selection event.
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
        // Create button for Calling the Session,Workflow and Function Map Name Wizard
        btnSessionMapName = new Button(fieldTypeComposite, SWT.PUSH);
        btnSessionMapName.setText("...");
        btnSessionMapName.setEnabled(false);
        btnSessionMapName.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // store them in temporary hashmap
                HashMap map = new HashMap(); // this store all values to be passed to wizard
                // The wizard needs the selected variable's field map, so nothing happens until a
                // variable is selected.
                if (lastSelectedVariableItem == null) {
                    return;
                }
                Variable var = (Variable) lastSelectedVariableItem.getData();
                HashMap fieldMap = var.getFieldMap();
                map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
                map.put("SOURCE", "OUTBOUND");
                map.put("OBJECT", fieldMap);
                // to pass the session map name and field value
                map.put("TXT_REMOTE", cmbSourceFieldName1);
                // The label's current text goes to the wizard as its TYPE value.
                map.put("TYPE", lblSourceFieldName1.getText());
                new WFSessionVarWizard3(map);
            }
        });

        // label pattern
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
                if (lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = var.getFieldMap();
                    // The dialog gets the pattern text box and the variable's field map; 5 is
                    // passed through as given.
                    new DatePatternBuilderDialog(txtPattern, 5, fieldMap);
                }
            }
        });

        // label timeZone
        lblTimeZone = new Label(fieldTypeComposite, SWT.NONE);
        lblTimeZone.setText(LocalizedText.getLocalizedString("LBL_TIMEZONE"));
        txtTimeZone = new Text(fieldTypeComposite, SWT.BORDER);
        txtTimeZone.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                saveTimeZoneSelection();
            }
        });
        btnTimeZone = new Button(fieldTypeComposite, SWT.PUSH);
        btnTimeZone.setText("...");
        btnTimeZone.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = var.getFieldMap();
                    // Same call shape as the pattern dialog, with the time zone text box as the
                    // target.
                    new TimeZoneBuilderDialog(txtTimeZone, 5, fieldMap);
                }
            }
        });

        // label Pad Dir
        lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
        cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbPadDir.setItems(new String[]{LocalizedText.getLocalizedString("LEFT"), LocalizedText.getLocalizedString("RIGHT")});
        // Left is shown as the starting value until the load step sets the saved direction.
        cmbPadDir.setText(cmbPadDir.getItem(0));
        cmbPadDir.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                savePadDirSelection();
            }
        });

        lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
        // editable combo so that any fill character can be typed in
        cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbFillChar.setItems(new String[]{LocalizedText.getLocalizedString("NONE"), LocalizedText.getLocalizedString("SPACE")});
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

        // label length
        lblLength = new Label(fieldTypeComposite, SWT.NONE);
        lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
        // Length is free text saved on focus loss; no number check happens here.
        txtLength = new Text(fieldTypeComposite, SWT.BORDER);
        txtLength.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                saveLengthSelection();
            }
        });

        // label On error
        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
        cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbOnError.setItems(new String[]{LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")});
        cmbOnError.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveOnErrorSelection();
            }
        });

        // label Default val
        lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
        txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtDefVal.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                saveDefaultValueSelection();
            }
        });

        // check trim
        btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
        btnTrimData.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveTrimDataSelection();
            }
        });

        // Advanced button
        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
        btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
        btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    // The dialog is handed the whole Variable and the button that opened it.
                    new AdvancedPropertiesDialog(2, var, btnAdvancedProperties);
                }
            }
        });

        // source record name
        data = new FormData();
        // Labels sit 10 pixels from the left and the inputs start at a fixed 145, so all input
        // columns line up.
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblSourceRecordName1.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbSourceRecordName1.setLayoutData(data);

        data = new FormData();
        // Each row hangs 8 pixels below the label of the row above, so adding a row means
        // reattaching the next row to the new label.
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(0, 10);
        lblWorkflowItem1.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(0, 145);
        // Rows with a "..." button stop 40 from the right edge, leaving room for the button, which
        // attaches 1 pixel after the input and ends 10 from the edge.
        data.right = new FormAttachment(100, -40);
        cmbWorkflowItem1.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(cmbWorkflowItem1, 1);
        data.right = new FormAttachment(100, -10);
        btnSessionWizard.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWorkflowItem1, 8);
        data.left = new FormAttachment(0, 10);
        lblOutboundCondition1.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblWorkflowItem1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbOutboundCondition1.setLayoutData(data);

        // source field name
        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(0, 10);
        lblSourceFieldName1.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        cmbSourceFieldName1.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(cmbSourceFieldName1, 1);
        data.right = new FormAttachment(100, -10);
        btnSessionMapName.setLayoutData(data);

        // label pattern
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
        // The button height is fixed at 20 so it lines up with the text box beside it.
        data.height = 20;
        btnPattern.setLayoutData(data);

        // label timeZone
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
        // Attached to txtPattern, not txtTimeZone; both text boxes share the same left and right
        // edges, so the button still lands in the same column.
        data.left = new FormAttachment(txtPattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnTimeZone.setLayoutData(data);

        // label pad dir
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

        // label length
        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 10);
        lblLength.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtLength.setLayoutData(data);

        // label on error
        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);
        data.left = new FormAttachment(0, 10);
        lblOnError.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbOnError.setLayoutData(data);

        // label default val
        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 10);
        lblDefVal.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtDefVal.setLayoutData(data);

        // check trim data
        data = new FormData();
        // The trim check box gets 12 pixels of space instead of 8 and lines up with the inputs at
        // 145, because it has no label of its own.
        data.top = new FormAttachment(lblDefVal, 12);
        data.left = new FormAttachment(0, 145);
        btnTrimData.setLayoutData(data);

        // Advanced
        data = new FormData();
        data.top = new FormAttachment(btnTrimData, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        btnAdvancedProperties.setLayoutData(data);

        // The new panel becomes the view form's content only after all layout data is set.
        fieldTypeViewForm.setContent(fieldTypeComposite);

        Utils.changeStyles(fieldTypeComposite);

        // Loading runs only after setContent and changeStyles, so the new widgets exist and are
        // styled before their values are filled in from the selected variable.
        loadRecordTypeSelection();
        loadTimeZoneSelection();
        loadPatternSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        loadOnErrorSelection();
        loadTrimDataSelection();
        loadIgnoreGlobalSub();
        loadEscapeXML();
    }
}
