package com.norsalor.bridgegate.gui.validation;

/**
 * One step of the path to an inconsistent item: the item's name (loop description, field
 * description or condition name) and its kind.
 */
public class ErrorPathEntry {

    /**
     * May be null, for a conditional field list without a condition.
     */
    public String entryName;
    public ErrorPathEntryType entryType;

    public ErrorPathEntry(String entryName, ErrorPathEntryType entryType) {
        this.entryName = entryName;
        this.entryType = entryType;
    }
}
