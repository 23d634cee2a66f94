/*
 * Forwards each audio focus change to the controller's callback on the main thread. It posts to a
 * main-thread handler when called from another thread and calls the callback directly otherwise.
 */
package com.galrifen.pl.utils;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public final AudioFocusController focusController;

    public AudioFocusListener(AudioFocusController focusController) {
        this.focusController = focusController;
    }

    @Override
    public void onAudioFocusChange(final int focusChange) {
        // myLooper is null on a thread without a looper, which also counts as not the main thread
        // and leads to a post.
        if(Looper.getMainLooper()!=Looper.myLooper()){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The callback is resolved only when the posted work runs, so one collected in
                    // the meantime is skipped.
                    if(focusController.callback != null) {
                        AudioFocusController.FocusCallback callback =
                        focusController.callback.get();
                        if(callback!=null){
                            callback.onFocusChanged(focusChange);
                        }
                    }
                }
            });
        }else {
            if (focusController.callback != null) {
                AudioFocusController.FocusCallback callback = focusController.callback.get();
                if (callback != null) {
                    callback.onFocusChanged(focusChange);
                }
            }
        }
    }
}
