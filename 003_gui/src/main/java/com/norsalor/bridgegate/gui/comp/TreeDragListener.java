package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.gui.control.Session;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Drag source of a screen tree: the selected items are handed to the drop side through the session
 * (DRAG_OBJECT) together with the name of the tree they come from (DRAG_SOURCE).
 */
public class TreeDragListener extends DragSourceAdapter {

	protected final Tree tree;
	protected final String sourceName;

	public TreeDragListener(Tree tree, String sourceName) {
		this.tree = tree;
		this.sourceName = sourceName;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		TreeItem[] items = tree.getSelection();
		// An empty selection cancels the drag, so the session never holds an empty item array.
		event.doit = items.length > 0;
		if (event.doit) {
			Session.setAttribute(Session.DRAG_OBJECT, items);
			Session.setAttribute(Session.DRAG_SOURCE, sourceName);
		}
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		event.data = sourceName;
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
		// Cleared whether or not the drop succeeded, so a later drag never sees the items or
		// source of this one.
		Session.setAttribute(Session.DRAG_OBJECT, null);
		Session.setAttribute(Session.DRAG_SOURCE, null);
	}
}
