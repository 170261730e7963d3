package com.norsalor.bridgegate.gui.screen.schedule;

import com.norsalor.bridgegate.gui.comp.TreeDragListener;

import org.eclipse.swt.widgets.Tree;

/**
 * Drags calendars of the available calendar tree, to associate them with a schedule.
 */
public class TreeDragListenerAvailCalTree extends TreeDragListener {

	/**
	 * The calendar drop trees of this screen accept only the source name "CAL_TARGET_TREE".
	 */
	public TreeDragListenerAvailCalTree(Tree tree, String sourceName) {
		super(tree, sourceName);
	}
}
