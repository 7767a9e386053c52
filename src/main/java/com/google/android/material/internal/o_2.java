package com.google.android.material.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/** Utility class for views. */
public abstract class o_2 {

  /** Receives window insets together with the view's initial relative padding. */
  public interface c_2 {
    WindowInsetsCompat a(
        View view, WindowInsetsCompat insets, d_2 initialPadding);
  }

  public static void b(
      View view, final c_2 listener) {
    // Padding is captured once, at registration, so each insets pass starts from the padding set
    // before any insets were applied.
    final d_2 initialPadding =
        new d_2(
            ViewCompat.getPaddingStart(view),
            view.getPaddingTop(),
            ViewCompat.getPaddingEnd(view),
            view.getPaddingBottom());
    ViewCompat.setOnApplyWindowInsetsListener(
        view,
        new OnApplyWindowInsetsListener() {
          @Override
          public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
            // A fresh copy on every dispatch lets the listener change the padding without altering
            // the baseline that later dispatches receive.
            return listener.a(v, insets, new d_2(initialPadding));
          }
        });
    k(view);
  }

  public static void l(final View view, final boolean useWindowInsetsController) {
    view.requestFocus();
    // Focus is requested now, and the keyboard call is deferred with post to run after the current
    // call returns.
    view.post(() -> i(view, useWindowInsetsController));
  }

  /**
   * Shows the soft keyboard.
   *
   * @param view The {@link View} to show the keyboard relative to.
   * @param useWindowInsetsController Whether to use the {@link WindowInsetsControllerCompat} or the {@link
   *     InputMethodManager} to show the keyboard.
   */
  public static void m(final View view, final boolean useWindowInsetsController) {
    // This falls back to InputMethodManager when the flag is false or J returns null.
    if (useWindowInsetsController) {
      WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(view);
      if (windowInsetsController != null) {
        windowInsetsController.show(WindowInsetsCompat.Type.ime());
        return;
      }
    }
    InputMethodManager imm = e(view);
    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
  }

  private static void i(
      final View view, final boolean useWindowInsetsController) {
    m(view, useWindowInsetsController);
  }

  /**
   * Hides the soft keyboard.
   *
   * @param view The {@link View} from which keyboard should be hidden.
   * @param useWindowInsetsController Whether to use the {@link WindowInsetsControllerCompat} or the {@link
   *     InputMethodManager} to hide the keyboard.
   */
  public static void g(View view, boolean useWindowInsetsController) {
    if (useWindowInsetsController) {
      WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(view);
      if (windowInsetsController != null) {
        windowInsetsController.hide(WindowInsetsCompat.Type.ime());
        return;
      }
    }
    InputMethodManager imm = e(view);
    if (imm != null) {
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  /**
   * This can be null; g checks for it before hiding.
   */
  private static InputMethodManager e(View view) {
    return (InputMethodManager)
        ContextCompat.getSystemService(view.getContext(), InputMethodManager.class);
  }

  /**
   * Converts dp to pixels with the display density, unrounded. For example, 8 dp at density 2.0
   * gives 16.0.
   */
  public static float c(Context context, int dp) {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }

  /** Sums the elevation of all parent views. */
  public static float f(View view) {
    float absoluteElevation = 0;
    ViewParent viewParent = view.getParent();
    // A null or non-View parent ends the walk, so a detached view yields 0. The view's own
    // elevation is not counted.
    while (viewParent instanceof View) {
      View parentView = (View) viewParent;
      absoluteElevation += ViewCompat.getElevation(parentView);
      viewParent = parentView.getParent();
    }
    return absoluteElevation;
  }

  /** Returns the background color of the view if set; or null otherwise. */
  public static Integer d(View view) {
    ColorStateList bgColor = com.google.android.material.drawable.d_2.f(view.getBackground());
    // Only the default color is reported; state-specific colors are ignored.
    return bgColor != null ? Integer.valueOf(bgColor.getDefaultColor()) : null;
  }

  /** Translates a {@link PorterDuff.Mode} value from AppCompat's values to
   * {@link PorterDuff.Mode} values. */
  public static PorterDuff.Mode j(int mode, PorterDuff.Mode defaultMode) {
    // Any other mode returns defaultMode unchanged, even if it is null.
    switch (mode) {
      case 3:
        return PorterDuff.Mode.SRC_OVER;
      case 5:
        return PorterDuff.Mode.SRC_IN;
      case 9:
        return PorterDuff.Mode.SRC_ATOP;
      case 14:
        return PorterDuff.Mode.MULTIPLY;
      case 15:
        return PorterDuff.Mode.SCREEN;
      case 16:
        return PorterDuff.Mode.ADD;
      default:
        return defaultMode;
    }
  }

  public static void k(final View view) {
    // If Q holds, k0 runs at once; otherwise it waits for the first attach.
    if (ViewCompat.isAttachedToWindow(view)) {
      ViewCompat.requestApplyInsets(view);
    } else {
      view.addOnAttachStateChangeListener(
          new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
              // The listener removes itself before acting, so later attaches do not run it again.
              view.removeOnAttachStateChangeListener(this);
              ViewCompat.requestApplyInsets(view);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {}
          });
    }
  }

  /**
   * Return a boolean indicating if the current view hierarchy is LTR or RTL.
   */
  public static boolean h(View view) {
    // Any direction other than RTL is treated as LTR.
    return ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL;
  }

  /**
   * A utility class representing relative padding. Useful for saving a padding that needs to be
   * reused and reapplied to a view later.
   *
   * @see View#setPaddingRelative(int, int, int, int)
   */
  public static class d_2 {
    /**
     * Relative padding: a and c are start and end, not left and right.
     */
    public int a;
    public int b;
    public int c;
    public int d;

    public d_2(int start, int top, int end, int bottom) {
      this.a = start;
      this.b = top;
      this.c = end;
      this.d = bottom;
    }

    public d_2(d_2 other) {
      a = other.a;
      b = other.b;
      c = other.c;
      d = other.d;
    }
  }
}
