// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package ad.util;

import android.util.Log;

public class AdLogger {
    public static void debug(String msg) {
        Log.d("TorroNo", msg);
    }

    public static void error(String msg) {
        Log.e("TorroNo", msg);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void d(String msg) {
        Log.d("TorroNo", msg);
    }
}
