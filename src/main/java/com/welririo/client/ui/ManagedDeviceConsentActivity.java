package com.welririo.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dcmglobal.client.testing.R;

/**
 * This activity can be used to show AfW user the information that the device is a managed device.
 */
public class ManagedDeviceConsentActivity extends FragmentActivity {

    /**
     * Handles button clicks of the consent dialog.
     */
    public void onButtonClick(View v) {
        // OK with the box checked gives RESULT_OK. OK without it gives RESULT_FIRST_USER, which
        // the caller can tell apart from RESULT_CANCELED, the result of any other button.
        CheckBox consentCheckBox = findViewById(R.id.checkbox_consent);
        if (v.getId() == R.id.btn_ok) {
            if (consentCheckBox.isChecked()) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_FIRST_USER);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Handles check box click checks. If check box checked, enables OK button, otherwise disables it.
     */
    public void onCheckBoxClicked(View v) {
        // Is the view now checked?
        boolean checked = ((CheckBox)v).isChecked();

        // Check which checkbox was clicked
        if (v.getId() == R.id.checkbox_consent) {
            if (checked) {
                Button okButton = findViewById(R.id.btn_ok);
                okButton.setEnabled(true);
            } else {
                Button okButton = findViewById(R.id.btn_ok);
                okButton.setEnabled(false);
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managed_device_consent);

        Intent intent = getIntent();
        // A title is required. Without the extra the launch fails instead of showing a message
        // with an empty title.
        if (!intent.hasExtra("title")) {
            throw new IllegalArgumentException("Title must be passed in intent extra!");
        }

        TextView textView = findViewById(R.id.tv_device_owner_consent);
        textView.setText(getString(R.string.dialog_managed_device_consent_title, intent.getStringExtra("title")));
    }

}
