/*
 * Builds analytics events for each ad lifecycle stage (pull, load, impression, click, close,
 * download, video) as key-value maps and sends them all through one pipeline. Each report method
 * fills a fresh HashMap, usually through putCommonParams and putAdIds, sets an "action" category
 * plus an "act" or "result" stage, and calls sendReport. sendReport adds a device block, flattens
 * both maps to text, AES-encrypts and Base64-encodes it, and for a random sample passes it to
 * sendLog. sendLog posts the result to reportBaseUrl on DeviceNetwork's executor. The static
 * fields are shared by every caller and persist across reports.
 */
package ad.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.response.StringCallbackListener;
import com.torrono.sdk.ui.view.MediaView;
import com.galrifen.player.common.init.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AdReporter {
    /**
     * Endpoint sendLog posts to, with "?appid=" appended; it is read at send time, so it must hold
     * the target before the first report goes out.
     */
    public static String reportBaseUrl;
    /**
     * Retry counter shared by every in-flight sendLog. A success resets it to 1 and each retried
     * failure adds one; once it passes 3 it is reset and that report is dropped.
     */
    public static int retryCount = 1;
    /**
     * Request ids that had an impression go through sendLog; entries are only ever added.
     */
    public static final Set<String> recordedImpressions = new HashSet<>();
    /**
     * Per request id, the creative ids whose impression was already sent. sendLog uses it to drop
     * repeats, and removes an entry before retrying a failed impression so the retry is not taken
     * for a duplicate.
     */
    public static final HashMap<String, List<String>> impressionRecords = new HashMap<>();

    /**
     * Returns "1" only for landscape; portrait, undefined and any other value give "0". Reports
     * send this as is_horizon.
     */
    public static String getOrientation(Context activity) {
        String orientation = "0";
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = "0";
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = "1";
        }
        return orientation;
    }

    public static void reportPullStart(String tag, Context context) {
        HashMap<String, Object> reportMap = new HashMap<>();
        // No ad type is known before the pull, so format is toLower(null), which is an empty
        // string.
        reportMap.put("format", toLower(null));
        reportMap.put("app", context.getPackageName());
        reportMap.put("result", "start");
        reportMap.put("cver", "1.4.4");
        reportMap.put("tagid", tag);
        reportMap.put("action", "ad_sdk_pull");

        sendReport(reportMap, context);
    }

    /**
     * tm is passed through as given. msg is added only when a message exists, while errmsg always
     * carries the numeric code.
     */
    public static void reportPullFail(String tm, String tagId, Context context, String ad_type, int errcode, String message) {
        HashMap<String, Object> reportMap = new HashMap<>();
        reportMap.put("tm", tm);
        reportMap.put("app", context.getPackageName());
        reportMap.put("format", toLower(ad_type));
        reportMap.put("tagid", tagId);
        reportMap.put("cver", "1.4.4");
        reportMap.put("count", "1");
        reportMap.put("network", DeviceNetwork.getNetworkType(context));
        reportMap.put("result", "fail");
        if (message != null) {
            reportMap.put("msg", message);
        }
        reportMap.put("errmsg", errcode);
        reportMap.put("action", "ad_sdk_pull");
        sendReport(reportMap, context);
    }

    /**
     * Extends the common params with load time, a count of "1", network type, ad ids and website
     * id, marked as result "suc".
     */
    public static void reportPullSuccess(AdContent adInfo, String loadTime, Context context, String placement) {
        HashMap<String, Object> reportMap = new HashMap<>();
        putCommonParams(reportMap, adInfo, context);
        reportMap.put("tm", loadTime);
        reportMap.put("count", "1");
        reportMap.put("network", DeviceNetwork.getNetworkType(context));
        putAdIds(reportMap, adInfo);
        reportMap.put("result", "suc");
        reportMap.put("website_id", adInfo.websiteId);
        reportMap.put("action", "ad_sdk_pull");
        sendReport(reportMap, context);
    }

    public static void reportLoadStart(AdContent adInfo, Context context, String placement) {
        HashMap<String, Object> reportMap = new HashMap<>();
        putCommonParams(reportMap, adInfo, context);
        putAdIds(reportMap, adInfo);
        reportMap.put("act", "start");
        reportMap.put("website_id", adInfo.websiteId);
        reportMap.put("action", "ad_sdk_load");
        sendReport(reportMap, context);
    }

    public static void reportLoadSuccess(AdContent adInfo, String size, String
            load_tm, Context context, String is_gif, String placement) {
        HashMap<String, Object> reportMap = new HashMap<>();
        putCommonParams(reportMap, adInfo, context);
        putAdIds(reportMap, adInfo);
        reportMap.put("type", adInfo.action);
        reportMap.put("website_id", adInfo.websiteId);
        reportMap.put("is_gif", is_gif);
        reportMap.put("act", "suc");
        reportMap.put("size", size);
        reportMap.put("load_tm", load_tm);
        reportMap.put("action", "ad_sdk_load");
        sendReport(reportMap, context);
    }

    /**
     * Derives load time, size and gif flag from the loaded ad and forwards them to
     * reportLoadSuccess. placement must not be null, since it is compared with equals. For
     * example, a 320 by 50 first image whose url contains ".gif" gives size "320*50" and is_gif
     * "true"; with no usable image both stay "".
     */
    public static void reportImageLoad(Context context, AdContent loaded, String placement) {
        // loaded.start must be epoch milliseconds; a start 1500 ms before now gives load_tm
        // "1500".
        long loadTime = System.currentTimeMillis() - loaded.start;
        String loadTm = String.valueOf(loadTime);
        String size = "";
        String isGif = "";

        boolean isInteractive = placement.equals("interactive");
        // The interactive placement measures the icon; every other case, or an interactive ad
        // without an icon, uses the first image.
        if (isInteractive && loaded.icon != null) {
            size = loaded.icon.w + "*" + loaded.icon.h;
            // contains(".gif") matches anywhere in the url, including a query string.
            isGif = loaded.icon.url.contains(".gif") ? "true" : "false";
        } else {
            if (!CommonUtils.isListEmpty(loaded.image) && loaded.image.get(0) != null) {
                size = loaded.image.get(0).w + "*" + loaded.image.get(0).h;
                isGif = loaded.image.get(0).url.contains(".gif") ? "true" : "false";
            }
        }
        AdReporter.reportLoadSuccess(loaded, size, loadTm, context, isGif, placement);
    }

    public static void reportLoadFail(AdContent adInfo, String loadTime, Context context, String
            placement, int errmsg) {
        HashMap<String, Object> reportMap = new HashMap<>();

        putCommonParams(reportMap, adInfo, context);
        putAdIds(reportMap, adInfo);
        reportMap.put("type", adInfo.action);
        reportMap.put("website_id", adInfo.websiteId);
        reportMap.put("act", "fail");
        reportMap.put("load_tm", loadTime);
        reportMap.put("action", "ad_sdk_load");
        reportMap.put("errmsg", errmsg);
        sendReport(reportMap, context);
    }

    public static void reportImpression(AdContent adInfo, Context context, String placement, String
            creative_type) {
        HashMap<String, Object> reportMap = new HashMap<>();
        reportMap.put("act", "imp");
        reportMap.put("dsp", adInfo.platform);
        reportMap.put("website_id", adInfo.websiteId);
        reportMap.put("is_horizon", getOrientation(context));
        reportMap.put("creative_type", creative_type);
        putCommonParams(reportMap, adInfo, context);
        putAdIds(reportMap, adInfo);
        reportMap.put("action", "ad_sdk_action");
        sendReport(reportMap, context);
    }

    public static void reportDownloadStart(AdContent adInfo, Context context, String placement) {
        HashMap<String, Object> reportMap = new HashMap<>();
        putAdIds(reportMap, adInfo);
        putCommonParams(reportMap, adInfo, context);
        reportMap.put("act", "start");
        reportMap.put("type", adInfo.action);
        reportMap.put("network", DeviceNetwork.getNetworkType(context));
        reportMap.put("website_id", adInfo.websiteId);
        reportMap.put("action", "ad_downloader");
        sendReport(reportMap, context);
    }

    public static void reportDownloadSuccess(AdContent adInfo, Context context, String placement) {
        HashMap<String, Object> reportMap = new HashMap<>();
        putAdIds(reportMap, adInfo);
        putCommonParams(reportMap, adInfo, context);
        reportMap.put("act", "suc");
        reportMap.put("type", adInfo.action);
        reportMap.put("website_id", adInfo.websiteId);
        reportMap.put("network", DeviceNetwork.getNetworkType(context));
        reportMap.put("action", "ad_downloader");
        sendReport(reportMap, context);
    }

    /**
     * For creative_type "1", adds played state and playback position from the MediaView maps keyed
     * by req_id. The played-state map must hold an entry for req_id, because toString is called on
     * the lookup. is_download_ok becomes true when app_bundle equals the name of an installed
     * package.
     */
    public static void reportClick(AdContent content, Context context, String creative_type, String click, String act, String
            gesturetype) {
        HashMap<String, Object> reportMap = new HashMap<>();
        if (!TextUtils.isEmpty(creative_type) && creative_type.equals("1")) {
            reportMap.put("is_played", MediaView.getIsPlayedMap().get(content.req_id).toString());
            reportMap.put("play_sec", String.valueOf(MediaView.getCurrentPositionMap().get(content.req_id)));
        }
        reportMap.put("website_id", content.websiteId);
        reportMap.put("act", act);
        reportMap.put("is_horizon", getOrientation(context));
        boolean is_download_ok = false;
        String app_bundle = content.app_bundle;
        if (app_bundle != null && !app_bundle.isEmpty()) {
            PackageManager packageManager = context.getPackageManager();
            // Flag 0 requests basic package info only; the loop stops at the first matching
            // package name.
            List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
            if (pinfo != null && !pinfo.isEmpty()) {
                for (int j = 0; j < pinfo.size(); j++) {
                    String pn = pinfo.get(j).packageName;
                    if (app_bundle.equals(pn)) {
                        is_download_ok = true;
                        break;
                    }
                }
            }
        }
        reportMap.put("is_download_ok", String.valueOf(is_download_ok));
        reportMap.put("creative_type", creative_type);
        reportMap.put("click", click);
        reportMap.put("dsp", content.platform);
        putCommonParams(reportMap, content, context);
        putAdIds(reportMap, content);
        reportMap.put("action", "ad_sdk_action");
        sendReport(reportMap, context);
    }

    public static void reportClose(AdContent adInfo, Context context, String placement) {
        HashMap<String, Object> reportMap = new HashMap<>();
        reportMap.put("act", "close");
        reportMap.put("dsp", adInfo.platform);
        reportMap.put("website_id", adInfo.websiteId);
        reportMap.put("is_horizon", getOrientation(context));
        putCommonParams(reportMap, adInfo, context);
        putAdIds(reportMap, adInfo);
        reportMap.put("action", "ad_sdk_action");
        sendReport(reportMap, context);
    }

    public static void reportVideoAction(AdContent adInfo, String act, Context context) {
        HashMap<String, Object> reportMap = new HashMap<>();
        reportMap.put("act", act);
        reportMap.put("dsp", adInfo.platform);
        putCommonParams(reportMap, adInfo, context);
        putAdIds(reportMap, adInfo);
        reportMap.put("action", "ad_video_action");
        sendReport(reportMap, context);
    }

    public static void reportPlayFail(AdContent adInfo, Context context, String placement) {
        HashMap<String, Object> reportMap = new HashMap<>();
        reportMap.put("act", "play_fail");
        reportMap.put("dsp", adInfo.platform);
        putCommonParams(reportMap, adInfo, context);
        putAdIds(reportMap, adInfo);
        reportMap.put("action", "ad_video_action");
        sendReport(reportMap, context);
    }

    /**
     * Lowercases with the default locale; null becomes "".
     */
    public static String toLower(String name) {
        return name != null ? name.toLowerCase() : "";
    }

    /**
     * adInfo must be non-null here, unlike putAdIds, which skips a null ad.
     */
    public static void putCommonParams(Map report, AdContent adInfo, Context context) {
        report.put("app", context.getPackageName());
        report.put("format", toLower(adInfo.ad_type));
        report.put("tagid", adInfo.unitid);
        report.put("cver", "1.4.4");
    }

    /**
     * With a null adInfo no ids are written, so sendReport later reads null for req_id and
     * creative_id.
     */
    public static void putAdIds(Map<String, Object> report, AdContent adInfo) {
        if (adInfo != null) {
            report.put("req_id", adInfo.req_id);
            report.put("imp_id", adInfo.imp_id);
            report.put("creative_id", adInfo.creative_id);
            report.put("campaign_id", adInfo.campaign_id);
        }
    }

    /**
     * Adds the device fields, flattens and encrypts, then samples whether to upload. The event map
     * is changed in place by the three fields added below.
     */
    public static void sendReport(Map<String, Object> map, Context context) {
        HashMap<String, Object> devInfo = new HashMap<>();
        devInfo.put("anm", "adsdk");
        devInfo.put("ver", String.valueOf(CommonUtils.getAppVersionCode(context)));
        devInfo.put("did", CommonUtils.getGaid(context));
        devInfo.put("gaid", CommonUtils.getGaid(context));
        devInfo.put("pf", "android");
        devInfo.put("os", String.valueOf(Build.VERSION.SDK_INT));
        devInfo.put("brd", Build.MANUFACTURER);
        devInfo.put("mod", Build.MODEL);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getNetworkCountryIso();
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = Locale.getDefault().getCountry();
        }
        devInfo.put("cou", countryCode);
        devInfo.put("slan", Locale.getDefault().getLanguage());
        devInfo.put("pkg", context.getPackageName());
        // HashMap.toString gives "{k=v, k2=v2}". Stripping the braces and turning ", " into a
        // backtick gives "k=v`k2=v2". Key order follows HashMap iteration, and a value containing
        // ", " is split the same way.
        String did = devInfo.toString().substring(1, devInfo.toString().length() - 1).replace(", ", "`");
        // Written as null, so it appears as "web_version=null".
        map.put("web_version", null);
        map.put("logtime", System.currentTimeMillis());
        // A random UUID per call keeps repeated identical events distinguishable.
        map.put("log_id", UUID.randomUUID());
        String logs = map.toString().substring(1, map.toString().length() - 1).replace(", ", "`");
        // The device part and the event part are joined by "|||".
        String input = did + "|||" + logs;
        AdLogger.debug(input);
        String encryptMessage = null;
        // encryptMessage stays null when encryption throws, and sendLog is still called with that
        // null.
        if (!TextUtils.isEmpty(input)) {
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                int blockSize = cipher.getBlockSize();
                // getBytes uses the platform default charset.
                byte[] dataBytes = input.getBytes();
                int plaintextLength = dataBytes.length;
                // zero-pad the data up to a whole number of blocks
                if (plaintextLength % blockSize != 0) {
                    // With a block size of 16 and 37 bytes: 37 % 16 = 5, so 11 are added, giving
                    // 48. The new array starts zero-filled, so the padding bytes are zeros.
                    plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
                }
                byte[] plaintext = new byte[plaintextLength];
                System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
                // The token's bytes must form a valid AES key length, and as the IV they must be
                // exactly 16 bytes. Otherwise init throws, the trace is printed and encryptMessage
                // stays null.
                SecretKeySpec keyspec = new SecretKeySpec(cn.bingoogolapple.qrcode.core.a.token.getBytes(), "AES");
                IvParameterSpec ivspec = new IvParameterSpec(cn.bingoogolapple.qrcode.core.a.token.getBytes());
                cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
                byte[] encrypted = cipher.doFinal(plaintext);
                // Base64.DEFAULT breaks lines every 76 characters and ends with a newline.
                encryptMessage = Base64.encodeToString(encrypted, Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // only a sampled share of the logs is uploaded, the ratio comes from the preferences
        Random rd = new Random();
        // nextFloat is in [0, 1). With the default ratio of 1.0 every report passes, and with a
        // ratio of 0.25 about a quarter do. Before SDK init the ratio is 0, so only a draw of
        // exactly 0 passes.
        float rand = rd.nextFloat();
        float sdk_reports = 0F;
        if ((rand * 1.0 + 0) <= (CommonUtils.isSdkNotInitialized() ? sdk_reports :
                com.didiglobal.booster.instrument.c.getSharedPreferences(cn.bingoogolapple.qrcode.core.a.appContext, "flat_sdk_pref", 0).getFloat("last_upload_log_ratio", 1.0f))) {
            String act = String.valueOf(map.get("act"));
            // The casts require req_id and creative_id to be Strings or null. act goes through
            // String.valueOf, so a missing act becomes "null".
            String req_id = (String) map.get("req_id");
            String creative_id = (String) map.get("creative_id");
            sendLog(encryptMessage, context, req_id, creative_id, act);
        }
        // Logs the ratio that was in effect for this decision.
        AdLogger.debug(String.valueOf(!CommonUtils.isSdkNotInitialized() ? com.didiglobal.booster.instrument.c.getSharedPreferences(cn.bingoogolapple.qrcode.core.a.appContext, "flat_sdk_pref", 0).getFloat("last_upload_log_ratio", 1.0f) : sdk_reports));
    }

    /**
     * Joins the device parameters into a query string, drops repeated impressions, and posts the
     * encrypted body with a listener that retries failures.
     */
    public static void sendLog(String log_info, Context context,
                               final String req_id, String creative_id, final String act) {
        StringBuffer logs = new StringBuffer();
        HashMap<String, String> deviceInfo = new HashMap<String, String>();
        CommonUtils.fillDeviceParams(deviceInfo, context);
        // The iterator is created here but consumed only after the listener is built; parameter
        // order follows HashMap iteration.
        Iterator it = deviceInfo.keySet().iterator();
        // an impression is sent once per request id and creative id
        if (act.equals("imp")) {
            recordedImpressions.add(req_id);
            if (impressionRecords.get(req_id) == null) {
                ArrayList list = new ArrayList();
                impressionRecords.put(req_id, list);
            }
            // A repeat returns before any network work is queued.
            if (impressionRecords.get(req_id).contains(creative_id)) {
                AdLogger.debug("already record");
                return;
            }
            impressionRecords.get(req_id).add(creative_id);
        }
        StringCallbackListener listener = new StringCallbackListener() {
            @Override
            public void onSuccess(String s) {
                AdLogger.debug("suc： " + act + " " + s + " status " + s);
                retryCount = 1;
            }

            @Override
            public void onError(Exception e) {
                // With the counter starting at 1, failures seen at 1, 2 and 3 retry, and the next
                // failure resets it. Because the counter is shared, concurrent reports consume the
                // same budget.
                if (retryCount <= 3) {
                    if (act.equals("imp")) {
                        // Removed first so the recursive sendLog does not treat the retry as a
                        // duplicate impression.
                        impressionRecords.get(req_id).remove(creative_id);
                    }
                    sendLog(log_info, context, req_id, creative_id, act);
                    AdLogger.debug("retry");
                    retryCount++;
                } else {
                    retryCount = 1;
                }
                AdLogger.debug("fail " + e);
            }
        };

        String url = reportBaseUrl + "?appid=" + cn.bingoogolapple.qrcode.core.a.appId;
        while (it.hasNext()) {
            String key = (String) it.next();
            if (logs.length() != 0) {
                logs.append("&");
            }
            logs.append(key).append("=").append(deviceInfo.get(key));
        }
        // The encrypted log is the body and the joined device parameters go along as the query
        // data.
        DeviceNetwork.executor.execute(new HttpPostTask(url, true, log_info, logs, context, listener));
    }
}
