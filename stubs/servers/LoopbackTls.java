package servers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS for the replacement servers on this machine: the self-signed key pair in
 * stubs/servers/loopback.p12 (made once with keytool, for 127.0.0.1 and localhost), which a
 * server presents and which its clients on this machine trust.
 */
public final class LoopbackTls {
    private static final String KEYSTORE = "stubs/servers/loopback.p12";
    private static final char[] PASSWORD = "loopback".toCharArray();

    private LoopbackTls() {
    }

    /**
     * @return a context that presents the loopback key pair and trusts its certificate
     */
    public static SSLContext context() throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    /**
     * Has every HttpsURLConnection of this process trust the loopback certificate.
     */
    public static void trustInClients() throws IOException, GeneralSecurityException {
        HttpsURLConnection.setDefaultSSLSocketFactory(context().getSocketFactory());
    }
}
