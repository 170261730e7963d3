package com.norsalor.bridgegate.function;

/** A function of two arguments. */
public interface Function2<A, B, R> {
    R apply(A a, B b);

    /** The same function taking its arguments one at a time. */
    default Function<A, Function<B, R>> curried() {
        // For (a, b) -> a + b, curried().apply(1).apply(2) gives 3.
        return a -> partiallyApply(a);
    }

    /** Fixes the first argument, giving a function of the second. */
    default Function<B, R> partiallyApply(final A a) {
        return b -> apply(a, b);
    }
}
