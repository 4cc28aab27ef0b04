/*
 * Tracks one pointer from its first down to release, keeping the glow under the finger. Motion
 * past touch slop snaps the pull offset to the summed drag, and release springs it back.
 */
package com.brilador.pui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 直接在 pointer 层追踪按压；超过 touch slop 的拖动才改变 pull，轻点不产生偏移。
 */
internal suspend fun AwaitPointerEventScope.trackPress(
    scope: CoroutineScope,
    glowPos: MutableState<Offset>,
    pressed: MutableState<Boolean>,
    pull: Animatable<Offset, AnimationVector2D>,
) {
    // Because requireUnconsumed is false, the press still registers when another handler already
    // consumed the down.
    val down = awaitFirstDown(requireUnconsumed = false)
    glowPos.value = down.position
    pressed.value = true
    val dx = Ref.FloatRef()
    val dy = Ref.FloatRef()
    var isDragging = false
    while (true) {
        val event = awaitPointerEvent()
        // When the tracked pointer is missing from the event, it is treated as released.
        val change = event.changes.firstOrNull { it.id == down.id } ?: break
        glowPos.value = change.position
        if (!change.pressed) break
        val prev = change.previousPosition
        val pos = change.position
        dx.element += pos.x - prev.x
        dy.element += pos.y - prev.y
        // Squared lengths are compared to avoid a square root. With a slop of 8 the threshold is
        // 64, so a drift of 6,6 (72) starts a drag.
        if (!isDragging &&
            dx.element * dx.element + dy.element * dy.element > viewConfiguration.touchSlop * viewConfiguration.touchSlop
        ) {
            isDragging = true
        }
        if (isDragging) {
            // Consuming the change stops other handlers from also acting on this drag.
            change.consume()
            scope.launch { snapPullToDrag(pull, dx, dy) }
        }
    }
    pressed.value = false
    scope.launch { returnPullToZero(pull) }
}
