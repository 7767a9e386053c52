/*
 * Abstract base holding a title and a color scheme as protected fields, which
 * ThemedTextBindingImpl writes in its setters and reads when binding.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.model.ColorScheme;

public abstract class ThemedBinding extends ViewDataBinding {

    // variables
    protected String title;
    protected ColorScheme theme;

    protected ThemedBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }

}
