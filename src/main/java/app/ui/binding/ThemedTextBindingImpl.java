/*
 * Sets the text and text color of a single TextView from a title and a color scheme. setTheme()
 * marks bit 0x1 and setTitle() marks bit 0x2, and each then requests a rebind. executeBindings()
 * rewrites the text under mask 0x6 and the color under mask 0x5, and both masks include the
 * invalidate-all bit 0x4. A theme of ColorScheme.BLACK gives R.color.black, and anything else,
 * null included, gives R.color.white.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dcmglobal.client.testing.R;

import app.model.ColorScheme;

public class ThemedTextBindingImpl extends ThemedBinding {

    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final TextView label;

    public ThemedTextBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings gathers one view, the label at index 0.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, sViewsWithIds));
    }
    private ThemedTextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.label = (TextView) bindings[0];
        this.label.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with 0x4, which lies in both masks, so the first
        // pass sets text and color even if neither setter ran.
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
        boolean variableSet = true;
        // Id 8 selects the theme and id 7 the title; any other id returns false.
        if (8 == variableId) {
            setTheme((ColorScheme) variable);
        }
        else if (7 == variableId) {
            setTitle((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTheme(ColorScheme Theme) {
        this.theme = Theme;
        // Bits are set under synchronized(this), the same lock executeBindings() uses when it
        // takes and clears the flags.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    public void setTitle(String Title) {
        this.title = Title;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags together means a set that races the pass is handled by
            // the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ColorScheme theme = this.theme;
        java.lang.String title = this.title;

        int titleColorThemeInt10x1color0x1color0 = 0;

        // Example: setTitle("Hi") alone leaves flags 0x2. Since 0x2 & 0x5 is 0, no color is
        // resolved or written, while 0x2 & 0x6 is nonzero, so only the text is set.
        if ((dirtyFlags & 0x5L) != 0) {



                if (theme == ColorScheme.BLACK) {
                    titleColorThemeInt10x1color0x1color0 = 1;
                } else {
                    titleColorThemeInt10x1color0x1color0 = 0;
                }
            if ((dirtyFlags & 0x5L) != 0) {
                if(titleColorThemeInt10x1color0x1color0 != 0) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
                if (titleColorThemeInt10x1color0x1color0 != 0) {
                    // The resolved color overwrites the 0/1 flag in the same variable, so the flag
                    // must be tested before this assignment.
                    titleColorThemeInt10x1color0x1color0 = ViewDataBinding.getColorFromResource(this.label, R.color.black);
                } else {
                    titleColorThemeInt10x1color0x1color0 = ViewDataBinding.getColorFromResource(this.label, R.color.white);
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // A null title is handed to the adapter as is.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.label, title);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            this.label.setTextColor(titleColorThemeInt10x1color0x1color0);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): title
        flag 2 (0x4L): invalidate all
    flag mapping end*/
}
