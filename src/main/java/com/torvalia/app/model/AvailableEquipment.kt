/*
 * Lists the kinds of training equipment a user can pick. Each constant carries a display label and
 * nothing else.
 */
package com.torvalia.app.model

enum class AvailableEquipment(val label: String) {
    BODYWEIGHT("بدون وسیله"),
    DUMBBELLS("دمبل"),
    BARBELL("هالتر"),
    EZ_BAR("میله EZ"),
    KETTLEBELL("کتل‌بل"),
    CABLE_MACHINE("دستگاه سیم‌کش"),
    SMITH_MACHINE("دستگاه اسمیت"),
    POWER_RACK("پاور رک"),
    LANDMINE("لندماین"),
    RESISTANCE_BAND("کش مقاومتی"),
    SUSPENSION_TRAINER("مربی تعلیقی"),
    DIP_STATION("دیپ‌استیشن"),
    BENCH_OR_MACHINE("نیمکت یا دستگاه"),
    PULL_UP_BAR("میله بارفیکس"),
    ANKLE_WEIGHTS("وزنه مچ پا"),

    /**
     * From here on the constants are dedicated machines. USER_DEFINED and GYM follow last, and
     * entries and ordinal follow this declaration order.
     */
    LEG_PRESS("پرس پا"),
    HACK_SQUAT("هاک اسکوات"),
    PEC_DECK("پک‌دک"),
    LAT_PULLDOWN("دستگاه لت‌پول‌داون"),
    ROW_MACHINE("دستگاه روئینگ"),

    USER_DEFINED("وسیله سفارشی"),
    GYM("باشگاه (همه تجهیزات)"),
}
