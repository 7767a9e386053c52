/*
 * Inflates a two-button bar and handles both clicks itself. Sync asks DeviceUtils to wake up for a
 * sync, and settings swaps the whole activity content for a SettingsFragment. Owners can enable or
 * disable each button separately.
 */
package com.welririo.client.ui.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dcmglobal.client.testing.R;
import com.welririo.client.ui.SettingsFragment;

import app.model.DeviceUtils;

public class ButtonBar extends LinearLayout implements View.OnClickListener {
    private final Button syncButton;
    private final Button settingsButton;

    public ButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated into this view before the findViewById calls, or neither
        // button would be found.
        inflate(context, R.layout.view_button_bar, this);
        syncButton = findViewById(R.id.btn_sync_now);
        syncButton.setOnClickListener(this);
        settingsButton = findViewById(R.id.btn_settings);
        settingsButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id, and a click from any other view does nothing. The
        // settings branch casts the context to Activity, so this bar needs an Activity context.
        // The fragment goes on the back stack so Back returns here.
        if (v.getId() == R.id.btn_sync_now) {
            DeviceUtils.wakeUpForSync();
        } else if (v.getId() == R.id.btn_settings) {
            ((Activity) getContext()).getFragmentManager().
                    beginTransaction().
                    replace(android.R.id.content, new SettingsFragment()).
                    addToBackStack(SettingsFragment.class.getSimpleName()).
                    commit();
        }
    }

    public void setSettingsButtonEnabled(boolean isEnabled) {
        settingsButton.setEnabled(isEnabled);
    }

    public void setSyncButtonEnabled(boolean isEnabled) {
        syncButton.setEnabled(isEnabled);
    }

}
