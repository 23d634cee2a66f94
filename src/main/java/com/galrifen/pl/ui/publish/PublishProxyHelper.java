/*
 * Contract for the proxy and download side of the player: view setup and teardown inside a
 * ViewGroup, binding a PlayerUIEntity, per-entity support checks, a URL check, and building a
 * local proxy URL for an entity.
 */
package com.galrifen.pl.ui.publish;

import android.view.ViewGroup;

import com.galrifen.pl.ui.PlayerUIEntity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface PublishProxyHelper {
    void onInflaterView(String lang, ViewGroup viewGroup, Function1<? super Boolean, Unit> resultCallback,
            Function1<? super Boolean, Unit> stateCallback);

    void onDestroyView(ViewGroup viewGroup);

    void onBindView(PlayerUIEntity playerEntity);

    boolean isSupportDownload(PlayerUIEntity entity);

    boolean isSupportLocalProxy(PlayerUIEntity entity);

    boolean isDownloadSdkProxyUrl(String url);

    String generateLocalProxyUrl(PlayerUIEntity entity);
}
