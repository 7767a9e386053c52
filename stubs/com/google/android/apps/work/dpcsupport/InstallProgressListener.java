/*
 * Stand-in for the install listener of the Google work-account support library (dpcsupport),
 * which is not served. Written from its implementers in DpcProvisioningFlow.
 */
package com.google.android.apps.work.dpcsupport;

import com.google.android.apps.work.dpcsupport.SetupCallback.SetupError;
import com.google.android.apps.work.dpcsupport.SetupCallback.SetupProgress;

/** Progress and outcome of installing the Play Store. */
interface InstallProgressListener {
  void onProgress(SetupProgress progress);

  void onStatus(SetupProgress status);

  void onComplete();

  void onFailure(SetupError error);

  void onFailureWithCause(SetupError error, Throwable cause);

  void onDownloadProgress(float progress);

  void onError(SetupError error);
}
