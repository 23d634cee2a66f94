/*
 * Reports a share outcome through the stored bridge callback: a non-null message is shown as a
 * toast, the success flag is passed as the text true or false, then LoadingDialog.Companion.a()
 * runs.
 */
package com.galrifen.player.mvp.presenter;

import com.github.lzyzsd.jsbridge.d;
import com.galrifen.pl.base.dialog.LoadingDialog;
import com.galrifen.pl.base.utils.ToastUtils;

public final class SaveResultJsCallback implements WebViewSharePresenter.ShareCallback {
    public final d callback;

    public SaveResultJsCallback(String str, d function) {
        this.callback = function;
    }

    @Override
    public void onShareResult(boolean success, String message) {
        if (message != null) {
            ToastUtils.showToastWithDuration(message, 0, 2);
        }
        this.callback.a(String.valueOf(success));
        LoadingDialog.Companion.a();
    }
}
