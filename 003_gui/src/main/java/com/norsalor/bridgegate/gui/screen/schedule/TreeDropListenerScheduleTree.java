package com.norsalor.bridgegate.gui.screen.schedule;

import com.norsalor.bridgegate.gui.comp.TreeDropListener;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Drop side of the schedule tree: workflows or calendars dropped onto a schedule are associated
 * with that schedule, which becomes the selected one.
 */
public class TreeDropListenerScheduleTree extends TreeDropListener {

	public TreeDropListenerScheduleTree(Tree tree) {
		super(tree);
	}

	@Override
	protected boolean accepts(String source) {
		return "WF_TARGET_TREE".equals(source) || "CAL_TARGET_TREE".equals(source);
	}

	@Override
	protected void drop(String source, TreeItem[] dragged, TreeItem target) {
		// The target must be selected and the controller synced before associating. Otherwise the
		// items go to the schedule that was selected before the drop.
		tree.setSelection(target);
		ScheduleController.setScheduleTreeSelection();
		// accepts lets only two sources through, so any source that is not a workflow is a
		// calendar.
		if ("WF_TARGET_TREE".equals(source)) {
			ScheduleController.assocWorkflowWithSchedule();
		} else {
			ScheduleController.assocCalendarWithSchedule();
		}
	}
}
