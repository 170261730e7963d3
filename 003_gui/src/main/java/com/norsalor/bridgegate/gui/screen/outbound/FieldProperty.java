package com.norsalor.bridgegate.gui.screen.outbound;

/**
 * Field options that the template properties screen can set on all fields at once; the constant's
 * name is both the template header key and the property name DataProvider.setFieldPropertyRecurse
 * knows.
 */
public enum FieldProperty {
    /**
     * Renaming a constant changes both the header key and the property name used.
     */
    URLENCODE, ESCAPE_DATA, INCLUDE_NULL
}
