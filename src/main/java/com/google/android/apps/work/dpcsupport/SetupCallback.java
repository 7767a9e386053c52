package com.google.android.apps.work.dpcsupport;

/**
 * Tracks progress when installing the Play Store and Play Services.
 */
public abstract class SetupCallback {

  /**
   * Setup errors.
   */
  public enum SetupError {
    // Play Store does not exist on the device.
    PLAY_STORE_NOT_FOUND,
    // Play Store exists on the device but it is not a new enough version.
    PLAY_STORE_OUTDATED,
    // Play Store failed to download.
    PLAY_STORE_DOWNLOAD_FAILED,
    // Play Store timed out.
    PLAY_STORE_DOWNLOAD_TIMEOUT,
    // Play Store failed to install.
    PLAY_STORE_INSTALL_FAILED,
    // The signature doesn't match with the expected signature.
    PLAY_STORE_SIGNATURE_MISMATCH,
    // Making uninstall request to uninstall Play Store finished.
    PLAY_STORE_UNINSTALL_FINISHED,
    // Play Store uninstallation not possible.
    PLAY_STORE_UNINSTALL_NOT_POSSIBLE,
    // Play Services does not exist on the device.
    PLAY_SERVICES_NOT_FOUND,
    // Play Services exists on the device but it is not a new enough version.
    PLAY_SERVICES_OUTDATED,
    // Play Services failed to update via the package installer.
    PLAY_SERVICES_PACKAGE_UPDATE_FAILED,
    // Play Services failed because session could not be found.
    PLAY_SERVICES_SESSION_NOT_FOUND,
    // Play services failed to connect to GmsCore to get updated.
    PLAY_SERVICES_UPDATE_CONNECTION_FAILED,
    // Play services failed to update.
    PLAY_SERVICES_UPDATE_REMOTE_FAILURE,
    // Play services timed out while trying to update.
    PLAY_SERVICES_UPDATE_TIMEOUT,
    // Play services failed to start for update
    PLAY_SERVICES_UPDATE_FAILED_TO_START,
    // When trying to enable the work account authenticator, the connection to
    // the service failed.
    FAILED_TO_CONNECT_TO_WORK_ACCOUNT_API,
    // Timed out waiting for the work account authenticator to be enabled.
    ENABLE_WORK_ACCOUNT_AUTHENTICATOR_TIMEOUT,
    // When trying to remove the enroller account fails.
    FAILED_TO_REMOVE_ENROLLER_ACCOUNT,
    // Checkin timed out.
    CHECKIN_TIMEOUT,
    // Checkin complete but no android id found.
    CHECKIN_COMPLETE_BUT_NO_ANDROID_ID_FOUND,
    // A required precondition was not met when trying to make a call.
    FAILED_PRECONDITION,
    // Some unexpected exception was raised.
    EXCEPTION,
    // Failed to install a Play Store update from the Play Store self-update
    // channel.
    PLAY_STORE_SELF_UPDATE_FAILED,
    // Failed to request the Play Store self-update.
    PLAY_STORE_SELF_UPDATE_REQUEST_FAILED,
    // The Play Store index was not found.
    PLAY_STORE_INDEX_NOT_FOUND,
    // The Play Store couldn't be updated in time from the Play Store self-update
    // channel.
    PLAY_STORE_SELF_UPDATE_TIMEOUT,
  }

  /**
   * Setup progress indicators.
   */
  public enum SetupProgress {
    // Play Store self-update was requested.
    PLAY_STORE_SELF_UPDATE_REQUESTED,
    // Play Store self-update is being tried again.
    PLAY_STORE_SELF_UPDATE_RETRIED,
    // Play Store self-update goes through an intermediate version.
    PLAY_STORE_SELF_UPDATE_INTERMEDIATE_JUMP,
    // Pin download has been successfully initiated.
    PLAY_STORE_PIN_DOWNLOAD,
    // Pin install has been successfully requested.
    PLAY_STORE_PIN_INSTALL,
  }

  /**
   * Called when setup fails.
   *
   * @param error The type of error that occurred.
   */
  public abstract void onError(SetupError error);

  /**
   * Called when setup fails with some additional information as to why.
   *
   * @param error The type of error that occurred.
   * @param errorCause A throwable describing the error.
   */
  public void onErrorWithCause(SetupError error,
      Throwable errorCause) {
    onError(error);
  }

  /**
   * Called when setup provides some progress information.
   *
   * @param status The type of progress reached.
   */
  public void onStatus(SetupProgress status) {
    // NOP
  }

  /**
   * Called when a package in the Play Store is downloaded.
   *
   * @param downloadFraction The fraction of an app that has been downloaded.
   */
  public void onDownloadProgress(float downloadFraction) {
    // NOP
  }

  /**
   * Called with progress information during setup.
   *
   * @param progress The type of progress reached.
   */
  public void onProgress(SetupProgress progress) {
    // NOP
  }

  /**
   * Called when setup completes successfully.
   */
  public abstract void onSuccess();

}
