/*
 * Lists the built-in icon identifiers. Ordinals follow declaration order, so inserting an entry
 * shifts the ordinal of every later entry.
 */
package com.brilador.pui

/** Pui 自带图标枚举。 */
enum class PuiIcon {
    Element, Brush, Height, IconSize, Touch, Round, Phone, Split, SliderVertical, Glow, Selected,
    Home, Search, Bell, Star, Heart, Palette, Palette2, PaletteRound, Library, Squares3,
    RulerPen, Brush4,
    Edit, Grid, List, Folder, Image, Play, Download, Share, Lock,
    User, Clock, Sun, Moon, Check, Plus, Close, ChevronRight, Info, Warning,
    Trash, Filter, More, Settings,
}
