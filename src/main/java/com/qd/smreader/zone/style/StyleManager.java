/*
 * Keeps, per int state key, the group that replaced a row's own forms, and tells registered
 * listeners whenever one is stored. The single instance lives for the process, and reset drops the
 * groups but keeps the listeners.
 */
package com.qd.smreader.zone.style;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Holds the groups that a row's change button brought in, by the row's state key.
 */
public final class StyleManager {
    public interface StyleChangeListener {
        void onStyleChanged();
    }

    private static final StyleManager instance = new StyleManager();
    /**
     * Holds one group per key; a later put for the same key replaces the earlier one.
     */
    private final SparseArray<StyleHelper.Group> changedGroups = new SparseArray<StyleHelper.Group>();
    private final ArrayList<StyleChangeListener> listeners = new ArrayList<StyleChangeListener>();

    public static StyleManager getInstance() {
        return instance;
    }

    public void addListener(StyleChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(StyleChangeListener listener) {
        listeners.remove(listener);
    }

    public StyleHelper.Group getChangedGroup(int stateKey) {
        return changedGroups.get(stateKey);
    }

    public void putChangedGroup(int stateKey, StyleHelper.Group group) {
        changedGroups.put(stateKey, group);
        // Iterates over a copy, so a listener may add or remove listeners while it is being
        // notified.
        for (StyleChangeListener listener : new ArrayList<StyleChangeListener>(listeners)) {
            listener.onStyleChanged();
        }
    }

    public void reset() {
        changedGroups.clear();
    }
}
