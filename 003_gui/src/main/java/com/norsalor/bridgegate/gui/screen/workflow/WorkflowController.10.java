package com.norsalor.bridgegate.gui.screen.workflow;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.gui.comp.ElseWfItemWrapper;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.SortIgnoreCase;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.CallPlugin;
import com.norsalor.bridgegate.workflow.CallWorkflow;
import com.norsalor.bridgegate.workflow.CommentItem;
import com.norsalor.bridgegate.workflow.ErrorHandler;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.LoopItem;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.TradingPartnerItem;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.VariableItem;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class WorkflowController {

  public static WorkflowScreenBase currentWfScreenBase;

  static Shell shell = (Shell) Session.getAttribute("SHELL");

  static TreeItem selectedWorkflowNavigatorTreeItem;

  public static volatile TreeItem selectedWorkflowItemTreeItem = null;

  /**
   * Scans every workflow group folder of the account for an inbound template whose name, without
   * ".xml" and lowercased, equals the argument, returning the first group name found or "" when
   * none matches. The argument is compared as given, so it must already be lowercase to match.
   */
  protected static String getTemplateGroupFromInTemplate(String template) {

    String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
    String accountName = (String) Session.getAttribute("ACCOUNT_NAME");

    File acctRootDir = new File(accountRoot + "/" + accountName);
    File[] workflowGroupDirs = acctRootDir.listFiles();

    if (workflowGroupDirs != null) {
      for (int i = 0; i < workflowGroupDirs.length; i++) {
        File workflowGroupDir = workflowGroupDirs[i];
        if (workflowGroupDir.isDirectory()) {
          File inboundDir = new File(workflowGroupDir.getAbsolutePath() + "/inbound_templates");

          File[] files = inboundDir.listFiles();
          if (files != null) {
            for (int j = 0; j < files.length; j++) {
              File file = files[j];
              // only xml template files count
              if (file.getAbsolutePath().toLowerCase().endsWith(".xml")) {
                // Strips the four characters of ".xml", e.g. "Order.XML" becomes "order".
                String templateName =
                    file.getName().substring(0, (file.getName().length() - 4)).toLowerCase();
                if (templateName.equals(template)) {
                  return workflowGroupDir.getName();
                }
              }
            }
          }
        }
      }
    }
    return "";
  }

  /**
   * Builds the sorted, de-duplicated session variable names offered for a workflow item, with a
   * SELECT prompt or an EMPTY_COMBO placeholder.
   */
  public static String[] getWfItemSessionVars(WorkflowItem wfItem) {
    ArrayList varList = new ArrayList();

    if (wfItem instanceof GetData) {
      varList = wfItem.getSessionVarNames(null);
    } else if (wfItem instanceof SendData) {
      SendData sendData = (SendData) wfItem;
      OutboundTemplate ot = sendData.getOutboundTemplate();

      if (ot != null) {
        if ("STATIC_DATA".equals(sendData.getSourceType())) {
          // build key var list
          ArrayList keyValueList = ot.getSessionVarNames();
          if (keyValueList != null) {
            for (int i = 0; i < keyValueList.size(); i++) {
              HashMap keyValue = (HashMap) keyValueList.get(i);
              Iterator it = keyValue.keySet().iterator();
              // Only the first key of each map is read; an empty map would throw from next().
              String key = (String) it.next();
              varList.add(keyValue.get(key));
            }
          }
        }
      }

      varList.addAll(wfItem.getSessionVarNames(null));
      if ((ot != null && "TRANSLATED_DATA".equals(sendData.getSourceType()))
          || "SESSION_DATA".equals(sendData.getSourceType())) {
        if (varList != null) {
          for (int i = 0; i < varList.size(); i++) {
            String keyValue = (String) varList.get(i);
            // The list is indexed forward while being shortened; remove(Object) drops the first
            // equal entry and shifts the rest left, so an entry right after a removed one is not
            // checked in this pass.
            if (LocalizedText.getLocalizedString("OUT_RECORD_COUNT").equals(keyValue)) {
              varList.remove(keyValue);
            }
          }
        }
      }

    } else if (wfItem instanceof Translate) {
      // nothing to populate
    } else if (wfItem instanceof CallPlugin) {
      varList = wfItem.getSessionVarNames(null);
    } else if (wfItem instanceof CallWorkflow) {
      varList = wfItem.getSessionVarNames(null);
    } else if (wfItem instanceof ItemList || wfItem instanceof LoopItem) {
      varList = wfItem.getSessionVarNames(null);
    } else if (wfItem instanceof VariableItem) {
      varList = wfItem.getSessionVarNames(null);
    } else if (wfItem instanceof CommentItem) {
      // nothing to populate
    } else if (wfItem instanceof ErrorHandler) {
      // nothing to populate
    } else if (wfItem instanceof TradingPartnerItem) {
      varList = wfItem.getSessionVarNames(null);

      // add tp session vars
      ArrayList keyValueList =
          (ArrayList) Session.getAttribute("DISTINCT_TRADING_PARTNER_KEYS_AND_SEARCHABLES");

      // The refresh result is not re-read here, so on this call the trading partner keys are
      // missing and only appear on a later call once the session attribute is filled.
      if (keyValueList == null) {
        Session.refreshDistinctTradingPartnerKeysAndSearchables();
      }

      if (keyValueList != null) {
        for (int i = 0; i < keyValueList.size(); i++) {
          HashMap keyValue = (HashMap) keyValueList.get(i);
          Iterator it = keyValue.keySet().iterator();
          String key = (String) it.next();
          varList.add(key);
        }
      }
    }

    // An empty list gets only the EMPTY_COMBO placeholder; otherwise SELECT is put first, though
    // the sort below can move it from the front.
    if (varList.isEmpty()) {
      varList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
    } else if (varList.size() >= 1) {
      varList.add(0, LocalizedText.getLocalizedString("SELECT"));
    }

    // remove duplicates
    LinkedHashMap removeDuplicates = new LinkedHashMap();
    for (int i = 0; i < varList.size(); i++) {
      String s = (String) varList.get(i);
      removeDuplicates.put(s, s);
    }

    // convert back into arraylist
    varList.clear();
    Iterator it = removeDuplicates.values().iterator();
    while (it.hasNext()) {
      String s = (String) it.next();
      if (s != null) varList.add(s);
    }
    // sort list
    Collections.sort(varList, new SortIgnoreCase());
    return (String[]) varList.toArray(new String[varList.size()]);
  }

  /**
   * Assumes the current screen is a TranslateScreen; any other screen type throws
   * ClassCastException. The leading "" gives the combo a blank first choice.
   */
  public static String[] getAvailableConditionNames() {

    Translate translate = ((TranslateScreen) currentWfScreenBase).translate;

    ArrayList condNames = new ArrayList();
    condNames.add("");

    // put the outbound conditions in the combo
    ArrayList inConditions = translate.getCondTemplateList();
    for (int i = 0; i < inConditions.size(); i++) {
      ArrayList outConditions = ((ConditionalTemplate) inConditions.get(i)).getOutboundConditions();
      for (int j = 0; j < outConditions.size(); j++) {

        Condition outCond = (Condition) outConditions.get(j);
        if (outCond != null) {
          condNames.add(outCond.getName() != null ? outCond.getName() : "");
        }
      }
    }

    return (String[]) condNames.toArray(new String[condNames.size()]);
  }

  public static void copyWorkflowItem() {
    ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
    WorkflowSash workflowSash = (WorkflowSash) currentSash;

    // Nothing is copied when the selection is empty, and the clipboard keeps its previous
    // contents.
    TreeItem items[] = workflowSash.workflowItemTree.getSelection();

    // get rid of any items whose parents are also selected
    if (items.length > 0) {
      items = Utils.removeChildItems(items);
      ArrayList itemList = new ArrayList();

      for (int i = 0; i < items.length; i++) {
        TreeItem item = items[i];
        // An else branch cannot be copied alone; it is only copied together with the ItemList
        // before it, further down.
        if (item.getData() instanceof ElseWfItemWrapper) {
          Shell shell = (Shell) Session.getAttribute("SHELL");

          // display error box
          MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
          box.setMessage(LocalizedText.getLocalizedString("BOX_CANNOT_COPY_ITEM_COPY_IF_NOT_ELSE"));
          box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
          box.open();
          continue;
        }

        if (item.getData() instanceof ErrorHandler) {
          ErrorHandler er = (ErrorHandler) item.getData();
          String errorId = er.getOutboundId();
          if (errorId != null && errorId.length() > 0) {
            // get this handler and put in the error
            OutboundTemplate ot = getErrorHandlerById(errorId);
            er.setOutboundTemplate(ot);
          }
        }

        TreeItemHolder itemHolder = new TreeItemHolder(item, true);
        itemList.add(itemHolder);

        if (item.getData() instanceof ItemList) {
          // An else branch is the sibling after its ItemList, so it is added to the clipboard
          // right after it to keep the pair together in paste order.
          TreeItem nextItem = getNextSibling(item, item.getParentItem());
          if (nextItem != null) {
            if (nextItem.getData() instanceof ElseWfItemWrapper) {
              // copy it too
              TreeItemHolder itemHolder2 = new TreeItemHolder(nextItem, true);
              itemList.add(itemHolder2);
            }
          }
        }
      }

      // copy objects
      Session.setAttribute("WORKFLOW_CLIPBOARD", itemList);
      Session.setAttribute("WORKFLOW_SOURCE_TO_PASTE_FROM", "COPY");
    }
  }

  public static void pasteWorkflowItem() throws Throwable {
    pasteWorkflowItem(false);
  }

  @SuppressWarnings("unchecked")
  public static void pasteWorkflowItem(boolean skipReload) throws Throwable {
    ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
    WorkflowSash workflowSash = (WorkflowSash) currentSash;
    String SOURCE_TO_PASTE_FROM =
        (String) Session.getAttribute("WORKFLOW_SOURCE_TO_PASTE_FROM");

    if (SOURCE_TO_PASTE_FROM == null || SOURCE_TO_PASTE_FROM.length() == 0) {
      return;
    }

    ArrayList clipboardItems = (ArrayList) Session.getAttribute("WORKFLOW_CLIPBOARD");

    // collect pasted items for later
    ArrayList copiedItems = new ArrayList();

    if (clipboardItems == null) {
      return;
    }

    for (int i = 0; i < clipboardItems.size(); i++) {
      TreeItemHolder clipboardItem = (TreeItemHolder) clipboardItems.get(i);

      // The selection is read on every pass and its first item is used, so an empty selection
      // throws ArrayIndexOutOfBoundsException; every clipboard item is inserted relative to that
      // same target.
      TreeItem target[] = workflowSash.workflowItemTree.getSelection();

      TreeItem targetNode = target[0];

      if (SOURCE_TO_PASTE_FROM.equals("COPY")) {
        // copy and insert it
        TreeItemHolder itemHolder =
            Session.createTreeItemHolder(clipboardItem, true, false, Session.WORKFLOW);

        WorkflowItem copiedItem = (WorkflowItem) itemHolder.getData();

        // workflows themselves are not pasted as items
        if (!(copiedItem instanceof Workflow)) {
          copiedItems.add(itemHolder);
          insertTreeItemFromAction(workflowSash.workflowItemTree, itemHolder, targetNode, null);
        }
      }
    }

    // get data updates
    if (Session.getAttribute("MODIFIED_GET_DATA_IDS") != null) {
      HashMap idsToUpdate = (HashMap) Session.getAttribute("MODIFIED_GET_DATA_IDS");
      Iterator itr = idsToUpdate.keySet().iterator();
      while (itr.hasNext()) {
        String oldId = (String) itr.next();
        String newId = (String) idsToUpdate.get(oldId);

        updateAllTranslatesInboundId(oldId, newId, copiedItems);
        updateAllSendDatasInboundId(oldId, newId, copiedItems);
        updateAllActionWFId(oldId, newId, copiedItems);
        updateAllVariablesWFItemId(oldId, newId, copiedItems);
        updateAllTradingPartnerLookupWFItemId(oldId, newId, copiedItems);
      }

      Session.setAttribute("MODIFIED_GET_DATA_IDS", null);
    }

    // outbound condition updates
    if (Session.getAttribute("OUTCOND_OUT_IDS_TO_UPDATE") != null) {
      HashMap idsToUpdate = (HashMap) Session.getAttribute("OUTCOND_OUT_IDS_TO_UPDATE");
      Iterator itr = idsToUpdate.keySet().iterator();
      while (itr.hasNext()) {
        String oldId = (String) itr.next();
        String newId = (String) idsToUpdate.get(oldId);
        updateAllOutConditionOutboundId(oldId, newId, copiedItems);
      }

      Session.setAttribute("OUTCOND_OUT_IDS_TO_UPDATE", null);
    }

    if (Session.getAttribute("MODIFIED_SEND_DATA_IDS") != null) {
      HashMap idsToUpdate = (HashMap) Session.getAttribute("MODIFIED_SEND_DATA_IDS");
      Iterator itr = idsToUpdate.keySet().iterator();
      while (itr.hasNext()) {
        String oldId = (String) itr.next();
        String newId = (String) idsToUpdate.get(oldId);
        // Send data id changes are applied only to variable items.
        updateAllVariablesWFItemId(oldId, newId, copiedItems);
      }

      Session.setAttribute("MODIFIED_SEND_DATA_IDS", null);
    }

    // Callers pasting several times in a row can skip the reload and refresh once themselves.
    if (!skipReload) SashManager.reloadCurrentScreen();
  }

  /**
   * Lists the names of get data items that come before the selected item; unless dead ends are
   * included, items whose data is decompressed into a directory are left out.
   */
  public static String[] getAvailableGetDataItems(boolean includeDeadEndGetDatas) {
    ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
    WorkflowSash workflowSash = (WorkflowSash) currentSash;
    ArrayList getDataList = new ArrayList();

    Tree workflowItemTree = workflowSash.workflowItemTree;
    TreeItem children[] = workflowItemTree.getItems();

    HashMap map = new HashMap();

    for (int i = 0; i < children.length; i++) {
      TreeItem treeItem = children[i];
      if (!getAvailableGetDataItemsRecurse(treeItem, map, includeDeadEndGetDatas)) {
        break;
      }
    }

    Iterator it = map.keySet().iterator();
    while (it.hasNext()) {
      String key = (String) it.next();
      if (key != null && key.length() > 0) {
        getDataList.add(key);
      }
    }

    if (getDataList.isEmpty()) {
      getDataList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
    } else if (getDataList.size() >= 1) {
      getDataList.add(0, LocalizedText.getLocalizedString("SELECT"));
    }

    // sort list ignore case
    Collections.sort(
        getDataList,
        (Object o1, Object o2) -> {
          String str1 = ((String) o1).toLowerCase();
          String str2 = ((String) o2).toLowerCase();
          return str1.compareTo(str2);
        });

    return (String[]) getDataList.toArray(new String[getDataList.size()]);
  }

  private static boolean getAvailableGetDataItemsRecurse(
      TreeItem treeItem, HashMap map, boolean includeDeadEndGetDatas) {

    // Reaching the item being edited stops the whole walk, so only items before it in tree order
    // are offered; false propagates up through every recursive level and the caller's loop.
    if (treeItem == selectedWorkflowItemTreeItem) {
      return false;
    }

    if (treeItem.getData() instanceof GetData) {
      GetData getData = (GetData) treeItem.getData();

      if (!includeDeadEndGetDatas) {
        // exclude dead ends (data decompressed into a directory)
        if (getData.getAdapterAttribMap().get("PREDEFINED") != null) {
          // get predefined incoming connector & check its decompression directory
          DataConnection pdc =
              Session.getDataConnectionByName("IN", (String) getData.getAdapterAttribMap().get("PREDEFINED"));
          if (pdc != null) {
            if (pdc.getProps().get("DECOMPRESSION_DIRECTORY") == null
                && getData.getAdapterAttribMap().get("DECOMPRESSION_DIRECTORY") == null) {
              map.put(getData.getName(), "");
            }
          } else if (!getData.getAdapterAttribMap().get("PREDEFINED").equals("EMPTY_COMBO")
              && !getData.getAdapterAttribMap().get("PREDEFINED").equals("SELECT")) {
            map.put(getData.getName(), "");
          }
        } else if (getData.getAdapterAttribMap().get("DECOMPRESSION_DIRECTORY") == null) {
          map.put(getData.getName(), "");
        }
      } else {
        map.put(getData.getName(), "");
      }
    }
    if (treeItem.getItemCount() > 0) {

      TreeItem itms[] = treeItem.getItems();
      for (int k = 0; k < itms.length; k++) {
        TreeItem childItem = itms[k];
        if (!getAvailableGetDataItemsRecurse(childItem, map, includeDeadEndGetDatas)) {
          return false;
        }
      }
    }

    return true;
  }

  public static String[] getAvailableConcurrentItems() {
    ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
    WorkflowSash workflowSash = (WorkflowSash) currentSash;
    ArrayList concurrentList = new ArrayList();

    Tree workflowItemTree = workflowSash.workflowItemTree;
    TreeItem children[] = workflowItemTree.getItems();

    HashMap map = new HashMap();

    for (int i = 0; i < children.length; i++) {
      TreeItem treeItem = children[i];
      if (!getAvailableConcurrentItemsRecurse(treeItem, map)) {
        break;
      }
    }

    Iterator it = map.keySet().iterator();
    while (it.hasNext()) {
      String key = (String) it.next();
      if (key != null && key.length() > 0) {
        concurrentList.add(key);
      }
    }

    if (concurrentList.isEmpty()) {
      concurrentList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
    } else if (concurrentList.size() >= 1) {
      concurrentList.add(0, LocalizedText.getLocalizedString("SELECT"));
    }

    return (String[]) concurrentList.toArray(new String[concurrentList.size()]);
  }

  private static boolean getAvailableConcurrentItemsRecurse(TreeItem treeItem, HashMap map) {
    // Returning false here ends the walk, so only concurrent items that come before the selected
    // item in tree order are collected.
    if (treeItem == selectedWorkflowItemTreeItem) {
      return false;
    }

    // Every tree item's data is assumed to be a WorkflowItem; other data throws
    // ClassCastException.
    WorkflowItem wfItem = (WorkflowItem) treeItem.getData();
    if (wfItem.isConcurrent()) {
      map.put(wfItem.getName(), "");
    }

    if (treeItem.getItemCount() > 0) {

      TreeItem itms[] = treeItem.getItems();
      for (int k = 0; k < itms.length; k++) {
        TreeItem childItem = itms[k];
        if (!getAvailableConcurrentItemsRecurse(childItem, map)) {
          return false;
        }
      }
    }

    return true;
  }

  public static String[] getAvailableTranslateItems() {
    ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
    WorkflowSash workflowSash = (WorkflowSash) currentSash;
    ArrayList translateList = new ArrayList();

    Tree workflowItemTree = workflowSash.workflowItemTree;
    TreeItem children[] = workflowItemTree.getItems();

    HashMap map = new HashMap();

    for (int i = 0; i < children.length; i++) {
      TreeItem treeItem = children[i];
      if (!getAvailableTranslateItemsRecurse(treeItem, map)) {
        break;
      }
    }

    Iterator it = map.keySet().iterator();
    while (it.hasNext()) {
      String key = (String) it.next();
      if (key != null && key.length() > 0) {
        translateList.add(key);
      }
    }

    if (translateList.isEmpty()) {
      translateList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
    } else if (translateList.size() > 1) {
      translateList.add(0, LocalizedText.getLocalizedString("SELECT"));
    }

    return (String[]) translateList.toArray(new String[translateList.size()]);
  }

  private static boolean getAvailableTranslateItemsRecurse(TreeItem treeItem, HashMap map) {

    // Reaching the selected item ends the walk, so only translates before it in tree order are
    // collected.
    if (treeItem == selectedWorkflowItemTreeItem) {
      return false;
    }

    if (treeItem.getData() instanceof Translate) {
      Translate translate = (Translate) treeItem.getData();
      map.put(translate.getName(), "");
    }
    if (treeItem.getItemCount() > 0) {

      TreeItem itms[] = treeItem.getItems();
      for (int k = 0; k < itms.length; k++) {
        TreeItem childItem = itms[k];
        if (!getAvailableTranslateItemsRecurse(childItem, map)) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Returns the names of the other workflows in the selected workflow's group, sorted
   * case-insensitively; the navigator selection must have a parent holding a WorkflowGroup.
   */
  public static String[] getSendDataSyncNames() {

    // get all workflows in the group (excluding the current)
    TreeItem parentItem = selectedWorkflowNavigatorTreeItem.getParentItem();
    WorkflowGroup workflowGroup = (WorkflowGroup) parentItem.getData();

    ArrayList syncNameList = new ArrayList();

    Map<String, Workflow> workflows = workflowGroup.getWorkFlowMap();
    Workflow currentWorkflow = getSelectedWorkflow();
    Iterator it = workflows.values().iterator();
    while (it.hasNext()) {
      Workflow workflow = (Workflow) it.next();
      String name = workflow.getName();
      if (!name.equals(currentWorkflow.getName())) {
        syncNameList.add(name);
      }
    }

    Collections.sort(syncNameList, String.CASE_INSENSITIVE_ORDER);

    return (String[]) syncNameList.toArray(new String[syncNameList.size()]);
  }

}
