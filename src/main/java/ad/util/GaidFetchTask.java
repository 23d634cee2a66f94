/*
 * Fetches the advertising id, stores it in CommonUtils.gaid and the "key_gaid" preference, and
 * reports the result to the init listener on the main thread. A non-null callback must be of type
 * b, whose listener receives onSuccess, or onFailure with code 10000 and the exception message.
 */
package ad.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torrono.sdk.b;
import com.torrono.sdk.callback.InitCallback;
import com.galrifen.player.common.init.CommonUtils;

public final class GaidFetchTask implements Runnable {

    public final Context context;
    public final InitCallback callback;

    public GaidFetchTask(Context context, InitCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final Context ctx = context;
        final InitCallback initCallback = callback;
        // If the fetch throws, gaid keeps its previous value and the failure path runs.
        try {
            CommonUtils.gaid = CommonUtils.fetchAdvertisingId(ctx).getId();
            AdLogger.log(16, "TorroNo", "Gaid " + CommonUtils.gaid);
            CommonUtils.savePref("key_gaid", CommonUtils.gaid);
            if (initCallback != null) {
                b sdkCallback = (b) initCallback;
                // Posting to the main looper makes the listener run on the UI thread, whatever
                // thread runs this task.
                new Handler(Looper.getMainLooper()).post(sdkCallback.listener::onSuccess);
            }
        } catch (Exception e) {
            if (initCallback != null) {
                b sdkCallback = (b) initCallback;
                String message = e.getMessage();
                new Handler(Looper.getMainLooper()).post(() -> sdkCallback.listener.onFailure(10000, message));
            }
            e.printStackTrace();
        }
    }
}
