package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.work.WorkManager;

import com.dcmglobal.client.testing.R;
import com.welririo.client.admin.AdminReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowToast;

import app.model.ServiceLocator;

/**
 * Starts the app as Android does: the application from the manifest, then the launcher activity (or
 * -Dactivity=class with -Dextras=key=value,... where true/false give booleans), prints the texts the
 * screen shows, follows a screen that closes itself to the one it opened, and saves the last as a PNG
 * (-Dscreenshot, else target/screen.png). -Downer=device|profile makes the app's admin the owner, as
 * provisioning does; -Dserver=https://host:port points the server-address setting at a server,
 * -Dtruststore=file.p12 (-DtruststorePassword, else "truststore") trusts its certificate, and -Duser=,
 * -Dpassword= enroll through the authentication screen. Without properties it is the start-up smoke test.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        trust(System.getProperty("truststore"));
        Application app = TestDevice.start();
        try {
            WorkManager.getInstance(app); // set up by an earlier test of this run, whose singletons live on
        } catch (IllegalStateException firstStart) {
            // the manifest's content providers, which Android creates at start-up (androidx.startup: WorkManager)
            for (ProviderInfo provider : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
        }
        if (System.getProperty("server") != null) {
            ServiceLocator.getAgentSettings().edit().setServerAddress(System.getProperty("server")).commit();
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = System.getProperty("activity");
        if (name != null) {
            intent = new Intent().setClassName(app, name);
            for (String extra : System.getProperty("extras", "").split(",")) {
                String[] pair = extra.split("=", 2);
                if (pair.length == 2) {
                    if (pair[1].equals("true") || pair[1].equals("false")) {
                        intent.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
                    } else {
                        intent.putExtra(pair[0], pair[1]);
                    }
                }
            }
        }
        String owner = System.getProperty("owner");
        if (owner != null) { // the device as provisioning leaves it: this app's admin owns the device or profile
            ComponentName admin = AdminReceiver.getComponentName(app);
            ShadowDevicePolicyManager policy = shadowOf(app.getSystemService(DevicePolicyManager.class));
            policy.setActiveAdmin(admin);
            if (owner.equals("profile")) {
                policy.setProfileOwner(admin);
            } else {
                policy.setDeviceOwner(admin);
            }
        }
        Activity screen = Screens.open(intent).get();
        Activity top = screen;
        StringBuilder shown = new StringBuilder();
        Intent next = show(screen, shown);
        assertTrue(shown.toString(), shown.indexOf("\"") > 0);
        if (System.getProperty("user") != null) {
            ((TextView) screen.findViewById(R.id.et_username)).setText(System.getProperty("user"));
            ((TextView) screen.findViewById(R.id.et_password)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.btn_authenticate).performClick();
            Screens.idleUntil(() -> screen.findViewById(R.id.btn_authenticate).getVisibility() == View.VISIBLE);
            next = show(screen, shown);
        }
        // a screen that closes itself leaves the screen it opened on top, as on a device
        while (top.isFinishing() && next != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
            top = Screens.open(next).get();
            next = show(top, shown);
        }
        View decor = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenshot", "target/screen.png"));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screenshot of " + top.getClass().getSimpleName() + ": " + file.getAbsolutePath());
    }

    /** Prints the texts of the activity's visible views, then the activities it opened; answers the last of these. */
    private static Intent show(Activity activity, StringBuilder out) {
        int from = out.length();
        out.append("== ").append(activity.getClass().getName()).append(activity.isFinishing() ? " (closing)\n" : "\n");
        texts(activity.getWindow().getDecorView(), out);
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("toast: \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        }
        Intent last = null;
        for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; last = started) {
            out.append("opens: ").append(started).append('\n');
        }
        System.out.print(out.substring(from));
        return last;
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getTransformationMethod() instanceof PasswordTransformationMethod
                    ? "•".repeat(text.length()) : text.getText();
            if (shown.length() > 0 || text.getHint() != null || view instanceof Checkable) {
                out.append(view.getClass().getSimpleName()).append(" \"").append(shown).append('"');
                if (text.getHint() != null) {
                    out.append(" hint \"").append(text.getHint()).append('"');
                }
                if (view instanceof Checkable) {
                    out.append(((Checkable) view).isChecked() ? " [checked]" : " [unchecked]");
                }
                out.append(view.isEnabled() ? "\n" : " (disabled)\n");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Trusts the certificates of this PKCS12 trust store for HTTPS, as javax.net.ssl.trustStore would. */
    private static void trust(String truststore) throws Exception {
        if (truststore == null) {
            return;
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(truststore)) {
            store.load(in, System.getProperty("truststorePassword", "truststore").toCharArray());
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, factory.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }
}
