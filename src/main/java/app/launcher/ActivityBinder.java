/*
 * Receives a LauncherActivity to bind against, on API level 28.
 */
package app.launcher;

import android.annotation.TargetApi;

import com.welririo.launcher.LauncherActivity;

@TargetApi(28)
public interface ActivityBinder {
	void bind(LauncherActivity activity);
}
