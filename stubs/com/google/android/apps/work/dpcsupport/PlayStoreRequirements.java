/*
 * Stand-in for the provisioning settings of the Google work-account support library (dpcsupport),
 * which is not served. Written from its readers: DpcProvisioningFlow and PackageUpdateScheduler.
 */
package com.google.android.apps.work.dpcsupport;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

/** What the provisioning flow requires of the Play Store and Play services. */
class PlayStoreRequirements {
  /** Lowest Play Store version code a profile owner accepts without installing the Play Store. */
  int preferredPlayStoreVersion = PlayEnvironmentChecker.MIN_PLAY_STORE_VERSION;
  /** Lowest Play services version code a fully managed device accepts without an update. */
  int preferredVersion = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
  boolean accountAuthenticatorRequired = true;
  boolean playServicesUpdateAllowed = true;
  boolean useInstallerManager = false;
  boolean playServicesRequired = true;
}
