package app.deployment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.List;

import app.model.ServiceLocator;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ShortcutHandlerTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestDevice.start();
    }

    private List<ShortcutInfo> pinned() {
        return app.getSystemService(android.content.pm.ShortcutManager.class).getPinnedShortcuts();
    }

    @Test
    public void applicationShortcutIsPinnedForAnInstalledAppOnly() throws Exception {
        ApplicationInfo application = new ApplicationInfo();
        application.packageName = "com.example.mail";
        application.nonLocalizedLabel = "Mail";
        PackageInfo mail = new PackageInfo();
        mail.packageName = application.packageName;
        mail.applicationInfo = application;
        shadowOf(app.getPackageManager()).installPackage(mail);
        ComponentName inbox = new ComponentName("com.example.mail", "com.example.mail.Inbox");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(inbox);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(inbox, launcher);
        ShortcutManager shortcuts = ServiceLocator.getShortcutManager();

        assertFalse(shortcuts.createApplicationShortcut("com.example.absent"));
        assertTrue(shortcuts.createApplicationShortcut("com.example.mail"));

        assertEquals(1, pinned().size());
        assertEquals("com.example.mail", pinned().get(0).getId());
        assertEquals("Mail", pinned().get(0).getShortLabel().toString());
        assertEquals(inbox, pinned().get(0).getIntent().getComponent());
    }

    @Test
    public void webShortcutOpensItsAddress() {
        assertTrue(ServiceLocator.getShortcutManager().createWebShortcut("web-1", "Intranet", "https://intranet.test/start", null, null));

        ShortcutInfo web = pinned().get(0);
        assertEquals("web-1", web.getId());
        assertEquals("Intranet", web.getShortLabel().toString());
        assertEquals(Intent.ACTION_VIEW, web.getIntent().getAction());
        assertEquals(Uri.parse("https://intranet.test/start"), web.getIntent().getData());
    }
}
