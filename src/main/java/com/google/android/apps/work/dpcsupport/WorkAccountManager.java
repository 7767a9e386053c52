package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import r2.c_2;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class WorkAccountManager {

  private static final long SLEEP_INTERVAL_MILLIS =
      TimeUnit.SECONDS.toMillis(1);

  private AccountManager accountManager;
  private final c_2 service;

  WorkAccountManager(Context context) {
    service = r2.a_2.a(context);
    accountManager = AccountManager.get(context);
  }

  private void awaitResult(a4.i_2 task, int timeoutSeconds) {
    try {
      a4.l_2.b(task, timeoutSeconds, TimeUnit.SECONDS);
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

  Account addWorkAccount(String token) {
    if (findWorkAccount() != null) {
      throw new IllegalStateException(
          "Trying to add another Managed Google Play Account");
    }
    for (int attempt = 0; attempt < 5; attempt++) {
      Log.i("dpcsupport",
          String.format("Adding work account, attempt %d", attempt));
      a4.i_2 addAccountTask = service.q(token);
      awaitResult(addAccountTask, 20);
      if (addAccountTask.m()) {
        return (Account) addAccountTask.i();
      }
      Account workAccount = findWorkAccount();
      if (workAccount != null) {
        Log.i("dpcsupport", "Work account is found: " + workAccount);
        return workAccount;
      }
      Exception exception = addAccountTask.h();
      if (attempt == 4 && exception != null) {
        throw sneakyThrow(exception);
      }
      SystemClock.sleep(SLEEP_INTERVAL_MILLIS);
    }
    return null;
  }

  void enableAuthenticator() {
    for (int i = 0; i < 5; i++) {
      Log.i("dpcsupport",
          String.format("Enabling work authenticator, attempt %d", i));
      a4.i_2 enableTask = service.s(true);
      awaitResult(enableTask, 5);
      if (enableTask.m()) {
        return;
      }
      SystemClock.sleep(SLEEP_INTERVAL_MILLIS);
    }
  }

  boolean removeAccount(Account account) {
    for (int i = 0; i < 5; i++) {
      Log.i("dpcsupport",
          String.format("Removing work account %s, attempt %d", account.name, i));
      a4.i_2 removeTask = service.r(account);
      awaitResult(removeTask, 5);
      if (removeTask.m()) {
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
    throw (T) thrown;
  }

}
