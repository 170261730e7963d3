/*
 * Wraps a value that must not be null, and compares and hashes by that value, so Some("a") equals
 * another Some("a").
 */
package com.norsalor.bridgegate.data;

import java.util.Objects;

/** An {@link Option} that holds a value. */
public final class Some<A> extends Option<A> {

    private static final long serialVersionUID = 1L;

    private final A value;

    private Some(A value) {
        // A null value throws NullPointerException here, so equals and hashCode need no null
        // check; Option.of sends null to None instead.
        this.value = Objects.requireNonNull(value, "Some needs a value");
    }

    public static <A> Some<A> of(A value) {
        return new Some<A>(value);
    }

    @Override
    public boolean isSome() {
        return true;
    }

    @Override
    public A get() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Some && value.equals(((Some<?>) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "Some(" + value + ")";
    }
}
