/*
 * Drives MainActivity's settings screen under Robolectric and checks both what it shows and where
 * its values land. Values go to the "panorama" shared preferences and the global setting
 * "panorama_unlock_num". Switches are found with isToggleable, and the slider is the one node
 * carrying ProgressBarRangeInfo. The rule starts the activity anew for each test.
 */
package com.bravador.unlock

import android.content.Context
import android.provider.Settings
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Formats a string resource with the given arguments, the same way the screen does, so texts
     * can be matched exactly.
     */
    private fun text(id: Int, vararg args: Any) = rule.activity.getString(id, *args)
    private val prefs get() = rule.activity.getSharedPreferences("panorama", Context.MODE_PRIVATE)
    /**
     * onNode requires exactly one match, so this matcher relies on the slider being the only node
     * with range info.
     */
    private val slider = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)

    @Test
    fun opensWithTitleCardsAndStatusAndSeedsTheGlobalCount() {
        for (id in listOf(R.string.app_name, R.string.sec_split, R.string.sec_float, R.string.sec_gesture, R.string.sec_status)) {
            rule.onNodeWithText(text(id)).assertExists()
        }
        rule.onNodeWithText(text(R.string.status_scope), substring = true).assertExists()
        // With nothing stored, starting the activity writes 3 into the global setting.
        assertEquals(3, Settings.Global.getInt(rule.activity.contentResolver, "panorama_unlock_num"))
    }

    @Test
    fun seedsTheGlobalCountFromStoredPrefsOnlyWhenItIsMissing() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        // commit writes synchronously, so the stored 7 is there before the activity below starts.
        app.getSharedPreferences("panorama", Context.MODE_PRIVATE).edit().putInt("num", 7).commit()
        // Clears the global value so that it counts as missing on the next start.
        Settings.Global.putString(app.contentResolver, "panorama_unlock_num", null)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(7, Settings.Global.getInt(app.contentResolver, "panorama_unlock_num"))

        // A global value that is already present wins. The stored 7 must not overwrite this 5.
        Settings.Global.putInt(app.contentResolver, "panorama_unlock_num", 5)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(5, Settings.Global.getInt(app.contentResolver, "panorama_unlock_num"))
    }

    @Test
    fun eachSwitchFlipsOnScreenAndInPrefsAndBack() {
        val switches = rule.onAllNodes(isToggleable())
        // All three switches start on. Each read passes the opposite default, so a key that was
        // never written fails the check instead of passing by default.
        listOf("panorama", "float", "gesture").forEachIndexed { i, key ->
            switches[i].assertIsOn().performClick().assertIsOff()
            assertEquals(false, prefs.getBoolean(key, true))
            switches[i].performClick().assertIsOn()
            assertEquals(true, prefs.getBoolean(key, false))
        }
    }

    @Test
    fun sliderShowsAndStoresTheCount() {
        // A single SetProgress must update the on-screen count, the preferences and the global
        // setting.
        rule.onNode(slider).performSemanticsAction(SemanticsActions.SetProgress) { it(9f) }
        rule.onNodeWithText(text(R.string.count_unit, 9)).assertExists()
        assertEquals(9, prefs.getInt("num", 0))
        assertEquals(9, Settings.Global.getInt(rule.activity.contentResolver, "panorama_unlock_num"))
    }

    @Test
    fun sliderFollowsTheFingerAndStaysInsideItsRange() {
        // The swipe ends 100 px past the right edge. The slider clamps the position, so the value
        // stops at 20, the end of range 1..20.
        rule.onNode(slider).performTouchInput { swipeRight(startX = centerX, endX = right + 100f) }
        rule.onNode(slider).assert(hasProgressBarRangeInfo(ProgressBarRangeInfo(20f, 1f..20f)))
        rule.onNodeWithText(text(R.string.count_unit, 20)).assertExists()
        // A click at the left edge lands within a thumb radius of the start, so the value becomes
        // 1, the start of the range.
        rule.onNode(slider).performTouchInput { click(centerLeft) }
        rule.onNodeWithText(text(R.string.count_unit, 1)).assertExists()
        assertEquals(1, prefs.getInt("num", 0))
    }
}
