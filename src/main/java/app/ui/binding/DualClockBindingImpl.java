/*
 * Binds two strings and a color scheme onto a constraint layout holding a clock, a primary text
 * view and a second text view. The title, subtitle and theme setters each set one dirty bit (0x1,
 * 0x2, 0x4) and request a rebind. executeBindings() checks three masks, each combining one of
 * those bits with the invalidate-all bit 0x8. A theme change recolors all three views together,
 * black for ColorScheme.BLACK and white otherwise. The title is also written as the second text
 * view's content description.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dcmglobal.client.testing.R;

import adapters.ViewBindingAdapters;
import app.model.ColorScheme;

public class DualClockBindingImpl extends ClockHeaderBinding {

    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final ConstraintLayout mRootLayout;
    private final TextView mSubtitleView;

    public DualClockBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings gathers four views. Indices 2 and 1 go to the superclass as the primary text
        // and the clock, and 0 and 3 are kept here as the root layout and the second text view.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private DualClockBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (TextClock) bindings[1]
            );
        this.primaryText.setTag(null);
        this.mRootLayout = (ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.mSubtitleView = (TextView) bindings[3];
        this.mSubtitleView.setTag(null);
        this.clock.setTag(null);
        setRootTag(root);
        // The constructor ends with invalidateAll(), so the first pass writes both texts and all
        // colors even if no setter ran.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Invalidate-all is 0x8, which is part of the masks 0xa, 0xc and 0x9 in executeBindings().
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
        // Ids 1, 2 and 8 map to subtitle, title and theme; any other id returns false and changes
        // nothing.
        if (1 == variableId) {
            setSubtitle((String) variable);
        }
        else if (2 == variableId) {
            setTitle((String) variable);
        }
        else if (8 == variableId) {
            setTheme((ColorScheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSubtitle(String Subtitle) {
        this.subtitle = Subtitle;
        // Bits are set under synchronized(this), matching the lock in executeBindings(), so a set
        // made during a pass is picked up by the next one.
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setTitle(String Title) {
        this.title = Title;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setTheme(ColorScheme Theme) {
        this.theme = Theme;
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
            // The flags are copied and cleared together under the lock, and the three fields are
            // read once into locals, so each block below works from one consistent snapshot.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String subtitle = this.subtitle;
        java.lang.String title = this.title;
        ColorScheme theme = this.theme;

        int titleColorThemeInt0 = 0;
        int primaryTextColor = 0;
        int subtitleTitleColorThemeInt100x1color0x10x1color0x1color0 = 0;
        int titleColorThemeInt100x1color0x10x1color0x1color0 = 0;

        // Mask 0xc is theme or invalidate-all. Example: setTheme(BLACK) alone gives flags 0x4, so
        // all three colors resolve to R.color.black, while the text masks 0xa and 0x9 stay clear
        // and no text is rewritten.
        if ((dirtyFlags & 0xcL) != 0) {



                // A null theme is not BLACK, so it takes the white colors.
                if (theme == ColorScheme.BLACK) {
                    titleColorThemeInt0 = 1;
                } else {
                    titleColorThemeInt0 = 0;
                }
            if ((dirtyFlags & 0xcL) != 0) {
                if(titleColorThemeInt0 != 0) {
                        dirtyFlags |= 0x20L;
                                dirtyFlags |= 0x80L;
                                dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x10L;
                                dirtyFlags |= 0x40L;
                                dirtyFlags |= 0x100L;
                }
            }
                if (titleColorThemeInt0 != 0) {
                    subtitleTitleColorThemeInt100x1color0x10x1color0x1color0 = ViewDataBinding.getColorFromResource(this.mSubtitleView, R.color.black);
                } else {
                    subtitleTitleColorThemeInt100x1color0x10x1color0x1color0 = ViewDataBinding.getColorFromResource(this.mSubtitleView, R.color.white);
                }
                if (titleColorThemeInt0 != 0) {
                    titleColorThemeInt100x1color0x10x1color0x1color0 = ViewDataBinding.getColorFromResource(this.clock, R.color.black);
                } else {
                    titleColorThemeInt100x1color0x10x1color0x1color0 = ViewDataBinding.getColorFromResource(this.clock, R.color.white);
                }
                if (titleColorThemeInt0 != 0) {
                    primaryTextColor = ViewDataBinding.getColorFromResource(this.primaryText, R.color.black);
                } else {
                    primaryTextColor = ViewDataBinding.getColorFromResource(this.primaryText, R.color.white);
                }
        }
        if ((dirtyFlags & 0xaL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.primaryText, subtitle);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // All three colors are applied under the same mask, so a theme change recolors the
            // views together.
            this.primaryText.setTextColor(primaryTextColor);
            this.mSubtitleView.setTextColor(subtitleTitleColorThemeInt100x1color0x10x1color0x1color0);
            this.clock.setTextColor(titleColorThemeInt100x1color0x10x1color0x1color0);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mSubtitleView, title);
            // The content description uses the same value and mask as the text above it, so the
            // two change together.
            ViewBindingAdapters.setContentDescription(this.mSubtitleView, title);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): title
        flag 1 (0x2L): subtitle
        flag 2 (0x4L): theme
        flag 3 (0x8L): invalidate all
    flag mapping end*/
}
