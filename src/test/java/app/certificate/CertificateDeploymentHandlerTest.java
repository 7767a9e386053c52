package app.certificate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;

import com.welririo.client.admin.AdminReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.List;

import app.data.DeploymentStatusRecord;
import app.database.ActionStore;
import app.database.DatabaseFactory;
import app.model.DeploymentStatus;
import app.model.ServiceLocator;
import testing.ShadowCertificateStore;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = ShadowCertificateStore.class)
public class CertificateDeploymentHandlerTest {

    /** A self-signed root certificate, as the server sends a CA certificate file. */
    private static final byte[] ROOT_CA = (""
            + "-----BEGIN CERTIFICATE-----\n"
            + "MIICDDCCAXWgAwIBAgIUPKksJf74HaD2Qwvhh4kl2AD+VmMwDQYJKoZIhvcNAQEL\n"
            + "BQAwFzEVMBMGA1UEAwwMVGVzdCBSb290IENBMCAXDTI2MTIxNjA0NDM1MFoYDzIx\n"
            + "MjYxMTIyMDQ0MzUwWjAXMRUwEwYDVQQDDAxUZXN0IFJvb3QgQ0EwgZ8wDQYJKoZI\n"
            + "hvcNAQEBBQADgY0AMIGJAoGBAM/s2QvGbzAD6E9k3qKdDJaHx+EFhTV9Gh4w3xh3\n"
            + "h2XRKl4bzbumjeNwSmakY4wwlDD9O6PA7OQ+foByJs1dKhaULL3qSqx7zZQadAq4\n"
            + "tCIpMARh1sOrp8FEJnwzqO/EG7bkRGTnoJr7q74Z7hr448LMsvrVhqFpCiTgF4qw\n"
            + "PzwPAgMBAAGjUzBRMB0GA1UdDgQWBBRR0ItHGLTifjs5rkpZ0yFGHeB/fjAfBgNV\n"
            + "HSMEGDAWgBRR0ItHGLTifjs5rkpZ0yFGHeB/fjAPBgNVHRMBAf8EBTADAQH/MA0G\n"
            + "CSqGSIb3DQEBCwUAA4GBAJJ0IWgLj3BBNYibDCcsud6tHliYaw5mj97v6HIrrrSW\n"
            + "rfQ/nZlw4x/bDVsZ2JcdYH9M75xXVxUVGJw8ys4bKU0e9KmbO1IxjFW3Wepxmw4p\n"
            + "thukQ2TUjEnUjNDjHy6zsHbg4jELw0ZnMXOa8RiyiBhILExw2ZJLy+uWlfxZjILM\n"
            + "-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII);

    /** A PKCS#12 file with the key pair "wifi-client", password "secret". */
    private static final byte[] CLIENT_P12 = Base64.getDecoder().decode(""
            + "MIIGUAIBAzCCBhYGCSqGSIb3DQEHAaCCBgcEggYDMIIF/zCCAtcGCSqGSIb3DQEHBqCCAsgwggLEAgEAMIICvQYJKoZIhvcNAQcB"
            + "MBwGCiqGSIb3DQEMAQMwDgQIGgNQqQJ8X18CAggAgIICkA/hZtbqpwFlu3T76ZSNleJ0tQI6ZI4vTAQjIWrY9iWQCZpmwJ8sqfDG"
            + "NzDtKCii7TMhmQX+ZeWHpXAotgs8afYvzkTsobgCFWHT8H2dbMinb6kQMly1ZP6yWlpam3d6zWFBe+YnD4FhTPw+oxyFBsE6WW+2"
            + "OOnY8KUYnTuH9GZqk9lu4qJgEJ0i9nKDseOjatm8XJy6ErT8DX3+5Li3EQFYJaqwGmp5kMZiwZrIAzLX1Neg+Zu1VEbyAesaeNoI"
            + "vM7qMkDtKZO+feYaSaJVE8nBMwKayxYXyweCdYm247EVCu/0Dmm2bDAHRKtnDTw8OuGzJyTUDpbJb8gKdAq2Ce8StllZkp7V7I6J"
            + "h7EvRAoG8ZHURePKS72hXcVjTnjhUGm1M7Z7zmbllAUTKKvnqKOzIUI9y3V1QIhjQRX/dzA66ik1e5B6/JVyhW33heENkUGbmnvF"
            + "qjs8/w4uYbfltb21BP/CdzNNH7ujC2ChITZhRwQpBgD/22GuAks/O7nR8MQUrlAmXh28jEbBlpJ/7BGL0uGO5QqIHpq8ukJg99sw"
            + "JlPMjVVpVseA8yf3gsClSyMDHQ2nK3j7D7JTHV07iA7QWYyRqHTmv80sPEP354ottWaMLfoIIWrkqfSQjW5kj6yEe7dDuiW4TZHt"
            + "+ITFxpbqrh3ExaeTgeCUYiZbLW5HOEdzuvQ2Hcg9/Ur/jqVugpL3HVun12ITj820M04HqEhs1n02Xnj8Y5ikdN2pLmk0ruM/lWRz"
            + "fEKd7O2+Ai2JdSvEr4d6XqfxxRihXEWqjAWaSLRlpxpEPTeJbApD4KF1G+lGpaGNL6bpfMtwHRchfMq+pY3UjV9SdAAYAfrYxTIe"
            + "AVt7p9VC2aHiOImAe20CMIIDIAYJKoZIhvcNAQcBoIIDEQSCAw0wggMJMIIDBQYLKoZIhvcNAQwKAQKgggKmMIICojAcBgoqhkiG"
            + "9w0BDAEDMA4ECDcw0/S6v2MjAgIIAASCAoBmZKrl421aDfxlK3xwExJHDPlzvze1F6JWLfb76vj0DaYmok6YkkLge7AMM69aMtUq"
            + "y4XQABNKq44BoJkx09sM8hCO8xC0PSOhCrZNj/GCr6V1Vey8GXSjZYNV7qVWYgxVAd5auxVRJQgeQ8Oc1aO0v2EwvVqplvR87Cg3"
            + "eVu+pHeoe1QL2ET8o/CF1Fi5PlH+7zXLGKa+CMWrMU8UBrkGtNqcfTVZ54CtBHflqiuNGdfIPwxBnt87EFvZG40STgT6iVhCGmYZ"
            + "MbBMsCOyAB6n5KXfUYPvyhM6C1k4kkbK5ZHsXR0P5JkLR6vJ6Klpx80e4YmquxCStY2oPoaAjpSbH4wUhRLBqn0LzSf1C6tYOnqo"
            + "mC4vI/hXTe7m3cSbxp1CJzD2AUlvLP3fSlKOZum2oJl+JDEZZenTH5YUcsCi6k1ye08BGkxretdthsS8JHqxRkqFsEQEdOrThg6P"
            + "QF/lOveHmP3mLnE1RHSjGDQaf64TtXRdriD6gy3cJCLE63RMflogt32pbdTZI1S/Qq8xWd0DuqmAqnT8ycGI9P4f5S563li0UyPI"
            + "5hnMsq6BZhNLWqEunLxG1HPYMtAW9dZwYKSw6sIrvQqZUVm8Vzqmy3vJ3UoHKD14eEov3JeL+XGyQ6emsVzNX9gE7L/VANxQjFz0"
            + "epvgtD3ch+zGHU7cWckhVUhgheUuRHhv5JpAtHImN9vKz33PjRlEc+JUMxiHNM84FrWObvm2AnQTpcKNJd2pwOY3OiVpcP0GwrcB"
            + "IFQyz4ELTGqDDHcbFMWxE5qEEVf5m9ECOO1bwsUw09iWqwrm0wC1TU3MbRDKBpzO0pAyOhtW99gSzUoVuxUECzeQMUwwIwYJKoZI"
            + "hvcNAQkVMRYEFMPHzPaPN/nesKrQyXS6B/PhMxPAMCUGCSqGSIb3DQEJFDEYHhYAdwBpAGYAaQAtAGMAbABpAGUAbgB0MDEwITAJ"
            + "BgUrDgMCGgUABBTsweg1DxC+GRKWq1nIIVF7GBwfIQQINpqeyz3JNOECAggA");

    private Application app;

    @Before
    public void setUp() {
        app = TestDevice.start();
    }

    private void becomeDeviceOwner() {
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(AdminReceiver.getComponentName(app));
    }

    private DeploymentStatusRecord status(String deploymentGuid) {
        ActionStore store = DatabaseFactory.createCertificateDeploymentDatabase(app);
        DeploymentStatusRecord record = store.loadByGuid(deploymentGuid);
        store.close();
        return record;
    }

    @Test
    public void caCertificateIsInstalledAndListed() throws Exception {
        becomeDeviceOwner();

        ServiceLocator.getCertificateDeployer().installCertificates(ROOT_CA, "deployment-1", null, "file-1");

        assertEquals(DeploymentStatus.COMPLETED, status("deployment-1").getStatus());
        List installed = ServiceLocator.getCertificateService().getInstalledCaCertificates();
        byte[] encoded = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(ROOT_CA)).getEncoded();
        assertEquals(1, installed.size());
        assertArrayEquals(encoded, (byte[]) installed.get(0));
    }

    @Test
    public void pkcs12KeyPairIsInstalledAndEachUndeploymentRemovesOnlyItsOwnFile() throws Exception {
        becomeDeviceOwner();
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        CertificateDeployer deployer = ServiceLocator.getCertificateDeployer();
        deployer.installCertificates(CLIENT_P12, "deployment-2", "secret", "file-2");
        deployer.installCertificates(ROOT_CA, "deployment-3", null, "file-3");
        assertEquals(DeploymentStatus.COMPLETED, status("deployment-2").getStatus());
        assertTrue(dpm.hasKeyPair("wifi-client"));

        deployer.uninstallCertificate("deployment-4", "file-2");
        assertEquals(DeploymentStatus.COMPLETED, status("deployment-4").getStatus());
        assertFalse(dpm.hasKeyPair("wifi-client"));
        assertEquals(1, ServiceLocator.getCertificateService().getInstalledCaCertificates().size());

        deployer.uninstallCertificate("deployment-5", "file-3");
        assertEquals(DeploymentStatus.COMPLETED, status("deployment-5").getStatus());
        assertTrue(ServiceLocator.getCertificateService().getInstalledCaCertificates().isEmpty());
    }

    @Test
    public void installIsRefusedWithoutOwnershipAndForUnreadableCertificates() {
        CertificateDeployer deployer = ServiceLocator.getCertificateDeployer();
        deployer.installCertificates(ROOT_CA, "deployment-6", null, "file-6");
        assertEquals(DeploymentStatus.FAILED, status("deployment-6").getStatus());
        assertEquals(Integer.valueOf(2), status("deployment-6").getErrorCode());

        becomeDeviceOwner();
        deployer.installCertificates("not a certificate".getBytes(StandardCharsets.US_ASCII), "deployment-7", null, "file-7");
        assertEquals(DeploymentStatus.FAILED, status("deployment-7").getStatus());
        assertEquals(Integer.valueOf(4), status("deployment-7").getErrorCode());
    }
}
