/*
 * Activity that shows the launcher settings bottom sheet by itself and acts on its results. A
 * passcode result with a temporary-disable request is checked through the injected LauncherUtils
 * and reported by toast. A dismiss result with its flag set finishes the activity.
 * InjectableActivity injects launcherUtils during super.onCreate, before either listener is
 * registered. The sheet is shown on first creation only; after recreation the fragment manager's
 * restored sheet is reused, so only one sheet exists under the tag.
 */
package com.welririo.launcher.overlay;

import android.os.Bundle;
import android.widget.Toast;

import com.dcmglobal.client.testing.R;

import kotlin.jvm.internal.Intrinsics;

import ui.LauncherSettingsBottomSheet;

import utils.LauncherUtils;

public final class OverlayActivity extends InjectableActivity {
    /**
     * Public so the injector can assign it; null until injection runs.
     */
    public LauncherUtils launcherUtils;

    /**
     * One sheet per activity instance, created together with the field unless a restored sheet replaces it.
     */
    private LauncherSettingsBottomSheet settingsSheet = new LauncherSettingsBottomSheet();

    /**
     * Throws UninitializedPropertyAccessException when injection has not run.
     */
    public final LauncherUtils getLauncherUtils() {
        LauncherUtils localLauncherUtils = launcherUtils;
        if (localLauncherUtils != null) return localLauncherUtils;

        Intrinsics.throwUninitializedPropertyAccessException("launcherUtils");
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlay);

        // After recreation the fragment manager restores the sheet under this tag. It is adopted
        // in place of the new instance, which is then never shown.
        LauncherSettingsBottomSheet restoredSheet = (LauncherSettingsBottomSheet) getSupportFragmentManager()
                .findFragmentByTag("LauncherSettingsBottomSheet");
        if (restoredSheet != null) {
            settingsSheet = restoredSheet;
        } else {
            settingsSheet.show(getSupportFragmentManager(), "LauncherSettingsBottomSheet");
        }

        // Registered with this activity as lifecycle owner, so results are delivered only while it
        // is started, and the listener is removed when it is destroyed.
        getSupportFragmentManager().setFragmentResultListener(
            "LauncherSettingsBottomSheet_TEMPORARILY_DISABLE_KIOSK_MODE_REQUEST",
            this,
            (requestKey, resultBundle) -> OverlayActivity.onPasscodeResult(this, requestKey, resultBundle)
        );

        // Separate key, so dismissal is handled apart from the passcode result.
        getSupportFragmentManager().setFragmentResultListener(
            "LauncherSettingsBottomSheet_DISMISS_EVENT_LISTENER",
            this,
            (requestKey, resultBundle) -> OverlayActivity.onDismissEvent(this, requestKey, resultBundle)
        );
    }

    /**
     * Unlike the home fragment, this checks the passcode inline and dismisses the sheet after the toast.
     * Without a disable request nothing happens. A missing passcode becomes an empty string.
     */
    private static void onPasscodeResult(
            OverlayActivity activity,
            String requestKey,
            Bundle bundle
    ) {
        Intrinsics.checkNotNullParameter(requestKey, "<unused var>");
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        boolean didRequestTemporaryDisable = bundle
                .getBoolean("LauncherSettingsBottomSheet_TEMPORARILY_DISABLE_KIOSK_MODE");
        String enteredPasscode = bundle
                .getString("LauncherSettingsBottomSheet_TEMPORARILY_DISABLE_KIOSK_MODE_PASSCODE");
        if (enteredPasscode == null) {
            enteredPasscode = "";
        }

        if (didRequestTemporaryDisable) {
            // A valid passcode selects the launcher-exited message; any other input, including an
            // empty string from a missing passcode, selects the invalid-code message.
            String passcodeResult = activity.getString((activity.getLauncherUtils().isPasscodeValid(activity, enteredPasscode))
                    ? R.string.toast_launcher_exited
                    : R.string.toast_invalid_security_code);
            Toast.makeText(activity, passcodeResult, Toast.LENGTH_LONG).show();

            // Dismisses the sheet whatever the passcode outcome.
            activity.settingsSheet.dismiss();
        }
    }

    private static void onDismissEvent(
            OverlayActivity activity,
            String requestKey,
            Bundle bundle
    ) {
        Intrinsics.checkNotNullParameter(requestKey, "<unused var>");
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        // A bundle without this flag reads false, so the activity finishes only on an explicit
        // dismissal event.
        if (bundle.getBoolean("LauncherSettingsBottomSheet_DIALOG_DISMISSED_EVENT")) {
            activity.finish();
        }
    }
}
