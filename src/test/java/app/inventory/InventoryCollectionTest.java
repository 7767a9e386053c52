package app.inventory;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.UserManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import com.welririo.client.admin.AdminReceiver;

import app.model.ServiceLocator;
import device.management.Inventory;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class InventoryCollectionTest {

    @Test
    public void registeredDeviceOwnerCollectsEveryTaskIntoOneInventoryMessage() throws Exception {
        Application app = TestDevice.start();
        // An unregistered client collects nothing.
        assertNull(ServiceLocator.getInventoryCollector().collect());

        ComponentName admin = AdminReceiver.getComponentName(app);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(admin);
        app.getSystemService(DevicePolicyManager.class).addUserRestriction(admin, UserManager.DISALLOW_CONFIG_VPN);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimOperator("26201");
        shadowOf(telephony).setNetworkOperator("23410");
        shadowOf(telephony).setNetworkOperatorName("Test Net");
        ServiceLocator.getAgentSettings().edit().setClientGuid("0f4c2a9e-guid").commit();

        Inventory inventory = ServiceLocator.getInventoryCollector().collect();
        assertNotNull(inventory);
        String xml = ServiceLocator.getMessageSerializer().serialize(inventory);
        assertTrue(xml, xml.contains("Version=\"3\"") && xml.contains(" Time=\""));
        assertTrue(ServiceLocator.getAgentSettings().getLastInventoryCollection() > 0);
        // Operating system, mobile network and restrictions tasks.
        assertTrue(xml, xml.contains("<OperatingSystem>") && xml.contains("<Version>15</Version></OperatingSystem>"));
        assertTrue(xml, xml.contains("<CurrentCountryCode>234</CurrentCountryCode><CurrentNetworkCode>10</CurrentNetworkCode>"
                + "<HomeCountryCode>262</HomeCountryCode><HomeNetworkCode>01</HomeNetworkCode>"));
        assertTrue(xml, xml.contains("<OperatorName>Test Net</OperatorName>"));
        assertTrue(xml, xml.contains("<Restriction Type=\"103\" Value=\"2\" />") && xml.contains("<Restriction Type=\"105\" Value=\"1\" />"));
        // Hardware, software and security tasks (root detection included).
        assertTrue(xml, xml.contains("<Manufacturer>robolectric</Manufacturer>"));
        assertTrue(xml, xml.contains("<Identifier>" + app.getPackageName() + "</Identifier>"));
        assertTrue(xml, xml.contains("<Rooted>0</Rooted>") && xml.contains("<DeviceAdministrationEnabled>1</DeviceAdministrationEnabled>"));
    }
}
