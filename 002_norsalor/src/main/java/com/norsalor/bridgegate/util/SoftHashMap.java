package com.norsalor.bridgegate.util;

import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A cache map whose values the garbage collector may drop when memory runs short; a dropped value
 * reads as absent.
 */
public class SoftHashMap<K, V> extends AbstractMap<K, V> {

    private final Map<K, SoftReference<V>> map = new HashMap<K, SoftReference<V>>();

    @Override
    public V get(Object key) {
        SoftReference<V> ref = map.get(key);
        V value = ref == null ? null : ref.get();
        if (ref != null && value == null) {
            map.remove(key);
        }
        return value;
    }

    @Override
    public V put(K key, V value) {
        SoftReference<V> old = map.put(key, new SoftReference<V>(value));
        return old == null ? null : old.get();
    }

    @Override
    public V remove(Object key) {
        SoftReference<V> old = map.remove(key);
        return old == null ? null : old.get();
    }

    @Override
    public boolean containsKey(Object key) {
        return get(key) != null;
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public int size() {
        return entrySet().size();
    }

    /** A snapshot of the entries whose values are still held. */
    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        Set<Map.Entry<K, V>> entries = new LinkedHashSet<Map.Entry<K, V>>();
        for (Iterator<Map.Entry<K, SoftReference<V>>> it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry<K, SoftReference<V>> e = it.next();
            V value = e.getValue().get();
            if (value == null) {
                it.remove();
            } else {
                entries.add(new SimpleImmutableEntry<K, V>(e.getKey(), value));
            }
        }
        return entries;
    }
}
