package connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import app.model.DeviceUtils;
import app.model.OperationResult;
import app.model.ServiceLocator;
import settings.AgentSettings;
import testing.TestDevice;

/**
 * The client's enrollment, registration, query and reports against the management server stand-in
 * (stubs/managementserver) on loopback, over HTTPS whose certificate only this run trusts.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ServerConversationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Path data;
    private SSLSocketFactory previousFactory;
    private Process server;

    @Before
    public void startServer() throws Exception {
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        TestDevice.start();
        data = folder.newFolder("server").toPath();
        Path users = folder.newFile("users").toPath();
        Files.writeString(users, "# user:password\nalice:s3cret\n");
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // Started as the README starts it, in a JVM of its own: in this one the app has put spongycastle
        // first, whose RSA-PSS signer fails the JDK's TLS server in its handshake.
        Path log = folder.getRoot().toPath().resolve("server.log");
        server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                Path.of("stubs/managementserver/ManagementServer.java").toAbsolutePath().toString(),
                String.valueOf(port), data.toString(), users.toString())
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        waitFor(() -> {
            assertTrue(Files.readString(log), server.isAlive());
            return Files.readString(log).contains("listening on");
        });

        // The stand-in's certificate is trusted through this run's default for HTTPS connections only.
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        try (InputStream in = Files.newInputStream(data.resolve("server.crt"))) {
            trusted.setCertificateEntry("management-server", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

        ServiceLocator.getAgentSettings().edit().setServerAddress("https://localhost:" + port).commit();
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
    }

    @Test
    public void enrollsRegistersQueriesAndReportsToTheServer() throws Exception {
        AgentSettings settings = ServiceLocator.getAgentSettings();
        assertEquals(OperationResult.OK, authenticate("alice", "s3cret"));
        Properties enrollments = read(data.resolve("enrollments.properties"));
        assertEquals(enrollments.getProperty("alice.enrollmentKey"), settings.getEnrollmentKey());
        assertArrayEquals(Base64.getDecoder().decode(enrollments.getProperty("alice.registrationKey")),
                settings.getRegistrationKey());
        assertEquals(read(data.resolve("server.properties")).getProperty("instance.guid"), settings.getServerGuid());

        // As the login screen does for a configured client: a sync, whose first message registers the client.
        DeviceUtils.wakeUpForSync();
        waitFor(() -> settings.getClientGuid() != null
                && read(data.resolve("clients/" + settings.getClientGuid() + "/client.properties"))
                        .getProperty("query.SAFEKeyRequested") != null);
        Path client = data.resolve("clients/" + settings.getClientGuid());
        Properties stored = read(client.resolve("client.properties"));
        assertEquals("alice", stored.getProperty("user"));
        assertEquals(DeviceUtils.getPublicKeyPem().trim(), Files.readString(client.resolve("publickey.pem")));
        assertArrayEquals(Base64.getDecoder().decode(stored.getProperty("symmetricKey")), settings.getSymmetricKey());

        // A user's message queued for this client comes with the next sync's query; that sync
        // sends the inventory of the registered client.
        Files.writeString(client.resolve("queue/0001.tmp"), "<NOTIFICATION_MESSAGE><NotificationMessageID>42"
                + "</NotificationMessageID><Message>Return the device to IT</Message></NOTIFICATION_MESSAGE>");
        Files.move(client.resolve("queue/0001.tmp"), client.resolve("queue/0001.xml"));
        DeviceUtils.wakeUpForSync();
        waitFor(() -> Files.exists(client.resolve("NOTIFICATION_MESSAGE_STATUS")) && Files.exists(client.resolve("INVENTORY")));
        assertTrue(Files.readString(list(client.resolve("INVENTORY")).get(0)).contains("Version=\"3\""));
        NotificationManager notifications = (NotificationManager) ServiceLocator.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification("Return the device to IT".hashCode()));
        String status = Files.readString(list(client.resolve("NOTIFICATION_MESSAGE_STATUS")).get(0));
        assertTrue(status, status.contains("<NotificationMessageID>42</NotificationMessageID>"));

        // The handled message started another sync; it ends before the server stops.
        TestDevice.finishTasks();
    }

    /** Enrollment through the authenticator the login screen uses; the result comes on the main thread. */
    private OperationResult authenticate(String user, String password) throws Exception {
        AtomicReference<OperationResult> result = new AtomicReference<>();
        ServiceLocator.getAuthenticator().authenticate(result::set, user, password);
        waitFor(() -> result.get() != null);
        return result.get();
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out; the server's log:\n" + Files.readString(folder.getRoot().toPath().resolve("server.log")));
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static Properties read(Path file) throws Exception {
        Properties properties = new Properties();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                properties.load(reader);
            }
        }
        return properties;
    }

    private static List<Path> list(Path dir) throws Exception {
        try (Stream<Path> files = Files.list(dir)) {
            return files.sorted().toList();
        }
    }
}
