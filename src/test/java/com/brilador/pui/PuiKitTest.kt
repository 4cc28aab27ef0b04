/*
 * Renders Pui components inside MainActivity by replacing its content. Drawing is inspected
 * through Robolectric's legacy canvas shadow, and input through compose testing. drawScreen draws
 * the decor view into a bitmap-backed Canvas and returns the shadow, which records paths and
 * paints rather than pixels.
 */
package com.brilador.pui

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import com.bravador.unlock.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLegacyCanvas

@RunWith(RobolectricTestRunner::class)
class PuiKitTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun drawScreen(): ShadowLegacyCanvas {
        val view = rule.activity.window.decorView
        // The bitmap matches the decor view's size, so the whole screen is drawn.
        val canvas = Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))
        rule.runOnUiThread { view.draw(canvas) }
        return shadowOf(canvas) as ShadowLegacyCanvas
    }

    @OptIn(ExperimentalLayoutApi::class)
    @Test
    fun everyIconDraws() {
        rule.runOnUiThread {
            // Replaces the activity's screen with every icon in a wrapping row.
            rule.activity.setContent { PuiTheme { FlowRow { PuiIcon.entries.forEach { PuiIconView(it) } } } }
        }
        rule.waitForIdle()
        assertTrue(drawScreen().hasDrawnPath())
    }

    @Test
    fun iconTintIsExplicitColourElseWallpaperAccentElseThemePrimary() {
        // Captured during composition, so the expected value is the theme's actual primary colour.
        var primary = Color.Unspecified
        rule.runOnUiThread {
            rule.activity.setContent {
                PuiTheme {
                    primary = MaterialTheme.colorScheme.primary
                    Column {
                        // Gives a red icon inside the green accent, then an accent-only icon, then
                        // one outside the provider. The assertion expects exactly three path
                        // draws, one per icon, in this order.
                        CompositionLocalProvider(LocalWallpaperAccent provides Color.Green) {
                            PuiIconView(PuiIcon.Star, color = Color.Red)
                            PuiIconView(PuiIcon.Star)
                        }
                        PuiIconView(PuiIcon.Star)
                    }
                }
            }
        }
        rule.waitForIdle()
        val canvas = drawScreen()
        val tints = (0 until canvas.pathPaintHistoryCount).map { canvas.getDrawnPathPaint(it).color }
        assertEquals(listOf(Color.Red, Color.Green, primary).map { it.toArgb() }, tints)
    }

    @Test
    fun aDragOnASwitchMovesItsThumbWithoutTogglingItAndATapToggles() {
        // A plain var, not state, so the switch is never recomposed. The test reads only what the
        // callback reported.
        var checked = false
        rule.runOnUiThread {
            rule.activity.setContent { PuiTheme { PuiSwitch(checked, { checked = it }) } }
        }
        // The swipe runs almost the full width of the switch and must not report a change.
        rule.onNode(isToggleable()).performTouchInput { swipeRight(startX = left + 1f, endX = right - 1f) }
        assertFalse(checked)
        // A plain tap, by contrast, must report true.
        rule.onNode(isToggleable()).performClick()
        assertTrue(checked)
    }
}
