/*
 * Connects the danmaku input panel, the player and a DanmakuModel. onClick shows or hides the
 * overlay and starts or stops the model, pauses the model when input opens, or sends a typed
 * message. startModel either resets the model and posts its request at once or, when its first
 * check fails, fetches the full list with a long cache. Received pages become TextMeasurer items
 * handed to the view's draw task, and onSeek moves the shared danmaku clock and restarts loading
 * from the new position.
 */
package com.galrifen.pl.danmaku;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.veltetor.videoplaymd.R;
import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.bpl.danmaku.controller.DanmakuDrawTask;
import com.galrifen.bpl.danmaku.controller.DanmakuRenderer;
import com.galrifen.bpl.danmaku.model.TextMeasurer;
import com.galrifen.bpl.danmaku.utils.DanmakuClock;
import com.galrifen.bpl.danmaku.view.ZGDanmakuView;
import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.base.utils.CommonUtils;
import com.galrifen.feature.base.publish.PublishHostLocator;
import com.galrifen.nw.NetworkParams;
import com.galrifen.network.okhttp.CachedRequest.RequestConfig;
import com.galrifen.pl.host.HostInfo;
import com.galrifen.pl.net.IdentityPublisher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DanmakuController implements DanmakuPlayer, SeekAware {

    public final String tag = DanmakuController.class.getSimpleName();
    public MediaPlayerCore player;
    public DanmakuInputPanel view;
    public DanmakuModel model;
    public Context context;
    public String movieId;
    /**
     * Set by the fallback branch of startModel; while set, onSeek refetches the full list instead
     * of restarting the model, and the input button does not pause the model.
     */
    public boolean pendingCache = false;
    /**
     * Counts fallback fetches from startModel plus seeks made while pendingCache is set; onSeek
     * skips its fetch when the count is exactly 1.
     */
    public int cacheCount = 0;
    /**
     * Static, so toggling it in one controller affects every controller; startModel and onSeek
     * stop early while it is false.
     */
    public static boolean enabled = true;

    /**
     * Per-instance overlay visibility, flipped together with enabled by the gw and h0 buttons.
     */
    public boolean danmakuVisible = false;
    public PlayerCallback callback;

    /**
     * Restarts loading from the current playback position: the model is cleared, its resume point
     * set, its request posted at once and its state set to 1.
     */
    public final void startModel() {
        MediaLog.info(tag, "onStartModel");

        if (!enabled) {
            return;
        }

        if (com.google.android.material.internal.c.isNetworkConnected(context)) {
            // Clearing the flag here sends later seeks back to windowed requests.
            pendingCache = false;
            if (model != null) {
                MediaLog.info("QT_PlayerDanmakuModel", "onStart");
                model.reset();
                model.cachedResponse = null;
                model.keepTimePos = ((DanmakuController) model.host).getCurrPos();
                DanmakuModel.handler.post(model.requestTask);
                model.state = 1;
            }
        } else {
            pendingCache = true;
            DanmakuModel.cacheAllDanmaku(movieId, DanmakuController.this);
            cacheCount++;
        }
    }

    /**
     * Reads the message from the EditText R.id.gr in the Activity that context must be, and posts
     * it only when model and player both exist and the trimmed text is not empty.
     */
    public final void sendDanmaku(View v) {
        EditText danmakuInput = (EditText) ((Activity)context).findViewById(R.id.gr);
        if (model != null) {

            if (player != null) {
                String msg = danmakuInput.getText().toString().trim();
                if (!TextUtils.isEmpty(msg)) {
                    // Example: a 60-character message is sent as its first 50 characters.
                    if (msg.length() > 50) {
                        msg = msg.substring(0, 50);
                    }
                    long currpos = player.getCurrentPosition();
                    MediaLog.info("QT_PlayerDanmakuModel", "sendDanmakuData msg = " + msg + " currPos = "
                            + currpos);
                    String us = model.movieId;
                    String pos = String.valueOf(currpos);
                    // The role parameter is always "0", and offset_time is the player position
                    // read just above.
                    String color = String.valueOf(0);
                    String ct = model.checkType;

                    DanmakuSendCallback mCallback = new DanmakuSendCallback(model, msg);
                    RequestConfig<String> config = new RequestConfig<>();
                    HostInfo hostInfo = com.didiglobal.booster.instrument.c.r0(HostInfo.class);
                    config.host = hostInfo.getTitle();
                    config.method = 2;
                    config.callback = mCallback;
                    config.sign = false;
                    Map<String, String> params = NetworkParams.getCommonParams();
                    params.put("msg", msg);
                    params.put("username", hostInfo.getSubtitle());
                    params.put("movie_id", us);
                    params.put("offset_time", pos);
                    params.put("role", color);
                    params.put("checktype", ct);
                    config.params = params;
                    config.cachePolicy = CommonUtils.createHttpClientConfig();
                    new IdentityPublisher(config).execute();
                    // The danmaku_send event is built only when a message was actually posted.
                    PublishHostLocator.getHostBuilder("danmaku_send")
                            .put("type", "start")
                            .put("content", msg)
                            .build();
                }
            }
        }
        // The panel gets the click whether or not a message was sent.
        if (view != null) {
            view.onClick(v);
        }
    }

    public long getCurrPos() {
        MediaLog.info(tag, "getCurrPos");
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Each entry becomes an item shown for 5000 ms from its time; nothing happens when the panel,
     * its danmaku view or the entry map is missing or empty. Items come out in HashMap iteration
     * order.
     */
    public void onDanmakuDataReceived(DanmakuPage res) {
        MediaLog.info(tag, "getDanmakuData");
        if (view != null) {
            MediaLog.info(view.tag, "setData");
            HashMap<String, DanmakuEntry> entries = res.entries;
            if (entries != null && !entries.isEmpty() && view.danmakuView != null) {
                ArrayList<TextMeasurer> list = new ArrayList<>();
                for (Map.Entry<String, DanmakuEntry> entry : res.entries.entrySet()) {
                    DanmakuEntry value = entry.getValue();
                    int type = value.type;
                    int color;
                    // Type 3 gets its own fixed color; every other type is drawn with -1, opaque
                    // white as an ARGB int.
                    if (type != 3) {
                        color = -1;
                    } else {
                        color = -12788240;
                    }
                    try {
                        // An id that does not parse as a long throws NumberFormatException, which
                        // is caught, so that entry is skipped and the rest are still added.
                        long id = Long.valueOf(value.id);
                        TextMeasurer item;
                        // type 5 entries are drawn with icons and padding
                        if (type == 5) {
                            // Inside this branch type is 5, so these resolve to the n8 icon and n7
                            // background.
                            int iconRes = type != 5 ? 0 : R.drawable.n8;
                            int backgroundRes = type != 5 ? 0 : R.drawable.n7;
                            String content = value.content;
                            long time = value.time;
                            item = new TextMeasurer(id, content);
                            item.iconRes = iconRes;
                            item.iconWidth = 60.0F;
                            item.iconHeight = 60.0F;
                            item.setTextSize(18.0F);
                            if (item.paint == null) {
                                item.initPaint();
                            }
                            item.paint.setColor(color);
                            item.startTime = time;
                            item.endTime = time + 5000L;
                            item.backgroundRes = backgroundRes;
                            item.marginLeft = 0.0F;
                            item.marginTop = 0.0F;
                            item.marginRight = 5.0F;
                            item.paddingLeft = 4.0F;
                            item.paddingTop = 4.0F;
                            item.paddingRight = 4.0F;
                            item.clickable = false;
                            item.decorated = true;
                            Context itemContext = item.context;
                            // minWidth is set only when the item has a context.
                            if (itemContext != null) {
                                item.minWidth = com.google.android.material.internal.c.dpToPx(itemContext, 100.0F);
                            }
                        } else {
                            String content = value.content;
                            long time = value.time;
                            item = new TextMeasurer(id, content);
                            item.startTime = time;
                            item.endTime = time + 5000L;
                            item.setTextSize(18.0F);
                            if (item.paint == null) {
                                item.initPaint();
                            }
                            item.paint.setColor(color);
                        }
                        list.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ZGDanmakuView danmakuView = view.danmakuView;
                // Items are added only when some entry converted, but the view is started whenever
                // the map was non-empty.
                if (!list.isEmpty()) {
                    DanmakuDrawTask drawTask = ((DanmakuRenderer) danmakuView.controller).drawThread;
                    list.size();
                    drawTask.pool.addDanmakus(list);
                }
                view.danmakuView.start(view.player.getCurrentPosition());
            }
        }

    }

    /**
     * Dispatches the panel buttons by view id: gw toggles the overlay, h0 only hides it, gx opens
     * input and gu sends.
     */
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.gw) {
            if (!danmakuVisible) {
                if (view != null) {
                    view.onStart();
                }
            } else {
                if (view != null) {
                    view.onStop();
                }
            }
            danmakuVisible = !danmakuVisible;
            // enabled is flipped before it is checked, so turning the overlay on restarts loading
            // through startModel and turning it off stops and resets the model.
            enabled = !enabled;
            if (enabled) {
                startModel();
            } else if (model != null) {
                model.onStop();
            }
            PublishHostLocator.getHostBuilder("danmaku_open")
                    .put("type", String.valueOf(danmakuVisible))
                    .build();
        } else if (i == R.id.h0) {
            // This button only hides: when the overlay is already hidden it returns before
            // touching either flag.
            if (!danmakuVisible) {
                return;
            }
            if (view != null) {
                view.onStop();
            }
            danmakuVisible = !danmakuVisible;
            enabled = !enabled;
            if (!enabled) {
                if (model != null) {
                    model.onStop();
                }
            }
            PublishHostLocator.getHostBuilder("danmaku_open")
                    .put("type", String.valueOf(danmakuVisible))
                    .build();
        } else if (i == R.id.gx) {
            if (player == null) {
                return;
            }
            // The model's request countdown is paused only when getCurrState() returns 3 and
            // pendingCache is not set.
            if (player.getCurrState() == 3) {
                if (model != null && !pendingCache) {
                    model.onPause();
                }
            }
            if (view != null) {
                view.onClick(v);
            }
            PublishHostLocator.getHostBuilder("danmaku_input")
                    .put("type", "input")
                    .build();

        } else if (i == R.id.gu) {
            sendDanmaku(v);

        }
    }

    /**
     * Moves the danmaku timeline to msec and restarts loading from there; the view part runs even
     * while danmaku is disabled.
     */
    public void onSeek(int msec, boolean fromUser) {
        MediaLog.info(tag, "onSeek");
        if (view != null) {
            MediaLog.info(view.tag, "onSeek");
            ZGDanmakuView danmakuView = view.danmakuView;
            if (danmakuView != null) {
                long seekPos = msec;
                DanmakuDrawTask drawTask = ((DanmakuRenderer) danmakuView.controller).drawThread;
                DanmakuClock clock = DanmakuClock.getInstance();
                synchronized (clock) {
                    clock.currentTime = seekPos;
                }
                DanmakuDrawTask renderer = drawTask;
                synchronized (renderer) {
                    renderer.timeReset = true;
                    renderer.slots.clear();
                }
            }
        }
        if (!enabled) {
            return;
        }
        if (pendingCache) {
            MediaLog.info(tag, "onSeek gtDanmakuCacheCount = " + cacheCount);
            // Example: after the fallback in startModel cacheCount is 1, so the first seek skips a
            // fetch and makes it 2; every later seek fetches again.
            if (cacheCount!=1) {
                DanmakuModel.cacheAllDanmaku(movieId, DanmakuController.this);
            }
            cacheCount++;

        } else {
            if (model != null) {
                MediaLog.info("QT_PlayerDanmakuModel", "onSeek mesc = " + msec);
                Handler handler = DanmakuModel.handler;
                if (handler != null) {
                    // The queued request is cancelled before the model is reset and reposted, so
                    // this path leaves one request pending.
                    handler.removeCallbacks(model.requestTask);
                }
                // The state is read before reset sets it to 0, so a paused model (2) stays paused
                // and any other state becomes 1.
                int mLastState = model.state;
                model.reset();
                model.cachedResponse = null;
                model.keepTimePos = msec;
                MediaLog.info("QT_PlayerDanmakuModel", "onSeek startKeepTimePos = " + model.keepTimePos);
                // After reset requestCount is 0, so this request runs 200 ms later and asks for
                // the window starting at the playback position at that moment.
                DanmakuModel.handler.postDelayed(model.requestTask, 200);
                if (mLastState != 2) {
                    model.state = 1;
                } else {
                    model.state = 2;
                }
            }
        }
    }

}
