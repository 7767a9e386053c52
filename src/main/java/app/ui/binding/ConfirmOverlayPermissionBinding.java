/*
 * Exposes the header, the title and summary texts, and the cancel and OK buttons with their button
 * bar from the overlay-permission confirmation layout. It has no bound variables. The one-argument
 * inflate supplies the default binding component to the two-argument form. That form inflates the
 * layout with no parent and without attaching it, so the caller gets a detached root view and
 * places it itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dcmglobal.client.testing.R;
import com.welririo.client.ui.views.Header;

public abstract class ConfirmOverlayPermissionBinding extends ViewDataBinding {

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button okButton;

  @NonNull
  public final LinearLayout buttonBar;

  @NonNull
  public final TextView confirmationSummary;

  @NonNull
  public final TextView confirmationTitle;

  @NonNull
  public final Header header;

  /**
   * All six references are final and set once by the subclass constructor from the views it found.
   */
  protected ConfirmOverlayPermissionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button cancelButton, Button okButton, LinearLayout buttonBar,
      TextView confirmationSummary, TextView confirmationTitle, Header header) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.okButton = okButton;
    this.buttonBar = buttonBar;
    this.confirmationSummary = confirmationSummary;
    this.confirmationTitle = confirmationTitle;
    this.header = header;
  }

  @NonNull
  public static ConfirmOverlayPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ConfirmOverlayPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // With a null parent, the root's layout attributes have no container to resolve against until
    // the caller adds the returned view somewhere.
    return (ConfirmOverlayPermissionBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_confirm_overlay_permission, null, false, bindingComponent);
  }
}
