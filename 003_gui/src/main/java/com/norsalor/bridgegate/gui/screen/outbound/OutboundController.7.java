package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.CommentItem;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundActionItem;
import com.norsalor.bridgegate.TrackingReportItem;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.gui.comp.ElseConditionWrapper;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Plugin;
import java.util.Map;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Builds the source-layout trees for outbound mapping and picks the editor screen for the selected
 * target-tree item. The static fields hold the current target selection and its screen, shared
 * across calls.
 */
public class OutboundController extends TemplateController {
    public static OutboundScreenBase selectedItemScreen = null;
    public static TreeItem selectedRecordTreeItem = null;

    /**
     * Adds one tree branch per child record of records, with its fields, field groups and nested
     * records beneath it. whatToProcess selects the section: 1 keeps only the header record type,
     * 2 skips header and trailer types, 3 keeps only the trailer type. The filter applies only
     * when initialEntry is true, so nested records are never filtered.
     */
    private static void processSourceLayoutRecordsNested(com.norsalor.bridgegate.Record records,
            InboundTemplateMaintenance itMaint, Tree tree, TreeItem parentBranch,
            int whatToProcess, boolean initialEntry, IDataType dataType) {
        // Header and trailer record types come from the template header map and may be null when
        // the template defines none.
        Map th = itMaint.getTemplateHeader();
        String header = (String) th.get("HEADER_RECORD_TYPE");
        String trailer = (String) th.get("TRAILER_RECORD_TYPE");
        for (int j = 0; j < records.getRecordList().size(); j++) {
            com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) records.getRecordList().get(j);
            String recordType = record.getName();
            if (initialEntry) {
                if (whatToProcess == 1) {
                    // With no header type defined there is nothing to show for the header section,
                    // so the whole loop ends rather than just this record.
                    if (header == null) {
                        return;
                    }
                    if (!header.equals(recordType)) {
                        continue;
                    }
                }
                if ((whatToProcess == 2)
                        && (((header != null) && (header.equals(recordType))) || ((trailer != null) && (trailer.equals(recordType))))) {
                    continue;
                }
                if (whatToProcess == 3) {
                    // With no trailer type defined the trailer section stays empty, so the whole
                    // loop ends.
                    if (trailer == null) {
                        return;
                    }
                    if (!trailer.equals(recordType)) {
                        continue;
                    }
                }
            }
            TreeItem thisBranch = null;
            // The XML flag is copied from the data type onto every record drawn, and later decides
            // whether the details label shows element or record text.
            record.isXML = dataType.isXML();
            record.setName(recordType);

            if (parentBranch != null) {
                thisBranch = new TreeItem(parentBranch, 0);
            } else {
                thisBranch = new TreeItem(tree, 0);
            }
            thisBranch.setText(record.toString());

            if (dataType.isXML()) {
                // The loop icon depends on whether the parent collection repeats, not this record.
                if (!records.isRepeatingField()) {
                    thisBranch.setImage(ImageManager.imgElement16);
                } else {
                    thisBranch.setImage(ImageManager.imgElementLoop16);
                }
            } else if (isInboundDependencyDB()) {
                thisBranch.setImage(ImageManager.imgCustomDBField16);
            } else {
                thisBranch.setImage(ImageManager.imgRecord16);
            }
            // The record object is kept as item data so selection handlers can find it again.
            thisBranch.setData(record);
            for (int i = 0; i < record.getFieldList().size(); i++) {
                Object obj = record.getFieldList().get(i);
                if (obj instanceof Field) {
                    Field field = (Field) obj;
                    // Fields get the record's parent as their parent and the record as their
                    // parent record.
                    field.setParent(record.getParent());
                    field.setParentRecord(record);
                    processSourceLayoutField(field, itMaint, thisBranch, dataType, whatToProcess);
                } else if (obj instanceof FieldGroup) {
                    FieldGroup fg = (FieldGroup) obj;

                    // Nested field groups are passed with initialEntry false, so the header and
                    // trailer filter is not applied again.
                    processSourceLayoutFieldGroupsNested(fg, itMaint, tree, thisBranch, whatToProcess, false, dataType);
                }
            }
            // The recursion goes to the record's own child records, one level deeper under this
            // branch.
            if (record.getRecordList().size() > 0) {
                processSourceLayoutRecordsNested(record, itMaint, tree, thisBranch, whatToProcess,
                        false, dataType);
            }
        }
    }

    /**
     * Adds one leaf for a source field and marks it as taken from the source layout and mapped. A
     * null field adds nothing.
     */
    private static void processSourceLayoutField(Field field, InboundTemplateMaintenance itMaint,
            TreeItem thisBranch, IDataType dataType, int whatToProcess) {
        if (field != null) {
            field.fromSourceLayout = true;
            field.hasMapping = true;
            field.isXML = dataType.isXML();

            // Attributes always get the attribute icon. Other fields get an icon chosen by file
            // type and section.
            if (field.isAttribute()) {
                TreeItem leaf = new TreeItem(thisBranch, 0);
                leaf.setText(field.toString());
                leaf.setImage(ImageManager.imgAttribute16);
                leaf.setData(field);
            } else {
                // The description falls back from the field's description to its map name, then to
                // the localized "UNNAMED" text.
                String description = field.getDescr();
                if ((description == null) || (description.length() == 0)) {
                    description = field.getMapName();
                }
                if ((description == null) || (description.length() == 0)) {
                    description = LocalizedText.getLocalizedString("UNNAMED");
                }
                TreeItem leaf = new TreeItem(thisBranch, 0);
                leaf.setText(field.toString());

                String fileType = "";
                // itMaint may be null here; the file type then stays an empty string.
                if (itMaint != null) {
                    fileType = itMaint.getFileType();
                }

                // The last argument is true only for the body section (whatToProcess 2).
                setIconInboundTree(field, leaf, fileType, isHeader(), isTrailer(),
                        whatToProcess == 2);
                leaf.setData(field);
            }
        }
    }

    /**
     * Adds a branch for a field group. When the file type supports field groups it appears as a
     * group; otherwise it is turned into a record with returnAsRecord and drawn as one. Unlike the
     * record version, the header and trailer checks only stop the method when the header or
     * trailer type is null; a mismatched type still gets drawn.
     */
    private static void processSourceLayoutFieldGroupsNested(FieldGroup fieldGroup,
            InboundTemplateMaintenance itMaint, Tree tree, TreeItem parentBranch,
            int whatToProcess, boolean initialEntry, IDataType dataType) {
        // itMaint is used here without a null check, so it must not be null even though a later
        // block checks it.
        Map th = itMaint.getTemplateHeader();
        String header = (String) th.get("HEADER_RECORD_TYPE");
        String trailer = (String) th.get("TRAILER_RECORD_TYPE");
        String recordType = fieldGroup.getName();

        if (initialEntry) {
            if (whatToProcess == 1) {
                if (header == null) {
                    return;
                }
                if (!header.equals(recordType)) {
                }
            }

            if ((whatToProcess == 2)
                    && (((header != null) && (header.equals(recordType))) || ((trailer != null) && (trailer.equals(recordType))))) {
            }

            if (whatToProcess == 3) {
                if (trailer == null) {
                    return;
                }
                if (!trailer.equals(recordType)) {
                }
            }
        }

        String fileType = "";
        if (itMaint != null) {
            fileType = itMaint.getFileType();
        }

        // Whether the file type supports field groups decides if the group keeps its own node or
        // is drawn as a plain record.
        boolean isSupportFieldGroup = isSupportFieldGroup(fileType);

        if (isSupportFieldGroup) {
            fieldGroup.isXML = dataType.isXML();
            fieldGroup.setName(recordType);

            TreeItem thisBranch = null;
            if (parentBranch != null) {
                thisBranch = new TreeItem(parentBranch, 0);
            } else {
                thisBranch = new TreeItem(tree, 0);
            }
            thisBranch.setText(fieldGroup.toString());


            // The icon follows the group's own XML flag, set just above from the data type.
            // Repeating non-XML groups get the loop icon.
            if (fieldGroup.isXML) {
                thisBranch.setImage(ImageManager.imgElement16);
            } else {
                if (fieldGroup.isRepeatingField()) {
                    thisBranch.setImage(ImageManager.imgFieldGroupLoop16);
                } else {
                    thisBranch.setImage(ImageManager.imgFieldGroup16);
                }
            }

            thisBranch.setData(fieldGroup);
            for (int i = 0; i < fieldGroup.getFieldList().size(); i++) {
                Object obj = fieldGroup.getFieldList().get(i);
                if (obj instanceof Field) {
                    Field field = (Field) obj;
                    field.fromSourceLayout = true;
                    field.hasMapping = true;
                    field.isXML = dataType.isXML();

                    if (field.isAttribute()) {
                        TreeItem leaf = new TreeItem(thisBranch, 0);
                        leaf.setText(field.toString());
                        leaf.setImage(ImageManager.imgAttribute16);
                        leaf.setData(field);
                    } else {
                        // Same description fallback as for record fields: description, then map
                        // name, then "UNNAMED".
                        String description = field.getDescr();
                        if ((description == null) || (description.length() == 0)) {
                            description = field.getMapName();
                        }
                        if ((description == null) || (description.length() == 0)) {
                            description = LocalizedText.getLocalizedString("UNNAMED");
                        }
                        TreeItem leaf = new TreeItem(thisBranch, 0);
                        leaf.setText(field.toString());
                        setIconInboundTree(field, leaf, fileType, isHeader(), isTrailer(),
                                whatToProcess == 2);
                        leaf.setData(field);
                    }
                } else if (obj instanceof FieldGroup) {
                    FieldGroup fg = (FieldGroup) obj;
                    processSourceLayoutFieldGroupsNested(fg, itMaint, tree, thisBranch, whatToProcess,
                            false, dataType);
                }
            }
        } else {
            // The group is drawn as the record built from it, and that record becomes the item
            // data, so the details label shows record details.
            com.norsalor.bridgegate.Record newRecord = fieldGroup.returnAsRecord();
            TreeItem thisBranch = null;
            if (parentBranch != null) {
                thisBranch = new TreeItem(parentBranch, 0);
            } else {
                thisBranch = new TreeItem(tree, 0);
            }
            thisBranch.setText(newRecord.toString());


            if (dataType.isXML()) {
                if (!newRecord.isRepeatingField()) {
                    thisBranch.setImage(ImageManager.imgElement16);
                } else {
                    thisBranch.setImage(ImageManager.imgElementLoop16);
                }
            } else {
                thisBranch.setImage(ImageManager.imgRecord16);
            }

            thisBranch.setData(newRecord);
            for (int i = 0; i < newRecord.getFieldList().size(); i++) {
                Object obj = newRecord.getFieldList().get(i);
                if (obj instanceof Field) {
                    Field field = (Field) obj;
                    field.fromSourceLayout = true;
                    field.hasMapping = true;
                    field.isXML = dataType.isXML();

                    if (field.isAttribute()) {
                        TreeItem leaf = new TreeItem(thisBranch, 0);
                        leaf.setText(field.toString());
                        leaf.setImage(ImageManager.imgAttribute16);
                        leaf.setData(field);
                    } else {
                        String description = field.getDescr();
                        if ((description == null) || (description.length() == 0)) {
                            description = field.getMapName();
                        }
                        if ((description == null) || (description.length() == 0)) {
                            description = LocalizedText.getLocalizedString("UNNAMED");
                        }
                        TreeItem leaf = new TreeItem(thisBranch, 0);
                        leaf.setText(field.toString());

                        setIconInboundTree(field, leaf, fileType, isHeader(), isTrailer(),
                                whatToProcess == 2);

                        leaf.setData(field);
                    }
                } else {
                    if (obj instanceof FieldGroup) {
                        FieldGroup fg = (FieldGroup) obj;
                        processSourceLayoutFieldGroupsNested(fg, itMaint, tree, thisBranch, whatToProcess,
                                false, dataType);
                    }
                }
            }
        }
    }

    /**
     * Fills the message label with a summary of the first selected source-tree item: name,
     * description, type and pattern for fields, and child counts for groups and records. An empty
     * selection leaves the label unchanged, and unknown item data clears it.
     */
    private static void showSourceTreeItem(Tree sourceTree, Label lblMessage) {
        TreeItem[] items = sourceTree.getSelection();
        if ((items == null) || (items.length == 0)) {
            return;
        }
        TreeItem item = items[0];
        if ((item.getData() instanceof Field)) {
            Field field = (Field) item.getData();
            String status = "";
            if (!field.isXML) {
                status = LocalizedText.getLocalizedString("LBL_FLD_NAME_")
                        + (field.getMapName() != null ? field.getMapName() : "") + "\n";
                status = status + LocalizedText.getLocalizedString("LBL_FLD_DESC_")
                        + (field.getDescr() != null ? field.getDescr() : "") + "\n";
                status = status + LocalizedText.getLocalizedString("LBL_FLD_TYPE_")
                        + LocalizedText.getLocalizedString(field.getFieldType()) + "\n";
                status = status + LocalizedText.getLocalizedString("LBL_PATTERN_")
                        + (field.getPattern() != null ? field.getPattern() : "") + "\n";
                // 1-based position of the field among its siblings
                int count = 1;
                // Assumes a field always has a parent tree item; a field at the top level would
                // have none here.
                TreeItem parentItem = item.getParentItem();
                items = parentItem.getItems();
                // Counts the siblings before the selected item. For example, the third child gives
                // 3.
                for (int i = 0; i < items.length; i++) {
                    TreeItem thisItem = items[i];
                    if (item == thisItem) {
                        break;
                    }
                    count++;
                }
                status = status + LocalizedText.getLocalizedString("LBL_FLD_NUM_") + count;
            } else {
                status = LocalizedText.getLocalizedString("LBL_ELEM_NAME_")
                        + (field.getElementName() != null ? field.getElementName() : "") + "\n";
                status = status + LocalizedText.getLocalizedString("LBL_ELEM_DESC_")
                        + (field.getDescr() != null ? field.getDescr() : "") + "\n";
                status = status + LocalizedText.getLocalizedString("LBL_FLD_TYPE_")
                        + LocalizedText.getLocalizedString(field.getFieldType()) + "\n";
                status = status + LocalizedText.getLocalizedString("LBL_PATTERN_")
                        + (field.getPattern() != null ? field.getPattern() : "") + "\n";
            }

            lblMessage.setText(status);
        } else if ((item.getData() instanceof FieldGroup)) {
            FieldGroup fieldGroup = (FieldGroup) item.getData();
            String status = "";
            status = LocalizedText.getLocalizedString("LBL_FLDGRP_NAME_")
                    + (fieldGroup.getName() != null ? fieldGroup.getName() : "") + "\n";
            // Only direct Field children are counted; nested groups are not counted and not
            // descended into.
            int count = 0;
            items = item.getItems();
            for (int i = 0; i < items.length; i++) {
                TreeItem thisItem = items[i];
                if ((thisItem.getData() instanceof Field)) {
                    count++;
                }
            }
            status = status + LocalizedText.getLocalizedString("LBL_NUM_OF_FLDS_") + count;

            lblMessage.setText(status);
        } else if ((item.getData() instanceof com.norsalor.bridgegate.Record)) {
            com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) item.getData();
            String status = "";
            // For XML records the record name is shown as both element name and description.
            if (record.isXML) {
                status = LocalizedText.getLocalizedString("LBL_ELEM_NAME_")
                        + (record.getName() != null ? record.getName() : "") + "\n";
                status = status + LocalizedText.getLocalizedString("LBL_ELEM_DESC_")
                        + (record.getName() != null ? record.getName() : "") + "\n";
                status = status + LocalizedText.getLocalizedString("LBL_FLD_TYPE_ALPHA");
                status = status + LocalizedText.getLocalizedString("LBL_PATTERN_");
            } else {
                status = LocalizedText.getLocalizedString("LBL_REC_NAME_")
                        + (record.getName() != null ? record.getName() : "") + "\n";
                int count = 0;
                int fgCount = 0;
                items = item.getItems();
                for (int i = 0; i < items.length; i++) {
                    TreeItem thisItem = items[i];
                    if ((thisItem.getData() instanceof Field)) {
                        count++;
                    }
                    if ((thisItem.getData() instanceof FieldGroup)) {
                        fgCount++;
                    }
                }
                // The field-group count line appears only when the record has at least one group.
                if (fgCount > 0) {
                    status = status + LocalizedText.getLocalizedString("LBL_NUM_OF_FLDGRPS_")
                            + fgCount + "\n";
                }
                status = status + LocalizedText.getLocalizedString("LBL_NUM_OF_FLDS_") + count;
            }

            lblMessage.setText(status);
        } else {
            lblMessage.setText("");
        }
    }


    /**
     * Refreshes the target editor only when the selection has changed.
     */
    public static void setTargetTreeItemSelection() {
        setTargetTreeItemSelection(false);
    }


    /**
     * Replaces the centre pane with the editor screen for the selected target-tree item.
     * forceRefresh rebuilds it even when the same item is still selected.
     */
    public static void setTargetTreeItemSelection(boolean forceRefresh) {
        ClientSashForm currentSash =  (ClientSashForm) Session
                .getAttribute("CURRENT_SASH");
        // The current sash is assumed to be the outbound sash; any other sash fails this cast.
        OutboundSash outboundSash = (OutboundSash) currentSash;

        String mode = (String) Session.getAttribute("CURRENT_OUTBOUND_DISPLAY");
        // In drag-and-drop mode only the field properties are shown and the centre pane is left as
        // it is.
        if ("DRAG_DROP".equals(mode)) {
            showFieldProperties();
            return;
        }
        OutboundController.hideFieldProperties();
        Tree tree = getCurrentTargetTree();
        if (tree == null) {
            return;
        }
        TreeItem[] items = tree.getSelection();
        if ((items == null) || (items.length <= 0)) {
            // Clearing the stored selection makes the next pick of any item, even the previous
            // one, rebuild the screen.
            selectedRecordTreeItem = null;
            showHelpScreen();
        } else {
            TreeItem item = items[0];

            // The selection is compared by identity, so reselecting the same item skips the
            // rebuild unless forceRefresh is set.
            if (item == selectedRecordTreeItem) {
                if (!forceRefresh)
                    return;
            } else {
                selectedRecordTreeItem = item;
            }

            // Old controls are removed before the new screen builds into the same centre sash.
            removeAllControls(outboundSash.centerSash);
            Object itemData = selectedRecordTreeItem.getData();
            // FieldGroupLoop is a Loop too, so it is excluded here to reach its own branch below.
            // The order of the instanceof tests matters.
            if ((itemData instanceof Loop)
                    && (!(itemData instanceof com.norsalor.bridgegate.FieldGroupLoop))) {
                Loop loop = (Loop) itemData;

                // An XML-record loop takes the generic loop screen before any output type is
                // checked.
                if (loop.isXMLRecord()) {
                    selectedItemScreen = new LoopScreen(outboundSash.centerSash);
                } else if (isXML() && !isHeader() && !isTrailer()) {
                    selectedItemScreen = new ElementScreen(tree, selectedRecordTreeItem,
                            outboundSash.centerSash);
                } else if (isDatabase()) {
                    selectedItemScreen = new LoopDatabaseScreen(tree, selectedRecordTreeItem,
                            outboundSash.centerSash);
                } else if (isSalesForce()) {
                    selectedItemScreen = new LoopSalesForceScreen(tree, selectedRecordTreeItem,
                            outboundSash.centerSash);
                } else if (isJSON()) {
                    selectedItemScreen = new JSONLoopScreen(outboundSash.centerSash);
                } else {
                    selectedItemScreen = new LoopScreen(outboundSash.centerSash);
                }
            } else if ((itemData instanceof Field)) {
                if (isXML() && !isHeader() && !isTrailer()) {
                    Field f = (Field) itemData;
                    if (f.isAttribute()) {
                        selectedItemScreen = new AttributeScreen(tree, selectedRecordTreeItem,
                                outboundSash.centerSash);
                    } else {
                        selectedItemScreen = new ElementScreen(tree, selectedRecordTreeItem,
                                outboundSash.centerSash);
                    }
                } else if (isDatabase()) {
                    selectedItemScreen = new FieldDatabaseScreen(outboundSash.centerSash);
                } else if (isSalesForce()) {
                    selectedItemScreen = new FieldSalesForceScreen(tree, selectedRecordTreeItem,
                            outboundSash.centerSash);
                } else {
                    selectedItemScreen = new FieldScreen(outboundSash.centerSash);
                }
            } else if ((itemData instanceof FieldGroupLoop)) {
                // Repeating-field group loops and plain group loops use different screens.
                if (((FieldGroupLoop) itemData).isRepresentingRepeatingField()) {
                    selectedItemScreen = new LoopFieldGroupRFScreen(
                            (Loop) selectedRecordTreeItem.getData(), outboundSash.centerSash);
                } else {
                    selectedItemScreen = new LoopFieldGroupScreen(
                            (Loop) selectedRecordTreeItem.getData(), outboundSash.centerSash);
                }
            } else if ((itemData instanceof ConditionalFields)) {
                selectedItemScreen = new ConditionalFieldsScreen(tree, selectedRecordTreeItem,
                        outboundSash.centerSash);
            } else if ((itemData instanceof ElseConditionWrapper)) {
                selectedItemScreen = new ConditionalFieldsElseScreen(tree, selectedRecordTreeItem,
                        outboundSash.centerSash);
            } else if ((itemData instanceof CustomDBField)) {
                CustomDBField f = (CustomDBField) itemData;
                // Only custom DB fields of type "QUERY" get the query screen; any other type gets
                // the sequence screen.
                if ("QUERY".equals(f.getType())) {
                    selectedItemScreen = new CustomDBFieldScreen(tree, selectedRecordTreeItem,
                            outboundSash.centerSash);
                } else {
                    selectedItemScreen = new SequenceScreen(tree, selectedRecordTreeItem,
                            outboundSash.centerSash);
                }
            } else if ((itemData instanceof Plugin)) {
                selectedItemScreen = new PluginScreen(tree, selectedRecordTreeItem,
                        outboundSash.centerSash);
            } else if ((itemData instanceof OutboundActionItem)) {
                selectedItemScreen = new OutboundActionScreen(tree, selectedRecordTreeItem,
                        outboundSash.centerSash);
            } else if ((itemData instanceof VariableList)) {
                VariableList v = (VariableList) itemData;
                if (v.isVariableCollection()) {
                    selectedItemScreen = new VariableCollectionScreen(tree, selectedRecordTreeItem,
                            outboundSash.centerSash);

                } else {
                    selectedItemScreen = new VariableScreen(tree, selectedRecordTreeItem,
                            outboundSash.centerSash);
                }
            } else if ((itemData instanceof CommentItem)) {
                selectedItemScreen = new CommentScreen(tree, selectedRecordTreeItem,
                        outboundSash.centerSash);
            } else if ((itemData instanceof TrackingReportItem)) {
                selectedItemScreen = new TrackingReportScreen(tree, selectedRecordTreeItem,
                        outboundSash.centerSash);
            }


            // If no branch matched, the centre pane stays empty and selectedItemScreen keeps the
            // previous screen.
            outboundSash.centerSash.layout(true);
            // The selected item is expanded recursively after the new layout is applied.
            Utils.expandTreeItemRecurse(selectedRecordTreeItem);
        }
    }
}
