/*
 * Gives typed access to the home fragment's recycler view and floating action button, and holds
 * the ColorScheme they are themed with. The three-argument inflate supplies the default binding
 * component to the four-argument form, which inflates the layout. setTheme, implemented by the
 * subclass, stores the scheme and schedules the button's recoloring.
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.model.ColorScheme;

public abstract class FragmentHomeBinding extends ViewDataBinding {

  /**
   * Read on each binding pass; only ColorScheme.BLACK changes the outcome, and every other value,
   * null included, gives the same colors.
   */
  protected ColorScheme mTheme;

  @NonNull
  public final EpoxyRecyclerView recyclerView;

  @NonNull
  public final FloatingActionButton fab;

  protected FragmentHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EpoxyRecyclerView recyclerView, FloatingActionButton fab) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.fab = fab;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // The cast holds because this layout resource is bound to this class's concrete subclass.
    return (FragmentHomeBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_home, root, attachToRoot, bindingComponent);
  }

  /**
   * Until this is called, the subclass binds with a null scheme and takes the non-black colors.
   */
  public abstract void setTheme(@Nullable ColorScheme theme);
}
