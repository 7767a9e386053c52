package ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;

import com.dcmglobal.client.testing.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.ui.binding.BottomSheetLauncherSettingsBinding;

import kotlin.TuplesKt;

import launcher.ui.DisableKioskFragment;
import launcher.ui.LauncherSettingsFragment;

/**
 * Launcher settings sheet. It shows LauncherSettingsFragment, swaps in DisableKioskFragment when
 * that asks for it, and reports to the host (its parent fragment manager):
 * LauncherSettingsBottomSheet_TEMPORARILY_DISABLE_KIOSK_MODE_REQUEST with the typed security code,
 * and LauncherSettingsBottomSheet_DISMISS_EVENT_LISTENER once the sheet is dismissed.
 */
public final class LauncherSettingsBottomSheet extends BottomSheetDialogFragment {
    private BottomSheetLauncherSettingsBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = BottomSheetLauncherSettingsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.closeButton.setOnClickListener(v -> dismiss());
        if (savedInstanceState == null) {
            showPage(new LauncherSettingsFragment());
        }
        getChildFragmentManager().setFragmentResultListener("LauncherSettingsFragment_SHOW_TEMPORARILY_DISABLE_KIOSK_REQUEST",
                getViewLifecycleOwner(), (requestKey, result) -> {
                    if (result.getBoolean("LauncherSettingsBottomSheet_SHOW_TEMPORARILY_DISABLE_KIOSK")) {
                        showPage(new DisableKioskFragment());
                    }
                });
        getChildFragmentManager().setFragmentResultListener(DisableKioskFragment.CONFIRM_REQUEST,
                getViewLifecycleOwner(), (requestKey, result) ->
                        getParentFragmentManager().setFragmentResult("LauncherSettingsBottomSheet_TEMPORARILY_DISABLE_KIOSK_MODE_REQUEST",
                                BundleKt.bundleOf(TuplesKt.to("LauncherSettingsBottomSheet_TEMPORARILY_DISABLE_KIOSK_MODE", Boolean.TRUE),
                                        TuplesKt.to("LauncherSettingsBottomSheet_TEMPORARILY_DISABLE_KIOSK_MODE_PASSCODE",
                                                result.getString(DisableKioskFragment.PASSCODE)))));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Not reported while the activity is recreated, when the sheet comes back by itself.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (isAdded() && !requireActivity().isChangingConfigurations()) {
            getParentFragmentManager().setFragmentResult("LauncherSettingsBottomSheet_DISMISS_EVENT_LISTENER",
                    BundleKt.bundleOf(TuplesKt.to("LauncherSettingsBottomSheet_DIALOG_DISMISSED_EVENT", Boolean.TRUE)));
        }
    }

    private void showPage(Fragment page) {
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, page).commit();
    }
}
