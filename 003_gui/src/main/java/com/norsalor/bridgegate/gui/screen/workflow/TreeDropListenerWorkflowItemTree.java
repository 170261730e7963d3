package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.gui.comp.TreeDropListener;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.control.Session;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Drop side of the workflow item tree: dragged workflow items move to the target (inside it or
 * after it); WorkflowController removes the dragged item from its old place.
 */
public class TreeDropListenerWorkflowItemTree extends TreeDropListener {

	public TreeDropListenerWorkflowItemTree(Tree tree) {
		super(tree);
	}

	@Override
	protected boolean accepts(String source) {
		// Only items dragged within the workflow item tree are moved; all other sources are
		// refused.
		return "WORKFLOW_ITEM_TREE".equals(source);
	}

	@Override
	protected void drop(String source, TreeItem[] dragged, TreeItem target) throws Exception {
		for (TreeItem item : dragged) {
			// A null holder ends the whole drop; items inserted before it stay moved.
			TreeItemHolder holder = Session.createTreeItemHolder(new TreeItemHolder(item, true), false, false, Session.WORKFLOW);
			if (holder == null) {
				return;
			}
			// Items are inserted at the target one at a time, in dragged order.
			WorkflowController.insertTreeItemFromAction(tree, holder, target, item);
		}
	}
}
