package com.galrifen.skin.observe;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the observers told of each skin change.
 */
public class SkinObservable {
    private final List<SkinObserver> observers = new ArrayList<>();

    public synchronized void addObserver(SkinObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void deleteObserver(SkinObserver observer) {
        observers.remove(observer);
    }

    public void notifyUpdateSkin(Object arg) {
        SkinObserver[] copy;
        synchronized (this) {
            copy = observers.toArray(new SkinObserver[0]);
        }
        for (SkinObserver observer : copy) {
            observer.updateSkin(this, arg);
        }
    }
}
