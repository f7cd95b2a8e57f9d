// Backend stand-in (stubs/server): its TLS side. The app's older registration screens upload their
// pictures to https hosts; the stand-in serves those on port 443 with a self-signed certificate for
// them, made with the JDK's keytool, and has this JVM trust that certificate (javax.net.ssl
// trustStore), as a device trusts the real server's.
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class Tls {

    static final int HTTPS_PORT = 443;
    /** The hosts the app names in https URLs (stubs/hosts points them here). */
    private static final String[] HOSTS = {"pic.clinicapp.example", "pic.clinicreg.example"};
    private static final String PASSWORD = "stubserver";

    private Tls() {
    }

    /** A server context with a fresh certificate for HOSTS, kept in dir, which this JVM now trusts. */
    static SSLContext context(File dir) throws IOException {
        File store = new File(dir, "tls.p12");
        String san = "SAN=dns:" + String.join(",dns:", HOSTS);
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + HOSTS[0], "-ext", san, "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
        try {
            String out = new String(keytool.getInputStream().readAllBytes());
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool: " + out);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, PASSWORD.toCharArray());
            }
            File trusted = new File(dir, "trust.p12");
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("stub", keys.getCertificate("stub"));
            try (OutputStream file = new FileOutputStream(trusted)) {
                trust.store(file, PASSWORD.toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", trusted.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            // sets the JDK's TLS classes up now, while the JDK still provides their EC parameters
            context.createSSLEngine();
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }
}
