/*
 * Declares the binding for one launcher list item: an icon view and a title view, plus fields for
 * the title string, icon drawable and color scheme a subclass binds into them. Unlike the other
 * bindings here, its static methods bind a view that is already inflated instead of inflating a
 * layout. The one-argument form supplies the default binding component.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dcmglobal.client.testing.R;

import app.model.ColorScheme;

public abstract class ListItemLauncherBinding extends ViewDataBinding {

  protected String mTitle;

  protected Drawable mIcon;

  protected ColorScheme mTheme;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView titleView;

  protected ListItemLauncherBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconView, TextView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconView = iconView;
    this.titleView = titleView;
  }

  @NonNull
  public static ListItemLauncherBinding inflate(@NonNull View view) {
    return inflate(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ListItemLauncherBinding inflate(@NonNull View view, @Nullable Object bindingComponent) {
    // Binds the given view as the root of the list item layout rather than inflating a new one;
    // the cast assumes the view was inflated from that layout.
    return (ListItemLauncherBinding)ViewDataBinding.bind(bindingComponent, view, R.layout.list_item_launcher);
  }

  /**
   * Abstract setters; each implementation decides how the value reaches the icon and title views.
   */
  public abstract void setIcon(@Nullable Drawable icon);

  public abstract void setTheme(@Nullable ColorScheme theme);

  public abstract void setTitle(@Nullable String title);
}
