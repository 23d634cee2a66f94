/*
 * Callback contract reporting whether wifi is now enabled or disabled.
 */
package com.zalretra.wifiState;

public interface WifiEnabledListener {

  void onStateChanged(final boolean enabled);
}
