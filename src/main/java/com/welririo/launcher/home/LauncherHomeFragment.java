/*
 * Home screen fragment that renders LauncherParams from an activity-scoped LauncherViewModel into
 * a RecyclerView through a HomeController. It uses a two-column grid in landscape. The fab opens
 * the "apps" route, and a settings bottom sheet is reused across clicks and state saves. When the
 * sheet posts a temporary-disable request, the fragment checks the passcode through the injected
 * LauncherUtils, so launcherUtils must be set before any result arrives. View-bound work runs only
 * between onCreateView and onDestroyView, while binding is non-null.
 */
package com.welririo.launcher.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentKt;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.recyclerview.widget.GridLayoutManager;

import com.dcmglobal.client.testing.R;
import com.welririo.launcher.shared.ui.LauncherViewModel;

import app.ui.binding.FragmentHomeBinding;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import launcher.LauncherParams;

import androidx.navigation.ActivityKt;

import app.launcher.NavigationSetup;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

import launcher.ui.AppClickListener;
import ui.LauncherAction;
import ui.LauncherSettingsBottomSheet;
import launcher.ui.SettingsClickListener;

import utils.LauncherUtils;

public final class LauncherHomeFragment extends InjectableHomeFragment implements AppClickListener, SettingsClickListener {

    public static final Companion Companion = new Companion(null);

    /**
     * Portrait never reaches the grid branch, so it keeps whatever layout manager the RecyclerView
     * already has.
     */
    private static final int SPAN_COUNT_LANDSCAPE = 2;
    private static final String SETTINGS_BOTTOM_SHEET_TAG = "LauncherSettingsBottomSheet";

    /**
     * Public so HomeFragmentInjector can assign it; null until injection runs.
     */
    public LauncherUtils launcherUtils;

    /**
     * Created with the fragment rather than the view, so one controller is reattached to each new
     * RecyclerView after view recreation.
     */
    private final HomeController controller = new HomeController();
    private FragmentHomeBinding binding;
    private LauncherSettingsBottomSheet settingsSheet;

    /**
     * Resolved on first getValue; the instance sits in the activity's ViewModelStore and so
     * outlives this fragment's view.
     */
    private final Lazy viewModel;

    public LauncherHomeFragment() {
        Function0 provider = () -> requireActivityOwner(this);
        // The owner is resolved lazily because requireActivity throws before the fragment is
        // attached, which is still the case in the constructor. NONE mode adds no locking, so
        // first access must come from a single thread.
        final Lazy ownerLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new OwnerProvider(provider));

        // Store, creation extras and factory all read the same ownerLazy, so each of them comes
        // from the activity rather than the fragment.
        this.viewModel = FragmentViewModelLazyKt.createViewModelLazy(
                this, Reflection.getOrCreateKotlinClass(LauncherViewModel.class), new ViewModelStoreProvider(ownerLazy),
                new CreationExtrasProvider(null, ownerLazy), new ViewModelFactoryProvider(this, ownerLazy));
    }

    public final LauncherUtils getLauncherUtils() {
        LauncherUtils localLauncherUtils = launcherUtils;
        if (localLauncherUtils != null) {
            return localLauncherUtils;
        }
        // Throws UninitializedPropertyAccessException when injection has not run; the return after
        // it is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("launcherUtils");
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // binding is non-null only from here until onDestroyView clears it. getBinding throws outside that
        // window.
        binding = FragmentHomeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A sheet that getParentFragmentManager().getFragments() does not contain is not written to outState, for example one
        // created but never shown.
        if (settingsSheet != null && getParentFragmentManager().getFragments().contains(settingsSheet)) {
            // Saved under the same tag that onViewCreated reads back.
            getParentFragmentManager().putFragment(outState, SETTINGS_BOTTOM_SHEET_TAG, settingsSheet);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the sheet saved by onSaveInstanceState so onSettingsClick reuses it instead of creating a second
        // one. The type check ignores any other fragment stored under the same key.
        if (savedInstanceState != null) {
            Fragment settingsSheetFragment = getParentFragmentManager().getFragment(savedInstanceState, SETTINGS_BOTTOM_SHEET_TAG);
            if (settingsSheetFragment != null && settingsSheetFragment instanceof LauncherSettingsBottomSheet) {
                settingsSheet = (LauncherSettingsBottomSheet) settingsSheetFragment;
            }
        }

        // Read once per view creation and captured by both the observer lambda and the grid setup
        // below.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Bound to the view lifecycle, so LiveData drops this observer when the view is destroyed
        // and applyState never runs after binding is cleared.
        getViewModel().getState().observe(getViewLifecycleOwner(),
                new ObserverWrapper(launcherParams -> applyState(this, isLandscape, (LauncherParams) launcherParams)));
        binding.recyclerView.setController(controller);
        if (isLandscape) {
            // Both the layout manager and the controller get the same span count, 2, and the
            // controller's lookup decides how many of those columns each item fills.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), SPAN_COUNT_LANDSCAPE);
            controller.setSpanCount(SPAN_COUNT_LANDSCAPE);
            layoutManager.setSpanSizeLookup(controller.getSpanSizeLookup());
            binding.recyclerView.setLayoutManager(layoutManager);
        }

        // The click hands off to navigateToApps, which does nothing if there is no activity or
        // NavController.
        binding.fab.setOnClickListener(v -> navigateToApps(this, v));
        // Registered once per view in onViewCreated and cleared in onDestroyView under the same key.
        FragmentKt.setFragmentResultListener(
                this,
                "LauncherSettingsBottomSheet_TEMPORARILY_DISABLE_KIOSK_MODE_REQUEST",
                (s, bundle) -> onSettingsResult(this, (String) s, (Bundle) bundle)
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the listener under the key registered in onViewCreated, so the next view's
        // registration is the only one.
        FragmentKt.clearFragmentResultListener(this, "LauncherSettingsBottomSheet_TEMPORARILY_DISABLE_KIOSK_MODE_REQUEST");
        // Drops the view reference; getBinding throws from here until the next onCreateView.
        binding = null;
    }

    /**
     * dismiss runs on the sheet before the check, whatever the outcome. A null sheet is skipped. Only a
     * long toast reports the result.
     */
    private void verifyPasscode(String passcodeEntered) {
        if (settingsSheet != null) settingsSheet.dismiss();
        boolean isAllowed = getLauncherUtils().isPasscodeValid(requireContext(), passcodeEntered);

        // A valid passcode shows the launcher-exited message; any other input, including an empty
        // string, shows the invalid-code message.
        int toastText = (isAllowed) ? R.string.toast_launcher_exited : R.string.toast_invalid_security_code;
        Toast.makeText(requireContext(), getString(toastText), Toast.LENGTH_LONG).show();
    }

    /** Shows settings to the user. */
    @Override public void onSettingsClick() {
        // Created only on the first click, or restored in onViewCreated, so repeated clicks show
        // the same sheet instance under one tag.
        if (settingsSheet == null) settingsSheet = new LauncherSettingsBottomSheet();
        //noinspection ConstantConditions
        settingsSheet.show(getParentFragmentManager(), SETTINGS_BOTTOM_SHEET_TAG);
    }

    /** Launches the app named by a launch action. */
    @Override public void onAppClick(LauncherAction action) {
        // LaunchApp is the only subtype handled; any other action throws
        // NoWhenBranchMatchedException.
        if (action instanceof LauncherAction.LaunchApp) {
            String packageToLaunch = ((LauncherAction.LaunchApp) action).getPackageName();
            // getLaunchIntentForPackage returns null when the package has no launchable activity,
            // which leads to the short error toast.
            Intent intent = requireActivity().getPackageManager().getLaunchIntentForPackage(packageToLaunch);
            if (intent != null) {
                startActivity(intent);
            } else {
                Toast.makeText(requireActivity(), getString(R.string.toast_app_launch_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

    private static final Unit applyState(LauncherHomeFragment fragment, boolean isLandscape, LauncherParams params) {
        // This fragment is passed both as the app click listener and as the settings click
        // listener.
        fragment.controller.setData(params, fragment, fragment, isLandscape);
        fragment.getBinding().setTheme(params.getTextColor());
        // The fab is visible only when params allow app drawer navigation; otherwise it is GONE
        // and takes no layout space.
        fragment.getBinding().fab.setVisibility(params.getAllowAppDrawerNavigation() ? View.VISIBLE : View.GONE);
        return Unit.INSTANCE;
    }

    /**
     * Supplies the owner for ownerLazy; it fails if the fragment is not attached when the
     * ViewModel is first read.
     */
    private static final ViewModelStoreOwner requireActivityOwner(LauncherHomeFragment fragment) {
        FragmentActivity activity = fragment.requireActivity();
        Intrinsics.checkNotNullExpressionValue(
                activity,
                "requireActivity(...)"
        );
        return activity;
    }

    private final LauncherViewModel getViewModel() {
        return (LauncherViewModel)this.viewModel.getValue();
    }

    private final FragmentHomeBinding getBinding() {
        FragmentHomeBinding currentBinding = this.binding;
        // Throws NullPointerException outside the onCreateView to onDestroyView window.
        Intrinsics.checkNotNull(currentBinding);
        return currentBinding;
    }

    /** Navigates to the app list unless it is already the current destination. */
    private static final void navigateToApps(LauncherHomeFragment fragment, View it) {
        NavController navController = null;
        String currentRoute = null;
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            navController = ActivityKt.findNavController(activity, R.id.nav_host_fragment_launcher);
        }

        if (navController != null) {
            NavDestination destination = navController.getCurrentDestination();
            if (destination != null) {
                currentRoute = destination.getRoute();
            }
        }

        if (!Intrinsics.areEqual(currentRoute, "apps")) {
            if (navController != null) {
                navController.navigate("apps", NavigationSetup.INSTANCE.getNavOptions());
            }
        }

    }

    private static final Unit onSettingsResult(
            LauncherHomeFragment fragment,
            String key,
            Bundle bundle
    ) {
        // The request key is checked for null but not otherwise used.
        Intrinsics.checkNotNullParameter(key, "<unused var>");
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        // A bundle without the flag reads false and one without the passcode yields null, which
        // becomes an empty string below.
        boolean didRequestTemporaryDisable = bundle
                .getBoolean("LauncherSettingsBottomSheet_TEMPORARILY_DISABLE_KIOSK_MODE");
        String enteredPasscode = bundle
                .getString("LauncherSettingsBottomSheet_TEMPORARILY_DISABLE_KIOSK_MODE_PASSCODE");
        if (enteredPasscode == null) {
            enteredPasscode = "";
        }

        // Without a disable request the sheet is only dismissed, with no passcode check or toast.
        if (didRequestTemporaryDisable) {
            fragment.verifyPasscode(enteredPasscode);
        } else if (fragment.settingsSheet != null) {
            fragment.settingsSheet.dismiss();
        }

        return Unit.INSTANCE;
    }

    /**
     * Holds no members; it is only instantiated once, in the static field.
     */
    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
