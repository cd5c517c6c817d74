/*
 * Classifies equipment by kind, each constant paired with a display label for the UI.
 */
package com.torvalia.app.model

enum class EquipmentCategory(val label: String) {
    BODYWEIGHT("وزن بدن"),
    FREE_WEIGHT("وزنه آزاد"),
    CABLE("سیم‌کش"),
    MACHINE("دستگاه"),
    ACCESSORY("لوازم جانبی"),
    USER_DEFINED("سفارشی")
}
