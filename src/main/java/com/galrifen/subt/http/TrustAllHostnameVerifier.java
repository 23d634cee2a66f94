package com.galrifen.subt.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

// Checks the hostname against the session's certificate using the platform's default verifier.
public final class TrustAllHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Returns exactly the default verifier's result and adds no acceptance of its own.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
