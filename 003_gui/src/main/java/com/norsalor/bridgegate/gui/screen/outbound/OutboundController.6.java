package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CustomMessageBox3;
import com.norsalor.bridgegate.gui.comp.ElseConditionWrapper;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.gui.utils.XMLElementTreeItemComparator;
import com.norsalor.bridgegate.localization.LocalizedText;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Static controller for the outbound mapping screen. The target trees always come from the
 * OutboundSash held in the session under "CURRENT_SASH". The source trees are kept in static
 * fields, so one set is shared by every caller.
 */
public class OutboundController extends TemplateController {
    /**
     * This is read once, when the class is initialised. If the session has no "SHELL" at that
     * moment, this field stays null for the life of the class.
     */
    static Shell shell = (Shell) Session.getAttribute("SHELL");
    static Tree sourceHeaderTree;
    static Tree sourceBodyTree;
    static Tree sourceTrailerTree;
    static TabFolder sourceTabFolder;
    static Tree dummyTree;

    /**
     * Maps the source tab folder's selected index to a tree: 0 gives header, 1 gives body, 2 gives
     * trailer. Any other index returns null, as does a missing or disposed folder.
     */
    public static Tree getCurrentSourceTree() {
        try {
            if (sourceTabFolder != null && !sourceTabFolder.isDisposed()) {
                int i = sourceTabFolder.getSelectionIndex();

                if (i == 0) {
                    return sourceHeaderTree;
                } else if (i == 1) {
                    return sourceBodyTree;
                } else if (i == 2) {
                    return sourceTrailerTree;
                }

            }
            // A null return also covers the case where no tab is selected, since getSelectionIndex
            // then returns -1.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like getCurrentSourceTree, but for the target tabs of the current OutboundSash. It
     * returns null when the current sash is not an OutboundSash, including when it is absent.
     */
    public static Tree getCurrentTargetTree() {
        try {
            ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
            if (!(currentSash instanceof OutboundSash)) {
                return null;
            }
            OutboundSash outboundSash = (OutboundSash) currentSash;
            TabFolder tabFolder = outboundSash.tabFolder;
            int i = tabFolder.getSelectionIndex();

            if (i == 0) {
                return outboundSash.headerTree;
            } else if (i == 1) {
                return outboundSash.bodyTree;
            } else if (i == 2) {
                return outboundSash.trailerTree;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds one hidden tree on the static shell the first time it is needed and reuses it after
     * that. This lets the getHeader/Body/TrailerTree methods return a non-null Tree even when no
     * outbound screen is open.
     */
    private static Tree getDummyTree() {
        if (dummyTree == null) {
            dummyTree = new Tree(shell, SWT.NONE);
        }
        return dummyTree;

    }

    /**
     * Never returns null for a missing outbound sash. In that case it returns the dummy tree, so
     * callers can call Tree methods without checking.
     */
    public static Tree getHeaderTree() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        if (!(currentSash instanceof OutboundSash)) {
            return getDummyTree();
        }
        OutboundSash outboundSash = (OutboundSash) currentSash;
        return outboundSash.headerTree;
    }

    public static Tree getBodyTree() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        if (!(currentSash instanceof OutboundSash)) {
            return getDummyTree();
        }
        OutboundSash outboundSash = (OutboundSash) currentSash;
        return outboundSash.bodyTree;
    }

    public static Tree getTrailerTree() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        if (!(currentSash instanceof OutboundSash)) {
            return getDummyTree();
        }
        OutboundSash outboundSash = (OutboundSash) currentSash;
        return outboundSash.trailerTree;
    }

    /**
     * If the current sash is missing or of another type, the cast or field access throws, and the
     * catch turns that into false.
     */
    public static boolean isHeader() {
        try {
            ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
            OutboundSash outboundSash = (OutboundSash) currentSash;
            TabFolder tabFolder = outboundSash.tabFolder;
            int i = tabFolder.getSelectionIndex();
            return i == 0;
        } catch (Exception exc) {
            return false;
        }

    }

    public static boolean isTrailer() {
        try {
            ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
            OutboundSash outboundSash = (OutboundSash) currentSash;
            TabFolder tabFolder = outboundSash.tabFolder;
            int i = tabFolder.getSelectionIndex();
            return i == 2;
        } catch (Exception exc) {
            return false;
        }

    }

    /**
     * Unlike isHeader and isTrailer, this returns true when no OutboundSash is current, so body is
     * the default section.
     */
    public static boolean isBody() {
        try {
            ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
            if (!(currentSash instanceof OutboundSash)) {
                return true;
            }
            OutboundSash outboundSash = (OutboundSash) currentSash;
            TabFolder tabFolder = outboundSash.tabFolder;
            int i = tabFolder.getSelectionIndex();
            return i == 1;
        } catch (Exception exc) {
            return false;
        }

    }

    public static boolean isCDATA(Object obj) {
        if (obj instanceof Field) {
            Field field = (Field) obj;
            return field.isCDATAElement();
        } else {
            return false;
        }

    }

    public static boolean isXML() {
        return DataProvider.getDataType().equals("XML");
    }

    public static boolean isSalesForce() {
        return DataProvider.getDataType().equals("SALESFORCE");
    }

    public static boolean isDatabase() {
        return DataProvider.getDataType().equals("DATABASE");
    }

    public static boolean isFixedLength() {
        return DataProvider.getDataType().equals("FIXED_LENGTH");
    }

    public static boolean isCSV() {
        return DataProvider.getDataType().equals("CSV");
    }

    /**
     * Both the "MULIT_DELIMITED" code and "HL7" count as multi-delimited. The "MULIT_DELIMITED"
     * code is matched exactly as written.
     */
    public static boolean isMultiDelimiter() {
        if (DataProvider.getDataType().equals("MULIT_DELIMITED")) {
            return true;
        }
        if (DataProvider.getDataType().equals("HL7")) {
            return true;
        }
        return false;

    }

    public static boolean isHL7() {
        return DataProvider.getDataType().equals("HL7");
    }

    public static boolean isNCPDP() {
        return DataProvider.getDataType().equals("DELIM_FLD_ID");
    }

    /**
     * NCPDP counts as fixed-length only while the header tab is selected. For body and trailer it
     * does not.
     */
    public static boolean isFixedLengthLike() {
        if (isFixedLength()) {
            return true;
        }
        if (isNCPDP() && isHeader()) {
            return true;
        }
        return false;
    }

    public static boolean isEDI() {
        return DataProvider.getDataType().equals("EDI");
    }

    public static boolean isJSON() {
        return DataProvider.getDataType().equals("JSON");
    }

    public static boolean isDelimeted() {
        return DataProvider.getDataType().equals("DELIMITED");
    }

    /**
     * Copies the selected target items into the outbound clipboard. It then always clears the
     * inbound clipboard, even after a failure, so a paste afterwards only takes this copy.
     */
    public static void copyItem() {
        try {
            Tree currentTree = getCurrentTargetTree();
            TreeItem[] items = currentTree.getSelection();

            if (items.length > 0) {
                // Children of items that are also selected are dropped here, so a subtree is
                // copied once through its top item and not again through its child.
                items = Utils.removeChildItems(items);
                ArrayList itemList = new ArrayList();

                for (int i = 0; i < items.length; i++) {
                    TreeItem item = items[i];

                    // An else branch cannot be copied by itself. It is reported and skipped, and
                    // the rest of the selection is still copied.
                    if (item.getData() instanceof ElseConditionWrapper) {
                        Shell shell = (Shell) Session.getAttribute("SHELL");
                        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                        box.setMessage(LocalizedText.getLocalizedString("BOX_CANNOT_COPY_ITEM_COPY_IF_NOT_ELSE"));
                        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                        box.open();
                    } else {
                        TreeItemHolder itemHolder = new TreeItemHolder(items[i], true);
                        itemHolder.getData();
                        itemList.add(itemHolder);
                        // A conditional carries its following else sibling into the clipboard
                        // right after itself, so the pair stays together when pasted.
                        if (item.getData() instanceof ConditionalFields) {
                            TreeItem nextItem = getNextSibling(item, item.getParentItem());
                            if (nextItem != null && nextItem.getData() instanceof ElseConditionWrapper) {
                                TreeItemHolder itemHolder2 = new TreeItemHolder(nextItem, true);
                                itemList.add(itemHolder2);
                            }
                        }
                    }
                }
                // Holders are stored in selection order. pasteItem replays them in this same
                // order.
                Session.setAttribute("OUTBOUND_CLIPBOARD", itemList);
                Session.setAttribute("OUTBOUND_SOURCE_TO_PASTE_FROM", "COPY");

            }
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
        Session.setAttribute("INBOUND_SOURCE_TO_PASTE_FROM", null);
        Session.setAttribute("INBOUND_CLIPBOARD", null);

    }

    /**
     * Clears the mapping state of every selected Field and shows the question-mark image for it.
     * Constant and date types go back to SELECT, because they are not kept once the mapping is
     * removed.
     */
    public static void umMapField() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;
        Tree selectedTree = getCurrentTargetTree();

        TreeItem[] items = selectedTree.getSelection();

        for (int i = 0; i < items.length; i++) {
            TreeItem currentItem = items[i];

            if (currentItem.getData() instanceof Field) {
                Field field = (Field) currentItem.getData();
                items[i].setImage(ImageManager.imgQuestion24x16);
                if (field.getFieldType().equals(LocalizedText.getLocalizedString("CONSTANT"))) {
                    field.setFieldType(LocalizedText.getLocalizedString("SELECT"));
                }
                if (field.getFieldType().equals(LocalizedText.getLocalizedString("DATE"))) {
                    field.setFieldType(LocalizedText.getLocalizedString("SELECT"));
                }
                field.setHasMapping(false);
                field.setMapName(null);
                field.setRecordType(null);
                field.setInboundMappingForFieldFound(false);
                field.setSourceRepeatingField(false);
            }
        }
        // In drag-and-drop mode, both sets of mapping lines are removed and redrawn so the
        // unmapped fields lose their lines. In any other display the whole template screen is
        // rebuilt instead.
        Utils.expandTreeOneLevel(selectedTree);
        String mode = (String) Session.getAttribute("CURRENT_OUTBOUND_DISPLAY");
        if ("DRAG_DROP".equals(mode)) {
            if (getCurrentTargetTree() != null) {
                outboundSash.removeAllMappingLines(true);
                outboundSash.removeAllMappingLines(false);
            }
            refreshDrawLines();
            showFieldProperties();
        } else {
            SashManager.showOutboundTemplateScreen();
        }
    }

    /**
     * Pastes the outbound clipboard first, then the inbound clipboard. The inbound paste only runs
     * after the user confirms it. Items come from the inbound source layout, while outbound copies
     * use the target layout.
     */
    public static void pasteItem() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;
        Tree currentTree = getCurrentTargetTree();
        String SOURCE_TO_PASTE_FROM = (String) Session.getAttribute("OUTBOUND_SOURCE_TO_PASTE_FROM");
        ArrayList clipboardItems = (ArrayList) Session.getAttribute("OUTBOUND_CLIPBOARD");

        if (clipboardItems != null) {
            // The repeating-field check is made once, against the first selected item, before
            // anything is inserted. A rejected paste therefore leaves the tree unchanged.
            if (currentTree.getSelection().length > 0) {
                // If pasting to a Repeating Field ERROR. Only fields to a repeating not anything else
                if (pastingNonFieldsToRepeatingField(currentTree.getSelection()[0], clipboardItems)) {
                    Shell shell = (Shell) Session.getAttribute("SHELL");
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_THIS_ITEM_CAN_ONLY_CONTAIN_FIELDS"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                    return;
                }
            }
            for (int i = 0; i < clipboardItems.size(); i++) {

                TreeItemHolder clipboardItem = (TreeItemHolder) clipboardItems.get(i);
                // The selection is read again for each item, because inserting an item can change
                // what is selected.
                TreeItem[] target = currentTree.getSelection();
                // With no selection, only Loop items are pasted at the top level from the outbound
                // clipboard. Other types are dropped without a message, and insert failures are
                // ignored.
                if (target.length == 0) {
                    if (SOURCE_TO_PASTE_FROM.equals("COPY")) {
                        TreeItemHolder itemHolder = Session.createTreeItemHolder(clipboardItem, true,
                                outboundSash.templatePropertiesScreen.cmbDataType.getText().equals("XML"),
                                Session.OUTBOUND_TARGET_LAYOUT);
                        Object data = itemHolder.getData();

                        if (data instanceof Loop) {
                            try {
                                insertTreeItemFromAction(currentTree, itemHolder);
                            } catch (Exception e) {
                            }
                        }

                    }
                } else {

                    TreeItem parentNode = target[0];
                    if (SOURCE_TO_PASTE_FROM.equals("COPY")) {
                        try {
                            TreeItemHolder itemHolder = Session.createTreeItemHolder(clipboardItem, true,
                                    outboundSash.templatePropertiesScreen.cmbDataType.getText().equals("XML"),
                                    Session.OUTBOUND_TARGET_LAYOUT);
                            Object data = itemHolder.getData();

                            if (data instanceof Loop) {

                            } else if (data instanceof Field) {

                            }

                            // Every item is inserted under the first selected node. An exception
                            // stops the rest of the paste and skips the selection update.
                            insertTreeItemFromAction(currentTree, itemHolder, parentNode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                    }
                }
            }

            setTargetTreeItemSelection();
        }

        // The inbound part runs even after an outbound paste, but only if copyItem in this class
        // has not cleared it.
        SOURCE_TO_PASTE_FROM = (String) Session.getAttribute("INBOUND_SOURCE_TO_PASTE_FROM");
        if (SOURCE_TO_PASTE_FROM == null || SOURCE_TO_PASTE_FROM.length() == 0) {
            return;
        }

        clipboardItems = (ArrayList) Session.getAttribute("INBOUND_CLIPBOARD");
        if (clipboardItems != null) {
            {
                if (currentTree.getSelection().length > 0) {
                    // If pasting to a Repeating Field ERROR. Only fields to a repeating not anything else
                    if (pastingNonFieldsToRepeatingField(currentTree.getSelection()[0], clipboardItems)) {
                        Shell shell = (Shell) Session.getAttribute("SHELL");
                        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                        box.setMessage(LocalizedText.getLocalizedString("BOX_THIS_ITEM_CAN_ONLY_CONTAIN_FIELDS"));
                        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                        box.open();
                        return;
                    }
                }
            }

            {
                MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                box.setMessage(LocalizedText.getLocalizedString("BOX_PASTE_CONTENTS_FROM_INBOUND_CLIPBOARD"));
                box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                int result = box.open();
                if (result != SWT.YES) {
                    return;
                }
            }

            for (int i = 0; i < clipboardItems.size(); i++) {

                TreeItemHolder clipboardItem = (TreeItemHolder) clipboardItems.get(i);
                TreeItem[] target = currentTree.getSelection();
                // Unlike the outbound branch, the inbound branch inserts items of any type at the
                // top level when nothing is selected.
                if (target.length == 0) {
                    if (SOURCE_TO_PASTE_FROM.equals("COPY")) {
                        TreeItemHolder itemHolder = Session.createTreeItemHolder(clipboardItem, true,
                                outboundSash.templatePropertiesScreen.cmbDataType.getText().equals("XML"),
                                Session.OUTBOUND_SOURCE_LAYOUT);
                        try {
                            Object data = itemHolder.getData();

                            if (data instanceof Loop) {

                            } else if (data instanceof Field) {

                            }

                            insertTreeItemFromAction(currentTree, itemHolder);
                        } catch (Exception e) {
                        }

                    }
                } else {

                    TreeItem parentNode = target[0];
                    if (SOURCE_TO_PASTE_FROM.equals("COPY")) {
                        try {
                            TreeItemHolder itemHolder = Session.createTreeItemHolder(clipboardItem, true,
                                    outboundSash.templatePropertiesScreen.cmbDataType.getText().equals("XML"),
                                    Session.OUTBOUND_SOURCE_LAYOUT);
                            Object data = itemHolder.getData();

                            if (data instanceof Loop) {

                            } else if (data instanceof Field) {

                            }

                            insertTreeItemFromAction(currentTree, itemHolder, parentNode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                    }
                }
            }
        }
    }

    /**
     * Deletes the selected target items after showing a confirmation that lists each one. An empty
     * selection shows an error and returns.
     */
    public static void deleteItem() {
        Tree selectedTree = getCurrentTargetTree();
        TreeItem[] items = selectedTree.getSelection();
        TreeItem pItem = null;
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;

        if (items.length == 0) {
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_ITEM_TO_DEL"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
        }
        TreeItem testForRoot = items[0];
        // In JSON, a body item with no parent item is the root and cannot be deleted. Only the
        // first selected item is checked.
        if (isJSON() && testForRoot.getParentItem() == null && !isHeader() && !isTrailer()) {
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setMessage(LocalizedText.getLocalizedString("BOX_CANNOT_DEL_TOP_LEVEL_ITEM"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
        }

        String message = "";
        for (int i = 0; i < items.length; i++) {
            TreeItem item = items[i];
            message += ("[" + item.getData() + "]\n");
        }

        CustomMessageBox3 box = new CustomMessageBox3(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, ImageManager.imgMessageBoxInfoIcon32);
        box.setMessageCaption(LocalizedText.getLocalizedString("BOX_SURE_YOU_WANT_TO_DEL"));
        box.setMessage(message);
        box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
        int result = box.open();
        if (result == SWT.YES) {
            for (int i = 0; i < items.length; i++) {
                TreeItem item = items[i];
                // pItem is threaded through each call, so the last deletion decides which item
                // gets selected afterwards.
                pItem = deleteSelectedItem(selectedTree, outboundSash, pItem, item);
            }

            if (selectedTree.getItemCount() > 0) {
                selectedTree.setSelection(new TreeItem[] { selectedTree.getParentItem() });
                // When no parent item came back, selection falls to the first remaining top-level
                // item.
                if (pItem == null) {
                    selectedTree.setSelection(new TreeItem[] { selectedTree.getItems()[0] });
                } else {
                    selectedTree.setSelection(pItem);
                }
                setTargetTreeItemSelection();
            } else {
                setTargetTreeItemSelection();
            }
            calcPercentMapped();

        }
    }

    /**
     * Rebuilds the tree from the record set for one section: 1 is header, 2 is body, 3 is trailer.
     * For body, a synthetic root item with empty data is added when the template header names an
     * associated inbound template; it is skipped when that name is blank or only ".xml".
     */
    public static void buildSourceLayoutTree(Tree tree, com.norsalor.bridgegate.Record records, InboundTemplateMaintenance itMaint, IDataType dataType,
            int whatToProcess) {
        tree.removeAll();
        TreeItem parentBranch = null;
        if (whatToProcess == 2 /* body */) {
            String associatedInboundName = (String) itMaint.getTemplateHeader().get("TEMPLATE");
            if (associatedInboundName != null && !associatedInboundName.trim().equals("") && !associatedInboundName.trim().equals(".xml")) {
                TreeItem thisBranch = new TreeItem(tree, SWT.NONE);
                thisBranch.setText(LocalizedText.getLocalizedString("BOX_BODY"));
                thisBranch.setImage(ImageManager.imgRoot16);
                thisBranch.setData("");
                parentBranch = thisBranch;
            }
        }
        // XML and JSON go through the element walker, where fields and records are shown
        // interleaved. All other types go through the record walker.
        if (dataType.isXML() || dataType.isJSON()) {
            processSourceLayoutElementsNested(records, itMaint, tree, parentBranch, whatToProcess, true, dataType);

        } else {

            processSourceLayoutRecordsNested(records, itMaint, tree, parentBranch, whatToProcess, true, dataType);
        }

        Utils.expandTreeOneLevel(tree);
    }

    /**
     * Adds one branch for each record that has a parent record. The record at the root adds
     * nothing itself, and its children attach to parentBranch. Fields and child records are merged
     * and sorted together, so they appear in one mixed order.
     */
    private static void processSourceLayoutElementsNested(com.norsalor.bridgegate.Record records, InboundTemplateMaintenance itMaint, Tree tree,
            TreeItem parentBranch, int whatToProcess, boolean initialEntry, IDataType dataType) {
        TreeItem thisBranch = parentBranch;
        if (records.getParentRecord() != null) {
            if (parentBranch != null) {
                thisBranch = new TreeItem(parentBranch, SWT.NONE);
            } else {
                thisBranch = new TreeItem(tree, SWT.NONE);
            }
            thisBranch.setText(records.toString());
            if (dataType.isXML()) {
                if (!records.isRepeatingField()) {
                    thisBranch.setImage(ImageManager.imgElement16);
                } else {
                    thisBranch.setImage(ImageManager.imgElementLoop16);
                }
            } else if (dataType.isJSON() && thisBranch.getParentItem().getText().equalsIgnoreCase("body")) {
                thisBranch.setImage(ImageManager.imgJsonRootRecord);// root children should be marked with the root image

            } else if (isInboundDependencyDB()) {
                thisBranch.setImage(ImageManager.imgCustomDBField16);
            } else {
                thisBranch.setImage(ImageManager.imgRecord16);
            }

            thisBranch.setData(records);
        }
        Map th = itMaint.getTemplateHeader();
        String header = (String) th.get("HEADER_RECORD_TYPE");
        String trailer = (String) th.get("TRAILER_RECORD_TYPE");
        ArrayList unifiedList = new ArrayList();
        unifiedList.addAll(records.getFieldList());
        unifiedList.addAll(records.getRecordList());
        // Sorting here fixes the display order. Records are not kept grouped after fields.
        Collections.sort(unifiedList, new XMLElementTreeItemComparator());
        for (int i = 0; i < unifiedList.size(); i++) {
            Object obj = unifiedList.get(i);
            if (obj instanceof Field) {
                Field field = (Field) obj;
                // Each field is re-pointed at the record being walked, so its parent links match
                // this tree even if it was loaded elsewhere.
                field.setParent(records.getParent());
                field.setParentRecord(records);
                processSourceLayoutField(field, itMaint, thisBranch, dataType, whatToProcess);
            } else if (obj instanceof com.norsalor.bridgegate.Record) {
                com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) obj;
                String recordType = record.getName();
                record.isXML = dataType.isXML();
                record.setName(recordType);
                // Section filtering applies only to the top level, using the header and trailer
                // record types from the template header. Nested records are always shown.
                if (initialEntry) {
                    if (whatToProcess == 1 /* header */) {
                        if (header == null) {
                            // Without a configured header record type there is nothing to show for
                            // the header. The walk stops, including any fields still left in the
                            // list.
                            return;
                        }
                        if (!header.equals(recordType)) {
                            continue;
                        }
                    }
                    // The body shows every top-level record except the ones configured as header
                    // or trailer.
                    if (whatToProcess == 2 /* body */
                            && ((header != null && header.equals(recordType)) || ((trailer != null && trailer.equals(recordType))))) {
                        continue;
                    }
                    if (whatToProcess == 3 /* trailer */) {
                        if (trailer == null) {
                            return;
                        }
                        if (!trailer.equals(recordType)) {
                            continue;
                        }
                    }
                }
                // The recursive call passes the current branch when the child has a parent record,
                // and the incoming parentBranch otherwise.
                if (record.getParentRecord() != null) {
                    processSourceLayoutElementsNested(record, itMaint, tree, thisBranch, whatToProcess, false, dataType);
                } else {
                    processSourceLayoutElementsNested(record, itMaint, tree, parentBranch, whatToProcess, false, dataType);
                }
            }
        }
    }
}
