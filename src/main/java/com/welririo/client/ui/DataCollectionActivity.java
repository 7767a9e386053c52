/*
 * Shows the data collection notice, either as a consent request or, once consent is stored in the
 * agent settings, as a read-only view. In request mode the action button is enabled only while the
 * checkbox is ticked, and pressing it stores consent and closes. In view mode the checkbox is
 * hidden and the button just closes.
 */
package com.welririo.client.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.model.ServiceLocator;

import com.dcmglobal.client.testing.R;

public class DataCollectionActivity
        extends FragmentActivity {

    private CheckBox consentCheckBox;
    private Button actionButton;
    private TextView contentHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_data_collection);

        consentCheckBox = findViewById(R.id.checkbox_data_collection_consent);
        actionButton = findViewById(R.id.btn_ok);
        contentHeader = findViewById(R.id.data_collection_content_header);

        // The stored consent flag is read once here, so the mode does not change while the screen
        // is open.
        if (ServiceLocator.getAgentSettings().isDataCollectionConsented()) {
            showDataViewOnly();
        } else {
            showConsentRequest();
        }
    }

    private void showConsentRequest() {
        contentHeader.setText(R.string.data_collection_content_header_request);
        consentCheckBox.setVisibility(View.VISIBLE);
        consentCheckBox.setOnCheckedChangeListener(this::onConsentChanged);
        actionButton.setText(R.string.btn_continue);
        // Matches the button to the checkbox's current state, and the listener keeps them in step
        // afterwards.
        actionButton.setEnabled(consentCheckBox.isChecked());
        actionButton.setOnClickListener(this::onConsentConfirmed);
    }

    private void showDataViewOnly() {
        contentHeader.setText(R.string.data_collection_content_header_view);
        consentCheckBox.setVisibility(View.GONE);
        // Clearing the listener keeps the hidden checkbox from changing the button.
        consentCheckBox.setOnCheckedChangeListener(null);
        actionButton.setText(R.string.btn_close);
        actionButton.setOnClickListener(this::onCloseClick);
    }

    private void onConsentChanged(CompoundButton button, boolean isChecked) {
        actionButton.setEnabled(isChecked);
    }

    private void onConsentConfirmed(View view) {
        // Consent is stored before finish, so the next launch opens in view-only mode.
        ServiceLocator.getAgentSettings()
                .edit()
                .setDataCollectionConsented(true)
                .commit();

        finish();
    }

    private void onCloseClick(View view) {
        finish();
    }
}
