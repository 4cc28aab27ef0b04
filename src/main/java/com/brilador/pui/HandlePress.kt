/*
 * Raises both press flags and moves the glow to the clamped press point. It then suspends until
 * release or cancel and clears both flags.
 */
package com.brilador.pui

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PressGestureScope.handlePress(
    pressed: MutableState<Boolean>,
    touching: MutableState<Boolean>,
    pointerInput: PointerInputScope,
    glowPos: MutableState<Offset>,
    offset: Offset,
) {
    pressed.value = true
    touching.value = true
    glowPos.value = clampToTrack(pointerInput, offset)
    // This returns on a lift or a cancel alike, so the flags below are always reset.
    tryAwaitRelease()
    pressed.value = false
    touching.value = false
}
