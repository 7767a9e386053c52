package testing;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

/**
 * The app's singletons that hold a Context or settings of their own. On a device they die with the app's
 * process; under Robolectric, which runs all tests in one class loader, they would outlive each test's
 * Application and keep the previous test's data directory and preferences. {@link TestDevice#start()}
 * forgets them, so that each test begins as a fresh process does.
 */
final class AppSingletons {

    private static final String[][] HOLDERS = {
        {"launcher.LauncherControllerProvider", "controllerInstance"},
        {"settings.SettingsManagerImpl", "instance"},
        {"app.deployment.QueryTask", "instance"},
        {"app.deployment.InventoryTask", "instance"},
        {"app.deployment.LocationTask", "instance"},
        {"app.deployment.DeviceStatusReportingTask", "instance"},
        {"app.deployment.ApplicationDeploymentStatusTask", "instance"},
        {"app.deployment.CertificateDeploymentStatusTask", "instance"},
        {"app.deployment.ConfigurationProfileDeploymentStatusTask", "instance"},
        {"app.deployment.FileDeploymentStatusTask", "instance"},
        {"app.deployment.NotificationMessageStatusTask", "instance"},
        {"app.deployment.SecurityActionStatusTask", "instance"},
    };

    private AppSingletons() {
    }

    /**
     * Ends the background work of an earlier test's app: its task queue stops, so that none of its tasks
     * runs in (and lazily makes) the next test's app.
     */
    static void endPreviousProcess() {
        try {
            Field instance = Class.forName("app.deployment.TaskQueue").getDeclaredField("instance");
            instance.setAccessible(true);
            Object queue = instance.get(null);
            if (queue != null) {
                Field executor = queue.getClass().getDeclaredField("executor");
                executor.setAccessible(true);
                ((ExecutorService) executor.get(queue)).shutdownNow();
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void forget() {
        try {
            for (String[] holder : HOLDERS) {
                Field instance = Class.forName(holder[0]).getDeclaredField(holder[1]);
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
