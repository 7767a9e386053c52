/*
 * Re-exports three view ids from the navigation fragment library's R class as constants of this
 * app.
 */
package app.resources;

import androidx.navigation.fragment.R;

public abstract class LayoutIds {
    public static final int nav_host_fragment_container = R.id.nav_host_fragment_container;
    public static final int sliding_pane_layout = R.id.sliding_pane_layout;
    public static final int sliding_pane_detail_container = R.id.sliding_pane_detail_container;
}
