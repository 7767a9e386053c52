package safe.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import app.model.EmailSyncSchedule;
import app.model.EmailUtils;
import app.model.ProvisioningException;
import app.model.RestrictionType;
import app.model.ServiceLocator;
import app.model.SettingValue;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class KnoxActivatorTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestDevice.start();
    }

    @After
    public void tearDown() {
        System.clearProperty("knox.api.level");
    }

    private interface KnoxCall {
        void run() throws Exception;
    }

    private static void assertRefused(KnoxCall call) throws Exception {
        try {
            call.run();
            fail("Knox policy call went through without a licence");
        } catch (ServiceException refused) {
            // the device refuses every policy of an admin without an activated licence
        }
    }

    @Test
    public void deviceWithoutKnoxOffersNoKnoxService() {
        assertFalse(KnoxActivator.isKnoxAvailable());
        try {
            KnoxActivator.getRestrictionsManager();
            fail("Knox services handed out on a device without Knox");
        } catch (ProvisioningException expected) {
            // the callers fall back to the Android device policy
        }
    }

    @Test
    public void licenceActivationIsRefusedAndEveryKnoxPolicyStaysLocked() throws Exception {
        System.setProperty("knox.api.level", "30");
        ServiceLocator.getAgentSettings().edit().setEnterpriseKey("KNOX-LICENSE-KEY").commit();

        KnoxActivator.initialize(app);
        ShadowLooper.idleMainLooper();

        assertTrue(KnoxActivator.isKnoxAvailable());
        assertFalse(KnoxActivator.isLicenseActivated());
        assertFalse(KnoxActivator.isEnabled());
        assertRefused(() -> KnoxActivator.getRestrictionsManager().setRestrictionState(RestrictionType.CAMERA, SettingValue.DENY));
        assertRefused(() -> KnoxActivator.getAppPolicyManager().blackListApplications(Collections.singletonList("com.example.game")));
        assertRefused(() -> KnoxActivator.getKioskManager().setKioskModeEnabled(true, app.getPackageName()));
        assertRefused(() -> KnoxActivator.getExchangeAccountManager().getAccounts());
        assertRefused(() -> KnoxActivator.getEmailAccountManager().saveNewAccount("alice@example.test", "Mail",
                "alice", "imap.example.test", 993, "in-secret", EmailUtils.IMAP, "smtp.example.test", 465, "alice", "out-secret",
                EmailSyncSchedule.SSL, EmailSyncSchedule.SSL, true, true, "Alice", "mail-1"));
    }
}
