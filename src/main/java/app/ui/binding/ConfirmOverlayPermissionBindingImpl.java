/*
 * Concrete binding for the overlay-permission confirmation screen. Six view ids map to slots 1 to
 * 6, and the root RelativeLayout takes slot 0. With no variables and no observed fields, the dirty
 * word only records whether a rebind was requested. executeBindings clears it and touches no view.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.dcmglobal.client.testing.R;
import com.welririo.client.ui.views.Header;

public class ConfirmOverlayPermissionBindingImpl extends ConfirmOverlayPermissionBinding {

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot numbers here must match the indexes the private constructor reads, or a view lands in
    // the wrong field or fails its cast.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.header, 1);
    sViewsWithIds.put(R.id.confirmation_title, 2);
    sViewsWithIds.put(R.id.confirmation_summary, 3);
    sViewsWithIds.put(R.id.button_bar, 4);
    sViewsWithIds.put(R.id.btn_cancel, 5);
    sViewsWithIds.put(R.id.btn_ok, 6);
  }

  @NonNull
  private final RelativeLayout rootLayout;

  /**
   * All bits set until invalidateAll replaces them with 1 in the constructor.
   */
  private long mDirtyFlags = -1L;

  public ConfirmOverlayPermissionBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Array length 7 is the root plus the six mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
  }

  private ConfirmOverlayPermissionBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Local field count 0: no observable objects are tracked, so no slot can ever report a change.
    super(bindingComponent, root, 0
        , (Button) bindings[5]
        , (Button) bindings[6]
        , (LinearLayout) bindings[4]
        , (TextView) bindings[3]
        , (TextView) bindings[2]
        , (Header) bindings[1]
        );
    this.rootLayout = (RelativeLayout) bindings[0];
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
    // Empty switch, since with zero local fields there is no slot to dispatch on.
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  public boolean setVariable(int variable, @Nullable Object variableValue) {
    // Accepts any variable id and stores nothing, because this binding has no variable fields.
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
