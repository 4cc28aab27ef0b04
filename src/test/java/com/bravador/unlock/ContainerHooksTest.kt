/*
 * Robolectric tests of the hooks the module installs in the com.oplus.pscanvas process. Before
 * each test, loadInto loads the module into that process. callHooked then invokes methods as that
 * process would, so each assertion checks the answer with the hooks in place. The three tests
 * cover feature queries, layout orientation and the placement of small windows.
 */
package com.bravador.unlock

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.flexiblewindow.CanvasCalculateLayoutRect
import com.oplus.flexiblewindow.TabletCanvasCalculateLayoutRectPolicy
import com.oplus.pscanvas.canvasmode.canvas.util.FlexibleWindowUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContainerHooksTest {
    /**
     * Passed to the hooked methods that take a Context.
     */
    private val app: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun load() = loadInto("com.oplus.pscanvas")

    @Test
    fun theCanvasAppIsToldItRunsOnATablet() {
        val features = OplusFeatureConfigManager()
        val answers = listOf("oplus.hardware.type.tablet", "oplus.software.wms.panorama_work_station",
            "oplus.hardware.type.fold", "oplus.software.fold_remap_display_disabled",
            "oplus.software.mini_window_switch_to_fullscreen", "oplus.hardware.type.watch")
            .map { callHooked(features, "hasFeature", it) }
        // Expects tablet, panorama_work_station and mini_window_switch_to_fullscreen to answer
        // true. The fold, fold_remap_display_disabled and watch features must answer false.
        assertEquals(listOf(true, true, false, false, true, false), answers)
        // Of these seven calls, only the last two, isPhoneDisplay and i2.s.x, are expected to
        // answer false.
        assertEquals(listOf(true, true, true, true, true, false, false), listOf(
            callHooked(FlexibleWindowUtil::class.java, "M0", app),
            callHooked(FlexibleWindowUtil::class.java, "e1", app),
            callHooked(i2.s::class.java, "I"),
            callHooked(i2.s::class.java, "q"),
            callHooked(CanvasCalculateLayoutRect::class.java, "isTabletDevice"),
            callHooked(CanvasCalculateLayoutRect::class.java, "isPhoneDisplay", app),
            callHooked(i2.s::class.java, "x", app)))
        // BooleanArray(3) is three false values, so R0 must answer all false for a list of three.
        assertArrayEquals(BooleanArray(3), callHooked(FlexibleWindowUtil::class.java, "R0", listOf(1, 2, 3), 3) as BooleanArray)
    }

    @Test
    fun threePanesOnAPortraitScreenAreStackedElseThePolicyDecides() {
        val policy = TabletCanvasCalculateLayoutRectPolicy()
        val three = List(3) { Rect() }
        // On a portrait 1080×2400 screen, three panes must give the raw value 4, while the next
        // call with two panes gets ORIENTATION_VERTICAL.
        assertEquals(4, callHooked(policy, "computeLayoutOrientation", three, 1080, 2400, app))
        assertEquals(TabletCanvasCalculateLayoutRectPolicy.ORIENTATION_VERTICAL,
            callHooked(policy, "computeLayoutOrientation", three.take(2), 1080, 2400, app))
        // Switches the Robolectric configuration to landscape. With the screen 2400×1080, the same
        // three panes must then give ORIENTATION_HORIZONTAL.
        RuntimeEnvironment.setQualifiers("+land")
        assertEquals(TabletCanvasCalculateLayoutRectPolicy.ORIENTATION_HORIZONTAL,
            callHooked(policy, "computeLayoutOrientation", three, 2400, 1080, app))
    }

    @Test
    fun smallWindowsOpenInTheirSlots() {
        // Sets the system display metrics before the call, so the expected rectangles below match
        // this screen size.
        Resources.getSystem().displayMetrics.apply { widthPixels = 1080; heightPixels = 2400; density = 2.75f }
        val keys = listOf("androidx.flexible.VisualBounds", "androidx.flexible.LaunchBounds")
        // The bundles alternate keys: 0 and 2 use VisualBounds and 1 uses LaunchBounds. A fourth
        // bundle carries no bounds at all.
        val windows = List(3) { i -> Bundle().apply { putParcelable(keys[i % 2], Rect(0, 0, 400, 800)) } } + Bundle()
        callHooked(f2.x(), "S", windows)
        // Each slot is 496×992, the same 1:2 shape as the 400×800 input. The first two windows sit
        // side by side at the top, and the third is on the left below them.
        assertEquals(listOf(Rect(44, 288, 540, 1280), Rect(540, 288, 1036, 1280), Rect(44, 1120, 540, 2112)),
            windows.take(3).mapIndexed { i, b -> b.getParcelable<Rect>(keys[i % 2]) })
        // The bundle with no bounds must stay empty.
        assertEquals(0, windows[3].size())
    }
}
