/*
 * Checks that the window limit chosen on the settings screen reaches the system-server hook. The
 * slider is set to 9 through the accessibility SetProgress action, and the floating-window switch
 * is then turned off. Each change is followed by loading the module into "android" again before
 * getMaxWinNum is read.
 */
package com.bravador.unlock

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.android.server.wm.FlexibleWindowManagerService
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsReachHooksTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun theWindowLimitSetOnTheScreenIsTheSystemsUntilFloatingWindowsAreOff() {
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(9f) }
        // The module is loaded again so that the hook answers with the value just set.
        loadInto("android")
        assertEquals(9, callHooked(FlexibleWindowManagerService(), "getMaxWinNum", 0))

        // The second switch is the floating windows one; the module reads it again after a reboot.
        rule.onAllNodes(isToggleable())[1].performClick()
        loadInto("android")
        // After the switch is turned off, the answer is 2 instead of the chosen 9.
        assertEquals(2, callHooked(FlexibleWindowManagerService(), "getMaxWinNum", 0))
    }
}
