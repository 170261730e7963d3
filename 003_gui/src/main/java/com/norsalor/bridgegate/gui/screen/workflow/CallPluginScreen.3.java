package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.TreeItem;

public class CallPluginScreen extends WorkflowScreenBase {

    TreeItem lastSelectedInboundItem;

    Button btnSessionWizard;

    /**
     * Rebuilds the dependent controls from the record type chosen in cmbSourceRecordName1 and
     * stores it on the Field held by lastSelectedInboundItem; any exception is printed and the
     * controls stay as far as they got.
     */
    private void saveRecordTypeSelection() {
        try {
            Field field = (Field) lastSelectedInboundItem.getData();
            // The old value belongs to the previous record type, so it is cleared before the new
            // type is applied.
            field.setValue(null);

            // Every dependent combo and control is emptied and disabled first, so each branch
            // below only has to enable what it needs.
            cmbSourceFieldName1.removeAll();
            cmbWorkflowItem1.removeAll();
            cmbOutboundCondition1.removeAll();
            cmbSourceFieldName1.setText("");
            cmbWorkflowItem1.setText("");
            cmbOutboundCondition1.setText("");

            lblSourceFieldName1.setEnabled(false);
            cmbSourceFieldName1.setEnabled(false);
            lblWorkflowItem1.setEnabled(false);
            cmbWorkflowItem1.setEnabled(false);
            btnSessionWizard.setEnabled(false);
            String recType = cmbSourceRecordName1.getText();

            // A placeholder choice leaves the field with no record type, and the source field
            // combo gets the single empty entry.
            if (recType.equals(LocalizedText.getLocalizedString("SELECT")) || recType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                field.setRecordType(null);
                cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                cmbSourceFieldName1.select(0);
                return;
            }
            // The displayed name is turned into the core record type before it is stored and
            // compared with the constants below.
            recType = Utils.getCoreRecordType(recType);
            field.setRecordType(recType);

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
                // Reading item 0 assumes the workflow item list is never empty; an empty list
                // throws here and is caught below.
                String wfItemName = cmbWorkflowItem1.getItem(0);
                cmbWorkflowItem1.setText(wfItemName);
                // A single real item is selected automatically, while several items leave the
                // choice to the user.
                if (cmbWorkflowItem1.getItemCount() == 1) {
                    if (!wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                        onWorkflowItemSelection1(wfItemName);
                    } else {
                        cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                    }
                } else {
                    cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                    cmbSourceFieldName1.select(0);
                }
            } else if (recType.equals("CALL_WORKFLOW_DATA")) {
                // this is a called workflow property so we have to break down the components
                lblWorkflowItem1.setEnabled(true);
                cmbWorkflowItem1.setEnabled(true);
                lblOutboundCondition1.setEnabled(false);
                cmbOutboundCondition1.setEnabled(false);
                btnSessionWizard.setEnabled(true);
                String wfItemId = field.getWfItemId();
                // Null parts become empty strings so the lookup and the shown text never contain
                // "null".
                String calledWfAccName = (field.getCalledWorkFlowAccountNameString() != null) ? field.getCalledWorkFlowAccountNameString() : "";
                String calledWfGroupName = (field.getCalledWorkFlowGroup()!=null) ? field.getCalledWorkFlowGroup() : "";
                String calledWfName = (field.getCalledWorkFlow()!=null) ? field.getCalledWorkFlow() : "";
                WorkflowItem wfItem = WorkflowController.getWfItemFromCalledWorkFlowItemID(wfItemId, calledWfAccName, calledWfGroupName, calledWfName);
                if (wfItem != null) {
                    String wfItemNameOne = wfItem.getName();
                    // Shown as calledWfName\itemName, e.g. "Orders\Step1".
                    cmbWorkflowItem1.setText( ((wfItemNameOne!=null) ? calledWfName + "\\" + wfItemNameOne : "" ) );
                    if (wfItemNameOne != null && wfItemNameOne.trim().length() > 0) {
                        onWorkflowItemSelection1(wfItemNameOne);
                    }
                }
            } else {
                lblWorkflowItem1.setEnabled(false);
                cmbWorkflowItem1.setEnabled(false);
                btnSessionWizard.setEnabled(false);
                lblOutboundCondition1.setEnabled(false);
                cmbOutboundCondition1.setEnabled(false);

                lblSourceFieldName1.setEnabled(true);
                cmbSourceFieldName1.setEnabled(true);
                cmbSourceFieldName1.setItems(DataProvider.getMapNameComboValues(recType));
                // Item 0 is read without a check, so an empty map list also ends in the catch.
                String mapName = cmbSourceFieldName1.getItem(0);
                cmbSourceFieldName1.setText(mapName);
                if (cmbSourceFieldName1.getItemCount() == 1) {
                    if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                        mapName = Utils.getCoreMapName(mapName);
                        setSourceFieldNameSelection1(mapName);
                    }
                } // todo how to cope if more than 1 item in map?
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
