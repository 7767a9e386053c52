/*
 * Typed view access for the disable-kiosk fragment: a confirm button, an input field and a
 * description text, plus the DisableKioskViewModel they are bound to. Callers inflate through
 * either static method and then call setViewModel. The subclass implements that setter to observe
 * the model and schedule a rebind, which fills the input field and enables or disables the button.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dcmglobal.client.testing.R;

import launcher.ui.DisableKioskViewModel;

public abstract class FragmentDisableKioskBinding extends ViewDataBinding {

  /**
   * The subclass reads this on each binding pass; while it is null the input text binds as null
   * and the confirm button is disabled.
   */
  protected DisableKioskViewModel mViewModel;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final EditText inputField;

  @NonNull
  public final TextView descriptionText;

  protected FragmentDisableKioskBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button confirmButton, EditText inputField, TextView descriptionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.confirmButton = confirmButton;
    this.inputField = inputField;
    this.descriptionText = descriptionText;
  }

  @NonNull
  public static FragmentDisableKioskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentDisableKioskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // The cast holds because the layout resource is bound to this class's concrete subclass.
    return (FragmentDisableKioskBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_disable_kiosk, root, attachToRoot, bindingComponent);
  }

  /**
   * Until this is called, the subclass binds as if the model were null.
   */
  public abstract void setViewModel(@Nullable DisableKioskViewModel viewModel);
}
