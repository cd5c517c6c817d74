/*
 * Pairs each camera coaching cue with the Persian sentence shown to the user. An exercise's camera
 * view supplies a default cue, which CameraCalibrationResult.initial copies into a new check.
 */
package com.torvalia.app.domain

enum class CameraCoachPrompt(val text: String) {
    ENTER_FRAME("وارد کادر شوید تا دوربین بدن شما را پیدا کند."),
    MOVE_CLOSER("کمی نزدیک‌تر شوید تا بدن فضای کافی از کادر را پر کند."),
    MOVE_FARTHER("گوشی را کمی دورتر ببرید تا همه بخش‌های لازم داخل کادر باشند."),
    CENTER_PHONE("گوشی را کمی به چپ یا راست حرکت دهید تا بدن در مرکز کادر باشد."),
    ADJUST_PHONE_HEIGHT("گوشی را کمی بالا یا پایین ببرید تا مفصل‌های لازم دیده شوند."),
    TURN_TO_SIDE("برای این حرکت، به نمای جانبی یا زاویه پیشنهادی بچرخید."),

    /**
     * These three cues each ask for both members of a pair of joints at once.
     */
    KEEP_BOTH_FEET_VISIBLE("هر دو پاشنه و پنجه را کامل داخل کادر نگه دارید."),
    KEEP_BOTH_ANKLES_VISIBLE("هر دو مچ پا را کامل داخل کادر نگه دارید."),
    KEEP_BOTH_WRISTS_VISIBLE("هر دو مچ دست را کامل داخل کادر نگه دارید."),

    HOLD_STILL("گوشی و بدن را ثابت نگه دارید تا بررسی دوربین کامل شود."),
    READY("دوربین آماده است؛ حرکت را شروع کنید.")
}
