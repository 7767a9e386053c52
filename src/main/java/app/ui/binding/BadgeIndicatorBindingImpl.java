/*
 * Pushes a nullable badge count onto a single indicator view. setBadgeCount() stores the value,
 * sets dirty bit 0x1 and requests a rebind. executeBindings() later takes and clears the bits
 * under the lock. When bit 0x1 or the invalidate-all bit 0x2 is set, it unboxes the count and
 * hands it to ViewBindingAdapters.setBadgeCount. The constructor ends with invalidateAll(), so the
 * first pass writes the view even if no count was ever set.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import adapters.ViewBindingAdapters;

public class BadgeIndicatorBindingImpl extends BadgeBinding {

    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final android.view.View indicator;

    public BadgeIndicatorBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings collects the bound views under root into an array; only index 0, the
        // indicator, is used here.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, sViewsWithIds));
    }
    private BadgeIndicatorBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.indicator = (android.view.View) bindings[0];
        this.indicator.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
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
        // Any id other than 6 returns false and leaves the stored count untouched.
        if (6 == variableId) {
            setBadgeCount((Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setBadgeCount(Integer BadgeCount) {
        this.badgeCount = BadgeCount;
        // Bit 0x1 is set under the same lock executeBindings() holds while it copies and clears
        // the flags, so a set that races a pass is kept for the next one.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer badgeCount = this.badgeCount;

        int badgeCountInt0 = 0;

        if ((dirtyFlags & 0x3L) != 0) {

                // safeUnbox turns a null count into 0, so an unset badge binds as 0 rather than
                // throwing.
                badgeCountInt0 = ViewDataBinding.safeUnbox(badgeCount);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            ViewBindingAdapters.setBadgeCount(this.indicator, badgeCountInt0);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): badgeCount
        flag 1 (0x2L): invalidate all
    flag mapping end*/
}
