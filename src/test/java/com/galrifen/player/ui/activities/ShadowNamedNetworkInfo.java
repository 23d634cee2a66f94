package com.galrifen.player.ui.activities;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Robolectric's network info has no type name; as the platform's connectivity service does, it is named after its type. */
@Implements(NetworkInfo.class)
public class ShadowNamedNetworkInfo extends ShadowNetworkInfo {

  @Implementation
  protected String getTypeName() {
    return ConnectivityManager.getNetworkTypeName(getType());
  }
}
