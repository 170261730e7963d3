package com.norsalor.bridgegate.gui.screen.outbound;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Draws a mapping line again each time its tree is painted, as it was first drawn by
 * OutboundController (destination tree, tree != null) or on the mapping panel (mapTree != null):
 * a dotted line from item to itemFrom, or, with drawRect, the rectangle of width width that
 * OutboundSash draws at the right edge of the mapping panel.
 */
public class TreePaintListner implements PaintListener {

	private final Tree tree;
	private final Tree mapTree;
	private final TreeItem item;
	private final TreeItem itemFrom;
	private final boolean rightToLeft;
	private final boolean drawRect;
	private final int width;

	public TreePaintListner(Tree tree, Tree mapTree, TreeItem item, TreeItem itemFrom, boolean rightToLeft, boolean drawRect, int width) {
		this.tree = tree;
		this.mapTree = mapTree;
		this.item = item;
		this.itemFrom = itemFrom;
		this.rightToLeft = rightToLeft;
		this.drawRect = drawRect;
		this.width = width;
	}

	@Override
	public void paintControl(PaintEvent e) {
		// itemFrom must not be null; if either item is disposed nothing is drawn.
		if (item.isDisposed() || itemFrom.isDisposed()) {
			return;
		}
		Rectangle itemRectangle = item.getBounds();
		Rectangle fromRectangle = itemFrom.getBounds();
		// tree and mapTree are checked independently; with both set, both lines are drawn.
		if (tree != null) {
			Rectangle parentRectangle = tree.getBounds();
			e.gc.setLineStyle(SWT.LINE_DOT);
			int y = itemRectangle.y + itemRectangle.height / 2;
			if (rightToLeft) {
				// The dotted line runs one parent tree width from the item's edge: rightwards from
				// its right edge, or else leftwards from 10 pixels left of it.
				e.gc.drawLine(itemRectangle.x + itemRectangle.width, y, itemRectangle.x + parentRectangle.width, y);
			} else {
				e.gc.drawLine(itemRectangle.x - 10, y, itemRectangle.x - parentRectangle.width, y);
			}
		}
		if (mapTree != null) {
			Rectangle sashRectangle = mapTree.getBounds();
			if (drawRect) {
				// The rectangle starts at the middle of the higher item: item y 60 and itemFrom y
				// 20 with height 18 give ycord 29 and hight 40.
				int ycord = itemRectangle.y > fromRectangle.y ? fromRectangle.y + fromRectangle.height / 2 : itemRectangle.y + itemRectangle.height / 2;
				int hight = Math.abs(itemRectangle.y - fromRectangle.y);
				// Nothing is drawn when both items share a row, or when either lies at or above
				// the tree's top edge (y <= 0), e.g. scrolled out of view.
				if (hight > 0 && itemRectangle.y > 0 && fromRectangle.y > 0) {
					e.gc.setLineStyle(SWT.LINE_SOLID);
					// Magenta when item is higher than itemFrom, blue otherwise.
					e.gc.setForeground(e.display.getSystemColor(itemRectangle.y < fromRectangle.y ? SWT.COLOR_DARK_MAGENTA : SWT.COLOR_BLUE));
					// Right-aligned on the map tree and 2 pixels wider: x 0, width 200 and width
					// 20 give a rectangle from 180 to 202.
					e.gc.drawRectangle(sashRectangle.x + sashRectangle.width - width, ycord, width + 2, hight);
				}
			} else {
				e.gc.setLineStyle(SWT.LINE_DOT);
				if (rightToLeft) {
					e.gc.drawLine(sashRectangle.x, itemRectangle.y + fromRectangle.height / 2, sashRectangle.x + sashRectangle.width, fromRectangle.y + fromRectangle.height / 2);
				} else {
					// Runs from the map tree's right edge at item's middle to its left edge at
					// itemFrom's middle.
					e.gc.drawLine(sashRectangle.x + sashRectangle.width, itemRectangle.y + itemRectangle.height / 2, sashRectangle.x, fromRectangle.y + fromRectangle.height / 2);
				}
			}
		}
	}
}
