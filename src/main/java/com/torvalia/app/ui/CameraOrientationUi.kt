/*
 * Maps camera orientation and camera view enum values to UI decisions and text. It checks whether
 * the device's current landscape state fits a required orientation, gives short labels and
 * rotation prompts in four app languages, and says whether a view needs the rear camera. Every
 * function is a pure, exhaustive when, so a new enum constant or language must be added to every
 * branch here.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.AppLanguage
import com.torvalia.app.model.CameraOrientation
import com.torvalia.app.model.CameraView

/**
 * Passing isLandscape = true yields true only for LANDSCAPE, and false yields true only for
 * PORTRAIT.
 */
fun CameraOrientation.matchesDevice(isLandscape: Boolean): Boolean = when (this) {
    CameraOrientation.PORTRAIT -> !isLandscape
    CameraOrientation.LANDSCAPE -> isLandscape
}

/**
 * Picks the short orientation name by language first, then by orientation; the longer instruction
 * for the same pair comes from prompt.
 */
fun CameraOrientation.userLabel(language: AppLanguage): String = when (language) {
    AppLanguage.PERSIAN -> when (this) {
        CameraOrientation.PORTRAIT -> "گوشی عمودی"
        CameraOrientation.LANDSCAPE -> "گوشی افقی"
    }
    AppLanguage.ENGLISH -> when (this) {
        CameraOrientation.PORTRAIT -> "Phone portrait"
        CameraOrientation.LANDSCAPE -> "Phone landscape"
    }
    AppLanguage.GERMAN -> when (this) {
        CameraOrientation.PORTRAIT -> "Handy hochkant"
        CameraOrientation.LANDSCAPE -> "Handy quer"
    }
    AppLanguage.ARABIC -> when (this) {
        CameraOrientation.PORTRAIT -> "الهاتف عمودي"
        CameraOrientation.LANDSCAPE -> "الهاتف أفقي"
    }
}

/**
 * Returns a full sentence telling the user which way to turn the phone. The portrait text also
 * asks to keep body landmarks in frame, and the landscape text asks to fit the movement space.
 */
fun CameraOrientation.prompt(language: AppLanguage): String = when (language) {
    AppLanguage.PERSIAN -> when (this) {
        CameraOrientation.PORTRAIT -> "برای این حرکت، گوشی را عمودی بچرخانید؛ سپس تمام بدن و مفصل‌های لازم را در کادر بگذارید."
        CameraOrientation.LANDSCAPE -> "برای این حرکت، گوشی را افقی بچرخانید تا بدن و فضای حرکت کامل در کادر جا شود."
    }
    AppLanguage.ENGLISH -> when (this) {
        CameraOrientation.PORTRAIT -> "Turn the phone to portrait for this movement, then keep the required body landmarks in frame."
        CameraOrientation.LANDSCAPE -> "Turn the phone to landscape for this movement so the body and movement space fit in frame."
    }
    AppLanguage.GERMAN -> when (this) {
        CameraOrientation.PORTRAIT -> "Drehen Sie das Handy für diese Bewegung hochkant und halten Sie die benötigten Körperpunkte im Bild."
        CameraOrientation.LANDSCAPE -> "Drehen Sie das Handy für diese Bewegung quer, damit Körper und Bewegungsraum ins Bild passen."
    }
    AppLanguage.ARABIC -> when (this) {
        CameraOrientation.PORTRAIT -> "أدر الهاتف عمودياً لهذه الحركة، ثم حافظ على ظهور نقاط الجسم المطلوبة داخل الإطار."
        CameraOrientation.LANDSCAPE -> "أدر الهاتف أفقياً لهذه الحركة حتى يظهر الجسم ومساحة الحركة كاملة داخل الإطار."
    }
}

/**
 * Holds the Persian view names as a property so localizedLabel can reuse them for its PERSIAN
 * branch.
 */
val CameraView.persianLabel: String
    get() = when (this) {
        CameraView.SIDE -> "نمای جانبی"
        CameraView.FRONT -> "نمای روبه‌رو"
        CameraView.FRONT_OR_45 -> "روبه‌رو یا ۴۵°"
        CameraView.SIDE_OR_45 -> "جانبی یا ۴۵°"
    }

/**
 * English uses the enum's own label property, while German and Arabic are spelled out here.
 */
fun CameraView.localizedLabel(language: AppLanguage): String = when (language) {
    AppLanguage.PERSIAN -> persianLabel
    AppLanguage.ENGLISH -> label
    AppLanguage.GERMAN -> when (this) {
        CameraView.SIDE -> "Seitenansicht"
        CameraView.FRONT -> "Frontansicht"
        CameraView.FRONT_OR_45 -> "Front oder 45°"
        CameraView.SIDE_OR_45 -> "Seite oder 45°"
    }
    AppLanguage.ARABIC -> when (this) {
        CameraView.SIDE -> "منظر جانبي"
        CameraView.FRONT -> "منظر أمامي"
        CameraView.FRONT_OR_45 -> "أمامي أو 45°"
        CameraView.SIDE_OR_45 -> "جانبي أو 45°"
    }
}

/**
 * True only for SIDE and SIDE_OR_45; FRONT and FRONT_OR_45 give false.
 */
val CameraView.requiresRearCamera: Boolean
    get() = this == CameraView.SIDE || this == CameraView.SIDE_OR_45
