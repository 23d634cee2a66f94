/*
 * Contract for starting a publish from DownloadInfo, with a callback that receives open and share
 * requests for a package path.
 */
package com.galrifen.up.publish.option;

import android.content.Context;

import com.galrifen.up.bean.DownloadInfo;

public interface PublishActionHandler {

    public interface PublishActionCallback {
        void onOpen(Context context, String packagePath);

        void onShare(Context context, String packagePath);
    }

    void setCallback(PublishActionCallback callback);

    void startPublish(Context context, DownloadInfo info);
}
