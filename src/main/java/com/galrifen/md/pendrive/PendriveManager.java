/*
 * Describes one removable drive: its name, path, volume name, size and mount state, file
 * operations on it, and copying of audio or video items with a completion callback inside a given
 * coroutine scope. Folder browsing goes through the PendriveStorage from getStorage, and
 * getStatusLiveData publishes PenDriveMediaFolder updates for observers.
 */
package com.galrifen.md.pendrive;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.galrifen.md.database.entity.audio.AudioInfo;
import com.galrifen.md.database.entity.video.VideoInfo;
import com.galrifen.md.pendrive.impl.PenDriveMediaFolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

public interface PendriveManager {
    void copyAudio(CoroutineScope scope, AudioInfo audioInfo, Function0<Unit> callback);

    void copyVideo(CoroutineScope scope, VideoInfo videoInfo, Function0<Unit> callback);

    void delete(String str);

    String getName();

    String getPath();

    long getSize();

    LiveData<PenDriveMediaFolder> getStatusLiveData();

    PendriveStorage getStorage();

    String getVolumeName();

    boolean isMounted();

    void moveFile(String from, String to);

    void refresh();

    /**
     * Unlike moveFile, this reports success as a boolean.
     */
    boolean renameFile(String from, String to);

    /**
     * Asks for access to the drive from the given activity and reports the outcome to the callback
     * as a Boolean.
     */
    void requestPermission(FragmentActivity fragmentActivity, Function1<? super Boolean, Unit> callback);
}
