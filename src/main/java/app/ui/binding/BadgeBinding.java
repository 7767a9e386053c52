/*
 * Abstract base holding a nullable badge count as a protected field, which
 * BadgeIndicatorBindingImpl sets and then reads when it binds.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class BadgeBinding extends ViewDataBinding {

    // variables
    protected Integer badgeCount;

    protected BadgeBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }

}
