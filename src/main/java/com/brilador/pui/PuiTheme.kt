/*
 * Defines Pui's light and dark Material 3 colour schemes and a composition local for a wallpaper
 * accent colour. PuiTheme picks a scheme and hands it to MaterialTheme.
 */
package com.brilador.pui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * 壁纸取色：提供时图标默认用它着色；未提供时为 [Color.Unspecified]，回落到主题 primary。
 */
val LocalWallpaperAccent = staticCompositionLocalOf { Color.Unspecified }

/**
 * Only these roles are set. Every other role keeps the default from lightColorScheme.
 */
private val LightColors = lightColorScheme(
    primary = Color(0xFF2F5DD8),
    onPrimary = Color.White,
    background = Color(0xFFF6F7FB),
    onSurface = Color(0xFF1B1C20),
    onSurfaceVariant = Color(0xFF5A5D67),
    surfaceContainerLow = Color.White,
    surfaceContainerHighest = Color(0xFFDDE1EA),
)

/**
 * Sets the same roles as the light scheme, and all other roles come from darkColorScheme's
 * defaults.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFFAFC4FF),
    onPrimary = Color(0xFF0B2A73),
    background = Color(0xFF111318),
    onSurface = Color(0xFFE3E4EA),
    onSurfaceVariant = Color(0xFFB2B5BF),
    surfaceContainerLow = Color(0xFF1B1D23),
    surfaceContainerHighest = Color(0xFF363942),
)

/** Pui 主题：Material 3，按系统深浅色切换配色。 */
@Composable
fun PuiTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    // darkTheme follows the system setting only by default, so a caller can force either scheme.
    MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
}
