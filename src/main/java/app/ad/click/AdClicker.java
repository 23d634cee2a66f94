/*
 * Turns a click on an ad into an action and, on two of its routes, a click report. handleClick
 * first notifies the optional listener and then takes the first route that matches. A deep link or
 * Play Store URL goes to CommonUtils.openDeepLink, and openInWindow launches
 * InteractiveWebActivity with the ad. A link containing ".apk" is queued with the system
 * DownloadManager, and any other http or https link goes to CommonUtils.openInBrowser. Only the
 * in-app window and apk routes reach AdReporter.reportClick here; the others return before it.
 */
package app.ad.click;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.torrono.sdk.callback.b;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.ui.activity.InteractiveWebActivity;
import com.galrifen.player.common.init.CommonUtils;

import ad.util.AdLogger;
import ad.util.AdReporter;

public class AdClicker {
    /**
     * These are static, so every new AdClicker overwrites them for all readers; the private
     * instance copies keep each clicker's own values.
     */
    public static String source, placement;
    public final Context context;
    private final String clickSource, clickPlacement;

    public AdClicker(Context context, String placement, String source) {
        this.context = context;
        AdClicker.placement = placement;
        AdClicker.source = source;
        this.clickPlacement = placement;
        this.clickSource = source;
    }

    public void handleClick(AdContent ad, b adClickListener, boolean openInWindow) {
        String link = ad.link;
        if (adClickListener != null) {
            adClickListener.click();
        }
        // A non-empty deep_link wins even when link is not a store URL, and a Play Store link with
        // no deep link takes this route too.
        if (!TextUtils.isEmpty(ad.deep_link) || CommonUtils.isPlayStoreUrl(link)) {
            CommonUtils.openDeepLink(context, ad.deep_link, link, ad, clickPlacement, clickSource, false, false);
            return;
        }
        String dataFrom;
        if (openInWindow) {
            Intent intent = new Intent(context, InteractiveWebActivity.class);
            intent.putExtra("data", ad);
            context.startActivity(intent);
            dataFrom = "browser";
        } else {
            // The match is anywhere in the link, not only at its end, so a query parameter ending
            // in .apk also starts a download.
            if (link.contains(".apk")) {
                String fileName = ad.app_name;
                try {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // The apk is saved to the app's external Download directory
                    if (fileName == null) {
                        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "appName" + ".apk");
                    } else {
                        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName + ".apk");
                    }
                    DownloadManager dm = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
                    dm.enqueue(request);
                    Toast.makeText(context, "Downloading...", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    AdLogger.log(2, "AdClicker", e.getMessage());
                    Toast.makeText(context, "Download error", Toast.LENGTH_LONG).show();
                }
                dataFrom = "apk";
            } else {
                // A link without an http or https scheme is dropped with no action and no report.
                if (!(link.startsWith("http://") || link.startsWith("https://"))) return;
                CommonUtils.openInBrowser(context, link, ad, clickPlacement, clickSource);
                return;
            }
        }
        // dataFrom is "browser" for the in-app web activity and "apk" for the download route.
        AdReporter.reportClick(ad, context, clickPlacement, dataFrom, "click", clickSource);
    }
}
