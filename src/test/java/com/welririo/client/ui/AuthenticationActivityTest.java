package com.welririo.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dcmglobal.client.testing.R;
import com.welririo.client.ui.views.ButtonBar;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

import app.model.ClientStatus;
import app.model.ServiceLocator;
import testing.Screens;
import testing.ManagedDevice;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AuthenticationActivityTest {

    private Application app;
    private HttpsServer server;
    private final SSLSocketFactory deviceTrust = HttpsURLConnection.getDefaultSSLSocketFactory();

    @Before
    public void setUp() {
        app = TestDevice.start();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(deviceTrust);
    }

    private Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** A provisioned device owner that has given both consents and granted every permission. */
    private void readyForLogin() {
        ManagedDevice.makeDeviceOwner(app);
        ServiceLocator.getAgentSettings().edit()
                .setPrivacyPolicyConsented(true)
                .setDataCollectionConsented(true)
                .commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void launcherOpensLoginFormWhoseButtonStaysDisabledWhileAFieldIsEmpty() {
        readyForLogin();
        AuthenticationActivity activity = Screens.<AuthenticationActivity>open(launcherIntent()).get();

        assertFalse(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        EditText user = activity.findViewById(R.id.et_username);
        EditText password = activity.findViewById(R.id.et_password);
        Button login = activity.findViewById(R.id.btn_authenticate);
        assertFalse(login.isEnabled());
        user.setText("alice");
        assertFalse(login.isEnabled());
        password.setText("secret");
        assertTrue(login.isEnabled());
        user.setText("");
        assertFalse(login.isEnabled());
    }

    @Test
    public void routesThroughSetupScreensInOrderThenToMainOnceConfigured() {
        // Not device or profile owner: work profile provisioning first, and the login screen closes.
        ActivityController<AuthenticationActivity> first = Screens.open(launcherIntent());
        assertEquals(WorkProfileProvisioningActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertTrue(first.get().isFinishing());

        ManagedDevice.makeDeviceOwner(app);
        ServiceLocator.getAgentSettings().edit().setInvalidClientState(true).commit();
        ActivityController<AuthenticationActivity> controller = Screens.open(launcherIntent());
        assertEquals(InvalidStateActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

        ServiceLocator.getAgentSettings().edit().setInvalidClientState(false).commit();
        controller.pause().resume();
        assertEquals(PrivacyPolicyActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

        ServiceLocator.getAgentSettings().edit().setPrivacyPolicyConsented(true).commit();
        controller.pause().resume();
        assertEquals(DataCollectionActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

        ServiceLocator.getAgentSettings().edit().setDataCollectionConsented(true).commit();
        controller.pause().resume();
        // Both permission screens, the location one started last so that it is on top.
        assertEquals(LocationPermissionActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertEquals(PermissionsActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

        readyForLogin();
        controller.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(controller.get().isFinishing());

        // Enrollment finished elsewhere (the site identifier arrives): the form gives way to the status screen.
        ServiceLocator.getAgentSettings().edit().setServerGuid("site-1").commit();
        assertEquals(MainActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void setupWizardLoginFormStaysInTheWizardWhenRecreated() {
        ActivityController<AuthenticationActivity> controller = Screens.open(
                launcherIntent().putExtra("is_setup_wizard", true));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A rotation recreates the screen from its saved state.
        controller.recreate();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void loginThatCannotReachTheServerShowsTheErrorAndRestoresTheForm() throws Exception {
        readyForLogin();
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ServiceLocator.getAgentSettings().edit().setServerAddress("https://127.0.0.1:" + closedPort).commit();
        AuthenticationActivity activity = Screens.<AuthenticationActivity>open(launcherIntent()).get();
        ((EditText) activity.findViewById(R.id.et_username)).setText("alice");
        ((EditText) activity.findViewById(R.id.et_password)).setText("secret");
        Button login = activity.findViewById(R.id.btn_authenticate);
        ButtonBar bar = activity.findViewById(R.id.button_bar);

        login.performClick();
        assertEquals(View.INVISIBLE, login.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_authenticate).getVisibility());
        assertFalse(bar.findViewById(R.id.btn_settings).isEnabled());

        Screens.idleUntil(() -> login.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.toast_authentication_error), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isEnabled());
        assertTrue(bar.findViewById(R.id.btn_settings).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_authenticate).getVisibility());
        assertEquals(View.GONE, ((TextView) activity.findViewById(R.id.tv_authentication_error)).getVisibility());
        assertFalse(activity.isFinishing());
    }

    /**
     * The enrollment discovery service on this machine, over TLS as the app requires: it answers
     * "alice"/"secret" with the enrollment headers and any other credentials with 403.
     */
    private void startDiscoveryService() throws Exception {
        File store = new File(app.getCacheDir(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret1", "-alias", "server",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret1".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret1".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        // The device trusts the server's certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/DiscoveryService/android.ashx", exchange -> {
            String credentials = exchange.getRequestHeaders().getFirst("Credentials");
            if (Base64.getEncoder().encodeToString("alice:secret".getBytes()).equals(credentials)) {
                exchange.getResponseHeaders().add("EnrollmentKey", "enroll-5");
                exchange.getResponseHeaders().add("InstanceGuid", "site-5");
                exchange.getResponseHeaders().add("RegistrationKey", Base64.getEncoder().encodeToString(new byte[] {1, 2, 3}));
                exchange.getResponseHeaders().add("Android-CompanyName", Base64.getEncoder().encodeToString("Examplecorp".getBytes()));
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(403, -1);
            }
            exchange.close();
        });
        server.start();
        ServiceLocator.getAgentSettings().edit()
                .setServerAddress("https://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    private static void logIn(AuthenticationActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.et_username)).setText(user);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        Button login = activity.findViewById(R.id.btn_authenticate);
        login.performClick();
        Screens.idleUntil(() -> login.getVisibility() == View.VISIBLE || activity.isFinishing());
    }

    @Test
    public void loginThroughTheServerRefusesWrongCredentialsAndEnrollsWithRightOnes() throws Exception {
        readyForLogin();
        startDiscoveryService();
        AuthenticationActivity activity = Screens.<AuthenticationActivity>open(launcherIntent()).get();
        logIn(activity, "alice", "wrong");
        assertEquals(app.getString(R.string.toast_authentication_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_authentication_error).getVisibility());
        assertNull(ServiceLocator.getAgentSettings().getServerGuid());

        logIn(activity, "alice", "secret");
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertEquals("site-5", ServiceLocator.getAgentSettings().getServerGuid());
        assertEquals("Examplecorp", ServiceLocator.getAgentSettings().getCompanyName());
        // The login woke the client to sync; its connection ends before this app goes away.
        Screens.idleUntil(() -> ServiceLocator.getAgentSettings().getSyncStatus() == ClientStatus.IDLE);
    }

    @Test
    public void loginInASetupWizardThatCannotProvisionHandsBackToTheWizard() throws Exception {
        startDiscoveryService();
        AuthenticationActivity activity = Screens.<AuthenticationActivity>open(
                launcherIntent().putExtra("is_setup_wizard", true)).get();
        // In the wizard the form comes at once, with none of the other screens first.
        assertNull(shadowOf(app).getNextStartedActivity());
        logIn(activity, "alice", "secret");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The enrollment is kept and the wizard mode left, so the client now counts as configured.
        assertTrue(ServiceLocator.getAgentSettings().isClientConfigured());
    }
}
