/*
 * Builds the data-source factory chain for playback, optionally through one process-wide
 * least-recently-used SimpleCache, and acts as a PlaybackHost. createDataSourceFactory lazily
 * creates the CacheHolder and its Cache under locks, then wraps the network factory from
 * createHttpFactory; if caching is off or the cache folder is locked, the plain network factory is
 * returned. Index queries such as getRotation, getSampleCount, getTotalDuration and getBitrateLong
 * read encryptIndex and give 0 until it is set. Most other host calls go to delegate and give
 * null, 0 or false without one. Error, stop and size events reach the player callback through the
 * delegate chain, but only while trackListener is set.
 */
package com.galrifen.bpl.local.exo;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Log;
import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.bpl.PlayerListener;
import com.galrifen.bpl.StateProvider;
import com.galrifen.bpl.common.FormatMetadata;
import com.galrifen.bpl.common.PlaybackHost;
import com.galrifen.bpl.common.PlaybackHostHelper;
import com.galrifen.bpl.common.TrackMetadata;
import com.galrifen.bpl.common.listener.OnEventListener;
import com.galrifen.bpl.local.NativeMediaPlayer;
import com.galrifen.bpl.local.PlayerApi;
import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.library.encrypt.decryption.DataSourceUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ExoMediaSource implements PlaybackHost, OnEventListener, ExoMarker {
    public Context context;
    /**
     * While null, the index-based getters return 0 and isInitialized returns false.
     */
    public EncryptIndex encryptIndex;
    /**
     * Set to true by seekToSource when the source ends in a matching marker; nothing in this class
     * clears it.
     */
    public boolean encryptReady;
    public DefaultHttpDataSourceFactory httpFactory;
    public ExtractorHolder extractorHolder;
    /**
     * Most host calls are forwarded here; with no delegate they do nothing or return null, 0 or
     * false.
     */
    public PlaybackHost delegate;
    /**
     * When set to a scheme that the file-scheme check rejects, seekToSource returns false before
     * any marker test.
     */
    public Uri uri;
    public int encryptMode;
    /**
     * Only checked for null: it gates the error, stop and size callbacks, which are then sent
     * through the delegate rather than through this listener.
     */
    public PlayerApi.OnBufferingListener trackListener;
    public PlayerApi.OnInfoListener localListener;
    public int seekTarget;

    public ExoMediaSource(Context context) {
        this.context = context;
    }

    @Override
    public void setWindow(long moovSize, long available) {
        MediaLog.debug("ExoMediaSource", "onMoovReaded moovSize=" + moovSize + "--available=" + available);
        if (delegate != null) {
            delegate.setWindow(moovSize, available);
        }
    }

    /**
     * Each call replaces httpFactory. A caller-supplied User-Agent header overrides the built-in
     * one; connect and read timeouts are both 8000 ms, and cross-protocol redirects are allowed.
     */
    public DataSource.Factory createHttpFactory(Context context, Map<String, String> mHeader) {
        String ua;
        if (mHeader == null || mHeader.isEmpty() || !mHeader.containsKey("User-Agent")) {
            ua = "Mozilla/5.0 (Linux; Android 6.0.1; SM-J700F Build/MMB29K; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/86.0.4240.75 Mobile Safari/537.36";
        } else {
            ua = mHeader.get("User-Agent");
        }
        httpFactory = new DefaultHttpDataSourceFactory(ua, null,
                8000, 8000, true);

        // Every caller header, User-Agent included, also becomes a default request property, so it
        // is sent with each request.
        if (mHeader != null && !mHeader.isEmpty()) {
            HttpDataSource.RequestProperties properties = httpFactory.getDefaultRequestProperties();
            properties.set(mHeader);
        }
        // The network factory is wrapped by this package's DefaultDataSourceFactory, with this
        // object registered as its transfer listener.
        DefaultDataSourceFactory cacheFactory = new DefaultDataSourceFactory(context, httpFactory);
        cacheFactory.transferListener = this;
        return cacheFactory;
    }

    /**
     * The first caching call needs a non-null context, because the CacheHolder constructor is the
     * only place that sets cacheDir, and cacheDir is used just below.
     */
    public final DataSource.Factory createDataSourceFactory(Context context, boolean canCache, Map<String, String> mHeader) {
        if (canCache) {
            // Created lazily on the first caching call and checked again under the class lock, so
            // concurrent first calls do not each build one.
            if (CacheHolder.instance == null) {
                synchronized (CacheHolder.class) {
                    if (CacheHolder.instance == null) {
                        CacheHolder.instance = new CacheHolder(context);
                    }
                }
            }
            Cache cache;
            // The shared cache is built at most once while this lock is held; later calls reuse
            // it.
            synchronized (CacheHolder.instance) {
                if (CacheHolder.cache == null) {
                    File cacheDir = CacheHolder.cacheDir;
                    boolean locked;
                    // If the folder is already in use by a SimpleCache, cache stays null and this
                    // call falls back to the uncached factory; a later call tries again.
                    locked = SimpleCache.isCacheFolderLocked(cacheDir.getAbsoluteFile());
                    if (!locked) {
                        long totalSize;
                        long availableMemory = com.google.android.material.internal.c.getAvailableInternalStorageMb();

                        Log.d(CacheHolder.TAG, "availableMemory =" + availableMemory + " MB");
                        // availableMemory is treated as megabytes and turned into bytes, e.g. 500
                        // becomes 524,288,000.
                        float availableBlock = availableMemory * 1024 * 1024;
                        // at most 256 MB, otherwise a tenth of the available memory
                        if (availableBlock > 1024 * 1024 * 1024) {
                            totalSize = 256 * 1024 * 1024;
                        } else {
                            // A tenth of the bytes: 500 MB available gives a 52,428,800-byte
                            // limit, and exactly 1,024 MB gives about 107 MB, while anything above
                            // that jumps to the fixed 256 MB.
                            totalSize = (long) (availableBlock * (float) 0.1);
                        }
                        Log.d(CacheHolder.TAG, "cacheMemory=" + totalSize);

                        CacheHolder.cache = new SimpleCache(CacheHolder.cacheDir,
                                new LeastRecentlyUsedCacheEvictor(totalSize));
                    }
                }
                cache = CacheHolder.cache;
            }
            // Null here means the folder was locked, so the uncached path below is used.
            if (cache != null) {
                return new CacheDataSourceFactory(cache, createHttpFactory(context, mHeader), 2);
            }
        }
        return createHttpFactory(context, mHeader);
    }

    public Extractor[] getExtractors() {
        if (extractorHolder != null) {
            return extractorHolder.extractors;
        }
        return null;
    }

    @Override
    public int getRotation() {
        // Returns the index's encrypted video length, not an angle.
        if (encryptIndex != null) {
            int addEncrySize = encryptIndex.getEncryptVideoLen();
            return addEncrySize;
        }
        return 0;
    }

    @Override
    public int getSampleCount() {
        // Zero or negative audio lengths are reported as 0.
        if (encryptIndex != null && encryptIndex.getAudioAddLen() > 0) {
            int addEncrySize = encryptIndex.getAudioAddLen();
            return addEncrySize;
        }
        return 0;
    }

    @Override
    public long getTotalDuration() {
        //这里返回的是MP原始视频的长度
        if (encryptIndex != null) {
            long addEncrySize = encryptIndex.getVideoLen();
            return addEncrySize;
        }
        return 0;
    }

    @Override
    public long getBitrateLong() {
        if (encryptIndex != null) {
            // Packs the low byte of each value: the version goes in bits 0–7, the type in bits
            // 8–15 and the key in bits 16–23; type 1, version 2 and key 3 give 0x030102 = 196,866.
            long value = ((encryptIndex.getType() & 0xffL) << 8) | (encryptIndex.getEncryptVersion() & 0xffL) | (encryptIndex.getKey() & 0xffL) << 16;
            return value;
        }
        return 0;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public boolean isInitialized() {
        return encryptIndex != null;
    }

    @Override
    public boolean hasAudio() {
        return PlaybackHostHelper.isOffline(this);
    }

    @Override
    public boolean isReady() {
        return delegate != null && delegate.isReady();
    }

    @Override
    public void flushHeader() {
        if (delegate != null) {
            delegate.flushHeader();
        }
    }

    @Override
    public void resetHost() {
        PlaybackHostHelper.clearBuffer(this);
    }

    @Override
    public boolean isActive() {
        return delegate != null && delegate.isActive();
    }

    @Override
    public boolean isBuffering() {
        return PlaybackHostHelper.isSeekingBuffered(this);
    }

    @Override
    public boolean isClosed() {
        return delegate != null && delegate.isClosed();
    }

    @Override
    public List<FormatMetadata> getFormats() throws Exception {
        return delegate != null ? delegate.getFormats() : null;
    }

    @Override
    public int getAudioRate() {
        return delegate != null ? delegate.getAudioRate() : 0;
    }

    @Override
    public int getIndexMode() {
        return delegate != null ? delegate.getIndexMode() : 0;
    }

    @Override
    public int getChannelCount() {
        return delegate != null ? delegate.getChannelCount() : 0;
    }

    @Override
    public List<TrackMetadata> getTracks() throws Exception {
        return delegate != null ? delegate.getTracks() : null;
    }

    @Override
    public void setTracks(List<TrackMetadata> tracks) {
        if (delegate != null) {
            delegate.setTracks(tracks);
        }
    }

    @Override
    public void setCodecError(String err) {
        if (delegate != null) {
            delegate.setCodecError(err);
        }
    }

    @Override
    public void setErrorSource(String err) {
        //回调出去
        if (trackListener != null) {
            // Reaches the callback by casting delegate to ExoMediaPlayer, its params.listener to
            // NativeMediaPlayer and mPlayerCore to MediaPlayerCore, so once trackListener is set,
            // delegate must be such a player or this throws.
            StateProvider stateProvider = ((NativeMediaPlayer) ((ExoMediaPlayer) delegate).params.listener).mPlayerCore;
            if (stateProvider != null) {
                PlayerListener playerListener = ((MediaPlayerCore) stateProvider).playerCallback;
                if (playerListener != null) {
                    playerListener.onSourceError(err);
                }
            }
        }
    }

    @Override
    public void setSource(String source) {
        if (delegate != null) {
            delegate.setSource(source);
        }
    }

    @Override
    public Object readFrame(int bytesPerPixel, int pack, boolean parseCc) throws Exception {
        return delegate != null ? delegate.readFrame(bytesPerPixel, pack, parseCc) : null;
    }

    @Override
    public String readStatus() throws Exception {
        return delegate != null ? delegate.readStatus() : null;
    }

    @Override
    public String readHeader() throws Exception {
        return delegate != null ? delegate.readHeader() : null;
    }

    /**
     * The delegate's answer is ignored; the result only tells whether the source carries the
     * marker.
     */
    @Override
    public boolean seekToSource(String source, long position) {
        if (delegate != null) {
            delegate.seekToSource(source, position);
        }
        // When uri is set and c.isFileScheme returns false for its scheme, this returns false after the
        // delegate has already been called.
        if (uri != null && !com.google.android.material.internal.c.isFileScheme(uri.getScheme())) {
            return false;
        }
        // Needs more than 12 characters: a 20-character source tests characters 8 to 19, and a
        // 12-character source is never tested and returns false.
        if (source != null && source.length() > 12) {
            String marker = source.substring(source.length() - 12);
            if (DataSourceUtils.matchesMarker(marker)) {
                encryptReady = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public void finishHost() {
        if (trackListener != null) {
            // Same callback path as setErrorSource, ending in onStop.
            StateProvider stateProvider = ((NativeMediaPlayer) ((ExoMediaPlayer) delegate).params.listener).mPlayerCore;
            if (stateProvider != null) {
                PlayerListener playerListener = ((MediaPlayerCore) stateProvider).playerCallback;
                if (playerListener != null) {
                    playerListener.onStop();
                }
            }
        }

    }

    @Override
    public void setSize(int width, int height) {
        if (trackListener != null) {
            // Same callback path as setErrorSource, passing the new width and height.
            StateProvider stateProvider = ((NativeMediaPlayer) ((ExoMediaPlayer) delegate).params.listener).mPlayerCore;
            if (stateProvider != null) {
                PlayerListener playerListener = ((MediaPlayerCore) stateProvider).playerCallback;
                if (playerListener != null) {
                    playerListener.onSizeChange(width, height);
                }
            }
        }

    }

    /**
     * Same marker test as seekToSource, but with no uri check and no change to encryptReady.
     */
    @Override
    public boolean containsSource(String path) {
        return path != null && path.length() > 12
                && DataSourceUtils.matchesMarker(path.substring(path.length() - 12));
    }

    @Override
    public boolean hasVideo() {
        return delegate != null && delegate.hasVideo();
    }

    @Override
    public void clearState() {
        PlaybackHostHelper.flushBuffer(this);
    }

    @Override
    public int getVideoRate() {
        // Returns encryptMode as it stands; this class never assigns it.
        return encryptMode;
    }
}
