/*
 * Downloads an ad image over HttpURLConnection, decodes it as an RGB_565 bitmap, and reports load
 * start and failure through AdReporter. The instance fields hold the timing and the result across
 * the call, and the method returns whatever bitmap holds at the end.
 */
package ad.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.response.Image;

import app.model.BitmapPair;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {

    public static final Map<String, BitmapPair> imageCache = new HashMap<>();

    /**
     * Copied from adInfo.start only when the start report is sent, and used to time a failure.
     */
    public long startTime = 0L;

    public Bitmap bitmap = null;

    public Bitmap loadImage(Image image, AdContent adInfo, String placement) {
        try {
            URL url = new URL(image.url);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.connect();

            if (adInfo != null) {
                // When placement is null, adInfo.ad_type must be non-null for this check.
                if (placement != null || adInfo.ad_type.equals("interactive")) {
                    startTime = adInfo.start;
                    AdReporter.reportLoadStart(adInfo, cn.bingoogolapple.qrcode.core.a.appContext, placement);
                }
            }

            InputStream is = con.getInputStream();
            try {

            Runtime runtime = Runtime.getRuntime();
            // Rough size with integer division: 640 by 480 gives 320 * 240 * 2 = 153600. If
            // totalMemory is not larger, null is returned without decoding.
            long size = image.w / 2 * (image.h / 2) * 2;
            boolean hasMemory = runtime.totalMemory() > size;
            if (!hasMemory) {
                bitmap = null;
                return bitmap;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel, half of ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeStream(is, null, options);
            if (bitmap != null) {
                AdLogger.log(Log.VERBOSE, "ImageLoadUtil", "bitmap size：" + bitmap.getByteCount());
            }
            } finally {
                // Runs on both the early null return and the decode path, closing the stream and
                // the connection.
                is.close();
                con.disconnect();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            if (placement != null && adInfo != null) {
                AdReporter.reportLoadFail(adInfo, String.valueOf(System.currentTimeMillis() - startTime),
                        cn.bingoogolapple.qrcode.core.a.appContext, placement, 4003);
            }
        }
        return bitmap;
    }
}
