package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.gui.comp.TreeDragListener;

import org.eclipse.swt.widgets.Tree;

/**
 * Drags items of the outbound layout trees (header, body, trailer).
 */
public class TreeDragListenerRecordTree extends TreeDragListener {

	/**
	 * The layout tree drop listener accepts TARGET_TREE and SOURCE_TREE sources.
	 */
	public TreeDragListenerRecordTree(Tree tree, String sourceName) {
		super(tree, sourceName);
	}
}
