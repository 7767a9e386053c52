/*
 * Gets the work account authenticator (account type com.google.work) registered on the device.
 * When the policy helper calls for it, a flag is first set in Google Play services' application
 * restrictions. WorkAccountManager is then asked to enable the authenticator, and the account
 * manager is polled until that type appears. ensureEnabled blocks the calling thread and returns
 * null on success or a SetupError on timeout; isEnabled is the one-shot check used both by the
 * poll loop and by other callers.
 */
package com.google.android.apps.work.dpcsupport;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.apps.work.dpcsupport.SetupCallback.SetupError;

import java.util.concurrent.TimeUnit;

class AuthenticatorEnabler {

  /**
   * One second between checks; with the four-minute limit below, that is at most about 240 checks.
   */
  static final int POLL_INTERVAL_MILLIS =
      (int) TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS);
  static final int ENABLE_TIMEOUT_MILLIS =
      (int) TimeUnit.MILLISECONDS.convert(4, TimeUnit.MINUTES);

  private final Context context;
  private final ComponentName adminComponent;
  private final DevicePolicyHelper policyHelper;
  private final WorkAccountManager accountManager;

  AuthenticatorEnabler(
      Context context,
      ComponentName adminComponent,
      DevicePolicyHelper policyHelper,
      WorkAccountManager accountManager) {
    this.context = context;
    this.adminComponent = adminComponent;
    this.policyHelper = policyHelper;
    this.accountManager = accountManager;
  }

  SetupError ensureEnabled() {
    if (isEnabled()) {
      Log.i("dpcsupport", "Work account authenticator is already enabled.");
    }
    if (policyHelper.shouldEnableWorkAdmin()) {
      DevicePolicyManager dpm =
          (DevicePolicyManager) context
              .getSystemService(Context.DEVICE_POLICY_SERVICE);
      Bundle restrictions =
          dpm.getApplicationRestrictions(
              adminComponent, "com.google.android.gms");
      // Copies the current restrictions so that any other keys already set for that package are
      // kept when the flag is added and the bundle is written back.
      restrictions = new Bundle(restrictions);
      restrictions.putBoolean("enableWorkAccountAdmin", true);
      dpm.setApplicationRestrictions(
          adminComponent, "com.google.android.gms", restrictions);
    }
    Log.i("dpcsupport", "Enabling work authenticator.");
    // Blocks for up to five attempts of about five seconds each and never reports failure; the
    // poll below decides the outcome.
    accountManager.enableAuthenticator();
    Log.i("dpcsupport", "Ensuring work authenticator is enabled.");
    // Uptime excludes deep sleep, so time the device spends asleep does not count toward the
    // timeout.
    long startTime = SystemClock.uptimeMillis();
    long endTime = startTime + ENABLE_TIMEOUT_MILLIS;
    // Poll until the authenticator shows up or the timeout passes.
    while (SystemClock.uptimeMillis() < endTime) {
      if (isEnabled()) {
        Log.i("dpcsupport","Work authenticator enabled.");
        return null;
      }
      SystemClock.sleep(POLL_INTERVAL_MILLIS);
    }
    return SetupError.ENABLE_WORK_ACCOUNT_AUTHENTICATOR_TIMEOUT;
  }

  boolean isEnabled() {
    AccountManager accountManager = AccountManager.get(context);
    for (AuthenticatorDescription authenticatorDescription :
        accountManager.getAuthenticatorTypes()) {
      if ("com.google.work".equals(authenticatorDescription.type)) {
        return true;
      }
    }
    return false;
  }
}
