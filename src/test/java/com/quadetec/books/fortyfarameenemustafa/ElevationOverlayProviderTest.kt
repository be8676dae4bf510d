/*
 * Checks ElevationOverlayProvider on the dark MaterialComponents theme. Only the theme's surface
 * colour gets an overlay, the overlay changes with elevation and is absent at zero, and the
 * colour's own alpha is kept.
 */
package com.quadetec.books.fortyfarameenemustafa

import android.graphics.Color
import android.view.ContextThemeWrapper
import app.ui.theme.ElevationOverlayProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ElevationOverlayProviderTest {
    @Test
    fun onlyTheSurfaceColourIsOverlaidAndItsAlphaKept() {
        // The dark MaterialComponents theme enables the overlay.
        val provider = ElevationOverlayProvider(ContextThemeWrapper(app, com.google.android.material.R.style.Theme_MaterialComponents))
        val surface = provider.surfaceColor
        val raised = provider.compositeOverlayIfNeeded(surface, 8f)
        assertNotEquals(surface, raised)
        // Different elevations give different results.
        assertNotEquals(raised, provider.compositeOverlayIfNeeded(surface, 24f))
        assertEquals(surface, provider.compositeOverlayIfNeeded(surface, 0f))
        // Same RGB as the surface at alpha 128; the result must keep that alpha.
        val halfSurface = Color.argb(128, Color.red(surface), Color.green(surface), Color.blue(surface))
        assertEquals(128, Color.alpha(provider.compositeOverlayIfNeeded(halfSurface, 8f)))
        // A colour other than the surface comes back unchanged, whatever the elevation.
        assertEquals(Color.RED, provider.compositeOverlayIfNeeded(Color.RED, 8f))
    }
}
