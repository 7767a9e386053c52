/*
 * Gives typed access to the fragment container of the launcher activity layout. The one-argument
 * inflate supplies the default binding component to the two-argument form. That form inflates the
 * layout with no parent and does not attach it, so the caller places the returned root view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.dcmglobal.client.testing.R;

public abstract class LauncherBinding extends ViewDataBinding {

  @NonNull
  public final FragmentContainerView fragmentContainer;

  /**
   * The container reference is final and set by the subclass from the view it found.
   */
  protected LauncherBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FragmentContainerView fragmentContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentContainer = fragmentContainer;
  }

  @NonNull
  public static LauncherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LauncherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return (LauncherBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_launcher, null, false, bindingComponent);
  }
}
