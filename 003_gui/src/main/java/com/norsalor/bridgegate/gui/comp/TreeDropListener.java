package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.Session;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Drop target of a screen tree. It takes the items a TreeDragListener put in the session and
 * hands them to drop() with the item under the cursor (null over the tree's empty space), when
 * accepts() allows their source tree.
 * An item is never dropped onto itself or below itself. The insert methods of the controllers
 * show their own message and throw when an item cannot be placed; that ends the drop quietly.
 */
public abstract class TreeDropListener extends DropTargetAdapter {

	protected final Tree tree;

	public TreeDropListener(Tree tree) {
		this.tree = tree;
	}

	protected abstract boolean accepts(String source);

	protected abstract void drop(String source, TreeItem[] dragged, TreeItem target) throws Exception;

	@Override
	public void dragOver(DropTargetEvent event) {
		event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
		// Refusing here shows the no-drop cursor while hovering, before the user releases.
		if (!accepts((String) Session.getAttribute(Session.DRAG_SOURCE))) {
			event.detail = DND.DROP_NONE;
		}
	}

	@Override
	public void drop(DropTargetEvent event) {
		String source = (String) Session.getAttribute(Session.DRAG_SOURCE);
		TreeItem[] dragged = (TreeItem[]) Session.getAttribute(Session.DRAG_OBJECT);
		TreeItem target = (TreeItem) event.item;
		// A missing item array means the drag did not start through a TreeDragListener; isWithin
		// stops a drop onto a dragged item or into its own subtree.
		if (dragged == null || !accepts(source) || isWithin(dragged, target)) {
			event.detail = DND.DROP_NONE;
			return;
		}
		try {
			drop(source, dragged, target);
		} catch (Exception e) {
			event.detail = DND.DROP_NONE;
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}

	private static boolean isWithin(TreeItem[] dragged, TreeItem target) {
		for (TreeItem item : dragged) {
			// Walks from the target up through its ancestors; a null target (empty space) is never
			// within anything.
			for (TreeItem t = target; t != null; t = t.getParentItem()) {
				if (t == item) {
					return true;
				}
			}
		}
		return false;
	}
}
