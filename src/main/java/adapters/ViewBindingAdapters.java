package adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Binding adapters of the launcher's list layouts.
 */
public final class ViewBindingAdapters {

    private ViewBindingAdapters() {
    }

    /**
     * Sets the height of the spacer view to the given number of dp (the spacer model's size).
     */
    public static void setBadgeCount(View view, int size) {
        int height = Math.round(size * view.getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    public static void setContentDescription(TextView view, String text) {
        view.setContentDescription(text);
    }
}
