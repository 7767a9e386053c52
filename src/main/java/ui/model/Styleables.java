package ui.model;

import com.dcmglobal.client.testing.R;

/**
 * Attribute sets of the app's own views.
 */
public final class Styleables {

    /**
     * The attributes of the Title view: icon, summary and title, at indices 0, 1 and 2. Listed
     * here rather than taken from R.styleable.Title, whose order follows the attribute ids.
     */
    public static final int[] Title = {R.attr.icon, R.attr.summary, R.attr.title};

    private Styleables() {
    }
}
