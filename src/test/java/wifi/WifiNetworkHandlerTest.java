package wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;

import com.welririo.client.admin.AdminReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.List;

import app.certificate.CertificateConfig;
import app.model.EapType;
import app.model.ServiceLocator;
import app.model.VpnAuthProtocol;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class WifiNetworkHandlerTest {

    private Application app;
    private WifiManager wifiManager;

    @Before
    public void setUp() {
        app = TestDevice.start();
        wifiManager = app.getSystemService(WifiManager.class);
    }

    private void becomeDeviceOwner() {
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(AdminReceiver.getComponentName(app));
    }

    private WifiConfiguration configured(String ssid) {
        for (WifiConfiguration configuration : wifiManager.getConfiguredNetworks()) {
            if (configuration.SSID.equals("\"" + ssid + "\"")) {
                return configuration;
            }
        }
        return null;
    }

    @Test
    public void wpaNetworkIsAddedEnabledAndRemovedAsDeviceOwner() throws Exception {
        becomeDeviceOwner();
        NetworkHandler networks = ServiceLocator.getNetworkHandler();

        networks.connect("Office", false, "secret-passphrase", null);

        WifiConfiguration office = configured("Office");
        assertTrue(office.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertEquals("\"secret-passphrase\"", office.preSharedKey);
        assertTrue(shadowOf(wifiManager).isNetworkEnabled(office.networkId));

        networks.removeNetwork("Office");
        assertNull(configured("Office"));
    }

    @Test
    public void openAndEnterpriseNetworksReplaceTheSavedEntryOfTheirSsid() throws Exception {
        becomeDeviceOwner();
        NetworkHandler networks = ServiceLocator.getNetworkHandler();
        networks.connect("Campus", true, null, null);
        assertTrue(configured("Campus").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));

        CertificateConfig enterprise = new CertificateConfig();
        enterprise.setEapType(EapType.PEAP);
        enterprise.setPhase2Method(VpnAuthProtocol.MSCHAPV2);
        enterprise.setIdentity("alice");
        enterprise.setPassword("wonderland");
        networks.connect("Campus", true, null, enterprise);

        assertEquals(1, wifiManager.getConfiguredNetworks().size());
        WifiConfiguration campus = configured("Campus");
        assertTrue(campus.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP));
        assertTrue(campus.hiddenSSID);
        assertEquals(WifiEnterpriseConfig.Eap.PEAP, campus.enterpriseConfig.getEapMethod());
        assertEquals(WifiEnterpriseConfig.Phase2.MSCHAPV2, campus.enterpriseConfig.getPhase2Method());
        assertEquals("alice", campus.enterpriseConfig.getIdentity());
    }

    @Test
    public void unmanagedDeviceGetsANetworkSuggestion() throws Exception {
        ServiceLocator.getNetworkHandler().connect("Home", false, "home-passphrase", null);

        List<WifiNetworkSuggestion> suggestions = wifiManager.getNetworkSuggestions();
        assertEquals(1, suggestions.size());
        assertEquals("Home", suggestions.get(0).getSsid());
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
    }
}
