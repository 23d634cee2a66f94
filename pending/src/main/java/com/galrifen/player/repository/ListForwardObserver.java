package com.galrifen.player.repository;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import java.util.List;

import kotlinx.coroutines.d1;
import kotlinx.coroutines.p0;

public final class ListForwardObserver<T> implements Observer {
    public final MediatorLiveData mediatorLiveData;

    public ListForwardObserver(MediatorLiveData mediatorLiveData) {
        this.mediatorLiveData = mediatorLiveData;
    }

    @Override
    public void onChanged(Object obj) {
        final List datas = (List) obj;
        com.didiglobal.booster.instrument.c.J0(d1.a, p0.b_4, null, new PostFoldersCoroutine(this, datas, null), 2, null);
    }
}
