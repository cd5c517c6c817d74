/*
 * Enumerates where a piece of equipment can be used, each with a display label.
 */
package com.torvalia.app.model

enum class EquipmentAvailability(val label: String) {
    HOME("قابل استفاده در خانه"),
    GYM("قابل استفاده در باشگاه"),
    HOME_AND_GYM("خانه و باشگاه"),
    USER_DEFINED("بسته به وسیله کاربر")
}
