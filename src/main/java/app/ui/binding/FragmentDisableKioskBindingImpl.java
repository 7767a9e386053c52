/*
 * Two-way binds the disable-kiosk input field to the view model's input text and wires the confirm
 * button to the model's onConfirm. setViewModel and the model's change callbacks set bits in
 * mDirtyFlags. executeBindings takes and clears those bits under the lock, reads the model, and
 * updates only the views those bits call for. Typing in the field runs textChangedCallback, which
 * writes the text back into the model. The button is enabled only while the text is non-empty, and
 * one reused click listener forwards clicks to the model last bound.
 */
package app.ui.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;

import com.dcmglobal.client.testing.R;

import launcher.ui.DisableKioskViewModel;

public class FragmentDisableKioskBindingImpl extends FragmentDisableKioskBinding {

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Only the description needs an id entry; the input field and confirm button in slots 1 and 2
    // are found by their binding tags, which the constructor then clears.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.launcher_settings_disable_kiosk_mode_description, 3);
  }

  @NonNull
  private final ConstraintLayout rootLayout;

    /**
     * Created on the first binding pass that has a model, then reused, so rebinding points the
     * same object at the new model instead of allocating another.
     */
    private DisableKioskClickListener kioskClickListener;

  /**
   * Bits: 0x1 means the model was set or reported changed as a whole, 0x2 means the model's field
   * id 3 changed, and 0x4 is a full invalidate. All bits are set until the constructor's
   * invalidateAll.
   */
  private long mDirtyFlags = -1L;

  public FragmentDisableKioskBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Length 4: the root, the input field, the confirm button and the description.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  private FragmentDisableKioskBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Local field count 1 gives the view model observer slot 0.
    super(bindingComponent, root, 1
        , (Button) bindings[2]
        , (EditText) bindings[1]
        , (TextView) bindings[3]
        );
    // Removes the binding markers that mapBindings used to locate these two views.
    this.confirmButton.setTag(null);
    this.inputField.setTag(null);
    this.rootLayout = (ConstraintLayout) bindings[0];
    rootLayout.setTag(null);
    setRootTag(root);
    // invalidate target getters.
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
      // Copy and reset under the lock, so a change arriving mid-pass sets fresh bits and triggers
      // another pass instead of being lost.
      long dirtyFlags = 0;
      synchronized (this) {
          dirtyFlags = mDirtyFlags;
          mDirtyFlags = 0;
      }
    String viewModelInputText = null;
    boolean viewModelInput = false;
    DisableKioskViewModel viewModel = mViewModel;
    DisableKioskClickListener viewModelOnConfirm = null;

    // Mask 0x7 covers every bit, so any change rereads the input text. Example: model text "1234"
    // makes viewModelInput true, while a null model or empty text makes it false.
    if ((dirtyFlags & 0x7L) != 0) {



        if (viewModel != null) {
            // read viewModel.inputText
            viewModelInputText = viewModel.getInputText();
        }


        // read !TextUtils.isEmpty(viewModel.inputText)
        viewModelInput = !TextUtils.isEmpty(viewModelInputText);
    }
    // Mask 0x5 leaves out the field-3 bit, because the click listener depends only on which model
    // is bound, not on its text.
    if ((dirtyFlags & 0x5L) != 0) {



            // With no model, viewModelOnConfirm stays null and the button's click listener is
            // cleared below.
            if (viewModel != null) {
                // read viewModel::onConfirm
                DisableKioskClickListener listener = kioskClickListener;
                if (kioskClickListener == null) {
                    listener = new DisableKioskClickListener();
                    kioskClickListener = listener;
                }
                viewModelOnConfirm = listener.setValue(viewModel);
            }
    }
    // batch finished
    if ((dirtyFlags & 0x7L) != 0) {
        // api target 1

        this.confirmButton.setEnabled(viewModelInput);
        // The adapter skips the update when the field already holds equal text, which keeps the
        // watcher's write-back from looping while the user types.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputField, viewModelInputText);
    }
    // Runs when the model was swapped or everything was invalidated, never for a text-only change.
    if ((dirtyFlags & 0x5L) != 0) {
        // api target 1

        this.confirmButton.setOnClickListener(viewModelOnConfirm);
    }
    // The text watcher is attached only on a pass that includes invalidateAll's bit, so ordinary
    // passes keep the watcher already installed.
    if ((dirtyFlags & 0x4L) != 0) {
        // api target 1

        androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputField, null, null, null, textChangedCallback);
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
    // Slot 0 is the view model registered in setViewModel.
    switch (localFieldId) {
        case 0 :
            return onChangeViewModel((DisableKioskViewModel) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModel(DisableKioskViewModel ViewModel, int fieldId) {
    // Field id 0 marks the whole model. Field id 3 gets its own bit 0x2, so only the 0x7 group
    // reruns: the text and enabled state change, and the click listener is left as it is.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == 3) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variable, @Nullable Object variableValue) {
    boolean variableSet = true;
      // Variable id 10 goes to setViewModel; other ids return false.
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
        // Replaces every pending bit with 0x4, which each mask in executeBindings includes, so a
        // full pass updates all views and reattaches the watcher.
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public void setViewModel(@Nullable DisableKioskViewModel ViewModel) {
    // Moves observer slot 0 to the new model, dropping callbacks from the previous one, before the
    // field is replaced.
    updateRegistration(0, ViewModel);
    this.mViewModel = ViewModel;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    // Notifies observers of this binding under variable id 10, then schedules a pass rather than
    // binding at once.
    notifyPropertyChanged(10);
    super.requestRebind();
  }
  /**
   * Reads the field's current text and pushes it into the model; with no model bound, the typed
   * text stays only in the view.
   */
  private InverseBindingListener textChangedCallback = new InverseBindingListener() {
      @Override
      public void onChange() {
          // Inverse of viewModel.inputText: viewModel.setInputText(text)
          String viewModelInputText = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputField);
          // viewModel
          DisableKioskViewModel viewModel = mViewModel;
          // viewModel != null
          boolean viewModelJavaLangObjectNull = false;
          // viewModel != null
          viewModelJavaLangObjectNull = (viewModel) != (null);




          if (viewModelJavaLangObjectNull) {




              viewModel.setInputText(((String) (viewModelInputText)));
          }
      }
  };
    /**
     * Holds the model so one listener instance serves each rebind.
     */
    public static class DisableKioskClickListener implements android.view.View.OnClickListener{
        private DisableKioskViewModel value;
        /**
         * Returns null for a null model, so the result can go straight to setOnClickListener and
         * clear the listener.
         */
        public DisableKioskClickListener setValue(DisableKioskViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Passes the clicked view through to the model's onConfirm.
            this.value.onConfirm(arg0); 
        }
    }
}
