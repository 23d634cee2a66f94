package com.galrifen.player.music.data;

import androidx.lifecycle.Observer;

import com.galrifen.md.database.entity.audio.AudioInfo;

import java.util.List;

import kotlinx.coroutines.GlobalScope;

public final class RecentlyDownloadedObserver<T> implements Observer<List<? extends AudioInfo>> {

    public final RecentlyDownloadedSource owner;

    public RecentlyDownloadedObserver(RecentlyDownloadedSource recentlyDownloadedSource) {
        this.owner = recentlyDownloadedSource;
    }

    /**
     * Every change, even a null list, creates a new RecentlyDownloadedCoroutine holding this
     * observer and the list, and passes it to c.J0.
     */
    @Override
    public void onChanged(List<? extends AudioInfo> list) {
        com.didiglobal.booster.instrument.c.J0(GlobalScope.INSTANCE, null, null, new RecentlyDownloadedCoroutine(this, list, null), 3, null);
    }

}
