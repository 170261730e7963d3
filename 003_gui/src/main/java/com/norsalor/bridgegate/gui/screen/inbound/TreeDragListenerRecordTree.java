package com.norsalor.bridgegate.gui.screen.inbound;

import com.norsalor.bridgegate.gui.comp.TreeDragListener;

import org.eclipse.swt.widgets.Tree;

/**
 * Drags records and fields of the inbound layout trees (header, body, trailer).
 */
public class TreeDragListenerRecordTree extends TreeDragListener {

	/**
	 * The layout tree drop listener accepts only the source name TARGET_TREE.
	 */
	public TreeDragListenerRecordTree(Tree tree, String sourceName) {
		super(tree, sourceName);
	}
}
