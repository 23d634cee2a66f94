// Stands in for the Torrono ad SDK's global network config (the SDK is not served): it keeps the application its requests run in.
package adsdk.shared.core.net.config.global;

import android.app.Application;

public class NetConfig {
    public static Application application;
}
