/*
 * Holds typed references to the close button, fragment container and title text of the
 * launcher-settings bottom sheet, plus a slot for a DisableKioskViewModel. The two static inflate
 * methods are the entry points. The short form passes the default binding component to the long
 * form. The long form inflates the layout resource and casts the result to this abstract type, so
 * the concrete subclass is what finds the views and fills the fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.dcmglobal.client.testing.R;

import launcher.ui.DisableKioskViewModel;

public abstract class BottomSheetLauncherSettingsBinding extends ViewDataBinding {

  /**
   * Filled by setViewModel in the implementation class, which setVariable also reaches.
   */
  protected DisableKioskViewModel viewModel;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final TextView titleText;

  /**
   * The view fields are final, so each reference is fixed once the subclass passes in the views it
   * looked up.
   */
  protected BottomSheetLauncherSettingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageButton closeButton, FragmentContainerView fragmentContainer,
      TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeButton = closeButton;
    this.fragmentContainer = fragmentContainer;
    this.titleText = titleText;
  }

  @NonNull
  public static BottomSheetLauncherSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BottomSheetLauncherSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // With attachToRoot false the inflated view is not added to root, and root only supplies
    // layout parameters; with true it is added right away.
    return (BottomSheetLauncherSettingsBinding)ViewDataBinding.inflateInternal(inflater, R.layout.bottom_sheet_launcher_settings, root, attachToRoot, bindingComponent);
  }
}
