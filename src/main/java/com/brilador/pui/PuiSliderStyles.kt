package com.brilador.pui

import androidx.compose.ui.unit.dp

/**
 * 内置滑条尺寸 token（Dp 对）。
 */
object PuiSliderStyles {
    /** 标准滑条。 */
    val Pui = 24.dp to 16.dp

    /** 细滑条。 */
    val Thin = 8.dp to 22.dp
}
