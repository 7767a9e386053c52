package injection;

import com.welririo.launcher.overlay.OverlayActivity;

/**
 * Injects the members of an OverlayActivity; the activity component implements it.
 */
public interface ActivityInjector {
  void injectActivity(OverlayActivity activity);
}
