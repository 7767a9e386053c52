package app.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.dcmglobal.client.testing.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import app.model.DeviceCommand;
import app.securityaction.ExecutedSecurityAction;
import settings.TokenProvider;
import testing.LoopbackServer;
import testing.Screens;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ActionFactoryTest {

    @Test
    public void pushMessagesBecomeTheActionsTheyName() {
        TestDevice.start();
        Map<String, String> clear = Map.of("action", "ClearPasscode", "security_action_id", "7", "reset_token", "AQID");
        assertTrue(ActionFactory.create("WakeUp", Map.of(), false) instanceof WakeUpAction);
        assertTrue(ActionFactory.create("SyncNow", Map.of("action", "SyncNow"), false) instanceof SyncNowAction);
        assertTrue(ActionFactory.create("SecurityAction", clear, true) instanceof ClearPasscodeAction);
        assertTrue(ActionFactory.create("SecurityAction", Map.of("action", "ClearProfilePasscode",
                "security_action_id", "8", "reset_token", "AQID"), true) instanceof ClearProfilePasscodeAction);
        // outside direct boot a security action only wakes the client, which then queries the server for it
        assertTrue(ActionFactory.create("SecurityAction", clear, false) instanceof WakeUpAction);

        assertThrows(IllegalArgumentException.class, () -> ActionFactory.create("SyncNow", Map.of(), false));
        assertThrows(IllegalArgumentException.class, () -> ActionFactory.create("Reboot", Map.of(), false));
        assertThrows(IllegalArgumentException.class, () -> ActionFactory.create("SecurityAction",
                Map.of("action", "ClearPasscode", "reset_token", "AQID"), true));
        assertThrows(IllegalArgumentException.class, () -> ActionFactory.create("SecurityAction",
                Map.of("action", "Wipe", "security_action_id", "7", "reset_token", "AQID"), true));
    }

    @Test
    public void aWakeUpPushMakesTheClientQueryTheServer() throws Exception {
        Application app = TestDevice.start();
        try (LoopbackServer server = LoopbackServer.start(app).withRegisteredClient()) {

            ActionFactory.create("WakeUp", Map.of(), false).execute(app);

            Screens.idleUntil(() -> server.requests.stream().anyMatch(r -> "QUERY".equals(r.type())));
        }
    }

    @Test
    public void passcodeResetsTriedInDirectBootAreRecordedForTheNextStart() {
        Application app = TestDevice.start();
        String token = Base64.encodeToString(new byte[32], Base64.NO_WRAP);

        // on a device the app does not own, both resets are refused, and each outcome is recorded
        ActionFactory.create("SecurityAction", Map.of("action", "ClearPasscode", "security_action_id", "7",
                "reset_token", token), true).execute(app);
        ActionFactory.create("SecurityAction", Map.of("action", "ClearProfilePasscode", "security_action_id", "8",
                "reset_token", token), true).execute(app);

        List<?> executed = TokenProvider.getSettings(app.createDeviceProtectedStorageContext()).getExecutedActions();
        assertEquals(2, executed.size());
        ExecutedSecurityAction device = (ExecutedSecurityAction) executed.get(0);
        assertEquals(DeviceCommand.RESET_PASSCODE, device.getType());
        assertEquals(7L, device.getId());
        assertFalse(device.isSuccess());
        assertTrue(device.getErrorMessage(), device.getErrorMessage().contains("management type is NORMAL"));
        ExecutedSecurityAction profile = (ExecutedSecurityAction) executed.get(1);
        assertEquals(DeviceCommand.RESET_PROFILE_PASSCODE, profile.getType());
        assertEquals(8L, profile.getId());
        assertFalse(profile.isSuccess());
        assertTrue(profile.getErrorMessage(), profile.getErrorMessage().contains(app.getString(R.string.error_not_profile_owner)));
    }
}
