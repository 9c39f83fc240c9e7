/*
 * Wraps a HashMap whose operations each hold one private lock, so callers on several threads can
 * put, read, remove-and-return and copy entries.
 */
package com.velvilix.camera.basic.helper.tools;

import java.util.HashMap;

/**
 * Description: a synchronized map, to handle multi thread competition.
 */

public class SyncMap<K, V> {
    private final Boolean lock = true;
    private HashMap<K, V> map;

    public SyncMap() {
        map = new HashMap<>();
    }

    /**
     * Null values are never stored, so a null from get or take always means the key is absent.
     */
    public void put(K k, V v) {
        synchronized (lock) {
            if (v == null) {
                return;
            }
            map.put(k, v);
        }
    }

    /**
     * Reads and removes in one locked step, so two threads taking the same key can't both receive
     * its value.
     */
    public V take(K k) {
        synchronized (lock) {
            V v = map.get(k);
            map.remove(k);
            return v;
        }
    }
    
    public V get(K k) {
        synchronized (lock) {
            return map.get(k);
        }
    }

    public void clear() {
        synchronized (lock) {
            map.clear();
        }
    }

    /**
     * Returns a new map copied under the lock, so later changes on either side don't affect the
     * other.
     */
    public HashMap<K, V> snapshot() {
        if (map != null) {
            synchronized (lock) {
                return new HashMap<>(map);
            }
        }
        return null;
    }
}
