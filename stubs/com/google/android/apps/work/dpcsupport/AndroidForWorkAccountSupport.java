/*
 * Stand-in for the entry point of the Google work-account support library (dpcsupport), which is
 * not served. Written from its callers (ManagedAccountActivity, SecurityActionExecutor): it hands
 * each request to the vendored flow classes of this package.
 */
package com.google.android.apps.work.dpcsupport;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

/** Sets up, adds and removes managed Google Play accounts for a device policy controller. */
public class AndroidForWorkAccountSupport {

  private final Context context;
  private final ComponentName adminComponent;

  public AndroidForWorkAccountSupport(Context context, ComponentName adminComponent) {
    if (context == null) {
      throw new NullPointerException("Context cannot be null");
    }
    if (adminComponent == null) {
      throw new NullPointerException("Admin component cannot be null");
    }
    this.context = context.getApplicationContext();
    this.adminComponent = adminComponent;
  }

  /** Adds the work account for the given token once the environment is working. */
  public void addAndroidForWorkAccount(String token, AddAccountCallback callback) {
    new WorkAccountAdder(context, adminComponent)
        .addAccount(token, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE, callback);
  }

  /** Makes sure the Play Store, Play services and the work authenticator are ready. */
  public void ensureWorkingEnvironment(SetupCallback callback) {
    Handler handler = new Handler(Looper.getMainLooper());
    int userId = Process.myUid() / PlayEnvironmentChecker.PER_USER_RANGE;
    new DpcProvisioningFlow(context, adminComponent, handler, userId)
        .provision(callback, new PlayStoreRequirements());
  }

  /** Removes every managed Google Play account of this user. */
  public void removeAndroidForWorkAccount(RemovalCallback callback) {
    new WorkAccountRemover(context)
        .removeWorkAccounts(GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE, callback);
  }
}
