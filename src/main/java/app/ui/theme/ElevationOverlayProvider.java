package app.ui.theme;

import android.content.Context;
import android.graphics.Color;

import com.quadetec.books.fortyfarameenemustafa.R;

import androidx.core.graphics.ColorUtils;
import com.google.android.material.color.MaterialColors;

import com.google.android.material.resources.MaterialAttributes;

/** Provides the surface tint color for an elevation. */
public class ElevationOverlayProvider {

  public final boolean enabled;
  public final int overlayColor;
  public final int surfaceColor;
  public final float displayDensity;

  /**
   * All four values are read once here and are final, so a provider reflects only the theme and
   * display of the context it was built with.
   */
  public ElevationOverlayProvider(Context context) {
    this.enabled =
        MaterialAttributes.resolveBoolean(
            context, R.attr.elevationOverlayEnabled, false);
    this.overlayColor =
        MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
    this.surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
    this.displayDensity = context.getResources().getDisplayMetrics().density;
  }

  /**
   * Layers the overlay color on top of the given color when the overlay is enabled and the given
   * color, ignoring its alpha, is the theme's surface color. Otherwise, simply returns the color
   * provided.
   */
  public int compositeOverlayIfNeeded(int backgroundColor, float elevation) {
    if (enabled && (ColorUtils.setAlphaComponent(backgroundColor, 255) == surfaceColor)) {
      // The overlay alpha grows with the logarithm of the elevation in dp and is capped at 1.
      float elevationOverlayAlphaRatio =
          (displayDensity <= 0) || (elevation <= 0)
              ? 0f
              : Math.min(((float) Math.log1p(elevation / displayDensity) * 4.5f + 2f) / 100f, 1f);
      // For example, density 2 and elevation 8 give 4 dp, and ln(5) × 4.5 + 2 ≈ 9.24, so the ratio
      // is about 0.092. Zero or negative elevation or density gives 0.
      int backgroundAlpha = Color.alpha(backgroundColor);
      int backgroundColorWithoutAlpha = ColorUtils.setAlphaComponent(backgroundColor, 255);
      int overlayColorWithAlpha =
          MaterialColors.layer(
              backgroundColorWithoutAlpha, overlayColor, elevationOverlayAlphaRatio);
      // The alpha read from the incoming color before blending is passed on together with the
      // blended color.
      backgroundColor = ColorUtils.setAlphaComponent(overlayColorWithAlpha, backgroundAlpha);
    }
    return backgroundColor;
  }
}
