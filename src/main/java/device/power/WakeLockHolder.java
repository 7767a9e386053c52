/*
 * Shares one partial and one screen wake lock across the process through a lazily created
 * singleton, and caps outstanding acquires across both kinds at 10. Each acquireWakeLock that
 * returned true is paired with one release of the same ScreenStateType. Both paths lock on the
 * class, which guards the shared count.
 */
package device.power;

import android.content.Context;
import android.os.PowerManager;

import app.model.ScreenStateType;

import logging.FileLogger;

public final class WakeLockHolder
{
    private static volatile WakeLockHolder INSTANCE = null;
    private final PowerManager powerManager;
    private final PowerManager.WakeLock partialWakeLock;
    private final PowerManager.WakeLock screenWakeLock;
    /**
     * Counts outstanding acquires of both locks together. It rises only on a successful acquire
     * and falls only after a release, so it stays between 0 and 10.
     */
    private int wakeLockCount;
    
    private WakeLockHolder(final Context context) {
        this.powerManager = (PowerManager)context.getSystemService("power");
        this.partialWakeLock = powerManager.newWakeLock(1, "com.welririo.client.engine:WAKE_LOCK");
        this.screenWakeLock = powerManager.newWakeLock(10, "com.welririo.client.engine:SCREEN_WAKE_LOCK");
        this.wakeLockCount = 0;
    }
    
    /**
     * The context is used only on the first call; later calls return the existing holder whatever
     * context they pass.
     */
    public static synchronized WakeLockHolder getInstance(final Context context) {
        if (WakeLockHolder.INSTANCE == null) {
            synchronized (WakeLockHolder.class) {
                WakeLockHolder.INSTANCE = new WakeLockHolder(context);
            }
        }
        return WakeLockHolder.INSTANCE;
    }
    
    public boolean acquireWakeLock(final ScreenStateType screenStateType) {
        FileLogger.debug("WakeLockHolder", "Acquiring wake lock (" + screenStateType + ")...");
        synchronized (WakeLockHolder.class) {
            boolean b;
            // The limit is shared: with 7 partial and 3 screen acquires outstanding, a request for
            // either kind returns false. Any other ScreenStateType also returns false, with the
            // same log line.
            if (screenStateType == ScreenStateType.PARTIAL && this.wakeLockCount < 10) {
                // acquire() has no timeout and the lock is reference counted by default, so it
                // stays held until it has been released as many times as it was acquired.
                this.partialWakeLock.acquire();
                ++this.wakeLockCount;
                FileLogger.debug("WakeLockHolder", "Wake lock count: " + this.wakeLockCount);
                b = true;
            }
            else if (screenStateType == ScreenStateType.SCREEN_ON && this.wakeLockCount < 10) {
                this.screenWakeLock.acquire();
                ++this.wakeLockCount;
                FileLogger.debug("WakeLockHolder", "Wake lock count: " + this.wakeLockCount);
                b = true;
            }
            else {
                FileLogger.warn("WakeLockHolder", "Could not acquire wake lock, 10 wake locks already in use");
                b = false;
            }
            return b;
        }
    }
    
    public boolean isScreenWakeLockHeld() {
        return this.screenWakeLock.isHeld();
    }
    
    public void releaseWakeLock(final ScreenStateType screenStateType) {
        this.releaseWakeLockWithFlags(screenStateType, false);
    }
    
    /**
     * Each release undoes one acquire of the named lock. Releasing a kind that is not held throws
     * IllegalStateException. When b is true the screen stays on for the user activity timeout
     * after the release.
     */
    public void releaseWakeLockWithFlags(final ScreenStateType screenStateType, final boolean b) {
        synchronized (WakeLockHolder.class) {
            // isHeld stays true until every acquire of that lock is released. With three partial
            // acquires, three releases succeed and a fourth throws.
            if (screenStateType == ScreenStateType.PARTIAL && this.partialWakeLock.isHeld()) {
                FileLogger.debug("WakeLockHolder", "Releasing the wake lock (" + screenStateType + ")...");
                this.partialWakeLock.release();
                --this.wakeLockCount;
            }
            else {
                if (screenStateType != ScreenStateType.SCREEN_ON || !this.screenWakeLock.isHeld()) {
                    throw new IllegalStateException("Attempting to release a wake lock that has not been acquired.");
                }
                FileLogger.debug("WakeLockHolder", "Releasing the wake lock (" + screenStateType + ")...");
                if (b) {
                    // ON_AFTER_RELEASE is a wake lock flag, not a release flag: a short-lived lock
                    // carrying it resets the user activity timer when it is released.
                    final PowerManager.WakeLock afterReleaseWakeLock = this.powerManager.newWakeLock(10 | PowerManager.ON_AFTER_RELEASE, "com.welririo.client.engine:SCREEN_AFTER_RELEASE");
                    // Acquiring the extra lock first keeps the screen covered while the main lock
                    // is released, and the extra lock is released last.
                    afterReleaseWakeLock.acquire();
                    this.screenWakeLock.release();
                    afterReleaseWakeLock.release();
                }
                else {
                    this.screenWakeLock.release();
                }
                --this.wakeLockCount;
            }
            FileLogger.debug("WakeLockHolder", "Wake lock count: " + this.wakeLockCount);
        }
    }
}
