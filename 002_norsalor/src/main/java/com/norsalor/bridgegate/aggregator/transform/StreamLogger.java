/*
 * Identity step for a four-argument function pipeline: apply logs the prefix joined to the input
 * at the given level, only when trace is on for the class, and always returns the input unchanged.
 */
package com.norsalor.bridgegate.aggregator.transform;

import com.norsalor.bridgegate.function.Function4;
import com.norsalor.util.log.Log;

import org.apache.logging.log4j.Level;

public class StreamLogger<A> implements Function4<Class<?>, Level, String, A, A> {

    @Override
    public A apply(Class<?> clazz, Level logLevel, String prefix, A input) {
        if (Log.isTrace(clazz)) {
            Log.log(logLevel, "", clazz, prefix + input);
        }
        return input;
    }
}
