/*
 * Counts per-API request outcomes in a SharedPreferences file and uploads them as JSON.
 * recordNetLog posts a task to a worker handler. The task reads the comma-separated counter string
 * for the API key, parses it into a NetLogCounter, bumps the outcome and latency-bucket counts,
 * and writes the string back. The first recorded call starts a window stored under
 * KEY_FIRST_LOG_TIME. A later call turns every stored key into an ApiLogEntry, serializes the list
 * with Gson (IntIgnoreZeroAdapter drops zero counts), sends it through LogUploadTask and then
 * clears the whole file.
 */
package com.galrifen.nw.publish.config;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.galrifen.bs.QuantumPlayer;
import com.galrifen.base.sp.SharedPreferencesUtils;
import com.galrifen.base.utils.CommonUtils;
import com.galrifen.bs.utils.concurrent.ThreadUtils;
import com.galrifen.nw.NetworkParams;
import com.galrifen.network.okhttp.CachedRequest.RequestConfig;
import com.galrifen.network.okhttp.RequestSigner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络日志统计帮助类
 *
 */
public class NetLogHelper {
    /**
     * Value that IntIgnoreZeroAdapter writes as JSON null; it is compared with equals, so any
     * boxed 0 matches.
     */
    public static Integer ZERO_VALUE = 0;
    /**
     * One entry per API key holding its counter string, plus the window start stored as a long
     * under KEY_FIRST_LOG_TIME; recordNetLog touches it only inside its posted task.
     */
    public SharedPreferences prefs;
    /**
     * Start of the current collection window in epoch milliseconds; 0 means no window is open, so
     * the next record stamps it instead of uploading.
     */
    public long firstLogTime;

    /**
     * 上传log包装类
     */
    public static class NetLogCounter {
        /**
         * Built when NetLogCounter is first initialized, which opens the preferences through
         * QuantumPlayer.context, so that context must be set by then. Gson skips static fields by
         * default, so this never reaches the upload JSON.
         */
        public static NetLogHelper helperInstance = new NetLogHelper(null);
        /**
         * Every count here uses IntIgnoreZeroAdapter, so a zero is written as null, which Gson's
         * default writer drops together with the field name.
         */
        @SerializedName("sum_fail")
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        public int sumFail;
        @SerializedName("sum_succ")
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        public int sumSucc;
        @SerializedName("sum_error")
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        public int sumError; //错误数量
        @SerializedName("sum_rt200")
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        public int sumRt200; //请求时长 0 ~ 200ms
        @SerializedName("sum_rt500")
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        public int sumRt500; //请求时长 200ms ~ 500ms
        @SerializedName("sum_rt1000")
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        public int sumRt1000; //请求时长 500ms ~ 1000ms
        @SerializedName("sum_rt2000")
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        public int sumRt2000; //请求时长 1000ms ~ 2000ms
        @SerializedName("sum_rt5000")
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        public int sumRt5000; //请求时长 2000ms ~ 5000ms
        @SerializedName("sum_rtmore")
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        public int sumRtMore; //请求时长 > 5000ms
        @SerializedName("pv")
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        public int pageViews;

        /**
         * Parses ten comma-separated values in the order recordNetLog writes them. Null or empty
         * input leaves every count at 0. A short or malformed string keeps whatever parsed before
         * the first failure: "3,5" sets sumFail to 3 and sumSucc to 5, then arr[2] throws and the
         * rest stay 0.
         */
        public NetLogCounter(String countStr) {
            if (!TextUtils.isEmpty(countStr)) {
                String arr[] = countStr.split(",");
                try {
                    sumFail = Integer.valueOf(arr[0]);
                    sumSucc = Integer.valueOf(arr[1]);
                    sumError = Integer.valueOf(arr[2]);
                    sumRt200 = Integer.valueOf(arr[3]);
                    sumRt500 = Integer.valueOf(arr[4]);
                    sumRt1000 = Integer.valueOf(arr[5]);
                    sumRt2000 = Integer.valueOf(arr[6]);
                    sumRt5000 = Integer.valueOf(arr[7]);
                    sumRtMore = Integer.valueOf(arr[8]);
                    pageViews = Integer.valueOf(arr[9]);
                } catch (Exception ignore) {
                }
            }
        }

        @Override
        public String toString() {
            return "NetLog{" +
                    "sum_fail=" + sumFail +
                    ", sum_succ=" + sumSucc +
                    ", sum_error=" + sumError +
                    ", sum_rt200=" + sumRt200 +
                    ", sum_rt500=" + sumRt500 +
                    ", sum_rt1000=" + sumRt1000 +
                    ", sum_rt2000=" + sumRt2000 +
                    ", sum_rt5000=" + sumRt5000 +
                    ", sum_rtmore=" + sumRtMore +
                    ", pv=" + pageViews +
                    '}';
        }
    }

    /**
     * 本地统计信息，按照服务端要求格式拼接json
     */
    public static class ApiLogEntry extends NetLogCounter {
        @SerializedName("apikey")
        public String apiKey;
        @SerializedName("ver")
        public String version;

        /**
         * Adds the preference key and a version so each uploaded object carries apikey and ver
         * beside its counts.
         */
        public ApiLogEntry(String key, String ver, String countStr) {
            super(countStr);
            apiKey = key;
            version = ver;
        }
    }


    public NetLogHelper(NetLogBuilder builder) {
        // Loads the saved window start, so a window begun before a restart carries over; this is 0
        // when none is stored. The builder argument is not read.
        prefs = SharedPreferencesUtils.getSharedPreferences(QuantumPlayer.context, "NET_LOG_PREF_NAME");
        firstLogTime = prefs.getLong("KEY_FIRST_LOG_TIME", 0);
    }

    /**
     * 是否开启log
     */
    public boolean isEnabled() {
        // Returns false in every case; the NetworkParams instance is fetched but does not affect
        // the result.
        NetworkParams.getInstance();
        return false;
    }

    /**
     * 记录接口请求情况
     * line格式：sum_fail,sum_succ,sum_error,sum_rt...,pv
     * sum_succ：请求成功次数
     * sum_fail：请求失败次数
     * sum_error：请求异常次数
     * pv：次数
     * sum_rt...：请求时长，分布 200ms 500ms 1s 2s 5s 超过5s
     */
    public void recordNetLog(final String apiKey, final boolean succ, final boolean isError, final long usedTime) {
        // Null or empty keys are ignored and nothing is posted.
        if (TextUtils.isEmpty(apiKey)) {
            return;
        }
        // All preference access and firstLogTime changes happen inside this task on
        // ThreadUtils.workHandler, so recordNetLog calls are applied one at a time in post order
        // on that handler's thread.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String apiStr = null;
                // A missing key leaves apiStr null, which NetLogCounter turns into all-zero
                // counts.
                if (prefs.contains(apiKey)) {
                    apiStr = prefs.getString(apiKey, null);
                }

                NetLogCounter counter = new NetLogCounter(apiStr);
                // Server errors count toward pv and sum_error only; they get no success or fail
                // count and no latency bucket.
                if (isError) {
                    //服务端异常情况
                    counter.pageViews++;
                    counter.sumError++;
                } else {
                    counter.pageViews++;
                    if (succ) {
                        counter.sumSucc++;
                    } else {
                        counter.sumFail++;
                    }

                    // Buckets use strict greater-than, so a boundary value lands in the lower
                    // bucket: 750 ms goes to sumRt1000, exactly 500 ms to sumRt500, and 6000 ms to
                    // sumRtMore.
                    if (usedTime > 5000) {
                        counter.sumRtMore++;
                    } else if (usedTime > 2000) {
                        counter.sumRt5000++;
                    } else if (usedTime > 1000) {
                        counter.sumRt2000++;
                    } else if (usedTime > 500) {
                        counter.sumRt1000++;
                    } else if (usedTime > 200) {
                        counter.sumRt500++;
                    } else {
                        counter.sumRt200++;
                    }
                }

                SharedPreferences.Editor editor = prefs.edit();
                // Field order must match the indexes NetLogCounter's constructor reads, or counts
                // shift into the wrong fields on the next read.
                editor.putString(apiKey, String.format("%d,%d,%d,%d,%d,%d,%d,%d,%d,%d", counter.sumFail,
                        counter.sumSucc, counter.sumError, counter.sumRt200, counter.sumRt500, counter.sumRt1000,
                        counter.sumRt2000, counter.sumRt5000, counter.sumRtMore, counter.pageViews));
                // commit writes to disk synchronously, here on the worker thread.
                editor.commit();
                NetworkParams.getInstance();

                long currentTime = System.currentTimeMillis();
                // The first record of a window only stamps the start time and returns, so that
                // call never uploads. After an upload clears the file, the next call reopens a
                // window this way.
                if (firstLogTime == 0) {
                    firstLogTime = currentTime;
                    prefs.edit().putLong("KEY_FIRST_LOG_TIME", firstLogTime).commit();
                    return;
                }

                // Any positive gap, even 1 ms, triggers the upload. A clock equal to or earlier
                // than the stored start skips it and keeps the counts.
                long elapsed = currentTime - firstLogTime;
                NetworkParams.getInstance();

                if (elapsed > 0) {
                    // do/while(false) lets the empty-preferences check break out before the
                    // payload is built and before the clear.
                    do {
                        Map<String, ?> list = prefs.getAll();
                        if (list == null || list.isEmpty()) {
                            break;
                        }

                        List<ApiLogEntry> listArr = new ArrayList<>();
                        for (String key : list.keySet()) {
                            // The window start is stored as a long in the same file; skipping it
                            // keeps it out of the payload and avoids the ClassCastException that
                            // getString raises for a long.
                            if ("KEY_FIRST_LOG_TIME".equals(key)) {
                                continue;
                            }
                            String entryStr = prefs.getString(key, null);
                            ApiLogEntry entry = new ApiLogEntry(key, "", entryStr);
                            listArr.add(entry);
                        }

                        String logObj = null;
                        try {
                            Gson gson = new Gson();
                            // Builds a JSON array with one object per API key holding apikey, ver
                            // and the nonzero counts; for example, two fast successes give
                            // sum_succ 2, sum_rt200 2 and pv 2.
                            logObj = gson.toJson(listArr);
                            NetworkParams.getInstance();
                        } catch (Exception e) {
                            // If serialization fails, logObj stays null and no request is sent,
                            // but the clear below still runs.
                            e.printStackTrace();
                        }

                        if (logObj != null) {
                            NetworkParams.getInstance();
                            // Math.random is in [0,1), so sample is 1 to 100 and sample > 0 holds
                            // for every draw.
                            int sample = (int) (Math.random() * 100.0) + 1;
                            NetworkParams.getInstance();
                            boolean isSampled = sample > 0;
                            if (isSampled && !TextUtils.isEmpty(logObj)) {
                                // Upload request: unsigned, with the host from combinePath and
                                // params tickbat=1 and tickdata holding the JSON; LogCallback
                                // receives the outcome.
                                RequestConfig<Void> config = new RequestConfig<>();
                                config.method = 2;
                                NetworkParams.getInstance();
                                config.host = RequestSigner.combinePath(null, null);
                                config.callback = new LogCallback(NetLogHelper.this);
                                config.sign = false;
                                Map<String, String> params = new HashMap<>();
                                params.put("tickbat", "1");
                                params.put("tickdata", logObj);
                                config.params = params;
                                config.cachePolicy = CommonUtils.createHttpClientConfig();
                                LogUploadTask task = new LogUploadTask(NetLogHelper.this, config);
                                // The clear below does not wait for or depend on the upload's
                                // result; it runs as soon as execute returns.
                                task.execute();
                            }
                        }

                        // Resets the window in memory, and clear removes every counter and the
                        // stored start time, so each upload reports only counts since the previous
                        // one.
                        firstLogTime = 0;
                        SharedPreferences.Editor editor2 = prefs.edit();
                        editor2.clear();
                        editor2.commit();
                    } while (false);
                }
            }
        };
        // Returns at once; the counter update and any upload happen later on the worker handler.
        ThreadUtils.workHandler.post(task);
    }

    /**
     * Writes 0 or null as JSON null and reads null back as 0, so an omitted or null count
     * round-trips to 0.
     */
    public static class IntIgnoreZeroAdapter extends TypeAdapter<Integer> {
        @Override
        public Integer read(JsonReader input) throws IOException {
            if (input.peek() == JsonToken.NULL) {
                input.nextNull();
                return 0;
            }
            int value = input.nextInt();
            return value;
        }

        @Override
        public void write(JsonWriter out, Integer value) throws IOException {
            if (value != null && !value.equals(ZERO_VALUE)) {
                out.value(value.intValue());
            } else {
                out.nullValue();
            }
        }
    }
}
