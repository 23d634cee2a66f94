// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package ad.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceNetwork {
    /** Runs the SDK log uploads. */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** "wifi", "mobile", or "unknow" without a connection. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "unknow";
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
