/*
 * Lists six colour kinds: vibrant or muted, each plain, light or dark.
 */
package com.miviro.miviRoBussiness.utilities

enum class PaletteColorType {
    VIBRANT,
    LIGHT_VIBRANT,
    DARK_VIBRANT,
    MUTED,
    LIGHT_MUTED,
    DARK_MUTED
}
