/*
 * Shows an error screen whose body text is taken from the launching intent's "message" extra, with
 * the settings button enabled and the sync button disabled.
 */
package com.welririo.client.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dcmglobal.client.testing.R;
import com.welririo.client.ui.views.ButtonBar;

public class InvalidStateActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invalid_state);
        ButtonBar buttonBar = findViewById(R.id.button_bar);
        buttonBar.setSettingsButtonEnabled(true);
        buttonBar.setSyncButtonEnabled(false);
        TextView messageView = findViewById(R.id.invalid_state_message_body);
        String message = getIntent().getStringExtra("message");
        // The layout's default body text stays in place when the view is absent or the extra is
        // null or empty.
        if (messageView != null && !TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }
}
