/*
 * Hostname verifier that rejects a null hostname or session and otherwise defers to the platform's
 * default HTTPS verifier.
 */
package com.galrifen.nw.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class CustomHostnameVerifier implements HostnameVerifier {
  @Override
  public boolean verify(String hostname, SSLSession session) {
    if (hostname == null || session == null) {
      return false;
    }
    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
  }
}
