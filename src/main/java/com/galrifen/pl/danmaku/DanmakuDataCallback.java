/*
 * Handles the response to a danmaku page request. It parses the JSON body into a DanmakuPage and
 * drops entries that the previous overlapping page already delivered. It then hands the result to
 * the DanmakuController that hosts the model and schedules the next request on the model's shared
 * handler. The previous page is kept in model.cachedResponse, and the request timing lives in
 * static DanmakuModel fields, so each response both reads and rewrites state left by the one
 * before it.
 */
package com.galrifen.pl.danmaku;

import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.network.okhttp.BaseCachedRequest.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DanmakuDataCallback implements ResponseCallback {

    public final DanmakuModel model;

    public DanmakuDataCallback(DanmakuModel m) {
        model = m;
    }

    @Override
    public void onSuccess(Object data, Object requestKey, boolean isCache) {
        final String res = (String) data;
        MediaLog.info("QT_PlayerDanmakuModel", "getDanmakuData onResponseSuccess res = " + res);

        final DanmakuPage page = new DanmakuPage();
        try {
            JSONObject jsonObj = new JSONObject(res);
            String status = jsonObj.optString("status");
            // Only status "1" fills the page; any other status leaves a page with default fields,
            // which is still passed on below.
            if ("1".equals(status)) {
                page.count = jsonObj.optInt("size");
                page.pageIndex = jsonObj.optInt("total");
                page.startPos = jsonObj.optLong("start_time");
                page.endPos = jsonObj.optLong("end_time");

                // parse danmaku delay time
                final long delayTime = jsonObj.optLong("delay_time");
                // Values under 10000 are ignored, and whatever was stored before is left as it
                // was.
                if (delayTime >= 10000) {
                    com.google.android.material.internal.c.Z0("danmaku_delay_time", delayTime);
                }

                final HashMap<String, DanmakuEntry> danmakuList = new HashMap<>();

                JSONArray listJsonArr = jsonObj.optJSONArray("data");
                // If "data" is absent, optJSONArray yields null and the outer catch ends parsing
                // with the header fields already set but no entries.
                for (int i = 0; i < listJsonArr.length(); i++) {
                    try {
                        JSONObject itemJsonObj = listJsonArr.getJSONObject(i);
                        // org.json's NULL equals null, so an explicit JSON null msg is skipped; a
                        // missing msg key makes get throw, which the inner catch logs before
                        // moving to the next item.
                        if (itemJsonObj == null || itemJsonObj.get("msg").equals(null)) continue;
                        DanmakuEntry danmaku = new DanmakuEntry();
                        danmaku.id = itemJsonObj.optString("id");
                        danmaku.time = itemJsonObj.optLong("offset_time");
                        danmaku.content = itemJsonObj.optString("msg");
                        danmaku.type = itemJsonObj.optInt("role");
                        if (danmaku.content != null) {
                            // Keyed by id, so a later item with the same id replaces an earlier
                            // one.
                            danmakuList.put(danmaku.id, danmaku);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                page.entries = danmakuList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a host or a handler, the parsed page is discarded and nothing is scheduled.
        if (model.host != null && DanmakuModel.handler != null) {
            final DanmakuController controller = (DanmakuController) model.host;
            MediaLog.info(controller.tag, "getCurrStatus");
            final MediaPlayerCore player = controller.player;
            final int currState = player != null ? player.getCurrState() : -1;
            final boolean isPlaying = currState == 3;
            final boolean isPaused = currState == 4;
            // In any state other than 3 or 4, including no player (-1), the model is reset and no
            // next request is scheduled.
            if (!isPlaying && !isPaused) {
                model.reset();
                return;
            }

            if (model.cachedResponse != null) {
                MediaLog.info("QT_PlayerDanmakuModel", "getDanmakuData prevDanmakuList = " + model.cachedResponse.entries + " prevStartTime = " + model.cachedResponse.startPos + " prevEndTime = " + model.cachedResponse.endPos);
            }
            DanmakuPage currDanmakuList = page;
            // Deduplication needs both pages non-empty; otherwise the new page goes out unchanged.
            if (model.cachedResponse != null && model.cachedResponse.entries != null && !model.cachedResponse.entries.isEmpty()
                    && page.entries != null && !page.entries.isEmpty()) {
                long prevStartTime = model.cachedResponse.startPos;
                long prevEndTime = model.cachedResponse.endPos;
                long currStartTime = page.startPos;
                // The three tests below catch a start inside the previous range, an end inside it,
                // or a range covering it; previous 0–60000 and current 30000–90000 overlap because
                // 30000 falls inside, while current 70000–90000 matches none and is delivered
                // whole.
                long currEndTime = page.endPos;
                //当前列表的时间段与上个列表重叠
                if ((currStartTime >= prevStartTime && currStartTime <= prevEndTime)
                        || (currEndTime >= prevStartTime && currEndTime <= prevEndTime)
                        || (currStartTime <= prevStartTime && currEndTime >= prevEndTime)) {
                    //去除所有重复的
                    DanmakuPage newPage = new DanmakuPage();
                    newPage.count = page.count;
                    newPage.pageIndex = page.pageIndex;
                    newPage.startPos = currStartTime;
                    newPage.endPos = currEndTime;
                    newPage.entries = new HashMap<>();
                    for (Map.Entry<String, DanmakuEntry> entry : page.entries.entrySet()) {
                        String key = entry.getKey();
                        DanmakuEntry value = entry.getValue();
                        long danmakuTime = value.time;
                        //完全不contains或者上个列表没有这个字符串
                        if (danmakuTime < prevStartTime || danmakuTime > prevEndTime
                                || !model.cachedResponse.entries.containsKey(key)) {
                            // An entry is kept if its time lies outside the previous range or its
                            // id was not in the previous page; in the example, a known id at 40000
                            // is dropped while one at 70000 is kept.
                            newPage.entries.put(key, value);
                        }
                    }
                    currDanmakuList = newPage;
                }
            }

            //保存为上个弹幕列表
            model.cachedResponse = page;
            // The unfiltered page was stored as the previous one, so the next comparison sees
            // every id from this response, not only the ones delivered.
            MediaLog.info("QT_PlayerDanmakuModel", "getDanmakuData currDanmakuList = " + currDanmakuList.entries);
            // 将弹幕数据传递给控制器
            ((DanmakuController) model.host).onDanmakuDataReceived(currDanmakuList);

            //获取弹幕数据的间隔时间
            if (model.requestCount == 0) {
                // The first response waits half the interval before the next request, later ones
                // the full interval; an interval of 60000 gives 30000, then 60000. A negative
                // count leaves the previous value.
                DanmakuModel.maxRequestDelay = DanmakuModel.requestInterval / 2;
            } else if (model.requestCount >= 1) {
                DanmakuModel.maxRequestDelay = DanmakuModel.requestInterval;
            }
            MediaLog.info("QT_PlayerDanmakuModel", "getDanmakuData GET_DATA_DELAYED_TIME = " + DanmakuModel.maxRequestDelay + " requestNum = " + model.requestCount);

            //根据当前播放位置与请求开始位置的差值，决定立即请求还是延迟请求下一批数据
            long currPos = ((DanmakuController) model.host).getCurrPos();
            // Playback time elapsed since the request position; requestPos 100000 and currPos
            // 112000 give 12000.
            long usedVideoTime = currPos - model.requestPos;
            MediaLog.info("QT_PlayerDanmakuModel", "getDanmakuData currPos = " + currPos + " startRequestPos = " + model.requestPos + " usedVideoTime = " + usedVideoTime);
            // If the wait has already passed, the next request goes out at once; otherwise only
            // the remaining time is waited, e.g. 30000 − 12000 = 18000.
            if (usedVideoTime >= DanmakuModel.maxRequestDelay) {
                //开始下次加载
                model.reset();
                DanmakuModel.nextRequestDelay = 0L;
                // When paused, nothing is posted here, so no next request is queued by this
                // response.
                if (isPlaying) {
                    model.keepTimePos = ((DanmakuController) model.host).getCurrPos();
                    DanmakuModel.handler.post(model.requestTask);
                }
            } else {
                DanmakuModel.nextRequestDelay = DanmakuModel.maxRequestDelay - usedVideoTime;
                // Any queued run is removed first, so this path leaves at most one delayed request
                // from the model's task.
                DanmakuModel.handler.removeCallbacks(model.requestTask);
                if (isPlaying) {
                    model.requestCount++;
                    model.keepTimePos = ((DanmakuController) model.host).getCurrPos();
                    DanmakuModel.handler.postDelayed(model.requestTask, DanmakuModel.nextRequestDelay);
                }
            }
            MediaLog.info("QT_PlayerDanmakuModel", "getDanmakuData NEXT_REQUEST_DELAYED_TIME = " + DanmakuModel.nextRequestDelay);

            // Marks the request finished; the early return for a stopped player does not reach
            // this line.
            model.isRequesting = false;
        }
    }

    @Override
    public void onError(Exception err, Object requestKey) {
        // A failure clears the in-flight flag but schedules no retry.
        MediaLog.info("QT_PlayerDanmakuModel", "getDanmakuData onResponseFailure");
        model.isRequesting = false;
        err.printStackTrace();
    }
}
