/*
 * Shared static state for the on-disk media cache: the constructor points cacheDir at EXO_CACHE
 * under the app cache directory, and ExoMediaSource creates and stores cache.
 */
package com.galrifen.bpl.local.exo;

import android.content.Context;

import com.google.android.exoplayer2.upstream.cache.Cache;

import java.io.File;

public class CacheHolder {

    public static final String TAG = "q";

    public static File cacheDir;

    public static Cache cache = null;

    public static CacheHolder instance;

    public CacheHolder(Context context) {
        if (context != null) {
            String cachePath = context.getApplicationContext().getCacheDir().getAbsolutePath();
            cacheDir = new File(cachePath, "EXO_CACHE");
        }
    }
}
