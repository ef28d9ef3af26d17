package com.pririria.adlocus.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

// Logs both host names and applies the platform's default hostname check.
class AllowAllHostnameVerifier implements HostnameVerifier {
    /**
     * Returns exactly the default verifier's result; the printed line is the only addition.
     */
    public boolean verify(String urlHostName, SSLSession sslSession) {
        System.out.println("Warning: URL Host: " + urlHostName + " vs. " + sslSession.getPeerHost());
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(urlHostName, sslSession);
    }
}
