package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.dr.edi.CodeListEntry;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.localization.LocalizedValidatorText;
import com.norsalor.bridgegate.validation.DataValidator;
import com.norsalor.util.EDIUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class FieldScreen extends OutboundFieldScreenBase 
{
    public Text txtBeginPosition;
    
    public Table tblRangeContains;
    public Table tblByPassValidation;
    
    Text txtLength; 
    Combo cmbEncodingOverride;
    
    //Validator
    Label lblRangeMin;
    Label lblRangeMax;
    Label lblRangeExpression;
    Label lblMaxDate;
    Label lblMinDate;
    
    Combo cmbRangeType;
    Text txtRangeMin;
    Text txtRangeMax;
    Text txtRangeExpression;
    Text txtMaxDate;
    Text txtMinDate;
    
    Button btnRangeExpressionHelp;
    Button btnMaxCalendar;
    Button btnMinCalendar;
    
    //Contains
    Button btnRangeContainsAdd;
    Button btnRangeContainsAddMulti;
    Button btnRangeContainsModify;
    Button btnRangeContainsDelete;
    Button btnByPassValidationModify;
    Button btnByPassValidationDelete;
    
    ArrayList  clDeletes;
    ArrayList tblRangeItemsToRemove = new ArrayList();
    List<CodeListEntry> entries; 

    /**
     * Shows the validation controls that belong to the field's range type
     * and fills them from the field.
     */
    public void setDataValidationProperties()
    {
        // Nothing happens when the field has no range type. This method only makes controls
        // visible, so hiding the other range types' controls must be done before calling it.
        if (field.getRangeType() != null)
        {
            try
            {
                // The combo shows the localized label, but the branches below compare the field's
                // raw key, such as "NUMERIC".
                String rangeType = field.getRangeType();
                rangeType = LocalizedValidatorText.getLocalizedTypeFromFieldRangeType(rangeType);
                cmbRangeType.setText(rangeType);
                if (field.getRangeType().equals("NUMERIC"))
                {
                    lblRangeMin.setVisible(true);
                    txtRangeMin.setVisible(true);
                    lblRangeMax.setVisible(true);
                    txtRangeMax.setVisible(true);
                    // Missing bounds show as "0.0", so saving without editing stores zero bounds
                    // rather than none.
                    txtRangeMin.setText("" + DataFormatter.nvl(field.getRangeMinimum(), "0.0"));
                    txtRangeMax.setText("" + DataFormatter.nvl(field.getRangeMaximum(), "0.0"));
                }
                else if (field.getRangeType().equals("REGULAR_EXPRESSION"))
                {
                    lblRangeExpression.setVisible(true);
                    txtRangeExpression.setVisible(true);
                    btnRangeExpressionHelp.setVisible(true);
                    txtRangeExpression.setText(field.getRangeExpression() != null ? field.getRangeExpression() : "");
                }
                else if (field.getRangeType().equals("CONTAINS"))
                {
                    tblRangeContains.setVisible(true);
                    btnRangeContainsAdd.setVisible(true);
                    btnRangeContainsAddMulti.setVisible(true);
                    btnRangeContainsModify.setVisible(true);
                    btnRangeContainsDelete.setVisible(true);
                    populateRangeContains();
                }
                else if (field.getRangeType().equals("DATE_RANGE"))
                {
                    lblMinDate.setVisible(true);
                    txtMinDate.setVisible(true);
                    lblMaxDate.setVisible(true);
                    txtMaxDate.setVisible(true);
                    btnMaxCalendar.setVisible(true);
                    btnMinCalendar.setVisible(true);
                    txtMinDate.setText("" + DataFormatter.nvl(field.getDateMinimum(), ""));
                    txtMaxDate.setText("" + DataFormatter.nvl(field.getDateMaximum(), ""));
                }
            }
            catch (Throwable t)
            {
                // Any failure while filling the controls is shown to the user instead of
                // propagating, so the screen stays open partly filled.
                new ExceptionScreen(t);
            }
        }
    }
    
	/**
	 * Rebuilds the bypass table from the field. Rows appear only when bypass validation is on. A
	 * null description shows as blank.
	 */
	private void populateByPassValidation()
    {
        tblByPassValidation.removeAll();
        if (field.isByPassFieldValidation())
        {
            showByPassFieldValidation(true);
            List<String[]>valuesDescs = field.getBypassValidationValuesDescs();
            for (String[] valueDescPair : valuesDescs)
            {
                TableItem item = new TableItem(tblByPassValidation, SWT.NONE);
                item.setText(valueDescPair[0]);
                item.setText(1, valueDescPair[1] != null ? valueDescPair[1] : "" );
            }
        }
        // Modify and delete are only ever disabled here, never re-enabled, so enabling them is
        // left to selection handling.
        if (tblByPassValidation.getItemCount() == 0)
        {
            btnByPassValidationDelete.setEnabled(false);
            btnByPassValidationModify.setEnabled(false);
        }
    }
    
    /**
     * Rebuilds the contains table. The order matters: first the code list minus the user's
     * deletions, then the user's additions appended. The field's own range values are a fallback
     * only when both give nothing and no code list element is set.
     */
    private void populateRangeContains()
    {
        tblRangeContains.removeAll();
        String codeListDataElementID = field.getElementID();
        if (codeListDataElementID != null  && codeListDataElementID.length() > 0)
        {
            List<CodeListEntry> entries= getCodeListEntries(codeListDataElementID);
           
            //drop code list items the user deleted, then apply user additions and modifications
            processCodeListDeletionsFromTable(entries);
            processCodeListAdditionsToTable();
            if (tblRangeContains.getItemCount() == 0 && (field.getCodeListDataElementID() == null || field.getCodeListDataElementID().isEmpty()))
            {
                addRangeValuesToCodeListTable();
            }
        }
        else
        {
            addRangeValuesToCodeListTable();
        }
        // Entries in tblRangeItemsToRemove are table indexes, applied after the rebuild. Each
        // removal shifts later rows up, so the stored indexes must account for earlier removals.
        for(int i = 0; i < tblRangeItemsToRemove.size(); i++)
        {
        	tblRangeContains.remove((Integer)tblRangeItemsToRemove.get(i));
        }
        
        //if there are no items in table disable delete and modify buttons
        if (tblRangeContains.getItemCount() == 0)
        {
            btnRangeContainsDelete.setEnabled(false);
            btnRangeContainsModify.setEnabled(false);
        }
    }

    /**
     * Applies the user's added or changed codes. A code already in the table is removed and
     * re-added at the end with its new description, so it is never listed twice and a changed row
     * moves to the bottom.
     */
    private void processCodeListAdditionsToTable() {
         
        Map<String,String> clAdds = field.getCodeListAdditions();
        TableItem tia[] = null;
        HashMap curIds = null;
        int x;
        //only process additions if they exist
        if (clAdds != null && clAdds.size() > 0)
        {
        
            //map the codes currently in the table to their positions
            tia = tblRangeContains.getItems();
            curIds = new HashMap();
            for (x = 0; x < tia.length; x++)
            {
                curIds.put(tblRangeContains.getItem(x).getText(), x);
            }

            //replace existing codes so there are no duplicates and modifications take effect
            Iterator addIter = clAdds.keySet().iterator();
            while (addIter.hasNext())
            {
                String id = (String)addIter.next();
                //if item is already in list then delete it
                if (curIds.get(id) != null)
                {
                    // The item is looked up again with indexOf because earlier removals in this
                    // loop shift positions. Using the stored index directly would remove the wrong
                    // row.
                    tblRangeContains.remove(tblRangeContains.indexOf(tia[(Integer)curIds.get(id)]));
                }

                String desc = clAdds.get(id);
                TableItem item = new TableItem(tblRangeContains, SWT.NONE);
                item.setText(id);
                // A null description leaves the second column empty.
                if (desc != null)
                {
                    item.setText(1, desc);
                }
            }
        }
    }

    /**
     * Appends the code list rows whose value is not in the field's deletion list.
     * getCodeListDeletions must return a list, not null, whenever entries is non-null.
     */
    private void processCodeListDeletionsFromTable(List<CodeListEntry> entries) {
        
        List<String> clDeletes = field.getCodeListDeletions();

        if (entries != null)
        {
            //go thru all rows in CL
            for(CodeListEntry entry: entries)   
            {
                //add only if code was not deleted by user
                if (!clDeletes.contains(entry.getValue()))
                {
                    TableItem item = new TableItem(tblRangeContains, SWT.NONE);
                    item.setText(entry.getValue());
                    if (entry.getDescription() != null)
                    {
                        item.setText(1, entry.getDescription());
                    }
                }
            }
        }
    }

    /**
     * Reads the release and transaction set from the selected template's header to look up the
     * code list. Any failure, including a missing template, gives an empty list. The table then
     * holds only additions or the fallback values.
     */
    private List<CodeListEntry> getCodeListEntries(String codeListDataElementID) {
       
        List<CodeListEntry> entries;
        try
        {
             OutboundTemplateMaintenance obt = OutboundController.getSelectedOutboundTemplate();
             String releaseUIDStr = (String)obt.getTemplateHeader().get("EDI_RELEASE_UID");
             String txnSetId = (String)obt.getTemplateHeader().get("TXN_SET_TYPE");

             entries = EDIUtils.getCodeList(codeListDataElementID, releaseUIDStr, txnSetId, field);  
        }
        catch (Exception ex)
        {
            //don't leave entries null, return an empty list instead
            entries = new ArrayList(0);
        }
        return entries;
    }
    
    private void addRangeValuesToCodeListTable() {

        List<String[]> rangeValuesDescs  = field.getRangeValuesDescs();

        for (String[] valueDescPair : rangeValuesDescs)
        {
            TableItem item = new TableItem(tblRangeContains, SWT.NONE);
            item.setText(valueDescPair[0]);
            item.setText(1, valueDescPair[1] != null ? valueDescPair[1] : "" );
        }
    }
    
    /**
     * Position of the selected field among its siblings, counting from 1. There must be a
     * selection, because items[0] is read. For EDI and HL7, field group loops count too. Example:
     * the selected field is the third counted child. EDI returns "2" unless the parent is a field
     * group loop; otherwise the result is "3". If the selection is not a Field, the count stays 0,
     * and EDI under a non-loop parent gives "-1".
     */
    private String calculateFieldNumber()
    {
        int count = 0;
        Tree tree = OutboundController.getCurrentTargetTree();
        TreeItem[] items = tree.getSelection();   
        TreeItem selectedItem = items[0];
        TreeItem parentItem = null;
        if (selectedItem.getData() instanceof Field)
        {
            parentItem = selectedItem.getParentItem();
            TreeItem[] children = parentItem.getItems();
            for(int i=0; i < children.length; i++)
            {
                TreeItem thisItem = children[i];
                if (OutboundController.isEDI() || OutboundController.isHL7())
                {
                    //a field group loop counts as a single field when numbering fields
                    if (thisItem.getData() instanceof Field 
                    || thisItem.getData() instanceof FieldGroupLoop )
                    {
                        count++;
                        if (thisItem == selectedItem)
                        {
                            break;
                        }
                    }

                }
                else
                {
                    //non-EDI
                    if (thisItem.getData() instanceof Field)
                    {
                        count++;
                        if (thisItem == selectedItem)
                        {
                            break;
                        }
                    }
                }
            }
            
        }
        //for EDI the number is one less, unless the parent is a field group loop
        if (OutboundController.isEDI()  && !(selectedItem.getParentItem().getData() instanceof FieldGroupLoop))
        {

            return ""  +  (count-1);
        }
        else
        {
            return "" + count;
        }
    }

   
    /**
     * Start position, counting from 1, is 1 plus the lengths of the sibling fields before the
     * selected one. Example: earlier lengths 5 and 3 give "9". A null length counts as 0. A
     * non-numeric length throws NumberFormatException.
     */
    private String calculateBegin()
    {
        int count = 1;
        Tree tree = OutboundController.getCurrentTargetTree();
        TreeItem[] items = tree.getSelection();   
        TreeItem selectedItem = items[0];
        if (selectedItem.getData() instanceof Field)
        {
            TreeItem parentItem = selectedItem.getParentItem();
            TreeItem[] children = parentItem.getItems();
            for(TreeItem thisItem : children)
            {
                if (thisItem.getData() instanceof Field)
                {
                    //stop before adding the selected field's own length
                    if (thisItem == selectedItem)
                    {
                        break;
                    }
                    Field thisField = (Field)thisItem.getData();
                    String length = thisField.getLength() != null ? thisField.getLength() : "0";
                    //skip fields with no length
                    if (!length.equals(""))
                    {
                        count += Integer.parseInt(length);
                    }
                }
            }
        }
        return "" + count;
    }
    
    /**
     * End position includes the last character. Example: begin 9 with length 4 gives 12. Both
     * boxes blank give -1. Any parse failure gives "0".
     */
    private String calculateEnd()
    {
        try
        {
        String length = !"".equals(txtLength.getText()) ? txtLength.getText() : "0";
        String begin = !"".equals(txtBeginPosition.getText()) ? txtBeginPosition.getText() : "0";
        return ""  + (Integer.parseInt(begin) + Integer.parseInt(length) -1);
        }
        catch(Exception e)
        {
            
        }
        return "0";
    }
    
    /**
     * Only acts while the combo exists and is not disposed.
     */
    private void saveEncodingOverrideSelection() 
    {
        if (cmbEncodingOverride != null && !cmbEncodingOverride.isDisposed())
        {
            String encoding = cmbEncodingOverride.getText();
            //cmbEncodingOverride contains localized values, get GUI Key
            encoding = LocalizedText.getGUIKey(encoding);
            // "SELECT" means no override, so null is stored.
            if (encoding.equals("SELECT"))
            {
                field.setEncodingOverride(null);
            }
            else
            {
                field.setEncodingOverride(encoding);
            }
            // Bypass controls are hidden before the type composite is rebuilt, so a composite that
            // shows them is not undone.
            hideByPassValidation();
            
            // Only constants keep a repeat count; every other encoding is forced back to 1.
            if (!"CONSTANT".equals(encoding))
            {
                field.setRepeat(1);
            }
            
            if ("ALPHA".equals(encoding))
            {
                createFieldTypeAlphaComposite();
            }
            else if ("DATE".equals(encoding))
            {
                createFieldTypeDateComposite();
            }
            else if ("INTEGER".equals(encoding))
            {
                createFieldTypeIntegerComposite();
            }
            else if ("FLOAT".equals(encoding))
            {
                createFieldTypeFloatComposite();
            }
            else if ("CONSTANT".equals(encoding))
            {
                createFieldTypeConstantComposite();
            }
            else if ("PACKED_INT".equals(encoding) || "ZONED_INT".equals(encoding))
            {
                createFieldTypePackedIntComposite();
            }
            else if ("BIT_FLAG".equals(encoding))
            {
                createFieldTypeBitFlagComposite();
            }
        }
    }
    
    /**
     * A null override leaves the combo as it is.
     */
    private void loadEncodingOverrideSelection()
    {
        String encoding = field.getEncodingOverride();
        if (encoding != null && cmbEncodingOverride != null && !cmbEncodingOverride.isDisposed())
        {
            cmbEncodingOverride.setText(LocalizedText.getLocalizedString(encoding));
        }
        
    }
    
    private void saveFieldTypeSelection()
    {
        //Save the field type
        String fieldType = FieldType.getFieldTypeFromLocalizedType(cmbFieldType.getText());
        // Choosing the placeholder clears the type and the mapping flag, then refreshes the tree
        // icon and the mapped percentage to match.
        if (LocalizedText.getLocalizedString("SELECT")
                .equals(fieldType))
        {
            field.setFieldType(null);
            field.setHasMapping(false);
            OutboundController.setIcon(field, this.selectedTreeItem,
                    OutboundController.isHeader(), OutboundController.isTrailer());
            OutboundController.calcPercentMapped();
        }
        else
        {
            field.setFieldType(fieldType);
        }
        // dds is refreshed before the composite swap.
        if (dds != null)
        {
            dds.populate();
        }
        
        //swap in the composite that matches the chosen field type
        hideByPassValidation();
        
        // Only constants keep a repeat count; every other type is forced back to 1.
        if (!"CONSTANT".equals(fieldType))
        {
            field.setRepeat(1);
        }
        
        if ("ALPHA".equals(fieldType))
        {
            createFieldTypeAlphaComposite();
        }
        else if ("DATE".equals(fieldType))
        {
            createFieldTypeDateComposite();
        }
        else if ("INTEGER".equals(fieldType))
        {
            createFieldTypeIntegerComposite();
        }
        else if ("FLOAT".equals(fieldType))
        {
            createFieldTypeFloatComposite();
        }
        else if ("CONSTANT".equals(fieldType))
        {
            createFieldTypeConstantComposite();
        }
        else if ("PACKED_INT".equals(fieldType) || "ZONED_INT".equals(fieldType))
        {
            createFieldTypePackedIntComposite();
        }
        else if ("BIT_FLAG".equals(fieldType))
        {
            createFieldTypeBitFlagComposite();
        }

        //reset the range type choices for the new field type
        if (cmbRangeType != null && !cmbRangeType.isDisposed())
        {
            String rangeTypes[] = 
                    DataValidator.getLocalizedFieldRangeTypes();
            // "DATE_RANGE" is offered only for date fields.
            if (!"DATE".equals(fieldType))
            {
                //remove the date range type if field is not a date field
                rangeTypes = Utils.removeFromArray(rangeTypes, LocalizedText.getLocalizedString("DATE_RANGE"));
            }
            cmbRangeType.setItems(rangeTypes);
            // The placeholder is put first and selected, so changing the type resets the range
            // type shown. setDataValidationProperties then shows the controls for the field's
            // stored range type.
            cmbRangeType.add( LocalizedText.getLocalizedString("SELECT"), 0);
            cmbRangeType.setText(cmbRangeType.getItem(0));
            setDataValidationProperties();
        }
    }

    /**
     * Loads the field type Combo selection from the field backend object
     */
    private void loadFieldTypeSelection()
    {
        // With no stored type, the first combo item is shown. In this case the fieldType compared
        // below is that item's text, not a type key.
        String fieldType = field.getFieldType() != null ? field.getFieldType() : "";
        
        if (fieldType.equals(""))
        {
           fieldType = cmbFieldType.getItem(0);
           cmbFieldType.setText(fieldType);
        }
        else
        {
            cmbFieldType.setText(
                FieldType.getLocalizedTypeFromFieldType(fieldType));
        }
        // Unlike the save path, validation controls are not refreshed here.
        if (cmbRangeType != null && !cmbRangeType.isDisposed())
        {
            String rangeTypes[] = DataValidator.getLocalizedFieldRangeTypes();
            if (!"DATE".equals(fieldType))
            {
                //remove the date range type if field is not a date field
                rangeTypes = Utils.removeFromArray(rangeTypes, LocalizedText.getLocalizedString("DATE_RANGE"));
            }
            cmbRangeType.setItems(rangeTypes);
            cmbRangeType.add( LocalizedText.getLocalizedString("SELECT"), 0);
            cmbRangeType.setText(cmbRangeType.getItem(0));
        }
    }
}
