package com.galrifen.player.repository;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import java.util.List;

import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Dispatchers;

public final class ListForwardObserver<T> implements Observer {
    public final MediatorLiveData mediatorLiveData;

    public ListForwardObserver(MediatorLiveData mediatorLiveData) {
        this.mediatorLiveData = mediatorLiveData;
    }

    @Override
    public void onChanged(Object obj) {
        final List datas = (List) obj;
        com.didiglobal.booster.instrument.c.J0(GlobalScope.INSTANCE, Dispatchers.getIO(), null, (scope, continuation) -> {
            PostFoldersCoroutineKt.PostFoldersCoroutine((ListForwardObserver) this, datas);
            return kotlin.Unit.INSTANCE;
        }, 2, null);
    }
}
