/*
 * Verifies hostnames by passing each check to whatever default verifier HttpsURLConnection holds
 * at the time of the call.
 */
package com.galrifen.bpl.common.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class ExoHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String s, SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
