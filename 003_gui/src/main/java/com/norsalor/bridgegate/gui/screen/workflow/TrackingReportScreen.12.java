package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.ScheduleLocalizationUtil;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import java.util.HashMap;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Edits one tracking report field; every save/load method is a no-op while
 * lastSelectedTrackingReportField is null, and each save writes both the template attribute map
 * and the matching Field setter so the two stay in step.
 */
public class TrackingReportScreen extends WorkflowScreenBase

{
    private TrackingReportField lastSelectedTrackingReportField;

    WorkflowItem selectedWfItem;
    Label lblResetValue;
    public Text txtResetValue;
    public Text txtDefVal;
    public Button btnResetBeforeUse;
    public Button btnIgnoreGlobalSub;
    public Button btnEscapeXML;

    public Combo cmbDateInterval;
    public Combo cmbBitPosition;
    public Combo cmbBitValue;

    private void saveIgnoreGlobalSub()
    {
        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();

        HashMap fieldMap = fld.getTemplateAttribs();
        // Flags are stored as the strings "TRUE"/"FALSE"; the load side compares with
        // "TRUE".equals, so a missing key reads as unchecked.
        fieldMap.put("IGNORE_GLOBAL_SUB", (this.btnIgnoreGlobalSub.getSelection()) ? "TRUE" : "FALSE");
        // The setter value is parsed back from the map entry just written, so the Field flag
        // always matches the stored string.
        fld.setIgnoreGlobalSub(Boolean.parseBoolean((String) fieldMap.get("IGNORE_GLOBAL_SUB")));

    }

    private void loadIgnoreGlobalSub()
    {
        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Load can run after the widget has been disposed; in that case the check box is left
        // alone rather than throwing.
        if (this.btnIgnoreGlobalSub == null
                || this.btnIgnoreGlobalSub.isDisposed())
            return;
        this.btnIgnoreGlobalSub.setSelection("TRUE".equals(fieldMap.get("IGNORE_GLOBAL_SUB")));

    }

    private void saveEscapeXML()
    {
        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        fieldMap.put("ESCAPE_XML_DATA", (this.btnEscapeXML.getSelection()) ? "TRUE" : "FALSE");
        fld.setEscapeXmlData(Boolean.parseBoolean((String) fieldMap.get("ESCAPE_XML_DATA")));

    }

    private void loadEscapeXML()
    {
        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        if (this.btnEscapeXML == null
                || this.btnEscapeXML.isDisposed())
            return;
        this.btnEscapeXML.setSelection("TRUE".equals(fieldMap.get("ESCAPE_XML_DATA")));

    }

    private void saveDateIntervalSelection()
    {
        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        String unit = this.cmbDateInterval.getText();
        // The combo value is localized, so we store the plain interval unit
        unit = ScheduleLocalizationUtil.getIntervalUnitFromLocalizedType(unit);
        // The map and the Field hold the plain unit, never the localized combo text.
        fieldMap.put("UNIT", unit);
        fld.setUnit(unit);
    }

    private void loadDateIntervalSelection()
    {

        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        String fieldType = (String) fieldMap.get("FIELDTYPE");
        // Only these field types carry an interval unit; for any other type the combo keeps
        // whatever text it already has.
        if (("DATE".equals(fieldType)) || ("INTEGER".equals(fieldType)) || ("CONSTANT".equals(fieldType)))
        {
            // A field with no stored unit is shown as "DAY".
            String unit = (fieldMap.get("UNIT") != null ? (String) fieldMap.get("UNIT") : "DAY");
            // The stored unit is plain, so we convert it to the localized combo value
            unit = ScheduleLocalizationUtil.getLocalizedTypeFromIntervalUnit(unit);
            this.cmbDateInterval.setText(unit);

        }

    }

    private void saveBitPositionSelection()
    {
        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        fieldMap.put("BIT_POSITION", this.cmbBitPosition.getText());
        fld.setBitPosition(this.cmbBitPosition.getText());

    }

    private void loadBitPositionSelection()
    {

        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // A field with no stored bit position defaults to "1".
        String pos = (fieldMap.get("BIT_POSITION") != null ? (String) fieldMap.get("BIT_POSITION") : "1");
        this.cmbBitPosition.setText((pos));

        // Loading writes the combo text back, so a default of "1" becomes a stored value as soon
        // as the field is shown.
        fieldMap.put("BIT_POSITION", this.cmbBitPosition.getText());
        fld.setBitPosition(this.cmbBitPosition.getText());
    }

    private void saveBitValueSelection()
    {
        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        fieldMap.put("VALUE", this.cmbBitValue.getText());
        fld.setValue(this.cmbBitValue.getText());

    }

    private void loadBitValueSelection()
    {

        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // A field with no stored bit value defaults to "0" and, like the position, is written back
        // immediately.
        String pos = (fieldMap.get("VALUE") != null ? (String) fieldMap.get("VALUE") : "0");
        this.cmbBitValue.setText((pos));

        fieldMap.put("VALUE", this.cmbBitValue.getText());
        fld.setValue(this.cmbBitValue.getText());
    }

    @Override
    public void onWorkflowItemSelection1(String wfItemName)
    {

        // The record type decides whether the item is looked up in a called workflow or in the
        // current one.
        String inRecordTypeOne = this.cmbSourceRecordName1.getText();
        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Any stored VALUE is dropped whenever a workflow item is picked here.
        fieldMap.remove("VALUE");

        // Guarantees getItem(0) has something to return when no mapname is stored.
        if (this.cmbSourceFieldName1.getItemCount() == 0)
            this.cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        // find the workflow item given its name and the fact that
        // we may need to find it from a called workflow by
        // looking at attribs

        WorkflowItem item = null;
        if (inRecordTypeOne.equals(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA")))
        {
            String calledWorkFlowGroup = (String) fieldMap.get("CALL_WORKFLOW_GROUP");
            String accountName = (String) fieldMap.get("CALL_WORKFLOW_ACCOUNT");
            String calledWorkFlowName = (String) fieldMap.get("CALL_WORKFLOW");

            item = WorkflowController.getWfItemFromCalledWorkFlow(wfItemName, accountName, calledWorkFlowGroup,
                    calledWorkFlowName);
        } else
        {
            item = WorkflowController.getWfItemByName(wfItemName);
        }

        selectedWfItem = item;

        lblSourceFieldName1.setEnabled(true);
        cmbSourceFieldName1.setEnabled(true);
        // This replaces the items added above, so the later getItem(0) calls read from the item's
        // session variables.
        cmbSourceFieldName1.setItems(WorkflowController.getWfItemSessionVars(item));

        String mapName = (fieldMap.get("MAPNAME") != null ? (String) fieldMap.get("MAPNAME")
                : this.cmbSourceFieldName1.getItem(0));
        String localizedMapName = Utils.getLocalizedMapName(mapName, selectedWfItem);
        this.cmbSourceFieldName1.setText(localizedMapName);

        // no workflow item was found by that name
        if (item == null)
        {
            String suffix = " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW") + ")";
            // a statistics workflow item is shown with a suffix and won't be found by name,
            // so we remove the suffix to get the remaining workflow name

            if (wfItemName.indexOf(suffix) != -1)
            {
                this.cmbSourceFieldName1.removeAll();
                // A statistics item has no session variables to list, so the combo is cleared and
                // only the stored mapname, or an empty string, is shown.
                this.cmbSourceFieldName1.setText((fieldMap.get("MAPNAME") != null ? (String) fieldMap.get("MAPNAME")
                        : ""));
                int endIndex = wfItemName.indexOf(suffix);
                wfItemName = wfItemName.substring(0, endIndex);
                // The item name is cleared rather than removed, so the key stays present with a
                // null value.
                fieldMap.put("WFITEM", null);
            } else
            {
                this.cmbSourceFieldName1.setText(this.cmbSourceFieldName1.getItem(0));
            }
        } else
        {
            // The item id is stored both in the map and on the Field so reloads can find the item
            // again.
            fieldMap.put("WF_ITEM_ID", item.getId());
            fieldMap.put("WFITEM", item.getName());
            fld.setWfItemId(item.getId());

            if (item instanceof Translate)
            {
                Translate translate = (Translate) item;
                // we need to set the available outbound conditions in this case
                lblOutboundCondition1.setEnabled(true);
                cmbOutboundCondition1.setEnabled(true);

                cmbOutboundCondition1.setItems(WorkflowController.getAvailableOutboundNames(translate));
                String outbound = (fieldMap.get("OUTBOUND_NAME") != null ? (String) fieldMap.get("OUTBOUND_NAME") : "");

                // if the outbound is no longer available (due to an edit)
                // then we need to clear the current field selection as well

                if (this.cmbOutboundCondition1.indexOf(outbound) == -1)
                {
                    // Falls back to the first available outbound; MAPNAME is left as stored here
                    // and only the combo text is reset.
                    outbound = this.cmbOutboundCondition1.getItem(0);
                    this.cmbOutboundCondition1.setText(outbound);

                    // if there is only 1 outbound, then we have to programmatically
                    // fire the setOutboundSelection here
                    if (this.cmbOutboundCondition1.getItemCount() == 1)
                    {
                        // The placeholder entry is not a real outbound, so it is never passed on
                        // as a selection.
                        if (!outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
                            setOutboundSelection1(outbound);
                        else
                            this.cmbSourceFieldName1.setText(this.cmbSourceFieldName1.getItem(0));
                    } else
                    {
                        this.cmbSourceFieldName1.setText(this.cmbSourceFieldName1.getItem(0));
                    }

                    // Returns early so the stored outbound is not set again below.
                    return;
                }

                this.cmbOutboundCondition1.setText(outbound);
                // Refills the field combo with the session variables of the chosen outbound.
                setOutboundSelection1(outbound);
            } else
            {
                // Outbound conditions only apply to Translate items, so the combo is disabled and
                // emptied for any other kind.
                lblOutboundCondition1.setEnabled(false);
                cmbOutboundCondition1.setEnabled(false);
                cmbOutboundCondition1.setText("");
                cmbOutboundCondition1.removeAll();

                // if there is only one choice, store it as the field selection
                if (this.cmbSourceFieldName1.getItemCount() == 1)
                {
                    if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
                    {
                        // The localized display name is converted back to its core name before
                        // storing.
                        mapName = Utils.getCoreMapName(mapName, selectedWfItem);
                        fieldMap.put("MAPNAME", mapName);
                        fld.setMapName(mapName);
                    }
                }
            }
        }
    }

    @Override
    public void setOutboundSelection1(String outbound)
    {
        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        fieldMap.put("OUTBOUND_NAME", outbound);
        fld.setOutboundName(outbound);

        String inRecordType = this.cmbSourceRecordName1.getText();
        Translate translate = null;
        try
        {
            if (inRecordType.equals(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA")))
            {
                String calledWorkFlowGroup = (String) fieldMap.get("CALL_WORKFLOW_GROUP");
                String accountName = (String) fieldMap.get("CALL_WORKFLOW_ACCOUNT");
                String calledWorkFlowName = (String) fieldMap.get("CALL_WORKFLOW");

                // the stored wfitem name may have the called workflow name prepended
                String subStringItemName = calledWorkFlowName + "\\";

                String wfItemName = (String) fieldMap.get("WFITEM");
                // For example, with called workflow "Orders" a stored name "Orders\Map1" is looked
                // up as "Map1".
                if (wfItemName != null && wfItemName.indexOf(subStringItemName) != -1)
                    wfItemName = wfItemName.substring(subStringItemName.length());

                // The cast throws if the item found is not a Translate; the catch below only
                // prints it, and translate stays null.
                translate = (Translate) WorkflowController.getWfItemFromCalledWorkFlow(wfItemName, accountName,
                        calledWorkFlowGroup, calledWorkFlowName);
            } else
            {
                translate = (Translate) WorkflowController.getWfItemByName((String) fieldMap.get("WFITEM"));
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // With no Translate found the field combo keeps its previous items.
        if (translate != null)
        {
            this.cmbSourceFieldName1.setItems(translate.getSessionVarNamesAsStringArray(outbound));
        }

        // keep the current field if it is still available, otherwise fall back to the first one
        String mapName = (fieldMap.get("MAPNAME") != null ? (String) fieldMap.get("MAPNAME") : "");
        String localizedMapName = Utils.getLocalizedMapName(mapName, selectedWfItem);
        // The stored mapname may match either in its localized or its core form; only when neither
        // is listed does the first item replace it.
        if ((this.cmbSourceFieldName1.indexOf(localizedMapName) == -1)
                && (this.cmbSourceFieldName1.indexOf(mapName) == -1) && this.cmbSourceFieldName1.getItemCount() > 0)
        {
            mapName = this.cmbSourceFieldName1.getItem(0);
            this.cmbSourceFieldName1.setText(mapName);

            // if there is only one choice, store it as the field selection
            if (this.cmbSourceFieldName1.getItemCount() == 1)
            {
                // The same single-choice rule as in onWorkflowItemSelection1: a lone real field is
                // stored, the placeholder is not.
                if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
                {
                    mapName = Utils.getCoreMapName(mapName, selectedWfItem);
                    fieldMap.put("MAPNAME", mapName);
                    fld.setMapName(mapName);
                }
            }
        } else
        {
            this.cmbSourceFieldName1.setText(localizedMapName);
        }
    }

    private void loadResetValue()
    {
        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // A missing reset value counts as empty.
        String value = (fieldMap.get("RESET_VALUE") != null ? (String) fieldMap.get("RESET_VALUE") : "");

        // Only a non-empty reset value shows the reset controls and ticks the check box; an empty
        // one leaves them as they were.
        if (value.length() > 0)
        {
            this.lblResetValue.setVisible(true);
            this.txtResetValue.setVisible(true);
            this.txtResetValue.setText(value);
            this.btnResetBeforeUse.setSelection(true);
        }
    }

    private void saveDefaultValueSelection()
    {
        try
        {
            String defaultValue = txtDefVal.getText();

            // An empty text box is stored as null, not as an empty string, in both the map and the
            // Field.
            if (defaultValue.equals(""))
                defaultValue = null;

            if (lastSelectedTrackingReportField != null)
            {
                Field fld = lastSelectedTrackingReportField.getField();

                HashMap fieldMap = fld.getTemplateAttribs();
                fld.setDefaultValue(defaultValue);

                fieldMap.put("DEFAULT_VALUE", defaultValue);

                fld.setDefaultValue(defaultValue);
            }
        } catch (Throwable t)
        {
            // Any failure, including a null text widget, is shown in an error screen instead of
            // being thrown to the caller.
            new ExceptionScreen(t);
        }
    }
}
