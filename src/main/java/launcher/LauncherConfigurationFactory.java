package launcher;

import java.util.HashSet;
import java.util.Set;

import app.model.ColorScheme;
import app.model.Corner;
import app.model.DisplayOption;
import app.model.LockTaskMode;

import r8.l_2;

public final class LauncherConfigurationFactory {
   public static final LauncherConfigurationFactory INSTANCE = new LauncherConfigurationFactory();
   /**
    * Builds the configuration from the given values. LauncherConfigurationImpl then derives the
    * display flags from launcherFlags.
    */
   public static final LauncherConfiguration create(LockTaskMode type, int launcherFlags, ColorScheme launcherTextColor, Set<String> packages, Set<String> extraPackages, boolean singleAppKioskOverlayEnabled, Corner singleAppKioskOverlayPosition) {
      l_2.f(type, "type");
      l_2.f(launcherTextColor, "launcherTextColor");
      l_2.f(packages, "packages");
      l_2.f(extraPackages, "extraPackages");
      l_2.f(singleAppKioskOverlayPosition, "singleAppKioskOverlayPosition");
      return new LauncherConfigurationImpl(type, launcherFlags, launcherTextColor, packages, extraPackages, singleAppKioskOverlayEnabled, singleAppKioskOverlayPosition);
   }


   public final LauncherConfiguration createDefaultConfiguration() {
      // Default: UNKNOWN type, so kiosk mode is off; flags from DisplayOption.NONE; white text;
      // two new empty sets; overlay off at Corner.UNKNOWN.
      return (LauncherConfiguration)(new LauncherConfigurationImpl(LockTaskMode.UNKNOWN,  DisplayOption.NONE.getValue(), ColorScheme.WHITE, (Set) (new HashSet()), (Set) (new HashSet()),false, Corner.UNKNOWN));
   }

   private LauncherConfigurationFactory() {
   }
}
