// Stand-in for ArcGIS Runtime: a list that tells its change listeners when items are added or removed.
package com.esri.arcgisruntime.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenableList<E> extends AbstractList<E> {

    private final List<E> items = new ArrayList<>();
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();

    /** Stand-in helper: the runnable is run after every change. */
    public void addListChangedListener(Runnable listener) {
        changeListeners.add(listener);
    }

    private void changed() {
        // Listeners learn nothing about what changed; the real ListenableList passes a
        // ListChangedEvent with the affected items and index to a ListChangedListener.
        for (Runnable r : changeListeners) {
            r.run();
        }
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int index, E element) {
        items.add(index, element);
        modCount++;
        changed();
    }

    @Override
    public E set(int index, E element) {
        E old = items.set(index, element);
        changed();
        return old;
    }

    @Override
    public E remove(int index) {
        E old = items.remove(index);
        modCount++;
        changed();
        return old;
    }
}
