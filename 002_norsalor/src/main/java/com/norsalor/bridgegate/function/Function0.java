package com.norsalor.bridgegate.function;

/** A function of no arguments: a deferred value. */
public interface Function0<R> {
    /**
     * Each call may compute anew, so a caller that needs one value must store it.
     */
    R apply();
}
