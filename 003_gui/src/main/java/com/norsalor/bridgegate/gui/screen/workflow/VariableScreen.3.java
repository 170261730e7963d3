package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

public class VariableScreen extends WorkflowScreenBase
{
   VariableList variableList;
   TreeItem lastSelectedVariableItem;

   ViewForm fieldTypeViewForm;
   Label lblFieldType;
   public Combo cmbFieldType;

   /**
    * These flags are filled by the determineIfPrecedingAction methods, which scan the variables
    * listed before the selected one.
    */
   boolean precedingActionUsesDate = false;
   boolean precedingActionUsesNumerics = false;
   boolean precedingActionUsesConcat = false;
   boolean precedingActionUsesBitFlag = false;

   ViewForm variableActionViewForm;

   private void createVariableActionDateDifferenceComposite()
   {
      // The ViewForm shows one content at a time, so the previous panel is disposed before its
      // replacement is built. The isDisposed check stops a second dispose of a panel that is
      // already gone.
      final Composite oldComposite = (Composite)variableActionViewForm.getContent();
      if((oldComposite != null) && !oldComposite.isDisposed())
         oldComposite.dispose();

      final Composite variableActionComposite = new Composite(variableActionViewForm,SWT.NONE);
      variableActionComposite.setLayout(new FormLayout());

      lblFieldType = new Label(variableActionComposite, SWT.NONE);
      lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));

      cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
      cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
      cmbFieldType.addListener(SWT.Selection, new Listener() {
         public void handleEvent(final Event event)
         { saveFieldTypeForDateDiffSelection(); } });

      //  a date difference offers no alpha or bit flag types, and no float after a date
      try
      {
         // Combo.remove(String) throws IllegalArgumentException when the text is not in the list.
         // The empty catch swallows it, but the first missing entry also skips every removal after
         // it.
         cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
         cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
         // FLOAT is taken out only when an earlier variable in the list has the DATE field type.
         // The flag must be refreshed before this method runs.
         if(precedingActionUsesDate)
            cmbFieldType.remove(LocalizedText.getLocalizedString("FLOAT"));
      }
      catch(Exception ex)
      {
      }

      fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);

      FormData data = new FormData();
      data.top = new FormAttachment(0,0);
      data.left = new FormAttachment(0,10);
      lblFieldType.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(0,0);
      // The combo starts 145 pixels from the left edge, leaving room for the label, and stretches
      // to 10 pixels short of the right edge.
      data.left = new FormAttachment(0,145);
      data.right = new FormAttachment(100,-10);
      cmbFieldType.setLayoutData(data);

      data = new FormData();
      // The sub-panel area sits 8 pixels below the label and fills the rest of the panel.
      data.top = new FormAttachment(lblFieldType,8);
      data.left = new FormAttachment(0,0);
      data.right = new FormAttachment(100,0);
      data.bottom = new FormAttachment(100,0);
      fieldTypeViewForm.setLayoutData(data);

      variableActionViewForm.setContent(variableActionComposite);
      // Styles are applied to the new panel after it is installed, but before the field-type
      // sub-panel is built by the save call below.
      Utils.changeStyles(variableActionComposite);

      Variable var = (Variable)lastSelectedVariableItem.getData();
      HashMap fieldMap = var.getFieldMap();
      String fieldType = (String)fieldMap.get("FIELDTYPE");
      if(fieldType == null)
      {
         // With no stored type, the first entry left after the removals becomes the default and is
         // written to the map straight away. The map keeps the internal type, not the localized
         // text.
         cmbFieldType.select(0);
         fieldType = cmbFieldType.getText();
         fieldMap.put("FIELDTYPE",FieldType.getFieldTypeFromLocalizedType(fieldType));
      }
      // The map holds internal type names, so the value is converted back to its localized label
      // before it is shown in the read-only combo.
      cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
      // This call runs once up front, so the field-type sub-panel matches the stored type before
      // any selection event fires.
      saveFieldTypeForDateDiffSelection();
   }

   private void createVariableActionMultiplyComposite()
   {
      final Composite oldComposite = (Composite)variableActionViewForm.getContent();
      if((oldComposite != null) && !oldComposite.isDisposed())
         oldComposite.dispose();

      final Composite variableActionComposite = new Composite(variableActionViewForm,SWT.NONE);
      variableActionComposite.setLayout(new FormLayout());

      lblFieldType = new Label(variableActionComposite, SWT.NONE);
      lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));

      cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
      cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
      cmbFieldType.addListener(SWT.Selection, new Listener() {
         public void handleEvent(final Event event)
         { saveFieldTypeSelection(); } });

      //  a multiply offers no alpha, date or bit flag types
      try
      {
         cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
         cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
         cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
      }
      catch(Exception ex)
      {
      }

      fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);

      FormData data = new FormData();
      data.top = new FormAttachment(0,0);
      data.left = new FormAttachment(0,10);
      lblFieldType.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(0,0);
      data.left = new FormAttachment(0,145);
      data.right = new FormAttachment(100,-10);
      cmbFieldType.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(lblFieldType,8);
      data.left = new FormAttachment(0,0);
      data.right = new FormAttachment(100,0);
      data.bottom = new FormAttachment(100,0);
      fieldTypeViewForm.setLayoutData(data);

      variableActionViewForm.setContent(variableActionComposite);
      Utils.changeStyles(variableActionComposite);

      Variable var = (Variable)lastSelectedVariableItem.getData();
      HashMap fieldMap = var.getFieldMap();
      String fieldType = (String)fieldMap.get("FIELDTYPE");
      if(fieldType == null)
      {
         cmbFieldType.select(0);
         fieldType = cmbFieldType.getText();
         fieldMap.put("FIELDTYPE",FieldType.getFieldTypeFromLocalizedType(fieldType));
      }
      cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
      // This also runs up front, so the sub-panel and the map agree with the combo as soon as the
      // panel opens.
      saveFieldTypeSelection();
   }

   private void createVariableActionDivideComposite()
   {
      final Composite oldComposite = (Composite)variableActionViewForm.getContent();
      if((oldComposite != null) && !oldComposite.isDisposed())
         oldComposite.dispose();

      final Composite variableActionComposite = new Composite(variableActionViewForm,SWT.NONE);
      variableActionComposite.setLayout(new FormLayout());

      lblFieldType = new Label(variableActionComposite, SWT.NONE);
      lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));

      cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
      cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
      cmbFieldType.addListener(SWT.Selection, new Listener() {
         public void handleEvent(final Event event)
         { saveFieldTypeSelection(); } });

      //  a divide offers no alpha, date or bit flag types
      try
      {
         cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
         cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
         cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
      }
      catch(Exception ex)
      {
      }

      fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);

      FormData data = new FormData();
      data.top = new FormAttachment(0,0);
      data.left = new FormAttachment(0,10);
      lblFieldType.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(0,0);
      data.left = new FormAttachment(0,145);
      data.right = new FormAttachment(100,-10);
      cmbFieldType.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(lblFieldType,8);
      data.left = new FormAttachment(0,0);
      data.right = new FormAttachment(100,0);
      data.bottom = new FormAttachment(100,0);
      fieldTypeViewForm.setLayoutData(data);

      variableActionViewForm.setContent(variableActionComposite);
      Utils.changeStyles(variableActionComposite);

      Variable var = (Variable)lastSelectedVariableItem.getData();
      HashMap fieldMap = var.getFieldMap();
      String fieldType = (String)fieldMap.get("FIELDTYPE");
      if(fieldType == null)
      {
         cmbFieldType.select(0);
         fieldType = cmbFieldType.getText();
         fieldMap.put("FIELDTYPE",FieldType.getFieldTypeFromLocalizedType(fieldType));
      }
      cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
      saveFieldTypeSelection();
   }

   private void determineIfPrecedingActionUsesDate()
   {
      // The flag is reset first, so a stale true from an earlier selection cannot survive a scan
      // that finds nothing.
      precedingActionUsesDate = false;

      Variable var = (Variable)lastSelectedVariableItem.getData();
      int myIdx = 0;
      int i = 0;
      // Variables are matched by identity, not by equals. If the selected variable is not in the
      // list, myIdx stays 0 and nothing counts as preceding.
      for(i = 0; i < variableList.size(); i++)
      {
         Variable thisVar = (Variable)variableList.get(i);
         if(thisVar == var)
         {
            myIdx = i;
            break;
         }
      }

      // Only variables before the selected one are checked. The first match ends the scan.
      for(i = 0; i < myIdx; i++)
      {
         Variable precedingVar = (Variable)variableList.get(i);
         HashMap precedingFieldMap = precedingVar.getFieldMap();

         String fieldType = (String)precedingFieldMap.get("FIELDTYPE");
         if("DATE".equals(fieldType))
         {
            precedingActionUsesDate = true;
            break;
         }
      }
   }

   private void determineIfPrecedingActionUsesBitFlag()
   {
      precedingActionUsesBitFlag = false;

      Variable var = (Variable)lastSelectedVariableItem.getData();
      int myIdx = 0;
      int i = 0;
      for(i = 0; i < variableList.size(); i++)
      {
         Variable thisVar = (Variable)variableList.get(i);
         if(thisVar == var)
         {
            myIdx = i;
            break;
         }
      }

      for(i = 0; i < myIdx; i++)
      {
         Variable precedingVar = (Variable)variableList.get(i);
         HashMap precedingFieldMap = precedingVar.getFieldMap();

         String fieldType = (String)precedingFieldMap.get("FIELDTYPE");
         if("BIT_FLAG".equals(fieldType))
         {
            precedingActionUsesBitFlag = true;
            break;
         }
      }
   }

   private void determineIfPrecedingActionUsesConcat()
   {
      precedingActionUsesConcat = false;

      Variable var = (Variable)lastSelectedVariableItem.getData();
      int myIdx = 0;
      int i = 0;
      for(i = 0; i < variableList.size(); i++)
      {
         Variable thisVar = (Variable)variableList.get(i);
         if(thisVar == var)
         {
            myIdx = i;
            break;
         }
      }

      for(i = 0; i < myIdx; i++)
      {
         Variable precedingVar = (Variable)variableList.get(i);
         HashMap precedingFieldMap = precedingVar.getFieldMap();

         String action = (String)precedingFieldMap.get("ACTION");
         // This checks the ACTION entry, not FIELDTYPE, unlike the other scans.
         if("CONCATENATE".equals(action))
         {
            precedingActionUsesConcat = true;
            break;
         }
      }
   }

   private void determineIfPrecedingActionUsesNumerics()
   {
      precedingActionUsesNumerics = false;

      Variable var = (Variable)lastSelectedVariableItem.getData();
      int myIdx = 0;
      int i = 0;
      for(i = 0; i < variableList.size(); i++)
      {
         Variable thisVar = (Variable)variableList.get(i);
         if(thisVar == var)
         {
            myIdx = i;
            break;
         }
      }

      for(i = 0; i < myIdx; i++)
      {
         Variable precedingVar = (Variable)variableList.get(i);
         HashMap precedingFieldMap = precedingVar.getFieldMap();

         String fieldType = (String)precedingFieldMap.get("FIELDTYPE");
         // Both INTEGER and FLOAT count as numeric. Either one sets the flag.
         if("INTEGER".equals(fieldType))
         {
            precedingActionUsesNumerics = true;
            break;
         }

         if("FLOAT".equals(fieldType))
         {
            precedingActionUsesNumerics = true;
            break;
         }
      }
   }

   private int determineVariableActionIndex()
   {
      Variable var = (Variable)lastSelectedVariableItem.getData();
      int myIdx = 0;
      for(int i = 0; i < variableList.size(); i++)
      {
         Variable thisVar = (Variable)variableList.get(i);
         if(thisVar == var)
         {
            myIdx = i;
            break;
         }
      }
      // Returns 0 both for the first variable and for a variable that is not found in the list.
      return myIdx;
   }

   private void saveFieldTypeSelection()
   {
      try
      {
         // The combo listener can fire with no variable selected. In that case the method returns
         // before it touches any map.
         if(lastSelectedVariableItem == null)
            return;

         Variable var = (Variable)lastSelectedVariableItem.getData();
         HashMap fieldMap = var.getFieldMap();

         String fieldType = cmbFieldType.getText();
         fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
         fieldMap.put("FIELDTYPE",fieldType);
         // A stored bit position is dropped on every type save, even when BIT_FLAG is chosen
         // again. The bit flag panel starts without one.
         fieldMap.remove("BIT_POSITION");
         // Only this path clears the date interval. The date difference path leaves it as it is.
         clearDateIntervalWhenNotAppropriate();
         // Types that match no branch keep the old sub-panel; nothing is rebuilt for them.
         if("ALPHA".equals(fieldType))
            createFieldTypeAlphaComposite();
         else if("DATE".equals(fieldType))
            createFieldTypeDateComposite();
         else if("INTEGER".equals(fieldType))
            createFieldTypeIntegerComposite();
         else if("FLOAT".equals(fieldType))
            createFieldTypeFloatComposite();
         else if("CONSTANT".equals(fieldType))
            createFieldTypeConstantComposite();
         else if("PACKED_INT".equals(fieldType) || "ZONED_INT".equals(fieldType))
            createFieldTypePackedIntComposite();
         else if("BIT_FLAG".equals(fieldType))
            createFieldTypeBitFlagComposite();
      }
      catch(Throwable t)
      {
         // Catching Throwable keeps a failure in panel building from escaping the SWT listener.
         // The error is only printed.
         t.printStackTrace();
      }
   }

   private void saveFieldTypeForDateDiffSelection()
   {
      try
      {
         if(lastSelectedVariableItem == null)
            return;

         Variable var = (Variable)lastSelectedVariableItem.getData();
         HashMap fieldMap = var.getFieldMap();

         String fieldType = cmbFieldType.getText();
         fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
         fieldMap.put("FIELDTYPE",fieldType);
         fieldMap.remove("BIT_POSITION");
         if("ALPHA".equals(fieldType))
            createFieldTypeAlphaComposite();
         else if("DATE".equals(fieldType))
            createFieldTypeForDateDiffComposite();
         else if("INTEGER".equals(fieldType))
            createFieldTypeIntegerComposite();
         else if("FLOAT".equals(fieldType))
            createFieldTypeFloatComposite();
         else if("CONSTANT".equals(fieldType))
            createFieldTypeConstantComposite();
         else if("PACKED_INT".equals(fieldType) || "ZONED_INT".equals(fieldType))
            createFieldTypePackedIntComposite();
         else if("BIT_FLAG".equals(fieldType))
            createFieldTypeBitFlagComposite();
      }
      catch(Throwable t)
      {
         t.printStackTrace();
      }
   }
}
