package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderClient;
import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.List;
import java.util.concurrent.Executors;

/**
 * WorkManager as the app's manifest sets it up: Android creates the androidx-startup provider (which
 * initialises WorkManager with the default configuration) when the process starts; Robolectric creates
 * providers only on first use, so {@link #start} makes that first use. Robolectric also keeps
 * WorkManager's static instance from an earlier test's application; then this test's application gets
 * its own, built as that initializer builds it.
 */
public final class Work {

    private Work() {
    }

    public static void start(Context context) {
        // Android names the process of an app whose manifest gives none after the package; Robolectric
        // leaves the name unset, and WorkManager then takes the process for a secondary one and runs nothing.
        context.getApplicationInfo().processName = context.getPackageName();
        if (!WorkManagerImpl.isInitialized()) {
            ContentProviderClient provider = context.getContentResolver()
                    .acquireContentProviderClient(context.getPackageName() + ".androidx-startup");
            provider.close();
        } else {
            Configuration configuration = new Configuration.Builder().build();
            WorkManagerImpl.setDelegate(new WorkManagerImpl(context.getApplicationContext(), configuration,
                    new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        }
    }

    /**
     * The newest request of the unique work {@code name} (for work enqueued on its own, its one
     * request tagged {@code name} that still waits), once WorkManager has taken it in.
     */
    public static WorkInfo enqueued(Context context, String name) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get();
            if (infos.isEmpty()) {
                infos = WorkManager.getInstance(context).getWorkInfosByTag(name).get().stream()
                        .filter(info -> info.getState() == WorkInfo.State.ENQUEUED).toList();
                // Such requests come in no order: wait until a cancelled one has left.
                if (infos.size() > 1) {
                    infos = List.of();
                }
            }
            if (!infos.isEmpty() && infos.get(infos.size() - 1).getState() == WorkInfo.State.ENQUEUED) {
                return infos.get(infos.size() - 1);
            }
            Thread.sleep(10);
        }
        throw new AssertionError(name + " was not enqueued");
    }

    /**
     * Runs the worker of the newest request of the unique work {@code name} as WorkManager does once its
     * initial delay is over: built by the configured WorkerFactory with the input and tags the request was
     * stored with. (WorkManager waits on the wall clock, which Robolectric does not move.)
     */
    public static ListenableWorker.Result run(Context context, String name) throws Exception {
        WorkInfo info = enqueued(context, name);
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
        WorkSpec spec = Executors.newSingleThreadExecutor().submit(
                () -> workManager.getWorkDatabase().workSpecDao().getWorkSpec(info.getId().toString())).get();
        Configuration configuration = workManager.getConfiguration();
        WorkerParameters parameters = new WorkerParameters(info.getId(), spec.input, info.getTags(),
                new WorkerParameters.RuntimeExtras(), 0, spec.getGeneration(), configuration.getExecutor(),
                workManager.getWorkTaskExecutor(), configuration.getWorkerFactory(), null, null);
        ListenableWorker worker = configuration.getWorkerFactory()
                .createWorkerWithDefaultFallback(context.getApplicationContext(), spec.workerClassName, parameters);
        return worker.startWork().get();
    }
}
