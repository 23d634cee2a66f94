/*
 * Methods taking a Continuation are Kotlin suspend functions: from Java they return the result or
 * COROUTINE_SUSPENDED. getCachedUrl, getFileSize and isLocal return directly; copyFileToDir
 * reports progress via a two-Long callback.
 */
package com.galrifen.feature.xscoped.fas.api;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public interface FasApi {

    String getCachedUrl(String oss_key);

    Object rename(String videoId, String oss_key, Continuation<? super String> continuation);

    Object delete(String token, Continuation<? super Boolean> continuation);

    long getFileSize(String path);

    boolean isLocal(String videoPath);

    Object copyFileToDir(String filePath, String token, String oss_key, Function2<? super Long, ? super Long, Unit> onProgressListener, Continuation<? super String> continuation);
}
