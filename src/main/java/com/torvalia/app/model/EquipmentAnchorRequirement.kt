/*
 * Lists the anchor points an equipment item may need, each carrying a Persian display label.
 */
package com.torvalia.app.model

enum class EquipmentAnchorRequirement(val label: String) {
    NONE("بدون مهار"),
    STABLE_FLOOR("کف پایدار"),
    WALL("دیوار"),
    DOOR("در یا چارچوب در"),
    CEILING("سقف"),
    RACK("رک"),
    BENCH("نیمکت"),
    MACHINE_FRAME("فریم دستگاه")
}
