/*
 * Base class for inbound template screens that turns the selected tree item into either a field
 * group or a single field when the user picks an HL7 data type in a combo.
 * saveHL7DataTypeSelectionFocusLost looks up the type's components and element through the HL7
 * repository accessor. When components exist, it builds a FieldGroup, fills it with
 * addElementsToField and mirrors it into child tree items with processFieldList. Otherwise it
 * builds a Field. Either branch replaces the tree item's data, text and image and then reselects
 * it through InboundController. refresh repopulates the data depot screen once one is set.
 */
package com.norsalor.bridgegate.gui.screen.inbound;

import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.screen.template.DataDepotScreen;
import com.norsalor.bridgegate.importUtils.dr.RepositoryException;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7DataStructureComponents;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7DocRepAccessor;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.GeneralUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.TreeItem;

public abstract class InboundScreenBase {

    /**
     * refresh does nothing while this is null.
     */
    DataDepotScreen dds = null;

    public void refresh() {
        if (dds != null) dds.populate();
    }

    // gets called when HL7 Data type changed...
    public void saveHL7DataTypeSelectionFocusLost(
            Combo cmbHL7DataType,
            Object selectedTemplateObject,
            TreeItem selectedTreeItem,
            HL7DocRepAccessor hl7DRAccessor) {

        // see if this includes a data type, if so, work with it
        String dataType = cmbHL7DataType.getText();
        // The null check comes first so the later calls cannot fail; null, blank text and the
        // localized SELECT or EMPTY_COMBO placeholders all count as no choice, which only clears
        // the model's data type and leaves the tree item as it is.
        if (dataType == null ||
                dataType.equals(LocalizedText.getLocalizedString("SELECT")) ||
                dataType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) ||
                dataType.trim().length() == 0) {

            // no data type selected - clear model
            if (selectedTemplateObject instanceof FieldGroup) {
                ((FieldGroup) selectedTemplateObject).setHl7DataType(null);
            } else if (selectedTemplateObject instanceof Field) {
                ((Field) selectedTemplateObject).setHl7DataType(null);
            }
        } else {
            // Any exception in this block, including repository failures, is printed and otherwise
            // dropped, so this method never throws to its caller.
            try {

                // Stays empty when the parent holds neither a Record nor a FieldGroup; it is only
                // used as the record type of the single-field branch.
                String parentStr = "";

                // find type of parent
                TreeItem parentItem = selectedTreeItem.getParentItem();
                // The selected item must have a parent item, because SWT returns null for a
                // top-level item and the call below would then throw into the catch.
                if (parentItem.getData() instanceof com.norsalor.bridgegate.Record) {
                    parentStr = ((com.norsalor.bridgegate.Record) parentItem.getData()).getRecordType();
                } else if (parentItem.getData() instanceof FieldGroup) {
                    parentStr = ((FieldGroup) parentItem.getData()).getRecordType();
                }
                // A non-empty component list decides the field group branch; the element lookup
                // supplies the length and required flag for both branches.
                List<HL7DataStructureComponents> fields = hl7DRAccessor.getFieldComponents(cmbHL7DataType.getText());
                HL7DataStructureComponents element = hl7DRAccessor.getDataElement(cmbHL7DataType.getText());
                if (fields != null && fields.size() > 0) {

                    // make field group from what we got
                    FieldGroup fg = new FieldGroup();
                    // The new group keeps the old object's name, which is taken from a group's
                    // name or a field's description.
                    if (selectedTemplateObject instanceof FieldGroup) {
                        fg.setName(((FieldGroup) selectedTemplateObject).getName());
                    } else if (selectedTemplateObject instanceof Field) {
                        fg.setName(((Field) selectedTemplateObject).getDescr());
                    }

                    if (parentItem.getData() instanceof com.norsalor.bridgegate.Record) {
                        fg.setParentRecord((com.norsalor.bridgegate.Record) parentItem.getData());
                    } else if (parentItem.getData() instanceof FieldGroup) {
                        fg.setParentRecord((FieldGroup) parentItem.getData());
                    }

                    fg.setHl7DataType(cmbHL7DataType.getText());
                    fg.setRepeatingField(false);
                    // The top-level group is marked COMPONENT, while nested groups built by
                    // addElementsToField are marked SUBCOMPONENT.
                    fg.setComponentType("COMPONENT");

                    EditRule er = new EditRule();
                    er.setRuleType("RECORD_RULE");
                    er.setMaxLength(element.getLength());
                    // Required only when the element's required/optional code is "R" or "r"; any
                    // other code, such as "O", or null gives false.
                    er.setRequired(StringUtils.equalsIgnoreCase("R", element.getReqOpt()));
                    fg.addRule(er);

                    selectedTreeItem.setData(fg);
                    // Old children are removed before processFieldList adds the new ones, so
                    // choosing a type again does not leave duplicate child items.
                    selectedTreeItem.removeAll();
                    selectedTreeItem.setText(fg.toString());
                    selectedTreeItem.setImage(ImageManager.imgFieldGroup16);

                    // This has to run before processFieldList, which builds the child tree items
                    // from the list filled here; the group name becomes the record type of its
                    // leaf fields.
                    this.addElementsToField(fg, fields, fg.getName());
                    this.processFieldList(fg, selectedTreeItem);

                    // make the tree object be currently selected
                    InboundController.getCurrentTree().setSelection(new TreeItem[]{selectedTreeItem});
                    InboundController.showTreeItem(true);

                } else {
                    // make field from what we got
                    Field f = new Field(InboundController.getSelectedInboundTemplate().getTemplate());
                    if (selectedTemplateObject instanceof FieldGroup) {
                        f.setDescr(((FieldGroup) selectedTemplateObject).getName());
                        f.setMapName(((FieldGroup) selectedTemplateObject).getName());
                        f.setFieldName(((FieldGroup) selectedTemplateObject).getName());
                    } else if (selectedTemplateObject instanceof Field) {
                        f.setDescr(((Field) selectedTemplateObject).getDescr());
                        f.setMapName(((Field) selectedTemplateObject).getMapName());
                        f.setFieldName(((Field) selectedTemplateObject).getFieldName());
                    }

                    f.setFieldType("ALPHA");

                    if (parentItem.getData() instanceof com.norsalor.bridgegate.Record) {
                        f.setParentRecord((com.norsalor.bridgegate.Record) parentItem.getData());
                    } else if (parentItem.getData() instanceof FieldGroup) {
                        f.setParentRecord((FieldGroup) parentItem.getData());
                    }

                    f.setRecordType(parentStr);
                    f.setHl7DataType(cmbHL7DataType.getText());
                    f.setRepeatingField(false);
                    // The element length is stored as text on the field, whereas the group branch
                    // keeps it as a number on an edit rule.
                    f.setMaximumLength(String.valueOf(element.getLength()));
                    f.setRequired(StringUtils.equalsIgnoreCase("R", element.getReqOpt()));

                    selectedTreeItem.setData(f);
                    selectedTreeItem.removeAll();
                    selectedTreeItem.setText(f.toString());
                    selectedTreeItem.setImage(ImageManager.imgField16);

                    // make the tree object be currently selected
                    InboundController.getCurrentTree().setSelection(new TreeItem[]{selectedTreeItem});
                    InboundController.showTreeItem(true);
                }

                fields = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /****************************************************************************************
     *
     * METHOD: processFieldList
     * DESCR : Add tree items for the fields of a field group, recursing into sub groups
     *
     ****************************************************************************************/
    public void processFieldList(FieldGroup fg, TreeItem treeItem) throws RepositoryException {
        TreeItem newItem;
        Object obj;
        Field f;
        FieldGroup fldGrp;

        List<TemplateItem> fgFieldList = fg.getFieldList();

        for (int x = 0; x < fgFieldList.size(); x++) {
            // Each item is inserted at index 0 in front of the earlier ones, which reverses the
            // list order: for a field list [C,B,A] the tree ends up showing A, B, C.
            newItem = new TreeItem(treeItem, SWT.NULL, 0);
            obj = fgFieldList.get(x);
            if (obj instanceof Field) {
                f = ((Field) fgFieldList.get(x));
                newItem.setText(f.toString());
                newItem.setData(f);
                newItem.setImage(ImageManager.imgField16);
            } else if (obj instanceof FieldGroup) {
                fldGrp = ((FieldGroup) fgFieldList.get(x));
                newItem.setText(fldGrp.toString());
                newItem.setData(fldGrp);
                newItem.setImage(ImageManager.imgFieldGroup16);

                // Recursing builds the sub group's children under its own tree item before the
                // loop moves on.
                processFieldList(fldGrp, newItem);
            }
        }
    }

    // using recursion - load up a field group with fields and sub groups
    public void addElementsToField(
            FieldGroup record,
            List<HL7DataStructureComponents> elements,
            String parent) throws RepositoryException {

        // A missing list is handled as an empty one, so no fields are added.
        if (elements == null) {
            elements = new ArrayList<HL7DataStructureComponents>();
        }

        // Reverses the caller's list in place. Repository order [A,B,C] is stored as [C,B,A], and
        // processFieldList's insert-at-front turns it back into A, B, C.
        Collections.reverse(elements);

        for (HL7DataStructureComponents element : elements) {

            // Used when the element or its component has no description; otherwise the description
            // goes through GeneralUtil.replaceDirChar before being used as a name.
            String elementComponentDescription = "UNNAMED";
            if (element != null &&
                    element.getComponent() != null &&
                    element.getComponent().getDescription() != null) {
                elementComponentDescription = GeneralUtil.replaceDirChar(element.getComponent().getDescription());
            }

            // A component with children becomes a SUBCOMPONENT group that is filled recursively; a
            // component without children becomes a leaf field.
            if (element.hasChildren()) {

                FieldGroup fg = new FieldGroup();
                fg.setName(elementComponentDescription);
                fg.setParentRecord(record);
                fg.setHl7DataType(element.getComponent().getDataTypeCode());
                fg.setRepeatingField(false);
                fg.setComponentType("SUBCOMPONENT");

                EditRule er = new EditRule();
                er.setRuleType("RECORD_RULE");
                er.setMaxLength(element.getLength());
                er.setRequired(StringUtils.equalsIgnoreCase("R", element.getReqOpt()));
                fg.addRule(er);

                // The group is added to the parent's list before the recursion fills it, so its
                // position follows the reversed input order.
                record.getFieldList().add(fg);

                // sub components to follow in next step, sub record
                this.addElementsToField(fg, element.getSubComponents(), elementComponentDescription);

            } else {
                // Each leaf uses the selected inbound template. Its description, map name and
                // field name all get the same cleaned description, and its record type is the
                // enclosing group's name.
                Field f = new Field(InboundController.getSelectedInboundTemplate().getTemplate());
                f.setDescr(elementComponentDescription);
                f.setMapName(elementComponentDescription);
                f.setFieldName(elementComponentDescription);
                f.setFieldType("ALPHA");
                f.setParentRecord(record);
                f.setRecordType(parent);
                f.setHl7DataType(element.getComponent().getDataTypeCode());
                f.setRepeatingField(false);
                f.setMaximumLength(String.valueOf(element.getLength()));
                f.setRequired(StringUtils.equalsIgnoreCase("R", element.getReqOpt()));

                record.getFieldList().add(f);
            }
        }
    }
}
