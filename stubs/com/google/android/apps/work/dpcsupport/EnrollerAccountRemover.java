/*
 * Stand-in for the enroller account remover of the Google work-account support library
 * (dpcsupport), which is not served. Written from its caller; it removes the accounts through
 * AccountManager.
 */
package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.TimeUnit;

/** Removes the Google accounts that were used to enroll the device. */
class EnrollerAccountRemover {

  private final Context context;

  EnrollerAccountRemover(Context context) {
    this.context = context;
  }

  /** Returns true if no enroller account is left. */
  boolean removeAccounts() {
    AccountManager accountManager = AccountManager.get(context);
    boolean allRemoved = true;
    for (Account account : accountManager.getAccountsByType("com.google")) {
      try {
        Bundle result = accountManager.removeAccount(account, null, null, null)
            .getResult(30, TimeUnit.SECONDS);
        allRemoved &= result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
      } catch (Exception e) {
        Log.e("dpcsupport", "Failed to remove enroller account " + account.name, e);
        allRemoved = false;
      }
    }
    return allRemoved;
  }
}
