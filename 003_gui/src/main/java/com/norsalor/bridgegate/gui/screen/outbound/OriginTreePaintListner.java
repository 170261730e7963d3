package com.norsalor.bridgegate.gui.screen.outbound;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Draws the mapping lines of the origin tree again each time it is painted: the dotted line from
 * a mapped item to the tree edge (OutboundController), or, with a second item, the two coloured
 * connector lines that OutboundSash draws from both items to the tree edge (drawRect concerns
 * only the rectangle on the mapping panel, see TreePaintListner).
 */
public class OriginTreePaintListner implements PaintListener {

	private final Tree tree;
	private final TreeItem item;
	private final boolean rightToLeft;
	private final TreeItem otherItem;

	public OriginTreePaintListner(Tree tree, TreeItem item, boolean rightToLeft) {
		this(tree, item, rightToLeft, null, false);
	}

	public OriginTreePaintListner(Tree tree, TreeItem item, boolean rightToLeft, TreeItem otherItem, boolean drawRect) {
		this.tree = tree;
		this.item = item;
		this.rightToLeft = rightToLeft;
		this.otherItem = otherItem;
	}

	@Override
	public void paintControl(PaintEvent e) {
		// The listener can outlive its items; painting then draws nothing instead of reading the
		// bounds of a disposed item.
		if (item.isDisposed() || (otherItem != null && otherItem.isDisposed())) {
			return;
		}
		Rectangle treeRectangle = tree.getBounds();
		Rectangle itemRectangle = item.getBounds();
		if (otherItem == null) {
			// Vertical middle of the item: y 40 and height 18 give 49.
			int y = itemRectangle.y + itemRectangle.height / 2;
			e.gc.setLineStyle(SWT.LINE_DOT);
			if (rightToLeft) {
				// Right to left, the dotted line runs from 10 pixels left of the item to the
				// tree's x.
				e.gc.drawLine(itemRectangle.x - 10, y, treeRectangle.x, y);
			} else {
				e.gc.drawLine(itemRectangle.x + itemRectangle.width, y, itemRectangle.width + treeRectangle.width, y);
			}
			return;
		}
		Rectangle otherRectangle = otherItem.getBounds();
		e.gc.setLineStyle(SWT.LINE_SOLID);
		// Magenta when the other item is higher than item, blue otherwise, including the same row.
		e.gc.setForeground(e.display.getSystemColor(otherRectangle.y < itemRectangle.y ? SWT.COLOR_DARK_MAGENTA : SWT.COLOR_BLUE));
		// Both lines end 5 pixels left of the tree's x, each at its own item's middle.
		e.gc.drawLine(itemRectangle.x - 10, itemRectangle.y + itemRectangle.height / 2, treeRectangle.x - 5, itemRectangle.y + itemRectangle.height / 2);
		e.gc.drawLine(otherRectangle.x - 10, otherRectangle.y + otherRectangle.height / 2, treeRectangle.x - 5, otherRectangle.y + otherRectangle.height / 2);
	}
}
