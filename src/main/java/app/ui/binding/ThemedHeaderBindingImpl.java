/*
 * Fills an icon view and a title view inside a constraint layout, and colors the title from a
 * color scheme. It overrides the superclass setters for title, icon and theme, storing the values
 * in the superclass's mTitle, mIcon and mTheme fields. executeBindings() reads those fields back.
 * Setters may be called in any order and any number of times before a pass, which uses only the
 * latest stored values.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dcmglobal.client.testing.R;

/**
 * Binds title, icon and theme onto a header layout. Each variable owns one bit in mDirtyFlags, and
 * executeBindings() rewrites only the views whose bits are set.
 */
public class ThemedHeaderBindingImpl extends ListItemLauncherBinding {

    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout mRootLayout;

    public ThemedHeaderBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings gathers three views: index 0 is the root layout, index 1 is the icon and
        // index 2 is the title.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }
    private ThemedHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The icon and title views are passed to the superclass constructor, and this.iconView and
        // this.titleView are untagged right after it returns.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.iconView.setTag(null);
        this.mRootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with 0x8 so that the first pass binds icon, title
        // text and title color.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Only the invalidate-all bit is set. executeBindings() includes 0x8 in every mask
            // (0xc, 0xa, 0x9), so the next pass rewrites every view.
            mDirtyFlags = 0x8L;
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
        // Ids 9, 4 and 8 select title, icon and theme; any other id returns false and leaves the
        // fields alone.
        if (9 == variableId) {
            setTitle((String) variable);
        }
        else if (4 == variableId) {
            setIcon((android.graphics.drawable.Drawable) variable);
        }
        else if (8 == variableId) {
            setTheme((app.model.ColorScheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTitle(String Title) {
        this.mTitle = Title;
        // The bit is set inside synchronized(this), the same lock executeBindings() takes to copy
        // and clear the flags.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setIcon(android.graphics.drawable.Drawable Icon) {
        this.mIcon = Icon;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setTheme(app.model.ColorScheme Theme) {
        this.mTheme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared in one locked step, so a setter that runs mid-pass
            // keeps its bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String title = this.mTitle;
        android.graphics.drawable.Drawable icon = this.mIcon;
        app.model.ColorScheme theme = this.mTheme;

        boolean titleColorThemeInt0 = false;
        int titleColorThemeViewTitleColorThemeInt10x1color0x1color0 = 0;

        // Example: setIcon(d) then setTheme(BLACK) gives flags 0x6. Masks 0xa and 0xc match, so
        // the icon and the black title color are applied. Mask 0x9 is clear, so the title text is
        // not rewritten.
        if ((dirtyFlags & 0xcL) != 0) {



                // A null theme is not BLACK, so it takes the white title color.
                if (theme == app.model.ColorScheme.BLACK) {
                    titleColorThemeInt0 = true;
                } else {
                    titleColorThemeInt0 = false;
                }
            if ((dirtyFlags & 0xcL) != 0) {
                if(titleColorThemeInt0) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
                if (titleColorThemeInt0) {
                    titleColorThemeViewTitleColorThemeInt10x1color0x1color0 = ViewDataBinding.getColorFromResource(titleView, R.color.black);
                } else {
                    titleColorThemeViewTitleColorThemeInt10x1color0x1color0 = ViewDataBinding.getColorFromResource(titleView, R.color.white);
                }
        }
        if ((dirtyFlags & 0xaL) != 0) {

            // The drawable, null included, is passed straight through to the adapter.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.iconView, icon);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, title);
        }
        // This uses the same mask as the block that resolved the color, so the value written here
        // is always the color resolved above, not the initial 0.
        if ((dirtyFlags & 0xcL) != 0) {

            this.titleView.setTextColor(titleColorThemeViewTitleColorThemeInt10x1color0x1color0);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): title
        flag 1 (0x2L): icon
        flag 2 (0x4L): theme
        flag 3 (0x8L): invalidate all
    flag mapping end*/
}
