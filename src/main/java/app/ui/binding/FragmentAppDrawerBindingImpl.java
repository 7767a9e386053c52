/*
 * Concrete app drawer binding. The recycler view and letter scrollbar are found by id into slots 1
 * and 2, and the root ConstraintLayout takes slot 0. Nothing is bound or observed, so the dirty
 * word only tracks whether a rebind was requested, and executeBindings just clears it.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.dcmglobal.client.testing.R;
import com.welririo.launcher.drawer.LetterScrollbar;

public class FragmentAppDrawerBindingImpl extends FragmentAppDrawerBinding {

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot numbers here must match the indexes the private constructor reads: 1 for the recycler
    // view, 2 for the scrollbar.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.recyclerview, 1);
    sViewsWithIds.put(R.id.letterScrollbar, 2);
  }

  @NonNull
  private final ConstraintLayout rootLayout;

  private long mDirtyFlags = -1L;

  public FragmentAppDrawerBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Length 3: the root plus two mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private FragmentAppDrawerBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Arguments follow the parent constructor's order, scrollbar first, so the slots are read out
    // of numeric order.
    super(bindingComponent, root, 0
        , (LetterScrollbar) bindings[2]
        , (EpoxyRecyclerView) bindings[1]
        );
    // Slot 0 is always the root view that mapBindings started from.
    this.rootLayout = (ConstraintLayout) bindings[0];
    rootLayout.setTag(null);
    setRootTag(root);
    // invalidate target getters.
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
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
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  public boolean setVariable(int variable, @Nullable Object variableValue) {
    // Returns true for every id without storing anything.
    boolean variableSet = true;
      return variableSet;
  }

  public void invalidateAll() {
    synchronized(this) {
        // Bit 1 is the only flag, so any nonzero value means a rebind is pending.
        mDirtyFlags = 1L;
    }
    requestRebind();
  }
}
