/*
 * TLS for the replacement servers that the code reaches over HTTPS: tls.p12 beside this file is a
 * self-signed key (CN localhost, SAN ip 127.0.0.1 and dns localhost, valid until 2129) made once
 * with keytool. context() gives the servers their SSLContext; a client that is to trust them
 * (a test, or a JVM's default) uses its socket factory, which trusts that key alone.
 */
package servers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class Tls {
    private static final char[] PASSWORD = "servers".toCharArray();
    private static SSLContext context;

    private Tls() {
    }

    /** The keystore is read from stubs/servers/tls.p12 under the working directory (the project root). */
    public static synchronized SSLContext context() throws IOException, GeneralSecurityException {
        if (context == null) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get("stubs", "servers", "tls.p12"))) {
                store.load(in, PASSWORD);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, PASSWORD);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            context = tls;
        }
        return context;
    }
}
