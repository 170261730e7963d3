package com.norsalor.util;

import java.util.Vector;

/** A list whose every operation is synchronized on the list. */
public class SynchronizedList<E> extends Vector<E> {

    private static final long serialVersionUID = 1L;

    /**
     * Vector already synchronizes each of its own methods on the list itself.
     */
    public SynchronizedList() {
        super();
    }

    public SynchronizedList(int initialCapacity) {
        super(initialCapacity);
    }
}
