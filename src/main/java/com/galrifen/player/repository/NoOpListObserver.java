/*
 * Observer that ignores every list update; observing with the shared instance still keeps a
 * LiveData active.
 */
package com.galrifen.player.repository;

import androidx.lifecycle.Observer;

import java.util.List;

public final class NoOpListObserver<T> implements Observer {
    public static final NoOpListObserver instance = new NoOpListObserver<>();

    @Override
    public void onChanged(Object obj) {
        List datas = (List) obj;
    }
}
