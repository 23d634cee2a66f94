// Stand-in for SVGAPlayer-Android 2.5 (com.opensource.svgaplayer, not served): it decodes nothing and reports an error through the callback.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.io.InputStream;

public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private static final SVGAParser shared = new SVGAParser(null);
    private Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    public static SVGAParser shareParser() { return shared; }

    public void init(Context context) { this.context = context; }

    public void decodeFromAssets(String name, ParseCompletion callback) {
        fail(callback);
    }

    public void decodeFromInputStream(InputStream inputStream, String cacheKey, ParseCompletion callback, boolean closeInputStream) {
        if (closeInputStream) {
            try { inputStream.close(); } catch (IOException ignored) { }
        }
        fail(callback);
    }

    private void fail(ParseCompletion callback) {
        new Handler(Looper.getMainLooper()).post(callback::onError);
    }
}
