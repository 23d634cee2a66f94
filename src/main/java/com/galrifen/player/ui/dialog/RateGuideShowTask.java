/*
 * When run, shows the rating guide dialog for a scene and then updates preferences. It writes the
 * last show time and the show count under scene-prefixed keys and under plain keys, and also bumps
 * a separate rate_pow_n counter. All counts are read after show is called, and each is raised by
 * one.
 */
package com.galrifen.player.ui.dialog;

import android.content.Context;

import com.galrifen.pl.base.utils.AudioPreferences;

public final class RateGuideShowTask implements Runnable {
    public final kotlin.jvm.functions.Function0<kotlin.Unit> callback;

    public final Context context;
    public final String scene;
    public final long time;

    public RateGuideShowTask(String scene, Context context, kotlin.jvm.functions.Function0<kotlin.Unit> callback, long time) {
        this.scene = scene;
        this.context = context;
        this.callback = callback;
        this.time = time;
    }

    @Override
    public final void run() {
        // The scene becomes a key prefix. With prefix P, for example, the scene count is kept
        // under Pscore_dialog_show_count.
        String prefix = RateGuideDialog.Companion.mapFunctionKey(this.scene);
        new RateGuideDialog(this.context, this.scene, this.callback).show();
        // Counters are kept both per scene (prefixed) and globally
        int sceneShowCount = AudioPreferences.getInt2(prefix + "score_dialog_show_count", 0);
        int showCount = AudioPreferences.getInt2("score_dialog_show_count", 0);
        AudioPreferences.putLong2(prefix + "last_score_dialog_show_time", this.time);
        AudioPreferences.putLong2("last_score_dialog_show_time", this.time);
        AudioPreferences.putInt2(prefix + "score_dialog_show_count", sceneShowCount + 1);
        AudioPreferences.putInt2("score_dialog_show_count", showCount + 1);
        // Incremented on every show, separately from the global count. A missing value counts as
        // 0, so the first show stores 1.
        AudioPreferences.putInt2("rate_pow_n", AudioPreferences.getInt2("rate_pow_n", 0) + 1);
    }
}
