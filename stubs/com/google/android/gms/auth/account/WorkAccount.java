/*
 * Stand-in for com.google.android.gms.auth.account.WorkAccount of play-services-auth, which is not
 * served. Called by the vendored dpcsupport WorkAccountManager.
 */
package com.google.android.gms.auth.account;

import android.content.Context;

/** Entry point to the work account API. */
public final class WorkAccount {

  private WorkAccount() {
  }

  public static WorkAccountClient getClient(Context context) {
    return new WorkAccountClient(context);
  }
}
