/*
 * Shared interpolators and linear interpolation helpers for animation code. The interpolators are
 * held as static constants, so one instance of each is reused.
 */
package ui.motion;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public abstract class AnimationUtils {
  public static final TimeInterpolator LINEAR_INTERPOLATOR =
      new LinearInterpolator();

  public static final TimeInterpolator FAST_OUT_SLOW_IN_INTERPOLATOR =
      new FastOutSlowInInterpolator();

  public static final TimeInterpolator LINEAR_OUT_SLOW_IN_INTERPOLATOR =
      new LinearOutSlowInInterpolator();

  public static final TimeInterpolator FAST_OUT_LINEAR_IN_INTERPOLATOR =
      new FastOutLinearInInterpolator();

  public static final TimeInterpolator DECELERATE_INTERPOLATOR =
      new DecelerateInterpolator();

  public static float lerp(float startValue, float endValue, float fraction) {
    // lerp(10, 20, 0.25) gives 12.5, and fractions outside 0 to 1 extrapolate past the end points.
    return startValue + (fraction * (endValue - startValue));
  }

  public static float lerpRange(float startValue, float endValue,
      float rangeStart, float rangeEnd, float fraction) {
    // Clamps outside the sub-range and remaps inside it, so lerpRange(0, 100, 0.2, 0.6, 0.4) maps
    // 0.4 to 0.5 and returns 50. When rangeStart is not below rangeEnd, an early return always
    // fires, so the division never sees zero.
    if (fraction <= rangeStart) {
      return startValue;
    }
    if (fraction >= rangeEnd) {
      return endValue;
    }

    fraction = (fraction - rangeStart) / (rangeEnd - rangeStart);
    return lerp(startValue, endValue, fraction);
  }

  public static int lerpInt(int startValue, int endValue, float fraction) {
    // Math.round rounds halves upward, so lerpInt(0, 10, 0.25) gives 3 but lerpInt(10, 0, 0.25)
    // gives 8.
    return startValue + Math.round(fraction * (endValue - startValue));
  }
}
