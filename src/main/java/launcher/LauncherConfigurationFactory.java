/*
 * Builds LauncherConfigurationImpl instances, either from explicit values after null checks or as
 * a fixed default.
 */
package launcher;

import java.util.HashSet;
import java.util.Set;

import app.model.ColorScheme;
import app.model.Corner;
import app.model.DisplayOption;
import app.model.LockTaskMode;

import kotlin.jvm.internal.Intrinsics;

public final class LauncherConfigurationFactory {
   public static final LauncherConfigurationFactory INSTANCE = new LauncherConfigurationFactory();
   /**
    * Static, so it is called on the class rather than through INSTANCE. Any null object argument
    * makes Intrinsics.checkNotNullParameter throw before construction.
    */
   public static final LauncherConfiguration create(LockTaskMode type, int launcherFlags, ColorScheme launcherTextColor, Set<String> packages, Set<String> extraPackages, boolean singleAppKioskOverlayEnabled, Corner singleAppKioskOverlayPosition) {
      Intrinsics.checkNotNullParameter(type, "type");
      Intrinsics.checkNotNullParameter(launcherTextColor, "launcherTextColor");
      Intrinsics.checkNotNullParameter(packages, "packages");
      Intrinsics.checkNotNullParameter(extraPackages, "extraPackages");
      Intrinsics.checkNotNullParameter(singleAppKioskOverlayPosition, "singleAppKioskOverlayPosition");
      return new LauncherConfigurationImpl(type, launcherFlags, launcherTextColor, packages, extraPackages, singleAppKioskOverlayEnabled, singleAppKioskOverlayPosition);
   }


   public final LauncherConfiguration createDefaultConfiguration() {
      // The default uses UNKNOWN mode, DisplayOption.NONE's value as the flags, white text, two
      // new empty package sets, and the overlay switched off at Corner.UNKNOWN. Each call creates
      // fresh sets, so defaults never share a set.
      return (LauncherConfiguration)(new LauncherConfigurationImpl(LockTaskMode.UNKNOWN,  DisplayOption.NONE.getValue(), ColorScheme.WHITE, (Set) (new HashSet()), (Set) (new HashSet()),false, Corner.UNKNOWN));
   }

   private LauncherConfigurationFactory() {
   }
}
