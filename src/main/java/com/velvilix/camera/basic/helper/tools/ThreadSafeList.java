/*
 * Keeps a list guarded by the instance's monitor that holds each element at most once and ignores
 * nulls passed to add and remove. Callers read it through get, size or a copied snapshot.
 */
package com.velvilix.camera.basic.helper.tools;

import java.util.ArrayList;

/**
 * Description: a version of array list, which is suitable for multi-thread employment.
 */

public class ThreadSafeList<T> {

    private ArrayList<T> items;

    public ThreadSafeList() {
        items = new ArrayList<>();
    }

    /**
     * Duplicates are found with equals in a linear scan, so adding an equal element twice keeps
     * one.
     */
    public synchronized void add(T t) {
        if (t == null) {
            return;
        }
        if (!items.contains(t)) {
            items.add(t);
        }
    }

    public synchronized void remove(T t) {
        if (t == null) {
            return;
        }
        if (items.contains(t)) {
            items.remove(t);
        }
    }

    public int size() {
        return items.size();
    }

    /**
     * Each element is checked against the list as it grows, so duplicates inside the argument are
     * also stored once; null elements are not filtered here.
     */
    public synchronized void addAll(ArrayList<T> someOfThem) {
        if (someOfThem == null || someOfThem.size() <= 0) {
            return;
        }
        for (T t : someOfThem) {
            if (!items.contains(t)) {
                items.add(t);
            }
        }
    }

    public synchronized ArrayList<T> snapshot() {
        return new ArrayList<>(items);
    }

    /**
     * An index at or past the end returns null rather than throwing, but a negative index still
     * throws from ArrayList.get.
     */
    public synchronized T get(int index) {
        if (index >= items.size()) {
            return null;
        }

        return items.get(index);
    }
    
    public synchronized void clear() {
        items.clear();
    }
    
}
