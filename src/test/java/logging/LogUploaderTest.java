package logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import app.model.ServiceLocator;
import testing.TestDevice;
import testing.LoopbackServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LogUploaderTest {

    /** What the uploader reported: null while it runs, then "ok" or the failure text. */
    private static final class Outcome implements SendCallback {
        volatile String result;

        @Override
        public void onSuccess() {
            result = "ok";
        }

        @Override
        public void onFailure(String errorMessage) {
            result = errorMessage;
        }

        String await() throws InterruptedException {
            for (int i = 0; i < 500 && result == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return result;
        }
    }

    @Test
    public void bothLogFilesArePostedGzippedToTheServerOneUploadAtATime() throws Exception {
        Application app = TestDevice.start();
        try (LoopbackServer server = LoopbackServer.start(app)) {
            FileLogger.reinit(app);
            FileLogger.error("UploadTest", "marker-for-upload");

            LogSender sender = ServiceLocator.getLogSender();
            Outcome first = new Outcome();
            Outcome second = new Outcome();
            sender.send("Screen froze", "admin@example.com", first);
            sender.send("Again", null, second);
            assertEquals("Log sending is already in progress", second.result);

            assertEquals("ok", first.await());
            assertEquals("Logs sent", ShadowToast.getTextOfLatestToast());
            LoopbackServer.Request upload = server.requests.stream()
                    .filter(r -> String.valueOf(r.header("Content-Type")).startsWith("multipart/form-data"))
                    .findFirst().get();
            assertEquals("site-1", upload.header("InstanceID"));
            assertEquals("admin@example.com", upload.header("Contact-Email"));
            assertEquals("Screen froze", new String(Base64.decode(upload.header("Description"), Base64.DEFAULT)));

            String head = new String(upload.body, 0, 200, StandardCharsets.ISO_8859_1);
            assertTrue(head.startsWith("--*****\r\n"));
            assertTrue(head.contains("filename=\"logs_site-1_"));
            int start = head.indexOf("\r\n\r\n") + 4;
            byte[] zipped = Arrays.copyOfRange(upload.body, start, upload.body.length - "\r\n--*****--\r\n".length());
            String logs = new String(new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(logs.contains("****** Log file \"" + FileLogger.getLogFilePath() + ".0\""));
            assertTrue(logs.contains("marker-for-upload"));
        }

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ServiceLocator.getAgentSettings().edit().setServerAddress("http://127.0.0.1:" + closedPort).commit();
        Outcome refused = new Outcome();
        ServiceLocator.getLogSender().send(null, null, refused);
        assertEquals("Sending the logs failed (HTTP status -1)", refused.await());
        assertEquals("Sending the logs failed", ShadowToast.getTextOfLatestToast());
    }
}
