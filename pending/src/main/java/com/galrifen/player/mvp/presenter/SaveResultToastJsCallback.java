/*
 * Same flow as the plain save callback, except that success always shows a fixed confirmation
 * toast and ignores the message, which is shown only on failure and only when non-null.
 */
package com.galrifen.player.mvp.presenter;

import com.github.lzyzsd.jsbridge.d;
import com.galrifen.pl.base.dialog.LoadingDialog;
import com.galrifen.pl.base.utils.ToastUtils;

public final class SaveResultToastJsCallback implements WebViewSharePresenter.ShareCallback {
    public final d callback;

    public SaveResultToastJsCallback(String str, d function) {
        this.callback = function;
    }

    @Override
    public void onShareResult(boolean success, String message) {
        if (success) {
            ToastUtils.showToastWithDuration("Saved successfully", 0, 2);
        } else if (message != null) {
            ToastUtils.showToastWithDuration(message, 0, 2);
        }
        // Runs on both outcomes after any toast, so the callback always receives "true" or
        // "false".
        this.callback.a(String.valueOf(success));
        LoadingDialog.Companion.a();
    }
}
