// Stands in for the Torrono ad SDK's bundled OkGo HTTP layer (not served by any registry): no cache, no network.
package app.sdk.core.okgo.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

public class RequestHeaders {
    public static String acceptLanguage;
    public static String userAgent;
    public static final TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");
    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public static long parseGmtTime(String gmtTime) throws ParseException {
        if (gmtTime == null) return 0L;
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM y HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(gmtTimeZone);
        return format.parse(gmtTime).getTime();
    }
}
