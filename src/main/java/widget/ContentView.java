package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that shows a value its subclass works out, such as the device ids or the version.
 * The value is read again each time the view is attached, so a screen that comes back shows the
 * current one.
 */
public abstract class ContentView extends TextView {

    protected Context context;

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setText(getContents());
    }

    /**
     * The text to show.
     */
    protected abstract String getContents();
}
