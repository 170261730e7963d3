package com.norsalor.bridgegate.gui.validation;

/**
 * What a step of an ErrorPathEntry path names: a loop, the IF or ELSE side of a conditional field
 * list, or a field.
 */
public enum ErrorPathEntryType {
    /**
     * Together with the name, this forms the grouping key. A loop and a field with the same name
     * never share a group.
     */
    loop, ifSide, elseSide, field
}
