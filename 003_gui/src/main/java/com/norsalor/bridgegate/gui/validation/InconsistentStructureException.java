package com.norsalor.bridgegate.gui.validation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Thrown when items that share a name at the same place of an outbound template differ in
 * structure, so that no structure view can show them as one. The error path leads from the top
 * of the tree to the first item that differs.
 */
public class InconsistentStructureException extends Exception {

    private static final long serialVersionUID = 1L;

    private final List<ErrorPathEntry> errorPath;

    public InconsistentStructureException(List<ErrorPathEntry> errorPath) {
        super("Inconsistent structure");
        // Copied, so later changes to the caller's list do not alter the path kept here.
        this.errorPath = new ArrayList<ErrorPathEntry>(errorPath);
    }

    /**
     * Runs from the top of the tree down to the item that differs.
     */
    public Iterator<ErrorPathEntry> getErrorPath() {
        return errorPath.iterator();
    }
}
