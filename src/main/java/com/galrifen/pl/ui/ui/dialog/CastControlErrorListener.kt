/*
 * Cast play callback that ignores successes and, when a failed request's action is "NOT_SUPPORT",
 * shows a resource toast; other failures pass silently.
 */
package com.galrifen.pl.ui.ui.dialog

import android.os.Bundle
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.tv.listener.PlayCallback

class CastControlErrorListener : PlayCallback {
    override fun onSuccess(action: String?, extra: Bundle?) {
    }

    override fun onError(action: String?, errorCode: Int?, extra: Bundle?) {
        if ("NOT_SUPPORT" == action) {
            ToastUtils.showResToast(R.string.a20)
        }
    }

}
