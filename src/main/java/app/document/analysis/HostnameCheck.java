/*
 * Hostname verifier whose mode picks the check. Modes 0 and 1 defer to the platform's default
 * HTTPS verifier, and any other mode defers to TimeStampSimpleHttpClient.a.
 */
package app.document.analysis;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.poi.poifs.crypt.dsig.services.TimeStampSimpleHttpClient;

public final class HostnameCheck implements HostnameVerifier {
    public final int mode;

    public HostnameCheck(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean verify(String s, SSLSession sslSession) {
        switch (mode){
        case 0:
        case 1:
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        default:
            return TimeStampSimpleHttpClient.a(s, sslSession);
        }
    }
}
