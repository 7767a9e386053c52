/*
 * Colors the home screen's floating action button from the bound ColorScheme. A black scheme gives
 * a black button with a white icon, and any other value gives a white button with a black icon.
 * setTheme sets bit 0x1 and invalidateAll sets bit 0x2. executeBindings takes both bits under the
 * lock, resolves the two colors from resources and applies them as tint lists. The recycler view
 * is found by id, and the button is found through its binding tag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.dcmglobal.client.testing.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.model.ColorScheme;

public class FragmentHomeBindingImpl extends FragmentHomeBinding {

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Only the recycler view is listed; the button takes slot 1 through its binding tag, which the
    // constructor clears.
    sViewsWithIds.put(R.id.recyclerview, 2);
  }

  @NonNull
  private final CoordinatorLayout rootLayout;

  /**
   * Bit 0x1 means the theme was set and 0x2 a full invalidate; -1 keeps everything pending until
   * the constructor narrows it.
   */
  private long mDirtyFlags = -1L;

  public FragmentHomeBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Length 3: the root, the button and the recycler view.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private FragmentHomeBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The recycler view comes from slot 2 and the button from slot 1, the reverse of the parent's
    // argument order.
    super(bindingComponent, root, 0
        , (EpoxyRecyclerView) bindings[2]
        , (FloatingActionButton) bindings[1]
        );
    this.rootLayout = (CoordinatorLayout) bindings[0];
    rootLayout.setTag(null);
    // Removes the binding marker that mapBindings used to find the button.
    this.fab.setTag(null);
    setRootTag(root);
    // invalidate target getters.
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
      long dirtyFlags = 0;
      // Copy and reset under the lock, so a setTheme call during this pass sets fresh bits and
      // schedules another pass.
      synchronized (this) {
          dirtyFlags = mDirtyFlags;
          mDirtyFlags = 0;
      }
    ColorScheme theme = mTheme;
    boolean themeBlack = false;
    int fabBackgroundColor = 0;
    int fabImageColor = 0;

    // Both bits fall under mask 0x3, so setting the theme or invalidating recomputes both colors.
    // Example: BLACK gives themeBlack true, a black background tint and a white icon tint; null or
    // any other scheme gives white and black.
    if ((dirtyFlags & 0x3L) != 0) {



            // read theme == ColorScheme.BLACK
            themeBlack = (theme) == (ColorScheme.BLACK);
        if((dirtyFlags & 0x3L) != 0) {
            if(themeBlack) {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20L;
            }
            else {
                    dirtyFlags |= 0x4L;
                    dirtyFlags |= 0x10L;
            }
        }
        // read theme == ColorScheme.BLACK ? black : white
        fabBackgroundColor = ((themeBlack) ? (androidx.databinding.ViewDataBinding.getColorFromResource(fab, R.color.black)) : (androidx.databinding.ViewDataBinding.getColorFromResource(fab, R.color.white)));
        // read theme == ColorScheme.BLACK ? white : black
        fabImageColor = ((themeBlack) ? (androidx.databinding.ViewDataBinding.getColorFromResource(fab, R.color.white)) : (androidx.databinding.ViewDataBinding.getColorFromResource(fab, R.color.black)));
    }
    // batch finished
    if ((dirtyFlags & 0x3L) != 0) {
        // api target 1

        if (androidx.databinding.ViewDataBinding.getBuildSdkInt() >= 21) {
            // Runs only when the build SDK check above reaches 21, the platform level that added
            // these View tint setters; on older devices the button keeps the colors from its
            // layout.
            this.fab.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(fabBackgroundColor));
            this.fab.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(fabImageColor));
        }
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
    // Nothing is observed: the theme is a plain field, so changes reach the button only through
    // setTheme.
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  public boolean setVariable(int variable, @Nullable Object variableValue) {
    boolean variableSet = true;
        // Variable id 8 routes to setTheme; other ids return false.
        if (8 == variable) {
            setTheme((ColorScheme) variableValue);
        }
        else {
            variableSet = false;
        }
    return variableSet;
  }

  public void invalidateAll() {
    synchronized(this) {
        // Assigns 0x2, which mask 0x3 covers, so the first pass after construction colors the
        // button.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public void setTheme(@Nullable ColorScheme Theme) {
    // Stored without checks; null is allowed and binds as the non-black colors.
    this.mTheme = Theme;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    // Notifies under id 8, then schedules a pass instead of recoloring at once.
    notifyPropertyChanged(8);
    super.requestRebind();
  }
}
