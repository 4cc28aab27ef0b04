/*
 * Tests the hooks loaded into the "android" system-server process. Before each test,
 * sIsMiniSwitchToFullscreen is set to true and the module is loaded, so the first test can see
 * loading turn it off. The first test covers feature flags, limits, zoom-window hiding, the
 * layout-policy lookup and the drag-finish path. The second covers which callers of
 * resetFlexibleTaskToFullScreen get through.
 */
package com.bravador.unlock

import android.graphics.Rect
import android.view.SurfaceControl
import com.android.server.wm.FlexibleTaskController
import com.android.server.wm.FlexibleWindowManagerService
import com.android.server.wm.FlexibleWindowUtils
import com.android.server.wm.OplusPanoramaWorkBranchUtil
import com.android.server.wm.OplusZoomWindowConfig
import com.android.server.wm.OplusZoomWindowManagerService
import com.android.server.wm.StandInTask
import com.oplus.flexiblewindow.TabletCanvasCalculateLayoutRectPolicy
import de.robv.android.xposed.XC_MethodHook
import de.robv.android.xposed.XposedBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SystemServerHooksTest {
    private val controller = FlexibleTaskController()

    @Before
    fun load() {
        FlexibleTaskController.sIsMiniSwitchToFullscreen = true
        loadInto("android")
    }

    /**
     * True when any message logged under the Xposed tag contains the text.
     */
    private fun logged(text: String) = ShadowLog.getLogsForTag("Xposed").any { text in it.msg }

    @Test
    fun systemServerTakesTheTabletBranch() {
        val flags = listOf("hasTabletPanoramaWorkFeature", "hasPanoramaWorkFeature", "isPanoramaWorkBranchEnable",
            "isPanoramaWorkBranchExcludeSmallDevice", "hasFoldPanoramaWorkFeature", "isFoldPanoramaWorkEnable",
            "isPanoramaWorkBranchForSmallDevice", "isPanoramaForcedDisable")
        // The four tablet-branch flags must answer true, and the fold, small-device and
        // forced-disable flags false.
        assertEquals(listOf(true, true, true, true, false, false, false, false),
            flags.map { callHooked(OplusPanoramaWorkBranchUtil::class.java, it) })
        // The window limit must be 2 and small-device multi-window off. Flexible windows for a
        // sample app and all three zoom checks must answer true.
        assertEquals(listOf(2, false, true, true, true, true), listOf(
            callHooked(FlexibleWindowUtils::class.java, "getMaxFlexibleTaskNum"),
            callHooked(FlexibleWindowUtils::class.java, "isSmallDeviceMultiFlexibleEnabled"),
            callHooked(FlexibleWindowUtils::class.java, "isSupportFlexibleWindow", "com.example.notes", "Main"),
            callHooked(OplusZoomWindowConfig::class.java, "isZoomWindowEnabled"),
            callHooked(OplusZoomWindowConfig::class.java, "isSupportZoomMode"),
            callHooked(OplusZoomWindowManagerService(), "isZoomSupportMultiWindow")))
        assertFalse(FlexibleTaskController.sIsMiniSwitchToFullscreen)

        // After the call with 12 the flag is true, and after the call with 3 it is false.
        callHooked(controller, "hideZoomWindow", 12)
        assertTrue(controller.mZoomWindowShown)
        callHooked(controller, "hideZoomWindow", 3)
        assertFalse(controller.mZoomWindowShown)

        val wms = FlexibleWindowManagerService()
        val task = StandInTask(7, SurfaceControl.Builder().setName("task 7").build())
        // Answers null until the service has a tablet canvas policy, then that very instance,
        // which is checked by identity.
        assertNull(callHooked(wms, "getTaskLayoutPolicy", task))
        wms.mTabletCanvasLayoutPolicy = TabletCanvasCalculateLayoutRectPolicy()
        assertSame(wms.mTabletCanvasLayoutPolicy, callHooked(wms, "getTaskLayoutPolicy", task))

        // Order matters: the "restored alpha" log for task 7 appears only after
        // finishSplitDragAnimationAndStartFlexible has run for that task. The same call made
        // before it logs nothing.
        callHooked(controller, "finishDragAnimationAndStartFlexibleTask", 7, Rect(), true, 1f)
        assertFalse(logged("restored alpha taskId=7"))
        callHooked(wms, "finishSplitDragAnimationAndStartFlexible", task)
        callHooked(controller, "finishDragAnimationAndStartFlexibleTask", 7, Rect(), true, 1f)
        assertTrue(logged("restored alpha taskId=7"))
    }

    @Test
    fun aResetFromHookCodeIsBlockedAndOneFromTheSystemGoesThrough() {
        // Another hook's callback that puts a task back to full screen.
        XposedBridge.hookMethod(FlexibleTaskController::class.java.getMethod("onRecentClicked"), object : XC_MethodHook() {
            override fun beforeHookedMethod(param: MethodHookParam) {
                callHooked(controller, "resetFlexibleTaskToFullScreen", 8)
            }
        })
        callHooked(controller, "onRecentClicked")
        // The reset requested from inside hook code is blocked, so mFullScreenTaskId stays −1.
        assertEquals(-1, controller.mFullScreenTaskId)
        // A direct call for task 7 is not blocked and sets the field.
        callHooked(controller, "resetFlexibleTaskToFullScreen", 7)
        assertEquals(7, controller.mFullScreenTaskId)
    }
}
