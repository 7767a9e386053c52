package com.welririo.client.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import app.model.ServiceLocator;
import settings.AgentSettings;
import testing.TestDevice;
import testing.Work;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class FirebaseListenerServiceTest {

    private static RemoteMessage message(String collapseKey, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("collapse_key", collapseKey);
        if (action != null) bundle.putString("action", action);
        return new RemoteMessage(bundle);
    }

    @Test
    public void pushMessagesWakeTheConfiguredClientAndUnknownOnesAreDropped() {
        Work.start(TestDevice.start());
        AgentSettings settings = ServiceLocator.getAgentSettings();
        // A closed loopback port: the connection the wake-up starts fails at once.
        settings.edit().setServerGuid("server-1").setServerAddress("http://127.0.0.1:9").commit();
        long noConnection = settings.getNextConnection();
        FirebaseListenerService service = Robolectric.buildService(FirebaseListenerService.class).create().get();

        service.onMessageReceived(message("Unknown", null));
        service.onMessageReceived(message("SyncNow", "Other"));
        assertEquals(noConnection, settings.getNextConnection());

        long before = System.currentTimeMillis();
        service.onMessageReceived(message("WakeUp", null));
        assertTrue(settings.getNextConnection() > before);

        settings.edit().setNextConnection(noConnection).commit();
        service.onMessageReceived(message("SyncNow", "SyncNow"));
        assertTrue(settings.getNextConnection() > before);
    }
}
