/*
 * Wraps the Google Play services work account client and the platform account manager in blocking
 * calls with retries. Adding an account, enabling the authenticator and removing an account each
 * make up to five attempts. Each attempt waits on its task through awaitResult with a time limit,
 * and a one-second sleep follows each failed attempt. awaitResult only logs failures, so each
 * caller reads the task's own state afterwards.
 */
package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.auth.account.WorkAccount;
import com.google.android.gms.auth.account.WorkAccountClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class WorkAccountManager {

  private static final long SLEEP_INTERVAL_MILLIS =
      TimeUnit.SECONDS.toMillis(1);

  private AccountManager accountManager;
  private final WorkAccountClient service;

  WorkAccountManager(Context context) {
    service = WorkAccount.getClient(context);
    accountManager = AccountManager.get(context);
  }

  /**
   * Logs and swallows execution failure, interruption and timeout; on interruption it restores the
   * thread's interrupt flag so callers can still see it.
   */
  private void awaitResult(Task task, int timeoutSeconds) {
    try {
      Tasks.await(task, timeoutSeconds, TimeUnit.SECONDS);
    } catch (ExecutionException | InterruptedException | TimeoutException e) {
      if (e instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      Log.e("dpcsupport", "Attempt failed with ", e);
    }
  }

  private Account findWorkAccount() {
    Account[] accounts = accountManager.getAccountsByType("com.google.work");
    if (accounts == null || accounts.length == 0) {
      return null;
    }
    return accounts[0];
  }

  /**
   * Refuses when an account of the work type already exists. Each of the five attempts waits up to
   * 20 seconds, and a failed attempt may still have created the account, so the account manager is
   * checked before retrying. The worst case is about 5 × (20 + 1) seconds.
   */
  Account addWorkAccount(String token) {
    if (findWorkAccount() != null) {
      throw new IllegalStateException(
          "Trying to add another Managed Google Play Account");
    }
    for (int attempt = 0; attempt < 5; attempt++) {
      Log.i("dpcsupport",
          String.format("Adding work account, attempt %d", attempt));
      Task addAccountTask = service.addWorkAccount(token);
      awaitResult(addAccountTask, 20);
      if (addAccountTask.isSuccessful()) {
        return (Account) addAccountTask.getResult();
      }
      Account workAccount = findWorkAccount();
      if (workAccount != null) {
        Log.i("dpcsupport", "Work account is found: " + workAccount);
        return workAccount;
      }
      Exception exception = addAccountTask.getException();
      // Only the fifth attempt's exception is rethrown; a task still pending when the wait ends
      // has no exception, so the loop can end and return null.
      if (attempt == 4 && exception != null) {
        throw sneakyThrow(exception);
      }
      SystemClock.sleep(SLEEP_INTERVAL_MILLIS);
    }
    return null;
  }

  /**
   * Gives up silently after five tries of up to five seconds each; AuthenticatorEnabler confirms
   * the result by polling.
   */
  void enableAuthenticator() {
    for (int i = 0; i < 5; i++) {
      Log.i("dpcsupport",
          String.format("Enabling work authenticator, attempt %d", i));
      Task enableTask = service.setWorkAuthenticatorEnabledWithResult(true);
      awaitResult(enableTask, 5);
      if (enableTask.isSuccessful()) {
        return;
      }
      SystemClock.sleep(SLEEP_INTERVAL_MILLIS);
    }
  }

  boolean removeAccount(Account account) {
    for (int i = 0; i < 5; i++) {
      Log.i("dpcsupport",
          String.format("Removing work account %s, attempt %d", account.name, i));
      Task removeTask = service.removeWorkAccount(account);
      awaitResult(removeTask, 5);
      if (removeTask.isSuccessful()) {
        return true;
      }
      SystemClock.sleep(SLEEP_INTERVAL_MILLIS);
    }
    return false;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(
      Throwable thrown) throws T {
    // The cast is erased at run time, so the original exception, checked or not, is thrown
    // unchanged. The RuntimeException return type lets callers write throw sneakyThrow(e) so the
    // compiler sees that path end.
    throw (T) thrown;
  }

}
