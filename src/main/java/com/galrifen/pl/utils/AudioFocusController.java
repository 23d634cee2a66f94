/*
 * Holds the audio focus request objects and the callback that receives focus changes.
 * AudioFocusListener reads the callback through this controller.
 */
package com.galrifen.pl.utils;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import java.lang.ref.WeakReference;

public class AudioFocusController {

    /**
     * Weak, so the controller does not keep the callback alive; once the callback is collected,
     * focus changes go nowhere.
     */
    public WeakReference<FocusCallback> callback;
    public AudioFocusRequest focusRequest;
    public AudioManager.OnAudioFocusChangeListener focusListener;
    public AudioAttributes audioAttributes;
    public AudioManager audioManager;

    public AudioFocusController(FocusCallback callback) {
        this.callback = new WeakReference<>(callback);
    }

    public interface FocusCallback {
        void onFocusChanged(int focusChange);
    }

}
