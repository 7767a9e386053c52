package launcher.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentKt;

import app.ui.binding.FragmentDisableKioskBinding;

import kotlin.TuplesKt;
import kotlin.Unit;

/**
 * Page of the launcher settings sheet where the security code is typed to leave the kiosk for a
 * while. The confirmed code goes to the sheet as the DisableKioskFragment_CONFIRM_REQUEST result.
 */
public final class DisableKioskFragment extends Fragment {
    public static final String CONFIRM_REQUEST = "DisableKioskFragment_CONFIRM_REQUEST";
    public static final String PASSCODE = "DisableKioskFragment_PASSCODE";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentDisableKioskBinding binding = FragmentDisableKioskBinding.inflate(inflater, container, false);
        binding.setViewModel(new DisableKioskViewModel(passcode -> {
            FragmentKt.setFragmentResult(this, CONFIRM_REQUEST, BundleKt.bundleOf(TuplesKt.to(PASSCODE, passcode)));
            return Unit.INSTANCE;
        }));
        return binding.getRoot();
    }
}
