/*
 * Checks that each process gets only its own hooks. i2.s.I answers true only in
 * com.oplus.pscanvas, and hasTabletPanoramaWorkFeature only in "android" and "system". Any other
 * package, and a null one, gets neither hook. A null load parameter must produce a logged failure
 * instead of an exception.
 */
package com.bravador.unlock

import com.android.server.wm.OplusPanoramaWorkBranchUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class XposedEntryTest {
    private fun hooked() = listOf(callHooked(i2.s::class.java, "I"),
        callHooked(OplusPanoramaWorkBranchUtil::class.java, "hasTabletPanoramaWorkFeature"))

    @Test
    fun eachScopedProcessGetsItsOwnHooksAndOthersNone() {
        loadInto("com.oplus.pscanvas")
        assertEquals(listOf(true, false), hooked())
        for (pkg in listOf("android", "system")) {
            loadInto(pkg)
            assertEquals(listOf(false, true), hooked())
        }
        for (pkg in listOf("com.example.notes", null)) {
            loadInto(pkg)
            assertEquals(listOf(false, false), hooked())
        }
    }

    @Test
    fun aFailureInsideIsLoggedNotThrown() {
        XposedEntry().handleLoadPackage(null)
        assertTrue(ShadowLog.getLogsForTag("Xposed").any { "handleLoadPackage failed" in it.msg })
    }
}
