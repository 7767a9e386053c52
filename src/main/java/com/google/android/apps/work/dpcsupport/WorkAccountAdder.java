/*
 * Adds a managed work account from a user token and reports the outcome to an AddAccountCallback.
 * addAccount checks its preconditions in a fixed order: non-empty token, Play Store and Play
 * Services installed and up to date, and the work authenticator already enabled. It stops at the
 * first check that fails, reporting a single error, and only then calls
 * WorkAccountManager.addWorkAccount, which blocks the calling thread while it retries.
 */
package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.apps.work.dpcsupport.AddAccountCallback.AddAccountError;

class WorkAccountAdder {

  private final Context context;
  private final ComponentName adminComponent;
  private final WorkAccountManager workAccounts;
  private final DevicePolicyHelper policyHelper;

  /**
   * Set at the start of each addAccount call so the notify helpers reach that caller's callback; a
   * new call replaces it.
   */
  private AddAccountCallback callback;

  WorkAccountAdder(Context context, ComponentName adminComponent) {
    this(context, adminComponent, new WorkAccountManager(context));
  }

  WorkAccountAdder(Context context, ComponentName adminComponent,
      WorkAccountManager workAccounts) {
    this.context = context;
    this.adminComponent = adminComponent;
    this.workAccounts = workAccounts;
    policyHelper = new DevicePolicyHelper(context);
  }

  private void notifyError(AddAccountError error) {
    callback.onError(error);
  }

  private void notifyErrorWithException(AddAccountError error,
      Exception exception) {
    callback.onErrorWithException(error, exception);
  }

  private void notifySuccess(Account account) {
    callback.onSuccess(account, "");
  }

  /**
   * The first failing check decides the error. For example, with Play Store missing and Play
   * Services outdated, the result is FAILED_PRECONDITION with the cause "Play Store not
   * installed."
   */
  void addAccount(String userToken, int minimumPlayServicesVersion,
      AddAccountCallback callback) {
    this.callback = callback;

    if (TextUtils.isEmpty(userToken)) {
      Log.e("dpcsupport", "Token may not be empty");
      notifyError(AddAccountError.EMPTY_TOKEN);
      return;
    }

    PlayEnvironmentChecker playEnvironmentChecker =
        new PlayEnvironmentChecker(context);

    if (!playEnvironmentChecker.isPlayStoreInstalled()) {
      Log.e("dpcsupport", "Play Store not installed.");
      notifyErrorWithException(AddAccountError.FAILED_PRECONDITION,
          new IllegalStateException("Play Store not installed."));
      return;
    }
    if (!playEnvironmentChecker.isPlayServicesInstalled()) {
      Log.e("dpcsupport", "Play Services not installed.");
      notifyErrorWithException(AddAccountError.FAILED_PRECONDITION,
          new IllegalStateException("Play Services not installed."));
      return;
    }
    if (!playEnvironmentChecker.isPlayStoreUpToDate()) {
      Log.e("dpcsupport", "Play Store not up to date. Call ensureWorkingEnvironment"
          + " before adding an account.");
      notifyErrorWithException(AddAccountError.FAILED_PRECONDITION,
          new IllegalStateException("Play Store not up to date."));
      return;
    }
    if (!playEnvironmentChecker.isPlayServicesUpToDate(
        minimumPlayServicesVersion)) {
      Log.e("dpcsupport", "Play Services not up to date. Call ensureWorkingEnvironment"
          + " before adding an account.");
      notifyErrorWithException(AddAccountError.FAILED_PRECONDITION,
          new IllegalStateException("Play Services not up to date."));
      return;
    }
    AuthenticatorEnabler authenticatorEnabler = new AuthenticatorEnabler(
        context, adminComponent, policyHelper, workAccounts);
    // Only checks the authenticator; ensureEnabled is not called, so a disabled authenticator
    // fails here at once instead of being enabled and polled.
    if (!authenticatorEnabler.isEnabled()) {
      Log.e("dpcsupport", "Work account authenticator has not been enabled."
          + " Call ensureWorkingEnvironment before adding an account.");
      notifyErrorWithException(AddAccountError.FAILED_PRECONDITION,
          new IllegalStateException("Work account authenticator has not been"
              + " enabled."));
      return;
    }

    Account workAccount;
    try {
      // Exceptions here include the IllegalStateException thrown when a work account already
      // exists, and the task failure rethrown after the last attempt.
      workAccount = workAccounts.addWorkAccount(userToken);
    } catch (Exception e) {
      notifyErrorWithException(AddAccountError.EXCEPTION_ADDING_ACCOUNT, e);
      return;
    }
    // A null result means every attempt ended without a result, an existing account or an
    // exception, so the error carries no cause.
    if (workAccount != null) {
      Log.i("dpcsupport", "Work account added.");
      notifySuccess(workAccount);
    } else {
      notifyError(AddAccountError.EXCEPTION_ADDING_ACCOUNT);
    }
  }

}
