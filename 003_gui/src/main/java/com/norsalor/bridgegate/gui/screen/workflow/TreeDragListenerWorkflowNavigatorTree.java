package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.gui.comp.TreeDragListener;

import org.eclipse.swt.widgets.Tree;

/**
 * Drags entries of the workflow group navigator of the workflow screen.
 */
public class TreeDragListenerWorkflowNavigatorTree extends TreeDragListener {

	/**
	 * The workflow item tree's drop listener refuses every source except "WORKFLOW_ITEM_TREE".
	 */
	public TreeDragListenerWorkflowNavigatorTree(Tree tree, String sourceName) {
		super(tree, sourceName);
	}
}
