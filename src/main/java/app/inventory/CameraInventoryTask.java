/*
 * Reports flash support, focal length and highest megapixel count for each camera, and skips all
 * of it once the agent settings mark camera inventory as delivered. Opening a camera can be
 * blocked by the SAFE camera restriction. Each camera is therefore opened after switching that
 * restriction to ALLOW, and the switch back to DENY happens only when the first switch actually
 * changed the state. A camera that fails to open or be read is logged and skipped without stopping
 * the loop.
 */
package app.inventory;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import app.model.ProvisioningException;
import app.model.RestrictionType;
import app.model.ServiceLocator;
import app.model.SettingValue;
import app.model.DeviceUtils;
import device.management.Inventory;
import logging.FileLogger;
import safe.application.KnoxActivator;
import safe.application.RestrictionsManager;
import safe.application.ServiceException;

final class CameraInventoryTask implements InventoryTask {
  private static final String TAG = "CameraInventoryTask";

  private final Context context;

  public CameraInventoryTask(final Context context) {
    this.context = context;
  }

  @SuppressWarnings("deprecation")
  private void reportCameraSpecs(final Camera camera, final Inventory report) {
    // Flash support is inferred from a non-null current flash mode.
    final boolean hasFlash = camera.getParameters().getFlashMode() != null;
    final float focalLength = camera.getParameters().getFocalLength();

    // Find highest camera resolution
    Camera.Size highestRes = null;
    for (final Camera.Size res : camera.getParameters().getSupportedPictureSizes()) {
      // Candidates are compared by pixel area, so 4000x3000 beats 4608x2592 (12,000,000 versus
      // 11,943,936). With no supported sizes, nothing is reported for this camera.
      if (highestRes == null || highestRes.height * highestRes.width < res.height * res.width) {
        highestRes = res;
      }
    }

    if (highestRes == null) {
      return;
    }

    // Area is converted to megapixels and then rounded to two places, so 4032x3024 gives 12.192768
    // before rounding.
    final double megapixels = DeviceUtils.roundDecimals((highestRes.height * highestRes.width / 1e6), 2);
    report.addCamera(hasFlash, focalLength, megapixels);
  }

  private boolean setCameraRestricted(final SettingValue value) {
    boolean isUpdated = false;
    try {
      final RestrictionsManager restrictionsManager = KnoxActivator.getRestrictionsManager();
      // Returns true only when the stored state differed and had to be written. An unchanged
      // state, and an unsupported or disabled SAFE, both return false.
      if (restrictionsManager.getRestrictionState(RestrictionType.CAMERA) != value) {
        restrictionsManager.setRestrictionState(RestrictionType.CAMERA, value);
        isUpdated = true;
      }
    } catch (ProvisioningException e) {
      FileLogger.debug(TAG, "Failed to check camera restriction state. Device does not support SAFE.");
    } catch (ServiceException e) {
      FileLogger.debug(TAG, "Failed to check camera restriction state. SAFE is disabled.");
    }
    return isUpdated;
  }

  @Override
  public void collect(final Inventory report) {
    FileLogger.debug(TAG, "Starting camera inventory collection...");

    if (ServiceLocator.getAgentSettings().isCameraInventoryDelivered()) {
      FileLogger.debug(TAG, "Camera inventory already delivered to server, skipping");
    } else {
      final PackageManager pm = context.getPackageManager();
      if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
        Camera camera = null;
        boolean restrictionLifted;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
          restrictionLifted = false;
          try {
            // Temporarily allow the camera so it can be opened; restored to DENY afterwards
            restrictionLifted = setCameraRestricted(SettingValue.ALLOW);

            camera = Camera.open(i);
            reportCameraSpecs(camera, report);
            camera.release();
            // Clearing the reference after release keeps the catch block from releasing this
            // camera a second time if a later step throws.
            camera = null;

            if (restrictionLifted) {
              setCameraRestricted(SettingValue.DENY);
            }
          } catch (final RuntimeException ex) {
            FileLogger.warnWithThrowable(TAG, ex, "Camera " + i + " not available (in use or does not exist)");
            if (camera != null) {
              camera.release();
              camera = null;
            }
            if (restrictionLifted) {
              setCameraRestricted(SettingValue.DENY);
            }
          }
        }
      }
    }

    FileLogger.debug(TAG, "...finished camera inventory collection");
  }
}
