/*
 * Adds line-height handling from text appearances to a TextView. This is gated by the theme
 * attribute textAppearanceLineHeightEnabled, which counts as true when it cannot be resolved. The
 * constructor wraps the context with a theme overlay, then u looks at the view's own attributes
 * and default style. If they give a line height, nothing more is done; otherwise the line height
 * from the textAppearance resource is applied, if there is one. setTextAppearance applies the same
 * lookup to later appearance changes.
 */
package app.ui.text;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;
import ui.theme.ThemeOverlayUtils;

public class MaterialTextView extends AppCompatTextView {
    public MaterialTextView(Context context, AttributeSet attributeSet) {
        // The two-argument constructor uses the platform textViewStyle as the default style
        // attribute.
        this(context, attributeSet, android.R.attr.textViewStyle);
    }

    // Applies the line height declared by the given text appearance, if any
    private void r(Resources.Theme theme, int textAppearanceResId) {
        TypedArray typedArray = theme.obtainStyledAttributes(textAppearanceResId, R.styleable.MaterialTextAppearance);
        // The android:lineHeight index comes first, so it wins when both attributes are set. If
        // neither yields a non-negative size, the current line height is kept.
        int firstLineHeight = v(getContext(), typedArray, R.styleable.MaterialTextAppearance_android_lineHeight, R.styleable.MaterialTextAppearance_lineHeight);
        typedArray.recycle();
        if (firstLineHeight >= 0) {
            setLineHeight(firstLineHeight);
        }
    }

    // A line height set on the view itself wins over the one from its text appearance
    private void u(AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (s(context)) {
            Resources.Theme theme = context.getTheme();
            if (w(context, theme, attributeSet, defStyleAttr, defStyleRes)) {
                return;
            }
            int textAppearanceResId = t(theme, attributeSet, defStyleAttr, defStyleRes);
            if (textAppearanceResId != -1) {
                r(theme, textAppearanceResId);
            }
        }
    }

    // Returns the first non-negative dimension among the given indices, or -1
    private static int v(Context context, TypedArray typedArray, int... indices) {
        int lineHeight = -1;
        // The loop stops at the first non-negative size. For example, indices {A, B} with A unset
        // (-1) and B resolving to 24px return 24.
        for (int i = 0; i < indices.length && lineHeight < 0; i++) {
            lineHeight = MaterialResources.getDimensionPixelSize(context, typedArray, indices[i], -1);
        }
        return lineHeight;
    }

    /**
     * Returns the textAppearance resource from the view's attributes or default style, or -1 when
     * none is set.
     */
    private static int t(Resources.Theme theme, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = theme.obtainStyledAttributes(attributeSet, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        int resourceId = typedArray.getResourceId(R.styleable.MaterialTextView_android_textAppearance, -1);
        typedArray.recycle();
        return resourceId;
    }

    /**
     * Only reports whether either line-height attribute is present; it applies nothing itself.
     */
    private static boolean w(Context context, Resources.Theme theme, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = theme.obtainStyledAttributes(attributeSet, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        int firstLineHeight = v(context, typedArray, R.styleable.MaterialTextView_android_lineHeight, R.styleable.MaterialTextView_lineHeight);
        typedArray.recycle();
        return firstLineHeight != -1;
    }

    private static boolean s(Context context) {
        return MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true);
    }

    @Override // androidx.appcompat.widget.AppCompatTextView
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        // setTextAppearance uses the same gate as construction, so disabling the attribute also
        // skips line height on later appearance changes.
        if (s(context)) {
            r(context.getTheme(), resId);
        }
    }

    public MaterialTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // The overlay-wrapped context goes to super, so getContext() in u resolves attributes
        // against the overlay theme. defStyleRes is 0.
        super(ThemeOverlayUtils.wrapWithOverlay(context, attributeSet, defStyleAttr, 0), attributeSet, defStyleAttr);
        u(attributeSet, defStyleAttr, 0);
    }
}
