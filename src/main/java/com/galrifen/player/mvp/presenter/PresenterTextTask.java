/*
 * Runnable that hands its stored text to the presenter's reportPlay when run.
 */
package com.galrifen.player.mvp.presenter;

import android.text.TextUtils;

public final class PresenterTextTask implements Runnable {
    public final YouTubeWebPresenter presenter;
    public final String text;

    public PresenterTextTask(YouTubeWebPresenter youTubeWebPresenter, String str) {
        this.presenter = youTubeWebPresenter;
        this.text = str;
    }

    @Override
    public final void run() {
        // Null or empty text becomes "", so reportPlay never receives null; for example, a null
        // text is reported as "".
        if (TextUtils.isEmpty(this.text)) {
            this.presenter.reportPlay("");
        } else {
            this.presenter.reportPlay(this.text);
        }
    }
}
