package com.welririo.client.ui;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dcmglobal.client.testing.R;

import app.model.ServiceLocator;

import settings.AgentSettings;

/**
 * Activity for showing privacy policy.
 */
public class PrivacyPolicyActivity extends FragmentActivity {

    /**
     * Check box that is used to get consent to the privacy policy from user.
     */
    private CheckBox consentCheckBox;

    /**
     * Button for consent agreement.
     */
    private Button agreeButton;

    /**
     * Text view containing the privacy policy.
     */
    private TextView policyText;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        agreeButton = findViewById(R.id.btn_ok);
        policyText = findViewById(R.id.privacy_policy_content);
        consentCheckBox = findViewById(R.id.checkbox_data_collection_consent);

        // The mode is chosen once here from the stored consent flag: view mode after consent,
        // request mode before it.
        AgentSettings securitySettings = ServiceLocator.getAgentSettings();
        // Show privacy policy and consent message either for viewing or consent
        if (securitySettings.isPrivacyPolicyConsented()) {
            showPolicyView();
        } else {
            showConsentRequest();
        }
    }

    /**
     * Handler for consent checkbox state changes.
     *
     * @param buttonView Check box view where change happened.
     * @param isChecked  Value of check box.
     */
    private void onConsentToggled(CompoundButton buttonView, boolean isChecked) {
        // Continue is enabled only while the consent box is checked.
        agreeButton.setEnabled(isChecked);
    }

    /**
     * Handler for click to agree button. Makes sure that UI knows that user consent has been received and finishes the
     * activity.
     */
    private void onAgreeClicked(View v) {
        // Save information about consent
        AgentSettings securitySettings = ServiceLocator.getAgentSettings();
        // Consent is saved before finishing, so the next launch opens in view mode.
        securitySettings.edit().setPrivacyPolicyConsented(true).commit();

        // Finish the activity
        finish();
    }

    /**
     * Click handler for closing the activity when the policy is shown in view mode.
     */
    private void onCloseClicked(View v) {
        finish();
    }

    /**
     * Shows consent request view.
     */
    private void showConsentRequest() {
        policyText.setText(R.string.privacy_policy_content_request);
        policyText.setMovementMethod(LinkMovementMethod.getInstance());

        consentCheckBox.setVisibility(View.VISIBLE);
        consentCheckBox.setOnCheckedChangeListener((button, state) -> onConsentToggled(button, state));
        agreeButton.setText(R.string.btn_continue);
        // The button starts disabled unless the box is already checked.
        agreeButton.setEnabled(consentCheckBox.isChecked());
        agreeButton.setOnClickListener(v -> onAgreeClicked(v));
    }

    /**
     * Shows the privacy policy in view mode.
     */
    private void showPolicyView() {
        policyText.setText(R.string.privacy_policy_content_view);
        policyText.setMovementMethod(LinkMovementMethod.getInstance());

        consentCheckBox.setVisibility(View.GONE);
        // The listener is removed so the hidden box cannot change the button in view mode.
        consentCheckBox.setOnCheckedChangeListener(null);
        agreeButton.setText(R.string.btn_close);
        agreeButton.setOnClickListener(v -> onCloseClicked(v));
    }
}
