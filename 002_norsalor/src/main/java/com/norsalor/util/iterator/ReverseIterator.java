package com.norsalor.util.iterator;

import java.util.List;
import java.util.ListIterator;

/** Walks a list from its last element to its first. */
public class ReverseIterator<A> extends RichIterator<A> {

    private final ListIterator<A> it;

    public ReverseIterator(List<A> list) {
        // The cursor starts after the last element. remove is inherited, so it throws.
        this.it = list.listIterator(list.size());
    }

    @Override
    public boolean hasNext() {
        return it.hasPrevious();
    }

    @Override
    public A next() {
        return it.previous();
    }
}
