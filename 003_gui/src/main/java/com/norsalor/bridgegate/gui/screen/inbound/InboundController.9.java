package com.norsalor.bridgegate.gui.screen.inbound;

import com.norsalor.bridgegate.CommentItem;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.NotesDialog;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import java.util.ArrayList;
import java.util.Iterator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class InboundController extends TemplateController {

    // Links pasted child records to their parent record and gives their
    // mapping conditions the record type of the pasted copy.
    private static void pasteItemRecurse(TreeItemHolder parentItemHolder) {
        for (int i=0; i< parentItemHolder.getChildren().size(); i++) {
            TreeItemHolder itemHolder = (TreeItemHolder)parentItemHolder.getChildren().get(i);

            // Field groups are passed through so records nested inside them are still reached.
            // Fields and comments need no relinking and are left as they are.
            if (itemHolder.getData() instanceof FieldGroup) {
                if (itemHolder.getChildren().size()>0) {
                    pasteItemRecurse(itemHolder);
                }
            } else if (itemHolder.getData() instanceof com.norsalor.bridgegate.Record) {
                com.norsalor.bridgegate.Record recordCopy = (com.norsalor.bridgegate.Record)itemHolder.getData();
                // A record under a field group keeps whatever parent record it already carries.
                // Only a record directly under another record is relinked.
                if (parentItemHolder.getData() instanceof com.norsalor.bridgegate.Record) {
                    recordCopy.setParentRecord((com.norsalor.bridgegate.Record)parentItemHolder.getData());
                }
                // Each condition is cloned before its record type is changed, so the source
                // record's mappings keep their own type. Only conditions one level inside
                // getConditionList() are retyped; deeper nesting is not walked here.
                ArrayList oldMappings = recordCopy.getRecordMappingsForGUI();
                ArrayList newMappings = new ArrayList();
                for (int j=0;j<oldMappings.size(); j++) {
                    Condition oldCond = (Condition)oldMappings.get(j);
                    Condition newCond = (Condition)oldCond.clone();
                    newCond.setRecordType(recordCopy.getRecordType());
                    if (!newCond.getConditionList().isEmpty()) {
                        for (Iterator iter = newCond.getConditionList().iterator(); iter.hasNext();) {
                            Condition innerCond = (Condition) iter.next();
                            innerCond.setRecordType(recordCopy.getRecordType());
                        }
                    }
                    newMappings.add(newCond);
                }
                recordCopy.setRecordMappingsForGUI(newMappings);
                
                if (itemHolder.getChildren().size()>0) {
                    pasteItemRecurse(itemHolder);
                }
            }

        }
    }

    /**
     * Pastes every clipboard holder into the current tree. This happens only when the session
     * paste source is "COPY"; any other non-empty source reaches the loop but inserts nothing.
     */
    public static void pasteItem() {
        try {
            Tree selectedTree = getCurrentTree();

            String SOURCE_TO_PASTE_FROM = (String) Session.getAttribute("INBOUND_SOURCE_TO_PASTE_FROM");
            // A null or empty source means nothing was copied, so the paste is a no-op.
            if (SOURCE_TO_PASTE_FROM == null || SOURCE_TO_PASTE_FROM.length() == 0) return;
            ArrayList clipboardItems = (ArrayList) Session.getAttribute("INBOUND_CLIPBOARD");
            if (clipboardItems==null) return;
            for (int i=0; i<clipboardItems.size(); i++) {
                TreeItemHolder clipboardItem = (TreeItemHolder) clipboardItems.get(i);

                // The selection is re-read for every clipboard item because inserting an item may
                // change what is selected.
                TreeItem target[] = selectedTree.getSelection();

                if (target.length == 0 &&
                        selectedTree.getItems()!=null &&
                        selectedTree.getItems().length>0) {
                    // With nothing selected in a non-empty tree, the first top-level item becomes
                    // the target. The root-level branch below therefore runs only for an empty
                    // tree.
                    selectedTree.setSelection(selectedTree.getItem(0));
                    target = selectedTree.getSelection();
                }
                if (isEDI()) {
                    // check if there are more then 1 field group under
                    // target. if there is then reject the paste.
                    int currentFGCount  = 0;
                    int proposedFGCount = 0;
                    
                    if (target.length>0) {
                        // This counts the field groups already along the target's lineage. In EDI
                        // the total with the incoming groups may not exceed one, so one existing
                        // group plus one pasted group is rejected.
                        currentFGCount = Utils.getFieldGroupCountForLineage(target[0]);
                    }
                    proposedFGCount = Utils.getFieldGroupCountForChildren(clipboardItem);
                    // A plain record brings no field groups of its own into the count. A
                    // FieldGroup that is also a Record keeps its children's count.
                    if (clipboardItem.getData() instanceof com.norsalor.bridgegate.Record &&
                        !(clipboardItem.getData() instanceof FieldGroup)) {
                        proposedFGCount=0;
                    }
                    if ((currentFGCount + proposedFGCount)>1) {
                        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                        box.setMessage(LocalizedText.getLocalizedString("BOX_FIELD_GROUPS_LIMIT_OF_ONE"));
                        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                        box.open();

                        // Rejecting one item aborts the whole paste, so items later in the
                        // clipboard are skipped and the tree is not refreshed.
                        return;                    
                    }
                }


                if (target.length == 0) {
                    try {
                        if (SOURCE_TO_PASTE_FROM.equals("COPY")) {
                            // A new holder is built from the clipboard item, and the renaming
                            // below is applied to it. The clipboard item itself is reused for
                            // later pastes.
                            TreeItemHolder itemHolder = Session.createTreeItemHolder(clipboardItem, true, isXML(), Session.INBOUND);

                            if (itemHolder.getData() instanceof FieldGroup) {
                                FieldGroup newFieldGroup = (FieldGroup) itemHolder.getData();
                                // in the header the fields are pasted
                                // one by one instead of the group
                                if (isHeader() ) {
                                    for (int j=0; j<newFieldGroup.getFieldList().size(); j++) {
                                        Object obj = newFieldGroup.getFieldList().get(j);
                                        if (obj instanceof Field) {
                                            TreeItemHolder newTIH = new TreeItemHolder();
                                            newTIH.setData(obj);
                                            insertTreeItemFromAction(selectedTree, newTIH);
                                        } else if (obj instanceof CommentItem) {
                                            TreeItemHolder newTIH = new TreeItemHolder();
                                            newTIH.setData(obj);
                                            insertTreeItemFromAction(selectedTree, newTIH);
                                        }
                                    }
                                    // This skips the shared insert of the group holder, since its
                                    // contents were already inserted.
                                    continue;
                                } else {
                                    newFieldGroup.setName(LocalizedText.getLocalizedString("FRG_COPY_OF_")+" " + newFieldGroup.getName());
                                    if (itemHolder.getChildren().size()>0) {
                                        pasteItemRecurse(itemHolder);
                                    }
                                }
                            } else if (itemHolder.getData() instanceof com.norsalor.bridgegate.Record) {
                                com.norsalor.bridgegate.Record newRecord = (com.norsalor.bridgegate.Record)itemHolder.getData();
                                // At root level a pasted record has no parent record, so any link
                                // carried over from the source is cleared.
                                newRecord.setParentRecord(null);
                                newRecord.setName(LocalizedText.getLocalizedString("FRG_COPY_OF_")+" " + newRecord.getName());
                                ArrayList oldMappings = newRecord.getRecordMappingsForGUI();
                                ArrayList newMappings = new ArrayList();
                                for (int j=0;j<oldMappings.size(); j++) {
                                    Condition oldCond = (Condition)oldMappings.get(j);
                                    Condition newCond = (Condition)oldCond.clone();
                                    newCond.setRecordType(newRecord.getRecordType());
                                    if (!newCond.getConditionList().isEmpty()) {
                                        for (Iterator iter = newCond.getConditionList().iterator(); iter.hasNext();) {
                                            Condition innerCond = (Condition) iter.next();
                                            innerCond.setRecordType(newRecord.getRecordType());
                                        }
                                    }
                                    newMappings.add(newCond);
                                }
                                newRecord.setRecordMappingsForGUI(newMappings);


                                if (itemHolder.getChildren().size()>0) {
                                    pasteItemRecurse(itemHolder);
                                }
                            } else if (itemHolder.getData() instanceof Field) {
                                Field newField = (Field) itemHolder.getData();
                                newField.setMapName(LocalizedText.getLocalizedString("FRG_COPY_OF_")+" " + newField.getMapName());
                                // Header fields are never repeating, so a pasted field loses that
                                // flag.
                                if (isHeader()) {
                                    newField.setRepeatingField(false);
                                }
                            }

                            insertTreeItemFromAction(selectedTree, itemHolder);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    TreeItem parentNode = target[0];

                    try {
                        if (SOURCE_TO_PASTE_FROM.equals("COPY")) {
                            TreeItemHolder itemHolder = Session.createTreeItemHolder(clipboardItem, true, isXML(), Session.INBOUND);

                            if (itemHolder.getData() instanceof FieldGroup) {
                                FieldGroup newFieldGroup = (FieldGroup) itemHolder.getData();

                                if (isHeader()) {
                                    System.out.println("header size =:" + newFieldGroup.getFieldList().size());
                                    for (int j=0; j<newFieldGroup.getFieldList().size(); j++) {
                                        Object obj = newFieldGroup.getFieldList().get(j);
                                        if (obj instanceof Field) {
                                            TreeItemHolder newTIH = new TreeItemHolder();
                                            newTIH.setData(obj);
                                            // Fields go under the selected node, while comment
                                            // items go in through the plain insert without a
                                            // parent node.
                                            insertTreeItemFromAction(selectedTree, newTIH, parentNode, 999);
                                        } else if (obj instanceof CommentItem) {
                                            TreeItemHolder newTIH = new TreeItemHolder();
                                            newTIH.setData(obj);
                                            insertTreeItemFromAction(selectedTree, newTIH);
                                        }
                                    }
                                    continue;
                                } else {
                                    newFieldGroup.setName(LocalizedText.getLocalizedString("FRG_COPY_OF_")+" " + newFieldGroup.getName());
                                    if (itemHolder.getChildren().size()>0) {
                                        pasteItemRecurse(itemHolder);
                                    }
                                }
                            } else if (itemHolder.getData() instanceof com.norsalor.bridgegate.Record) {
                                com.norsalor.bridgegate.Record newRecord = (com.norsalor.bridgegate.Record)itemHolder.getData();

                                if (parentNode.getData() instanceof com.norsalor.bridgegate.Record) {
                                    newRecord.setParentRecord((com.norsalor.bridgegate.Record)parentNode.getData());
                                }

                                // Record names are compared case-insensitively against direct
                                // siblings only. When "Copy of X" already exists under the target,
                                // the numbered form is tried from 1 upward until a free name is
                                // found, so a second paste becomes "Copy of (1) X" and a third
                                // "Copy of (2) X".
                                if (doesRecordNameExist(parentNode, LocalizedText.getLocalizedString("FRG_COPY_OF_")+" " + newRecord.getName())) {
                                    int count = 1;
                                    while (doesRecordNameExist(parentNode, LocalizedText.getLocalizedString("FRG_COPY_OF_")+"(" + count +") " + newRecord.getName())) {
                                        count++;
                                    }
                                    newRecord.setName(LocalizedText.getLocalizedString("FRG_COPY_OF_")+"(" + count +") " + newRecord.getName());
                                } else {
                                    newRecord.setName(LocalizedText.getLocalizedString("FRG_COPY_OF_")+" " + newRecord.getName());
                                }
                                // The mappings are taken from the clipboard record rather than the
                                // fresh holder's record. The clones therefore start from the
                                // source's conditions and are then stamped with the new record's
                                // type.
                                com.norsalor.bridgegate.Record oldRecord = (com.norsalor.bridgegate.Record) clipboardItem.getData();
                                ArrayList oldMappings = oldRecord.getRecordMappingsForGUI();
                                ArrayList newMappings = new ArrayList();
                                for (int j=0;j<oldMappings.size(); j++) {
                                    Condition oldCond = (Condition)oldMappings.get(j);
                                    Condition newCond = (Condition)oldCond.clone();
                                    newCond.setRecordType(newRecord.getRecordType());
                                    if (!newCond.getConditionList().isEmpty()) {
                                        for (Iterator iter = newCond.getConditionList().iterator(); iter.hasNext();) {
                                            Condition innerCond = (Condition) iter.next();
                                            innerCond.setRecordType(newRecord.getRecordType());
                                        }
                                    }
                                    newMappings.add(newCond);
                                }
                                newRecord.setRecordMappingsForGUI(newMappings);

                                if (itemHolder.getChildren().size()>0) {
                                    pasteItemRecurse(itemHolder);
                                }
                            } else if (itemHolder.getData() instanceof Field) {
                                Field newField = (Field) itemHolder.getData();

                                // A null name gets the localized "UNNAMED" text instead of a "Copy
                                // of" prefix. The same rule is applied to the description and, for
                                // XML, the attribute name.
                                if (newField.getMapName() == null) {
                                    newField.setMapName(LocalizedText.getLocalizedString("UNNAMED"));
                                } else {
                                    newField.setMapName(LocalizedText.getLocalizedString("FRG_COPY_OF_")+" " + newField.getMapName());
                                }

                                if (newField.getDescr() == null) {
                                    newField.setDescr(LocalizedText.getLocalizedString("UNNAMED"));
                                } else {
                                    newField.setDescr(LocalizedText.getLocalizedString("FRG_COPY_OF_")+" " + newField.getDescr());
                                }

                                if (isXML()) {
                                    if (newField.getAttribName() == null) {
                                        newField.setAttribName(LocalizedText.getLocalizedString("UNNAMED"));
                                    } else {
                                        newField.setAttribName(LocalizedText.getLocalizedString("FRG_COPY_OF_")+" " + newField.getAttribName());
                                    }
                                }

                                if (isHeader()) {
                                    newField.setRepeatingField(false);
                                }
                            }

                            // Every non-header item is placed under the selected node, passing the
                            // index 999 that the other parented inserts also use.
                            insertTreeItemFromAction(selectedTree, itemHolder, parentNode, 999);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // refresh the tree to show the pasted items
            showTreeItem(false);
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }    

    /**
     * Checks only the direct children of parentItem, ignoring case. Children whose data is not a
     * Record never match.
     */
    private static boolean doesRecordNameExist(TreeItem parentItem, String recordName) {
        TreeItem items[] = parentItem.getItems();
        if (items != null) {
            for (int i=0; i< items.length; i++) {
                TreeItem item = items[i];
                if (item.getData() instanceof com.norsalor.bridgegate.Record) {
                    com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record)item.getData();
                    if (recordName.equalsIgnoreCase(record.getName())) return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the index of the first child that is not an attribute Field, which is any non-Field
     * or any Field whose isAttribute() is false. If every child is an attribute field, or there
     * are no children, the child count is returned.
     */
    private static int getFirstNonAttributeIndex(TreeItem parent) {
        TreeItem children[] = parent.getItems();
        for (int i=0; i<children.length; i++) {
            if (!(children[i].getData() instanceof Field)) return i;

            TreeItem item = children[i];
            Field field = (Field)item.getData();
            if (!field.isAttribute()) return i;
        }
        return children.length;
    }    
    
    /**
     * The dialog edits the buffer in place, and whatever the buffer holds afterwards is written
     * back as the notes content.
     */
    public static void processNotesAction() {
        try {
            StringBuffer notes = new StringBuffer(DataProvider.getNotesContent());
            new NotesDialog(notes, (String) Session.getAttribute("ACCOUNT_NAME"));
            DataProvider.setNotesContent(notes.toString());
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }    

    /**
     * Loads the chosen template, enables the property and record-tree panels, and resets
     * per-template widget state. It finishes by selecting the first body item.
     */
    private static void selectTemplate() {
        loadSelectedTemplate();
        populateRecordTrees();

        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash) currentSash;
        Utils.enableComposite(inboundSash.tempPropertiesTabFolder, true);
        Utils.enableComposite(inboundSash.recTreeViewForm, true);

        inboundSash.templatePropertiesScreen.restrictRights();

        loadTemplatePropertiesViewForm();
        
        // close any open database connection of the properties screen
        try {
            if (inboundSash.templatePropertiesScreen.connection != null && !inboundSash.templatePropertiesScreen.connection.isClosed()) {
                inboundSash.templatePropertiesScreen.connection.close();
            }
            if (inboundSash.templatePropertiesScreen.btnConnect != null) {
                inboundSash.templatePropertiesScreen.btnConnect.setText(LocalizedText.getLocalizedString("BTN_CONNECT_TO_SEL_DB"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            if (inboundSash.templatePropertiesScreen.lblManufacturerType != null) {
                if (inboundSash.templatePropertiesScreen.btnCSVFL_OverrideEncodingAtFieldLevel != null) {
                    // The manufacturer controls are enabled only when the override-encoding
                    // setting is "TRUE" and the field-level override checkbox is ticked. When that
                    // checkbox is absent, they stay disabled.
                    inboundSash.templatePropertiesScreen.lblManufacturerType.setEnabled("TRUE".equals(ClientController.getOverrideEncodingAtFieldLevel()) &&inboundSash.templatePropertiesScreen.btnCSVFL_OverrideEncodingAtFieldLevel.getSelection());
                }  else {
                    inboundSash.templatePropertiesScreen.lblManufacturerType.setEnabled(false);
                }
            }
            if (inboundSash.templatePropertiesScreen.cmbManufacturerType != null) {
                if (inboundSash.templatePropertiesScreen.btnCSVFL_OverrideEncodingAtFieldLevel != null) {
                    inboundSash.templatePropertiesScreen.cmbManufacturerType.setEnabled("TRUE".equals(ClientController.getOverrideEncodingAtFieldLevel()) &&inboundSash.templatePropertiesScreen.btnCSVFL_OverrideEncodingAtFieldLevel.getSelection());
                } else {
                    inboundSash.templatePropertiesScreen.cmbManufacturerType.setEnabled(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
        
        try {
            inboundSash.inboundDescScreen.populateTemplateProperties();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
        
        

        showHelpScreen();

        if (ClientController.getAutoExpandCollapseTrees()) {
            Utils.expandTreeOneLevel(inboundSash.bodyTree);
        }

        // An empty body tree returns early and leaves no selection. Failures here are swallowed,
        // so selecting a template still succeeds.
        try {
            TreeItem items[] = inboundSash.bodyTree.getItems();
            if (items.length == 0) return;

            inboundSash.bodyTree.setSelection(items[0]);
            items[0].setExpanded(true);
            showTreeItem(true);
        } catch (Exception e) {

        }
    }

    private static void loadTemplatePropertiesViewForm() {

        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash) currentSash;

        inboundSash.templatePropertiesScreen.populateTemplateProperties();

        inboundSash.tempPropertiesTabFolder.setSelection(0);
        inboundSash.leftSash.layout(true);
    }

    /**
     * Selecting a directory clears the current tree, disables editing panels and drops the
     * selected template from the session.
     */
    private static void selectDirectory() {

        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash) currentSash;

        Tree tree = getCurrentTree();
        if (tree != null) tree.removeAll();

        Utils.enableComposite(inboundSash.tempPropertiesTabFolder, false);

        Utils.enableComposite(inboundSash.recTreeViewForm, false);

        inboundSash.templatePropertiesScreen.restrictRights();

        showHelpScreen();

        Session.setAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE", null);
    }

    /**
     * This works the same as selecting a directory, except that the document screen is shown in
     * place of the help screen.
     */
    private static void selectDocument(String docName) {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash) currentSash;

        Tree tree = getCurrentTree();
        if (tree != null) tree.removeAll();

        Utils.enableComposite(inboundSash.tempPropertiesTabFolder, false);
        Utils.enableComposite(inboundSash.recTreeViewForm, false);

        inboundSash.templatePropertiesScreen.restrictRights();

        showDocumentScreen(docName);

        Session.setAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE", null);
    }
    
    /**
     * The cached table lists are cleared and any open properties connection is closed before the
     * template is rebuilt. The current navigator selection is then stored in preferences.
     */
    public static void applyChanges() {
        
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash) currentSash;
        
        // clean up any contraints/tables (i.e. db access)
        Session.setAttribute(Session.INBOUND_TABLE_LIST, null);
        
        try {
            if (inboundSash.templatePropertiesScreen.connection != null && !inboundSash.templatePropertiesScreen.connection.isClosed()) {
                inboundSash.templatePropertiesScreen.connection.close();
            }
            Session.setAttribute("INBOUND_TABLES", null);
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
        
        reconstructInboundTemplateMaintenance();
        Session.setAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE", null);
        
        TreeItem items[] = inboundSash.workflowNavigatorTree.getSelection();
        if (items.length != 0) {
            TreeItem item = items[0];
            // For a template, the selected header, body and trailer items are also saved as
            // lineage paths. Any tree with no selection leaves its earlier saved value untouched.
            if ("TEMPLATE".equals(item.getData())) {
                String inboundTemplate = item.getText();
                TreeItem parentItem = item.getParentItem();
                Preferences prefs  = Preferences.of("/bridgegate/client/4.0/InboundSash");
                prefs.put("INBOUND_TEMPLATE",   inboundTemplate);
                // A selected TEMPLATE or DOCUMENT item is assumed to have a parent group item,
                // since getParentItem() is dereferenced without a check.
                prefs.put("WORKFLOW_GROUP",     parentItem.getText());
                prefs.put("ACCOUNT", (String) Session.getAttribute("ACCOUNT_NAME"));
                
                items = inboundSash.headerTree.getSelection();
                if (items.length != 0) {
                    prefs.put("HEADER_ITEM_LINEAGE",    Utils.constructPathForTreeItem(items[0]));
                }
                items = inboundSash.bodyTree.getSelection();
                if (items.length != 0) {
                    prefs.put("BODY_ITEM_LINEAGE",      Utils.constructPathForTreeItem(items[0]));
                }
                
                
                items = inboundSash.trailerTree.getSelection();
                if (items.length != 0) {
                    prefs.put("TRAILER_ITEM_LINEAGE",   Utils.constructPathForTreeItem(items[0]));
                }                
                
                
            } else if ("DOCUMENT".equals(item.getData())) {
                String inboundTemplate = item.getText();
                TreeItem parentItem = item.getParentItem();
                Preferences prefs  = Preferences.of("/bridgegate/client/4.0/InboundSash");
                prefs.put("INBOUND_TEMPLATE",   inboundTemplate);
                prefs.put("WORKFLOW_GROUP",     parentItem.getText());
                prefs.put("ACCOUNT", (String) Session.getAttribute("ACCOUNT_NAME"));
            }
        }
    }    

    public static boolean isValid() {
        return true;
    }
}
