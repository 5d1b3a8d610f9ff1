// Stand-in for Create's AttachedRegistry (com.simibubi.create.foundation.utility): values attached to registry objects, kept in a map.
package com.simibubi.create.foundation.utility;

import java.util.HashMap;
import java.util.Map;

public class AttachedRegistry<K, V> {
    private final Map<K, V> values = new HashMap<>();

    public void register(K key, V value) {
        values.put(key, value);
    }

    public V get(K key) {
        return values.get(key);
    }
}
