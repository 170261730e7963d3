package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard3;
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

/**
 * Editor for one selected variable: the field-type panel is rebuilt in place and each control
 * writes back to the Variable held by lastSelectedVariableItem.
 */
public class VariableScreen extends WorkflowScreenBase {
    TreeItem lastSelectedVariableItem;
    Label lblConvertCase, lblPadDir, lblFillChar, lblLength;
    public Text txtLength;
    public Button btnSessionMapName, btnTrimData, btnAdvancedProperties, btnReportTruncation, btnSessionWizard, btnIgnoreGlobalSub, btnEscapeXML;
    public Combo cmbConvertCase, cmbPadDir, cmbFillChar;
    ViewForm fieldTypeViewForm;


    /**
     * Replaces the field-type panel with a fresh alpha composite. It may run more than once, so
     * the old content is disposed first, which also disposes every child control whose field is
     * then reassigned below.
     */
    private void createFieldTypeAlphaComposite() {
        // The ViewForm content is null on the first call, and a disposed composite must not be
        // disposed again, hence both checks.
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }


        //Create Alpha Composite
        Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        FormLayout fl = new FormLayout();
        fieldTypeComposite.setLayout(fl);

        //Create Controls

        lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
        lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));

        cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // The combo is read-only, so this list is the complete set of choices the user can pick
        // from.
        cmbSourceRecordName1.setItems(sort(DataProvider.getRecordTypeComboValues()));
        // Items that may be missing from the list are skipped silently
        try   {
            cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"));
            // If the first remove throws, this one is skipped too, since both share the same try
            // block.
            cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("VARIABLE"));
        } catch (Exception e1) {
        }


        cmbSourceRecordName1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveRecordTypeSelection();
            }
        });

        lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
        lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));

        // Editable (not READ_ONLY), so getText() in the listener can hold typed text as well as a
        // list item.
        cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
        // Starts disabled together with its label; a later step enables it.
        cmbWorkflowItem1.setEnabled(false);
        lblWorkflowItem1.setEnabled(false);
        cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                String wfItemName = cmbWorkflowItem1.getText();
                // Cleared before the placeholder check so both branches start from an empty field
                // list.
                cmbSourceFieldName1.removeAll();
                // The EMPTY_COMBO and SELECT placeholders mean no workflow item, so the field
                // combo is left holding only the placeholder and is disabled instead of loading
                // fields.
                if (wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || wfItemName.equals(LocalizedText.getLocalizedString("SELECT"))) {
                    cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                    // getItem(0) is the placeholder just added, so the combo shows it as the
                    // current text.
                    cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));

                    lblSourceFieldName1.setEnabled(false);
                    cmbSourceFieldName1.setEnabled(false);

                    return;
                }
                onWorkflowItemSelection1(wfItemName);
            }
        });

        //region cmbWorkflowItem1 Wizard Button
        btnSessionWizard = new Button(fieldTypeComposite, SWT.PUSH);
        btnSessionWizard.setText("...");
        btnSessionWizard.setEnabled(false);
        btnSessionWizard.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                HashMap map = new HashMap();
                map.put("SOURCE", "OUTBOUND");
                // getData() is read before any null check on lastSelectedVariableItem, so this
                // button must stay disabled until an item has been selected; only a null Variable
                // is handled.
                Variable var = (Variable) lastSelectedVariableItem.getData();
                if(var ==null){
                    return;
                }
                HashMap fieldMap = var.getFieldMap();

                map.put("OBJECT", fieldMap);
                // OBJECT_PARAM "1" pairs with the "1" suffix of the controls passed below; the
                // wizard writes its result back through these combos and this screen.
                map.put("OBJECT_PARAM", "1");
                map.put("CALL_WORKFLOW_FLAG", true);
                map.put("TXT_REMOTE", cmbSourceFieldName1);
                map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
                map.put("TXT_OUTBOUND", cmbOutboundCondition1);
                map.put("BASE_CLASS", VariableScreen.this);
                new WFSessionVarWizard1(map);
            }
        });
        //endregion

        //region Label and Combo box for Outbound Condition
        lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NONE);
        lblOutboundCondition1.setEnabled(false);
        lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));

        cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbOutboundCondition1.setEnabled(false);
        // Choosing an outbound condition always drops OUTBOUND_NAME and MAPNAME from the field map
        // first, so a placeholder choice leaves the variable with neither key set.
        cmbOutboundCondition1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                // Any failure, including a missing selected variable, is shown in an
                // ExceptionScreen instead of propagating out of the SWT event loop.
                try {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = var.getFieldMap();
                    fieldMap.remove("OUTBOUND_NAME");
                    fieldMap.remove("MAPNAME");

                    cmbSourceFieldName1.removeAll();
                    String outbound = cmbOutboundCondition1.getText();
                    if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {

                        cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                        cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                        return;
                    }
                    setOutboundSelection1(outbound);
                }
                catch(Throwable t){
                    new ExceptionScreen(t);
                }

            }
        });
        // FocusAdapter has no method named focus, so focus(FocusEvent) overrides nothing and this
        // listener's body never runs on focus events.
        cmbOutboundCondition1.addFocusListener(new FocusAdapter() {

            public void focus(FocusEvent fe) {

                try {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = var.getFieldMap();
                    fieldMap.remove("OUTBOUND_NAME");
                    fieldMap.remove("MAPNAME");
                    cmbSourceFieldName1.removeAll();
                    String outbound = cmbOutboundCondition1.getText();
                    if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {

                        cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                        cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                        return;
                    }
                    setOutboundSelection1(outbound);
                }catch(Throwable t){
                    new ExceptionScreen(t);
                }
            }
        });


        //endregion

        //region Label and Combo BOx for Source Field Name
        lblSourceFieldName1 = new Label(fieldTypeComposite, SWT.NONE);
        lblSourceFieldName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
        lblSourceFieldName1.setEnabled(false);

        // Editable, so typed field names are committed on focus loss as well as on list selection.
        cmbSourceFieldName1 = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbSourceFieldName1.setEnabled(false);

        cmbSourceFieldName1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
            }
        });

        // Typed text fires no Selection event, so leaving the combo is what commits it.
        cmbSourceFieldName1.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
            }
        });
        //endregion

        //region Session Map Name Button
        btnSessionMapName = new Button(fieldTypeComposite, SWT.PUSH);
        btnSessionMapName.setText("...");
        btnSessionMapName.setEnabled(false);
        btnSessionMapName.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                HashMap map = new HashMap();
                // Unlike the wizard button, this one checks the tree item for null, but a null
                // Variable from getData() would still fail on getFieldMap().
                if (lastSelectedVariableItem == null) {
                    return;
                }
                Variable var = (Variable) lastSelectedVariableItem.getData();
                HashMap fieldMap = var.getFieldMap();

                map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
                map.put("SOURCE", "OUTBOUND");
                map.put("OBJECT", fieldMap);
                map.put("TXT_REMOTE", cmbSourceFieldName1);
                // TYPE passes the current label text, so it follows the localized label.
                map.put("TYPE", lblSourceFieldName1.getText());
                new WFSessionVarWizard3(map);
            }
        });
        //endregion

        //region Convert Case fields
        lblConvertCase = new Label(fieldTypeComposite, SWT.NONE);
        lblConvertCase.setText(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"));

        cmbConvertCase = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // Item order is the index order the convert-case load and save methods work with;
        // reordering the list changes what is stored.
        cmbConvertCase.setItems(new String[]{LocalizedText.getLocalizedString("DO_NOT_CONVERT"),
                LocalizedText.getLocalizedString("UPPER_CASE"),
                LocalizedText.getLocalizedString("LOWER_CASE"),
                LocalizedText.getLocalizedString("PROPER_CASE")});

        cmbConvertCase.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveConvertCaseSelection();
            }
        });
        //endregion

        //region Padding Direction fields
        lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));

        cmbPadDir = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbPadDir.setItems(new String[]{LocalizedText.getLocalizedString("RIGHT"),
                LocalizedText.getLocalizedString("LEFT")});
        // Defaults to the first item, RIGHT, until loadPadDirSelection runs at the end of this
        // method.
        cmbPadDir.setText(cmbPadDir.getItem(0));

        cmbPadDir.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                savePadDirSelection();
            }
        });
        //endregion

        //region Fill Character fields
        lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

        // Editable so any fill character can be typed; SPACE is only the suggested item.
        cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbFillChar.setItems(new String[]{LocalizedText.getLocalizedString("SPACE")});

        cmbFillChar.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveFillCharSelection();
            }
        });
        // Typed characters raise no Selection event, so focus loss saves them.
        cmbFillChar.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                saveFillCharSelection();
            }
        });
        //endregion

        //region Length fields
        lblLength = new Label(fieldTypeComposite, SWT.NONE);
        lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

        txtLength = new Text(fieldTypeComposite, SWT.BORDER);
        // Nine digits keeps any value below 1,000,000,000, which fits in an int (max
        // 2,147,483,647).
        txtLength.setTextLimit(9);

        // Utils.checkInteger filters keystrokes; the value is only saved on focus loss, so text
        // changed without leaving the field is not stored.
        txtLength.addKeyListener(new KeyAdapter() {
            public void keyPressed (KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });

        txtLength.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                saveLengthSelection();
            }
        });
        //endregion

        //region Trim Data Checkbox
        btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
        btnTrimData.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveTrimDataSelection();
            }
        });
        //endregion

        //region Report Truncation Checkbox
        btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
        btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
        btnReportTruncation.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveReportFieldTruncation();
            }
        });
        //endregion

        //region Ignore Global Substitution
        btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
        btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
        btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveIgnoreGlobalSub();
            }
        });
        //endregion

        //region Advanced Properties Button
        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
        // The caption can reflect the selected variable's field map only when an item is selected;
        // otherwise the plain localized label is used.
        if (lastSelectedVariableItem != null) {

            Variable var = (Variable) lastSelectedVariableItem.getData();
            HashMap fieldMap = var.getFieldMap();
            btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMap));
        } else {
            btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
        }

        btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Does nothing until a variable item has been selected.
                if (lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    new AdvancedPropertiesDialog(2, var, btnAdvancedProperties);
                }
            }
        });
        //endregion

        //region EscapeXML

        if (OutboundController.isXML()) {
            btnEscapeXML = new Button(fieldTypeComposite, SWT.CHECK);
            btnEscapeXML.setText(LocalizedText.getLocalizedString("BTN_ESCAPE_XML"));
            btnEscapeXML.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        saveEscapeXML();
                    }catch(Throwable t){
                        new ExceptionScreen(t);
                    }
                }
            });
        }
        //endregion

        //region Layout Data fields
        FormData data = new FormData();
        // Each row pairs a label at x=10 with its control at x=145. The next row attaches its top
        // to the previous row's label plus 8 pixels, so the label height sets the row spacing.
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblSourceRecordName1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbSourceRecordName1.setLayoutData(data);

        //region cmbWorkflowItem1 Layout
        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(0, 10);
        lblWorkflowItem1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(0, 145);
        // Stops 40 pixels short of the right edge to leave room for the "..." button, which
        // attaches 1 pixel after the combo and ends at -10.
        data.right = new FormAttachment(100, -40);
        cmbWorkflowItem1.setLayoutData(data);
        //endregion

        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(cmbWorkflowItem1, 1);
        data.right = new FormAttachment(100, -10);
        btnSessionWizard.setLayoutData(data);

        //region lblOutboundCondition1 Layout
        data = new FormData();
        data.top = new FormAttachment(lblWorkflowItem1, 8);
        data.left = new FormAttachment(0, 10);
        lblOutboundCondition1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWorkflowItem1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbOutboundCondition1.setLayoutData(data);
        //endregion

        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(0, 10);
        lblSourceFieldName1.setLayoutData(data);

        //region cmbSourceFieldName1 Layout
        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(0, 145);
        // Set to -10 like the full-width combos, so btnSessionMapName, which attaches after this
        // combo, gets no reserved space, unlike the workflow item row.
        data.right = new FormAttachment(100, -10);
        cmbSourceFieldName1.setLayoutData(data);
        //endregion

        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(cmbSourceFieldName1, 1);
        data.right = new FormAttachment(100, -10);
        btnSessionMapName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(0, 10);
        lblConvertCase.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbConvertCase.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblConvertCase, 8);
        data.left = new FormAttachment(0, 10);
        lblPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblConvertCase, 8);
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
        // The checkbox row uses a 12-pixel gap and lines up with the controls column at x=145, not
        // with the labels.
        data.top = new FormAttachment(lblLength, 12);
        data.left = new FormAttachment(0, 145);
        btnTrimData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblLength, 12);
        data.left = new FormAttachment(btnTrimData, 10);
        data.right = new FormAttachment(100, -10);
        btnReportTruncation.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblLength, 12);
        data.left = new FormAttachment(btnReportTruncation, 10);
        data.right = new FormAttachment(100, -10);
        btnIgnoreGlobalSub.setLayoutData(data);
        // Tracks the lowest control so the Advanced Properties button sits below Escape XML when
        // it exists and below Ignore Global Substitution otherwise.
        Button nextButton = btnIgnoreGlobalSub;
        if (OutboundController.isXML()) {
            data = new FormData();
            data.top = new FormAttachment(btnIgnoreGlobalSub, 2);
            data.left = new FormAttachment(0, 10);
            btnEscapeXML.setLayoutData(data);
            // The Escape XML state is loaded here, inside the same isXML branch that created the
            // button, so it is never loaded without the widget.
            loadEscapeXML();
            nextButton = btnEscapeXML;
        }

        data = new FormData();
        data.top = new FormAttachment(nextButton, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        btnAdvancedProperties.setLayoutData(data);
        //endregion

        fieldTypeViewForm.setContent(fieldTypeComposite);

        // Styles are applied after every child exists so that all controls are covered.
        Utils.changeStyles(fieldTypeComposite);

        //region Load actions
        loadRecordTypeSelection();
        loadConvertCaseSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        loadTrimDataSelection();
        loadReportFieldTruncation();
        loadIgnoreGlobalSub();
        //endregion
    }

}
