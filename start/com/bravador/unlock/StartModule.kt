/*
 * Runs the module outside a device. For each package listed in R.array.xposed_scope, it loads the
 * module into that package's process with loadInto. For com.oplus.pscanvas and android, it then
 * calls the hooked methods through callHooked and prints each answer. ShadowLog output goes to
 * stdout, so the module's log lines appear among the printed answers. The two top-level helpers at
 * the end are shared with the tests in this package.
 */
package com.bravador.unlock

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.SurfaceControl
import androidx.test.core.app.ApplicationProvider
import com.android.server.wm.FlexibleTaskController
import com.android.server.wm.FlexibleWindowManagerService
import com.android.server.wm.FlexibleWindowUtils
import com.android.server.wm.OplusPanoramaWorkBranchUtil
import com.android.server.wm.OplusZoomWindowConfig
import com.android.server.wm.OplusZoomWindowManagerService
import com.android.server.wm.StandInTask
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.flexiblewindow.CanvasCalculateLayoutRect
import com.oplus.flexiblewindow.TabletCanvasCalculateLayoutRectPolicy
import com.oplus.pscanvas.canvasmode.canvas.util.FlexibleWindowUtil
import de.robv.android.xposed.XposedFramework
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * Loads the Xposed module the way the framework does into each process of its scope, with the
 * stand-in system classes of stubs/ in that process, then calls the hooked methods as the system
 * would and prints what each answers, with the module's log. Run: mvn -q test -Dtest=StartModule
 */
@RunWith(RobolectricTestRunner::class)
class StartModule {
    private val app: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun start() {
        // Set before any module is loaded, so log lines written while loading are printed too.
        ShadowLog.stream = System.out
        // Packages are handled in the order of the scope array.
        for (pkg in app.resources.getStringArray(R.array.xposed_scope)) {
            println("== process $pkg")
            loadInto(pkg)
            // There is no else branch, so other scoped packages are loaded and only get their
            // header printed.
            when (pkg) {
                "com.oplus.pscanvas" -> showContainer()
                "android" -> showSystemServer()
            }
        }
    }

    /**
     * Makes the same container-process calls as ContainerHooksTest, but prints the answers instead
     * of asserting them.
     */
    private fun showContainer() {
        val features = OplusFeatureConfigManager()
        for (f in listOf("oplus.hardware.type.tablet", "oplus.software.wms.panorama_work_station",
                "oplus.hardware.type.fold", "oplus.software.mini_window_switch_to_fullscreen")) {
            show(features, "hasFeature", f)
        }
        show(FlexibleWindowUtil::class.java, "M0", app)
        show(FlexibleWindowUtil::class.java, "e1", app)
        show(FlexibleWindowUtil::class.java, "R0", listOf("a", "b", "c"), 3)
        show(i2.s::class.java, "I")
        show(i2.s::class.java, "q")
        show(i2.s::class.java, "x", app)
        show(CanvasCalculateLayoutRect::class.java, "isTabletDevice")
        show(CanvasCalculateLayoutRect::class.java, "isPhoneDisplay", app)
        show(TabletCanvasCalculateLayoutRectPolicy(), "computeLayoutOrientation", listOf(Rect(), Rect(), Rect()), 1080, 2400, app)
        // All three windows use VisualBounds 400×800. After S runs, each bounds value is printed
        // again to show its slot.
        val windows = List(3) { Bundle().apply { putParcelable("androidx.flexible.VisualBounds", Rect(0, 0, 400, 800)) } }
        show(f2.x(), "S", windows)
        windows.forEach { println("    small window at ${it.getParcelable<Rect>("androidx.flexible.VisualBounds")}") }
    }

    /**
     * The order of calls matters. getTaskLayoutPolicy is shown before and after a policy is set.
     * finishSplitDragAnimationAndStartFlexible runs before finishDragAnimationAndStartFlexibleTask
     * for task 7. The controller's full-screen task id is printed after the reset.
     */
    private fun showSystemServer() {
        for (flag in listOf("hasTabletPanoramaWorkFeature", "hasPanoramaWorkFeature", "isPanoramaWorkBranchEnable",
                "isPanoramaWorkBranchExcludeSmallDevice", "hasFoldPanoramaWorkFeature", "isFoldPanoramaWorkEnable",
                "isPanoramaWorkBranchForSmallDevice", "isPanoramaForcedDisable")) {
            show(OplusPanoramaWorkBranchUtil::class.java, flag)
        }
        show(FlexibleWindowUtils::class.java, "getMaxFlexibleTaskNum")
        show(FlexibleWindowUtils::class.java, "isSmallDeviceMultiFlexibleEnabled")
        show(FlexibleWindowUtils::class.java, "isSupportFlexibleWindow", "com.example.notes", "MainActivity")
        show(OplusZoomWindowConfig::class.java, "isSupportZoomMode")
        show(OplusZoomWindowConfig::class.java, "isZoomWindowEnabled")
        show(OplusZoomWindowManagerService(), "isZoomSupportMultiWindow")
        // The same feature query that the container process answers is asked here inside the
        // system-server process.
        show(OplusFeatureConfigManager(), "hasFeature", "oplus.software.mini_window_switch_to_fullscreen")
        println("  FlexibleTaskController.sIsMiniSwitchToFullscreen = ${FlexibleTaskController.sIsMiniSwitchToFullscreen}")
        val wms = FlexibleWindowManagerService()
        val task = StandInTask(7, SurfaceControl.Builder().setName("task 7").build())
        show(wms, "getTaskLayoutPolicy", task)
        wms.mTabletCanvasLayoutPolicy = TabletCanvasCalculateLayoutRectPolicy()
        show(wms, "getTaskLayoutPolicy", task)
        // Prints the window limit as the hook answers it with the stored settings.
        show(wms, "getMaxWinNum", 0)
        val controller = FlexibleTaskController()
        show(controller, "hideZoomWindow", 12)
        println("    zoom window shown: ${controller.mZoomWindowShown}")
        show(controller, "hideZoomWindow", 3)
        println("    zoom window shown: ${controller.mZoomWindowShown}")
        show(wms, "finishSplitDragAnimationAndStartFlexible", task)
        show(controller, "finishDragAnimationAndStartFlexibleTask", 7, Rect(0, 0, 400, 800), true, 0.5f)
        show(controller, "toggleMultiFlexibleWindowFromCanvas", intArrayOf(7, 8), listOf(Rect(), Rect()))
        show(controller, "onRecentClicked")
        show(controller, "resetFlexibleTaskToFullScreen", 7)
        println("    task put back to full screen: ${controller.mFullScreenTaskId}")
    }

    /**
     * Prints the class name, arguments and answer for one call. A BooleanArray goes through
     * contentToString, because its default toString shows no contents.
     */
    private fun show(target: Any, name: String, vararg args: Any?) {
        val answer = callHooked(target, name, *args)
        val cls = target as? Class<*> ?: target.javaClass
        println("  ${cls.simpleName}.$name(${args.joinToString()}) -> ${if (answer is BooleanArray) answer.contentToString() else answer}")
    }
}

/** Starts a process of package pkg, whose classes are the stand-ins in stubs/, with the module loaded into it. */
fun loadInto(pkg: String?) =
    XposedFramework.loadModule(ApplicationProvider.getApplicationContext(), pkg, pkg, StartModule::class.java.classLoader)

/** Calls method name of target (an object, or a class for a static method) as the process calls it once hooked. */
fun callHooked(target: Any, name: String, vararg args: Any?): Any? {
    // target is either a Class, for a static method, or an instance whose runtime class is
    // searched.
    val cls = target as? Class<*> ?: target.javaClass
    // single throws unless exactly one declared method has that name. This means overloaded names
    // cannot be called this way, and inherited methods are not found. Static methods get a null
    // receiver.
    return XposedFramework.call(cls.declaredMethods.single { it.name == name }, if (target is Class<*>) null else target, *args)
}
