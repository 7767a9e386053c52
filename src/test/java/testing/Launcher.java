package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.dcmglobal.client.testing.R;

import org.robolectric.shadows.ShadowLooper;



import ui.LauncherSettingsBottomSheet;

/** The kiosk launcher as a user meets it: apps on the device and the settings sheet's security-code page. */
public final class Launcher {

    private Launcher() {
    }

    /** Installs an app with a launcher activity, as the app drawer and home screen find it. */
    public static void installApp(Context context, String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Opens the disable-kiosk page of the settings sheet shown in fm, types the code and confirms it. */
    public static void enterSecurityCode(FragmentManager fm, String code) {
        ShadowLooper.idleMainLooper();
        LauncherSettingsBottomSheet sheet = (LauncherSettingsBottomSheet) fm.findFragmentByTag("LauncherSettingsBottomSheet");
        sheet.requireView().findViewById(R.id.disable_kiosk_clickable_area).performClick();
        ShadowLooper.idleMainLooper();
        View page = sheet.getChildFragmentManager().findFragmentById(R.id.fragment_container).requireView();
        ((EditText) page.findViewById(R.id.disable_kiosk_passcode)).setText(code);
        ShadowLooper.idleMainLooper();
        ViewGroup layout = (ViewGroup) page;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof Button) {
                layout.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
