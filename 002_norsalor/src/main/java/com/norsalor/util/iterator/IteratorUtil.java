/*
 * Adapts plain iterables and iterators to RichIterator so its lazy transformations can be chained
 * on them; a RichIterator comes back unchanged, anything else is wrapped with each call forwarded.
 */
package com.norsalor.util.iterator;

import java.util.Iterator;

/** Makes {@link RichIterator}s. */
public final class IteratorUtil {

    private IteratorUtil() {
    }

    public static <A> RichIterator<A> from(Iterable<A> iterable) {
        return from(iterable.iterator());
    }

    public static <A> RichIterator<A> from(final Iterator<A> it) {
        if (it instanceof RichIterator) {
            return (RichIterator<A>) it;
        }
        return new RichIterator<A>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public A next() {
                return it.next();
            }

            @Override
            public void remove() {
                // Passed through, so the wrapper removes whenever the wrapped iterator does.
                it.remove();
            }
        };
    }
}
