package com.norsalor.util.iterator;

import java.util.NoSuchElementException;

/** An iterator over the values that {@link #getNext()} gives until it gives null. */
public abstract class NotNullIterator<A> extends RichIterator<A> {

    /**
     * Null marks "nothing fetched", so null can never be an element.
     */
    private A next;
    private boolean done;

    /** The next value, or null at the end. */
    protected abstract A getNext();

    @Override
    public boolean hasNext() {
        // getNext is called at most once per element and never again once it has given null.
        if (next == null && !done) {
            next = getNext();
            done = next == null;
        }
        return next != null;
    }

    @Override
    public A next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        A value = next;
        // Clearing next makes the following hasNext fetch a new value.
        next = null;
        return value;
    }
}
