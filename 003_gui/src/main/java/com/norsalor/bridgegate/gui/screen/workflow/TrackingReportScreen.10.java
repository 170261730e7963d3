package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.gui.comp.ConstantValueDialog;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.ScheduleLocalizationUtil;
import com.norsalor.bridgegate.workflow.WorkflowItem;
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

public class TrackingReportScreen extends WorkflowScreenBase {

    //Data
    private TreeItem selectedTreeItem;
    private TrackingReportField lastSelectedTrackingReportField;

    //Field Type GUI Widgets
    Label lblConstantValue;
    Label lblConstantRepeat;
    Label lblDateInterval;
    public Text txtLength;
    public Text txtConstantRepeat;
    public Button btnConstantValue;
    public Button btnSessionWizard;
    public Combo cmbDateInterval;
    public CustomCombo1 cmbConstantValue;

    //State
    boolean precedingActionUsesDate = false;
    boolean precedingActionUsesNumerics = false;
    ViewForm fieldTypeViewForm;

    /**
     * Rebuilds the constant field type panel. The repeat row exists only when the preceding action
     * uses neither numerics nor dates. The date interval row exists only when it uses dates.
     */
    private void createFieldTypeConstantComposite() {

        //Dispose the previous field type panel
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        // The old panel is disposed first so that only one content composite belongs to the view
        // form.
        if (oldComposite != null && !oldComposite.isDisposed()) oldComposite.dispose();
        Composite fieldTypeComposite = new Composite(fieldTypeViewForm, 0);
        fieldTypeComposite.setLayout(new FormLayout());

        //CONSTANT VALUE
        lblConstantValue = new Label(fieldTypeComposite, 0);
        lblConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
        cmbConstantValue = new CustomCombo1(fieldTypeComposite, SWT.BORDER);
        cmbConstantValue.setItems(Constant.getLocalizedConstantTypes());
        cmbConstantValue.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveConstantValueSelection();
            }
        });
        cmbConstantValue.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                saveConstantValueSelection();
            }
        });

        btnConstantValue = new Button(fieldTypeComposite, SWT.PUSH);
        btnConstantValue.setText("abc");

        //Constant value
        btnConstantValue.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(final Event event) {

                // Without a selected field there is nothing to clear or edit, so the dialog is not
                // opened.
                if (lastSelectedTrackingReportField == null) return;
                Field fld = lastSelectedTrackingReportField.getField();

                //Clear all the existing values in the instance variable
                fld.setRecordType(null);
                fld.setParent(null);
                fld.setMapName(null);
                fld.setPattern(null);
                fld.setPaddir(null);

                //Clear all the existing values in the view dictionary variable
                HashMap fieldMap = fld.getTemplateAttribs();
                fieldMap.remove("RECORD_TYPE");
                fieldMap.remove("MAPNAME");
                fieldMap.remove("PATTERN");
                fieldMap.remove("PADDIR");

                //Launch dialog for the user to enter the values
                new ConstantValueDialog(selectedTreeItem, fieldMap, cmbConstantValue, txtConstantRepeat, txtLength, 1);

            }
        });

        //Constant repeat, only when the preceding action uses neither numerics nor dates
        if (!precedingActionUsesNumerics && !precedingActionUsesDate) {
            lblConstantRepeat = new Label(fieldTypeComposite, 0);
            lblConstantRepeat.setText(LocalizedText.getLocalizedString("LBL_REPEAT_#_TIMES"));
            txtConstantRepeat = new Text(fieldTypeComposite, SWT.BORDER);
            // The limit of 9 characters keeps the repeat count inside the int range: the largest
            // 9-digit entry, 999999999, is below 2147483647, so parsing it as an int cannot
            // overflow.
            txtConstantRepeat.setTextLimit(9);
            txtConstantRepeat.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    Utils.checkInteger(evt);
                }
            });
            txtConstantRepeat.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent event) {
                    // The text is trimmed before saving, so leading or trailing spaces are not
                    // stored with the repeat count.
                    if (txtConstantRepeat != null)
                        txtConstantRepeat.setText(txtConstantRepeat.getText().trim());
                    saveConstantRepeatSelection();
                }
            });
        }

        //Date interval
        if (precedingActionUsesDate) {
            lblDateInterval = new Label(fieldTypeComposite, 0);
            lblDateInterval.setText(LocalizedText.getLocalizedString("LBL_DATE_INTERVAL"));
            cmbDateInterval = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
            cmbDateInterval.setItems(ScheduleLocalizationUtil.getLocalizedIntervalUnits());
            cmbDateInterval.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(final Event event) {
                    saveDateIntervalSelection();
                }
            });
        }

        //And position the widgets accordingly

        FormData data = new FormData();

        // Labels start 10 pixels from the left edge and inputs start at 145, so each label and its
        // input line up in two columns.
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblConstantValue.setLayoutData(data);

        //Constant Value
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        // The combo stops 40 pixels short of the right edge to leave room for the value button,
        // which fills the gap up to 10 pixels from the edge.
        data.right = new FormAttachment(100, -40);
        cmbConstantValue.setLayoutData(data);

        //Constant value button
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(cmbConstantValue, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnConstantValue.setLayoutData(data);

        //Constant repeat
        if (!precedingActionUsesNumerics && !precedingActionUsesDate) {
            data = new FormData();
            // The repeat row sits 8 pixels below the constant value label.
            data.top = new FormAttachment(lblConstantValue, 8);
            data.left = new FormAttachment(0, 10);
            lblConstantRepeat.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(lblConstantValue, 8);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -10);
            txtConstantRepeat.setLayoutData(data);
        }

        //Date interval
        if (precedingActionUsesDate) {
            data = new FormData();
            data.top = new FormAttachment(!precedingActionUsesNumerics && !precedingActionUsesDate ? lblConstantRepeat : lblConstantValue, 8);
            data.left = new FormAttachment(0, 10);
            lblDateInterval.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(!precedingActionUsesNumerics && !precedingActionUsesDate ? lblConstantRepeat : lblConstantValue, 8);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -10);
            cmbDateInterval.setLayoutData(data);
        }

        // The new panel is installed and styled before the stored selections are loaded. The load
        // calls then write into the widgets that were just created.
        fieldTypeViewForm.setContent(fieldTypeComposite);
        Utils.changeStyles(fieldTypeComposite);

        //Load the stored selections into the new widgets
        loadConstantValueSelection();
        // Selections are loaded only for rows that were created, because the repeat and date
        // widgets exist only under the same conditions.
        if (!precedingActionUsesNumerics && !precedingActionUsesDate) {
            loadConstantRepeatSelection();
        }
        if (precedingActionUsesDate) {
            loadDateIntervalSelection();
        }
    }

    /**
     * Stores the chosen record type in the field and its template attributes, then rebuilds the
     * workflow item, source field and outbound condition widgets for that type. Any Throwable is
     * printed and leaves the widgets as far as they got.
     */
    private void saveRecordTypeSelection() {

        try {

            if (lastSelectedTrackingReportField == null) return;
            Field fld = lastSelectedTrackingReportField.getField();
            HashMap fieldMap = fld.getTemplateAttribs();

            // Choosing a record type removes any earlier VALUE, so a constant value and a record
            // source are not both stored on the field.
            fieldMap.remove("VALUE");

            //Clear all widgets
            //They will be populated conditionally based on the state
            //as the user completes the entry
            cmbSourceFieldName1.removeAll();
            cmbWorkflowItem1.removeAll();
            cmbOutboundCondition1.removeAll();

            //Clear all selections
            cmbSourceFieldName1.setText("");
            cmbWorkflowItem1.setText("");
            cmbOutboundCondition1.setText("");

            lblWorkflowItem1.setEnabled(false);
            cmbWorkflowItem1.setEnabled(false);
            lblSourceFieldName1.setEnabled(false);
            cmbSourceFieldName1.setEnabled(false);
            btnSessionWizard.setEnabled(false);
            lblOutboundCondition1.setEnabled(false);
            cmbOutboundCondition1.setEnabled(false);

            String recType = cmbSourceRecordName1.getText();
            // The SELECT and EMPTY_COMBO placeholders mean nothing is chosen, so the record type
            // is removed and the dependent combos stay cleared and disabled.
            if (recType.equals(LocalizedText.getLocalizedString("SELECT")) ||
                    recType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                fieldMap.remove("RECORD_TYPE");
                return;
            }
            // The combo shows localized names, but the template attributes and the branches below
            // use the core record type names.
            recType = Utils.getCoreRecordType(recType);

            //Update field record type
            fieldMap.put("RECORD_TYPE", recType);
            fld.setRecordType(recType);

            //Set relevant widget activation and population
            //Session workflow items
            if (recType.equals("SESSION_DATA")) {

                lblWorkflowItem1.setEnabled(true);
                cmbWorkflowItem1.setEnabled(true);
                btnSessionWizard.setEnabled(false);
                lblOutboundCondition1.setEnabled(false);
                cmbOutboundCondition1.setEnabled(false);
                String[] wfItems = WorkflowController.getAvailableWfItemNames();
                cmbWorkflowItem1.setItems(sort(wfItems));
                sessWorkflowName = WorkflowController.selectedWorkflow.getName();
                sessWorkflowName += " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW") + ")";
                // The first item becomes the default text. This relies on the sorted list having
                // at least one entry.
                String wfItemName = cmbWorkflowItem1.getItem(0);
                cmbWorkflowItem1.setText(wfItemName);

                // With exactly one item the selection is applied at once, so the user need not
                // pick it. The EMPTY_COMBO placeholder is not a real item and only sets the field
                // combo's text.
                if (cmbWorkflowItem1.getItemCount() == 1) {

                    //Select the workflow item, which should be the only one
                    if (!wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
                        onWorkflowItemSelection1(wfItemName);
                    else cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));

                }

            } else if (recType.equals("CALL_WORKFLOW_DATA")) {

                lblWorkflowItem1.setEnabled(true);
                cmbWorkflowItem1.setEnabled(true);
                lblOutboundCondition1.setEnabled(false);
                cmbOutboundCondition1.setEnabled(false);
                btnSessionWizard.setEnabled(true);
                String wfItemName = (String) fieldMap.get("WFITEM");
                String calledWfAccName = fieldMap.get("CALL_WORKFLOW_ACCOUNT") != null ? (String) fieldMap.get("CALL_WORKFLOW_ACCOUNT") : "";
                String calledWfGroupName = fieldMap.get("CALL_WORKFLOW_GROUP") != null ? (String) fieldMap.get("CALL_WORKFLOW_GROUP") : "";
                String calledWfName = fieldMap.get("CALL_WORKFLOW") != null ? (String) fieldMap.get("CALL_WORKFLOW") : "";
                WorkflowItem wfItem = WorkflowController.getWfItemFromCalledWorkFlowItemID(wfItemName, calledWfAccName, calledWfGroupName, calledWfName);
                if (wfItem != null) {
                    String wfItemNameOne = wfItem.getName();
                    // Called work items are shown as the called workflow name and the item name
                    // joined by a backslash, for example "Billing\Step2".
                    cmbWorkflowItem1.setText((wfItemNameOne != null) ? (calledWfName + "\\" + wfItemNameOne) : "");
                    if (wfItemNameOne != null && wfItemNameOne.trim().length() > 0)
                        onWorkflowItemSelection1(wfItemNameOne);
                }

            } else {

                lblWorkflowItem1.setEnabled(false);
                cmbWorkflowItem1.setEnabled(false);
                btnSessionWizard.setEnabled(false);
                lblOutboundCondition1.setEnabled(false);
                cmbOutboundCondition1.setEnabled(false);
                lblSourceFieldName1.setEnabled(true);
                cmbSourceFieldName1.setEnabled(true);

                //Populate the field combo with the map names of the record type
                cmbSourceFieldName1.setItems(DataProvider.getMapNameComboValues(recType));
                //Set a default value
                String mapName = cmbSourceFieldName1.getItem(0);
                cmbSourceFieldName1.setText(mapName);
                if (cmbSourceFieldName1.getItemCount() == 1 &&
                        !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                    mapName = Utils.getCoreMapName(mapName);
                    setSourceFieldNameSelection1(mapName);
                }

            }

        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Restores the record type, workflow item and map name widgets from the field's template
     * attributes. Keys that no longer match the combo contents are removed from the attributes.
     */
    private void loadRecordTypeSelection() {

        if (lastSelectedTrackingReportField == null) return;
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        String recType = fieldMap.get("RECORD_TYPE") != null ? (String) fieldMap.get("RECORD_TYPE") : "";
        recType = Utils.getLocalizedRecordType(recType);

        //Don't trust text in this combo, check it contains the requested record type
        if (cmbSourceRecordName1.indexOf(recType) == -1) {

            cmbSourceRecordName1.select(0);
            cmbSourceFieldName1.select(0);
            cmbWorkflowItem1.select(0);
            fieldMap.remove("RECORD_TYPE");
            fieldMap.remove("MAPNAME");
            fieldMap.remove("WFITEM");

        } else {

            cmbSourceRecordName1.setText(recType);

            recType = Utils.getCoreRecordType(recType);

            String wfItemID = fieldMap.get("WF_ITEM_ID") != null ? (String) fieldMap.get("WF_ITEM_ID") : "";
            // WF_ITEM_ID is preferred. WFITEM is read only when WF_ITEM_ID is absent or empty.
            if (wfItemID == null || wfItemID.equals("")) {
                wfItemID = fieldMap.get("WFITEM") != null ? (String) fieldMap.get("WFITEM") : "";
            }
            String mapName = fieldMap.get("MAPNAME") != null ? (String) fieldMap.get("MAPNAME") : "";
            // The localized map name is resolved against this screen's work item. The SESSION_DATA
            // and CALL_WORKFLOW_DATA branches resolve it again against the work item they find.
            String localizedMapName = Utils.getLocalizedMapName(mapName, this.wfItem);

            if (recType.equals("SESSION_DATA")) {

                cmbWorkflowItem1.setEnabled(true);
                lblWorkflowItem1.setEnabled(true);
                btnSessionWizard.setEnabled(false);

                String[] wfItems = WorkflowController.getAvailableWfItemNames();
                cmbWorkflowItem1.setItems(sort(wfItems));

                WorkflowItem wfItem = WorkflowController.getWfItemById(wfItemID);
                if (wfItem != null) {
                    String wfItemName = wfItem.getName();
                    cmbWorkflowItem1.setText(wfItemName);
                    if (wfItemName != null && wfItemName.trim().length() > 0)
                        onWorkflowItemSelection1(wfItemName);
                    mapName = Utils.getLocalizedMapName(mapName, wfItem);
                    cmbSourceFieldName1.setText(mapName);
                }

            } else if (recType.equals("CALL_WORKFLOW_DATA")) {

                cmbWorkflowItem1.removeAll();
                cmbWorkflowItem1.setEnabled(true);
                lblWorkflowItem1.setEnabled(true);
                btnSessionWizard.setEnabled(true);
                String wfItemId = (String) fieldMap.get("WF_ITEM_ID");
                if (wfItemID == null || wfItemID.equals("")) {
                    wfItemID = fieldMap.get("WFITEM") != null ? (String) fieldMap.get("WFITEM") : "";
                }
                String calledWfAccName = fieldMap.get("CALL_WORKFLOW_ACCOUNT") != null ? (String) fieldMap.get("CALL_WORKFLOW_ACCOUNT") : "";
                String calledWfGroupName = fieldMap.get("CALL_WORKFLOW_GROUP") != null ? (String) fieldMap.get("CALL_WORKFLOW_GROUP") : "";
                String calledWfName = fieldMap.get("CALL_WORKFLOW") != null ? (String) fieldMap.get("CALL_WORKFLOW") : "";
                WorkflowItem calledWfItem = WorkflowController.getWfItemFromCalledWorkFlowItemID(wfItemId, calledWfAccName, calledWfGroupName, calledWfName);
                if (calledWfItem != null) {
                    String wfItemName = calledWfItem.getName();
                    cmbWorkflowItem1.setText(calledWfName + "\\" + wfItemName);
                    if (wfItemName != null && wfItemName.trim().length() > 0)
                        onWorkflowItemSelection1(wfItemName);
                    localizedMapName = Utils.getLocalizedMapName(mapName, calledWfItem);
                    cmbSourceFieldName1.setText(localizedMapName);
                }

            } else {

                cmbWorkflowItem1.setEnabled(false);
                lblWorkflowItem1.setEnabled(false);
                lblSourceFieldName1.setEnabled(true);
                cmbSourceFieldName1.setEnabled(true);
                cmbSourceFieldName1.setItems(DataProvider.getMapNameComboValues(recType));

                // ACCOUNT_KEYS and PLUGIN keep the stored map name even when neither its localized
                // nor its raw form is in the list. Any other record type with an unknown map name
                // falls back to the first entry and loses its MAPNAME key.
                if (!"ACCOUNT_KEYS".equals(recType) && !"PLUGIN".equals(recType) &&
                        cmbSourceFieldName1.indexOf(localizedMapName) == -1 && cmbSourceFieldName1.indexOf(mapName) == -1) {
                    cmbSourceFieldName1.select(0);
                    fieldMap.remove("MAPNAME");
                } else cmbSourceFieldName1.setText(localizedMapName);

            }

        }

    }

}
