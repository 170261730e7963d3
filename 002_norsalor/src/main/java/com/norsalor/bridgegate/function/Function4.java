package com.norsalor.bridgegate.function;

/** A function of four arguments. */
public interface Function4<A, B, C, D, R> {
    R apply(A a, B b, C c, D d);

    /** The same function taking its arguments one at a time. */
    default Function<A, Function<B, Function<C, Function<D, R>>>> curried() {
        // curried().apply(a).apply(b).apply(c).apply(d) equals apply(a, b, c, d).
        return a -> b -> c -> d -> apply(a, b, c, d);
    }
}
