package com.norsalor.util;

import java.util.concurrent.Callable;

import com.norsalor.bridgegate.data.Either;
import com.norsalor.util.log.Log;

/** Runs a call again when it fails. */
public final class CallableUtil {

    private CallableUtil() {
    }

    /** Tries the call up to the given number of times, at once one after another. */
    public static <T> Either<Exception, T> retry(int tries, Callable<T> callable) {
        return retry(tries, 0L, callable);
    }

    /**
     * Tries the call up to the given number of times, sleeping the milliseconds between tries:
     * Right with the first result, or Left with the last failure.
     */
    public static <T> Either<Exception, T> retry(int tries, long sleepMillis, Callable<T> callable) {
        // Returned when tries is 0 or less, since no call was made.
        Exception last = new IllegalArgumentException("No tries made");
        for (int i = 0; i < tries; i++) {
            // There is no pause before the first try or after the last.
            if (i > 0 && sleepMillis > 0) {
                GeneralUtil.sleep(sleepMillis);
            }
            try {
                return Either.right(callable.call());
            } catch (Exception e) {
                last = e;
                Log.debug(CallableUtil.class, "Try " + (i + 1) + " of " + tries + " failed: " + e.getMessage());
            }
        }
        return Either.left(last);
    }
}
