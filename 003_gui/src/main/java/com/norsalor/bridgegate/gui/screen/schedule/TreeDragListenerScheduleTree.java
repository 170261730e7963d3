/*
 * Makes the schedule tree a drag source, leaving all drag handling to TreeDragListener.
 */
package com.norsalor.bridgegate.gui.screen.schedule;

import com.norsalor.bridgegate.gui.comp.TreeDragListener;

import org.eclipse.swt.widgets.Tree;

/**
 * Drags schedules of the schedule tree.
 */
public class TreeDragListenerScheduleTree extends TreeDragListener {

	public TreeDragListenerScheduleTree(Tree tree, String sourceName) {
		// Drop listeners shown here accept only the source names WF_TARGET_TREE and
		// CAL_TARGET_TREE.
		super(tree, sourceName);
	}
}
