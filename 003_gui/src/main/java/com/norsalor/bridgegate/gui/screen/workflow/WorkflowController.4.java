package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.gui.comp.ElseWfItemWrapper;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.CallPlugin;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.LoopItem;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.VariableItem;
import com.norsalor.bridgegate.workflow.Workflow;
import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class WorkflowController {
    /**
     * The shell is read from the session once, when the class loads, and is used as the parent of
     * every confirmation box.
     */
    static Shell shell = (Shell) Session.getAttribute("SHELL");
    /**
     * This field is volatile so that other threads see the latest selected tree item; the create
     * methods read it to choose where to insert.
     */
    public volatile static TreeItem selectedWorkflowItemTreeItem;
    public static Workflow selectedWorkflow;

    /**
     * Creates a VariableItem with the next workflow id and a unique localized name, and inserts it
     * into the workflow tree at a position chosen from the current selection. skipReload
     * suppresses the reload that selecting the new item would otherwise trigger.
     */
    public static void createNewVariable(boolean skipReload) {
        ClientSashForm currentSash1 = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        WorkflowSash workflowSash = (WorkflowSash) currentSash1;
        Tree workflowItemTree = workflowSash.workflowItemTree;
        TreeItem items[] = workflowItemTree.getSelection();
        // With nothing selected, the first top-level item is used, so the new item is placed
        // relative to the root. Indexing [0] assumes the tree has at least one item.
        if (items == null || items.length == 0)
            items = workflowItemTree.getItems();
        TreeItem selectedItem = items[0];
        TreeItem parentItem = selectedItem.getParentItem();

        VariableItem var = new VariableItem();
        var.setId(discoverNextWorkflowId());
        int totalVariableItems = WorkflowController.getTotalNumberOfWfItems(workflowItemTree.getItems()[0], VariableItem.class);
        if (totalVariableItems == 0)
            var.setName(LocalizedText.getLocalizedString("VARIABLE"));
        else {
            var.setName(LocalizedText.getLocalizedString("VARIABLE") + " (" + totalVariableItems + ")");
            // The count of existing variables only seeds the suffix; if that name is already
            // taken, the suffix is increased until the name is unused. Example: with variables
            // named "(1)" and "(2)", a count of 2 collides with "(2)" and the loop settles on
            // "(3)".
            while (doesWfItemExistByName(var.getName())) {
                totalVariableItems++;
                var.setName(LocalizedText.getLocalizedString("VARIABLE") + " (" + totalVariableItems + ")");
            }
        }
        TreeItem newItem;
        // A selection with no parent is the top-level workflow node, so the new item always
        // becomes its first child.
        if (parentItem == null)
            newItem = new TreeItem(selectedItem, 0, 0);
        else if ((selectedItem.getData() instanceof ItemList) || (selectedItem.getData() instanceof LoopItem)) {
            MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES)
                newItem = new TreeItem(selectedItem, 0, 0);
            else if (result == SWT.NO) {
                // Answering No places the item after the selected container. If the next sibling
                // is an else branch, the item goes after the else instead, so it does not land
                // between an item and its else branch.
                TreeItem nextItem = WorkflowController.getNextSibling(selectedItem, (TreeItem) selectedItem.getParentItem());
                if (nextItem == null || (!(nextItem.getData() instanceof ElseWfItemWrapper)))
                    newItem = new TreeItem(parentItem, 0, WorkflowController.getNextIndex(selectedItem, (TreeItem) parentItem));
                else
                    newItem = new TreeItem(parentItem, 0, WorkflowController.getNextIndex(nextItem, (TreeItem) parentItem));

            } else
                return;
        } else if (selectedWorkflowItemTreeItem.getData() instanceof ElseWfItemWrapper) {
            MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_VARIABLE_INSIDE_ITEM_LIST_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            // Yes places the item first inside the selected item; No places it right after; Cancel
            // returns before anything is added to the tree.
            if (result == SWT.YES)
                newItem = new TreeItem(selectedItem, 0, 0);
            else if (result == SWT.NO)
                newItem = new TreeItem(parentItem, 0, WorkflowController.getNextIndex(selectedItem, (TreeItem) parentItem));
            else
                return;
        } else
            newItem = new TreeItem(parentItem, 0, WorkflowController.getNextIndex(selectedItem, (TreeItem) parentItem));
        newItem.setText(var.getName() != null ? var.getName() : "");
        newItem.setData(var);
        newItem.setImage(WorkflowController.setIcon(var));
        // The new item's data, its tree item and the previously selected tree item are passed here
        // once the item is in the tree and holds its data object.
        cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);
        workflowItemTree.showItem(newItem);
        workflowItemTree.setSelection(new TreeItem[]{newItem});
        // The workflow template is rebuilt after the tree has changed and the new item is
        // selected, so it reflects the new item.
        reconstructWorkflowTemplateMaintenance();
        // Passing !skipReload lets callers that add several items in a row suppress the reload.
        setWorkflowItemTreeSelection(false, !skipReload);
        // The variable action runs last, once the item is in the tree and selected.
        WorkflowController.createNewVariableAction(false);
    }

    public static void createNewSendData() {
        createNewSendData(false);
    }

    /**
     * Creates a SendData item with an attached outbound template and inserts it relative to
     * selectedWorkflowItemTreeItem rather than the tree's current selection.
     */
    public static void createNewSendData(boolean skipReload) {

        ClientSashForm currentSash1 = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        WorkflowSash workflowSash = (WorkflowSash) currentSash1;
        Tree workflowItemTree = workflowSash.workflowItemTree;
        SendData sendData = new SendData();
        sendData.setId(discoverNextWorkflowId());
        // The archive-transaction setting is copied only when a workflow is selected; otherwise
        // the SendData keeps its own default.
        if (WorkflowController.selectedWorkflow != null) {
            sendData.setArchiveTransactionData(WorkflowController.selectedWorkflow.archiveTransactionData());
        }
        // The workflow item defaults to UTF-8 encoding; the same value is set again after the
        // outbound template is attached.
        sendData.setEncoding("UTF-8"); // default its UTF-8
        int totalSendDatas = WorkflowController.getTotalNumberOfWfItems(workflowItemTree.getItems()[0], SendData.class);
        if (totalSendDatas == 0) {
            sendData.setName(LocalizedText.getLocalizedString("SEND_DATA"));
            sendData.setOutboundName(LocalizedText.getLocalizedString("SEND_DATA"));
        } else {
            sendData.setName(LocalizedText.getLocalizedString("SEND_DATA") + " (" + totalSendDatas + ")");
            sendData.setOutboundName(LocalizedText.getLocalizedString("SEND_DATA") + " (" + totalSendDatas + ")");
            // The item name and outbound name always share the same suffix, so the loop tests only
            // the item name and updates both together.
            while (doesWfItemExistByName(sendData.getName())) {
                totalSendDatas++;
                sendData.setName(LocalizedText.getLocalizedString("SEND_DATA") + " (" + totalSendDatas + ")");
                sendData.setOutboundName(LocalizedText.getLocalizedString("SEND_DATA") + " (" + totalSendDatas + ")");
            }
        }
        OutboundTemplate ot = new OutboundTemplate();
        // The outbound template's id is the next workflow id plus one, so it differs from the id
        // just given to the SendData. Example: if discoverNextWorkflowId returns "7", the SendData
        // gets "7" and the template gets "8". Integer.parseInt throws NumberFormatException if
        // that id is not a decimal integer.
        ot.setOutboundId(String.valueOf(Integer.parseInt(discoverNextWorkflowId()) + 1)); // outbound id is one past the next workflow id
        sendData.setOutboundTemplate(ot);
        // The SendData's outbound id is read back from the template's adapter attribute map under
        // "ID", so it follows whatever the template holds there rather than the value passed to
        // setOutboundId above.
        sendData.setOutboundId(((String) ot.getAdapterAttributeMap().get("ID")));
        sendData.setEncoding("UTF-8");

        TreeItem parentItem = null;
        // With no recorded selection, parentItem stays null, and the TreeItem below is created
        // with a null parent.
        if (selectedWorkflowItemTreeItem != null) {
            if (selectedWorkflowItemTreeItem.getParentItem() != null)
                parentItem = (TreeItem) selectedWorkflowItemTreeItem.getParentItem();
        }
        TreeItem newItem;
        if (parentItem == null)
            newItem = new TreeItem(selectedWorkflowItemTreeItem, 0, 0);
        else if ((selectedWorkflowItemTreeItem.getData() instanceof ItemList) || (selectedWorkflowItemTreeItem.getData() instanceof LoopItem)) {
            MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES)
                newItem = new TreeItem(selectedWorkflowItemTreeItem, 0, 0);
            else if (result == SWT.NO) {
                TreeItem nextItem = WorkflowController.getNextSibling(selectedWorkflowItemTreeItem, (TreeItem) selectedWorkflowItemTreeItem.getParentItem());
                if (nextItem == null || (!(nextItem.getData() instanceof ElseWfItemWrapper)))
                    newItem = new TreeItem(parentItem, 0, WorkflowController.getNextIndex(selectedWorkflowItemTreeItem, (TreeItem) parentItem));
                else
                    newItem = new TreeItem(parentItem, 0, WorkflowController.getNextIndex(nextItem, (TreeItem) parentItem));
            } else
                return;
        } else if (selectedWorkflowItemTreeItem.getData() instanceof ElseWfItemWrapper) {
            MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_SEND_DATA_INSIDE_ITEM_LIST_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES)
                newItem = new TreeItem(selectedWorkflowItemTreeItem, 0, 0);
            else if (result == SWT.NO)
                newItem = new TreeItem(parentItem, 0, WorkflowController.getNextIndex(selectedWorkflowItemTreeItem, (TreeItem) parentItem));
            else
                return;
        } else
            newItem = new TreeItem(parentItem, 0, WorkflowController.getNextIndex(selectedWorkflowItemTreeItem, (TreeItem) parentItem));

        newItem.setText(sendData.getName() != null ? sendData.getName() : "");
        newItem.setData(sendData);
        newItem.setImage(WorkflowController.setIcon(sendData));
        cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);
        workflowItemTree.showItem(newItem);
        WorkflowController.reconstructWorkflowTemplateMaintenance();
        workflowItemTree.setSelection(new TreeItem[]{newItem});
        setWorkflowItemTreeSelection(false, !skipReload);
    }

    public static void createNewTranslate() {
        createNewTranslate(false);
    }

    /**
     * Creates a Translate item seeded with one unnamed conditional template that holds one unnamed
     * outbound condition, then inserts it like the other items.
     */
    public static void createNewTranslate(boolean skipReload) {
        ClientSashForm currentSash1 = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        WorkflowSash sash = (WorkflowSash) currentSash1;
        Tree workflowItemTree = sash.workflowItemTree;
        TreeItem items[] = workflowItemTree.getSelection();
        if (items == null || items.length == 0)
            items = workflowItemTree.getItems();
        TreeItem selectedItem = items[0];
        TreeItem parentItem = selectedItem.getParentItem();

        Translate translate = new Translate();
        translate.setId(discoverNextWorkflowId());
        int totalTranslates = WorkflowController.getTotalNumberOfWfItems(workflowItemTree.getItems()[0], Translate.class);
        if (totalTranslates == 0)
            translate.setName(LocalizedText.getLocalizedString("TRANSLATE_DATA"));
        else {
            translate.setName(LocalizedText.getLocalizedString("TRANSLATE_DATA") + " (" + totalTranslates + ")");
            while (doesWfItemExistByName(translate.getName())) {
                totalTranslates++;
                translate.setName(LocalizedText.getLocalizedString("TRANSLATE_DATA") + " (" + totalTranslates + ")");
            }
        }

        ConditionalTemplate ct = new ConditionalTemplate();
        ct.setName(LocalizedText.getLocalizedString("UNNAMED"));
        ArrayList condTemps = translate.getCondTemplateList();
        // The lists are created on demand so that adding the default template and condition also
        // works when the new Translate or template starts with no list.
        if (condTemps == null) {
            condTemps = new ArrayList();
            translate.setCondTemplateList(condTemps);
        }
        condTemps.add(ct);
        OutboundCondition oc = new OutboundCondition(new HashMap());
        oc.setOutboundName(LocalizedText.getLocalizedString("UNNAMED"));
        ArrayList outboundConditions = ct.getOutboundConditions();
        if (outboundConditions == null) {
            outboundConditions = new ArrayList();
            ct.setOutboundConditions(outboundConditions);
        }
        outboundConditions.add(oc);
        TreeItem newItem;
        if (parentItem == null)
            newItem = new TreeItem(selectedItem, 0, 0);
        else if ((selectedItem.getData() instanceof ItemList) || (selectedItem.getData() instanceof LoopItem)) {
            MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES)
                newItem = new TreeItem(selectedItem, 0, 0);
            else if (result == SWT.NO) {
                TreeItem nextItem = WorkflowController.getNextSibling(selectedItem, (TreeItem) selectedItem.getParentItem());
                if (nextItem == null || (!(nextItem.getData() instanceof ElseWfItemWrapper)))
                    newItem = new TreeItem(parentItem, 0, WorkflowController.getNextIndex(selectedItem, (TreeItem) parentItem));
                else
                    newItem = new TreeItem(parentItem, 0, WorkflowController.getNextIndex(nextItem, (TreeItem) parentItem));
            } else
                return;
        } else if (selectedWorkflowItemTreeItem.getData() instanceof ElseWfItemWrapper) {
            MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_TRANSLATE_INSIDE_ITEM_LIST_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES)
                newItem = new TreeItem(selectedItem, 0, 0);
            else if (result == SWT.NO)
                newItem = new TreeItem(parentItem, 0, WorkflowController.getNextIndex(selectedItem, (TreeItem) parentItem));
            else
                return;
        } else
            newItem = new TreeItem(parentItem, 0, WorkflowController.getNextIndex(selectedItem, (TreeItem) parentItem));
        newItem.setText(translate.getName() != null ? translate.getName() : "");
        newItem.setData(translate);
        newItem.setImage(WorkflowController.setIcon(translate));
        cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);
        workflowItemTree.showItem(newItem);
        WorkflowController.reconstructWorkflowTemplateMaintenance();
        workflowItemTree.setSelection(new TreeItem[]{newItem});
        setWorkflowItemTreeSelection(false, !skipReload);
    }

    public static void createNewCallPlugin() {
        createNewCallPlugin(false);
    }

    /**
     * Creates a CallPlugin item with a unique localized name and inserts it using the same
     * placement rules as the other create methods.
     */
    public static void createNewCallPlugin(boolean skipReload) {
        ClientSashForm currentSash1 = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        WorkflowSash sash = (WorkflowSash) currentSash1;
        Tree workflowItemTree = sash.workflowItemTree;

        TreeItem items[] = workflowItemTree.getSelection();
        if (items == null || items.length == 0)
            items = workflowItemTree.getItems();
        TreeItem selectedItem = items[0];
        TreeItem parentItem = selectedItem.getParentItem();

        CallPlugin plugin = new CallPlugin();
        plugin.setId(discoverNextWorkflowId());
        int totalPlugins = WorkflowController.getTotalNumberOfWfItems(workflowItemTree.getItems()[0], CallPlugin.class);
        if (totalPlugins == 0)
            plugin.setName(LocalizedText.getLocalizedString("EXE_PLUGIN"));
        else {
            plugin.setName(LocalizedText.getLocalizedString("EXE_PLUGIN") + " (" + totalPlugins + ")");

            while (doesWfItemExistByName(plugin.getName())) {
                totalPlugins++;
                plugin.setName(LocalizedText.getLocalizedString("EXE_PLUGIN") + " (" + totalPlugins + ")");
            }
        }
        TreeItem newItem;
        if (parentItem == null)
            newItem = new TreeItem(selectedItem, 0, 0);
        else if ((selectedItem.getData() instanceof ItemList) || (selectedItem.getData() instanceof LoopItem)) {
            MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES)
                newItem = new TreeItem(selectedItem, 0, 0);
            else if (result == SWT.NO) {
                TreeItem nextItem = WorkflowController.getNextSibling(selectedItem, (TreeItem) selectedItem.getParentItem());
                if (nextItem == null || (!(nextItem.getData() instanceof ElseWfItemWrapper)))
                    newItem = new TreeItem(parentItem, 0, WorkflowController.getNextIndex(selectedItem, (TreeItem) parentItem));
                else
                    newItem = new TreeItem(parentItem, 0, WorkflowController.getNextIndex(nextItem, (TreeItem) parentItem));

            } else
                return;
        } else if (selectedWorkflowItemTreeItem.getData() instanceof ElseWfItemWrapper) {
            MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_PLUGIN_INSIDE_ITEM_LIST_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES)
                newItem = new TreeItem(selectedItem, 0, 0);
            else if (result == SWT.NO)
                newItem = new TreeItem(parentItem, 0, WorkflowController.getNextIndex(selectedItem, (TreeItem) parentItem));
            else
                return;
        } else
            newItem = new TreeItem(parentItem, 0, WorkflowController.getNextIndex(selectedItem, (TreeItem) parentItem));
        newItem.setText(plugin.getName() != null ? plugin.getName() : "");
        newItem.setData(plugin);
        newItem.setImage(WorkflowController.setIcon(plugin));
        cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);
        workflowItemTree.showItem(newItem);
        WorkflowController.reconstructWorkflowTemplateMaintenance();
        workflowItemTree.setSelection(new TreeItem[]{newItem});
        setWorkflowItemTreeSelection(false, !skipReload);
    }

    public static void createNewTradingPartnerLookup() {
        createNewTradingPartnerLookup(false);
    }


}
