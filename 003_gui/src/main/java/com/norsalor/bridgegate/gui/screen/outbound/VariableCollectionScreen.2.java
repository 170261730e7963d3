package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Field;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Outbound Screen for Variable Collection settings.
 */
public class VariableCollectionScreen extends OutboundScreenBase {

    /**
     * Tree item whose Variable the controls read and write. saveFieldTypeSelection and the
     * attribute/repeating setters do nothing while it is null, but the create and determine
     * methods dereference it without a check.
     */
    TreeItem lastSelectedVariableItem;
    VariableList variableList;

    // The SWT widgets.
    Label lblFieldType;
    Label lblIndex;

    public Button btnIndex;

    public Combo cmbFieldType;

    public Combo cmbIndex;

    boolean precedingActionUsesDate = false;
    boolean precedingActionUsesNumerics = false;

    boolean precedingActionUsesConcat = false;

    boolean precedingActionUsesBitFlag = false;

    ViewForm variableActionViewForm;
    ViewForm fieldTypeViewForm;

    private void createVariableActionSubtractComposite() {

        // Only one action composite lives in the view form at a time. The previous one is disposed
        // before the replacement is built, and its child widgets go with it.
        Composite oldComposite = (Composite) variableActionViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        // These action panels use an index combo, never the index button.
        lblIndex.setVisible(true);
        cmbIndex.setVisible(true);
        btnIndex.setVisible(false);

        Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);

        variableActionComposite.setLayout(new FormLayout());

        lblFieldType = new Label(variableActionComposite, SWT.NONE);
        lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));

        cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);

        cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());

        cmbFieldType.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveFieldTypeSelection();
            }
        });

        // Any exception from these removals is swallowed so the panel still builds. If a localized
        // name is not in the list, the remaining removals in the block are skipped.
        try {
            cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
            cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
            cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));

            // FLOAT is also withheld when an earlier variable in the list is a DATE.
            // determineIfPrecedingActionUsesDate must have run first, or this reads a stale flag.
            if (precedingActionUsesDate) {
                cmbFieldType.remove(LocalizedText.getLocalizedString("FLOAT"));
            }

        } catch (Exception e) {

        }


        // FormData controls.
        fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);

        // The label sits 10 px from the left. The combo starts at a fixed 145 px and stretches to
        // 10 px short of the right edge, so the two line up as columns.
        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblFieldType.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);

        cmbFieldType.setLayoutData(data);

        // The nested view form sits 8 px below the label and fills the rest of the composite. This
        // is where the type-specific panel is placed.
        data = new FormData();
        data.top = new FormAttachment(lblFieldType, 8);
        data.left = new FormAttachment(0, 0);

        data.right = new FormAttachment(100, 0);
        data.bottom = new FormAttachment(100, 0);

        fieldTypeViewForm.setLayoutData(data);


        // Content is set before the field type is restored, because saveFieldTypeSelection builds
        // into fieldTypeViewForm, which must already be attached.
        variableActionViewForm.setContent(variableActionComposite);


         /* Begin inner-composite for field type-specific props */


        // Set the selected field type to display on the viewform.


        Variable var = (Variable) lastSelectedVariableItem.getData();
        // The field map is the Variable's own map, so the puts and removes below change the stored
        // variable rather than a copy.
        HashMap fieldMap = var.getFieldMap();

        String fieldType = (String) fieldMap.get("FIELDTYPE");

        // A variable with no stored type gets the first entry left in the trimmed combo, and that
        // default is written back to the map at once as the non-localized type name.
        if (fieldType == null) {
            cmbFieldType.select(0);
            fieldType = cmbFieldType.getText();

            fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
        }

        // The combo holds localized names while the map holds non-localized type keys, so the
        // stored value is converted before it is shown.
        cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));

        // Called directly because setText does not fire SWT.Selection. This rebuilds the
        // type-specific panel and refreshes the tree item text for the current type.
        saveFieldTypeSelection();

        /* End inner-composite for field type-specific props */

        Utils.changeStyles(variableActionComposite);
    }

    /**
     * Builds the field type panel for a date difference action. ALPHA, DATE and BIT_FLAG are
     * hidden, and FLOAT is also hidden when an earlier variable is a DATE.
     */
    private void createVariableActionDateDifferenceComposite() {

        Composite oldComposite = (Composite) variableActionViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        lblIndex.setVisible(true);
        cmbIndex.setVisible(true);
        btnIndex.setVisible(false);

        Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
        variableActionComposite.setLayout(new FormLayout());

        lblFieldType = new Label(variableActionComposite, SWT.NONE);
        lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));

        cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);

        cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());

        cmbFieldType.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveFieldTypeSelection();
            }
        });

        try {
            cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
            cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
            cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
            // Same FLOAT rule as in the subtract panel. It depends on precedingActionUsesDate
            // being current.
            if (precedingActionUsesDate) {
                cmbFieldType.remove(LocalizedText.getLocalizedString("FLOAT"));
            }

        } catch (Exception e) {

        }


        // FormData controls.
        fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblFieldType.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);

        cmbFieldType.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFieldType, 8);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);

        data.bottom = new FormAttachment(100, 0);

        fieldTypeViewForm.setLayoutData(data);

        variableActionViewForm.setContent(variableActionComposite);


        /* Begin inner-composite for field type-specific props */


        // Set the selected field type to display on the viewform.


        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        String fieldType = (String) fieldMap.get("FIELDTYPE");

        if (fieldType == null) {
            cmbFieldType.select(0);
            fieldType = cmbFieldType.getText();

            fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
        }

        cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));

        saveFieldTypeSelection();

        /* End inner-composite for field type-specific props */

        Utils.changeStyles(variableActionComposite);
    }

    /**
     * Builds the field type panel for a multiply action. ALPHA, DATE and BIT_FLAG are hidden, and
     * FLOAT stays available whatever precedes it.
     */
    private void createVariableActionMultiplyComposite() {

        Composite oldComposite = (Composite) variableActionViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        lblIndex.setVisible(true);
        cmbIndex.setVisible(true);
        btnIndex.setVisible(false);

        Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
        variableActionComposite.setLayout(new FormLayout());

        lblFieldType = new Label(variableActionComposite, SWT.NONE);
        lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));

        cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);

        cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());

        cmbFieldType.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveFieldTypeSelection();
            }
        });

        try {
            cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
            cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
            cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
        } catch (Exception e) {

        }


        // FormData controls.
        fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblFieldType.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);

        cmbFieldType.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFieldType, 8);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);

        data.bottom = new FormAttachment(100, 0);

        fieldTypeViewForm.setLayoutData(data);

        variableActionViewForm.setContent(variableActionComposite);


        /* Begin inner-composite for field type-specific props */


        // Set the selected field type to display on the viewform.


        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        String fieldType = (String) fieldMap.get("FIELDTYPE");

        if (fieldType == null) {
            cmbFieldType.select(0);
            fieldType = cmbFieldType.getText();

            fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
        }

        cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));

        saveFieldTypeSelection();

        /* End inner-composite for field type-specific props */

        Utils.changeStyles(variableActionComposite);
    }

    /**
     * Builds the field type panel for a divide action, with the same type list as multiply.
     */
    private void createVariableActionDivideComposite() {


        Composite oldComposite = (Composite) variableActionViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        lblIndex.setVisible(true);
        cmbIndex.setVisible(true);
        btnIndex.setVisible(false);

        Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
        variableActionComposite.setLayout(new FormLayout());

        lblFieldType = new Label(variableActionComposite, SWT.NONE);
        lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));

        cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);

        cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());

        cmbFieldType.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveFieldTypeSelection();
            }
        });

        try {
            cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
            cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
            cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
        } catch (Exception e) {

        }


        // FormData controls.
        fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblFieldType.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);

        cmbFieldType.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFieldType, 8);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);

        data.bottom = new FormAttachment(100, 0);

        fieldTypeViewForm.setLayoutData(data);

        variableActionViewForm.setContent(variableActionComposite);


        /* Begin inner-composite for field type-specific props */


        // Set the selected field type to display on the viewform.


        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        String fieldType = (String) fieldMap.get("FIELDTYPE");

        if (fieldType == null) {
            cmbFieldType.select(0);
            fieldType = cmbFieldType.getText();

            fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
        }

        cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));

        saveFieldTypeSelection();

        /* End inner-composite for field type-specific props */

        Utils.changeStyles(variableActionComposite);
    }

    /**
     * Sets precedingActionUsesDate when any variable before the selected one is typed DATE. The
     * flag is reset first, so a false result is never left over from an earlier selection.
     */
    private void determineIfPrecedingActionUsesDate() {

        precedingActionUsesDate = false;

        Variable var = (Variable) lastSelectedVariableItem.getData();

        // If the selected variable is not found by identity, myIdx stays 0. The scan below then
        // checks nothing and the flag stays false.
        int myIdx = 0;

        // Find the position of the selected variable in the list

        for (int i = 0; i < variableList.size(); i++) {

            Variable thisVar = (Variable) variableList.get(i);

            if (thisVar == var) {
                myIdx = i;
                break;
            }
        }

        // Only variables strictly before the selected one are checked, so the variable's own type
        // never counts.
        for (int i = 0; i < myIdx; i++) {

            Variable precedingVar = (Variable) variableList.get(i);

            HashMap precedingFieldMap = precedingVar.getFieldMap();

            String fieldType = (String) precedingFieldMap.get("FIELDTYPE");

            if ("DATE".equals(fieldType)) {
                precedingActionUsesDate = true;
                break;
            }
        }

    }

    /**
     * Same scan as determineIfPrecedingActionUsesDate, but it looks for a BIT_FLAG type.
     */
    private void determineIfPrecedingActionUsesBitFlag() {

        precedingActionUsesBitFlag = false;

        Variable var = (Variable) lastSelectedVariableItem.getData();

        int myIdx = 0;

        // Find the position of the selected variable in the list

        for (int i = 0; i < variableList.size(); i++) {

            Variable thisVar = (Variable) variableList.get(i);

            if (thisVar == var) {
                myIdx = i;
                break;
            }
        }

        for (int i = 0; i < myIdx; i++) {

            Variable precedingVar = (Variable) variableList.get(i);

            HashMap precedingFieldMap = precedingVar.getFieldMap();

            String fieldType = (String) precedingFieldMap.get("FIELDTYPE");

            if ("BIT_FLAG".equals(fieldType)) {
                precedingActionUsesBitFlag = true;
                break;
            }
        }

    }

    /**
     * This scan tests the ACTION key for CONCATENATE rather than the field type.
     */
    private void determineIfPrecedingActionUsesConcat() {

        precedingActionUsesConcat = false;

        Variable var = (Variable) lastSelectedVariableItem.getData();

        int myIdx = 0;

        // Find the position of the selected variable in the list

        for (int i = 0; i < variableList.size(); i++) {

            Variable thisVar = (Variable) variableList.get(i);

            if (thisVar == var) {
                myIdx = i;
                break;
            }
        }

        for (int i = 0; i < myIdx; i++) {

            Variable precedingVar = (Variable) variableList.get(i);

            HashMap precedingFieldMap = precedingVar.getFieldMap();

            String action = (String) precedingFieldMap.get("ACTION");

            if ("CONCATENATE".equals(action)) {
                precedingActionUsesConcat = true;
                break;
            }
        }

    }

    /**
     * True when any earlier variable is typed INTEGER or FLOAT.
     */
    private void determineIfPrecedingActionUsesNumerics() {

        precedingActionUsesNumerics = false;

        Variable var = (Variable) lastSelectedVariableItem.getData();

        int myIdx = 0;

        // Find the position of the selected variable in the list

        for (int i = 0; i < variableList.size(); i++) {

            Variable thisVar = (Variable) variableList.get(i);

            if (thisVar == var) {
                myIdx = i;
                break;
            }
        }

        for (int i = 0; i < myIdx; i++) {

            Variable precedingVar = (Variable) variableList.get(i);

            HashMap precedingFieldMap = precedingVar.getFieldMap();

            String fieldType = (String) precedingFieldMap.get("FIELDTYPE");

            if ("INTEGER".equals(fieldType)) {
                precedingActionUsesNumerics = true;
                break;
            } else if ("FLOAT".equals(fieldType)) {
                precedingActionUsesNumerics = true;
                break;
            }
        }


    }

    /**
     * Returns the position of the selected variable in variableList by identity. It also returns 0
     * when the variable is absent, which cannot be told apart from the first position.
     */
    private int determineVariableActionIndex() {

        Variable var = (Variable) lastSelectedVariableItem.getData();

        int myIdx = 0;

        // Returns the index of the selected variable action

        for (int i = 0; i < variableList.size(); i++) {

            Variable thisVar = (Variable) variableList.get(i);

            if (thisVar == var) {
                myIdx = i;
                break;
            }
        }

        return myIdx;
    }

    /**
     * Records whether the inbound source is an XML attribute. The key is removed rather than set
     * false, so only its presence carries meaning.
     */
    private void setMappedFromInboundXMLAttributeProperties(Field inboundField) {

        if (lastSelectedVariableItem != null) {
            Variable var = (Variable) lastSelectedVariableItem.getData();

            HashMap fieldMap = var.getFieldMap();

            if (inboundField.isAttribute()) {
                fieldMap.put("MAPPED_FROM_XML_ATTRIBUTE", "TRUE");
            } else {
                fieldMap.remove("MAPPED_FROM_XML_ATTRIBUTE");
            }
        }
    }

    /**
     * Repeating-field marking applies only for a MULTI_DELIMITED inbound dependency. Otherwise any
     * existing key is left as it is.
     */
    private void setInboundRepeatingFieldProperties(Field inboundField) {

        if (OutboundController.isInboundDependencyMULTI_DELIMITED()
                && lastSelectedVariableItem != null) {

            Variable var = (Variable) lastSelectedVariableItem.getData();

            HashMap fieldMap = var.getFieldMap();

            if (inboundField.isRepeatingField()) {
                fieldMap.put("SOURCE_REPEATING_FIELD", "TRUE");
            } else {
                fieldMap.remove("SOURCE_REPEATING_FIELD");
            }
        }
    }

    /**
     * Writes the combo's type into the field map, then rebuilds the matching type-specific panel.
     * Any failure is printed and not rethrown, and the scroll bars are resized even on failure.
     */
    private void saveFieldTypeSelection() {

        try {

            if (lastSelectedVariableItem == null) {
                return;
            }

            Variable var = (Variable) lastSelectedVariableItem.getData();

            HashMap fieldMap = var.getFieldMap();

            String fieldType = cmbFieldType.getText(); // Localized field type

            // The localized SELECT entry means no type, so the key is removed. fieldType then
            // keeps the localized text, matches no branch below, and no type panel is built.
            if (LocalizedText.getLocalizedString("SELECT").equals(fieldType)) {
                fieldMap.remove("FIELDTYPE");
            } else {

                fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
                // Not localized
                fieldMap.put("FIELDTYPE", fieldType);
            }

            // BIT_POSITION is cleared on every save, including re-saving the same type, so a bit
            // flag position never survives a type change.
            fieldMap.remove("BIT_POSITION");

            if ("ALPHA".equals(fieldType)) {
                createFieldTypeAlphaComposite();
            } else if ("DATE".equals(fieldType)) {
                createFieldTypeDateComposite();
            } else if ("INTEGER".equals(fieldType)) {
                createFieldTypeIntegerComposite();
            } else if ("FLOAT".equals(fieldType)) {
                createFieldTypeFloatComposite();
            } else if ("CONSTANT".equals(fieldType)) {
                createFieldTypeConstantComposite();
            } else if ("PACKED_INT".equals(fieldType) ||
                       "ZONED_INT".equals(fieldType)) {
                createFieldTypePackedIntComposite();
            } else if ("BIT_FLAG".equals(fieldType)) {
                createFieldTypeBitFlagComposite();
            }

            // The tree label is refreshed after the map update so it shows the new type.
            lastSelectedVariableItem.setText(var.getDisplayString());

        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            resizeScrollBars();
        }
    }

}
