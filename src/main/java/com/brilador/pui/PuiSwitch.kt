/*
 * Draws a 52×32 dp pill switch whose thumb sits at the start when off and travels 20 dp when on. A
 * tap goes through toggleable, which plays a haptic and reports the new state. A separate
 * pointerInput runs trackPress for each gesture, handing it the coroutine scope and the shared
 * glowPos, pressed and pull state. The thumb offset adds pull's x to the animated position and
 * clamps the sum to the travel, so pull moves the thumb without changing checked.
 */
package com.brilador.pui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * 开关：轻点切换；按住拖动时滑块跟手（[trackPress]），松手回弹。
 */
@Composable
fun PuiSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val cs = MaterialTheme.colorScheme
    val scope = rememberCoroutineScope()
    val glowPos = remember { mutableStateOf(Offset.Zero) }
    val pressed = remember { mutableStateOf(false) }
    // Holds an Offset, but only its x is read, in the thumb offset below.
    val pull = remember { Animatable(Offset.Zero, Offset.VectorConverter) }
    // Keyed on the state the tap switches to.
    val toggleHaptic = rememberToggleHaptic(!checked)
    // 52 dp width minus the 24 dp thumb and its 4 dp padding on each side leaves 20 dp, so full
    // travel puts the thumb against the end.
    val travel = with(LocalDensity.current) { 20.dp.toPx() }
    // Animates between 0 and 1 whenever checked changes, so a toggle slides the thumb instead of
    // jumping.
    val position by animateFloatAsState(if (checked) 1f else 0f, label = "thumb")

    Box(
        modifier
            .size(52.dp, 32.dp)
            .background(if (checked) cs.primary else cs.surfaceContainerHighest, CircleShape)
            .toggleable(
                value = checked,
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                role = Role.Switch,
                onValueChange = { toggleHaptic(); onCheckedChange(it) },
            )
            .pointerInput(Unit) { awaitEachGesture { trackPress(scope, glowPos, pressed, pull) } },
        contentAlignment = Alignment.CenterStart,
    ) {
        Box(
            Modifier
                .offset {
                    // The lambda form of offset reads the state during placement. For example, at
                    // density 2.75, travel is 55 px: checked with pull −10 gives 45, and unchecked
                    // with pull −10 clamps to 0.
                    val x = (position * travel + pull.value.x).coerceIn(0f, travel)
                    IntOffset(x.roundToInt(), 0)
                }
                .padding(horizontal = 4.dp)
                .size(24.dp)
                .scale(if (pressed.value) 1.15f else 1f)
                .background(if (checked) cs.onPrimary else cs.onSurfaceVariant, CircleShape),
        )
    }
}
