package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.gui.comp.TreeDragListener;

import org.eclipse.swt.widgets.Tree;

/**
 * Drags items of the workflow item tree.
 */
public class TreeDragListenerWorkflowItemTree extends TreeDragListener {

	/**
	 * Drops onto the workflow item tree accept only the source "WORKFLOW_ITEM_TREE".
	 */
	public TreeDragListenerWorkflowItemTree(Tree tree, String sourceName) {
		super(tree, sourceName);
	}
}
