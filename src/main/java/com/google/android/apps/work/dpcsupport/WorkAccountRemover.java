/*
 * Removes every account of the work type and reports the result to a RemovalCallback.
 * removeWorkAccounts checks only that Play Services is installed and new enough. It then lists the
 * work accounts through the platform account manager and hands each one to
 * WorkAccountManager.removeAccount, which blocks while it retries.
 */
package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import com.google.android.apps.work.dpcsupport.RemovalCallback.RemovalError;

public class WorkAccountRemover {

  private final Context context;
  private final WorkAccountManager workAccounts;

  private RemovalCallback callback;

  WorkAccountRemover(Context context) {
    this(context, new WorkAccountManager(context));
  }

  WorkAccountRemover(Context context,
      WorkAccountManager workAccounts) {
    this.context = context;
    this.workAccounts = workAccounts;
  }

  private void reportError(RemovalError error) {
    callback.onError(error);
  }

  private void reportFailure(RemovalError error,
      Exception exception) {
    callback.onErrorWithCause(error, exception);
  }

  private boolean removeAccounts(Account[] accounts) {
    if (accounts.length == 0) {
      return true;
    }
    boolean allAccountsRemoved = true;
    for (Account account : accounts) {
      // The non-short-circuit &= still tries every account after one fails. The result is true
      // only if all removals succeed, and an empty array gives true, which reports success.
      allAccountsRemoved &= workAccounts.removeAccount(account);
    }
    return allAccountsRemoved;
  }

  private void notifyRemoved() {
    callback.onSuccess();
  }

  /**
   * Each failed precondition stops the call and is reported with an IllegalStateException as its
   * cause; a failed removal is reported without a cause.
   */
  void removeWorkAccounts(int minimumPlayServicesVersionCode,
      RemovalCallback callback) {
    this.callback = callback;

    PlayEnvironmentChecker playEnvironmentChecker =
        new PlayEnvironmentChecker(context);

    if (!playEnvironmentChecker.isPlayServicesInstalled()) {
      Log.e("dpcsupport", "Play Services not installed.");
      reportFailure(RemovalError.FAILED_PRECONDITION,
          new IllegalStateException("Play Services not installed"));
      return;
    }
    if (!playEnvironmentChecker
        .isPlayServicesUpToDate(minimumPlayServicesVersionCode)) {
      Log.e("dpcsupport", "Play Services not up to date. Call ensureWorkingEnvironment"
          + " before removing accounts.");
      reportFailure(RemovalError.FAILED_PRECONDITION, new IllegalStateException(
          "Play Services not up to date. Call ensureWorkingEnvironment before"
              + " removing accounts."));
      return;
    }

    AccountManager accountManager = AccountManager.get(context);
    // This local array shadows the WorkAccountManager field of the same name; removeAccounts still
    // uses the field.
    Account[] workAccounts = accountManager.getAccountsByType("com.google.work");
    if (removeAccounts(workAccounts)) {
      notifyRemoved();
    } else {
      reportError(RemovalError.EXCEPTION_REMOVING_ACCOUNT);
    }
  }

}
