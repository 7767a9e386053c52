package device.power;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.model.ServiceLocator;
import testing.TestDevice;
import testing.Work;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PreferenceChangeListenerTest {

    @Test
    public void changingTheQueryIntervalReschedulesTheQuery() throws Exception {
        Application app = TestDevice.start();
        List<UUID> before = new ArrayList<>();
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosForUniqueWork("InitialQueryJob").get()) {
            before.add(info.getId());
        }

        ServiceLocator.getAgentSettings().edit().setQueryIntervalMinutes(30).commit();

        WorkInfo query = Work.enqueued(app, "InitialQueryJob");
        assertFalse(before.contains(query.getId()));
    }
}
