/*
 * Builds remembered callbacks that fire system haptic feedback on the current view. One callback
 * gives a plain tick, and the other picks its constant by toggle state.
 */
package com.brilador.pui

import android.view.HapticFeedbackConstants
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView

/**
 * 触觉反馈：通过 View.performHapticFeedback 使用系统触觉反馈通道，无需 VIBRATE 权限。
 * 分档用于区分"轻微 tick"与"开/关 toggle"。
 */
@Composable
fun rememberTickHaptic(): () -> Unit {
    val view = LocalView.current
    // Keyed on the view, so the same lambda instance is returned until the view changes.
    return remember(view) {
        { view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK) }
    }
}

/** toggle 触觉：开（[on]=true）用 CLOCK_TICK、关用 KEYBOARD_TAP。 */
@Composable
fun rememberToggleHaptic(on: Boolean): () -> Unit {
    val view = LocalView.current
    // Keying on the state rebuilds the lambda when the toggle flips, so the captured constant
    // matches the current state.
    return remember(view, on) {
        {
            view.performHapticFeedback(
                if (on) HapticFeedbackConstants.CLOCK_TICK else HapticFeedbackConstants.KEYBOARD_TAP,
            )
        }
    }
}
