/*
 * Holds references to the kiosk sync panel's views. There is a sync row and a disable-kiosk row,
 * each with a button, a title, a clickable area and a ConstraintLayout Group, plus a
 * last-connection title and value. There are no inflate methods and no variables, so an instance
 * comes only from a subclass constructor, and callers work with the fields directly.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;

public abstract class KioskSyncBinding extends ViewDataBinding {

  @NonNull
  public final ImageButton disableKioskButton;

  /**
   * Typed as plain View, so only View methods apply without a cast.
   */
  @NonNull
  public final View disableKioskClickableArea;

  /**
   * A ConstraintLayout Group applies its visibility and elevation to each view it references, so
   * one call affects the whole row.
   */
  @NonNull
  public final Group disableKioskGroup;

  @NonNull
  public final TextView disableKioskTitle;

  @NonNull
  public final View syncClickableArea;

  @NonNull
  public final ImageButton syncDeviceButton;

  @NonNull
  public final TextView syncDeviceTitle;

  @NonNull
  public final Group syncGroup;

  @NonNull
  public final TextView titleLastConnection;

  @NonNull
  public final TextView tvLastConnection;

  /**
   * Ten final references, each set once from the subclass's lookup.
   */
  protected KioskSyncBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton disableKioskButton, View disableKioskClickableArea, Group disableKioskGroup,
      TextView disableKioskTitle, View syncClickableArea, ImageButton syncDeviceButton,
      TextView syncDeviceTitle, Group syncGroup, TextView titleLastConnection,
      TextView tvLastConnection) {
    super(_bindingComponent, _root, _localFieldCount);
    this.disableKioskButton = disableKioskButton;
    this.disableKioskClickableArea = disableKioskClickableArea;
    this.disableKioskGroup = disableKioskGroup;
    this.disableKioskTitle = disableKioskTitle;
    this.syncClickableArea = syncClickableArea;
    this.syncDeviceButton = syncDeviceButton;
    this.syncDeviceTitle = syncDeviceTitle;
    this.syncGroup = syncGroup;
    this.titleLastConnection = titleLastConnection;
    this.tvLastConnection = tvLastConnection;
  }
}
