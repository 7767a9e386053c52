package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * Plays the device's download manager for a download the app enqueued: the downloaded bytes land in
 * a local file and the download ends with the given status, as DownloadManager reports it in its
 * queries.
 */
public final class DeviceDownloads {

    private DeviceDownloads() {
    }

    /** A device numbers its downloads from 1, Robolectric's download manager from 0: this takes id 0. */
    public static void numberFromOne(Context context) {
        context.getSystemService(DownloadManager.class).enqueue(new DownloadManager.Request(Uri.parse("https://other.test/")));
    }

    /** The SHA-1 checksum in hex, as the server states it for a download. */
    public static String sha1(byte[] content) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(content)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static void finish(Context context, long downloadId, byte[] content, int status) throws IOException {
        DownloadManager manager = context.getSystemService(DownloadManager.class);
        DownloadManager.Request request = shadowOf(manager).getRequest(downloadId);
        File file = new File(context.getCacheDir(), "download-" + downloadId);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        request.setDestinationUri(Uri.fromFile(file));
        shadowOf(request).setStatus(status);
    }
}
