package com.brilador.pui

/**
 * 按钮五层视觉变体：[Filled]、[Tonal]、[Ghost]、[Text]、[Danger]。
 */
enum class PuiButtonStyle { Filled, Tonal, Ghost, Text, Danger }
