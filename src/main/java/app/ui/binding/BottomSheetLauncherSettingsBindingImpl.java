/*
 * Concrete binding for the launcher-settings bottom sheet. It maps view ids to array slots, hands
 * the views to the parent constructor and tracks pending work in one dirty-flag word. The view
 * model arrives through setVariable or setViewModel, and a whole-object change reported for it
 * through onFieldChange sets bit 0x1. Bit 0x2 is the full-invalidate bit set at construction.
 * executeBindings clears the word and pushes nothing into the views.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.fragment.app.FragmentContainerView;

import com.dcmglobal.client.testing.R;

import launcher.ui.DisableKioskViewModel;

public class BottomSheetLauncherSettingsBindingImpl extends BottomSheetLauncherSettingsBinding {

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Maps each view id to its slot in the bindings array; slot 0 is the root layout, so the three
    // ids take slots 1 to 3.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.title, 1);
    sViewsWithIds.put(R.id.close_button, 2);
    sViewsWithIds.put(R.id.fragment_container, 3);
  }

  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * Starts with every bit set, so the binding counts as pending until the constructor's
   * invalidateAll narrows it to 0x2.
   */
  private long mDirtyFlags = -1L;

  public BottomSheetLauncherSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings walks the view tree into an array of length 4: the root plus the three mapped
    // ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  private BottomSheetLauncherSettingsBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Local field count 1 reserves observer slot 0 for the view model, the slot onFieldChange
    // switches on. Slot 2 feeds the close button, slot 3 the fragment container and slot 1 the
    // title, as in the id map.
    super(bindingComponent, root, 1
        , (ImageButton) bindings[2]
        , (FragmentContainerView) bindings[3]
        , (TextView) bindings[1]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    // The root's tag is cleared, then this binding is recorded as the root's binding tag so later
    // lookups from the root view return this object.
    rootLayout.setTag(null);
    setRootTag(root);
    // invalidate target getters.
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    // Only resets the dirty word, after which hasPendingBindings reports false.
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
    // Observer slot 0 holds the view model; any other slot number is ignored and reported as
    // unhandled.
    switch (localFieldId) {
        case 0 :
            return onChangeViewModel((DisableKioskViewModel) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModel(DisableKioskViewModel ViewModel, int fieldId) {
    // Field id 0 means the whole model changed and sets bit 0x1; every other field id is ignored.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variable, @Nullable Object variableValue) {
    boolean variableSet = true;
      // Variable id 10 is routed to setViewModel; any other id leaves this binding unchanged and
      // returns false.
      if (10 == variable) {
          setViewModel((DisableKioskViewModel) variableValue);
      }
      else {
          variableSet = false;
      }
      return variableSet;
  }

  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs, dropping any earlier bits, then asks for a rebind that ends in
        // executeBindings.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  public void setViewModel(@Nullable DisableKioskViewModel ViewModel) {
    this.viewModel = ViewModel;
  }

}
