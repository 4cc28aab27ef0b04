/*
 * Springs the pull offset back to the origin.
 */
package com.brilador.pui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.spring
import androidx.compose.ui.geometry.Offset

internal suspend fun returnPullToZero(pull: Animatable<Offset, AnimationVector2D>) {
    // A damping ratio of 0.42 is below 1, so the offset overshoots zero and bounces before
    // settling.
    pull.animateTo(
        Offset.Zero,
        spring(dampingRatio = 0.42f, stiffness = 380f),
    )
}
