/*
 * Lazily creates one shared LauncherController and returns that same instance on every later call.
 */
package launcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import settings.AgentSettings;

public final class LauncherControllerProvider {
   private static volatile LauncherController controllerInstance;
   public static final LauncherControllerProvider INSTANCE = new LauncherControllerProvider();

   public static final LauncherController getController(Context aContext, AgentSettings aSettingsManager) {
      Intrinsics.checkNotNullParameter(aContext, "aContext");
      Intrinsics.checkNotNullParameter(aSettingsManager, "aSettingsManager");
      // Double-checked locking: the volatile field lets the unlocked first read see a fully built
      // instance, and the second check inside the lock stops two threads from both constructing
      // one. The context and settings from the first call are kept; later arguments are only
      // null-checked. The Handler is bound to the main looper.
      if (controllerInstance == null) {
         synchronized(LauncherControllerImpl.class) {
            if (controllerInstance == null) {
               controllerInstance = new LauncherControllerImpl(aContext, aSettingsManager, new Handler(Looper.getMainLooper()), null, 8, null);
            }

            Unit unit = Unit.INSTANCE;
         }
      }

      LauncherController controller = controllerInstance;
      Intrinsics.checkNotNull(controller);
      return controller;
   }

   private LauncherControllerProvider() {
   }
}
