/*
 * Enumerates how a piece of equipment supplies resistance, from none to user-defined, each with a
 * display label.
 */
package com.torvalia.app.model

enum class EquipmentLoadType(val label: String) {
    NONE("بدون بار خارجی"),
    FIXED_EXTERNAL("وزنه خارجی ثابت"),
    PLATE_LOADED("صفحه‌ای"),
    SELECTORIZED("پین‌دار"),
    CABLE_RESISTANCE("مقاومت سیم‌کش"),
    ELASTIC("کشسان"),
    BODYWEIGHT("وزن بدن"),
    USER_DEFINED("بار سفارشی")
}
