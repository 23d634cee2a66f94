/*
 * Loads danmaku from the server in time windows for one movie. requestTask asks for
 * requestInterval ms of entries around the playback position, while onPause and onResume freeze
 * and restart a countdown measured in playback time before the next request. The handler and the
 * timing fields are static, so every instance shares them. cacheAllDanmaku is a separate path that
 * fetches the whole list and parses it on its own thread.
 */
package com.galrifen.pl.danmaku;

import android.content.Context;
import android.os.Handler;

import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.base.utils.CommonUtils;
import com.galrifen.nw.NetworkParams;
import com.galrifen.network.okhttp.CacheOptions;
import com.galrifen.network.okhttp.CachedRequest.RequestConfig;
import com.galrifen.network.okhttp.BaseCachedRequest.ResponseCallback;
import com.galrifen.pl.host.HostInfo;
import com.galrifen.pl.net.IdentityPublisher;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DanmakuModel {
    public String checkType;
    public DanmakuPlayer host;
    public Context context;
    public String movieId;

    /**
     * Playback position at which the current countdown started; onPause subtracts the distance
     * played since then from nextRequestDelay.
     */
    public long keepTimePos;
    /**
     * Set when a request is sent; while it stays true onPause and onResume return without changing
     * anything, and reset clears it.
     */
    public boolean isRequesting;
    public long requestPos;
    /**
     * 0 for the first request after a reset; onResume increments it, which makes later requests
     * start half an interval ahead.
     */
    public int requestCount;
    /**
     * Static, like maxRequestDelay and requestInterval, so a value written by one instance is seen
     * by all.
     */
    public static long nextRequestDelay = 30000L;
    public static long maxRequestDelay = 30000L;

    public static long requestInterval = 60 * 1000;
    /**
     * Created when the class loads, so it binds to that thread's Looper, which must exist.
     */
    public static Handler handler = new Handler();
    public DanmakuPage cachedResponse;

    /**
     * 0 after reset, 1 once started or resumed, 2 once paused; onPause and onResume ignore a
     * repeat of their own state.
     */
    public int state;

    public DanmakuModel(Context context,
                        String movieId, DanmakuPlayer host, String checkType) {
        this.context = context;
        this.movieId = movieId;
        this.host = host;
        this.checkType = checkType;

        long j = com.google.android.material.internal.c.W("danmaku_delay_time");
        // Values under 10000 ms are ignored, keeping the default 60000 or an earlier override; the
        // static field keeps an override for later instances.
        if (j >= 10 * 1000) {
            DanmakuModel.requestInterval = j;
        }

        // Example: with the default interval of 60000 ms the maximum delay becomes 30000 ms.
        maxRequestDelay = DanmakuModel.requestInterval / 2;
    }



    /**
     * Fetches the whole list for a movie with no time window, accepting a cached response up to a
     * day old.
     */
    public static void cacheAllDanmaku(final String movieId, DanmakuPlayer player) {
        MediaLog.info("QT_PlayerDanmakuModel", "cacheAllDanmakuData movieId = " + movieId);

      ResponseCallback mCallback = new ResponseCallback() {

            @Override
            public void onSuccess(Object response, Object extra, boolean isFromCache) {
                String res = (String) response;
                MediaLog.info("QT_PlayerDanmakuModel", "cacheAllDanmakuData res = " + res);
                // Responses of 100 chars or fewer are ignored, and with no player nothing is
                // parsed; the player is handed to the parser.
                if (res != null && res.length() > 100) {
                    if (player != null) {
                        new Thread(new DanmakuParseRunnable(player, res)).start();
                    }
                }
            }

            @Override
            public void onError(Exception e, Object extra) {
                MediaLog.info("QT_PlayerDanmakuModel", "cacheAllDanmakuData onResponseFailure");
                e.printStackTrace();
            }
        };

         RequestConfig<String> config = new RequestConfig<>();
        config.host = com.didiglobal.booster.instrument.c.r0(HostInfo.class).getSource();
        config.method = 2;
        config.callback = mCallback;
        config.sign = false;
        Map<String, String> params = NetworkParams.getCommonParams();
        params.put("movie_id", movieId);

        config.params = params;
         CacheOptions cache = new CacheOptions();
        long cacheTime     = TimeUnit.HOURS.toSeconds(24);
        // 86400 seconds fits an int, so the clamp leaves it unchanged.
        cache.maxAge    = cacheTime > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) cacheTime;
        config.cachePolicy =  cache;

        new IdentityPublisher(config).execute();
    }

    /**
     * Requests one window of requestInterval ms. Example: with an interval of 60000 and position
     * 120000, the first request asks for 120000 to 180000; once requestCount is above 0 it asks
     * for 150000 to 210000. The task does not repost itself.
     */
    public Runnable requestTask = new Runnable() {
        @Override
        public void run() {
            if (host != null) {
                requestPos = ((DanmakuController) host).getCurrPos();
                MediaLog.info("QT_PlayerDanmakuModel", "getDanmakuData startRequestPos = " + requestPos +
                        " movieId = " + movieId);
                isRequesting = true;
                long currPos = ((DanmakuController) host).getCurrPos();
                long start_time = currPos;
                if (requestCount != 0) {
                    start_time = requestInterval/2 + currPos;
                }
                MediaLog.info("QT_PlayerDanmakuModel", "getDanmakuData start_time = " + start_time + " currPos = " + currPos
                        + " requestNum = " + requestCount);
                String us = movieId;
                String ct = checkType;
                String st = String.valueOf(start_time);
                String et = String.valueOf(start_time + requestInterval);
                String sp = String.valueOf(10000);

                ResponseCallback<DanmakuPage> mCallback = new DanmakuDataCallback(DanmakuModel.this);
                RequestConfig<DanmakuPage> config = new RequestConfig<>();
                config.host = com.didiglobal.booster.instrument.c.r0(HostInfo.class).getSource();
                config.method = 2;
                config.callback = mCallback;
                config.sign = false;
                Map<String, String> params = NetworkParams.getCommonParams();
                params.put("movie_id", us);
                params.put("checktype", ct);
                params.put("start_time", st);
                params.put("end_time", et);
                params.put("size", sp);
                config.params = params;
                config.cachePolicy= CommonUtils.createHttpClientConfig();
                new IdentityPublisher(config).execute();
            }
        }
    };

    /**
     * Cancels the queued request and returns every counter to its start; the delay goes back to
     * half the interval, so the next countdown starts full.
     */
    public void reset() {
        handler.removeCallbacks(requestTask);
        requestPos = 0;
        keepTimePos = 0;
        maxRequestDelay = requestInterval / 2;
        nextRequestDelay = maxRequestDelay;
        isRequesting = false;
        requestCount = 0;
        state = 0;
    }


    /**
     * Freezes the countdown by taking the playback time elapsed since keepTimePos off the delay.
     * Example: delay 30000, keepTimePos 100000, position 112000 leaves 18000.
     */
    public void onPause() {
        MediaLog.info("QT_PlayerDanmakuModel", "onPause isRequesting = " + isRequesting + " NEXT_REQUEST_DELAYED_TIME = "
                + nextRequestDelay);
        if (isRequesting) {
            return;
        }
        if (state == 2) return;
        state = 2;
        handler.removeCallbacks(requestTask);
        long currTime = ((DanmakuController) host).getCurrPos();
        nextRequestDelay = nextRequestDelay - (currTime - keepTimePos);
        MediaLog.info("QT_PlayerDanmakuModel", "onPause currTime = " + currTime + " startKeepTimePos = " + keepTimePos
                + " NEXT_REQUEST_DELAYED_TIME = " + nextRequestDelay);
    }

    /**
     * Restarts the countdown from the current position and posts the request after the remaining
     * delay.
     */
    public void onResume() {
        MediaLog.info("QT_PlayerDanmakuModel", "onResume isRequesting = " + isRequesting + " NEXT_REQUEST_DELAYED_TIME = "
                + nextRequestDelay);
        if (isRequesting) {
            return;
        }
        if (state == 1) return;
        state = 1;
        // A delay that went negative or exceeds the maximum is reset to the maximum; with the
        // default interval, -4000 becomes 30000.
        if (nextRequestDelay > maxRequestDelay || nextRequestDelay < 0) {
            nextRequestDelay = maxRequestDelay;
        }
        handler.removeCallbacks(requestTask);
        // Incrementing here makes the posted request use the half-interval offset.
        requestCount++;
        keepTimePos = ((DanmakuController) host).getCurrPos();
        handler.postDelayed(requestTask, nextRequestDelay);
        MediaLog.info("QT_PlayerDanmakuModel", "onResume NEXT_REQUEST_DELAYED_TIME = " + nextRequestDelay
                + " startKeepTimePos = " + keepTimePos);
    }

    /**
     * Cancels any queued request and returns the model to state 0.
     */
    public void onStop() {
        MediaLog.info("QT_PlayerDanmakuModel", "onStop");
        if (handler != null) {
            handler.removeCallbacks(requestTask);
        }

        reset();
    }

}
