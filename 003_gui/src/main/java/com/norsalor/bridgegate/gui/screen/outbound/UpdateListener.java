package com.norsalor.bridgegate.gui.screen.outbound;

/**
 * Told when a value edited on a screen changes, with the value before and after the change.
 */
public interface UpdateListener<T> {

    /**
     * Called even when both values are equal; publish does not compare them.
     */
    void valueChanged(T oldValue, T newValue);
}
