package com.norsalor.bridgegate.gui.screen.workflow;
import com.norsalor.bridgegate.gui.comp.ElseWfItemWrapper;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.ActionItem;
import com.norsalor.bridgegate.workflow.CallWorkflow;
import com.norsalor.bridgegate.workflow.ElseItemList;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.LoopItem;
import com.norsalor.bridgegate.workflow.TradingPartnerItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

public class WorkflowController {

    /**
     * Read once, when the class is first loaded, so every dialog in this class uses the shell that
     * was in the session at that moment; a later change to the session attribute is not picked up
     * here.
     */
    static Shell shell = (Shell) Session.getAttribute("SHELL");
    /**
     * Set elsewhere; the ElseWfItemWrapper branch of the create methods dereferences it directly,
     * so it has to be non-null whenever a selected item has a parent and is neither an ItemList
     * nor a LoopItem.
     */
    public volatile static TreeItem selectedWorkflowItemTreeItem = null;

    /**
     * Adds a trading partner lookup next to or inside the current selection, or under the root
     * when nothing is selected. Cancel in the placement dialog returns before any tree item is
     * created, so the new id and name are simply dropped.
     */
    public static void createNewTradingPartnerLookup(boolean skipReload) {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        WorkflowSash sash = (WorkflowSash) currentSash;
        org.eclipse.swt.widgets.Tree workflowItemTree = sash.workflowItemTree;

        TreeItem[] items = workflowItemTree.getSelection();
        if (items == null || items.length == 0) {
            // With no selection the first top-level item stands in for it; an empty tree makes
            // items[0] throw.
            items = workflowItemTree.getItems();
        }
        TreeItem selectedItem = items[0];
        TreeItem parentItem = selectedItem.getParentItem();

        // CREATE NEW ITEM TEMPLATE
        TradingPartnerItem tradingPartnerItem = new TradingPartnerItem();
        tradingPartnerItem.setId(discoverNextWorkflowId());
        // The count covers every TradingPartnerItem under the first root item. With 2 present, the
        // first candidate name is "<label> (2)", which is then raised while any item already has
        // that name.
        int totalTradingPartnerItems = getTotalNumberOfWfItems(workflowItemTree.getItems()[0], TradingPartnerItem.class);
        if (totalTradingPartnerItems == 0) {
            tradingPartnerItem.setName(LocalizedText.getLocalizedString("TRADING_PARTNER_LOOKUP"));
        } else {
            tradingPartnerItem.setName(LocalizedText.getLocalizedString("TRADING_PARTNER_LOOKUP") + " (" + totalTradingPartnerItems + ")");
            // DO THE SANITY CHECK -> incrementing number so the name remains UNIQUE
            while (doesWfItemExistByName(tradingPartnerItem.getName())) {
                totalTradingPartnerItems++;
                tradingPartnerItem.setName(LocalizedText.getLocalizedString("TRADING_PARTNER_LOOKUP") + " (" + totalTradingPartnerItems + ")");
            }
        }

        // deciding where to put it
        TreeItem newItem = null;
        // A selected item with no parent is the root, so the new item goes in as the root's first
        // child; the dialog below is never shown at this level.
        if (parentItem == null) {
            // no parent: place it as the first child of the root item
            newItem = new TreeItem((TreeItem) selectedItem, SWT.NONE, 0);
        } else if (selectedItem.getData() instanceof ItemList || selectedItem.getData() instanceof LoopItem) {
            // let's ask user, create inside or after
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
                // create inside
                newItem = new TreeItem((TreeItem) selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
                // create after
                TreeItem nextItem = getNextSibling(selectedItem, selectedItem.getParentItem());
                // An else block is shown as the sibling directly after its ItemList, so "after"
                // has to skip past it; otherwise the new item would land between the list and its
                // else block.
                if (nextItem != null && nextItem.getData() instanceof ElseWfItemWrapper) {
                    // place after the else list
                    newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(nextItem, parentItem));
                } else {
                    newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
                }
            } else {
                return;
            }
        } else if (selectedWorkflowItemTreeItem.getData() instanceof ElseWfItemWrapper) {
            // placing item to the else list - ask user if placing into or after else item
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_WF_INSIDE_ITEM_LIST_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
                // create inside
                newItem = new TreeItem((TreeItem) selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
                // create after
                newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
            } else {
                return;
            }
        } else {
            newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
        }

        newItem.setText(tradingPartnerItem.getName() != null ? tradingPartnerItem.getName() : "");
        newItem.setData(tradingPartnerItem);
        newItem.setImage(setIcon(tradingPartnerItem));
        // Given the new item's data, its tree item and the previously selected item, so it runs
        // after setData; the new item is not yet the tree selection at this point.
        cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);
        workflowItemTree.showItem(newItem);
        // Runs before the new item is selected, so whatever it rebuilds already includes the new
        // item when the selection handler fires.
        reconstructWorkflowTemplateMaintenance();
        workflowItemTree.setSelection(new TreeItem[]{newItem});
        // Passing skipReload as true leads to false here, so callers that add several items in a
        // row can hold back the reload until the last one.
        setWorkflowItemTreeSelection(false, !skipReload);
    }

    public static void createNewCallWorkflow() {
        createNewCallWorkflow(false);
    }

    /**
     * Same flow as createNewTradingPartnerLookup, applied to a CallWorkflow item.
     */
    public static void createNewCallWorkflow(boolean skipReload) {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        WorkflowSash sash = (WorkflowSash) currentSash;
        org.eclipse.swt.widgets.Tree workflowItemTree = sash.workflowItemTree;

        TreeItem[] items = workflowItemTree.getSelection();
        if (items == null || items.length == 0) {
            items = workflowItemTree.getItems();
        }
        TreeItem selectedItem = items[0];
        TreeItem parentItem = selectedItem.getParentItem();

        // CREATE NEW ITEM TEMPLATE
        CallWorkflow callWorkflow = new CallWorkflow();
        callWorkflow.setId(discoverNextWorkflowId());
        // Example: with 3 call workflows present and "(3)" already taken, the loop tries "(4)",
        // "(5)" and so on until doesWfItemExistByName returns false.
        int totalCallWorkflows = getTotalNumberOfWfItems(workflowItemTree.getItems()[0], CallWorkflow.class);
        if (totalCallWorkflows == 0) {
            callWorkflow.setName(LocalizedText.getLocalizedString("CALL_WORKFLOW"));
        } else {
            callWorkflow.setName(LocalizedText.getLocalizedString("CALL_WORKFLOW") + " (" + totalCallWorkflows + ")");
            // DO THE SANITY CHECK -> incrementing number so the name remains UNIQUE
            while (doesWfItemExistByName(callWorkflow.getName())) {
                totalCallWorkflows++;
                callWorkflow.setName(LocalizedText.getLocalizedString("CALL_WORKFLOW") + " (" + totalCallWorkflows + ")");
            }
        }

        // deciding where to put it
        TreeItem newItem = null;
        if (parentItem == null) {
            // no parent: place it as the first child of the root item
            newItem = new TreeItem((TreeItem) selectedItem, SWT.NONE, 0);
        } else if (selectedItem.getData() instanceof ItemList || selectedItem.getData() instanceof LoopItem) {
            // let's ask user, create inside or after
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
                // create inside
                newItem = new TreeItem((TreeItem) selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
                // create after
                TreeItem nextItem = getNextSibling(selectedItem, selectedItem.getParentItem());
                if (nextItem != null && nextItem.getData() instanceof ElseWfItemWrapper) {
                    // place after the else list
                    newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(nextItem, parentItem));
                } else {
                    newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
                }
            } else {
                return;
            }
        } else if (selectedWorkflowItemTreeItem.getData() instanceof ElseWfItemWrapper) {
            // placing item to the else list - ask user if placing into or after else item
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_CALL_WORKFLOW_INSIDE_ITEM_LIST_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
                // create inside
                newItem = new TreeItem((TreeItem) selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
                // create after
                newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
            } else {
                return;
            }
            // Runs only in the else-wrapper branch, after the new tree item exists, and only when
            // the user did not cancel.
            Utils.changeStyles(shell);
        } else {
            newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
        }

        newItem.setText(callWorkflow.getName() != null ? callWorkflow.getName() : "");
        newItem.setData(callWorkflow);
        newItem.setImage(setIcon(callWorkflow));
        cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);
        workflowItemTree.showItem(newItem);
        reconstructWorkflowTemplateMaintenance();
        workflowItemTree.setSelection(new TreeItem[]{newItem});
        setWorkflowItemTreeSelection(false, !skipReload);
    }

    public static void createActionItem() {
        createActionItem(false);
    }

    /**
     * Same flow as the other create methods, applied to an ActionItem; its numbered name comes
     * from the count of existing ActionItems.
     */
    public static void createActionItem(boolean skipReload) {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        WorkflowSash sash = (WorkflowSash) currentSash;
        org.eclipse.swt.widgets.Tree workflowItemTree = sash.workflowItemTree;

        TreeItem[] items = workflowItemTree.getSelection();
        if (items == null || items.length == 0) {
            items = workflowItemTree.getItems();
        }
        TreeItem selectedItem = items[0];
        TreeItem parentItem = selectedItem.getParentItem();

        // CREATE NEW ITEM TEMPLATE
        ActionItem newAction = new ActionItem();
        newAction.setId(discoverNextWorkflowId());
        int totalCallWorkflows = getTotalNumberOfWfItems(workflowItemTree.getItems()[0], ActionItem.class);
        if (totalCallWorkflows == 0) {
            newAction.setName(LocalizedText.getLocalizedString("ACTION"));
        } else {
            newAction.setName(LocalizedText.getLocalizedString("ACTION") + " (" + totalCallWorkflows + ")");
            // DO THE SANITY CHECK -> incrementing number so the name remains UNIQUE
            while (doesWfItemExistByName(newAction.getName())) {
                totalCallWorkflows++;
                newAction.setName(LocalizedText.getLocalizedString("ACTION") + " (" + totalCallWorkflows + ")");
            }
        }


        // deciding where to put it
        TreeItem newItem = null;
        if (parentItem == null) {
            // no parent: place it as the first child of the root item
            newItem = new TreeItem((TreeItem) selectedItem, SWT.NONE, 0);
        } else if (selectedItem.getData() instanceof ItemList || selectedItem.getData() instanceof LoopItem) {
            // let's ask user, create inside or after
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
                // create inside
                newItem = new TreeItem((TreeItem) selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
                // create after
                TreeItem nextItem = getNextSibling(selectedItem, selectedItem.getParentItem());
                if (nextItem != null && nextItem.getData() instanceof ElseWfItemWrapper) {
                    // place after the else list
                    newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(nextItem, parentItem));
                } else {
                    newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
                }
            } else {
                return;
            }
        } else if (selectedWorkflowItemTreeItem.getData() instanceof ElseWfItemWrapper) {
            // placing item to the else list - ask user if placing into or after else item
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_CALL_WORKFLOW_INSIDE_ITEM_LIST_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
                // create inside
                newItem = new TreeItem((TreeItem) selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
                // create after
                newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
            } else {
                return;
            }
        } else {
            newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
        }

        newItem.setText(newAction.getName() != null ? newAction.getName() : "");
        newItem.setData(newAction);
        newItem.setImage(setIcon(newAction));
        cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);
        workflowItemTree.showItem(newItem);
        reconstructWorkflowTemplateMaintenance();
        workflowItemTree.setSelection(new TreeItem[]{newItem});
        setWorkflowItemTreeSelection(false, !skipReload);
    }

    public static void createNewItemListElseBlock() {
        createNewItemListElseBlock(false);
    }

    /**
     * Adds an else block to the selected ItemList, or to the ItemList that is the direct parent of
     * the selection. Any other selection adds nothing, but the selection refresh at the end still
     * runs.
     */
    public static void createNewItemListElseBlock(boolean skipReload) {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        WorkflowSash sash = (WorkflowSash) currentSash;
        org.eclipse.swt.widgets.Tree workflowItemTree = sash.workflowItemTree;

        TreeItem[] items = workflowItemTree.getSelection();
        TreeItem itemListTreeItem = null;

        // Unlike the other create methods, an empty selection is not replaced by the root here, so
        // nothing is created.
        if (items.length > 0) {
            TreeItem item = items[0];
            if (item.getData() instanceof ItemList) {
                itemListTreeItem = item;
            } else if (item.getParentItem() != null) {
                item = item.getParentItem();
                if (item.getData() instanceof ItemList) {
                    itemListTreeItem = item;
                }
            }
        }
        if (itemListTreeItem != null) {
            ItemList itemList = (ItemList) itemListTreeItem.getData();
            if (itemList != null) {
                // create else list
                itemList.setElseItemList(new ElseItemList());

                ElseWfItemWrapper elseWrapper = new ElseWfItemWrapper();
                elseWrapper.setParentItemList(itemList);
                // Read back from the list right after it was set, so the wrapper refers to the
                // ElseItemList that was just created.
                elseWrapper.setElseItem(itemList.getElseItem());
                elseWrapper.setName(LocalizedText.getLocalizedString("ELSE_LIST"));
                itemList.setElseName(LocalizedText.getLocalizedString("ELSE_LIST"));

                // The else row sits as the next sibling of the ItemList, not as its child; the
                // "create after" branches rely on this layout when they check the next sibling. A
                // top-level ItemList has a null parent item here.
                TreeItem newItem = new TreeItem(itemListTreeItem.getParentItem(), SWT.NONE, getNextIndex(itemListTreeItem, itemListTreeItem.getParentItem()));
                newItem.setText(LocalizedText.getLocalizedString("ELSE_LIST"));
                newItem.setData(elseWrapper);
                newItem.setImage(setIcon(elseWrapper));
                cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);
                workflowItemTree.showItem(newItem);
                workflowItemTree.setSelection(new TreeItem[]{newItem});
            }
        }
        setWorkflowItemTreeSelection(false, !skipReload);
    }

    public static void createNewLoopItem() {
        createNewLoopItem(false);
    }


    public static void createNewItemList() {
        createNewItemList(false);
    }

    /**
     * Item lists always get the same default name; unlike actions, calls and lookups, no number is
     * added to keep it unique.
     */
    public static void createNewItemList(boolean skipReload) {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        WorkflowSash sash = (WorkflowSash) currentSash;
        org.eclipse.swt.widgets.Tree workflowItemTree = sash.workflowItemTree;

        TreeItem[] items = workflowItemTree.getSelection();
        if (items == null || items.length == 0) {
            items = workflowItemTree.getItems();
        }
        TreeItem selectedItem = items[0];
        TreeItem parentItem = selectedItem.getParentItem();

        // CREATE NEW ITEM TEMPLATE
        ItemList itemList = new ItemList();
        itemList.setId(discoverNextWorkflowId());
        itemList.setName(LocalizedText.getLocalizedString("ITEM_LIST"));

        // deciding where to put it
        TreeItem newItem = null;
        if (parentItem == null) {
            // no parent: place it as the first child of the root item
            newItem = new TreeItem((TreeItem) selectedItem, SWT.NONE, 0);
        } else if (selectedItem != null && (selectedItem.getData() instanceof ItemList || selectedItem.getData() instanceof LoopItem)) {
            // let's ask user, create inside or after
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
                // create inside
                newItem = new TreeItem((TreeItem) selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
                // create after
                TreeItem nextItem = getNextSibling(selectedItem, selectedItem.getParentItem());
                if (nextItem != null && nextItem.getData() instanceof ElseWfItemWrapper) {
                    // place after the else list
                    newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(nextItem, parentItem));
                } else {
                    newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
                }
            } else {
                return;
            }
        } else if (selectedItem != null && selectedItem.getData() instanceof ElseWfItemWrapper) {
            // placing an item list to the else list - always ask: either inside or after
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_LIST_INSIDE_ITEM_LIST_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
                // create inside
                newItem = new TreeItem((TreeItem) selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
                // create after
                newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
            } else {
                return;
            }
        } else {
            // if parent is not null, just make sure it's created on the same level
            newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
        }

        newItem.setText(itemList.getName());
        newItem.setData(itemList);
        newItem.setImage(setIcon(itemList));
        cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);
        workflowItemTree.showItem(newItem);
        reconstructWorkflowTemplateMaintenance();
        workflowItemTree.setSelection(new TreeItem[]{newItem});
        setWorkflowItemTreeSelection(false, !skipReload);
    }

    /**
     * Loops get the same default name each time, like item lists. A selected LoopItem is handled
     * on its own path: "after" does not skip an else sibling, because only an ItemList has one.
     */
    public static void createNewLoopItem(boolean skipReload) {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        WorkflowSash sash = (WorkflowSash) currentSash;
        org.eclipse.swt.widgets.Tree workflowItemTree = sash.workflowItemTree;

        TreeItem[] items = workflowItemTree.getSelection();
        if (items == null || items.length == 0) {
            items = workflowItemTree.getItems();
        }
        TreeItem selectedItem = items[0];
        TreeItem parentItem = selectedItem.getParentItem();

        // CREATE NEW ITEM TEMPLATE
        LoopItem itemList = new LoopItem();
        itemList.setId(discoverNextWorkflowId());
        itemList.setName(LocalizedText.getLocalizedString("LOOP"));

        // deciding where to put it
        TreeItem newItem = null;
        if (parentItem == null) {
            // no parent: place it as the first child of the root item
            newItem = new TreeItem((TreeItem) selectedItem, SWT.NONE, 0);
        } else if (selectedItem != null && selectedItem.getData() instanceof ItemList) {
            // let's ask user, create inside or after
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_LOOP_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
                // create inside
                newItem = new TreeItem((TreeItem) selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
                // create after
                TreeItem nextItem = getNextSibling(selectedItem, selectedItem.getParentItem());
                if (nextItem != null && nextItem.getData() instanceof ElseWfItemWrapper) {
                    // place after the else list
                    newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(nextItem, parentItem));
                } else {
                    newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
                }
            } else {
                return;
            }
        } else if (selectedItem != null && selectedItem.getData() instanceof ElseWfItemWrapper) {
            // placing a loop to the else list - always ask: either inside or after
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_LOOP_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
                // create inside
                newItem = new TreeItem((TreeItem) selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
                // create after
                newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
            } else {
                return;
            }
        } else if (selectedItem != null && selectedItem.getData() instanceof LoopItem) {
            // placing a loop next to the selected loop item - ask user if placing into or after
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_LOOP_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
                // create inside
                newItem = new TreeItem((TreeItem) selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
                // create after
                newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
            } else {
                return;
            }
        } else {
            newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
        }

        newItem.setText(itemList.getName());
        newItem.setData(itemList);
        newItem.setImage(setIcon(itemList));
        cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);
        workflowItemTree.showItem(newItem);
        reconstructWorkflowTemplateMaintenance();
        workflowItemTree.setSelection(new TreeItem[]{newItem});
        setWorkflowItemTreeSelection(false, !skipReload);
    }

}
