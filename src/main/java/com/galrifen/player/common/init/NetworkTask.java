/*
 * Sets up the app's request module config and the process-wide HTTPS defaults. run is empty, and
 * initNetwork does the work. It reads dev-mode overrides from preferences and builds a
 * PublishRequest. It then passes that request to RequestConfig and installs a custom TLS socket
 * factory and hostname verifier.
 */
package com.galrifen.player.common.init;

import android.text.TextUtils;

import com.galrifen.feature.base.publish.crypto.ContentCrypto;
import com.galrifen.nw.publish.RequestConfig;
import com.galrifen.nw.publish.config.PublishRequest;
import com.galrifen.nw.utils.CustomHostnameVerifier;
import com.galrifen.dl.stream.TLSSocketFactory;
import com.galrifen.pl.base.utils.AudioPreferences;
import com.galrifen.player.common.CommonConfig;
import com.galrifen.player.common.DevModeUtils;
import com.galrifen.player.common.alpha.BaseTask;
import com.galrifen.player.utils.crash.ErrorLogger;

import javax.net.ssl.HttpsURLConnection;

public class NetworkTask extends BaseTask {

    public NetworkTask() {
        super("NetWorkTask", true);
    }

    @Override
    public void run() {
    }

    public void initNetwork() {

        ErrorLogger fileLogger = new ErrorLogger();
        CommonConfig config = new CommonConfig();

        String cacheKey = null;
        // Outside dev mode, maxRetries stays -1 and cacheKey stays null; in dev mode they come
        // from the "debug_bucket_id" and "debug_country" preferences.
        boolean debug = DevModeUtils.isDevMode();
        int maxRetries = -1;
        if (debug) {
            maxRetries = AudioPreferences.getInt2("debug_bucket_id", -1);
            String testId = AudioPreferences.getString2("debug_country");
            // An empty "debug_country" leaves cacheKey null rather than "".
            if (!TextUtils.isEmpty(testId)) {
                cacheKey = testId;
            }
        }
        PublishRequest requestModule = new PublishRequest(null);
        requestModule.tag = "vmplayer";
        requestModule.enabled = true;
        requestModule.callback = config;
        requestModule.errorCallback = fileLogger;
        requestModule.host = null;
        requestModule.host = ContentCrypto.getHost();
        requestModule.maxRetries = maxRetries;
        requestModule.cacheKey = cacheKey;

        final RequestConfig requestConfig = com.didiglobal.booster.instrument.c.r0(RequestConfig.class);
        // Done before the TLS block, so the request config is applied even if TLS setup throws.
        requestConfig.setConfig(requestModule);

        try {
            // These defaults apply to every later HttpsURLConnection that does not set its own
            // factory or verifier.
            HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new CustomHostnameVerifier());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
