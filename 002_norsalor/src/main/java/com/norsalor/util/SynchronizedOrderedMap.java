package com.norsalor.util;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.common.collect.ForwardingMap;

/** A map, in insertion order, whose every operation is synchronized on the map; iterating needs an explicit lock on it. */
public class SynchronizedOrderedMap<K, V> extends ForwardingMap<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A LinkedHashMap keeps a key's first position when it is put again. The lock is the wrapper,
     * not this object.
     */
    private final Map<K, V> delegate = Collections.synchronizedMap(new LinkedHashMap<K, V>());

    @Override
    protected Map<K, V> delegate() {
        return delegate;
    }
}
