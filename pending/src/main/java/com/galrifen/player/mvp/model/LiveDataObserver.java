package com.galrifen.player.mvp.model;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import java.util.List;

import kotlinx.coroutines.GlobalScope;

/**
 * Observer that expects every value to be a List. Any other type throws ClassCastException on
 * cast.
 */
public final class LiveDataObserver<T> implements Observer<T> {
    public final MediatorLiveData liveData;
    public final ListUpdater listUpdater;

    public LiveDataObserver(MediatorLiveData mediatorLiveData, ListUpdater listUpdater) {
        this.liveData = mediatorLiveData;
        this.listUpdater = listUpdater;
    }

    @Override
    public void onChanged(T value) {
        final List list = (List) value;
        // Each change starts a new RecentlyDownloadedCoroutine built with this observer and the
        // list.
        com.didiglobal.booster.instrument.c.J0(GlobalScope.INSTANCE, null, null, new RecentlyDownloadedCoroutine(this, list, null), 3, null);
    }
}
