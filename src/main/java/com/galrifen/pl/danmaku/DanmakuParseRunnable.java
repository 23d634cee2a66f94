/*
 * Parses a danmaku page JSON string into a DanmakuPage when run, and delivers it to the controller
 * passed in as task. Unlike the network callback, it merges nothing with a previous page and
 * schedules no further request.
 */
package com.galrifen.pl.danmaku;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DanmakuParseRunnable implements Runnable {

    public final DanmakuPlayer task;
    public final String json;

    public DanmakuParseRunnable(DanmakuPlayer task, String json) {
        this.task = task;
        this.json = json;
    }

    @Override
    public void run() {
        final DanmakuPage page = new DanmakuPage();
        try {
            JSONObject jsonObj = new JSONObject(json);
            String status = jsonObj.optString("status");
            // Nothing is delivered unless status is "1"; a failure to parse the body is logged and
            // also delivers nothing.
            if ("1".equals(status)) {
                page.count = jsonObj.optInt("size");
                page.pageIndex = jsonObj.optInt("total");
                page.startPos = jsonObj.optLong("start_time");
                page.endPos = jsonObj.optLong("end_time");

                final HashMap<String, DanmakuEntry> danmakuList = new HashMap<>();

                JSONArray listJsonArr = jsonObj.optJSONArray("data");
                for (int i = 0; i < listJsonArr.length(); i++) {
                    try {
                        JSONObject itemJsonObj = listJsonArr.getJSONObject(i);
                        // A JSON null msg is skipped; a missing msg throws, and only that item is
                        // dropped.
                        if (itemJsonObj == null || itemJsonObj.get("msg").equals(null)) continue;
                        DanmakuEntry danmaku = new DanmakuEntry();
                        danmaku.id = itemJsonObj.optString("id");
                        danmaku.time = itemJsonObj.optLong("offset_time");
                        danmaku.content = itemJsonObj.optString("msg");
                        danmaku.type = itemJsonObj.optInt("role");
                        if (danmaku.content != null) {
                            // When several items share an id, only the last one is kept.
                            danmakuList.put(danmaku.id, danmaku);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                page.entries = danmakuList;

                if (task != null) {
                    // 将弹幕数据传递给控制器
                    ((DanmakuController) task).onDanmakuDataReceived(page);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
