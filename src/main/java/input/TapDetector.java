package input;

import android.os.SystemClock;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Counts taps and calls back once TAP_COUNT taps came within TAP_WINDOW_MS of the first one. A
 * slower tap starts the count again.
 */
public final class TapDetector {
    private static final int TAP_COUNT = 5;
    private static final long TAP_WINDOW_MS = 3000L;

    private int taps;
    private long firstTapTime;

    public final void onTap(Function0<Unit> callback) {
        long now = SystemClock.elapsedRealtime();
        if (taps == 0 || now - firstTapTime > TAP_WINDOW_MS) {
            taps = 0;
            firstTapTime = now;
        }
        taps++;
        if (taps >= TAP_COUNT) {
            taps = 0;
            callback.invoke();
        }
    }
}
