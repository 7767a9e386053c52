package com.welririo.client.engine;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class AccountService extends Service {

  private static final String TAG = "AccountService";

  private AccountAuthenticator authenticator;

  @Override
  public IBinder onBind(Intent intent) {
    Log.d(TAG, "onBind()");
    return authenticator.getIBinder();
  }

  @Override
  public void onCreate() {
    Log.d(TAG, "onCreate()");
    authenticator = new AccountAuthenticator(this);
  }

  @Override
  public void onDestroy() {
    Log.d(TAG, "onDestroy()");
  }

  private static class AccountAuthenticator extends
      AbstractAccountAuthenticator {

    private AccountAuthenticator(Context context) {
      super(context);
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response,
        String accountType, String authTokenType,
        String[] requiredFeatures, Bundle options) {
      return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
        Account account, Bundle options) {
      return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response,
        String accountType) {
      throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response,
        Account account, String authTokenType, Bundle options) {
      throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
      throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
        Account account, String[] features) {
      throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
        Account account, String authTokenType, Bundle options) {
      throw new UnsupportedOperationException();
    }
  }
}
