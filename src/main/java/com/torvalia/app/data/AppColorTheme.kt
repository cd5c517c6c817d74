package com.torvalia.app.data

/**
 * The selectable accent color themes; [previewArgb] is the ARGB color shown as the theme's swatch.
 */
enum class AppColorTheme(val previewArgb: Long) {
    /**
     * Long rather than Int, since an opaque 0xFF alpha exceeds Int.MAX_VALUE.
     */
    LIME(0xFFD8FF72),
    OCEAN(0xFF70D7FF),  // light blue
    VIOLET(0xFFC6A7FF), // purple
    CORAL(0xFFFF9B78),
}
