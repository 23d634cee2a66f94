/*
 * Shared observer that ignores every value, null included, so registering it only makes the
 * observed LiveData count as actively observed.
 */
package com.galrifen.player.music.data;

import androidx.lifecycle.Observer;

import com.galrifen.md.database.entity.audio.AudioInfo;

import java.util.List;

public final class NoOpListObserver<T> implements Observer<Object> {

    public static final NoOpListObserver INSTANCE = new NoOpListObserver();

    @Override
    public void onChanged(Object list) {
    }
}
