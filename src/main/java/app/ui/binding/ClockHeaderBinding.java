/*
 * Abstract base exposing a primary TextView and a TextClock as public final fields, plus protected
 * title, subtitle and color-scheme fields. DualClockBindingImpl hands the two views to the
 * constructor and writes the three fields in its setters.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.model.ColorScheme;

public abstract class ClockHeaderBinding extends ViewDataBinding {

    // views
    public final android.widget.TextView primaryText;
    public final android.widget.TextClock clock;
    // variables
    protected String title;
    protected String subtitle;
    protected ColorScheme theme;

    protected ClockHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView primaryText
        , android.widget.TextClock clock
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.primaryText = primaryText;
        this.clock = clock;
    }

}
