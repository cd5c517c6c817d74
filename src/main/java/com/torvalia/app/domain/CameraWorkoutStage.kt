package com.torvalia.app.domain

/** One screen state of the camera-backed workout, with its Persian label. */
enum class CameraWorkoutStage(val persianLabel: String) {
    CAMERA_SETUP("راه‌اندازی دوربین"),
    BODY_POSITION("جای‌گیری بدن"),
    READY_CONFIRMATION("تأیید آمادگی"),
    COUNTING("شمارش حرکت"),
    PAUSE_RETRY("مکث / تلاش دوباره"),
    /**
     * cameraWorkoutStage never returns SUMMARY.
     */
    SUMMARY("خلاصه تمرین")
}
