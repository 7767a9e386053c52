package provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.PersistableBundle;
import android.os.UserManager;

import com.welririo.client.admin.AdminReceiver;
import com.welririo.client.ui.AuthenticationActivity;
import com.welririo.client.ui.ProvisioningCompletedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import app.model.ServiceLocator;
import settings.AgentSettings;
import testing.ManagedDevice;
import testing.TestDevice;
import testing.Work;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PostProvisionerTest {

    private static Intent provisioningSuccessful(Application app) {
        return new Intent(DevicePolicyManager.ACTION_PROVISIONING_SUCCESSFUL).setClass(app, ProvisioningCompletedActivity.class);
    }

    @Test
    public void provisionedDeviceOwnerIsSetUpOnceAndSentToEnrolment() {
        Application app = TestDevice.start();
        // Not yet an owner: nothing is done, and it is tried again later.
        assertTrue(Robolectric.buildActivity(ProvisioningCompletedActivity.class, provisioningSuccessful(app)).setup().get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(ServiceLocator.getAgentSettings().isPrivacyPolicyConsented());

        ManagedDevice.makeDeviceOwner(app);
        Robolectric.buildActivity(ProvisioningCompletedActivity.class, provisioningSuccessful(app)).setup();
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        AgentSettings settings = ServiceLocator.getAgentSettings();
        assertTrue(settings.isPrivacyPolicyConsented() && settings.isDataCollectionConsented());
        UserManager users = app.getSystemService(UserManager.class);
        assertTrue(users.hasUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES));
        assertTrue(users.hasUserRestriction(UserManager.DISALLOW_DEBUGGING_FEATURES));

        Robolectric.buildActivity(ProvisioningCompletedActivity.class, provisioningSuccessful(app)).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void provisionedWorkProfileTakesTheEnrolmentFromTheAdminExtras() {
        Application app = TestDevice.start();
        Work.start(app);
        ComponentName admin = AdminReceiver.getComponentName(app);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setProfileOwner(admin);
        PersistableBundle extras = new PersistableBundle();
        extras.putString("client_guid", "client-9");
        extras.putString("site_identifier", "site-3");
        extras.putString("company_name", "Example Ltd");
        extras.putBoolean("provisioning_auto_accept_policies", true);
        extras.putLong("deployment_id", 42L);

        Robolectric.buildActivity(ProvisioningCompletedActivity.class, provisioningSuccessful(app)
                .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, extras)).setup();
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        AgentSettings settings = ServiceLocator.getAgentSettings();
        assertEquals("client-9", settings.getClientGuid());
        assertEquals("site-3", settings.getServerGuid());
        assertEquals("Example Ltd", settings.getCompanyName());
        assertEquals(42L, settings.getAfwDeploymentId());
        assertTrue(settings.isPrivacyPolicyConsented() && settings.isDataCollectionConsented());
    }
}
