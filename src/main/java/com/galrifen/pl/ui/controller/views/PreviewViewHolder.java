/*
 * Drives a small preview in a rounded TextureView through the host player manager's preview
 * handler. The constructor inflates a placeholder stub and wires the texture and a main-looper
 * handler. showInfo shows the title and detail text and sends a position. prepareAndPlay only
 * proceeds once four conditions all hold: enabled, a host, a ready surface, and not already
 * playing. It is therefore called from both showInfo and onSurfaceTextureAvailable, and whichever
 * runs with everything ready does the work. stopPlayback runs on surface loss or on a -1 message;
 * it hides the views and clears the playing flag.
 */
package com.galrifen.pl.ui.controller.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.TextureView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.appcompat.widget.ViewStubCompat;

import com.veltetor.videoplaymd.R;
import com.galrifen.bpl.Player;
import com.galrifen.bpl.local.NativeMediaPlayer;
import com.galrifen.bpl.local.PlayerApi;
import com.galrifen.bpl.local.exo.ExoMediaPlayer;
import com.galrifen.bpl.preview.FrameExtractor;
import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.pl.publish.MediaPlayerManager;
import com.galrifen.pl.publish.PlayerManagerParams;
import com.galrifen.player.server.LocalHttpServer;
import com.galrifen.pl.ui.LocalMediaPlayerWrapper;
import com.galrifen.pl.ui.ui.UiCallback;

public class PreviewViewHolder implements TextureView.SurfaceTextureListener {
    /**
     * Gate for the player side of this class. When false, showInfo only shows text, and
     * prepareAndPlay and stopPlayback leave the player manager alone.
     */
    public boolean enabled;
    /**
     * Must be a LocalMediaPlayerWrapper whenever it is non-null, because showInfo, prepareAndPlay
     * and stopPlayback cast it without a check.
     */
    public UiCallback host;
    public TextView titleView;
    public TextView detailView;
    public TextureView textureView;
    public Handler handler;
    public View placeholder;
    public View root;
    /**
     * True from a started prepareAndPlay until the next stopPlayback. It stops prepareAndPlay from
     * running twice and stopPlayback from sending message 7 twice.
     */
    public boolean playing;
    /**
     * Set when the TextureView reports its surface; prepareAndPlay waits for it.
     */
    public boolean surfaceReady;

    public PreviewViewHolder(View view) {
        root = view;
        // The placeholder comes from stub R.id.ae1 and is inflated with whichever stub class the
        // layout uses. Any other view type leaves placeholder null.
        if (placeholder == null) {
            View stub = root.findViewById(R.id.ae1);
            if (stub instanceof ViewStub) {
                placeholder = ((ViewStub) stub).inflate();
            } else if (stub instanceof ViewStubCompat) {
                placeholder = ((ViewStubCompat) stub).inflate();
            }
        }
        this.textureView = view.findViewById(R.id.adf);
        // Kept GONE until showInfo has an enabled host to feed it. This class is registered as the
        // surface listener, so it learns when the surface is ready.
        this.textureView.setVisibility(View.GONE);
        this.textureView.setSurfaceTextureListener(this);
        this.titleView = view.findViewById(R.id.adg);
        this.detailView = view.findViewById(R.id.adh);
        handler = new PreviewHandler();
        // Rounded clipping uses outline APIs added in Lollipop. The corner radius is 4 dp
        // converted to pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textureView.setClipToOutline(true);
            int dpToPx = dpToPx(textureView.getContext(), 4.0f);
            textureView.setOutlineProvider(new RoundRectOutlineProvider(this, dpToPx));
        }
    }

    // Stops the preview when a message with what == -1 arrives
    public class PreviewHandler extends Handler {

        public PreviewHandler() {
            // Uses the main looper because handleMessage calls stopPlayback, which changes view
            // visibility and so must run on the UI thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == -1) {
                PreviewViewHolder.this.stopPlayback();
            }
            super.handleMessage(message);
        }
    }

    /**
     * Shows the placeholder and the texts, with the detail wrapped in brackets: for example, 00:42
     * becomes [00:42]. Only when enabled with a host does it also show the texture, send the
     * scaled position as message 4 to an existing preview handler, and try prepareAndPlay.
     */
    public void showInfo(long currentPosMillis, String title, String detail) {
        placeholder.setVisibility(View.VISIBLE);
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        if (detailView != null) {
            detailView.setVisibility(View.VISIBLE);
            detailView.setText("[" + detail + "]");
        }
        if (enabled) {
            if (host != null) {
                textureView.setVisibility(View.VISIBLE);
                MediaPlayerManager playerManager = ((LocalMediaPlayerWrapper) host).playerManager;
                if (playerManager != null) {
                    // Scales the input by 1000 before sending; for example, 1500 becomes 1500000.
                    long position = currentPosMillis * 1000L;
                    com.galrifen.bpl.preview.PreviewHandler extractor = playerManager.preview;
                    if (extractor != null) {
                        extractor.workerHandler.obtainMessage(4, Long.valueOf(position)).sendToTarget();
                    }
                }
            }
            // Runs even when host is null; its own checks then make it return at once.
            prepareAndPlay();
        }
    }

    /**
     * Ignored when disabled or when no placeholder was inflated.
     */
    public void setOverlayVisibility(int overlayVisibility) {
        if (enabled && placeholder != null) {
            placeholder.setVisibility(overlayVisibility);
        }
    }

    /**
     * Needs the host's player manager with both a player and params. The first time, it builds
     * that manager's preview handler around this class's handler and sets up the source. On every
     * run, it sends the texture as message 3 and then message 1.
     */
    public void prepareAndPlay() {
        if (enabled && host != null && surfaceReady && !playing) {
            // Set before any work, so a later call returns early; for example, the surface
            // callback arriving after showInfo.
            playing = true;
            TextureView texture = textureView;
            Handler callbackHandler = handler;
            LocalMediaPlayerWrapper wrapper = (LocalMediaPlayerWrapper) host;
            if (texture != null && callbackHandler != null) {
                MediaPlayerManager playerManager = wrapper.playerManager;
                if (playerManager != null && playerManager.player != null && playerManager.params != null) {
                    // The preview handler lives on the player manager and is built once. Later
                    // calls reuse it and skip the source setup, sending only messages 3 and 1.
                    if (playerManager.preview == null) {
                        com.galrifen.bpl.preview.PreviewHandler extractor = playerManager.preview = new com.galrifen.bpl.preview.PreviewHandler(callbackHandler);
                        Object format = playerManager.player.getFormat();
                        // The main player's current format goes out as message 5 before the source
                        // path is set.
                        extractor.workerHandler.obtainMessage(5, format).sendToTarget();
                        String proxyUrl;
                        if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isEncryptedVideo(playerManager.params.urls[0], playerManager.context)) {
                            Player player = playerManager.player.player;
                            if (player != null && player instanceof NativeMediaPlayer) {
                                PlayerApi engine = ((NativeMediaPlayer) player).mPlayer;
                                if (engine != null && engine instanceof ExoMediaPlayer) {
                                    ExoMediaPlayer exoPlayer = (ExoMediaPlayer) engine;
                                }
                            }
                            // A proxy URL is built only when isEncryptedVideo accepts the first
                            // URL and either the device is below Android M or FrameExtractor's
                            // check returns true; that branch also starts the local HTTP server.
                            // Every other case stores an empty string.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || FrameExtractor.needsVivoWorkaround()) {
                                proxyUrl = com.didiglobal.booster.instrument.sharedpreferences.io.b.getDecryptUrl(playerManager.params.urls[0], false);
                                ThreadLocal<LocalHttpServer.StreamHolder> serverState = LocalHttpServer.streams;
                                ((LocalHttpServer.InstanceHolder) null).INSTANCE.start();
                                MediaLog.info("QT_MediaPlayerManager", "start LocalHttpServerProxy...");
                            } else {
                                proxyUrl = "";
                            }
                        } else {
                            proxyUrl = "";
                        }
                        com.galrifen.bpl.preview.PreviewHandler frameExtractor = playerManager.preview;
                        PlayerManagerParams.PlayerConfig source = playerManager.params;
                        String path = source.urls[0];
                        EncryptIndex index = com.didiglobal.booster.instrument.sharedpreferences.io.b.getEncryptIndex(source,
                                playerManager.context, true);
                        // Both fields are set before message 6 with the first URL is queued. Only
                        // urls[0] is used, so an empty urls array throws.
                        frameExtractor.dataSourcePath = proxyUrl;
                        frameExtractor.encryptIndex = index;
                        frameExtractor.workerHandler.obtainMessage(6, path).sendToTarget();
                        MediaLog.info("QT_MediaPlayerManager", "videoFormat=" + playerManager.player.getFormat());
                    }
                    // Message 3 with the texture is queued before message 1 on the same handler,
                    // so the handler receives them in that order.
                    playerManager.preview.workerHandler.obtainMessage(3, texture).sendToTarget();
                    playerManager.preview.workerHandler.obtainMessage(1).sendToTarget();
                }
            }
        }
    }

    /**
     * Always hides the title and detail. The texture and the player side change only when enabled
     * with a host, and message 7 is sent only if playing was true, which this clears, so repeated
     * calls send it once.
     */
    public void stopPlayback() {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        if (detailView != null) {
            detailView.setVisibility(View.GONE);
        }
        if (enabled && host != null) {
            textureView.setVisibility(View.GONE);
            if (playing) {
                playing = false;
                MediaPlayerManager playerManager = ((LocalMediaPlayerWrapper) host).playerManager;
                if (playerManager != null) {
                    com.galrifen.bpl.preview.PreviewHandler extractor = playerManager.preview;
                    if (extractor != null) {
                        extractor.workerHandler.obtainMessage(7).sendToTarget();
                    }
                }
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
        // Marks the surface ready and retries prepareAndPlay, which covers showInfo having run
        // before the surface existed.
        surfaceReady = true;
        prepareAndPlay();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        stopPlayback();
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * Rounds density times dp to the nearest pixel. For example, density 2.75 and 4 dp give 11.0 +
     * 0.5 = 11.5, truncated to 11.
     */
    public final int dpToPx(Context context, float f) {
        return (int) ((context.getResources().getDisplayMetrics().density * f) + 0.5f);
    }
}
