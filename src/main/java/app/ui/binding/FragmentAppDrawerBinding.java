/*
 * Gives typed access to the app drawer fragment's letter scrollbar and recycler view. The
 * three-argument inflate fills in the default binding component and defers to the four-argument
 * form. That form inflates the layout and casts the result to this abstract type, and the concrete
 * subclass does the view lookup. There are no bound variables.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.dcmglobal.client.testing.R;
import com.welririo.launcher.drawer.LetterScrollbar;

public abstract class FragmentAppDrawerBinding extends ViewDataBinding {

  @NonNull
  public final LetterScrollbar letterScrollbar;

  @NonNull
  public final EpoxyRecyclerView recyclerView;

  /**
   * Both references are final; the subclass passes them after resolving them from the inflated
   * tree.
   */
  protected FragmentAppDrawerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LetterScrollbar letterScrollbar, EpoxyRecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.letterScrollbar = letterScrollbar;
    this.recyclerView = recyclerView;
  }

  /**
   * Same as the four-argument form with the default binding component.
   */
  @NonNull
  public static FragmentAppDrawerBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentAppDrawerBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // When attachToRoot is true the inflated layout is added to root immediately; when false, root
    // only supplies layout parameters.
    return (FragmentAppDrawerBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_app_drawer, root, attachToRoot, bindingComponent);
  }
}
