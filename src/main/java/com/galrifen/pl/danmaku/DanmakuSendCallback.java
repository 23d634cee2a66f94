/*
 * Handles the server reply to sending a danmaku: it reports a success or failure event carrying
 * the sent text and shows a toast for most failures.
 */
package com.galrifen.pl.danmaku;

import android.text.TextUtils;

import com.veltetor.videoplaymd.R;
import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.base.utils.CommonUtils;
import com.galrifen.feature.base.publish.PublishHostLocator;
import com.galrifen.network.okhttp.BaseCachedRequest.ResponseCallback;

import org.json.JSONObject;

public class DanmakuSendCallback implements ResponseCallback {
    public final DanmakuModel model;

    public final String content;

    public DanmakuSendCallback(DanmakuModel m, String content) {
        model = m;
        this.content = content;
    }

    @Override
    public void onSuccess(Object data, Object requestKey, boolean isCache) {
        final String res = (String) data;
        MediaLog.info("QT_PlayerDanmakuModel", "sendDanmakuData res = " + res);

        try {
            if (!TextUtils.isEmpty(res)) {
                JSONObject jsonObj = new JSONObject(res);
                String status = jsonObj.optString("status");
                // Status "1" reports success and returns; any other status reports failure and
                // shows the kg message.
                if ("1".equals(status)) {
                    PublishHostLocator.getHostBuilder("danmaku_send").put("type", "succ")
                            .put("content", content).report();
                    return;
                }
                PublishHostLocator.getHostBuilder("danmaku_send").put("type", "fail")
                        .put("content", content).report();
                CommonUtils.showToastLong(model.context, R.string.kg);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.showToastLong(model.context, R.string.kh);
        }

        PublishHostLocator.getHostBuilder("danmaku_send").put("type", "fail")
                .put("content", content).report();
    }

    @Override
    public void onError(Exception err, Object requestKey) {
        // A network error shows the ki message and sends no failure report.
        MediaLog.info("QT_PlayerDanmakuModel", "onResponseFailure");
        CommonUtils.showToastLong(model.context, R.string.ki);
        err.printStackTrace();
    }
}
