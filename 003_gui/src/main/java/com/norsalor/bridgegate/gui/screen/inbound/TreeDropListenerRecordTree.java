package com.norsalor.bridgegate.gui.screen.inbound;

import com.norsalor.bridgegate.gui.comp.TreeDropListener;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.control.Session;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Drop side of an inbound layout tree. Items dragged within the tree are moved to the target;
 * items from another layout tree (header, body, trailer) are copied there. The answer to the
 * "inside or after" question of the first item is used for the others.
 */
public class TreeDropListenerRecordTree extends TreeDropListener {

	public TreeDropListenerRecordTree(Tree tree) {
		super(tree);
	}

	@Override
	protected boolean accepts(String source) {
		return "TARGET_TREE".equals(source);
	}

	@Override
	protected void drop(String source, TreeItem[] dragged, TreeItem target) throws Exception {
		// Start value for the first item; each call's result goes to the next call, so later items
		// reuse the first answer.
		int answer = 999;
		for (TreeItem item : dragged) {
			// An item can already be gone, e.g. a child of an item moved earlier in this drop.
			if (item.isDisposed()) {
				continue;
			}
			boolean move = item.getParent() == tree;
			TreeItemHolder holder = Session.createTreeItemHolder(new TreeItemHolder(item, true), !move, InboundController.isXML(), Session.INBOUND);
			// A null holder ends the whole drop; items already inserted stay.
			if (holder == null) {
				return;
			}
			answer = InboundController.insertTreeItemFromAction(tree, holder, target, answer);
			// The original is disposed only after its copy is in place.
			if (move) {
				item.dispose();
			}
		}
	}
}
