/*
 * Records heartbeats into a HeartBeatStorage and turns the stored records into a compressed header
 * string. component registers the class under itself and both interfaces, with create as the
 * factory. create reads the Context, the app name, the PackageChecker set, the s5.i_2 provider and
 * the qualified Executor from the container, then goes through the private constructor to the
 * package-private one. recordHeartBeatAsync and getHeartBeatsHeader pass their work to a4.l_2.c
 * with the executor, or return an immediate a4.l_2.e value while the user is locked.
 * buildHeartBeatPayload, recordHeartBeat and the synchronized publish all hold this object's
 * monitor, so their storage calls never interleave with each other.
 */
package heartbeat;

import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;

import androidx.core.os.UserManagerCompat;

import com.google.firebase.FirebaseApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import k5.b_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import z4.c_2;
import z4.d0_2;
import z4.d_2;

/**
 * Stores heartbeats and builds the compressed heartbeat header value.
 */
public class HeartBeatController implements HeartBeatsHeaderProvider, UserAgentPublisher {
    private final Executor executor;
    private final Context context;
    private final b_2 storageProvider;
    private final b_2 clockProvider;
    private final Set<PackageChecker> userAgentPublishers;

    /**
     * Wraps createStorage in a lambda that serves as the storage provider, so no HeartBeatStorage
     * is built here. The arguments are reordered for the package-private constructor.
     */
    private HeartBeatController(Context context, String firebaseAppName, Set<PackageChecker> userAgentPublishers, b_2 clockProvider, Executor executor) {
        this(() -> createStorage(context, firebaseAppName), userAgentPublishers, executor, clockProvider, context);
    }

    public static c_2 component() {
        // The same qualified key is declared as a dependency and later passed to create, so the
        // factory looks up exactly the key the component declares.
        d0_2 executorQualified = d0_2.a(y4.a_2.class, Executor.class);
        return c_2.d(
                        HeartBeatController.class, HeartBeatsHeaderProvider.class, UserAgentPublisher.class)
                .b(z4.q_2.j(Context.class))
                .b(z4.q_2.j(FirebaseApp.class))
                .b(z4.q_2.m(PackageChecker.class))
                .b(z4.q_2.l(s5.i_2.class))
                .b(z4.q_2.k(executorQualified))
                .e(
                        componentContainer -> HeartBeatController.create(executorQualified, componentContainer)
                )
                .d();
    }

    private static HeartBeatController create(d0_2 executorQualified, d_2 componentContainer) {
        // The FirebaseApp's n() value becomes the name that createStorage passes to
        // HeartBeatStorage.
        return new HeartBeatController(
                (Context) componentContainer.a(Context.class),
                ((FirebaseApp) componentContainer.a(FirebaseApp.class)).n(),
                componentContainer.b(PackageChecker.class),
                componentContainer.d(s5.i_2.class),
                (Executor) componentContainer.f(executorQualified));
    }

    /**
     * Output is {"heartbeats":[{"agent":...,"dates":[...]}],"version":"2"}, encoded as UTF-8,
     * gzip-compressed, then Base64-encoded URL-safe with no line wraps and no '=' padding.
     * IOException and JSONException propagate out of the callable.
     */
    private String buildHeartBeatPayload() throws IOException, JSONException {
        synchronized (this) {
            HeartBeatStorage heartBeatStorage = (HeartBeatStorage) storageProvider.get();

            List<HeartBeatRecord> records = heartBeatStorage.getRecords();
            heartBeatStorage.cleanUp();
            JSONArray heartBeatsArray = new JSONArray();
            for (int i = 0; i < records.size(); i++) {
                HeartBeatRecord record = records.get(i);
                JSONObject singleHeartBeat = new JSONObject();
                singleHeartBeat.put("agent", record.getAgent());
                singleHeartBeat.put("dates", new JSONArray(record.getDates()));
                heartBeatsArray.put(singleHeartBeat);
            }


            JSONObject heartBeatsJson = new JSONObject();
            heartBeatsJson.put("heartbeats", heartBeatsArray);
            heartBeatsJson.put("version", "2");

            ByteArrayOutputStream rawOutput = new ByteArrayOutputStream();
            // The gzip stream writes into the Base64 stream, which writes into rawOutput.
            // rawOutput is read only after the try block, so the gzip trailer and the final Base64
            // characters have been written on close.
            try (OutputStream gzipOutput =
                         new Base64OutputStream(
                                 rawOutput, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                 GZIPOutputStream gzipper = new GZIPOutputStream(gzipOutput)) {
                gzipper.write(heartBeatsJson.toString().getBytes("UTF-8"));
            }
            return new String(rawOutput.toByteArray(), "UTF-8");
        }
    }


    private static HeartBeatStorage createStorage(Context context, String firebaseAppName) {
        return new HeartBeatStorage(context, firebaseAppName);
    }

    private Void recordHeartBeat() {
        synchronized (this) {
            HeartBeatStorage storage = (HeartBeatStorage) storageProvider.get();
            // Stores the current wall-clock time together with the a() value of the clock
            // provider's s5.i_2. The null return only satisfies the Void callable.
            storage.addHeartBeat(System.currentTimeMillis(), ((s5.i_2) clockProvider.get()).a());
        }
        return null;
    }

    @Override
    public a4.i_2 getHeartBeatsHeader() {
        // While the user is locked, storage is not read and the result is an immediate empty
        // string.
        if (UserManagerCompat.isUserUnlocked(context)) {
            return a4.l_2.c(
                    executor,
                    () -> {
                        return buildHeartBeatPayload();
                    });
        } else {
            return a4.l_2.e("");
        }
    }


    @Override
    public synchronized PublishResult publish(String userAgent) {

        long now = System.currentTimeMillis();
        HeartBeatStorage heartBeatStorage = (HeartBeatStorage) storageProvider.get();

        // The check and markSent run under one lock, so no other synchronized call on this
        // controller can run between them. markSent happens only on the GLOBAL path.
        if (heartBeatStorage.shouldSendGlobal(now)) {
            heartBeatStorage.markSent();
            return PublishResult.GLOBAL;
        }

        return PublishResult.NONE;
    }


    public a4.i_2 recordHeartBeatAsync() {

        // With no PackageChecker registered, nothing is stored and the result is an immediate
        // null.
        if (userAgentPublishers.size() <= 0) {
            return a4.l_2.e(null);
        }
        if (UserManagerCompat.isUserUnlocked(context)) {
            return a4.l_2.c(
                    executor,
                    () -> {
                        return recordHeartBeat();
                    });
        } else {
            return a4.l_2.e(null);
        }
    }

    /**
     * Takes the storage and clock providers directly. The private constructor funnels into this
     * one after wrapping createStorage.
     */
    HeartBeatController(
            b_2 storageProvider,
            Set<PackageChecker> userAgentPublishers,
            Executor executor,
            b_2 clockProvider,
            Context context) {
        this.storageProvider = storageProvider;
        this.userAgentPublishers = userAgentPublishers;
        this.executor = executor;
        this.clockProvider = clockProvider;
        this.context = context;
    }
}
