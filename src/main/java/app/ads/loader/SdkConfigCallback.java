/*
 * Stores settings from an SDK init response in preferences. A null result or null data is ignored.
 * Otherwise it logs the update time and upload ratio, then saves last_update_time when it is
 * non-empty, last_upload_log_ratio whenever base exists, and compression when it is non-empty.
 */
package app.ads.loader;

import android.text.TextUtils;

import ad.util.AdLogger;

import com.torrono.sdk.callback.RequestCallback;
import com.torrono.sdk.response.InitResponse;
import com.torrono.sdk.response.Result;
import com.torrono.sdk.statics.ErrorCode;
import com.galrifen.player.common.init.CommonUtils;

public final class SdkConfigCallback extends RequestCallback {

    @Override
    public void onSuccess(Object object) {
        Result result = (Result) object;
        if (result != null && result.data != null) {
            AdLogger.debug("suc " + ((InitResponse) result.data).lastupdatetime + " status");
            if (((InitResponse) result.data).base != null && ((InitResponse) result.data).base.uploadLogRatio != null) {
                AdLogger.debug("uploadLogRatio " + ((InitResponse) result.data).base.uploadLogRatio);
            }

            InitResponse response = (InitResponse) result.data;
            // The context check comes after the logging, so a missing context still logs the
            // response but stores nothing and logs an init error.
            if (cn.bingoogolapple.qrcode.core.a.appContext == null) {
                AdLogger.error(ErrorCode.FLATErrorCodeInitError.toString());
                return;
            }
            if (!TextUtils.isEmpty(response.lastupdatetime)) {
                CommonUtils.savePref("last_update_time", response.lastupdatetime);
            }
            if (response.base != null) {
                // If base is present but uploadLogRatio is null, the stored ratio defaults to 1.0.
                CommonUtils.saveFloatPref("last_upload_log_ratio", response.base.uploadLogRatio != null ? response.base.uploadLogRatio : 1f);
            }
            if (response.base != null && !TextUtils.isEmpty(response.base.compression)) {
                CommonUtils.savePref("compression", response.base.compression);
            }
        }
    }
}
