/*
 * Stand-in for the Play Store signatures of the Google work-account support library (dpcsupport),
 * which is not served. The vendor's signing certificates are not part of this tree, so these
 * stand-ins are empty signatures that no installed package carries: the managed-configurations
 * proxy accepts no caller, as on a device without Google services.
 */
package com.google.android.apps.work.dpcsupport;

import android.content.pm.Signature;

/** Signing certificates that a genuine Play Store is accepted by. */
class PlayStoreSignatures {
  static final Signature RELEASE_SIGNATURE = new Signature(new byte[0]);
  static final Signature BETA_SIGNATURE = new Signature(new byte[0]);
}
