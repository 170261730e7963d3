package com.norsalor.bridgegate.gui.screen.inbound;

import com.norsalor.bridgegate.CommentItem;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.QueryLink;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class InboundController extends TemplateController {
    /**
     * Shared across all handlers; each create/delete method casts it to the screen type it needs,
     * so calling one while another screen type is selected throws ClassCastException.
     */
    public static InboundScreenBase selectedItemScreen = null;

    /*
     * Creates a compound record mapping with two child mappings
     */
    public static void createNewCompoundRecordMapping() {
        RecordScreen screen = (RecordScreen) selectedItemScreen;
        Record r = screen.record;
        Tree recordMappingTree = screen.recordMappingTree;
        Menu condMenu = recordMappingTree.getMenu();
        // Menu item 3 is the delete-mapping entry; it is enabled as soon as any mapping exists.
        MenuItem deleteMapping = condMenu.getItem(3);
        deleteMapping.setEnabled(true);

        Tree selectedTree = getCurrentTree();

        TreeItem[] items = selectedTree.getSelection();
        Condition c = null;
        Condition c1 = new Condition();
        c1.setName(LocalizedText.getLocalizedString("COMP_COND"));
        // default to AND
        c1.setChildOperator("AND");
        c1.setRecordType(screen.txtName.getText());
        c1.setParentString(screen.parentString);
        c1.setMapName("");
        c1.isConditionGroup = true;

        TreeItem item = null;
        // The selection from the current tree is overwritten; placement depends only on the record
        // mapping tree's selection.
        items = recordMappingTree.getSelection();
        if (items.length == 0) {
            item = new TreeItem(recordMappingTree, 0);
            item.setText(c1.toString() + getAndOrGuiText(c1));
            item.setData(c1);
            item.setImage(ImageManager.imgCompoundRecordMapping16);
            ArrayList conditions = r.getRecordMappingsForGUI();
            conditions.add(c1);
        } else {
            TreeItem selectedItem = items[0];

            // A top-level selection makes the new group a top-level sibling, so it also goes into
            // the record's top-level mapping list.
            if (selectedItem.getParentItem() == null) {
                item = new TreeItem(recordMappingTree, 0,
                        getNextIndex(selectedItem, recordMappingTree));
                item.setText(c1.toString() + getAndOrGuiText(c1));
                item.setData(c1);
                item.setImage(ImageManager.imgCompoundRecordMapping16);
                ArrayList conditions = r.getRecordMappingsForGUI();
                conditions.add(c1);
            } else {
                TreeItem parentItem = selectedItem.getParentItem();

                item = new TreeItem(parentItem, 0, getNextIndex(selectedItem,
                        parentItem));
                item.setText(c1.toString() + getAndOrGuiText(c1));
                item.setData(c1);
                item.setImage(ImageManager.imgCompoundRecordMapping16);
                // The selected item is a child, so the new group joins its parent's condition
                // list; the parent's data is taken to be a Condition.
                c = (Condition) parentItem.getData();
                c.getConditionList().add(c1);
            }
        }
        // Every new group starts with two field-level children, so it is never empty when first
        // shown.
        ArrayList condList = new ArrayList();
        Condition c2 = new Condition();
        c2.setName(LocalizedText.getLocalizedString("UNNAMED") + "1");
        c2.setRecordType(screen.txtName.getText());
        c2.setParentString(screen.parentString);
        c2.setLevel("FIELD");
        Condition c3 = new Condition();
        c3.setName(LocalizedText.getLocalizedString("UNNAMED") + "2");
        c3.setRecordType(screen.txtName.getText());
        c3.setParentString(screen.parentString);
        c3.setLevel("FIELD");

        condList.add(c2);
        condList.add(c3);
        c1.setConditionList(condList);

        // Style 0 with no index appends, so Unnamed1 comes before Unnamed2, matching condList
        // order.
        TreeItem item2 = new TreeItem(item, 0);
        item2.setText(c2.toString());
        item2.setData(c2);
        item2.setImage(ImageManager.imgRecordMapping16);
        TreeItem item3 = new TreeItem(item, 0);
        item3.setText(c3.toString());
        item3.setData(c3);
        item3.setImage(ImageManager.imgRecordMapping16);
        item.setExpanded(true);

        recordMappingTree.setSelection(new TreeItem[] { item });
        screen.setConditionTreeSelection();
    }


    /*
     * Adds a dynamic clause value
     */
    public static void createNewDynamicClauseValue() {
        RecordDatabaseScreen screen = (RecordDatabaseScreen) selectedItemScreen;

        Tree dynamicClauseTree = screen.dynamicClauseTree;
        ArrayList clauseFieldList = screen.clauseFieldList;

        Field f = new Field();
        f.setArgName("UNNAMED");
        f.setFieldType("ALPHA");
        f.setArgType("IN");

        // The field is added to the screen's list and to the tree, so both stay in step.
        clauseFieldList.add(f);

        TreeItem item = new TreeItem(dynamicClauseTree, 0);
        item.setData(f);
        // The argument name is shown wrapped in percent signs.
        item.setText("%UNNAMED%");
        item.setImage(ImageManager.imgCustomDBField16);

        dynamicClauseTree.setSelection(new TreeItem[] { item });

        // The new item is selected first so the screen opens it for editing.
        screen.selectDynamicClauseValue();
    }

    /*
     * Adds a sub selection query link
     */
    public static void createNewSubQueryLink() {
        RecordDatabaseScreen screen = (RecordDatabaseScreen) selectedItemScreen;
        Tree subQueryTree = screen.subQueryTree;
        ArrayList queryLinks = screen.queryLinks;
        // A link built from an empty map.
        QueryLink ql = new QueryLink(new HashMap());

        queryLinks.add(ql);

        TreeItem item = new TreeItem(subQueryTree, 0);
        item.setData(ql);
        item.setText(ql.toString());
        item.setImage(ImageManager.imgCustomDBField16);

        subQueryTree.setSelection(new TreeItem[] { item });

        // The new link is selected first so the screen shows it for editing.
        screen.selectSubQueryLink();
    }

    public static void createNewRecordMapping() {
        RecordScreen screen = (RecordScreen) selectedItemScreen;
        Record r = screen.record;
        Tree recordMappingTree = screen.recordMappingTree;
        Menu condMenu = recordMappingTree.getMenu();
        MenuItem deleteMapping = condMenu.getItem(3);
        deleteMapping.setEnabled(true);

        Tree selectedTree = getCurrentTree();

        TreeItem[] items = selectedTree.getSelection();
        Condition selectedCondition = null;
        Condition c1 = new Condition();
        c1.setName(LocalizedText.getLocalizedString("UNNAMED"));
        c1.setRecordType(screen.txtName.getText());
        c1.setParentString(screen.parentString);
        c1.setLevel("FIELD");
        // A new mapping defaults to EMPTY with the NOT flag set, that is a "not empty" test.
        c1.setCompare("EMPTY");
        c1.setCompareActionNot(true);

        TreeItem item = null;
        items = recordMappingTree.getSelection();
        if ((items != null) && (items.length > 0)) {
            TreeItem selectedItem = items[0];
            selectedCondition = (Condition) selectedItem.getData();

            // Selecting a group nests the new mapping inside it, and it takes the group's child
            // operator.
            if (selectedCondition.isConditionGroup) {
                item = new TreeItem(selectedItem, 0);
                item.setText(c1.toString());
                item.setData(c1);
                item.setImage(ImageManager.imgRecordMapping16);
                recordMappingTree.setSelection(new TreeItem[] { item });
                c1.setOperator(selectedCondition.getChildOperator());
                selectedCondition.getConditionList().add(c1);
            } else {
                // Selecting a leaf inside a group adds the new mapping as its sibling, under the
                // same group and operator.
                if (selectedItem.getParentItem() != null) {
                    TreeItem selectedParentItem = selectedItem.getParentItem();
                    Condition selectedParentCondition = (Condition) selectedParentItem.getData();

                    item = new TreeItem(selectedParentItem, 0);
                    item.setText(c1.toString());
                    item.setData(c1);
                    item.setImage(ImageManager.imgRecordMapping16);
                    recordMappingTree.setSelection(new TreeItem[] { item });
                    c1.setOperator(selectedParentCondition.getChildOperator());
                    selectedParentCondition.getConditionList().add(c1);
                } else {
                    item = new TreeItem(recordMappingTree, 0);
                    item.setText(c1.toString());
                    item.setData(c1);
                    item.setImage(ImageManager.imgRecordMapping16);
                    recordMappingTree.setSelection(new TreeItem[] { item });
                    ArrayList conditions = r.getRecordMappingsForGUI();
                    conditions.add(c1);
                }
            }
        } else {
            item = new TreeItem(recordMappingTree, 0);
            item.setText(c1.toString());
            item.setData(c1);
            item.setImage(ImageManager.imgRecordMapping16);
            recordMappingTree.setSelection(new TreeItem[] { item });
            ArrayList conditions = r.getRecordMappingsForGUI();
            conditions.add(c1);
        }

        screen.setConditionTreeSelection();
    }

    public static void deleteSelectedRecordMapping() {
        RecordScreen screen = (RecordScreen) selectedItemScreen;
        Record r = screen.record;
        Tree recordMappingTree = screen.recordMappingTree;

        TreeItem[] items = recordMappingTree.getSelection();

        // With nothing selected, an error box is shown and neither model nor tree is changed.
        if (items.length == 0) {
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_REC_MAPPING_TO_DEL"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();

            return;
        }

        TreeItem item = items[0];
        Condition c1 = (Condition) item.getData();

        // Removal is by object from the list that holds it: the parent's condition list for
        // children, the record's list for top-level items.
        if (item.getParentItem() != null) {
            TreeItem selectedParentItem = item.getParentItem();
            Condition selectedParentCondition = (Condition) selectedParentItem.getData();
            selectedParentCondition.getConditionList().remove(c1);
        } else {
            ArrayList conditions = r.getRecordMappingsForGUI();
            if (!conditions.isEmpty()) {
                conditions.remove(c1);
            }
        }

        // Disposing the item also disposes its child items; their conditions leave the model with
        // the removed group.
        item.dispose();

        // Only top-level items are counted; once the tree is empty the delete entry is disabled
        // again.
        if (recordMappingTree.getItems().length <= 0) {
            Menu condMenu = recordMappingTree.getMenu();
            MenuItem deleteMapping = condMenu.getItem(3);
            deleteMapping.setEnabled(false);
        }

        screen.setConditionTreeSelection();
    }

    public static InboundTemplateMaintenance reconstructInboundTemplateMaintenance() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash) currentSash;
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null) {
            return null;
        }

        Map templateHeader = itMaint.getTemplateHeader();
        Record records = itMaint.getTempBody();
        // The body record's lists are replaced with fresh ones so every call rebuilds the model
        // from the trees rather than appending to lists left from an earlier rebuild.
        records.setDataType(DataType.getDataType(DataProvider.getDataType()));
        records.setRecordList(new ArrayList());
        records.setFieldList(new ArrayList());

        // reconstruct the header
        TreeItem[] headerItems = inboundSash.headerTree.getItems();
        if ((headerItems != null) && (headerItems.length > 0)) {
            TreeItem headerItem = headerItems[0];

            // if a template is no longer present we look for this text which
            // is placed in the header tree - do not process this for reconstruction
            if (headerItem.getText().equals(LocalizedText.getLocalizedString("TXT_NO_IN_TEM_SEL"))) {
                return null;
            }

            if (headerItem.getData() instanceof Record) {
                Record record = (Record) headerItem.getData();
                record.setDataType(DataType.getDataType(DataProvider.getDataType()));
                record.setFieldList(new ArrayList());
                record.setRecordList(new ArrayList());
                record.setParent("NONE");

                records.getRecordList().add(record);
                reconstructInboundTemplateMaintenanceRecurse(itMaint, inboundSash.headerTree, record,
                        headerItem);
                // Add the header record type to the map in the template maintenance object
                templateHeader.put("HEADER_RECORD_TYPE", record.getRecordType());
            }
        }

        // reconstruct the body
        TreeItem[] bodyItems = inboundSash.bodyTree.getItems();
        if ((bodyItems != null) && (bodyItems.length > 0)) {
            TreeItem bodyItem = bodyItems[0];

            // all Records and Field Groups will be under the top body item
            TreeItem[] children = bodyItem.getItems();
            // Numbering here covers only top-level Records under the body item, starting at 1;
            // fields and comments at this level get no sort order.
            int currentSortOrder = 0;
            for (int i = 0; i < children.length; i++) {
                TreeItem thisBodyItem = children[i];
                if (thisBodyItem.getData() instanceof Record) {
                    Record record = (Record) thisBodyItem.getData();
                    record.setDataType(DataType.getDataType(DataProvider.getDataType()));
                    record.setFieldList(new ArrayList());
                    record.setRecordList(new ArrayList());
                    record.setParent("NONE");

                    // Sort order is assigned only in streaming mode; otherwise any existing value
                    // on the record is left as it is.
                    if (isStreaming()) {
                        currentSortOrder++;
                        record.setGuiXMLSortOrder(currentSortOrder);
                    }

                    records.getRecordList().add(record);
                    reconstructInboundTemplateMaintenanceRecurse(itMaint, inboundSash.bodyTree,
                            record, thisBodyItem);
                }
            }
        }

        // reconstruct the trailer records
        TreeItem[] trailerItems = inboundSash.trailerTree.getItems();
        if ((trailerItems != null) && (trailerItems.length > 0)) {
            TreeItem trailerItem = trailerItems[0];

            // Header and body have already been rebuilt into itMaint by this point, even though
            // null is returned.
            if (trailerItem.getText().equals(LocalizedText.getLocalizedString("TXT_NO_IN_TEM_SEL"))) {
                return null;
            }

            if (trailerItem.getData() instanceof Record) {
                Record record = (Record) trailerItem.getData();
                record.setDataType(DataType.getDataType(DataProvider.getDataType()));
                record.setFieldList(new ArrayList());
                record.setRecordList(new ArrayList());
                record.setParent("NONE");

                records.getRecordList().add(record);
                reconstructInboundTemplateMaintenanceRecurse(itMaint, inboundSash.trailerTree, record,
                        trailerItem);
                // Add the trailer record type to the map in the template maintenance object
                templateHeader.put("TRAILER_RECORD_TYPE", record.getRecordType());
            }
        }

        return itMaint;
    }

    private static void reconstructInboundTemplateMaintenanceRecurse(
            InboundTemplateMaintenance itMaint, Tree tree, Record parentRecord, TreeItem parentItem) {
        TreeItem[] children = parentItem.getItems();
        // The counter restarts at 1 for each parent, and records, comments and fields share one
        // sequence; for example field, comment, record under one parent get 1, 2, 3.
        int currentSortOrder = 0;

        for (int i = 0; i < children.length; i++) {
            TreeItem childNode = children[i];

            if (childNode.getData() instanceof Record) {
                Record childRecord = (Record) childNode.getData();
                childRecord.setDataType(DataType.getDataType(DataProvider.getDataType()));
                childRecord.setFieldList(new ArrayList());
                childRecord.setRecordList(new ArrayList());
                // Taken from the parent item's data, not from parentRecord, so it is whatever that
                // object's toString yields.
                String parentName = parentItem.getData().toString();
                // strip surrounding angle brackets from the parent name
                if (parentName.startsWith("<") && parentName.endsWith(">")) {
                    // For example "<Order>" becomes "Order"; "<>" becomes the empty string.
                    parentName = parentName.substring(1, parentName.lastIndexOf(">"));
                }
                childRecord.setParentRecord(parentRecord);
                childRecord.setParent(parentName);

                // A FieldGroup is a Record but goes into the field list, so it keeps its place
                // among the parent's fields.
                if (childRecord instanceof FieldGroup) {
                    parentRecord.getFieldList().add(childRecord);
                } else {
                    parentRecord.getRecordList().add(childRecord);
                }

                if (isStreaming()) {
                    currentSortOrder++;
                    childRecord.setGuiXMLSortOrder(currentSortOrder);
                }

                // Depth-first, so a child record's subtree is fully rebuilt before its next
                // sibling is visited.
                reconstructInboundTemplateMaintenanceRecurse(itMaint, tree, childRecord, childNode);
            } else if (childNode.getData() instanceof CommentItem) {
                CommentItem comment = (CommentItem) childNode.getData();

                if (isStreaming()) {
                    currentSortOrder++;
                    comment.setGuiXMLSortOrder(currentSortOrder);
                }

                // Comments are kept in the field list so their position relative to fields
                // survives.
                parentRecord.getFieldList().add(comment);
            } else if (childNode.getData() instanceof Field) {
                Field fld = (Field) childNode.getData();

                if (isStreaming()) {
                    currentSortOrder++;
                    fld.setGuiXMLSortOrder(currentSortOrder);
                }

                parentRecord.getFieldList().add(fld);
            }
        }
    }

    public static String getSelectedWorkflowGroupName() {
        String retVal = "";

        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash) currentSash;
        Tree inboundTree = inboundSash.workflowNavigatorTree;

        TreeItem[] items = inboundTree.getSelection();

        if ((items != null) && (items.length > 0)) {
            TreeItem item = items[0];

            // A top-level selection is the workflow group itself; for a child, the group is its
            // parent.
            if (item.getParentItem() == null) {
                retVal = item.getText();
            } else {
                TreeItem parentItem = item.getParentItem();
                retVal = parentItem.getText();
            }
        }

        return retVal;
    }

    public static String getSelectedInboundTemplateName() {
        String retVal = "";

        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash) currentSash;
        Tree inboundTree = inboundSash.workflowNavigatorTree;

        TreeItem[] items = inboundTree.getSelection();

        if ((items != null) && (items.length > 0)) {
            TreeItem item = items[0];

            if (item.getParentItem() == null) {
                // Three outcomes: "" when nothing is selected, null when a group is selected, else
                // the template's text.
                retVal = null;
            } else {
                retVal = item.getText();
            }
        }

        return retVal;
    }

    public static String getInboundTemplateName() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash) currentSash;
        Tree inboundTree = inboundSash.workflowNavigatorTree;
        TreeItem[] items = inboundTree.getSelection();
        TreeItem item;

        // Assumes a non-empty selection; with none this throws ArrayIndexOutOfBoundsException.
        item = items[0];

        return item.getText();
    }

    public static String[] getMapNameComboValues(String recType) {
        ArrayList mapList = new ArrayList();

        mapList = DataProvider.getAttributeNamesForRecordType(recType);
        // An empty list yields only the placeholder entry; otherwise the select prompt is put at
        // index 0, so real names start at index 1.
        if (mapList.isEmpty()) {
            mapList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        } else if (mapList.size() >= 1) {
            mapList.add(0, LocalizedText.getLocalizedString("SELECT"));
        }

        return (String[]) mapList.toArray(new String[] {});
    }

    public static void loadSelectedTemplate() {
        // Cleared before loading so no handler acts on the previous template's screen.
        selectedItemScreen = null;

        String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
        // For account "acct", group "g1" and template "t" this requests
        // "acct/g1/inbound_templates" and "t.xml".
        Session.getInboundTemplate(accountName + "/" + getSelectedWorkflowGroupName() +
                "/inbound_templates", getInboundTemplateName() + ".xml", 1);

    }

    public static void setWorkflowGroupNavigatorSelection() {
        try {
            // Rebuild the template model from the current trees first
            reconstructInboundTemplateMaintenance();

            ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
            InboundSash inboundSash = (InboundSash) currentSash;
            Tree inboundTree = inboundSash.workflowNavigatorTree;

            TreeItem[] items = inboundTree.getSelection();

            // Item data "inbound_templates" marks the directory node; no selection is handled the
            // same way.
            if ((items.length == 0) || "inbound_templates".equals(items[0].getData())) {
                selectDirectory();
            }
            // selected a template or a document
            else {
                // "TEMPLATE" data marks a template node; any other node is treated as a document,
                // found by its text.
                if ("TEMPLATE".equals(items[0].getData())) {
                    selectTemplate();
                } else {
                    selectDocument(items[0].getText());
                }
            }
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }

    private static void copyItemRecurse(TreeItem parentItem) {
        TreeItem[] items = parentItem.getItems();

        for (int i = 0; i < items.length; i++) {
            TreeItem item = items[i];

            if (item.getData() instanceof FieldGroup) {
                if (item.getItemCount() > 0) {
                    copyItemRecurse(item);
                }
            } else {
                if (item.getData() instanceof Record) {
                    if (item.getItemCount() > 0) {
                        copyItemRecurse(item);
                    }
                }
            }
        }
    }

    public static void copyItem() {
        try {
            Tree selectedTree = getCurrentTree();
            TreeItem[] items = selectedTree.getSelection();

            if (items.length > 0) {
                items = Utils.removeChildItems(items);

                ArrayList itemList = new ArrayList();

                for (int i = 0; i < items.length; i++) {
                    TreeItem item = items[i];

                    if (item.getData() instanceof FieldGroup) {
                        if (item.getItemCount() > 0) {
                            copyItemRecurse(item);
                        }
                    } else {
                        if (item.getData() instanceof Record) {
                            if (item.getItemCount() > 0) {
                                copyItemRecurse(item);
                            }
                        }
                    }

                    // Each selected item is held in a TreeItemHolder; the list goes to the inbound
                    // clipboard and the source is marked as a copy.
                    TreeItemHolder itemHolder = new TreeItemHolder(item, true);
                    itemList.add(itemHolder);
                }

                Session.setAttribute("INBOUND_CLIPBOARD", itemList);
                Session.setAttribute("INBOUND_SOURCE_TO_PASTE_FROM", "COPY");
            }
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }

        // The outbound clipboard is cleared on every call, even when nothing was selected or the
        // copy failed.
        Session.setAttribute("OUTBOUND_SOURCE_TO_PASTE_FROM", null);
        Session.setAttribute("OUTBOUND_CLIPBOARD", null);
    }
}
