package app.deployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import app.model.ServiceLocator;
import testing.LoopbackServer;
import testing.TestDevice;

/** The inventory reports the client sends on its own schedule. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ReportTasksTest {

    private Application app;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        app = TestDevice.start();
        server = LoopbackServer.start(app).withRegisteredClient();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void anInventoryIsSentWhenItsIntervalHasPassed() {
        ServiceLocator.getAgentSettings().edit().setInventoryIntervalMinutes(60)
                .setLastInventoryCollection(System.currentTimeMillis() - 61 * 60_000L).commit();

        InventoryTask.getInstance(false).run();
        InventoryTask.getInstance(false).run();

        assertEquals(1, server.requests.size());
        LoopbackServer.Request inventory = server.requests.get(0);
        assertEquals("INVENTORY", inventory.type());
        Matcher root = Pattern.compile("<Message Time=\"(\\d+)\" Version=\"3\">").matcher(inventory.text());
        assertTrue(inventory.text(), root.find());
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(root.group(1)), 60);
        assertTrue(ServiceLocator.getAgentSettings().isInventorySent());

        InventoryTask.getInstance(true).run();
        assertEquals(2, server.requests.size());

        // A monthly interval, counted in minutes, has not passed an hour after the last one.
        ServiceLocator.getAgentSettings().edit().setInventoryIntervalMinutes(30 * 24 * 60)
                .setLastInventoryCollection(System.currentTimeMillis() - 60 * 60_000L).commit();
        InventoryTask.getInstance(false).run();
        assertEquals(2, server.requests.size());
    }
}
