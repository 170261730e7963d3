/*
 * Checks that Utils.sortByDateRecursively reorders a tree's items by the date text in their third
 * column, recursing below the top level. It builds an SWT tree whose group holds a later item with
 * a child, an undated item and an earlier item, in that order. The test expects the dated items in
 * ascending order, the undated item last, and the child still attached.
 */
package com.norsalor.bridgegate.gui.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/** The tree helpers of Utils on a tree of their own (needs an X display, xvfb-run in CI). */
class UtilsTest {

    @Test
    void sortByDateRecursivelyOrdersTheChildrenInTheTreeByTheirDate() {
        // Disposed in the finally block, so the display is released even when an assertion fails.
        Display display = new Display();
        try {
            Tree tree = new Tree(new Shell(display), SWT.NONE);
            // Three columns are needed so the date text set at index 2 has a column to go in.
            for (int i = 0; i < 3; i++)
                new TreeColumn(tree, SWT.NONE);
            SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy hh:mma");
            TreeItem group = new TreeItem(tree, SWT.NONE);
            TreeItem later = new TreeItem(group, SWT.NONE);
            later.setText(new String[] {"later", "", format.format(new Date(2_000_000_000_000L))});
            new TreeItem(later, SWT.NONE).setText("part of later");
            // This item has no date text, and the test expects it to sort after both dated items.
            new TreeItem(group, SWT.NONE).setText("undated");
            new TreeItem(group, SWT.NONE).setText(new String[] {"earlier", "", format.format(new Date(1_000_000_000_000L))});

            // Only the top-level group is passed in, so its children are reached through the
            // recursion.
            Utils.sortByDateRecursively(tree.getItems());

            List<String> order = new ArrayList<>();
            for (TreeItem item : group.getItems())
                order.add(item.getText());
            assertEquals("[earlier, later, undated]", order.toString());
            // After sorting, "later" sits at index 1, and this checks that its child moved with
            // it.
            assertEquals("part of later", group.getItem(1).getItem(0).getText());
        } finally {
            display.dispose();
        }
    }
}
