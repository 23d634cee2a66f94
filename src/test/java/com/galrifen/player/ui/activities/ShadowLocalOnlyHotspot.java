package com.galrifen.player.ui.activities;

import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Robolectric's Wi-Fi manager has no local-only hotspot; as a device does, it starts one and hands its callback the reservation. */
@Implements(WifiManager.class)
public class ShadowLocalOnlyHotspot extends ShadowWifiManager {
  public static final String SSID = "AndroidShare_4f2a";
  public static final String PASSWORD = "secret12";

  @RealObject private WifiManager manager;

  @Implementation
  protected void startLocalOnlyHotspot(WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
    SoftApConfiguration config = new SoftApConfiguration.Builder().setSsid(SSID)
        .setPassphrase(PASSWORD, SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build();
    WifiManager.LocalOnlyHotspotReservation reservation = ReflectionHelpers.callConstructor(WifiManager.LocalOnlyHotspotReservation.class,
        ClassParameter.from(WifiManager.class, manager), ClassParameter.from(SoftApConfiguration.class, config));
    new Handler(handler == null ? Looper.getMainLooper() : handler.getLooper()).post(() -> callback.onStarted(reservation));
  }

  @Implementation
  protected void stopLocalOnlyHotspot() {}
}
