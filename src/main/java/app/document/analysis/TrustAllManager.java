/*
 * X509 trust manager that forwards every certificate check to the platform's default X509 trust
 * manager, looked up fresh on each call. Any failure to obtain that manager surfaces as a
 * CertificateException, so the check rejects the chain. mode is stored, but both switch branches
 * do the same thing.
 */
package app.document.analysis;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks certificates against the platform's default trust store.
 */
public final class TrustAllManager implements X509TrustManager {

    public final int mode;

    public TrustAllManager(int mode) {
        this.mode = mode;
    }

    /**
     * Builds a new factory each time and returns the first X509TrustManager it offers. Nothing is
     * cached, so every check repeats the lookup.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Algorithm and key store errors are wrapped, so callers only ever see
            // CertificateException.
            throw new CertificateException(e);
        }
        // Reached when the factory offers no X509TrustManager at all.
        throw new CertificateException("No X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Validate client certificates with the platform trust store
        platformTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Validate server certificates with the platform trust store
        platformTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        try {
            switch (mode)
            {
                case 0:
                    return platformTrustManager().getAcceptedIssuers();
                default:
                    return platformTrustManager().getAcceptedIssuers();
            }
        } catch (CertificateException e) {
            // getAcceptedIssuers cannot throw a checked exception, so a failed lookup yields an
            // empty array instead.
            return new X509Certificate[0];
        }
    }
}
