/*
 * Draws a horizontal slider on a Canvas and turns taps, drags and accessibility setProgress
 * requests into new values. All three input paths go through onChange, which clamps to valueRange,
 * plays a tick and calls onValueChange only when the clamped value differs from the latest value
 * passed in. The thumb is drawn from value, not from the touch, so it moves only once the caller
 * passes the new value back. pressed, touching and glowPos are shared between the pointer handlers
 * and the draw block, which reads them to enlarge the thumb and draw the glow.
 */
package com.brilador.pui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * 横向滑条：按下或拖动处即为新值，限制在 [valueRange] 内；尺寸取自 [PuiSliderStyles]（轨道高, 滑块径）。
 */
@Composable
fun PuiSlider(
    value: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    style: Pair<Dp, Dp> = PuiSliderStyles.Pui,
) {
    val cs = MaterialTheme.colorScheme
    val (trackHeight, thumbSize) = style
    val tick = rememberTickHaptic()
    // These three states are read only by the draw block below. The pointer handlers write them:
    // handlePress receives all three, and the drag handler sets glowPos directly.
    val pressed = remember { mutableStateOf(false) }
    val touching = remember { mutableStateOf(false) }
    val glowPos = remember { mutableStateOf(Offset.Zero) }
    // The pointerInput coroutine restarts only when valueRange or thumbSize change, so it must
    // read value through this State to compare against the latest value, not the one from its
    // first composition.
    val current by rememberUpdatedState(value)
    // Reading onChange through the State delegate makes the long-lived gesture and semantics
    // handlers call the lambda from the latest composition, with the current onValueChange and
    // valueRange.
    val onChange by rememberUpdatedState { v: Float ->
        val clamped = v.coerceIn(valueRange.start, valueRange.endInclusive)
        // Equal values are dropped, so moving within one value fires neither haptic nor callback.
        // For example, with range 1..20 and current value 20, a drag past the right end clamps to
        // 20 and nothing happens.
        if (clamped != current) {
            tick()
            onValueChange(clamped)
        }
    }
    // A zero or negative span gives fraction 0, which avoids dividing by zero and leaves the thumb
    // at the left end. Otherwise, value 10.5 in 1..20 gives 9.5 / 19 = 0.5.
    val span = valueRange.endInclusive - valueRange.start
    val fraction = if (span > 0f) ((value - valueRange.start) / span).coerceIn(0f, 1f) else 0f

    Canvas(
        modifier
            .fillMaxWidth()
            .height(maxOf(trackHeight, thumbSize) + 16.dp)
            .semantics {
                // The node exposes the current value and range. setProgress sends accessibility or
                // test requests through the same onChange path and returns true to report that it
                // handled the request.
                progressBarRangeInfo = ProgressBarRangeInfo(value, valueRange)
                setProgress { onChange(it); true }
            }
            .pointerInput(valueRange, thumbSize) {
                // r is the thumb radius in pixels. Within r of either edge the value is already at
                // the range end, which mirrors how the draw block places the thumb.
                val r = thumbSize.toPx() / 2
                // Inverts the draw mapping: x = r gives start and x = width − r gives end, and
                // positions beyond those are clamped. For example, with width 300 px, r 10 and
                // range 1..20, x = 150 gives 140 / 280 = 0.5, so 1 + 0.5 × 19 = 10.5. The result
                // is not rounded here.
                fun valueAt(x: Float) = valueRange.start + ((x - r) / (size.width - 2 * r)).coerceIn(0f, 1f) * span
                // Two launched detectors watch the same pointer stream side by side, so a press
                // and a following horizontal drag are both seen.
                coroutineScope {
                    launch {
                        // onPress fires on the down event, so the value jumps to the touched spot
                        // before any drag starts.
                        detectTapGestures(onPress = { offset ->
                            onChange(valueAt(offset.x))
                            handlePress(pressed, touching, this@pointerInput, glowPos, offset)
                        })
                    }
                    launch {
                        // The drag amount is ignored. The absolute position sets both the value
                        // and the glow, so both follow the finger. The glow position is clamped to
                        // the control's bounds.
                        detectHorizontalDragGestures { change, _ ->
                            glowPos.value = clampToTrack(this@pointerInput, change.position)
                            onChange(valueAt(change.position.x))
                        }
                    }
                }
            },
    ) {
        // All sizes are converted to pixels here, in the draw scope. The track is centred
        // vertically in the control's height.
        val track = trackHeight.toPx()
        val thumbRadius = thumbSize.toPx() / 2
        val top = (size.height - track) / 2
        val radius = CornerRadius(track / 2)
        // Both ends keep a thumb radius free, so the thumb never leaves the track.
        val x = thumbRadius + fraction * (size.width - 2 * thumbRadius)
        drawRoundRect(cs.surfaceContainerHighest, Offset(0f, top), Size(size.width, track), radius)
        // The filled part ends at the thumb's right edge, x + thumbRadius. At fraction 0 it is two
        // radii wide, and at fraction 1 it spans the whole width.
        drawRoundRect(cs.primary, Offset(0f, top), Size(x + thumbRadius, track), radius)
        // The glow is centred on the touch x, not on the thumb, and on the track's vertical
        // centre. It is drawn before the thumb so the thumb stays on top.
        if (touching.value) {
            drawCircle(cs.primary.copy(alpha = 0.2f), thumbRadius * 2.2f, Offset(glowPos.value.x, size.height / 2))
        }
        // While pressed is set, the thumb grows by 20 percent.
        drawCircle(cs.onPrimary, if (pressed.value) thumbRadius * 1.2f else thumbRadius, Offset(x, size.height / 2))
    }
}
