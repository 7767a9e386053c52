package testing;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import java.util.concurrent.CountDownLatch;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import app.deployment.BaseTask;
import app.model.ServiceLocator;
import app.model.TaskPriority;

/**
 * The device the tests run on, and the app's process on it. The device has a shared external storage
 * volume, as every Android device has, which Robolectric leaves unset. Test classes load the application
 * lazily ({@code @LazyApplication(LazyLoad.ON)}), so that {@link #start()} sets the volume up before
 * Android creates the application from the manifest. The tests of one run share a JVM: what an earlier
 * test's app left running ends, as its process would, before this test's app is made, and the app's
 * singletons of an earlier test are forgotten first ({@link AppSingletons}); and WorkManager, which the
 * manifest's start-up provider sets up on a device but Robolectric does not install, is initialised once
 * and then lives on, as in the app's process.
 */
public final class TestDevice {

    private TestDevice() {
    }

    public static Application start() {
        if (RuntimeEnvironment.application == null) {
            AppSingletons.endPreviousProcess();
        }
        AppSingletons.forget();
        ShadowEnvironment.addExternalDir("emulated");
        Application app = RuntimeEnvironment.getApplication();
        try {
            WorkManager.getInstance(app);
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        return app;
    }

    /**
     * Lets the app's task queue finish what the test set off: its worker thread outlives the test. The main
     * looper runs meanwhile, as on a device.
     */
    public static void finishTasks() {
        CountDownLatch drained = new CountDownLatch(1);
        ServiceLocator.getSystemClock().addTask(new BaseTask(TaskPriority.LOW) {
            @Override
            protected void doExecute() {
                drained.countDown();
            }
        });
        Screens.idleUntil(() -> drained.getCount() == 0);
    }
}
