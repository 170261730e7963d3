/*
 * A single shared empty Option serves every element type; get always throws, and equals treats any
 * two None values as equal.
 */
package com.norsalor.bridgegate.data;

import java.util.NoSuchElementException;

/** The empty {@link Option}. */
public final class None<A> extends Option<A> {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("rawtypes")
    private static final None INSTANCE = new None();

    /** An empty string option. */
    public static final None<String> STRING = of();

    private None() {
    }

    /**
     * Hands out the one raw INSTANCE for any A; the unchecked cast never yields a wrong-typed
     * value, since None stores nothing of type A.
     */
    @SuppressWarnings("unchecked")
    public static <A> None<A> of() {
        return INSTANCE;
    }

    @Override
    public boolean isSome() {
        return false;
    }

    @Override
    public A get() {
        throw new NoSuchElementException("None.get");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof None;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return "None";
    }

    /**
     * Deserialization returns the shared INSTANCE instead of a new object, so there is only one
     * None in the JVM.
     */
    private Object readResolve() {
        return INSTANCE;
    }
}
