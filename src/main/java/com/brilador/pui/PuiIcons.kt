/*
 * Draws a fixed set of small vector icons on a Compose Canvas, with one drawing recipe for each
 * PuiIcon value. PuiIconView picks the tint and passes it to drawPuiIcon. drawPuiIcon derives a
 * 45%-alpha "light" shade and builds each icon from small DrawScope helpers. These helpers take
 * coordinates as fractions of the canvas's shorter side. Some icons instead use path-data strings
 * in a 24-unit coordinate space, which are parsed at draw time and scaled by size/24. Within each
 * branch, later draw calls paint over earlier ones, so the order of calls decides which layer
 * shows on top.
 */
package com.brilador.pui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

/**
 * Path data in the 24×24 space that rawPath scales. The Edit branch draws EDIT_BG first at 40% of
 * the tint's alpha, then EDIT_PENCIL at full tint, so the pencil paints over the background.
 */
private const val EDIT_BG =
    "M15.48 3H7.52C4.07 3 2 5.06 2 8.52V16.47C2 19.94 4.07 22 7.52 22H15.47C18.93 22 20.99 19.94 20.99 16.48V8.52C21 5.06 18.93 3 15.48 3Z"
private const val EDIT_PENCIL =
    "M21.0195 2.97979C19.2295 1.17979 17.4795 1.13979 15.6395 2.97979L14.5095 4.09979C14.4095 4.19979 14.3795 4.33979 14.4195 4.46979C15.1195 6.91979 17.0795 8.87979 19.5295 9.57979C19.5595 9.58979 19.6095 9.58979 19.6395 9.58979C19.7395 9.58979 19.8395 9.54979 19.9095 9.47979L21.0195 8.35979C21.9295 7.44979 22.3795 6.57979 22.3795 5.68979C22.3795 4.78979 21.9295 3.89979 21.0195 2.97979ZM17.8591 10.4198C17.5891 10.2898 17.3291 10.1598 17.0891 10.0098C16.8891 9.88984 16.6891 9.75984 16.4991 9.61984C16.3391 9.51984 16.1591 9.36984 15.9791 9.21984C15.9591 9.20984 15.8991 9.15984 15.8191 9.07984C15.5091 8.82984 15.1791 8.48984 14.8691 8.11984C14.8491 8.09984 14.7891 8.03984 14.7391 7.94984C14.6391 7.83984 14.4891 7.64984 14.3591 7.43984C14.2491 7.29984 14.1191 7.09984 13.9991 6.88984C13.8491 6.63984 13.7191 6.38984 13.5991 6.12984C13.4691 5.84984 13.3691 5.58984 13.2791 5.33984L7.89912 10.7198C7.54912 11.0698 7.20912 11.7298 7.13912 12.2198L6.70912 15.1998C6.61912 15.8298 6.78912 16.4198 7.17912 16.8098C7.50912 17.1398 7.95912 17.3098 8.45912 17.3098C8.56912 17.3098 8.67912 17.2998 8.78912 17.2898L11.7591 16.8698C12.2491 16.7998 12.9091 16.4698 13.2591 16.1098L18.6391 10.7298C18.3891 10.6498 18.1391 10.5398 17.8591 10.4198Z"
/**
 * Drawn after BRUSH4_REST by the Brush4 branch, so this shape sits on top at full tint while the
 * rest is drawn at 40% of the tint's alpha.
 */
private const val BRUSH4_HEAD =
    "M15.5194 2.9C14.9194 2.3 14.0494 2 12.9294 2H7.34938C5.09938 2 3.85938 3.24 3.85938 5.49C3.85938 6.61 4.15938 7.48 4.75938 8.08C5.35938 8.68 6.22937 8.98 7.34938 8.98H12.9294C15.1794 8.98 16.4194 7.74 16.4194 5.49C16.4194 4.37 16.1194 3.5 15.5194 2.9Z"
private const val BRUSH4_REST =
    "M10.6001 15.02H9.67008C8.72008 15.02 7.58008 15.38 7.58008 17.11V19.9C7.58008 21.63 8.72008 21.99 9.67008 21.99H10.6001C11.5501 21.99 12.6901 21.63 12.6901 19.9V17.11C12.7001 15.39 11.5601 15.02 10.6001 15.02ZM16.6492 4.79004H16.3692C16.3992 5.01004 16.4192 5.24004 16.4192 5.49004C16.4192 5.74004 16.3992 5.97004 16.3692 6.19004H16.6492C18.7392 6.19004 18.7392 6.47004 18.7392 8.28004V10.14C18.7392 11.95 18.7392 12.23 16.6492 12.23H12.9292C9.93922 12.23 9.50922 13.65 9.44922 15.03C9.51922 15.03 9.59922 15.02 9.66922 15.02H10.5992C10.6792 15.02 10.7592 15.03 10.8492 15.03C10.8992 14.02 11.1892 13.62 12.9292 13.62H16.6492C19.8992 13.62 20.1392 12.3 20.1392 10.13V8.28004C20.1392 6.11004 19.8992 4.79004 16.6492 4.79004Z"
/**
 * The RulerPen branch fills this at 40% of the tint's alpha before RULER_PEN_TICKS, so the
 * full-tint ticks are painted over it.
 */
private const val RULER_PEN_BODY =
    "M21.4702 5V19C21.4702 20.66 20.1202 22 18.4702 22H14.4702C12.8102 22 11.4702 20.66 11.4702 19V5C11.4702 3.34 12.8102 2 14.4702 2H18.4702C20.1202 2 21.4702 3.34 21.4702 5ZM8.43979 4.95V17.91C8.43979 18.36 8.24979 19.05 8.01979 19.43L7.19979 20.79C6.25979 22.37 4.71979 22.37 3.76979 20.79L2.95979 19.43C2.71979 19.05 2.52979 18.36 2.52979 17.91V4.95C2.52979 3.33 3.85978 2 5.48978 2C7.10979 2 8.43979 3.33 8.43979 4.95Z"
private const val RULER_PEN_TICKS =
    "M17.2202 6C17.2202 6.41 16.8802 6.75 16.4702 6.75H11.4702V5.25H16.4702C16.8802 5.25 17.2202 5.59 17.2202 6ZM15.0302 10C15.0302 10.41 14.6902 10.75 14.2802 10.75H11.4702V9.25H14.2802C14.6902 9.25 15.0302 9.59 15.0302 10ZM17.2202 14.0092C17.2102 14.4192 16.8802 14.7492 16.4702 14.7492C16.4602 14.7492 16.4602 14.7492 16.4602 14.7492L11.4702 14.6992V13.1992L16.4702 13.2492C16.8902 13.2492 17.2202 13.5892 17.2202 14.0092ZM16.1202 18C16.1202 18.41 15.7902 18.75 15.3702 18.75H11.4702V17.25H15.3702C15.7902 17.25 16.1202 17.59 16.1202 18ZM8.43979 6.25H2.52979V7.75H8.43979V6.25Z"
/**
 * Not drawn through rawPath. The Settings branch appends GEAR_HOLE to this path and sets even-odd
 * fill on the combined path, so wherever the hole lies inside this outline it is left unpainted.
 */
private const val GEAR_BODY =
    "M14.2788 2.15224C13.9085 2 13.439 2 12.5 2C11.561 2 11.0915 2 10.7212 2.15224C10.2274 2.35523 9.83509 2.74458 9.63056 3.23463C9.53719 3.45834 9.50065 3.7185 9.48635 4.09799C9.46534 4.65568 9.17716 5.17189 8.69017 5.45093C8.20318 5.72996 7.60864 5.71954 7.11149 5.45876C6.77318 5.2813 6.52789 5.18262 6.28599 5.15102C5.75609 5.08178 5.22018 5.22429 4.79616 5.5472C4.47814 5.78938 4.24339 6.1929 3.7739 6.99993C3.30441 7.80697 3.06967 8.21048 3.01735 8.60491C2.94758 9.1308 3.09118 9.66266 3.41655 10.0835C3.56506 10.2756 3.77377 10.437 4.0977 10.639C4.57391 10.936 4.88032 11.4419 4.88029 12C4.88026 12.5581 4.57386 13.0639 4.0977 13.3608C3.77372 13.5629 3.56497 13.7244 3.41645 13.9165C3.09108 14.3373 2.94749 14.8691 3.01725 15.395C3.06957 15.7894 3.30432 16.193 3.7738 17C4.24329 17.807 4.47804 18.2106 4.79606 18.4527C5.22008 18.7756 5.75599 18.9181 6.28589 18.8489C6.52778 18.8173 6.77305 18.7186 7.11133 18.5412C7.60852 18.2804 8.2031 18.27 8.69012 18.549C9.17714 18.8281 9.46533 19.3443 9.48635 19.9021C9.50065 20.2815 9.53719 20.5417 9.63056 20.7654C9.83509 21.2554 10.2274 21.6448 10.7212 21.8478C11.0915 22 11.561 22 12.5 22C13.439 22 13.9085 22 14.2788 21.8478C14.7726 21.6448 15.1649 21.2554 15.3694 20.7654C15.4628 20.5417 15.4994 20.2815 15.5137 19.902C15.5347 19.3443 15.8228 18.8281 16.3098 18.549C16.7968 18.2699 17.3914 18.2804 17.8886 18.5412C18.2269 18.7186 18.4721 18.8172 18.714 18.8488C19.2439 18.9181 19.7798 18.7756 20.2038 18.4527C20.5219 18.2105 20.7566 17.807 21.2261 16.9999C21.6956 16.1929 21.9303 15.7894 21.9827 15.395C22.0524 14.8691 21.9088 14.3372 21.5835 13.9164C21.4349 13.7243 21.2262 13.5628 20.9022 13.3608C20.4261 13.0639 20.1197 12.558 20.1197 11.9999C20.1197 11.4418 20.4261 10.9361 20.9022 10.6392C21.2263 10.4371 21.435 10.2757 21.5836 10.0835C21.9089 9.66273 22.0525 9.13087 21.9828 8.60497C21.9304 8.21055 21.6957 7.80703 21.2262 7C20.7567 6.19297 20.522 5.78945 20.2039 5.54727C19.7799 5.22436 19.244 5.08185 18.7141 5.15109C18.4722 5.18269 18.2269 5.28136 17.8887 5.4588C17.3915 5.71959 16.7969 5.73002 16.3099 5.45096C15.8229 5.17191 15.5347 4.65566 15.5136 4.09794C15.4993 3.71848 15.4628 3.45833 15.3694 3.23463C15.1649 2.74458 14.7726 2.35523 14.2788 2.15224Z"
private const val GEAR_HOLE =
    "M15.5227 12C15.5227 13.6569 14.1694 15 12.4999 15C10.8304 15 9.47705 13.6569 9.47705 12C9.47705 10.3431 10.8304 9 12.4999 9C14.1694 9 15.5227 10.3431 15.5227 12Z"
/**
 * The Library branch draws this string alone with even-odd fill, so regions covered by an even
 * number of its subpaths stay transparent.
 */
private const val LIBRARY_STACK =
    "M17.8618 4.72266C19.2524 4.72267 20.3924 5.56273 20.7729 6.67676C20.7808 6.69984 20.7892 6.72279 20.7964 6.7461C20.3982 6.62553 19.9834 6.54694 19.564 6.49317C18.4837 6.35469 17.1185 6.35539 15.5327 6.35547H8.64014C7.05435 6.35539 5.68918 6.35472 4.60889 6.49317C4.18946 6.54694 3.77458 6.62555 3.37646 6.7461C3.38366 6.72289 3.39108 6.69975 3.39893 6.67676C3.77945 5.56272 4.92041 4.72266 6.31104 4.72266H17.8618ZM15.4897 2C15.7222 1.99995 15.9013 2.00039 16.0571 2.01563C17.1646 2.12414 18.071 2.78961 18.4556 3.68653H5.54443C5.929 2.78944 6.83612 2.12399 7.94385 2.01563C8.09959 2.00041 8.27791 1.99995 8.51025 2H15.4897ZM8.67239 7.54199H15.3276C18.7024 7.54199 20.3898 7.54199 21.3377 8.52882C22.2855 9.51565 22.0625 11.0403 21.6165 14.0895L21.1935 16.9811C20.8437 19.3723 20.6689 20.5679 19.7717 21.2839C18.8745 21.9999 17.5512 21.9999 14.9046 21.9999H9.09536C6.44881 21.9999 5.12553 21.9999 4.22834 21.2839C3.33115 20.5679 3.15626 19.3723 2.80648 16.9811L2.38351 14.0895C1.93748 11.0403 1.71447 9.51565 2.66232 8.52882C3.61017 7.54199 5.29758 7.54199 8.67239 7.54199ZM8 18.0001C8 17.5859 8.3731 17.2501 8.83333 17.2501H15.1667C15.6269 17.2501 16 17.5859 16 18.0001C16 18.4143 15.6269 18.7501 15.1667 18.7501H8.83333C8.3731 18.7501 8 18.4143 8 18.0001Z"
/**
 * The Palette2 branch draws this string in the light shade before PALETTE2_DOTS, so the dots land
 * on top of it. The string mixes absolute and relative commands, which PathParser handles in
 * order.
 */
private const val PALETTE2_BODY =
    "M10.8468 21.9342C5.86713 21.3624 2 17.1328 2 12 2 6.47715 6.47715 2 12 2c5.5228.0 10 4.47715 10 10 0 5.1565-3.2827 4.7325-6.0865 4.3703C14.2964 16.1614 12.8386 15.9731 12.2619 16.888 11.8674 17.5136 12.2938 18.2938 12.8168 18.8168 13.4703 19.4703 13.4703 20.5297 12.8168 21.1832 12.2938 21.7062 11.5816 22.0186 10.8468 21.9342z"
private const val PALETTE2_DOTS =
    "M11.085 7C11.085 7.82843 10.4134 8.5 9.585 8.5 8.75658 8.5 8.085 7.82843 8.085 7S8.75658 5.5 9.585 5.5C10.4134 5.5 11.085 6.17157 11.085 7zM6.5 13.0002c.82843.0 1.5-.6715 1.5-1.5.0-.8284-.67157-1.5-1.5-1.5s-1.5.6716-1.5 1.5c0 .8285.67157 1.5 1.5 1.5zM17.5 13.0002c.828399999999999.0 1.5-.6715 1.5-1.5.0-.8284-.671600000000002-1.5-1.5-1.5s-1.5.6716-1.5 1.5c0 .8285.671600000000002 1.5 1.5 1.5zM14.5 8.50023c.8284.0 1.5-.67157 1.5-1.5s-.6716-1.5-1.5-1.5-1.5.67157-1.5 1.5.6716 1.5 1.5 1.5z"
/**
 * The PaletteRound branch draws this piece in the light shade with even-odd fill. It draws
 * PALETTE_ROUND_B next in the same shade with the default fill, then PALETTE_ROUND_C last at full
 * tint.
 */
private const val PALETTE_ROUND_A =
    "M6 2C8.20914 2 10 3.79086 10 6V7.90039L13.2842 4.61621C14.8627 3.03793 17.4215 3.03792 19 4.61621C20.5551 6.17129 20.5815 8.68397 19.0596 10.2715L13.2217 16.3613L9.24805 20.3359C9.25891 20.3209 9.26766 20.3043 9.27832 20.2891C8.55516 21.3228 7.35733 22 6 22C3.79086 22 2 20.2091 2 18V6C2 3.79086 3.79086 2 6 2Z"
private const val PALETTE_ROUND_B =
    "M13.2842 4.61615C14.8627 3.03794 17.4215 3.03794 19 4.61615C20.5551 6.17123 20.5815 8.68488 19.0596 10.2724L13.2217 16.3613L9.24707 20.3359C9.72057 19.6787 10 18.8718 10 17.9999V7.90033L13.2842 4.61615Z"
private const val PALETTE_ROUND_C =
    "M17.8994 14C20.1086 14 21.8994 15.7909 21.8994 18C21.8994 20.2091 20.1086 22 17.8994 22H6C7.35277 22 8.54757 21.3277 9.27148 20.2998C9.26322 20.3115 9.25643 20.3243 9.24805 20.3359L13.2217 16.3613L15.4863 14H17.8994ZM6 17C6.55228 17 7 17.4477 7 18C7 18.5523 6.55228 19 6 19C5.44772 19 5 18.5523 5 18C5 17.4477 5.44772 17 6 17Z"
/**
 * The Squares3 branch layers A, B and C at 40%, 60% and 100% of the tint's alpha in that order, so
 * C paints over any overlap with the others.
 */
private const val SQUARES3_A =
    "M12 17V19.38C12 21.25 11.25 22 9.37 22H4.62C2.75 22 2 21.25 2 19.38V14.63C2 12.75 2.75 12 4.62 12H7V14.37C7 16.25 7.75 17 9.62 17H12Z"
private const val SQUARES3_B =
    "M17 12V14.37C17 16.25 16.25 17 14.37 17H9.62C7.75 17 7 16.25 7 14.37V9.62C7 7.75 7.75 7 9.62 7H12V9.37C12 11.25 12.75 12 14.62 12H17Z"
private const val SQUARES3_C =
    "M22 4.62V9.37C22 11.25 21.25 12 19.37 12H14.62C12.75 12 12 11.25 12 9.37V4.62C12 2.75 12.75 2 14.62 2H19.37C21.25 2 22 2.75 22 4.62Z"

/**
 * Resolves one tint and draws the icon in a square canvas. Because size(24.dp) is appended after
 * the caller's modifier, a size the caller already set is applied first and takes precedence.
 * Otherwise the canvas is 24dp square.
 */
@Composable
fun PuiIconView(
    icon: PuiIcon,
    modifier: Modifier = Modifier,
    color: Color? = null,
) {
    val wallpaperAccent = LocalWallpaperAccent.current
    // Tint precedence is the explicit color, then the wallpaper accent if it is not
    // Color.Unspecified, then the theme's primary color. For example, color = null with an accent
    // of Color.Red gives red, while a non-null color ignores both fallbacks.
    val tint = color ?: if (wallpaperAccent != Color.Unspecified) wallpaperAccent else MaterialTheme.colorScheme.primary
    Canvas(modifier = modifier.size(24.dp)) {
        drawPuiIcon(icon, tint)
    }
}

/**
 * Maps the icon to draw calls scaled to the canvas. All fractional coordinates are multiplied by
 * one shared side length, so shapes keep their proportions.
 */
private fun DrawScope.drawPuiIcon(icon: PuiIcon, color: Color) {
    // Shadows DrawScope.size with the shorter side, and nothing offsets the drawing. A 30×24 px
    // canvas gives size = 24, so the icon fills x 0..24 and leaves 6 px empty on the right.
    val size = minOf(size.width, size.height)
    // Replaces the tint's alpha instead of scaling it, so a tint with alpha 0.2 yields a light
    // shade at 0.45. The rawPath branches instead multiply the tint's alpha, for example by 0.4.
    val light = color.copy(alpha = 0.45f)

    when (icon) {
        // At 24 px the full-tint left panel spans x 2.5..11.0 and y 2.0..22.0 with a 2.4 px corner
        // radius. The two light squares stack on the right.
        PuiIcon.Element -> {
            roundRect(size, 0.104f, 0.083f, 0.458f, 0.917f, 0.1f, color)
            roundRect(size, 0.542f, 0.083f, 0.896f, 0.458f, 0.1f, light)
            roundRect(size, 0.542f, 0.542f, 0.896f, 0.917f, 0.1f, light)
        }
        PuiIcon.Brush -> {
            // Short alias for size used in the long path calls below.
            val s = size
            // 上半部分（浅色）
            val top = Path().apply {
                // The top outline's lower edge runs along y = 0.5833, the same line where the
                // bottom path's upper edge starts. The two halves therefore meet without a gap.
                moveTo(s*0.8404f, s*0.2208f)
                lineTo(s*0.8204f, s*0.5838f)
                cubicTo(s*0.8179f, s*0.5833f, s*0.8154f, s*0.5833f, s*0.8125f, s*0.5833f)
                lineTo(s*0.1875f, s*0.5833f)
                cubicTo(s*0.1846f, s*0.5833f, s*0.1821f, s*0.5833f, s*0.1796f, s*0.5838f)
                lineTo(s*0.1596f, s*0.2208f)
                cubicTo(s*0.1521f, s*0.1471f, s*0.21f, s*0.0833f, s*0.2838f, s*0.0833f)
                lineTo(s*0.7163f, s*0.0833f)
                cubicTo(s*0.79f, s*0.0833f, s*0.8479f, s*0.1471f, s*0.8404f, s*0.2208f)
                close()
            }
            // Filled in the light shade before the two full-tint bars, so the bars paint over it.
            drawPath(top, light)
            // Each bar is 0.0625 wide with a radius of 0.03125, exactly half its width, so its
            // ends are fully rounded.
            roundRect(s, 0.3017f, 0.0833f, 0.3642f, 0.3229f, 0.03125f, color)
            roundRect(s, 0.4688f, 0.0833f, 0.5313f, 0.1979f, 0.03125f, color)
            // 下半部分（含笔杆）
            val bottom = Path().apply {
                // Starts and ends on the handle at x 0.3958..0.6042. The final two cubics close
                // the handle into a semicircle-like tip of radius about 0.104 centred at (0.5,
                // 0.8125).
                moveTo(s*0.3958f, s*0.8125f)
                lineTo(s*0.3958f, s*0.75f)
                lineTo(s*0.1875f, s*0.75f)
                cubicTo(s*0.1646f, s*0.75f, s*0.1438f, s*0.7408f, s*0.1288f, s*0.7254f)
                cubicTo(s*0.1133f, s*0.7104f, s*0.1042f, s*0.6896f, s*0.1042f, s*0.6667f)
                cubicTo(s*0.1042f, s*0.6238f, s*0.1375f, s*0.5879f, s*0.1796f, s*0.5838f)
                cubicTo(s*0.1821f, s*0.5833f, s*0.1846f, s*0.5833f, s*0.1875f, s*0.5833f)
                lineTo(s*0.8125f, s*0.5833f)
                cubicTo(s*0.8154f, s*0.5833f, s*0.8179f, s*0.5833f, s*0.8204f, s*0.5838f)
                cubicTo(s*0.8404f, s*0.5854f, s*0.8579f, s*0.5942f, s*0.8713f, s*0.6079f)
                cubicTo(s*0.8883f, s*0.6246f, s*0.8975f, s*0.6483f, s*0.8954f, s*0.6742f)
                cubicTo(s*0.8917f, s*0.7179f, s*0.8521f, s*0.75f, s*0.8079f, s*0.75f)
                lineTo(s*0.6042f, s*0.75f)
                lineTo(s*0.6042f, s*0.8125f)
                cubicTo(s*0.6042f, s*0.87f, s*0.5575f, s*0.9167f, s*0.5f, s*0.9167f)
                cubicTo(s*0.4425f, s*0.9167f, s*0.3958f, s*0.87f, s*0.3958f, s*0.8125f)
                close()
            }
            // Drawn last at full tint, so it covers the thin seam with the light top path along y
            // = 0.5833.
            drawPath(bottom, color)
        }
        // Each arrow is a bar plus a triangle that overlap by 0.06. The first triangle's base at y
        // 0.36 lies below its bar's top at 0.30, and the second's base at 0.64 lies above its
        // bar's bottom at 0.70, so no gap shows.
        PuiIcon.Height -> {
            roundRect(size, 0.29f, 0.30f, 0.41f, 0.72f, 0.06f, color)
            triangle(size, 0.35f, 0.10f, 0.51f, 0.36f, 0.19f, 0.36f, color)
            roundRect(size, 0.59f, 0.28f, 0.71f, 0.70f, 0.06f, light)
            triangle(size, 0.65f, 0.90f, 0.49f, 0.64f, 0.81f, 0.64f, light)
        }
        // Radii are fractions of the canvas side, not of the rectangle. At 24 px the outer
        // square's corners are 5.76 px and the inner square's corners are 2.4 px.
        PuiIcon.IconSize -> {
            roundRect(size, 0.04f, 0.04f, 0.96f, 0.96f, 0.24f, light)
            roundRect(size, 0.30f, 0.30f, 0.70f, 0.70f, 0.10f, color)
        }
        PuiIcon.Touch -> {
            // The halo uses a fixed alpha of 0.12 rather than scaling the tint's alpha. The ring
            // then covers radii 0.30..0.44 and the centre disc covers radius 0.14.
            disc(size, 0.5f, 0.5f, 0.46f, color.copy(alpha = 0.12f))
            ring(size, 0.5f, 0.5f, 0.44f, 0.30f, color)
            disc(size, 0.5f, 0.5f, 0.14f, color)
        }
        // The light outer pill and the full-tint inner pill are both centred at y = 0.5.
        PuiIcon.Round -> {
            roundRect(size, 0.02f, 0.22f, 0.98f, 0.78f, 0.28f, light)
            roundRect(size, 0.16f, 0.34f, 0.84f, 0.66f, 0.16f, color)
        }
        // The full-tint slot and dot are drawn after the light body so they appear on top of it.
        PuiIcon.Phone -> {
            roundRect(size, 0.167f, 0.083f, 0.833f, 0.917f, 0.08f, light)
            roundRect(size, 0.417f, 0.198f, 0.583f, 0.260f, 0.031f, color)
            disc(size, 0.5f, 0.731f, 0.073f, color)
        }
        PuiIcon.Split -> {
            // 中间分隔线
            roundRect(size, 0.53125f, 0.08333f, 0.59375f, 0.91667f, 0.03125f, color)
            // 左半：左侧圆角
            val l = Path().apply { val cr = CornerRadius(0.16667f*size); addRoundRect(RoundRect(Rect(0.08333f*size, 0.16667f*size, 0.5f*size, 0.83333f*size), topLeft=cr, bottomLeft=cr)) }
            // Only the top-left and bottom-left corners are rounded. Corners not passed to
            // RoundRect keep a zero radius, so the edge facing the divider is square.
            drawPath(l, light)
            // 右半：右侧圆角
            val r = Path().apply { val cr = CornerRadius(0.16667f*size); addRoundRect(RoundRect(Rect(0.625f*size, 0.16667f*size, 0.91667f*size, 0.83333f*size), topRight=cr, bottomRight=cr)) }
            // Mirrors the left half, with only the right-hand corners rounded, so the square edge
            // faces the divider.
            drawPath(r, light)
            // 左半内的竖条
            roundRect(size, 0.26042f, 0.32292f, 0.32292f, 0.67708f, 0.03125f, color)
        }
        // The light track spans y 0.192..0.808. The two full-tint caps sit just outside it, above
        // and below.
        PuiIcon.SliderVertical -> {
            roundRect(size, 0.115f, 0.192f, 0.885f, 0.808f, 0.125f, light)
            roundRect(size, 0.18f, 0.083f, 0.82f, 0.146f, 0.031f, color)
            roundRect(size, 0.18f, 0.854f, 0.82f, 0.917f, 0.031f, color)
        }
        // Each of the four light rays is 0.09 wide with a radius of 0.045, making it a pill. They
        // sit on the vertical and horizontal axes at distance 0.33..0.48 from the centre.
        PuiIcon.Glow -> {
            disc(size, 0.5f, 0.5f, 0.46f, color.copy(alpha = 0.12f))
            roundRect(size, 0.455f, 0.020f, 0.545f, 0.170f, 0.045f, light)
            roundRect(size, 0.455f, 0.830f, 0.545f, 0.980f, 0.045f, light)
            roundRect(size, 0.020f, 0.455f, 0.170f, 0.545f, 0.045f, light)
            roundRect(size, 0.830f, 0.455f, 0.980f, 0.545f, 0.045f, light)
            disc(size, 0.5f, 0.5f, 0.23f, color)
        }
        // Two concentric discs, with the full-tint core at about half the radius of the light
        // outer disc.
        PuiIcon.Selected -> {
            disc(size, 0.5f, 0.5f, 0.46f, light)
            disc(size, 0.5f, 0.5f, 0.24f, color)
        }
        // The roof triangle's base at y 0.52 overlaps the light body, which starts at 0.40. The
        // full-tint door is drawn last on top of the body.
        PuiIcon.Home -> {
            roundRect(size, 0.19f, 0.40f, 0.81f, 0.90f, 0.10f, light)
            triangle(size, 0.50f, 0.06f, 0.03f, 0.52f, 0.97f, 0.52f, color)
            roundRect(size, 0.42f, 0.62f, 0.58f, 0.90f, 0.04f, color)
        }
        PuiIcon.Search -> {
            // The handle starts at (0.60, 0.60), about 0.255 from the lens centre (0.42, 0.42).
            // That lies inside the ring band of radii 0.19..0.32, so the handle joins the lens.
            ring(size, 0.42f, 0.42f, 0.32f, 0.19f, color)
            bar(size, 0.60f, 0.60f, 0.86f, 0.86f, 0.13f, color)
        }
        PuiIcon.Bell -> {
            // The bell body is closed by straight lines at y 0.62..0.72 and filled in the light
            // shade. The clapper and top knob are full-tint discs drawn afterwards.
            customPath(light) {
                moveTo(size*0.5f, size*0.07f)
                cubicTo(size*0.72f,size*0.07f,size*0.8f,size*0.24f,size*0.8f,size*0.44f)
                lineTo(size*0.8f,size*0.62f); lineTo(size*0.9f,size*0.72f)
                lineTo(size*0.1f,size*0.72f); lineTo(size*0.2f,size*0.62f)
                lineTo(size*0.2f,size*0.44f)
                cubicTo(size*0.2f,size*0.24f,size*0.28f,size*0.07f,size*0.5f,size*0.07f)
                close()
            }
            disc(size, 0.5f, 0.83f, 0.085f, color)
            disc(size, 0.5f, 0.07f, 0.055f, color)
        }
        PuiIcon.Star -> {
            // The centre is shifted to y = 0.53 so the top point lands at 0.53 − 0.46 = 0.07.
            star(size, 0.5f, 0.53f, 0.46f, 0.19f, color)
        }
        PuiIcon.Heart -> {
            // Six cubics trace each lobe mirrored about x = 0.5, starting and ending at the bottom
            // tip (0.5, 0.87).
            customPath(color) {
                moveTo(size*0.5f, size*0.87f)
                cubicTo(size*0.41f,size*0.78f,size*0.07f,size*0.58f,size*0.07f,size*0.34f)
                cubicTo(size*0.07f,size*0.17f,size*0.21f,size*0.09f,size*0.34f,size*0.09f)
                cubicTo(size*0.42f,size*0.09f,size*0.47f,size*0.13f,size*0.5f,size*0.18f)
                cubicTo(size*0.53f,size*0.13f,size*0.58f,size*0.09f,size*0.66f,size*0.09f)
                cubicTo(size*0.79f,size*0.09f,size*0.93f,size*0.17f,size*0.93f,size*0.34f)
                cubicTo(size*0.93f,size*0.58f,size*0.59f,size*0.78f,size*0.5f,size*0.87f)
                close()
            }
        }
        PuiIcon.Edit -> {
            // Scales the tint's own alpha, so a half-transparent tint gives a background at alpha
            // 0.2 rather than a fixed value.
            rawPath(size, EDIT_BG, color.copy(alpha = color.alpha * 0.4f))
            rawPath(size, EDIT_PENCIL, color)
        }
        PuiIcon.Brush4 -> {
            rawPath(size, BRUSH4_REST, color.copy(alpha = color.alpha * 0.4f))
            rawPath(size, BRUSH4_HEAD, color)
        }
        PuiIcon.RulerPen -> {
            rawPath(size, RULER_PEN_BODY, color.copy(alpha = color.alpha * 0.4f))
            rawPath(size, RULER_PEN_TICKS, color)
        }
        PuiIcon.Squares3 -> {
            rawPath(size, SQUARES3_A, color.copy(alpha = color.alpha * 0.4f))
            rawPath(size, SQUARES3_B, color.copy(alpha = color.alpha * 0.6f))
            rawPath(size, SQUARES3_C, color)
        }
        PuiIcon.PaletteRound -> {
            // Only this piece uses even-odd fill. B uses the default non-zero rule and the same
            // light shade, and C is drawn last at full tint.
            rawPath(size, PALETTE_ROUND_A, light, evenOdd = true)
            rawPath(size, PALETTE_ROUND_B, light)
            rawPath(size, PALETTE_ROUND_C, color)
        }
        PuiIcon.Library -> {
            rawPath(size, LIBRARY_STACK, color, evenOdd = true)
        }
        PuiIcon.Palette2 -> {
            rawPath(size, PALETTE2_BODY, light)
            rawPath(size, PALETTE2_DOTS, color)
        }
        PuiIcon.Palette -> {
            disc(size, 0.5f, 0.5f, 0.44f, light)
            disc(size, 0.33f, 0.33f, 0.07f, color)
            disc(size, 0.56f, 0.27f, 0.07f, color)
            disc(size, 0.72f, 0.46f, 0.07f, color)
            disc(size, 0.41f, 0.69f, 0.095f, color)
        }
        PuiIcon.Grid -> {
            // The top-left and bottom-right tiles use full tint and the other two use the light
            // shade. Each tile is 0.36 wide with a 0.12 gap between tiles.
            roundRect(size, 0.08f, 0.08f, 0.44f, 0.44f, 0.10f, color)
            roundRect(size, 0.56f, 0.08f, 0.92f, 0.44f, 0.10f, light)
            roundRect(size, 0.08f, 0.56f, 0.44f, 0.92f, 0.10f, light)
            roundRect(size, 0.56f, 0.56f, 0.92f, 0.92f, 0.10f, color)
        }
        PuiIcon.List -> {
            for (i in 0..2) {
                // Rows fall at y = 0.22, 0.50 and 0.78. Each line's round caps extend it by 0.05
                // past x 0.33 and 0.90.
                val y = 0.22f + i * 0.28f
                disc(size, 0.14f, y, 0.065f, color)
                bar(size, 0.33f, y, 0.90f, y, 0.100f, light)
            }
        }
        PuiIcon.Folder -> {
            roundRect(size, 0.08f, 0.30f, 0.92f, 0.84f, 0.10f, light)
            // The full-tint tab (y 0.20..0.36) overlaps the light body, which starts at 0.30, and
            // is drawn after it.
            roundRect(size, 0.08f, 0.20f, 0.46f, 0.36f, 0.055f, color)
        }
        PuiIcon.Image -> {
            roundRect(size, 0.06f, 0.14f, 0.94f, 0.86f, 0.14f, light)
            // The mountain triangle and sun disc are drawn at full tint over the light frame.
            triangle(size, 0.24f, 0.74f, 0.48f, 0.42f, 0.72f, 0.74f, color)
            disc(size, 0.68f, 0.35f, 0.07f, color)
        }
        PuiIcon.Play -> {
            disc(size, 0.5f, 0.5f, 0.44f, light)
            // The triangle's left edge at x 0.42 and its tip at 0.76 place it slightly right of
            // the disc centre.
            triangle(size, 0.42f, 0.29f, 0.42f, 0.71f, 0.76f, 0.50f, color)
        }
        PuiIcon.Download -> {
            // The round cap adds 0.06 beyond y = 0.52, so the shaft reaches about 0.58 and runs
            // into the arrowhead, whose base is at 0.49.
            bar(size, 0.50f, 0.10f, 0.50f, 0.52f, 0.12f, color)
            triangle(size, 0.50f, 0.76f, 0.27f, 0.49f, 0.73f, 0.49f, color)
            roundRect(size, 0.14f, 0.82f, 0.86f, 0.90f, 0.04f, light)
        }
        PuiIcon.Share -> {
            // The connectors are drawn before the three discs, so each disc covers the joints
            // where the bars end at its centre.
            bar(size, 0.35f, 0.45f, 0.67f, 0.27f, 0.065f, light)
            bar(size, 0.35f, 0.55f, 0.67f, 0.73f, 0.065f, light)
            disc(size, 0.76f, 0.22f, 0.115f, color)
            disc(size, 0.76f, 0.78f, 0.115f, color)
            disc(size, 0.26f, 0.50f, 0.115f, color)
        }
        PuiIcon.Lock -> {
            // In Compose, angles run clockwise from the positive x axis, so start 180° with a
            // sweep of 180° traces the upper half of the circle. The shackle's ends at y = 0.44
            // are then covered by the body drawn next.
            arc(size, 0.5f, 0.44f, 0.235f, 180f, 180f, 0.11f, color)
            roundRect(size, 0.17f, 0.44f, 0.83f, 0.90f, 0.12f, light)
            // The keyhole is a full-tint disc with a short bar hanging from its centre down to y
            // 0.76.
            disc(size, 0.5f, 0.63f, 0.07f, color)
            bar(size, 0.5f, 0.63f, 0.5f, 0.76f, 0.055f, color)
        }
        PuiIcon.User -> {
            disc(size, 0.5f, 0.33f, 0.19f, color)
            customPath(light) {
                // The shoulders are closed with straight lines down to y 0.92 and a bottom edge
                // added by close().
                moveTo(size*0.14f, size*0.92f)
                lineTo(size*0.14f, size*0.82f)
                cubicTo(size*0.14f,size*0.67f,size*0.29f,size*0.58f,size*0.5f,size*0.58f)
                cubicTo(size*0.71f,size*0.58f,size*0.86f,size*0.67f,size*0.86f,size*0.82f)
                lineTo(size*0.86f,size*0.92f)
                close()
            }
        }
        PuiIcon.Clock -> {
            // Ring band radii run from 0.345 to 0.44. Both hands start at the centre: one points
            // straight up to y 0.26 and the other points towards (0.67, 0.6).
            ring(size, 0.5f, 0.5f, 0.44f, 0.345f, light)
            bar(size, 0.5f, 0.5f, 0.5f, 0.26f, 0.075f, color)
            bar(size, 0.5f, 0.5f, 0.67f, 0.6f, 0.075f, color)
        }
        PuiIcon.Sun -> {
            disc(size, 0.5f, 0.5f, 0.225f, color)
            // Rays are placed every π/4, from radius 0.33 to 0.46 around the centre. For i = 2,
            // cos ≈ 0 and sin = 1, so the ray runs from (0.5, 0.83) to (0.5, 0.96), below the
            // centre because y grows downward.
            repeat(8) { i ->
                val angle = Math.PI * i / 4.0
                val c = cos(angle).toFloat(); val s = sin(angle).toFloat()
                bar(size, 0.5f+c*0.33f, 0.5f+s*0.33f, 0.5f+c*0.46f, 0.5f+s*0.46f, 0.075f, light)
            }
        }
        PuiIcon.Moon -> {
            val p = Path().apply {
                // With even-odd fill, the area where the two ovals overlap is left unpainted. The
                // second oval's bounds extend to 1.1 × size.
                fillType = PathFillType.EvenOdd
                addOval(Rect(size*0.08f,size*0.08f,size*0.92f,size*0.92f))
                addOval(Rect(size*0.40f,size*0f,size*1.1f,size*0.7f))
            }
            drawPath(p, color)
        }
        PuiIcon.Check -> {
            disc(size, 0.5f, 0.5f, 0.44f, light)
            // Stroked rather than filled, with a width of 0.115 × size and round caps and joins.
            // The path is an open polyline through three points.
            drawPath(
                Path().apply { moveTo(size*0.28f,size*0.52f); lineTo(size*0.43f,size*0.68f); lineTo(size*0.73f,size*0.33f) },
                color, style = Stroke(size*0.115f, cap=StrokeCap.Round, join=StrokeJoin.Round)
            )
        }
        PuiIcon.Plus -> {
            bar(size, 0.5f, 0.15f, 0.5f, 0.85f, 0.13f, color)
            bar(size, 0.15f, 0.5f, 0.85f, 0.5f, 0.13f, color)
        }
        PuiIcon.Close -> {
            // Two diagonals of equal length cross at (0.5, 0.5).
            bar(size, 0.21f,0.21f,0.79f,0.79f, 0.13f, color)
            bar(size, 0.79f,0.21f,0.21f,0.79f, 0.13f, color)
        }
        PuiIcon.ChevronRight -> {
            // The two strokes share the point (0.66, 0.50), and their round caps form the
            // chevron's tip.
            bar(size, 0.38f,0.22f,0.66f,0.50f, 0.12f, color)
            bar(size, 0.66f,0.50f,0.38f,0.78f, 0.12f, color)
        }
        PuiIcon.Info -> {
            disc(size, 0.5f, 0.5f, 0.44f, light)
            disc(size, 0.5f, 0.28f, 0.065f, color)
            bar(size, 0.5f, 0.42f, 0.5f, 0.74f, 0.10f, color)
        }
        PuiIcon.Warning -> {
            triangle(size, 0.50f, 0.07f, 0.04f, 0.90f, 0.96f, 0.90f, light)
            bar(size, 0.5f, 0.36f, 0.5f, 0.60f, 0.10f, color)
            disc(size, 0.5f, 0.75f, 0.055f, color)
        }
        PuiIcon.Trash -> {
            roundRect(size, 0.37f, 0.08f, 0.63f, 0.18f, 0.040f, color)
            roundRect(size, 0.10f, 0.18f, 0.90f, 0.27f, 0.045f, color)
            roundRect(size, 0.20f, 0.31f, 0.80f, 0.92f, 0.080f, light)
            bar(size, 0.40f,0.44f,0.40f,0.78f, 0.060f, color)
            bar(size, 0.60f,0.44f,0.60f,0.78f, 0.060f, color)
        }
        PuiIcon.Filter -> {
            roundRect(size, 0.09f, 0.25f, 0.91f, 0.34f, 0.045f, color)
            roundRect(size, 0.21f, 0.45f, 0.79f, 0.54f, 0.045f, light)
            roundRect(size, 0.34f, 0.65f, 0.66f, 0.74f, 0.045f, color)
        }
        // The first two dots use full tint and the last uses the light shade.
        PuiIcon.More -> {
            disc(size, 0.20f, 0.5f, 0.085f, color)
            disc(size, 0.50f, 0.5f, 0.085f, color)
            disc(size, 0.80f, 0.5f, 0.085f, light)
        }
        PuiIcon.Settings -> {
            // 齿轮外形 + 中心圆孔，奇偶填充挖空中心
            val sizeR = size/24f
            val combined = PathParser().parsePathString(GEAR_BODY).toPath()
            combined.addPath(PathParser().parsePathString(GEAR_HOLE).toPath())
            // The fill type applies to the whole combined path, so it is set after the hole has
            // been appended.
            combined.fillType = PathFillType.EvenOdd
            // Scaling pivots at the origin, so path coordinate (12, 12) lands at (12 × sizeR, 12 ×
            // sizeR). That point is the centre only when the canvas is square.
            withTransform({ scale(sizeR, sizeR, Offset.Zero) }) { drawPath(combined, color) }
        }
    }
}

/**
 * Converts a fractional coordinate into pixels. For example, (0.5, 0.25) at size 48 gives
 * Offset(24, 12).
 */
private fun DrawScope.point(size: Float, x: Float, y: Float): Offset = Offset(size * x, size * y)

/**
 * Takes edges as fractions and converts them into a top-left point plus a width and height. The
 * radius is a fraction of the canvas side, not of the rectangle. At size 24, left 0.104 and right
 * 0.458 give a width of about 8.5 px.
 */
private fun DrawScope.roundRect(size: Float, left: Float, top: Float, right: Float, bottom: Float, radius: Float, color: Color) {
    drawRoundRect(color, point(size, left, top), Size(size * (right - left), size * (bottom - top)), CornerRadius(size * radius))
}

/**
 * Both the centre and the radius are fractions of size, so r = 0.5 spans the full side.
 */
private fun DrawScope.disc(size: Float, x: Float, y: Float, r: Float, color: Color) {
    drawCircle(color, size * r, point(size, x, y))
}

/**
 * Adds two concentric ovals and fills them with even-odd, so the band between radii inn and out is
 * painted and the inner oval's area stays transparent.
 */
private fun DrawScope.ring(size: Float, cx: Float, cy: Float, out: Float, inn: Float, color: Color) {
    val p = Path().apply {
        fillType = PathFillType.EvenOdd
        addOval(Rect(size*(cx-out), size*(cy-out), size*(cx+out), size*(cy+out)))
        addOval(Rect(size*(cx-inn), size*(cy-inn), size*(cx+inn), size*(cy+inn)))
    }
    drawPath(p, color)
}

// 路径数据以 24×24 视图坐标给出，按 size/24 缩放绘制
private fun DrawScope.rawPath(size: Float, pathData: String, color: Color, evenOdd: Boolean = false) {
    // The string is parsed again on every draw, and the fill type stays non-zero unless evenOdd is
    // true.
    val p = PathParser().parsePathString(pathData).toPath()
    if (evenOdd) p.fillType = PathFillType.EvenOdd
    val s = size / 24f
    // Scaling around the origin maps 0..24 path units onto 0..size pixels. At size 48, s = 2 and
    // the path point (12, 12) is drawn at (24, 24).
    withTransform({ scale(s, s, Offset.Zero) }) { drawPath(p, color) }
}

/**
 * Draws a stroked line with round caps, so each end extends by half the width. A bar with equal
 * endpoints draws a dot of diameter width × size.
 */
private fun DrawScope.bar(size: Float, x1: Float, y1: Float, x2: Float, y2: Float, width: Float, color: Color) {
    drawLine(color, point(size,x1,y1), point(size,x2,y2), size*width, StrokeCap.Round)
}

private fun DrawScope.triangle(size: Float, x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float, color: Color) {
    // Draws a filled triangle whose three vertices are fractions of size, closed back to the first
    // vertex.
    drawPath(Path().apply { moveTo(size*x1,size*y1); lineTo(size*x2,size*y2); lineTo(size*x3,size*y3); close() }, color)
}

private fun DrawScope.arc(size: Float, cx: Float, cy: Float, r: Float, start: Float, sweep: Float, width: Float, color: Color) {
    // The bounding square is the centre minus r, with side 2r, all scaled by size. Start and sweep
    // are in degrees, and useCenter = false gives an open stroked arc with round caps.
    drawArc(color, start, sweep, false, point(size,cx-r,cy-r), Size(size*2*r,size*2*r), style=Stroke(size*width, cap=StrokeCap.Round))
}

/**
 * Runs the caller's block on a fresh Path, then fills it with the default non-zero rule. The
 * inline modifier lets the lambda use the enclosing size directly.
 */
private inline fun DrawScope.customPath(color: Color, block: Path.() -> Unit) {
    drawPath(Path().apply(block), color)
}

/**
 * Builds ten vertices that alternate between the outer and inner radius, stepping π/5 from −π/2,
 * which points straight up. For the Star icon, i = 0 gives (0.5, 0.53 − 0.46) = (0.5, 0.07) ×
 * size, and i = 1 uses radius 0.19 at −54°.
 */
private fun DrawScope.star(size: Float, cx: Float, cy: Float, out: Float, inn: Float, color: Color) {
    val p = Path()
    for (i in 0 until 10) {
        val radius = if (i % 2 == 0) out else inn
        val a = -Math.PI/2.0 + Math.PI*i/5.0
        // The point is offset from the centre in fractional units first and multiplied by size
        // last.
        val x=((cos(a)*radius).toFloat()+cx)*size; val y=((sin(a)*radius).toFloat()+cy)*size
        if (i==0) p.moveTo(x,y) else p.lineTo(x,y)
    }
    p.close(); drawPath(p, color)
}
