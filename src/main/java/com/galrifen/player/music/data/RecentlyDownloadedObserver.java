package com.galrifen.player.music.data;

import androidx.lifecycle.Observer;

import com.galrifen.dl.publish.TaskInfo;

import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;

public final class RecentlyDownloadedObserver<T> implements Observer<List<TaskInfo>> {

    public final RecentlyDownloadedLiveData owner;

    public RecentlyDownloadedObserver(RecentlyDownloadedLiveData recentlyDownloadedSource) {
        this.owner = recentlyDownloadedSource;
    }

    /**
     * Every change, even a null list, creates a new RecentlyDownloadedCoroutine holding this
     * observer and the list, and passes it to launch.
     */
    @Override
    public void onChanged(List<TaskInfo> list) {
        BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> RecentlyDownloadedCoroutineKt.coroutine(this, list, cont));
    }

}
