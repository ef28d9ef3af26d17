/*
 * X509TrustManager whose every check is forwarded to the platform default trust manager, looked up
 * again on each call from a TrustManagerFactory for the default algorithm. Lookup failures surface
 * as CertificateException, so a check that cannot reach the default manager rejects rather than
 * passes.
 */
package com.pririria.adlocus.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// Delegates all checks to the platform's default trust manager.
class TrustAllManager implements X509TrustManager {
    public void checkClientTrusted(X509Certificate[] cert, String s) throws CertificateException {
        defaultTrustManager().checkClientTrusted(cert, s);
    }

    public void checkServerTrusted(X509Certificate[] cert, String s) throws CertificateException {
        defaultTrustManager().checkServerTrusted(cert, s);
    }

    public X509Certificate[] getAcceptedIssuers() {
        try {
            return defaultTrustManager().getAcceptedIssuers();
        } catch (CertificateException e) {
            // A failed lookup here yields an empty issuer list instead of an exception.
            return new X509Certificate[0];
        }
    }

    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trust store.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        // Reached when the factory offers no X509 manager.
        throw new CertificateException("No default X509TrustManager available");
    }
}
