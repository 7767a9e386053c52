/*
 * Stand-in for the callback of the Google work-account support library (dpcsupport), which is
 * not served. Written from its callers: WorkAccountAdder and ManagedAccountActivity.
 */
package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;

/** Receives the outcome of adding a managed Google Play account. */
public abstract class AddAccountCallback {

  public enum AddAccountError {
    EMPTY_TOKEN,
    FAILED_PRECONDITION,
    EXCEPTION_ADDING_ACCOUNT
  }

  public abstract void onSuccess(Account account, String deviceHint);

  public abstract void onError(AddAccountError error);

  public void onErrorWithException(AddAccountError error, Exception exception) {
    onError(error);
  }
}
