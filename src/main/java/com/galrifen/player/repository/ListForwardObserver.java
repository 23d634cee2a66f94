/*
 * Observer that, on each list change, launches a GlobalScope coroutine on the IO dispatcher and
 * passes the list and this observer to PostFoldersCoroutine.
 */
package com.galrifen.player.repository;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import java.util.List;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Dispatchers;

public final class ListForwardObserver<T> implements Observer {
    public final MediatorLiveData mediatorLiveData;

    public ListForwardObserver(MediatorLiveData mediatorLiveData) {
        this.mediatorLiveData = mediatorLiveData;
    }

    @Override
    public void onChanged(Object obj) {
        // A non-List value throws ClassCastException here, before any coroutine starts.
        final List datas = (List) obj;
        // GlobalScope is bound to no lifecycle, so each launch keeps running after the observer's
        // owner is gone, and rapid changes can run concurrently.
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, continuation) -> {
            PostFoldersCoroutineKt.PostFoldersCoroutine((ListForwardObserver) this, datas);
            return kotlin.Unit.INSTANCE;
        });
    }
}
