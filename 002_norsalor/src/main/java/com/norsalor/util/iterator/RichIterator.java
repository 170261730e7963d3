package com.norsalor.util.iterator;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;
import com.norsalor.bridgegate.function.Function2;

/** An iterator with the usual transformations; each one consumes this iterator lazily. */
public abstract class RichIterator<A> implements Iterator<A> {

    @Override
    public void remove() {
        // Iterators here are read-only unless a subclass allows removal.
        throw new UnsupportedOperationException("remove");
    }

    public <B> RichIterator<B> map(final Function<? super A, ? extends B> f) {
        // f runs lazily, once per element, as each element is taken.
        return IteratorUtil.from(Iterators.transform(this, f::apply));
    }

    /** Each element replaced by the elements of the iterator the function gives for it. */
    public <B> RichIterator<B> flatMap(final Function<? super A, ? extends Iterator<? extends B>> f) {
        final RichIterator<A> outer = this;
        return new RichIterator<B>() {
            // Starting empty makes the first hasNext pull from the outer iterator.
            private Iterator<? extends B> current = Collections.emptyIterator();

            @Override
            public boolean hasNext() {
                // The loop skips outer elements whose iterators are empty; if every one is empty,
                // nothing is given.
                while (!current.hasNext() && outer.hasNext()) {
                    current = f.apply(outer.next());
                }
                return current.hasNext();
            }

            @Override
            public B next() {
                // Calling hasNext first moves current on to a non-empty iterator.
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return current.next();
            }
        };
    }

    public RichIterator<A> filter(Predicate<? super A> p) {
        // The filtered iterator reads ahead, so its hasNext already takes elements from this one.
        return IteratorUtil.from(Iterators.filter(this, p::apply));
    }

    /** Combines the elements from the first to the last, starting with the given value. */
    public <B> B foldLeft(B initial, Function2<B, ? super A, B> f) {
        B acc = initial;
        // This uses up the iterator; a second fold returns initial unchanged.
        while (hasNext()) {
            acc = f.apply(acc, next());
        }
        return acc;
    }

    /** An Iterable over the rest of this iterator; it can be walked once. */
    public Iterable<A> toIterable() {
        // Every iterator() call returns this same iterator, so a second loop over the result sees
        // nothing.
        return () -> this;
    }
}
