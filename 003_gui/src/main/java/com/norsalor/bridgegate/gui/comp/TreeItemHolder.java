package com.norsalor.bridgegate.gui.comp;

import java.util.ArrayList;

import org.eclipse.swt.widgets.TreeItem;

/**
 * A tree node kept off the screen: the data (and text) of a tree item with its child nodes. It
 * carries dragged, copied or newly created items until they are inserted into a tree. A holder
 * without a parent whose data is "" is a placeholder that stands for the drop target itself.
 */
public class TreeItemHolder {

	private Object data = "";
	private String text = "";
	private TreeItemHolder parent = null;
	private final ArrayList<TreeItemHolder> children = new ArrayList<TreeItemHolder>();

	public TreeItemHolder() {
	}

	/** Copies the item's data and text, and with recursive its whole subtree. */
	public TreeItemHolder(TreeItem item, boolean recursive) {
		// A copied holder never has null data; an item without data gets "".
		data = item.getData() == null ? "" : item.getData();
		text = item.getText();
		if (recursive) {
			for (TreeItem child : item.getItems()) {
				addChild(new TreeItemHolder(child, true));
			}
		}
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public TreeItemHolder getParent() {
		return parent;
	}

	public void addChild(TreeItemHolder child) {
		// A null child is still added to the list; only the parent link is skipped.
		if (child != null) {
			child.parent = this;
		}
		children.add(child);
	}

	/**
	 * The live list: children added through it bypass addChild and keep a null parent.
	 */
	public ArrayList<TreeItemHolder> getChildren() {
		return children;
	}

	public TreeItemHolder getChildAt(int index) {
		return children.get(index);
	}

	public int getItemCount() {
		return children.size();
	}
}
