package com.welririo.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.fragment.NavHostFragment;

import com.dcmglobal.client.testing.R;
import com.welririo.launcher.shared.ui.LauncherViewModel;

import app.launcher.NavigationSetup;
import app.ui.binding.LauncherBinding;

import launcher.LauncherParams;

import logging.FileLogger;

/**
 * The launcher's home activity. It hosts the navigation graph of NavigationSetup (home screen and
 * app drawer) and closes when the launcher controller finishes the launcher. In a single-app kiosk
 * it opens the kiosk app whenever it comes to the front.
 */
public final class LauncherActivity extends BaseLauncherActivity {
    /** Sent within the app by LauncherController.finishLauncher. */
    public static final String ACTION_FINISH_LAUNCHER = "com.welririo.launcher.FINISH_LAUNCHER";

    private LauncherBinding binding;
    private LauncherViewModel viewModel;

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FileLogger.debug("LauncherActivity", "Finishing launcher");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = LauncherBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_launcher);
        NavigationSetup.INSTANCE.buildGraph(navHostFragment.getNavController());
        viewModel = new ViewModelProvider(this).get(LauncherViewModel.class);

        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH_LAUNCHER));
    }

    @Override
    protected void onResume() {
        super.onResume();
        LauncherParams params = viewModel.getState().getValue();
        if (params != null && params.getSingleAppPackage() != null) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(params.getSingleAppPackage());
            if (intent != null) {
                startActivity(intent);
            } else {
                FileLogger.warn("LauncherActivity", "Single app " + params.getSingleAppPackage() + " cannot be launched.");
            }
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
