/*
 * Exposes styleable attribute arrays and indices for the navigation fragment classes, partly
 * defined here and partly copied from the library's R class.
 */
package app.resources;

import androidx.navigation.fragment.R;

/**
 * Attribute arrays and indices used by the navigation fragments.
 */
public abstract class StyleableIds {
    public static final int[] DialogFragmentNavigator = new int[]{android.R.attr.name};
    public static final int[] FragmentNavigator = new int[]{android.R.attr.name};
    public static final int[] NavHostFragment = R.styleable.NavHostFragment;
    /**
     * Index 0 is android.R.attr.name, the only entry in the one-element arrays above.
     */
    public static final int DialogFragmentNavigator_android_name = 0;
    public static final int FragmentNavigator_android_name = 0;
    public static final int NavHostFragment_defaultNavHost = R.styleable.NavHostFragment_defaultNavHost;
}
