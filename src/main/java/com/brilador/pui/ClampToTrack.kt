package com.brilador.pui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 把按压位置限制在控件自身范围内，光晕不会画到轨道外。
 */
internal fun clampToTrack(pointerInput: PointerInputScope, offset: Offset): Offset = Offset(
    offset.x.coerceIn(0f, pointerInput.size.width.toFloat()),
    offset.y.coerceIn(0f, pointerInput.size.height.toFloat()),
)
