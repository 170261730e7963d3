package com.norsalor.bridgegate.gui.screen.workflow;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.gui.comp.ElseWfItemWrapper;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.ActionItem;
import com.norsalor.bridgegate.workflow.CommentItem;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.LoopItem;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.TradingPartnerItem;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.VariableItem;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class WorkflowController {
	public static Workflow selectedWorkflow;
	public static WorkflowItem selectedWorkflowItem;
	
	/**
	 * Collects the data of tree items whose class is exactly clazz, in pre-order under parentItem.
	 * Returns true only when the walk stopped at selectedWorkflowItem; curItem is passed down but
	 * never read.
	 */
	private static boolean getAllWfItemsByTypeRecurse(TreeItem parentItem, ArrayList itemList, TreeItem curItem, Class clazz, boolean returnPreviousItemsOnly, boolean includeSelectedWorkflowItem)
	{
		if (parentItem != null)
		{
			TreeItem[] children = parentItem.getItems();
			if (children != null)
			{
				for (int i = 0; i < children.length; i++)
				{
					// When only earlier items are wanted, the walk stops at the selected item, and
					// the true result unwinds every enclosing call so nothing after it is
					// collected.
					if (returnPreviousItemsOnly && children[i].getData() == selectedWorkflowItem)
					{
						if (includeSelectedWorkflowItem)
							itemList.add(children[i].getData());
						return true;
					}
					// The class must match exactly, so instances of subclasses of clazz are not
					// collected.
					if (children[i].getData().getClass() == clazz)
						itemList.add(children[i].getData());
					
					// Children are searched depth first right after their parent, giving the list
					// in tree display order.
					if (children[i].getItemCount() > 0)
						if (getAllWfItemsByTypeRecurse(children[i], itemList, curItem, clazz, returnPreviousItemsOnly, includeSelectedWorkflowItem))
							return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Gets all WorkflowItems that come before the selected WorkflowItem
	 * 
	 * @return The list of those WorkflowItems
	 */
	public static ArrayList getAvailableWfItems() {
		ArrayList list = new ArrayList();
		ArrayList wfItemList = new ArrayList();

		// With no selected workflow the list stays empty and an empty result is returned.
		if (selectedWorkflow != null)
			wfItemList = selectedWorkflow.getItemList();

		{
			Iterator itr = wfItemList.iterator();
			while (itr.hasNext()) {
				WorkflowItem wfItem = (WorkflowItem) itr.next();
				// Items are matched against the selection by name, not identity, so any earlier
				// item sharing the selected name ends the walk there. selectedWorkflowItem must be
				// set when this runs.
				if (WorkflowController.selectedWorkflowItem.getName().equals(
						wfItem.getName()))
					break;
				list.add(wfItem);
				// Containers are added before their children, so nested items follow their parent
				// in the result.
				if (wfItem instanceof ItemList || wfItem instanceof LoopItem)
					getAvailableWfItemsRecurse(wfItem, list);
			}
		}

		return list;
	}

	/**
	 * Gets All available WorkflowItems under the parentItem
	 * @param parentItem
	 * @param list
	 */
	private static void getAvailableWfItemsRecurse(WorkflowItem parentItem,
			ArrayList list) {
		ArrayList wfItemList = parentItem.getItemList();
		Iterator itr = wfItemList.iterator();
		while (itr.hasNext()) {
			WorkflowItem wfItem = (WorkflowItem) itr.next();
			// A break here ends only this level; the caller keeps iterating its own siblings after
			// the nested match.
			if (WorkflowController.selectedWorkflowItem.getName().equals(
					wfItem.getName()))
				break;
			list.add(wfItem);
			if (wfItem instanceof ItemList || wfItem instanceof LoopItem)
				getAvailableWfItemsRecurse(wfItem, list);
		}
	}

	/**
	 * Gets all available WorkflowItem Names
	 * @return the names for a combo box
	 */
	public static String[] getAvailableWfItemNames() {
		ArrayList list = new ArrayList();
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		// Any other current screen yields no names, and the result is the single empty-combo
		// entry.
		if (currentSash instanceof WorkflowSash) {
			WorkflowSash sash = (WorkflowSash) currentSash;
			Tree workflowItemTree = sash.workflowItemTree;
			TreeItem[] items = workflowItemTree.getItems();

			if (items != null) {
				for (int i = 0; i < items.length; i++) {
					TreeItem item = items[i];
					WorkflowItem wfItem = (WorkflowItem) item.getData();
					if (wfItem instanceof Workflow)
						getAvailableWfItemNamesRecurse(item, list);
					else if (wfItem instanceof ElseWfItemWrapper) {
						getAvailableWfItemNamesRecurse(item, list);
					} else if (wfItem instanceof ItemList
							|| wfItem instanceof LoopItem) {
						list.add(wfItem.getName());
						// The selected container is listed itself but its children are not, and no
						// later siblings follow.
						if (wfItem == selectedWorkflowItem)
							break;
						getAvailableWfItemNamesRecurse(item, list);
					}else if(wfItem instanceof CommentItem){
						getAvailableWfItemNamesRecurse(item, list);
					} else {
						list.add(wfItem.getName());
						if (wfItem == selectedWorkflowItem)
							break;
					}
				}
			}
		}

		// An empty list becomes one placeholder entry. With two or more names a select prompt is
		// put first; a single name is returned alone, ready to be preselected.
		if (list.isEmpty()) {
			list.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		} else if (list.size() > 1) {
			list.add(0, LocalizedText.getLocalizedString("SELECT"));
		}

		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * Gets Custom WorkflowActonItems which ActionItem can be enabled attach to.
	 * @return the names for a combo box
	 */
	public static String[] getAvailableCustomWFActionEnabledNames() {
		return getAvailableCustomWFActionEnabledNames(null);
	}

	/**
	 * Gets Custom WorkflowActionItems which ActionItem can be enabled attach to
	 * in a specific type.
	 * @param type
	 * @return WorkflowActionItems
	 */
	public static String[] getAvailableCustomWFActionEnabledNames(String type) {
		ArrayList list = new ArrayList();
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		if (currentSash instanceof WorkflowSash) {
			WorkflowSash sash = (WorkflowSash) currentSash;
			Tree workflowItemTree = sash.workflowItemTree;
			TreeItem[] items = workflowItemTree.getItems();

			if (items != null) {
				for (int i = 0; i < items.length; i++) {
					TreeItem item = items[i];
					WorkflowItem wfItem = (WorkflowItem) item.getData();
					// A Workflow root is listed only when no type is given or the type is
					// "Workflow" (any case).
					if (wfItem instanceof Workflow) {
						if ((type == null)
								|| "Workflow".equalsIgnoreCase(type)) {
							list.add(wfItem.getName());
						}
						getAvailableCustomWFActionEnabledNamesRecurse(item,
								list, type);
					} else if (wfItem instanceof ElseWfItemWrapper) {
						getAvailableCustomWFActionEnabledNamesRecurse(item,
								list, type);
					} else if (wfItem instanceof ItemList
							|| wfItem instanceof LoopItem) {
						// Unlike the name list, containers are never listed themselves, only
						// searched.
						if (wfItem == selectedWorkflowItem)
							break;
						getAvailableCustomWFActionEnabledNamesRecurse(item,
								list, type);
					} else {
						// Only GetData and SendData items are listed, filtered by a
						// case-insensitive type name; a null type admits both. The break check
						// still runs for every item, listed or not.
						if ((wfItem instanceof GetData || wfItem instanceof SendData)
								&& ((type == null)
										|| ("GetData".equalsIgnoreCase(type) && (wfItem instanceof GetData)) || ("SendData"
											.equalsIgnoreCase(type) && (wfItem instanceof SendData)))) {
							list.add(wfItem.getName());
						}
						if (wfItem == selectedWorkflowItem)
							break;
					}
				}
			}
		}

		if (list.isEmpty()) {
			list.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		} else if (list.size() > 1) {
			list.add(0, LocalizedText.getLocalizedString("SELECT"));
		}

		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * Use recursion to Gets Custom WorkflowActionItems which ActionItem can be
	 * enabled attach to in a specific type.
	 * @param parentItem
	 * @param list
	 * @param type
	 */
	private static void getAvailableCustomWFActionEnabledNamesRecurse(
			TreeItem parentItem, ArrayList list, String type) {
		TreeItem[] items = parentItem.getItems();

		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				TreeItem item = items[i];
				WorkflowItem wfItem = (WorkflowItem) item.getData();

				if (wfItem instanceof ElseWfItemWrapper) {
					getAvailableCustomWFActionEnabledNamesRecurse(item, list,
							type);
				} else if (wfItem instanceof ItemList
						|| wfItem instanceof LoopItem) {
					if (wfItem == selectedWorkflowItem)
						break;
					getAvailableCustomWFActionEnabledNamesRecurse(item, list,
							type);
				} else {
					if ((wfItem instanceof GetData || wfItem instanceof SendData)
							&& ((type == null)
									|| ("GetData".equalsIgnoreCase(type) && (wfItem instanceof GetData)) || ("SendData"
										.equalsIgnoreCase(type) && (wfItem instanceof SendData)))) {
						list.add(wfItem.getName());
					}
					if (wfItem == selectedWorkflowItem)
						break;
				}
			}
		}
	}

	/**
	 * Use recursion to Gets all available WorkflowItem Names
	 * @param parentItem
	 * @param list
	 */
	private static void getAvailableWfItemNamesRecurse(TreeItem parentItem,
			ArrayList list) {
		TreeItem[] items = parentItem.getItems();

		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				TreeItem item = items[i];
				WorkflowItem wfItem = (WorkflowItem) item.getData();
				if (wfItem instanceof ElseWfItemWrapper) {
					getAvailableWfItemNamesRecurse(item, list);
				}
				else if (wfItem instanceof CommentItem) {
					getAvailableWfItemNamesRecurse(item, list);
				}
				else if (wfItem instanceof ItemList || wfItem instanceof LoopItem) {
					list.add(wfItem.getName());
					if (wfItem == selectedWorkflowItem)
						break;
					getAvailableWfItemNamesRecurse(item, list);
				} else {
					// A VariableItem name already in the list is not added again; names of other
					// items may repeat.
					if (!((wfItem instanceof VariableItem) && list
							.contains(wfItem.getName())))
						list.add(wfItem.getName());
					if (wfItem == selectedWorkflowItem)
						break;
				}
			}
		}
	}

	/**
	 * Updates the inbound name and id of all Translates that refer to the renamed inbound.
	 * @param oldName
	 * @param newName
	 * @param inboundID
	 */
	public static void updateAllTranslates(String oldName, String newName,
			String inboundID) {
		ArrayList translates = getAllWfItemsByType(Translate.class, false);
		for (int i = 0; i < translates.size(); i++) {
			Translate translate = (Translate) translates.get(i);
			// Matching is by inbound id ignoring case, and the old name must also match exactly,
			// so a Translate carrying the id with another name keeps its name.
			if (translate.getInboundId() != null
					&& translate.getInboundId().length() > 0
					&& translate.getInboundId().equalsIgnoreCase(inboundID)) {
				if (oldName.equals(translate.getInboundName())) {
					translate.setInboundName(newName);
					// The id is looked up again from the new name, so it ends up whatever that
					// lookup returns rather than the inboundID passed in.
					translate.setInboundId(getInboundIdByName(newName));
				}

			}
		}
	}

	public static void updateAllActionItems(String oldName, String newName,
			String inboundID) {
		ArrayList actionItems = getAllWfItemsByType(ActionItem.class, false);
		for (int i = 0; i < actionItems.size(); i++) {
			// A failure on one item is printed and the loop goes on, so the other action items are
			// still updated.
			try {
				ActionItem actionItem = (ActionItem) actionItems.get(i);
				if (actionItem.getSourceWFItemID() != null
						&& actionItem.getSourceWFItemID().length() > 0
						&& actionItem.getSourceWFItemID().equalsIgnoreCase(
								inboundID)) {
					if (oldName.equals(actionItem.getSourceWfItemName())) {
						actionItem.setSourceWfItemName(newName);
						actionItem.setSourceWFItemID(getInboundIdByName(newName));
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void updateAllActionWFId(String oldId, String newId,
			ArrayList copiedItems) {
		ArrayList actionItems = getAllWfItemsByType(ActionItem.class, false);
		for (int i = 0; i < actionItems.size(); i++) {
			try {
				ActionItem actionItem = (ActionItem) actionItems.get(i);
				if (actionItem.getSourceWFItemID() != null
						&& actionItem.getSourceWFItemID().length() > 0
						&& oldId.equals(actionItem.getSourceWFItemID()))
					if (isInCopiedItems(actionItem, copiedItems)) {
						actionItem.setSourceWFItemID(newId);
						actionItem.setSourceWfItemName(getInboundNameById(newId));
					}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void updateAllTranslatesInboundId(String oldId, String newId,
			ArrayList copiedItems) {
		ArrayList translates = getAllWfItemsByType(Translate.class, false);
		for (int i = 0; i < translates.size(); i++) {
			try {
				Translate translate = (Translate) translates.get(i);
				if (translate.getInboundId() != null
						&& translate.getInboundId().length() > 0
						&& oldId.equals(translate.getInboundId()))
					if (isInCopiedItems(translate, copiedItems)) {
						translate.setInboundId(newId);
						translate.setInboundName(getInboundNameById(newId));
					}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void updateAllSendDatasInboundId(String oldId, String newId,
			ArrayList copiedItems) {
		ArrayList sendDatas = getAllWfItemsByType(SendData.class, false);
		for (int i = 0; i < sendDatas.size(); i++) {
			SendData sendData = (SendData) sendDatas.get(i);
			OutboundTemplate ot = sendData.getOutboundTemplate();
			// Attribute values are rewritten for every copied SendData, whether or not its own
			// inbound id equals oldId.
			if (isInCopiedItems(sendData, copiedItems)) {
				if (ot != null) {
					HashMap attrMap = ot.getAdapterAttributeMap();
					Iterator it = attrMap.keySet().iterator();
					while (it.hasNext()) {
						String key = (String) it.next();
						String value = (String) attrMap.get(key);
						if (value != null) {
							// Only values holding at least two '%' signs are rewritten; a value
							// with zero or one '%' is left untouched even if it contains the old
							// id.
							if (value.indexOf("%") < value.lastIndexOf("%")) {
								// The id is matched with a comma on each side, so "," + oldId +
								// "," never matches inside a longer id. Only the first occurrence
								// is replaced; for "%x,7,7,y%" with oldId "7", newId "9", the
								// result is "%x,9,7,y%".
								String searchStr = "," + oldId + ",";
								if (value.contains(searchStr)) {
									String pre = value.substring(0, value
											.indexOf(searchStr));
									String post = value
											.substring(value
													.indexOf(searchStr)
													+ searchStr.length());
									value = pre + "," + newId + "," + post;
									// Putting a value back for an existing key does not change the
									// key set, so the key iterator stays valid.
									attrMap.put(key, value);
								}
							}
						}
					}
				}
			}

			if (sendData.getInboundId() != null
					&& sendData.getInboundId().length() > 0
					&& oldId.equals(sendData.getInboundId()))
				if (isInCopiedItems(sendData, copiedItems)) {
					sendData.setInboundId(newId);
					sendData.setInboundName(getInboundNameById(newId));
				}

		}
	}

	public static void updateAllVariablesWFItemId(String oldId, String newId,
			ArrayList copiedItems) {
		ArrayList variableItems = getAllWfItemsByType(VariableItem.class, false);
		for (int i = 0; i < variableItems.size(); i++) {
			VariableItem variableItem = (VariableItem) variableItems.get(i);

			VariableList varList = variableItem.getVariableList();
			for (int j = 0; j < varList.size(); j++) {
				Variable variable = (Variable) varList.get(j);
				HashMap fieldMap = variable.getFieldMap();
				// WF_ITEM_ID is checked first; WFITEM is used only when that is missing or empty.
				// On a match both keys are written, WFITEM getting the name for the new id.
				String wfItemID = (fieldMap.get("WF_ITEM_ID") != null) ? (String) fieldMap
						.get("WF_ITEM_ID")
						: "";
				if (wfItemID == null || wfItemID.equals("")) {
					wfItemID = (fieldMap.get("WFITEM") != null) ? (String) fieldMap
							.get("WFITEM")
							: "";
				}
				if (wfItemID != null && wfItemID.length() > 0
						&& oldId.equals(wfItemID))
					if (isInCopiedItems(variableItem, copiedItems)) {
						variable.getFieldMap().put("WF_ITEM_ID", newId);
						variable.getFieldMap().put("WFITEM",
								getInboundNameById(newId));
					}

			}
		}
	}

	public static void updateAllTradingPartnerLookupWFItemId(String oldId,
			String newId, ArrayList copiedItems) {
		ArrayList tpItems = getAllWfItemsByType(TradingPartnerItem.class, false);
		for (int i = 0; i < tpItems.size(); i++) {
			TradingPartnerItem tradingPartnerItem = (TradingPartnerItem) tpItems
					.get(i);

			List<Field> fieldList = tradingPartnerItem.getTpLookUpFields();
			for (int j = 0; j < fieldList.size(); j++) {
				Field f = fieldList.get(j);
				HashMap fieldMap = f.getTemplateAttribs();
				String wfItemID = (fieldMap.get("WF_ITEM_ID") != null) ? (String) fieldMap
						.get("WF_ITEM_ID")
						: "";
				if (wfItemID == null || wfItemID.equals("")) {
					wfItemID = (fieldMap.get("WFITEM") != null) ? (String) fieldMap
							.get("WFITEM")
							: "";
				}
				if (wfItemID != null && wfItemID.length() > 0
						&& oldId.equals(wfItemID))
					if (isInCopiedItems(tradingPartnerItem, copiedItems)) {
						f.getTemplateAttribs().put("WF_ITEM_ID", newId);
						// The new id goes both into the attribute map and onto the field itself;
						// WFITEM is left as it was.
						f.setWfItemId(newId);
					}

			}
		}
	}

	/**
	 * Ids are compared ignoring case, and every entry must hold a WorkflowItem with a non-null id.
	 * An empty copied list always gives false.
	 */
	public static boolean isInCopiedItems(WorkflowItem wfItem,
			ArrayList copiedItems) {
		boolean isInCopiedItems = false;
		for (int i = 0; i < copiedItems.size(); i++) {
			TreeItemHolder copiedItemHolder = (TreeItemHolder) copiedItems
					.get(i);
			WorkflowItem copiedItem = (WorkflowItem) copiedItemHolder.getData();

			if (wfItem.getId().equalsIgnoreCase(copiedItem.getId())) {
				isInCopiedItems = true;
			}
		}

		return isInCopiedItems;
	}

	public static void updateAllOutConditionOutboundId(String oldId,
			String newId, ArrayList copiedItems) {
		ArrayList translates = getAllWfItemsByType(Translate.class, false);
		for (int i = 0; i < translates.size(); i++) {
			Translate translate = (Translate) translates.get(i);
			if (isInCopiedItems(translate, copiedItems)) {
				ArrayList ocl = translate.getOutboundConditions();
				for (int x = 0; x < ocl.size(); x++) {
					OutboundCondition oc = (OutboundCondition) ocl.get(x);
					if (oc.getOutboundId() != null
							&& oc.getOutboundId().length() > 0)
						if (oldId.equals(oc.getOutboundId())) {
							oc.setOutboundId(newId);
							// Every SendData in the tree whose outbound id equals the new id gets
							// this Translate's name as its source, not only copied ones.
							updateSendDataSourceWFItemname(translate, oc);
						}

				}
			}

		}
	}

	public static void updateSendDataSourceWFItemname(Translate translate,
			OutboundCondition oc) {
		try {
			ArrayList sendDatas = getAllWfItemsByType(SendData.class, false);
			for (int i = 0; i < sendDatas.size(); i++) {
				SendData sendData = (SendData) sendDatas.get(i);
				// Outbound ids are compared ignoring case; SendData with no outbound id are
				// skipped.
				if (sendData.getOutboundId() != null
						&& !sendData.getOutboundId().isEmpty()
						&& oc.getOutboundId() != null
						&& sendData.getOutboundId().equalsIgnoreCase(
								oc.getOutboundId())) {
					sendData.setSourceWfItemName(translate.getName());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void updateAllForwardOnlySendDatas(String oldName,
			String newName, String inboundID) {
		ArrayList sendDatas = getAllWfItemsByType(SendData.class, false);
		for (int i = 0; i < sendDatas.size(); i++) {
			SendData sendData = (SendData) sendDatas.get(i);
			if (sendData.getInboundId() != null
					&& sendData.getInboundId().length() > 0
					&& sendData.getInboundId().equalsIgnoreCase(inboundID)) {
				if (oldName.equals(sendData.getInboundName())) {
					sendData.setInboundName(newName);
				}

			}
		}
	}

	public static void updateAllTranslateSendDatas(String newName,
			String outboundId) {
		ArrayList sendDatas = getAllWfItemsByType(SendData.class, false);
		for (int i = 0; i < sendDatas.size(); i++) {
			SendData sendData = (SendData) sendDatas.get(i);
			if (sendData.getOutboundId() != null
					&& sendData.getOutboundId().length() > 0) {
				// Here the outbound id must match exactly, including case.
				if (outboundId.equals(sendData.getOutboundId())) {
					sendData.setOutboundName(newName);
				}
			}
		}
	}

	public static void updateAllTranslateSendDataSourceWfItemNames(
			String oldName, String newName, Translate translate) {
		ArrayList sendDatas = getAllWfItemsByType(SendData.class, false);
		for (int i = 0; i < sendDatas.size(); i++) {
			SendData sendData = (SendData) sendDatas.get(i);
			// The outbound id is found from the SendData's outbound name through the given
			// Translate; the source name is changed only where that id matches and the old name
			// matches exactly.
			String outboundID = translate.getOutboundIdFromName(sendData
					.getOutboundName());
			if (sendData.getOutboundId() != null
					&& sendData.getOutboundId().length() > 0) {
				if (sendData.getOutboundId().equalsIgnoreCase(outboundID)) {
					if (oldName.equals(sendData.getSourceWfItemName())) {
						sendData.setSourceWfItemName(newName);
					}

				}
			}
		}
	}
}
