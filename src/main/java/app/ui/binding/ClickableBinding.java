/*
 * Abstract base holding a click listener and a color scheme as protected fields, which
 * ClickableButtonBindingImpl writes in its setters and reads when binding.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.model.ColorScheme;

public abstract class ClickableBinding extends ViewDataBinding {

    // variables
    protected View.OnClickListener clickListener;
    protected ColorScheme theme;

    protected ClickableBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }

}
