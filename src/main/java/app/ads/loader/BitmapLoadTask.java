/*
 * Loads an ad's images on a background thread, then reports the outcome on the main thread. For
 * non-HTML ads it fetches the first image and an icon, and caches both as a BitmapPair keyed by
 * the request id. It posts a failure notifier only if neither bitmap loads. HTML ads skip image
 * loading. On success it posts the loader's successTask and reports the pull.
 */
package app.ads.loader;

import android.graphics.Bitmap;

import app.model.BitmapPair;
import ad.util.AdReporter;
import ad.util.ImageLoader;

import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.response.Image;
import com.galrifen.player.common.init.CommonUtils;

public final class BitmapLoadTask implements Runnable {
    public final AdLoader2 loader;

    public BitmapLoadTask(AdLoader2 loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        this.loader.adContent.start = System.currentTimeMillis();
        AdContent adContent2 = this.loader.adContent;
        if (adContent2.html == null) {
            Bitmap imgBitmap = null;
            if (!CommonUtils.isListEmpty(this.loader.adContent.image)) {
                imgBitmap = new ImageLoader().loadImage(this.loader.adContent.image.get(0), this.loader.adContent, this.loader.placement);
            }
            Bitmap iconBitmap = null;
            // With no icon object, app_icon is wrapped in an Image fixed at 110 by 110. Unlike the
            // main image, the icon is loaded with a null placement.
            if (this.loader.adContent.icon != null) {
                ImageLoader iv2 = new ImageLoader();
                iconBitmap = iv2.loadImage(this.loader.adContent.icon, this.loader.adContent, (String) null);
            } else {
                Image ico = new Image();
                ico.url = this.loader.adContent.app_icon;
                ico.h = 110;
                ico.w = 110;
                iconBitmap = new ImageLoader().loadImage(ico, this.loader.adContent, (String) null);
            }
            // One bitmap is enough. Only when both are null is the load treated as failed; success
            // is then neither posted nor reported.
            if (imgBitmap == null && iconBitmap == null) {
                this.loader.mainHandler.post(new LoadFailureNotifier(this.loader));
                return;
            }
            BitmapPair pair = new BitmapPair();
            pair.image = imgBitmap;
            pair.thumbnail = iconBitmap;
            ImageLoader.imageCache.put(this.loader.adContent.req_id, pair);
        }
        this.loader.mainHandler.post(this.loader.successTask);
        // This runs on the worker thread after the post, so the reported loadTime includes image
        // loading.
        this.loader.loadTime = String.valueOf(System.currentTimeMillis() - this.loader.startTime);
        AdReporter.reportPullSuccess(this.loader.adContent, this.loader.loadTime, this.loader.context, this.loader.placement);
    }
}
