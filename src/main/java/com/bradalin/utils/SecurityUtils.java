/*
 * Checks an HTTPS connection's server chain against the platform's default trust store and, on API
 * 21 and later, rejects chains that contain user-added certificates. validatePinning gets the
 * trust manager from getX509TrustManager, then validates the chain for the connection's host. It
 * must run after the connection is established, since the server certificates are read from it.
 */
package com.bradalin.utils;

import android.net.http.X509TrustManagerExtensions;
import android.os.Build;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SecurityUtils {

    private static final String AUTH_TYPE = "RSA";

    public static void validatePinning(HttpsURLConnection conn) throws SSLException, GeneralSecurityException {

        X509TrustManagerExtensions trustManagerExt;
        X509TrustManager trustManager = getX509TrustManager();
        trustManagerExt = new X509TrustManagerExtensions(trustManager);
        Certificate[] certificates = conn.getServerCertificates();
        // Validates the chain with the RSA auth type and returns it ordered; an untrusted chain
        // throws a CertificateException. A non-X509 certificate in the array makes the copy throw
        // ArrayStoreException.
        List<X509Certificate> orderedCerts = trustManagerExt.checkServerTrusted(
                Arrays.copyOf(certificates, certificates.length, X509Certificate[].class),
                AUTH_TYPE,
                conn.getURL().getHost());
        if (orderedCerts.size() == 0) {
            throw new SSLPeerUnverifiedException("Ordered X509Certificates chain not found");
        }

        // isUserAddedCertificate needs API 21, so older versions skip this check and accept
        // user-added roots.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (X509Certificate cert : orderedCerts) {
                if (trustManagerExt.isUserAddedCertificate(cert)) {
                    throw new SSLPeerUnverifiedException("User added X509Certificate found in chain");
                }
            }
        }
    }

    private static X509TrustManager getX509TrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore initialises the factory with the platform's default trusted
        // certificates. The first X509TrustManager found is used, or null is returned if there is
        // none.
        trustManagerFactory.init((KeyStore) null);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        X509TrustManager x509TrustManager = null;
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                x509TrustManager = (X509TrustManager) trustManager;
                break;
            }
        }
        return x509TrustManager;
    }
}
