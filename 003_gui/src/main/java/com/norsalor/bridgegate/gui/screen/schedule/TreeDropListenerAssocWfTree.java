package com.norsalor.bridgegate.gui.screen.schedule;

import com.norsalor.bridgegate.gui.comp.TreeDropListener;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Drop side of the tree of workflows associated with the selected schedule: workflows dragged
 * from the available workflow tree are associated with the schedule.
 */
public class TreeDropListenerAssocWfTree extends TreeDropListener {

	public TreeDropListenerAssocWfTree(Tree tree) {
		super(tree);
	}

	@Override
	protected boolean accepts(String source) {
		// Only drags from the available workflow tree are taken. Calendar drags and any other
		// source are refused.
		return "WF_TARGET_TREE".equals(source);
	}

	@Override
	protected void drop(String source, TreeItem[] dragged, TreeItem target) {
		// The dragged items and the target are not used, because the controller call takes no
		// arguments.
		ScheduleController.assocWorkflowWithSchedule();
	}
}
