/*
 * Tints surface colors with an overlay color whose strength grows with elevation, keeping the
 * input color's own alpha. compositeOverlayIfNeeded applies compositeOverlay only when the
 * provider is enabled and the color equals the surface color apart from alpha. compositeOverlay
 * takes its overlay strength from calculateOverlayAlpha and, when an accent color is set, layers
 * that accent faintly on top. The Context constructor reads all values from theme attributes,
 * using false and 0 when an attribute is missing.
 */
package app.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ElevationOverlayProvider {
   private final int overlayColor;
   private final int surfaceColor;
   private final int accentColor;
   private final float density;
   private final boolean enabled;
   /**
    * Alpha used for the accent layer: Math.round(5.1) gives 5 out of 255.
    */
   private static final int ROUNDED_SCALE = (int)Math.round(5.1);

   public ElevationOverlayProvider(Context context) {
      // The display density is kept so calculateOverlayAlpha can turn an elevation in pixels into
      // dp.
      this(MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false), MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0), MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0), MaterialColors.getColor(context, R.attr.colorSurface, 0), context.getResources().getDisplayMetrics().density);
   }

   public ElevationOverlayProvider(boolean enabled, int overlayColor, int accentColor, int surfaceColor, float density) {
      this.enabled = enabled;
      this.overlayColor = overlayColor;
      this.accentColor = accentColor;
      this.surfaceColor = surfaceColor;
      this.density = density;
   }

   public int compositeOverlayIfNeeded(int backgroundColor, float elevation) {
      return this.enabled && this.isSurfaceColor(backgroundColor) ? this.compositeOverlay(backgroundColor, elevation) : backgroundColor;
   }

   public int compositeOverlay(int backgroundColor, float elevation) {
      float overlayAlphaFraction = this.calculateOverlayAlpha(elevation);
      int setInfillAlpha = Color.alpha(backgroundColor);
      // The background is made opaque before layering so the blend works on full color; its
      // original alpha, saved just above, is put back at the end.
      backgroundColor = ColorUtils.setAlphaComponent(backgroundColor, 255);
      backgroundColor = MaterialColors.layer(backgroundColor, this.overlayColor, overlayAlphaFraction);
      // The accent layer is skipped when the overlay fraction is 0, as at zero elevation, and when
      // no accent color is set.
      if (overlayAlphaFraction > 0.0F && this.accentColor != 0) {
         int accentColorWithOverlay = ColorUtils.setAlphaComponent(this.accentColor, ROUNDED_SCALE);
         backgroundColor = MaterialColors.layer(backgroundColor, accentColorWithOverlay);
      }

      return ColorUtils.setAlphaComponent(backgroundColor, setInfillAlpha);
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   /**
    * Only the input's alpha is ignored; surfaceColor is compared as stored, so a match needs the
    * surface color itself to have alpha 255.
    */
   private boolean isSurfaceColor(int color) {
      return ColorUtils.setAlphaComponent(color, 255) == this.surfaceColor;
   }

   public float calculateOverlayAlpha(float elevation) {
      // Alpha grows logarithmically with the elevation in dp and is capped at 1.
      if (!(this.density <= 0.0F) && !(elevation <= 0.0F)) {
         // Example: an elevation of 8 px at density 2 gives 4 dp; log1p(4) is about 1.609, so (4.5
         // × 1.609 + 2) / 100 is about 0.092.
         float dpDelta = elevation / this.density;
         float alphaFraction = (4.5F * (float)Math.log1p((double)dpDelta) + 2.0F) / 100.0F;
         return Math.min(alphaFraction, 1.0F);
      } else {
         // A density or elevation of zero or less gives no overlay at all.
         return 0.0F;
      }
   }
}
