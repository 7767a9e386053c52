package launcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import d8.u_2;

import r8.l_2;

import settings.AgentSettings;

public final class LauncherControllerProvider {
   private static volatile LauncherController controllerInstance;
   public static final LauncherControllerProvider INSTANCE = new LauncherControllerProvider();

   /**
    * Double-checked lazy singleton: the volatile field lets calls after the first skip the lock.
    * Only the first call's context and settings build the controller; later arguments are not used
    * for construction.
    */
   public static final LauncherController getController(Context aContext, AgentSettings aSettingsManager) {
      l_2.f(aContext, "aContext");
      l_2.f(aSettingsManager, "aSettingsManager");
      if (controllerInstance == null) {
         synchronized(LauncherControllerImpl.class) {
            if (controllerInstance == null) {
               // The handler is bound to the main looper, whichever thread makes the first call.
               controllerInstance = new LauncherControllerImpl(aContext, aSettingsManager, new Handler(Looper.getMainLooper()), null, 8, null);
            }

            u_2 unit = u_2.a;
         }
      }

      LauncherController controller = controllerInstance;
      l_2.c(controller);
      return controller;
   }

   private LauncherControllerProvider() {
   }
}
