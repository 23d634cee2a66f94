/*
 * Contract for controlling playback on a cast device. It covers searching for devices, connecting
 * or disconnecting one, and sending media with play. Playback is then steered with seek, volume,
 * rewind, fast-forward, toggle and stop. Command outcomes come back through PlayCallback, while
 * each listener type has an add method and a matching remove method. Methods marked @MainThread
 * are meant for the Android main thread, and lint can flag calls made from other threads.
 */
package com.galrifen.tv.listener;

import android.content.Context;

import androidx.annotation.MainThread;

import com.galrifen.tv.model.CastDeviceModel;
import com.galrifen.tv.model.CastModel;

import java.util.List;

public interface CastController {
    @MainThread
    void addOnCastPlayerStatusListener(PlayerStatusListener playerStatusListener);

    @MainThread
    void connectedDevice(CastDeviceModel castDeviceModel, boolean alive, String from);

    @MainThread
    void disconnectedDevice(boolean isStopCasting, String from);

    @MainThread
    void fastForward(PlayCallback playCallback, String id);

    @MainThread
    List<CastDeviceModel> getCastDeviceList();

    @MainThread
    CastDeviceModel getConnectedDevice();

    CastModel getCurrentCastModel();

    int getCurrentPlaybackState();

    long getCurrentPosition();

    void init(Context context);

    boolean isCastEnable();

    boolean isConnectedDevice();

    @MainThread
    void play(String videoUrl, String mimeType, String videoTitle, String videoSummary, String from, Long startPosition, Long duration, String imgUrl, String bigImgUrl, String subtitle, String id, PlayCallback playCallback);

    @MainThread
    void removeOnCastPlayerStatusListener(PlayerStatusListener playerStatusListener);

    @MainThread
    void rewind(PlayCallback playCallback, String id);

    @MainThread
    void seek(long position, PlayCallback playCallback, String from);

    void addOnCastEnableListener(CastEnableListener castEnableListener);

    void addOnCastConnectListener(CastConnectListener castConnectListener);

    void addOnCastDeviceChangeListener(CastDeviceChangeListener castDeviceChangeListener);

    void addOnCastSwitchDeviceListenerList(CastSwitchDeviceListener castSwitchDeviceListener);

    void addOnCastPlayDestroyListener(CastPlayDestroyListener castPlayDestroyListener);

    void removeOnCastEnableListener(CastEnableListener castEnableListener);

    void removeOnCastConnectListener(CastConnectListener castConnectListener);

    void removeOnCastDeviceChangeListener(CastDeviceChangeListener castDeviceChangeListener);

    void removeOnCastSwitchDeviceListenerList(CastSwitchDeviceListener castSwitchDeviceListener);

    void removeOnCastPlayDestroyListener(CastPlayDestroyListener castPlayDestroyListener);

    @MainThread
    void startSearchDevices();

    @MainThread
    void stop(PlayCallback playCallback);

    @MainThread
    void stopSearchDevices();

    @MainThread
    void togglePlayback(String id);

    @MainThread
    void updateTracks(String id, PlayCallback playCallback);

    @MainThread
    void volumeDown(PlayCallback playCallback, String id);

    @MainThread
    void volumeUp(PlayCallback playCallback, String id);
}
