/*
 * Concrete kiosk sync binding. Ten view ids map to slots 1 to 10 and the root ConstraintLayout to
 * slot 0, and the private constructor hands each slot to the matching parent parameter. There are
 * no variables or observed fields, so the dirty word only says whether a rebind was requested.
 * executeBindings clears it without touching a view.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;

import com.dcmglobal.client.testing.R;

public class KioskSyncBindingImpl extends KioskSyncBinding {

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot numbers differ from the parent's parameter order, and the constructor reads them by
    // index, so renumbering an entry means changing the matching cast too.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.sync_group, 1);
    sViewsWithIds.put(R.id.disable_kiosk_group, 2);
    sViewsWithIds.put(R.id.sync_device_button, 3);
    sViewsWithIds.put(R.id.sync_device_title, 4);
    sViewsWithIds.put(R.id.title_last_connection, 5);
    sViewsWithIds.put(R.id.tv_last_connection, 6);
    sViewsWithIds.put(R.id.disable_kiosk_button, 7);
    sViewsWithIds.put(R.id.disable_kiosk_title, 8);
    sViewsWithIds.put(R.id.sync_clickable_area, 9);
    sViewsWithIds.put(R.id.disable_kiosk_clickable_area, 10);
  }

  @NonNull
  private final ConstraintLayout rootLayout;

  private long mDirtyFlags = -1L;

  public KioskSyncBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Length 11: the root plus the ten mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
  }

  private KioskSyncBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast must match the view's real type, or construction fails with ClassCastException.
    super(bindingComponent, root, 0
        , (ImageButton) bindings[7]
        , (View) bindings[10]
        , (Group) bindings[2]
        , (TextView) bindings[8]
        , (View) bindings[9]
        , (ImageButton) bindings[3]
        , (TextView) bindings[4]
        , (Group) bindings[1]
        , (TextView) bindings[5]
        , (TextView) bindings[6]
        );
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
    // Accepts any variable id and stores nothing.
    boolean variableSet = true;
      return variableSet;
  }

  public void invalidateAll() {
    synchronized(this) {
        // Bit 1 is the only flag this class sets.
        mDirtyFlags = 1L;
    }
    requestRebind();
  }
}
