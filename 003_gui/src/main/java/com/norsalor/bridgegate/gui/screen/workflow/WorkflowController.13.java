package com.norsalor.bridgegate.gui.screen.workflow;

import com.google.common.collect.Maps;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.gui.comp.ElseWfItemWrapper;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.json.Link;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.CommentItem;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.LoopItem;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.log.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class WorkflowController {
   public static Workflow selectedWorkflow;
   static Shell shell = (Shell) Session.getAttribute("SHELL");

   public static volatile TreeItem selectedWorkflowItemTreeItem = null;

   public static String[] getWfItemsList(String accountName, String calledWorkFlowGroup,
                                         String calledWorkFlowName) {
      ArrayList wfItemNames = new ArrayList();
      Workflow calledWorkFlow = null;

      BridgeGateController bc = BridgeGateController.getInstance();
      Map workflowGroups = bc.refreshWfGroupMap();
      ArrayList wfGroupList = new ArrayList();
      Iterator itr = workflowGroups.keySet().iterator();

      while (itr.hasNext()) {
         String key = (String) itr.next();
         // Keys are expected in the form "account/group". A key without "/" makes indexOf return
         // -1 and substring throw.
         String workflowAccount = key.substring(0, key.indexOf("/"));

         // A null account makes the method return null, but only once the map has at least one
         // key. With an empty map the later steps run and return null only because no workflow is
         // found.
         if (accountName == null) {
            return null;
         }

         if (workflowAccount.toLowerCase().equals(accountName.toLowerCase())) {
            wfGroupList.add(key);
         }

      }

      itr = wfGroupList.iterator();

      while (itr.hasNext()) {
         WorkflowGroup workflowGroup = (WorkflowGroup) workflowGroups.get(itr.next());
         String wfGroupName = workflowGroup.getName();

         // Account and group names are matched without regard to case, but the workflow name below
         // must match exactly. If several workflows match, the last one in sorted order wins.
         if (wfGroupName.toLowerCase().equals(calledWorkFlowGroup.toLowerCase())) {
            Map workflows = workflowGroup.getWorkFlowMap();
            ArrayList list = workflowGroup.getWorkFlowsSorted();
            Iterator it2 = list.iterator();

            while (it2.hasNext()) {
               String key2 = (String) it2.next();

               Workflow workFlow = (Workflow) workflows.get(key2);
               String wfName = workFlow.getName();

               if (wfName.equals(calledWorkFlowName)) {
                  calledWorkFlow = workFlow;
               }

            }

         }

      }

      // Null means no matching workflow. A found workflow with no items gives an empty array.
      if (calledWorkFlow != null) {
         ArrayList itemList = calledWorkFlow.getItemList();
         Iterator itr2 = itemList.iterator();

         while (itr2.hasNext()) {
            IWorkflowItem wfItem = (IWorkflowItem) itr2.next();
            wfItemNames.add(wfItem.getName());
            ArrayList childItems = wfItem.getItemList();

            if (childItems.size() > 0) {
               getWfItemsListRecurse(childItems, wfItemNames);
            }
         }
         String list[] = (String[]) wfItemNames.toArray(new String[wfItemNames.size()]);
         return list;
      } else {
         return null;
      }
   }

   /**
    * Appends names depth-first, each parent before its children, so the order follows the tree as
    * it is laid out. Nothing guards against a cycle in the item lists.
    */
   public static void getWfItemsListRecurse(ArrayList items, ArrayList wfItemNames) {
      Iterator itr = items.iterator();

      while (itr.hasNext()) {
         IWorkflowItem wfItem = (IWorkflowItem) itr.next();
         wfItemNames.add(wfItem.getName());
         ArrayList childItems = wfItem.getItemList();

         if (childItems.size() > 0) {
            getWfItemsListRecurse(childItems, wfItemNames);
         }
      }
   }

   public static String[] getValidationErrorMapName() {
      return new String[]{LocalizedText.getLocalizedString("SELECT"),
            LocalizedText.getLocalizedString("ERROR_STRING"),
            LocalizedText.getLocalizedString("MAP_ERROR_EXIST")};
   }

   public static String[] getElementValidationErrorMapName() {
      return new String[]{LocalizedText.getLocalizedString("SELECT"),
            LocalizedText.getLocalizedString("MAP_ERROR_EXIST"),
            LocalizedText.getLocalizedString("ERROR_STRING")};
   }

   public static String[] getSegmentValidationErrorMapName() {
      return new String[]{LocalizedText.getLocalizedString("SELECT"),
            LocalizedText.getLocalizedString("MAP_ERROR_EXIST"),
            LocalizedText.getLocalizedString("ERROR_STRING")};
   }

   public static String[] getTransactionSetValidationErrorMapName() {
      return new String[]{LocalizedText.getLocalizedString("SELECT"),
            LocalizedText.getLocalizedString("TRAN_SET_ACK_CODE"),
            LocalizedText.getLocalizedString("ERROR_STRING"),
            LocalizedText.getLocalizedString("MAP_ERROR_EXIST")};
   }

   public static String[] getFunctionalGroupValidationErrorMapName() {
      return new String[]{LocalizedText.getLocalizedString("SELECT"),
            LocalizedText.getLocalizedString("FNCT_GRP_ACKT_CODE"),
            LocalizedText.getLocalizedString("ERROR_STRING"),
            LocalizedText.getLocalizedString("MAP_ERROR_EXIST")};
   }

   /**
    * Index 0 of the name array is the "SELECT" prompt, so the loop starts at 1 to add only real
    * error fields. For a transaction set this adds three fields, in the order ack code, error
    * string, map-error-exists. The caller's record is changed in place.
    */
   public static void setTrnSetValidationErrorFieldList(com.norsalor.bridgegate.Record trnValidErrRecord) {
      String[] tenSetValidationMap = getTransactionSetValidationErrorMapName();

      for (int i = 1; i < tenSetValidationMap.length; i++) {
         Field fld = new Field();
         fld.setMapName(tenSetValidationMap[i]);
         trnValidErrRecord.getFieldList().add(fld);
      }
   }

   public static void setFnctGrpValidationErrorFieldList(com.norsalor.bridgegate.Record fncValidErrRecord) {
      String[] tenSetValidationMap = getFunctionalGroupValidationErrorMapName();

      for (int i = 1; i < tenSetValidationMap.length; i++) {
         Field fld = new Field();
         fld.setMapName(tenSetValidationMap[i]);
         fncValidErrRecord.getFieldList().add(fld);
      }
   }

   /**
    * Element and segment error fields use the order map-error-exists, then error string. This is
    * the reverse of the plain validation list.
    */
   public static void setElementValidationErrorFieldList(com.norsalor.bridgegate.Record trnValidErrRecord) {
      String[] tenSetValidationMap = getElementValidationErrorMapName();

      for (int i = 1; i < tenSetValidationMap.length; i++) {
         Field fld = new Field();
         fld.setMapName(tenSetValidationMap[i]);
         trnValidErrRecord.getFieldList().add(fld);
      }
   }

   public static void setSegmentValidationErrorFieldList(com.norsalor.bridgegate.Record segValidErrRecord) {
      String[] tenSetValidationMap = getSegmentValidationErrorMapName();

      for (int i = 1; i < tenSetValidationMap.length; i++) {
         Field fld = new Field();
         fld.setMapName(tenSetValidationMap[i]);
         segValidErrRecord.getFieldList().add(fld);
      }
   }

   public static void updateAdapterAtributeMap(HashMap<String, String> adapterAttributeMap) {

      TreeItem workflowItem = selectedWorkflowItemTreeItem;
      if (workflowItem != null && adapterAttributeMap != null) {
         HashMap<String, String> tempProps = null;
         // The map is cloned so that removing predefined keys never changes the caller's map.
         tempProps = (HashMap<String, String>) adapterAttributeMap.clone();
         DataConnection dc = null;

         if (tempProps.get("PREDEFINED") != null) {
            // With no DIRECTION given, or an empty one, the predefined connection is looked up
            // among outbound connections.
            String direction = "OUT";
            if (adapterAttributeMap.get("DIRECTION") != null
                  && !adapterAttributeMap.get("DIRECTION").isEmpty()) {
               direction = adapterAttributeMap.get("DIRECTION");
            }
            dc = Session.getDataConnectionByName(direction, tempProps.get("PREDEFINED"));

            // drop the keys that the predefined data connection already supplies
            HashMap<String, String> dcProps = ((dc != null) ? dc.getProps() : Maps.newHashMap());
            // Only keys also supplied by the predefined connection are removed, so tempProps ends
            // up holding the attributes the caller set beyond that connection. When no connection
            // is found under that name, an empty map is used and nothing is removed.
            dcProps.keySet().stream().filter(tempProps::containsKey).forEach(tempProps::remove);
         }

         if (workflowItem.getData() instanceof GetData) {
            GetData getData = (GetData) workflowItem.getData();
            IAdapter iAdapter = getData.getAdapter(getData.getWfSession());
            if (iAdapter != null && iAdapter.getAdapterAttributeMap() != null) {
               // The full caller map is merged, not tempProps, so keys the predefined connection
               // already supplies are still written onto the adapter. putAll overwrites matching
               // keys and leaves other existing attributes in place.
               iAdapter.getAdapterAttributeMap().putAll((HashMap<String, String>) adapterAttributeMap.clone());
            }
         } else if (workflowItem.getData() instanceof SendData) {
            SendData sendData = (SendData) workflowItem.getData();
            OutboundTemplate ot = sendData.getOutboundTemplate();
            if (ot != null && ot.getAdapterAttributeMap() != null) {
               ot.getAdapterAttributeMap().putAll((HashMap<String, String>) adapterAttributeMap.clone());
            }
         }

      }
   }

   /**
    * Returns one tab-indented, bracketed line for each item that maps to the given item. The
    * result is empty when no workflow is selected or when the check throws, because exceptions are
    * only logged at debug level.
    */
   public static String getMappedToMessageForWfItemToBeDeleted(WorkflowItem wfItemToBeDeleted) {
      StringBuilder retMessge = new StringBuilder();

      try {
         ArrayList wfItemList = new ArrayList();
         if (selectedWorkflow != null) {
            wfItemList = selectedWorkflow.getWorkFlowItemsSequential();
         }

         Iterator itr = wfItemList.iterator();
         while (itr.hasNext()) {
            WorkflowItem wfItem = (WorkflowItem) itr.next();
            if (wfItem.isMappedTo(wfItemToBeDeleted, selectedWorkflow)) {
               retMessge.append("\t\t\t[").append(wfItem.getMappedToText()).append("]\n");
            }
         }

      } catch (Exception ex) {
         if (Log.isDebug(WorkflowController.class)) {
            Log.debug(WorkflowController.class, " getMappedToMessageForWfItemToBeDeleted() error:", ex);
         }
      }

      return retMessge.toString();
   }

   /**
    * Same as the item overload, but the target is an outbound condition.
    */
   public static String getMappedToMessageForWfItemToBeDeleted(OutboundCondition outboundCondition) {
      StringBuilder retMessge = new StringBuilder();

      try {
         ArrayList wfItemList = new ArrayList();
         if (selectedWorkflow != null) {
            wfItemList = selectedWorkflow.getWorkFlowItemsSequential();
         }

         Iterator itr = wfItemList.iterator();
         while (itr.hasNext()) {
            WorkflowItem wfItem = (WorkflowItem) itr.next();
            if (wfItem.isMappedTo(outboundCondition, selectedWorkflow)) {
               retMessge.append("\t\t\t[").append(wfItem.getMappedToText()).append("]\n");
            }
         }

      } catch (Exception ex) {
         if (Log.isDebug(WorkflowController.class)) {
            Log.debug(WorkflowController.class, " getMappedToMessageForWfItemToBeDeleted() error:", ex);
         }
      }

      return retMessge.toString();
   }

   public static boolean enableDisableLogNoWfItemDetails() {
      boolean retVal = true;
      if (selectedWorkflowItemTreeItem != null) {
         TreeItem parentItem = selectedWorkflowItemTreeItem.getParentItem();
         while (parentItem != null) {

            IWorkflowItem parentWfItem = (IWorkflowItem) parentItem.getData();
            if (parentWfItem != null) {
               // An else branch carries no logging flag of its own, so the item owning the else
               // list is asked instead. If that owner is null, the value from the level below is
               // kept.
               if (parentWfItem instanceof ElseWfItemWrapper) {
                  IWorkflowItem elseParentWfItem = ((ElseWfItemWrapper) parentWfItem).getElseItemListParentItem();
                  if (elseParentWfItem != null) {
                     retVal = elseParentWfItem.isLogWfItemDetails();
                  }
               } else {
                  retVal = parentWfItem.isLogWfItemDetails();
               }
               // The first ancestor with logging off decides the result, so one disabled level
               // anywhere above the selection disables logging for it.
               if (!retVal) {
                  return retVal;
               }
            }

            // The walk stops at the tree root, at a node with no data, or below the top-level
            // "WORK_FLOW" item, so the workflow node's own setting is never consulted. The cast
            // assumes the grandparent's data is a WorkflowItem whenever it is not null.
            if (parentItem.getParentItem() == null
                  || parentItem.getParentItem().getData() == null
                  || ("WORK_FLOW"
                  .equals(((WorkflowItem) parentItem
                        .getParentItem().getData()).getAction()))) {
               return retVal;
            }

            parentItem = parentItem.getParentItem();
         }

      }

      return retVal;
   }

   public static void updateWorkflowItemLinkById(String wfid, Link link, boolean useVlink2) {
      try {

         // an id ending in ".1" refers to the else branch of the item
         boolean isElseItem = false;
         String itemLinkid = wfid;
         // For an id such as "12.1", itemLinkid becomes "12". The cut uses the first ".1" found,
         // so an id like "3.15.1" would be cut at its first ".1" and give "3".
         if (wfid.endsWith(".1")) {
            isElseItem = true;
            itemLinkid = wfid.substring(0, wfid.indexOf(".1"));
         }

         TreeItem item = getWorkflowItemById(itemLinkid);
         if (item != null) {
            if (link != null) {
               WorkflowItem workflowItem = (WorkflowItem) item.getData();
               /* Check is there a vlink2 for the wfitem. */
               if (!(workflowItem instanceof ItemList) &&
                     !(workflowItem instanceof ElseWfItemWrapper) &&
                     !(workflowItem instanceof LoopItem)) {
                  workflowItem.setVisualLink(link.getAttribStr());
               } else {
                  if (useVlink2) {
                     if (isElseItem) {
                        workflowItem.setElseVisualLink2(link.getAttribStr());
                     } else {
                        workflowItem.setVisualLink2(link.getAttribStr());
                     }
                  } else {
                     if (isElseItem) {
                        workflowItem.setElseVisualLink(link.getAttribStr());
                     } else {
                        workflowItem.setVisualLink(link.getAttribStr());
                     }
                  }
               }
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public static void createCommentItem() {
      createCommentItem(false);
   }

   /**
    * The method expects a selection in the workflow tree of the current WorkflowSash. With an
    * empty selection, items[0] throws.
    */
   public static void createCommentItem(boolean skipReload) {
      ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
      WorkflowSash sash = (WorkflowSash) currentSash;
      Tree workflowItemTree = sash.workflowItemTree;
      TreeItem[] items = workflowItemTree.getSelection();
      TreeItem selectedItem = items[0];
      TreeItem parentItem = selectedItem.getParentItem();
      TreeItem newItem = null;
      CommentItem newComment = new CommentItem();
      newComment.setId(discoverNextWorkflowId());
      // The count covers comment items under the first top-level tree item. The number is raised
      // until the name is unused, so a new comment never takes an existing name. For example, with
      // two comments named "Comment (2)" and "Comment (3)" already present, the new one becomes
      // "Comment (4)".
      int totalCallWorkflows = getTotalNumberOfWfItems(workflowItemTree.getItems()[0], CommentItem.class);
      if (totalCallWorkflows == 0) {
         newComment.setName(LocalizedText.getLocalizedString("COMMENT"));
      } else {
         newComment.setName(LocalizedText.getLocalizedString("COMMENT") + " (" + totalCallWorkflows + ")");
         while (doesWfItemExistByName(newComment.getName())) {
            totalCallWorkflows++;
            newComment.setName(LocalizedText.getLocalizedString("COMMENT") + " (" + totalCallWorkflows + ")");
         }
      }
      // New comments start out disabled and with detail logging off.
      newComment.setLogWfItemDetails(false);
      newComment.setEnabled(false);
      if (parentItem == null) {
         // If the selection is a top-level item, the comment goes in as its first child.
         newItem = new TreeItem(selectedItem, SWT.NONE, 0);
      } else {
         if (selectedItem.getData() instanceof ItemList || selectedItem.getData() instanceof LoopItem) {

            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            // YES places the comment first inside the container. NO places it directly after the
            // container, and when an else branch follows, after that branch so the if and its else
            // stay next to each other. CANCEL creates nothing.
            if (result == SWT.YES) {
               newItem = new TreeItem(selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
               TreeItem nextItem = getNextSibling(selectedItem,
                     selectedItem.getParentItem());
               if (nextItem != null && nextItem.getData() instanceof ElseWfItemWrapper) {
                  newItem = new TreeItem(parentItem, SWT.NONE,
                        getNextIndex(nextItem, parentItem));
               } else {
                  newItem = new TreeItem(parentItem, SWT.NONE,
                        getNextIndex(selectedItem, parentItem));
               }
            } else {
               return;
            }

         } else if (selectedWorkflowItemTreeItem.getData() instanceof ElseWfItemWrapper) {
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_CALL_WORKFLOW_INSIDE_ITEM_LIST_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
               newItem = new TreeItem(selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
               newItem = new TreeItem(parentItem, SWT.NONE,
                     getNextIndex(selectedItem, parentItem));
            } else {
               return;
            }
         } else {
            newItem = new TreeItem(parentItem, SWT.NONE, getNextIndex(selectedItem, parentItem));
         }

      }
      newItem.setText(((newComment.getName() != null) ? newComment.getName() : ""));
      newItem.setData(newComment);
      newItem.setImage(setIcon(newComment));

      // Visual link locations are tidied against the previous selection before the tree is rebuilt
      // and the new item is selected.
      cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);

      workflowItemTree.showItem(newItem);
      reconstructWorkflowTemplateMaintenance();
      workflowItemTree.setSelection(new TreeItem[]{newItem});
      // Passing !skipReload lets callers that do their own refresh skip the reload here.
      setWorkflowItemTreeSelection(false, !skipReload);
   }

   public static void resetWorkflowProcessing() {
      try {
         ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
         if (currentSash != null &&
               currentSash instanceof WorkflowSash) {
            ((WorkflowSash) currentSash).workflowPropertiesScreen.resetWorkflowProcessing();
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public static void createTradingPartnerLookupField() {
      // The cast assumes the active workflow screen is a TradingPartnerLookupScreen. Any other
      // screen makes it throw ClassCastException.
      TradingPartnerLookupScreen tpScreen = (TradingPartnerLookupScreen) getCurrentWfScreenBase();
      tpScreen.createNewTpField();
   }

   public static void deleteTradingPartnerLookupField() {
      TradingPartnerLookupScreen tpScreen = (TradingPartnerLookupScreen) getCurrentWfScreenBase();
      tpScreen.deleteTpField();
   }

}
