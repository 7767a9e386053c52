/*
 * Stand-in for com.google.android.gms.auth.account.WorkAccountClient of play-services-auth, which
 * is not served. Adding a work account is a Google sign-in service; this stand-in answers as a
 * device without Google services: every call ends in an ApiException (API unavailable).
 */
package com.google.android.gms.auth.account;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Adds and removes managed Google Play accounts through Google Play services. */
public class WorkAccountClient {

  WorkAccountClient(Context context) {
  }

  public Task<Account> addWorkAccount(String token) {
    return unavailable();
  }

  public Task<Void> removeWorkAccount(Account account) {
    return unavailable();
  }

  public Task<Boolean> setWorkAuthenticatorEnabledWithResult(boolean enabled) {
    return unavailable();
  }

  private static <T> Task<T> unavailable() {
    return Tasks.forException(new ApiException(
        new Status(CommonStatusCodes.API_NOT_CONNECTED, "Google Play services are not available")));
  }
}
