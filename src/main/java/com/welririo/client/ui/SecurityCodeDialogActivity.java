package com.welririo.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dcmglobal.client.testing.R;

import app.model.ServiceLocator;
import app.model.DeviceUtils;

/**
 * Activity for showing a dialog for the input of the security code.
 *
 */
public class SecurityCodeDialogActivity extends FragmentActivity {
    private EditText passcodeField;

    /**
     * Compares the typed code with the value DeviceUtils.sha1Hex gives for the stored token with length
     * 6, ignoring case. The result is RESULT_OK on a match and -2 otherwise, which
     * SettingsFragment.onActivityResult turns into the invalid-code toast.
     */
    public void onButtonClick(View view) {
        String token = ServiceLocator.getAgentSettings().getClientGuid();
        int length = 6;
        String expectedResponse = DeviceUtils.sha1Hex(token.getBytes(), length);
        String actualResponse = passcodeField.getText().toString();
        int resultCode;
        if (expectedResponse.equalsIgnoreCase(actualResponse)) {
            resultCode = Activity.RESULT_OK;
        } else {
            // invalid security code
            resultCode = -2;
        }
        setResult(resultCode);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_code_dialog);
        passcodeField = (EditText) findViewById(R.id.et_passcode);
        Intent intent = getIntent();
        // Callers must pass a "title" extra. Without it, creation fails with
        // IllegalArgumentException instead of showing an untitled dialog.
        if (!intent.hasExtra("title")) {
            throw new IllegalArgumentException("Title must be passed in intent extra!");
        }
        TextView titleField = (TextView) findViewById(R.id.tv_security_code_title);
        String extraTitle = intent.getStringExtra("title");
        titleField.setText(extraTitle);
    }
}
