package com.norsalor.bridgegate.gui.screen.services;

import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.workflow.Workflow;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Keeps the three trees of the services screen on the same workflow: a workflow picked in the
 * workflow group tree, the adapter tree or the workflow tree is selected in the others. The flags
 * tell whether a tree's selection was set here (true) or by the user (false, set by the trees'
 * listeners before they ask for a sync). The workflow in view is kept in the preferences of the
 * screen between visits.
 */
public class ServiceController {

	private static final String PREFS = "/bridgegate/client/4.0/ServicesSash";

	private static boolean workflowGroupTreeSelection;
	private static boolean adapterTreeViewSelection;
	private static boolean workflowItemTreeSelection;
	/** "group/workflow" of the workflow whose service is shown */
	private static String currentWorkflow;

	public static void setWorkflowGroupTreeSelection(boolean b) {
		workflowGroupTreeSelection = b;
	}

	public static void setAdapterTreeViewSelection(boolean b) {
		adapterTreeViewSelection = b;
	}

	public static void setWorkflowItemTreeSelection(boolean b) {
		workflowItemTreeSelection = b;
	}

	/** Makes the workflow of the item the one in view; the right trees follow it when restored. */
	public static void renderServiceTreeWithCurrentSelection(TreeItem item, boolean fromWorkflowGroupTree) {
		currentWorkflow = key(item.getData());
		// A pick made in the group tree counts as the user's (false). A pick from the other trees
		// counts as one set here (true).
		workflowGroupTreeSelection = !fromWorkflowGroupTree;
	}

	public static void synWorkFlowTreeWithAdapterTree() {
		// Only a user change is passed on. A selection set here would otherwise bounce between the
		// two trees.
		if (!adapterTreeViewSelection) {
			follow(rightPanel().getAdapterTreeView());
			workflowItemTreeSelection = select(rightPanel().getWorkFlowTreeView());
		}
	}

	public static void synAdapterTreeWithWorkFlowTree() {
		if (!workflowItemTreeSelection) {
			follow(rightPanel().getWorkFlowTreeView());
			adapterTreeViewSelection = select(rightPanel().getAdapterTreeView());
		}
	}

	public static void restoreAdapterTreeViewPreferences() {
		adapterTreeViewSelection = select(rightPanel().getAdapterTreeView());
	}

	public static void restoreWorkFlowTreeViewPreferences() {
		workflowItemTreeSelection = select(rightPanel().getWorkFlowTreeView());
	}

	/** Shows the workflow that was in view when the screen was last left. */
	public static void restorePreferences() {
		// This is null when nothing was stored. In that case no tree gets a selection and every
		// flag becomes false.
		currentWorkflow = Preferences.of(PREFS).get("SELECTED_WORKFLOW", null);
		ServicesSash sash = (ServicesSash) Session.getAttribute("CURRENT_SASH");
		workflowGroupTreeSelection = select(((LeftPanel) sash.getLeftPanel()).getWorkFlowGroupTree());
		restoreAdapterTreeViewPreferences();
		restoreWorkFlowTreeViewPreferences();
	}

	/** Remembers the workflow in view when the screen is left. */
	public static void applyChanges() {
		// Nothing is written when no workflow was in view, so the stored value is kept.
		if (currentWorkflow != null) {
			Preferences.of(PREFS).put("SELECTED_WORKFLOW", currentWorkflow);
		}
	}

	private static RightPanel rightPanel() {
		return (RightPanel) ((ServicesSash) Session.getAttribute("CURRENT_SASH")).getRightPanel();
	}

	private static void follow(Tree tree) {
		TreeItem[] items = tree.getSelection();
		// Items whose data is not a workflow with a group leave the workflow in view unchanged.
		if (items.length > 0 && key(items[0].getData()) != null) {
			currentWorkflow = key(items[0].getData());
		}
	}

	/** Selects and shows the item of the workflow in view; false when the tree has none. */
	private static boolean select(Tree tree) {
		TreeItem item = find(tree.getItems());
		if (item == null) {
			return false;
		}
		tree.setSelection(item);
		tree.showItem(item);
		return true;
	}

	private static TreeItem find(TreeItem[] items) {
		for (TreeItem item : items) {
			// With no workflow in view nothing matches, so the whole tree is walked and null is
			// returned.
			if (currentWorkflow != null && currentWorkflow.equals(key(item.getData()))) {
				return item;
			}
			// The search is depth first, and the first match in tree order wins.
			TreeItem found = find(item.getItems());
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String key(Object data) {
		if (data instanceof Workflow && ((Workflow) data).getWfGroup() != null) {
			Workflow wf = (Workflow) data;
			// For example, group "Orders" and workflow "Import" give "Orders/Import".
			return wf.getWfGroup().getName() + "/" + wf.getName();
		}
		return null;
	}
}
