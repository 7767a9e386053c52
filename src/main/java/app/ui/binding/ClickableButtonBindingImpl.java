/*
 * Binds a click listener and a color scheme onto an image button inside a constraint layout. Each
 * setter stores its value, sets its own dirty bit (listener 0x1, theme 0x2) and requests a rebind.
 * executeBindings() then applies only what changed, and the invalidate-all bit 0x4 forces both. A
 * theme of ColorScheme.BLACK tints the button with R.color.black, and any other value, null
 * included, tints it with R.color.white.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dcmglobal.client.testing.R;

import launcher.ui.TintBindingAdapters;

public class ClickableButtonBindingImpl extends ClickableBinding {

    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout mRootLayout;
    private final android.widget.ImageButton button;

    public ClickableButtonBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings gathers two views: index 0 is the root layout and index 1 is the button.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }
    private ClickableButtonBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mRootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.button = (android.widget.ImageButton) bindings[1];
        this.button.setTag(null);
        setRootTag(root);
        // Overwrites the all-ones initial value of mDirtyFlags with just 0x4, which lies in both
        // masks 0x5 and 0x6, so the first pass sets listener and tint even if neither setter ran.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 5 routes to the listener setter and id 8 to the theme setter; any other id returns
        // false and changes nothing.
        boolean variableSet = true;
        if (5 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else if (8 == variableId) {
            setTheme((app.model.ColorScheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setClickListener(android.view.View.OnClickListener ClickListener) {
        this.clickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    public void setTheme(app.model.ColorScheme Theme) {
        this.theme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and then zeroing the flags in one locked step means a setter that runs
            // during this pass marks bits for the next pass instead of having them wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener clickListener = this.clickListener;
        app.model.ColorScheme theme = this.theme;

        int titleColorThemeInt10x1color0x1color0 = 0;

        // Mask 0x6 is theme or invalidate-all. Example: after setTheme(BLACK) alone the flags are
        // 0x2, so this block runs and the button gets the black color, while the listener block
        // (mask 0x5) is skipped.
        if ((dirtyFlags & 0x6L) != 0) {



                // A null theme compares unequal to BLACK and so falls to the white branch.
                if (theme == app.model.ColorScheme.BLACK) {
                    titleColorThemeInt10x1color0x1color0 = 1;
                } else {
                    titleColorThemeInt10x1color0x1color0 = 0;
                }
            if ((dirtyFlags & 0x6L) != 0) {
                if(titleColorThemeInt10x1color0x1color0 != 0) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
                if (titleColorThemeInt10x1color0x1color0 != 0) {
                    // The flag variable is reused to hold the color, so it is tested just
                    // before being replaced.
                    titleColorThemeInt10x1color0x1color0 = ViewDataBinding.getColorFromResource(this.button, R.color.black);
                } else {
                    titleColorThemeInt10x1color0x1color0 = ViewDataBinding.getColorFromResource(this.button, R.color.white);
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // Runs for a listener change or invalidate-all; a null listener is passed straight
            // through to setOnClickListener.
            this.button.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // The value passed here is the resolved color, not the R.color id.
            TintBindingAdapters.setTint(this.button, titleColorThemeInt10x1color0x1color0);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickListener
        flag 1 (0x2L): theme
        flag 2 (0x4L): invalidate all
    flag mapping end*/
}
