/*
 * Jumps the pull offset to the accumulated drag distance.
 */
package com.brilador.pui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Ref

/**
 * 按住拖动时：pull 直接跳到累计的拖动偏移。
 */
internal suspend fun snapPullToDrag(
    pull: Animatable<Offset, AnimationVector2D>,
    dx: Ref.FloatRef,
    dy: Ref.FloatRef,
) {
    // This moves without animation and cancels any running animation on the Animatable, including
    // a return spring.
    pull.snapTo(Offset(dx.element, dy.element))
}
