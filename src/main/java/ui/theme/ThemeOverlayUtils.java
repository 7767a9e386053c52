/*
 * Wraps a view's context in a ContextThemeWrapper for the materialThemeOverlay resolved from the
 * view's attributes and default style, then applies any theme the view sets itself on top. The
 * original context is returned when no overlay is set or the context already wraps that same
 * overlay.
 */
package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

/**
 * Theme overlay utilities.
 */
public abstract class ThemeOverlayUtils {

  /**
   * The framework android:theme sits at index 0 and the Material theme at index 1; readThemeId
   * prefers index 0 when both are set.
   */
  private static final int[] themeAttrs = new int[] {android.R.attr.theme, R.attr.theme};
  private static final int[] overlayAttrs = new int[] {R.attr.materialThemeOverlay};

  private static int readThemeId(Context context, AttributeSet attrs) {
    TypedArray ta = context.obtainStyledAttributes(attrs, themeAttrs);

    int frameworkResId = ta.getResourceId(0, 0);
    int themeResId = ta.getResourceId(1, 0);
    ta.recycle();

    // Zero means neither attribute was set, and wrapWithOverlay then applies no extra theme.
    return frameworkResId != 0 ? frameworkResId : themeResId;
  }

  private static int readOverlayId(Context context, AttributeSet attrs,
      int defStyleAttr, int defStyleRes) {
    TypedArray ta = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);

    int overlayResId = ta.getResourceId(0, 0);
    ta.recycle();

    return overlayResId;
  }

  public static Context wrapWithOverlay(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    int overlayId = readOverlayId(context, attrs, defStyleAttr, defStyleRes);

    // A context that already wraps this overlay is used as it is
    boolean wrapContext = !(context instanceof ContextThemeWrapper
        && ((ContextThemeWrapper) context).getThemeResId() == overlayId);
    if (overlayId != 0 && wrapContext) {
      Context overlayContext = new ContextThemeWrapper(context, overlayId);

      // The theme is read from the unwrapped context so the view's own attribute is found, not one
      // from the overlay.
      int themeId = readThemeId(context, attrs);
      if (themeId != 0) {
        // Passing true forces the view's theme values to override those already set by the
        // overlay.
        overlayContext.getTheme().applyStyle(themeId, true);
      }
      return overlayContext;
    }

    return context;
  }
}
