/*
 * Observer that, on each emitted value, casts it to a List and launches a
 * RecentlyDownloadedCoroutine on GlobalScope, so the work is not tied to any lifecycle. The
 * coroutine receives this observer, through which it can reach the public MediatorLiveData and
 * ListUpdater.
 */
package com.galrifen.player.mvp.model;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;

public final class LiveDataObserver<T> implements Observer<T> {
    public final MediatorLiveData liveData;
    public final ListUpdater listUpdater;

    public LiveDataObserver(MediatorLiveData mediatorLiveData, ListUpdater listUpdater) {
        this.liveData = mediatorLiveData;
        this.listUpdater = listUpdater;
    }

    @Override
    public void onChanged(T value) {
        // The cast throws ClassCastException if a non-List value is emitted; a null value passes
        // through as a null list.
        final List list = (List) value;
        BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RecentlyDownloadedCoroutine(this, list, null));
    }
}
