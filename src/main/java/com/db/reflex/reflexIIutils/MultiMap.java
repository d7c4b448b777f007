package com.db.reflex.reflexIIutils;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map holding several values under one key, in the order they were put. It is seen as a Map of
 * one entry per value: size counts values, keySet gives the distinct keys.
 */
public class MultiMap extends AbstractMap {

    private final Map<Object, Set<Object>> map = new LinkedHashMap<Object, Set<Object>>();

    /**
     * Adds the value under the key; earlier values stay. Returns null.
     */
    public Object put(Object key, Object value) {
        Set<Object> values = map.get(key);
        if (null == values) {
            // A LinkedHashSet keeps put order and holds a value once, so putting the same pair
            // again changes nothing.
            values = new LinkedHashSet<Object>();
            map.put(key, values);
        }
        values.add(value);
        // Returns null, not the earlier value as Map.put would.
        return null;
    }

    /**
     * The values under the key, or null for an unknown key.
     */
    public Set getSet(Object key) {
        // The live set: changes to it change the map, and an emptied set leaves the key in place.
        return map.get(key);
    }

    public Object get(Object key) {
        // Gives the whole Set of values, not one value.
        return map.get(key);
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public boolean contains(Object key, Object value) {
        Set<Object> values = map.get(key);
        return (null != values) && values.contains(value);
    }

    public Object remove(Object key) {
        // Removes every value under the key at once.
        return map.remove(key);
    }

    public void clear() {
        map.clear();
    }

    public Set keySet() {
        // Read-only, so keys can only be removed through remove.
        return Collections.unmodifiableSet(map.keySet());
    }

    public Set entrySet() {
        return new AbstractSet() {
            public Iterator iterator() {
                // Built afresh for each iteration. Later puts are not seen, and removing through
                // the iterator leaves the map unchanged.
                List<Map.Entry> entries = new ArrayList<Map.Entry>();
                for (Map.Entry<Object, Set<Object>> e : map.entrySet()) {
                    for (Object value : e.getValue()) {
                        entries.add(new SimpleImmutableEntry(e.getKey(), value));
                    }
                }
                return entries.iterator();
            }

            // Counts values, not keys: a→{1,2} and b→{3} give size 3 while keySet holds 2.
            public int size() {
                int size = 0;
                for (Set<Object> values : map.values()) {
                    size += values.size();
                }
                return size;
            }
        };
    }
}
