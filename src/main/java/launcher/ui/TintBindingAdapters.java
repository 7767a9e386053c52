package launcher.ui;

import android.content.res.ColorStateList;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

/**
 * Binding adapters that tint images with a colour value (not a colour resource id).
 */
public final class TintBindingAdapters {
    private TintBindingAdapters() {
    }

    public static void setTint(ImageView view, int color) {
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color));
    }
}
