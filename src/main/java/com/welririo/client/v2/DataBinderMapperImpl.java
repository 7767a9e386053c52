/*
 * Maps layout resource ids to the binding classes that wrap an inflated view of that layout.
 * getDataBinder looks the layout id up in a static table, checks the view's tag against the string
 * expected for that layout, and constructs the matching binding. Layouts missing from the table
 * give null. collectDependencies returns two further mappers, from the data binding base adapters
 * and from Epoxy.
 */
package com.welririo.client.v2;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dcmglobal.client.testing.R;

import app.ui.binding.ConfirmOverlayPermissionBindingImpl;
import app.ui.binding.LauncherBindingImpl;
import app.ui.binding.BottomSheetLauncherSettingsBindingImpl;
import app.ui.binding.FragmentAppDrawerBindingImpl;
import app.ui.binding.FragmentDisableKioskBindingImpl;
import app.ui.binding.FragmentHomeBindingImpl;
import app.ui.binding.KioskSyncBindingImpl;
import app.ui.binding.ThemedHeaderBindingImpl;
import app.ui.binding.DualClockBindingImpl;
import app.ui.binding.ThemedTextBindingImpl;
import app.ui.binding.ClickableButtonBindingImpl;
import app.ui.binding.BadgeIndicatorBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1, not 0. The lookup table returns 0 for a missing key, and getDataBinder
   * treats anything above 0 as a known layout.
   */
  private static final int LAYOUT_ACTIVITYCONFIRMOVERLAYPERMISSION = 1;

  private static final int LAYOUT_ACTIVITYLAUNCHER = 2;

  private static final int LAYOUT_BOTTOMSHEETLAUNCHERSETTINGS = 3;

  private static final int LAYOUT_FRAGMENTAPPDRAWER = 4;

  private static final int LAYOUT_FRAGMENTDISABLEKIOSK = 5;

  private static final int LAYOUT_FRAGMENTHOME = 6;

  private static final int LAYOUT_FRAGMENTLAUNCHERSETTINGS = 7;

  private static final int LAYOUT_LISTITEMLAUNCHER = 8;

  private static final int LAYOUT_VIEWHOLDERHOMEHEADER = 9;

  private static final int LAYOUT_VIEWHOLDERSECTIONHEADER = 10;

  private static final int LAYOUT_VIEWHOLDERSETTINGSBAR = 11;

  private static final int LAYOUT_VIEWHOLDERSPACER = 12;

  /**
   * Sized for the twelve layouts filled in below; each entry keys a resource layout id to one of
   * the local ids above.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(12);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_confirm_overlay_permission, LAYOUT_ACTIVITYCONFIRMOVERLAYPERMISSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_launcher, LAYOUT_ACTIVITYLAUNCHER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet_launcher_settings, LAYOUT_BOTTOMSHEETLAUNCHERSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_app_drawer, LAYOUT_FRAGMENTAPPDRAWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_disable_kiosk, LAYOUT_FRAGMENTDISABLEKIOSK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home, LAYOUT_FRAGMENTHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_launcher_settings, LAYOUT_FRAGMENTLAUNCHERSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_launcher, LAYOUT_LISTITEMLAUNCHER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_holder_home_header, LAYOUT_VIEWHOLDERHOMEHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_holder_section_header, LAYOUT_VIEWHOLDERSECTIONHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_holder_settings_bar, LAYOUT_VIEWHOLDERSETTINGSBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_holder_spacer, LAYOUT_VIEWHOLDERSPACER);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list is rebuilt on every call, so each call returns fresh mapper instances.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.airbnb.epoxy.databinding.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // SparseIntArray.get yields 0 for a layout id that is not in the table, such as a layout
    // handled by a dependency mapper. That skips the switch and ends in the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // For a known layout, the view's tag must equal a fixed string of the form layout/<name>_0.
      // A null tag is an error here, not a null return.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // The binding class built for a layout is fixed in this switch and does not always follow
        // the layout name. For example, fragment_launcher_settings gives KioskSyncBindingImpl and
        // list_item_launcher gives ThemedHeaderBindingImpl.
        case  LAYOUT_ACTIVITYCONFIRMOVERLAYPERMISSION: {
          if ("layout/activity_confirm_overlay_permission_0".equals(tag)) {
            return new ConfirmOverlayPermissionBindingImpl(bindingComponent, view);
          }
          // A tag that does not match, for example one from another layout reaching this case,
          // throws with the received tag in the message instead of building a binding.
          throw new IllegalArgumentException("The tag for activity_confirm_overlay_permission is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLAUNCHER: {
          if ("layout/activity_launcher_0".equals(tag)) {
            return new LauncherBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_launcher is invalid. Received: " + tag);
        }
        case  LAYOUT_BOTTOMSHEETLAUNCHERSETTINGS: {
          if ("layout/bottom_sheet_launcher_settings_0".equals(tag)) {
            return new BottomSheetLauncherSettingsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_launcher_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAPPDRAWER: {
          if ("layout/fragment_app_drawer_0".equals(tag)) {
            return new FragmentAppDrawerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_app_drawer is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDISABLEKIOSK: {
          if ("layout/fragment_disable_kiosk_0".equals(tag)) {
            return new FragmentDisableKioskBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_disable_kiosk is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOME: {
          if ("layout/fragment_home_0".equals(tag)) {
            return new FragmentHomeBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLAUNCHERSETTINGS: {
          if ("layout/fragment_launcher_settings_0".equals(tag)) {
            return new KioskSyncBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_launcher_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMLAUNCHER: {
          if ("layout/list_item_launcher_0".equals(tag)) {
            return new ThemedHeaderBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for list_item_launcher is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWHOLDERHOMEHEADER: {
          if ("layout/view_holder_home_header_0".equals(tag)) {
            return new DualClockBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_holder_home_header is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWHOLDERSECTIONHEADER: {
          if ("layout/view_holder_section_header_0".equals(tag)) {
            return new ThemedTextBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_holder_section_header is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWHOLDERSETTINGSBAR: {
          if ("layout/view_holder_settings_bar_0".equals(tag)) {
            return new ClickableButtonBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_holder_settings_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWHOLDERSPACER: {
          if ("layout/view_holder_spacer_0".equals(tag)) {
            return new BadgeIndicatorBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_holder_spacer is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in the table, because every known layout either
    // returns a binding or throws above.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // This overload has no view to inspect when the array is null or empty, so it returns null
    // straight away.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and only for presence. A missing tag on a known
      // layout throws.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path that does not throw ends here, so this overload returns null even for layouts in
    // the table.
    return null;
  }
}
