package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.gui.comp.TreeDropListener;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.control.Session;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Drop side of an outbound layout tree. Items dragged within the tree are moved to the target;
 * items from another layout tree (header, body, trailer) or from the source trees of mapping
 * mode are copied there.
 */
public class TreeDropListenerRecordTree extends TreeDropListener {

	public TreeDropListenerRecordTree(Tree tree) {
		super(tree);
	}

	@Override
	protected boolean accepts(String source) {
		// SOURCE_TREE items never belong to this tree, so they are always copied.
		return "TARGET_TREE".equals(source) || "SOURCE_TREE".equals(source);
	}

	@Override
	protected void drop(String source, TreeItem[] dragged, TreeItem target) throws Exception {
		for (TreeItem item : dragged) {
			// An item can already be gone, e.g. a child of an item moved earlier in this drop.
			if (item.isDisposed()) {
				continue;
			}
			boolean move = item.getParent() == tree;
			TreeItemHolder holder = Session.createTreeItemHolder(new TreeItemHolder(item, true), !move, OutboundController.isXML(), Session.OUTBOUND_TARGET_LAYOUT);
			// A null holder ends the whole drop; items already inserted stay.
			if (holder == null) {
				return;
			}
			OutboundController.insertTreeItemFromAction(tree, holder, target);
			// The original is disposed only after its copy is in place.
			if (move) {
				item.dispose();
			}
		}
	}
}
