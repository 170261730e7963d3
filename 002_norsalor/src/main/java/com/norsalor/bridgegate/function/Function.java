package com.norsalor.bridgegate.function;

/**
 * A function of one argument. It is also a Guava function, so it can be handed to Guava's
 * collection helpers as it is.
 */
public interface Function<A, R> extends com.google.common.base.Function<A, R> {
    /**
     * Redeclared here, so lambdas implement this single apply.
     */
    @Override
    R apply(A input);

    /** This function applied to the result of before; a function of this package again. */
    @Override
    default <V> Function<V, R> compose(final java.util.function.Function<? super V, ? extends A> before) {
        return v -> apply(before.apply(v));
    }

    /** Fixes the argument, giving a function of none. */
    default Function0<R> partiallyApply(final A a) {
        // The argument is captured now. apply runs again on every call of the Function0 and
        // nothing is cached.
        return () -> apply(a);
    }
}
