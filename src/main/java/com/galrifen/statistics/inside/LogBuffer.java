/*
 * Collects log records, each a string map, into one batch that remembers when it started. The
 * batch can drop records by a per-device percentage and turns itself into a single report string.
 * add appends records after a first sampling check, isExpired tells the caller when the batch is
 * full or old enough to send, and toReportString runs sampling again while building the output.
 * The Gson names on the fields are used when the batch is converted to or from JSON.
 */
package com.galrifen.statistics.inside;

import android.os.ConditionVariable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.galrifen.statistics.StatsCore;
import com.galrifen.st.utils.StatisticsHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LogBuffer {
    @SerializedName("log_maps")
    private List<Map<String, String>> logMaps;
    @SerializedName("lost_param")
    private boolean lostParam;
    @SerializedName("log_time")
    private long logTime;

    public LogBuffer() {
    }

    public List<Map<String, String>> getLogMaps() {
        return logMaps;
    }

    public long getLogTime() {
        return logTime;
    }

    public void add(Map<String, String> itemLog) {
        if (itemLog == null) {
            return;
        }
        if (logMaps == null) {
            logMaps = new ArrayList<>();
            // logTime marks the first add to this batch, which starts the interval checked in
            // isExpired. It is set even if that first record is then discarded.
            logTime = System.currentTimeMillis();
        }

        // In debug mode every record is logged, action first, before sampling decides whether to
        // keep it.
        if (StatsCore.getConfig().debug) {
            StatisticsHelper
                    .logAdd("---action[" + itemLog.get("action") + "]");
            Iterator<Map.Entry<String, String>> iterator = itemLog.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if ("action".equals(entry.getKey())) continue;
                StatsCore.getConfig().getClass();
                StatisticsHelper.logAdd("---add:" + entry.getKey() + "=" + entry.getValue());
            }

            StatisticsHelper.logAdd("------------------------");
        }
        // remove is false here, so percent_report stays on the record; toReportString checks it
        // again and strips it.
        if (shouldDiscard(itemLog, false)) return;

        logMaps.add(itemLog);
    }

    /**
     * Returns true when the record carries percent_report and this device's bucket is larger than
     * it. With a percent of 30, buckets 1 to 30 keep the record and 31 to 100 drop it. A record is
     * kept when it has no such key, when the value does not parse, or when the core config is not
     * valid.
     */
    public final boolean shouldDiscard(Map<String, String> itemLog, boolean remove) {
        String percent;
        if (itemLog.containsKey("percent_report")) {
            // Reading the field makes sure StatsCore is initialized first.
            ConditionVariable initLock = StatsCore.initLock;
            if (!StatsCore.InstanceHolder.instance.isConfigValid()) {
                return false;
            }
            if (remove) {
                percent = itemLog.remove("percent_report");
            } else {
                percent = itemLog.get("percent_report");
            }
            if (percent != null) {
                try {
                    int per = Integer.parseInt(percent);
                    if (getRandomCount() > per) {
                        if (StatsCore.getConfig().debug) {
                            StatisticsHelper.logAdd(
                                    "⚠️ discard action["
                                            + itemLog.get("action") + "]");
                            StatisticsHelper.logAdd(String.format(Locale.ENGLISH,
                                    "[ report percent %d, randomCount %d]",
                                    per, getRandomCount()));
                            StatisticsHelper.logAdd("------------------------");
                        }
                        return true;
                    }
                } catch (NumberFormatException e) {
                    com.didiglobal.booster.instrument.c.logError("LogBuffer", "parse percent int error ", e);
                }
            }
        }
        return false;
    }

    public static int randomBucket = -1;
    /**
     * Returns a bucket from 1 to 100, computed once per process from the android id, or from the
     * did when that is null, using the String.hashCode formula. For "ab": h = 31*97 + 98 = 3105,
     * 3105 % 100 = 5, so the bucket is 6. A missing or empty id gives h 0 and bucket 1.
     */
    public final int getRandomCount() {
        if (randomBucket == -1) {
            // Reading the field makes sure StatsCore is initialized first.
            ConditionVariable initLock = StatsCore.initLock;
            StatsCore sIns = StatsCore.InstanceHolder.instance;
            String androidId = sIns.hostInfo.getAndroidId();
            if (androidId == null) {
                androidId = sIns.hostInfo.getDid();
            }
            int h = 0;
            int len;
            if (androidId != null && (len = androidId.length()) > 0) {
                for (int i = 0; i < len; i++) {
                    h = 31 * h + androidId.charAt(i);
                }
            }
            // h may be negative after overflow, so h % 100 lies in -99..99, and abs keeps the
            // result in 0..99 before the 1 is added.
            randomBucket = Math.abs(h % 100) + 1;
        }
        return randomBucket;
    }

    public String toReportString() {
        // A batch with no records gives an empty string.
        if (logMaps == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Map<String, String> itemMap : logMaps) {
            String percent;
            if (shouldDiscard(itemMap, true)) {
                percent = null;
            } else {
                StringBuilder itemBuilder = new StringBuilder();
                Set<Map.Entry<String, String>> entrySet = itemMap.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Pairs with an empty key or value are skipped; each kept pair is written as
                    // key=value followed by a backtick.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        itemBuilder.append(key)
                                .append('=')
                                .append(value)
                                .append('`');
                    }
                }

                // The trailing backtick is replaced by the record end mark |#|, so {action=open,
                // id=7} becomes action=open`id=7|#|, with pairs in map order.
                int lastIndex = itemBuilder.length() - 1;
                itemBuilder.deleteCharAt(lastIndex);
                itemBuilder.append("|#|");
                percent = itemBuilder.toString();
            }
            if (!TextUtils.isEmpty(percent)) {
                builder.append(percent);
            }
        }

        return builder.toString();
    }

    public boolean isExpired() {
        if (logMaps == null) {
            return false;
        }
        if (logMaps.size() >= StatsCore.getConfig().maxLogCount) {
            return true;
        }
        // The batch is due when its count reaches maxLogCount, or when it is not empty and more
        // than maxLogInterval milliseconds have passed since its first add.
        return logMaps.size() > 0 && System.currentTimeMillis() - logTime > StatsCore.getConfig().maxLogInterval;
    }
}
