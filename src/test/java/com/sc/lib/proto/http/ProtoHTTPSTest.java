/*
 * Runs ProtoHTTPS against local TLS servers. Before any test, keys() makes two self-signed keys
 * with keytool and sets a default SSLContext that trusts only one of them; restore() puts the
 * earlier default back afterwards. Each test calls serve() for a loopback server that reads one
 * request up to its empty line, writes a fixed reply and hangs up. The test then drives the client
 * through connect and, where a body matters, rcvResponse. The accepted counter and the servers
 * list are per test, and stopServers closes those servers after each test.
 */
package com.sc.lib.proto.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProtoHTTPSTest {
    /**
     * Store password for both PKCS12 files and, through kmf.init, for their private keys, since
     * keytool gives a PKCS12 key the store's password.
     */
    private static final char[] PASS = "secret".toCharArray();
    /**
     * The default SSLContext from before keys() replaced it, kept so restore() can put it back for
     * later test classes.
     */
    private static SSLContext saved;
    private static KeyStore trustedKey, otherKey;
    /**
     * Connections accepted by this test's servers; JUnit makes a new instance per test method, so
     * each test starts from 0.
     */
    private final AtomicInteger accepted = new AtomicInteger();
    /**
     * Every server socket that serve() opened; closing them makes accept throw, which ends each
     * accept thread.
     */
    private final List<SSLServerSocket> servers = new ArrayList<>();

    /** A fresh key with a self-signed certificate, made by the JDK's keytool. */
    private static KeyStore key(Path dir, String name) throws Exception {
        Path f = dir.resolve(name + ".p12");
        // Runs the running JDK's own keytool, so no key files have to exist beforehand; name is
        // both the alias and the certificate's CN.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", name, "-dname", "CN=" + name, "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", f.toString(), "-storepass", new String(PASS))
                .redirectErrorStream(true).start();
        // Drains keytool's merged output so that keytool cannot block on a full pipe before it
        // exits.
        p.getInputStream().readAllBytes();
        // A nonzero exit status means no key store was written.
        assertEquals(0, p.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(f)) {
            ks.load(in, PASS);
        }
        return ks;
    }

    /** The platform's trusted certificates become trustedKey's alone; otherKey is trusted by none. */
    @BeforeClass
    public static void keys() throws Exception {
        Path dir = Files.createTempDirectory("https");
        trustedKey = key(dir, "trusted");
        otherKey = key(dir, "other");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // trustedKey's self-signed certificate becomes the only trust anchor.
        tmf.init(trustedKey);
        SSLContext client = SSLContext.getInstance("TLS");
        // No key managers, because this context only ever acts as a client.
        client.init(null, tmf.getTrustManagers(), null);
        // Saved before setDefault replaces it.
        saved = SSLContext.getDefault();
        SSLContext.setDefault(client);
    }

    @AfterClass
    public static void restore() {
        SSLContext.setDefault(saved);
    }

    @After
    public void stopServers() throws Exception {
        for (SSLServerSocket ss : servers) {
            ss.close();
        }
    }

    /** A TLS server with the key that answers each request with reply and then hangs up. */
    private int serve(KeyStore key, String[] protocols, String reply) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(key, PASS);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port; backlog 5, bound to loopback only.
        SSLServerSocket ss = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 5,
                InetAddress.getByName("127.0.0.1"));
        servers.add(ss);
        // null leaves the context's default protocols enabled.
        if (protocols != null) {
            ss.setEnabledProtocols(protocols);
        }
        Thread srv = new Thread(() -> {
            while (true) {
                try {
                    Socket s = ss.accept();
                    // Counted at accept, before any TLS handshake has run, so a connection whose
                    // handshake later fails still counts.
                    accepted.incrementAndGet();
                    // One thread per connection, so a client that stalls cannot hold up accept.
                    Thread conn = new Thread(() -> {
                        try (Socket c = s) {
                            InputStream in = c.getInputStream();
                            int state = 0;
                            while (state < 4) { // request up to its empty line
                                int b = in.read();
                                // The client went away before finishing its request, so no reply
                                // is sent.
                                if (b < 0) {
                                    return;
                                }
                                // Even states wait for CR and odd states wait for LF, and any
                                // other byte resets to 0, so only CR LF CR LF in a row reaches 4;
                                // for example "x\r\n\r\n" goes 0, 0, 1, 2, 3, 4.
                                state = (b == ((state % 2 == 0) ? '\r' : '\n')) ? state + 1 : 0;
                            }
                            // ISO-8859-1 writes one byte per char, so each reply's byte count
                            // matches the lengths it declares.
                            c.getOutputStream().write(reply.getBytes(StandardCharsets.ISO_8859_1));
                            c.getOutputStream().flush();
                        } catch (Exception e) {
                        }
                    });
                    // Daemon threads cannot keep the JVM alive after the tests end.
                    conn.setDaemon(true);
                    conn.start();
                } catch (Exception e) {
                    return;
                }
            }
        });
        srv.setDaemon(true);
        srv.start();
        return ss.getLocalPort();
    }

    /**
     * The two-byte body matches its Content-Length.
     */
    private static final String OK = "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok";

    @Test
    public void connectsToServerOfferingTls13Only() throws Exception {
        // The server enables only TLSv1.3, so connect succeeds only if the client offers that
        // protocol.
        ProtoHTTPS https = new ProtoHTTPS("127.0.0.1", serve(trustedKey, new String[] { "TLSv1.3" }, OK), "/x");
        assertTrue(https.connect(3000, false, false));
        https.close();
    }

    @Test
    public void opensOneConnectionPerRequest() throws Exception {
        ProtoHTTPS https = new ProtoHTTPS("127.0.0.1", serve(trustedKey, null, OK), "/x");
        assertTrue(https.connect(3000, false, false));
        https.close();
        // A single connect must have made exactly one connection.
        assertEquals(1, accepted.get());
    }

    @Test
    public void refusesUntrustedCertificate() throws Exception {
        ProtoHTTPS https = new ProtoHTTPS("127.0.0.1", serve(otherKey, null, OK), "/x");
        // otherKey's certificate chains to no trust anchor, so the handshake fails and connect
        // returns false.
        assertFalse(https.connect(3000, false, false));
    }

    @Test
    public void readsChunkedBodyWithoutChunkEnds() throws Exception {
        // The hex sizes 8, 4 and 7 frame "<status>", "ok</" and "status>", and a 0 chunk ends the
        // body; only those 19 bytes may reach the output, with no size lines or CRLFs.
        ProtoHTTPS https = new ProtoHTTPS("127.0.0.1", serve(trustedKey, null, "HTTP/1.1 200 OK\r\n"
                + "Transfer-Encoding: chunked\r\n\r\n8\r\n<status>\r\n4\r\nok</\r\n7\r\nstatus>\r\n0\r\n\r\n"), "/x");
        assertTrue(https.connect(3000, false, false));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        assertTrue(https.rcvResponse(3000, 0, baos));
        https.close();
        assertEquals("<status>ok</status>", baos.toString("ISO-8859-1"));
    }

    @Test(timeout = 10000)
    public void failsWhenServerHangsUpWithinBody() throws Exception {
        // Announces an 8-byte chunk, sends 5 of its bytes and then closes.
        ProtoHTTPS https = new ProtoHTTPS("127.0.0.1", serve(trustedKey, null, "HTTP/1.1 200 OK\r\n"
                + "Transfer-Encoding: chunked\r\n\r\n8\r\n<stat"), "/x");
        assertTrue(https.connect(3000, false, false));
        assertFalse(https.rcvResponse(3000, 0, new ByteArrayOutputStream()));
        https.close();
        // Declares 19 bytes but sends only 5; rcvResponse must report failure, and the 10-second
        // timeout turns a hang into a failed test.
        https = new ProtoHTTPS("127.0.0.1", serve(trustedKey, null, "HTTP/1.1 200 OK\r\nContent-Length: 19\r\n\r\n<stat"), "/x");
        assertTrue(https.connect(3000, false, false));
        assertFalse(https.rcvResponse(3000, 0, new ByteArrayOutputStream()));
        https.close();
    }
}
