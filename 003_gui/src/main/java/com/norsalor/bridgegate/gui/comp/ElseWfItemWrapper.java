package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.util.ImageUtil;
import com.norsalor.bridgegate.workflow.ElseItemList;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.WorkflowItem;

/**
 * Tree data of the ELSE branch of a workflow item list. The else items stay in the ItemList's
 * ElseItemList; this node stands for them in the workflow tree, as the sibling after the list.
 */
public class ElseWfItemWrapper extends WorkflowItem {

	private static final long serialVersionUID = 1L;

	private ElseItemList elseItem;
	private ItemList parentItemList;

	public ElseItemList getElseItem() {
		return elseItem;
	}

	public void setElseItem(ElseItemList elseItem) {
		this.elseItem = elseItem;
	}

	/** The items of the else branch, or null without an else list. */
	public java.util.ArrayList getElseItemList() {
		return elseItem == null ? null : elseItem.getItemList();
	}

	public ItemList getParentItemList() {
		return parentItemList;
	}

	public void setParentItemList(ItemList parentItemList) {
		this.parentItemList = parentItemList;
	}

	/** The item list whose else branch this is. */
	public IWorkflowItem getElseItemListParentItem() {
		return parentItemList;
	}

	/** Not run itself: the owning ItemList runs its else items. */
	@Override
	public WFSession execute(WFSession wfS) {
		// Returns the session unchanged, so placing this node in a run changes nothing.
		return wfS;
	}

	@Override
	public String getImagePath16() {
		return ImageUtil.imgConditionELSE16;
	}

	@Override
	public String getImagePath24x16() {
		return ImageUtil.imgConditionELSE24x16;
	}

	@Override
	public String getWithDescrImagePath16() {
		return ImageUtil.imgConditionELSEWithDescr16;
	}

	@Override
	public String getImagePath32() {
		return ImageUtil.imgConditionELSE32;
	}

	@Override
	public String getNameAndType() {
		// This is the name only, with no type suffix.
		return getName();
	}

	@Override
	public java.util.HashMap getTemplateAttribs() {
		// A new empty map on each call, so the else node adds no template attributes.
		return new java.util.HashMap();
	}

	@Override
	public java.util.ArrayList getSessionVarNames(String type) {
		// The else node itself declares no session variables.
		return new java.util.ArrayList();
	}

	@Override
	public String toString() {
		// The tree shows the node by its name.
		return getName();
	}
}
