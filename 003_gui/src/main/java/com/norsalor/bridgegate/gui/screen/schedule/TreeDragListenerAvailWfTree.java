package com.norsalor.bridgegate.gui.screen.schedule;

import com.norsalor.bridgegate.gui.comp.TreeDragListener;

import org.eclipse.swt.widgets.Tree;

/**
 * Drags workflows of the available workflow tree, to associate them with a schedule.
 */
public class TreeDragListenerAvailWfTree extends TreeDragListener {

	/**
	 * The workflow drop trees of this screen accept only the source name "WF_TARGET_TREE".
	 */
	public TreeDragListenerAvailWfTree(Tree tree, String sourceName) {
		super(tree, sourceName);
	}
}
