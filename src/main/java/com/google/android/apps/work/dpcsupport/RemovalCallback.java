package com.google.android.apps.work.dpcsupport;

/**
 * Receives the result of removing work accounts.
 */
public abstract class RemovalCallback {

  /**
   * Account removal errors.
   */
  public enum RemovalError {
    // If there is an exception removing the work account.
    EXCEPTION_REMOVING_ACCOUNT,
    // If the preconditions fail to be met.
    FAILED_PRECONDITION
  }

  /**
   * Called when removing the work account fails.
   *
   * @param error The type of error that occurred.
   */
  public abstract void onError(RemovalError error);

  /**
   * Called when removing the work account fails with some additional
   * information as to why.
   *
   * @param error The type of error that occurred.
   * @param errorCause A throwable describing the error.
   */
  public void onErrorWithCause(RemovalError error,
      Throwable errorCause) {
    onError(error);
  }

  /**
   * Called when the work account is successfully removed.
   */
  public abstract void onSuccess();

}
