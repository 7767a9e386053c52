// Stand-in for androidx.databinding.adapters.Converters (databinding-adapters, not served here):
// the conversions that binding expressions need.
package androidx.databinding.adapters;

import android.content.res.ColorStateList;

public class Converters {

    /** A color int as a color state list of that one color. */
    public static ColorStateList convertColorToColorStateList(int color) {
        return ColorStateList.valueOf(color);
    }
}
