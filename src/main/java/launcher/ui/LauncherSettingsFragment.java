/*
 * Shows a launcher settings screen with a sync row, a row for temporarily disabling kiosk mode,
 * and the time of the last connection. onViewCreated caches the views, wires both click listeners
 * and renders the last connection once. Tapping the sync row calls DeviceUtils.wakeUpForSync, and
 * tapping the kiosk row posts a fragment result for the parent to handle. While the fragment is
 * resumed it listens to the default shared preferences, and every change re-reads the sync status
 * to enable or grey out the sync row before re-rendering the time. Preference callbacks read the
 * cached views, so onViewCreated must have run before any callback arrives.
 */
package launcher.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentKt;

import java.text.DateFormat;
import java.util.Date;

import app.model.ClientStatus;
import app.model.DeviceUtils;
import app.model.ServiceLocator;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import settings.AgentSettings;

public final class LauncherSettingsFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Built once in the constructor and reused by every call to updateLastConnectionTime, so all
     * renders share one locale-dependent format.
     */
    private final DateFormat dateFormat;
    /**
     * These five view fields stay null until onViewCreated assigns them. Each read is guarded by a
     * null check that throws an uninitialized-property exception instead of a
     * NullPointerException.
     */
    private View syncClickableArea;
    private TextView syncDeviceTitle;
    private ImageButton syncDeviceButton;
    private TextView titleLastConnection;
    private TextView timeLastConnection;
    /**
     * Shared instance of a holder class with no members; it is built through the constructor that
     * takes a null marker.
     */
    public static final Companion companion = new Companion(null);

    public LauncherSettingsFragment() {
        // Passing the layout to the Fragment constructor makes Fragment inflate it, and
        // onViewCreated then looks up the views inside it.
        super(com.dcmglobal.client.testing.R.layout.fragment_launcher_settings);

        // Style 3 is DateFormat.SHORT for both the date and the time parts, in the default locale.
        DateFormat instance = DateFormat.getDateTimeInstance(3, 3);
        Intrinsics.checkNotNullExpressionValue(instance, "getDateTimeInstance(...)");
        this.dateFormat = instance;
    }

    private final void triggerSync() {
        // Nothing on screen changes here. The sync row only changes appearance when
        // onSharedPreferenceChanged runs.
        DeviceUtils.wakeUpForSync();
    }

    /**
     * Static click target bound in onViewCreated; the clicked view is ignored.
     */
    private static final void onSyncClicked(LauncherSettingsFragment fragment, View view) {
        fragment.triggerSync();
    }

    // Asks the parent to show the sheet for temporarily disabling the kiosk mode
    private static final void onDisableKioskClicked(LauncherSettingsFragment fragment, View view) {
        // The request key must match a listener the parent registers for fragment results. The
        // Boolean flag is the only payload.
        FragmentKt.setFragmentResult(fragment, "LauncherSettingsFragment_SHOW_TEMPORARILY_DISABLE_KIOSK_REQUEST",
                BundleKt.bundleOf(kotlin.TuplesKt.to("LauncherSettingsBottomSheet_SHOW_TEMPORARILY_DISABLE_KIOSK",
                Boolean.TRUE)));
    }

    /**
     * Picks one of four texts. A lastConnection of 0 gives the unknown string. A positive value is
     * formatted as a date, then gets the pending suffix if auto-generation is incomplete, no
     * suffix if the last connection was ok, and the failed suffix otherwise.
     */
    private final void updateLastConnectionTime() {
        Object object;
        AgentSettings settings = ServiceLocator.getAgentSettings();

        // Zero or a negative timestamp counts as never having connected.
        if (settings.getLastConnection() > 0L) {
            Date date = new Date(settings.getLastConnection());

            String text;
            // Checked before the ok flag, so an incomplete auto-generation shows pending even when
            // the last connection succeeded.
            if (settings.isAutoGenerationIncomplete()) {
                text = this.dateFormat.format(date) + " " + getString(com.dcmglobal.client.testing.R.string.suffix_pending);
            } else if (settings.isLastConnectionOk()) {
                text = this.dateFormat.format(date);
            } else {
                text = this.dateFormat.format(date) + " " + getString(com.dcmglobal.client.testing.R.string.suffix_failed);
            }
            object = text;
        } else {
            object = getString(com.dcmglobal.client.testing.R.string.value_unknown);
        }

        TextView textView = this.timeLastConnection;

        // Reached if this runs before onViewCreated has cached the view.
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("timeLastConnection");
            textView = null;
        }

        textView.setText((CharSequence) object);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering here mirrors the registration in onResume. Callbacks touch the cached views, so
        // they must not arrive outside that window.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The callback fires for a change to any key in the default preferences, not only for keys
        // about sync.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");

        super.onViewCreated(view, savedInstanceState);
        // findViewById gives null for an id missing from the layout, and the later null checks
        // turn that into an exception on first use.
        this.syncClickableArea = view.findViewById(com.dcmglobal.client.testing.R.id.sync_clickable_area);
        this.syncDeviceTitle = (TextView) view.findViewById(com.dcmglobal.client.testing.R.id.sync_device_title);
        this.syncDeviceButton = (ImageButton) view.findViewById(com.dcmglobal.client.testing.R.id.sync_device_button);
        this.titleLastConnection = (TextView) view.findViewById(com.dcmglobal.client.testing.R.id.title_last_connection);
        this.timeLastConnection = (TextView) view.findViewById(com.dcmglobal.client.testing.R.id.tv_last_connection);

        View view2 = this.syncClickableArea;

        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("syncClickableArea");
            view2 = null;
        }
        // The lambda captures this fragment, so the click goes to the instance that owns the view.
        view2.setOnClickListener(v -> onSyncClicked(this, v));

        // This row is not cached, so the sync-status handler never greys it out.
        view.findViewById(com.dcmglobal.client.testing.R.id.disable_kiosk_clickable_area).setOnClickListener(v -> onDisableKioskClicked(this, v));
        // Only the time is rendered here. The sync row keeps its layout defaults until the first
        // preference change arrives.
        updateLastConnectionTime();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        // The changed key is ignored, so every change re-evaluates the whole sync row.
        ClientStatus status = ServiceLocator.getAgentSettings().getSyncStatus();
        TextView textView = null;
        // IDLE enables the sync row in black with the sync-with-MDM title. Any other status
        // disables clicks and greys the row with the in-progress title.
        if (status == ClientStatus.IDLE) {
            View view = this.syncClickableArea;

            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("syncClickableArea");
                view = null;
            }
            view.setClickable(true);

            ImageView imageView = this.syncDeviceButton;

            if (imageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("syncDeviceButton");
                 imageView = null;
            }
            imageView.setColorFilter(ContextCompat.getColor(requireContext(), com.dcmglobal.client.testing.R.color.black));
            TextView textView2 = this.titleLastConnection;

            if (textView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("titleLastConnection");
                textView2 = null;
            }
            textView2.setTextColor(ContextCompat.getColor(requireContext(), com.dcmglobal.client.testing.R.color.black));
            TextView textView3 = this.timeLastConnection;

            if (textView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("timeLastConnection");
                textView3 = null;
            }
            textView3.setTextColor(ContextCompat.getColor(requireContext(), com.dcmglobal.client.testing.R.color.black));
            TextView textView4 = this.syncDeviceTitle;

            if (textView4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("syncDeviceTitle");
                textView4 = null;
            }
            textView4.setTextColor(ContextCompat.getColor(requireContext(), com.dcmglobal.client.testing.R.color.black));
            TextView textView5 = this.syncDeviceTitle;

            if (textView5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("syncDeviceTitle");
            } else {
                textView = textView5;
            }
            textView.setText(getString(com.dcmglobal.client.testing.R.string.launcher_settings_sync_device_with_mdm));
        } else {
            View view3 = this.syncClickableArea;

            if (view3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("syncClickableArea");
                view3 = null;
            }
            view3.setClickable(false);

            ImageView imageView2 = this.syncDeviceButton;

            if (imageView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("syncDeviceButton");
                imageView2 = null;
            }
            imageView2.setColorFilter(ContextCompat.getColor(requireContext(), com.dcmglobal.client.testing.R.color.gray));
            TextView textView6 = this.titleLastConnection;

            if (textView6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("titleLastConnection");
                textView6 = null;
            }
            textView6.setTextColor(ContextCompat.getColor(requireContext(), com.dcmglobal.client.testing.R.color.gray));
            TextView textView7 = this.timeLastConnection;

            if (textView7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("timeLastConnection");
                textView7 = null;
            }
            textView7.setTextColor(ContextCompat.getColor(requireContext(), com.dcmglobal.client.testing.R.color.gray));
            TextView textView8 = this.syncDeviceTitle;

            if (textView8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("syncDeviceTitle");
                textView8 = null;
            }
            textView8.setTextColor(ContextCompat.getColor(requireContext(), com.dcmglobal.client.testing.R.color.gray));
            TextView textView9 = this.syncDeviceTitle;

            if (textView9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("syncDeviceTitle");
            } else {
                textView = textView9;
            }
            textView.setText(getString(com.dcmglobal.client.testing.R.string.launcher_settings_sync_in_progress));
        }
        // Runs on every change, so a newly stored connection time or result shows up without
        // reopening the screen.
        updateLastConnectionTime();
    }

    /**
     * Holds no state; the marker constructor only delegates to the private one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
