package com.galrifen.player.music.data;

import androidx.lifecycle.Observer;

import com.galrifen.md.database.entity.audio.AudioInfo;

import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;

public final class RecentlyDownloadedListObserver<T> implements Observer<List<? extends AudioInfo>> {

    public final RecentlyDownloadedLiveData owner;

    public RecentlyDownloadedListObserver(RecentlyDownloadedLiveData recentlyDownloadedSource) {
        this.owner = recentlyDownloadedSource;
    }

    /**
     * Every change, even a null list, creates a new RecentlyDownloadedLoader holding this observer
     * and the list, and passes it to launch.
     */
    @Override
    public void onChanged(List<? extends AudioInfo> list) {
        BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> { new RecentlyDownloadedLoader(this, (List<AudioInfo>) list).load(); return kotlin.Unit.INSTANCE; });
    }

}
