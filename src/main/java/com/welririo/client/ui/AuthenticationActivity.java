/*
 * Login screen that sends the username and password to the authenticator and decides where to go
 * next. Outside the setup wizard, onResume first routes the user to the invalid-state,
 * work-profile, privacy, data-collection, permission or main screens, and only otherwise waits for
 * login while listening for settings changes. A click on the authenticate button locks the form
 * until onAuthenticationComplete, which either shows the error or moves on. Outside the wizard it
 * goes to the main screen; inside it, it goes through a consent screen and managed-device
 * provisioning, whose results arrive in onActivityResult. The setup-wizard and
 * provisioning-allowed flags survive recreation through the saved instance state.
 */
package com.welririo.client.ui;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.dcmglobal.client.testing.R;
import com.welririo.client.admin.AdminReceiver;
import com.welririo.client.application.ARMApplication;
import com.welririo.client.ui.views.ButtonBar;

import java.util.Set;

import app.model.OperationResult;
import app.model.ServiceLocator;
import app.model.DeviceUtils;

import logging.FileLogger;

import provisioning.ProvisioningUtil;

import settings.AgentSettings;

import connection.AuthenticationCallback;

public class AuthenticationActivity extends FragmentActivity implements SharedPreferences.OnSharedPreferenceChangeListener, AuthenticationCallback {
	private EditText usernameField;
	private EditText passwordField;
	private Button authenticateButton;
	private ProgressBar progressBar;
	private ButtonBar buttonBar;
	private TextView errorText;

	/**
	 * Set in onClick and cleared only when authentication does not succeed. While it is true,
	 * further clicks are ignored and preference changes do not leave the screen.
	 */
	private boolean authenticating;
	/**
	 * Read from the "is_setup_wizard" intent extra on first creation and from saved state
	 * afterwards. When it is true, onResume does no routing at all.
	 */
	private boolean isSetupWizard;
	/**
	 * Whether DeviceUtils allows ACTION_PROVISION_MANAGED_DEVICE, computed once on first creation.
	 */
	private boolean isProvisioningAllowed;

	/**
	 * Attached to both fields in onCreate, so an edit to either one rechecks both, and the button
	 * is enabled only when neither field is empty.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			authenticateButton.setEnabled(!TextUtils.isEmpty(usernameField.getText()) &&
				!TextUtils.isEmpty(passwordField.getText()));
		}

		@Override
		public void afterTextChanged(Editable s) {
		    // Not needed
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Not needed
		}
	};

	/**
	 * FAILED means rejected credentials: it shows the failed toast, the error text and the error
	 * background on both fields. Any other result that is not OK shows the generic error toast,
	 * hides the error text and restores white backgrounds.
	 */
	private void showAuthenticationResult(OperationResult result) {
		Toast toast = Toast.makeText(this, 
			getString(result == OperationResult.OK ? R.string.toast_authentication_successful :
					(result == OperationResult.FAILED ? R.string.toast_authentication_failed : 
						R.string.toast_authentication_error)),
			Toast.LENGTH_LONG);

		toast.show();
		errorText.setVisibility((result == OperationResult.FAILED) ? View.VISIBLE : View.GONE);
		if (result == OperationResult.FAILED) {
			passwordField.setBackgroundResource(R.drawable.edittext_error);
			usernameField.setBackgroundResource(R.drawable.edittext_error);
		}
		else {
			passwordField.setBackgroundColor(Color.WHITE);
			usernameField.setBackgroundColor(Color.WHITE);
		}
	}

    /**
     * Returns true when a permission that applies to this device is denied and is not in the
     * settings' denied-permissions set, which is exempt from the check. When automatic granting
     * already failed, it returns false so that onResume does not keep sending the user to the
     * permission screens.
     */
    private boolean hasMissingPermissions() {
		AgentSettings settings = ServiceLocator.getAgentSettings();
		if (settings.isRuntimePermissionsFailed()) {
			FileLogger.warn("AuthenticationActivity", "Automatic runtime permissions should have worked but failed, manual granting might go into loop");
			return false;
		}

        Set<String> allowedPermissions = settings.getDeniedPermissions();
        final String[] permissions = new String[] {
        		Manifest.permission.CAMERA,
        		Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS
        };

        for (int i = 0; i < permissions.length; ++i) {
            final String permission = permissions[i];

			// Skips background location before Android 10 (Q), camera when settings disable it,
			// and notifications before Android 13 (TIRAMISU), because those permissions do not
			// exist on the older releases.
			if(Manifest.permission.ACCESS_BACKGROUND_LOCATION.equalsIgnoreCase(permission) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
				continue;
			} else if(Manifest.permission.CAMERA.equalsIgnoreCase(permission) && settings.isCameraDisabled()){
				continue;
            } else if(Manifest.permission.POST_NOTIFICATIONS.equalsIgnoreCase(permission) && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
                continue;
            }

            int permissionStatus = ContextCompat.checkSelfPermission(this, permission);
            if (permissionStatus == PackageManager.PERMISSION_DENIED && !allowedPermissions.contains(permission)) {
                return true;
            }
        }

		return false;
    }

	private void startProvisioning() {
		Intent intent = new Intent(DevicePolicyManager.ACTION_PROVISION_MANAGED_DEVICE);
		intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME, AdminReceiver.getComponentName(this));
		intent.putExtras(getIntent().getExtras());
		// Request code 0 marks the provisioning result in onActivityResult. The extras of this
		// activity's launch intent are copied into the provisioning request.
		startActivityForResult(intent, 0);
	}

	@Override
	public void onAuthenticationComplete(OperationResult result) {
		// onClick disabled the button regardless of the fields, so it is re-enabled here from
		// their current contents.
		authenticateButton.setEnabled(!TextUtils.isEmpty(usernameField.getText().toString()) &&
			!TextUtils.isEmpty(passwordField.getText().toString()));
		progressBar.setVisibility(View.GONE);
		authenticateButton.setVisibility(View.VISIBLE);
		buttonBar.setSettingsButtonEnabled(true);

		if (result == OperationResult.OK) {
			// Started from the setup wizard
			if (isSetupWizard) {
				if (isProvisioningAllowed) {
					FileLogger.debug("AuthenticationActivity", "authenticationComplete(), asking user consent for work managed device provisioning");
					Intent intent = new Intent(this, ManagedDeviceConsentActivity.class);
					intent.putExtra("title", ServiceLocator.getAgentSettings().getCompanyName());

					// Request code 3 returns the consent answer to onActivityResult, which then
					// either starts provisioning or ends the wizard.
					startActivityForResult(intent, 3);
				}
				else {
					FileLogger.debug("AuthenticationActivity", "mIsSetupWizard but provisioning not allowed for some reason, dropping back to setup wizard");
					setResult(RESULT_CANCELED);

					// Before RESULT_CANCELED is handed back, the settings record provisioning as
					// completed and the wizard as over.
					ServiceLocator.getAgentSettings().edit()
						.setProvisioningCompleted(true)
						.setSetupWizard(false)
						.commit();

					finish();
				}
			}
			// We are not using the setup wizard
			else {
				if (ServiceLocator.getAgentSettings().isClientConfigured()) {
					// Sync is woken only when the client is already configured.
					DeviceUtils.wakeUpForSync();
				}

				finish();
				startActivity(new Intent(this, MainActivity.class));
			}
		}
		else {
			showAuthenticationResult(result);
			authenticating = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    FileLogger.debug("AuthenticationActivity", "onActivityResult(), aRequestCode=" + requestCode + ", aResultCode=" + resultCode);

		// Activity was for managed device provisioning
		if (requestCode == 0) {
			FileLogger.debug("AuthenticationActivity", "Fully Managed provisioning success? " + (resultCode == RESULT_OK));
			// The wizard flag is cleared whatever the outcome, and the provisioning result code is
			// passed to the caller unchanged. Sync is woken only on RESULT_OK.
			ServiceLocator.getAgentSettings().edit()
				.setSetupWizard(false)
				.commit();

			if (resultCode == RESULT_OK) {
				DeviceUtils.wakeUpForSync();
			}
			setResult(resultCode);
			finish();
		}
		// Activity was used to ask consent for work managed device
		else if (requestCode == 3) {
			FileLogger.debug("AuthenticationActivity", "Ask consent for Fully Managed provisioning: " + (resultCode == RESULT_OK));

			if (resultCode == RESULT_OK) {
				startProvisioning();
			}
			else {
				FileLogger.warn("AuthenticationActivity", "User didn't allow work managed device provisioning, continuing setup wizard normally");
				// A refused consent is recorded the same way as provisioning that is not allowed,
				// and the refusal code is passed back.
				ServiceLocator.getAgentSettings().edit()
					.setProvisioningCompleted(true)
					.setSetupWizard(false)
					.commit();

				setResult(resultCode);
				finish();
			}
		}
	}

	public void onClick(View aView) {
		// Ignores clicks while a request is running and clicks from any view but the authenticate
		// button, so a double tap sends only one request.
		if (authenticating || (aView.getId() != R.id.btn_authenticate)) {
			return;
		}

		authenticating = true;
		FileLogger.info("AuthenticationActivity", "Authenticating with username \"" + usernameField.getText().toString() + "\"");
		authenticateButton.setEnabled(false);
		authenticateButton.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		buttonBar.setSettingsButtonEnabled(false);

		// This activity is the callback; onAuthenticationComplete later restores the controls
		// changed above.
		ServiceLocator.getAuthenticator().authenticate(this, usernameField.getText().toString(), passwordField.getText().toString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		FileLogger.verbose("AuthenticationActivity", "onCreate()");
		super.onCreate(savedInstanceState);
		if (ServiceLocator.getLauncherController().isLauncherActive()) {
			// finish does not return, so the layout below is still set up for an activity that is
			// already finishing.
			ServiceLocator.getLauncherController().startLauncherActivity(0L);
			finish();
		}

		// When recreated from saved state, both flags are restored from that state.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			isSetupWizard = ((intent != null) && intent.getBooleanExtra("is_setup_wizard", false));
			// The wizard flag is written to the agent settings on first creation only.
			ServiceLocator.getAgentSettings().edit()
				.setSetupWizard(isSetupWizard)
				.commit();
			isProvisioningAllowed = DeviceUtils.isProvisioningAllowed(this, DevicePolicyManager.ACTION_PROVISION_MANAGED_DEVICE);
		}
		else {
			isSetupWizard = savedInstanceState.getBoolean("is_setup_wizard", false);
			isProvisioningAllowed = savedInstanceState.getBoolean("is_provisioning_allowed", false);
		}

		FileLogger.debug("AuthenticationActivity", "onCreate(), mIsSetupWizard: " + isSetupWizard + ", isProvisioningAllowed: " + isProvisioningAllowed);
		setContentView(R.layout.activity_authentication);

		usernameField           = findViewById(R.id.et_username);
		usernameField.addTextChangedListener(textWatcher);
		passwordField           = findViewById(R.id.et_password);
		passwordField.addTextChangedListener(textWatcher);
		authenticateButton      = findViewById(R.id.btn_authenticate);
		progressBar             = findViewById(R.id.progress_authenticate);
		errorText               = findViewById(R.id.tv_authentication_error);
		buttonBar               = findViewById(R.id.button_bar);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		outState.putBoolean("is_setup_wizard", isSetupWizard);
		outState.putBoolean("is_provisioning_allowed", isProvisioningAllowed);
	}

	@Override
	protected void onPause() {
		FileLogger.verbose("AuthenticationActivity", "onPause()");
		super.onPause();
		// The listener is registered only in onResume's final branch, so changes are heard only
		// while the login form is in front.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
        FileLogger.verbose("AuthenticationActivity", "onResume()");
		super.onResume();
		// Custom initializers run on every resume, before routing.
		ARMApplication.getApplication().executeCustomInitializers();

		// The first matching condition wins and starts its screen. The privacy and data-collection
		// screens are shown only while the client is not configured.
		if (!isSetupWizard) {
			if (ServiceLocator.getAgentSettings().isInvalidClientState()) {
				FileLogger.debug("AuthenticationActivity", "Client is in invalid state, starting invalid state activity");
				startActivity(new Intent(this, InvalidStateActivity.class));
			}
			else if (ProvisioningUtil.requireWorkProfileProvisioning(this)) {
				finish();
				startActivity(new Intent(this, WorkProfileProvisioningActivity.class));
			} else if (!ServiceLocator.getAgentSettings().isPrivacyPolicyConsented() && !ServiceLocator.getAgentSettings().isClientConfigured()) {
				FileLogger.debug("AuthenticationActivity", "User has not yet agreed to privacy policy agreement, starting activity");
				startActivity(new Intent(this, PrivacyPolicyActivity.class));
			}
			else if (!ServiceLocator.getAgentSettings().isDataCollectionConsented() && !ServiceLocator.getAgentSettings().isClientConfigured()){
				FileLogger.debug("AuthenticationActivity", "User has not yet agreed to data collection agreement, starting activity");
				startActivity(new Intent(this, DataCollectionActivity.class));
			}
			else if (hasMissingPermissions()) {
				// Both permission screens are started one after the other, and this activity stays
				// open behind them.
				startActivity(new Intent(this, PermissionsActivity.class));
				startActivity(new Intent(this, LocationPermissionActivity.class));
			}
			else if (ServiceLocator.getAgentSettings().isClientConfigured()) {
				finish();
				startActivity(new Intent(this, MainActivity.class));
			}
			else {
				buttonBar.setSettingsButtonEnabled(!authenticating);
				// The listener is registered before settings are reloaded, so
				// onSharedPreferenceChanged can react to any change made from this point on.
				PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
				ServiceLocator.getAgentSettings().reloadSettings();
			}
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Any preference change moves to the main screen once the client is configured, unless a
		// login is running. The isFinishing check keeps a second change from starting the main
		// screen again.
		if (ServiceLocator.getAgentSettings().isClientConfigured() && !authenticating && !isFinishing()) {
			finish();
			startActivity(new Intent(this, MainActivity.class));
		}
	}
}
