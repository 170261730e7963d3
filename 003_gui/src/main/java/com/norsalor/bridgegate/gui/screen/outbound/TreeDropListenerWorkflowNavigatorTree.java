package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.gui.comp.TreeDropListener;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Drop side of the workflow group navigator: it shows the item under the cursor while dragging,
 * and takes no drop, since the controllers move templates between workflow groups only through
 * the rename wizards.
 */
public class TreeDropListenerWorkflowNavigatorTree extends TreeDropListener {

	public TreeDropListenerWorkflowNavigatorTree(Tree tree) {
		super(tree);
	}

	@Override
	protected boolean accepts(String source) {
		// Returns false for every source name, so no drag is taken here.
		return false;
	}

	/**
	 * Does nothing; both trees stay unchanged.
	 */
	@Override
	protected void drop(String source, TreeItem[] dragged, TreeItem target) {
	}
}
