/*
 * Translates English interface labels into German or Arabic for display. A caller passes a string
 * and a target AppLanguage to translate. The string is first normalized through
 * PersianCopy.toEnglish, and the result is looked up in a fixed two-level table keyed by English
 * text and then by language. When either lookup misses, the English text comes back unchanged, so
 * callers never receive null or an empty placeholder. The table is built once, is read-only and
 * holds no other state, so calls can happen in any order.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.AppLanguage

/**
 * Stateless singleton; internal, so only code in this module can call translate.
 */
internal object MultilingualCopy {
    /**
     * Outer keys are exact English labels and matching is case-sensitive, so "SETS" and "Sets" are
     * separate entries and only the first has a translation here. Each inner map lists German and
     * Arabic only. Some translations are shared: "Rest" and "Pause" both give German "Pause", and
     * "Continue" and "Resume" both give the same Arabic text. Mapping a translated string back to
     * one English key is therefore not always possible.
     */
    private val common: Map<String, Map<AppLanguage, String>> = mapOf(
        "WellO" to mapOf(AppLanguage.GERMAN to "WellO", AppLanguage.ARABIC to "WellO"),
        "Back" to mapOf(AppLanguage.GERMAN to "Zurück", AppLanguage.ARABIC to "رجوع"),
        "Continue" to mapOf(AppLanguage.GERMAN to "Weiter", AppLanguage.ARABIC to "متابعة"),
        "Cancel" to mapOf(AppLanguage.GERMAN to "Abbrechen", AppLanguage.ARABIC to "إلغاء"),
        "Confirm" to mapOf(AppLanguage.GERMAN to "Bestätigen", AppLanguage.ARABIC to "تأكيد"),
        "Delete" to mapOf(AppLanguage.GERMAN to "Löschen", AppLanguage.ARABIC to "حذف"),
        "Save" to mapOf(AppLanguage.GERMAN to "Speichern", AppLanguage.ARABIC to "حفظ"),
        "Close" to mapOf(AppLanguage.GERMAN to "Schließen", AppLanguage.ARABIC to "إغلاق"),
        "Start" to mapOf(AppLanguage.GERMAN to "Start", AppLanguage.ARABIC to "بدء"),
        "Pause" to mapOf(AppLanguage.GERMAN to "Pause", AppLanguage.ARABIC to "إيقاف مؤقت"),
        "Resume" to mapOf(AppLanguage.GERMAN to "Fortsetzen", AppLanguage.ARABIC to "متابعة"),
        "Rest" to mapOf(AppLanguage.GERMAN to "Pause", AppLanguage.ARABIC to "راحة"),
        "History" to mapOf(AppLanguage.GERMAN to "Verlauf", AppLanguage.ARABIC to "السجل"),
        "Progress" to mapOf(AppLanguage.GERMAN to "Fortschritt", AppLanguage.ARABIC to "التقدم"),
        "Muscle gain" to mapOf(AppLanguage.GERMAN to "Muskelaufbau", AppLanguage.ARABIC to "بناء العضلات"),
        "Strength" to mapOf(AppLanguage.GERMAN to "Kraft", AppLanguage.ARABIC to "القوة"),
        "Weight loss" to mapOf(AppLanguage.GERMAN to "Gewichtsverlust", AppLanguage.ARABIC to "خسارة الوزن"),
        "Fitness" to mapOf(AppLanguage.GERMAN to "Fitness", AppLanguage.ARABIC to "اللياقة"),
        "Mobility" to mapOf(AppLanguage.GERMAN to "Beweglichkeit", AppLanguage.ARABIC to "الحركة"),
        "Settings" to mapOf(AppLanguage.GERMAN to "Einstellungen", AppLanguage.ARABIC to "الإعدادات"),
        "Help" to mapOf(AppLanguage.GERMAN to "Hilfe", AppLanguage.ARABIC to "المساعدة"),
        "Workout history" to mapOf(AppLanguage.GERMAN to "Trainingsverlauf", AppLanguage.ARABIC to "سجل التمارين"),
        "Progress journal" to mapOf(AppLanguage.GERMAN to "Fortschrittstagebuch", AppLanguage.ARABIC to "سجل التقدم"),
        "Camera setup" to mapOf(AppLanguage.GERMAN to "Kamera einrichten", AppLanguage.ARABIC to "إعداد الكاميرا"),
        "Camera access needed" to mapOf(AppLanguage.GERMAN to "Kamerazugriff erforderlich", AppLanguage.ARABIC to "يلزم الوصول إلى الكاميرا"),
        "Allow camera" to mapOf(AppLanguage.GERMAN to "Kamera erlauben", AppLanguage.ARABIC to "السماح بالكاميرا"),
        "No completed workouts yet" to mapOf(AppLanguage.GERMAN to "Noch keine abgeschlossenen Trainings", AppLanguage.ARABIC to "لا توجد تمارين مكتملة بعد"),
        "Add" to mapOf(AppLanguage.GERMAN to "Hinzufügen", AppLanguage.ARABIC to "إضافة"),
        "Remove" to mapOf(AppLanguage.GERMAN to "Entfernen", AppLanguage.ARABIC to "إزالة"),
        "Try again" to mapOf(AppLanguage.GERMAN to "Erneut versuchen", AppLanguage.ARABIC to "حاول مرة أخرى"),
        "Unavailable" to mapOf(AppLanguage.GERMAN to "Nicht verfügbar", AppLanguage.ARABIC to "غير متاح"),
        "Review" to mapOf(AppLanguage.GERMAN to "Überprüfen", AppLanguage.ARABIC to "مراجعة"),
        "Choose photo" to mapOf(AppLanguage.GERMAN to "Foto auswählen", AppLanguage.ARABIC to "اختيار صورة"),
        "Add photo" to mapOf(AppLanguage.GERMAN to "Foto hinzufügen", AppLanguage.ARABIC to "إضافة صورة"),
        "Calories" to mapOf(AppLanguage.GERMAN to "Kalorien", AppLanguage.ARABIC to "السعرات الحرارية"),
        "Protein (g)" to mapOf(AppLanguage.GERMAN to "Protein (g)", AppLanguage.ARABIC to "البروتين (غ)"),
        "Carbohydrates (g)" to mapOf(AppLanguage.GERMAN to "Kohlenhydrate (g)", AppLanguage.ARABIC to "الكربوهيدرات (غ)"),
        "Fat (g)" to mapOf(AppLanguage.GERMAN to "Fett (g)", AppLanguage.ARABIC to "الدهون (غ)"),
        "SETS" to mapOf(AppLanguage.GERMAN to "SÄTZE", AppLanguage.ARABIC to "المجموعات"),
        "TIME" to mapOf(AppLanguage.GERMAN to "ZEIT", AppLanguage.ARABIC to "الوقت"),
        "REPS" to mapOf(AppLanguage.GERMAN to "WIEDERHOLUNGEN", AppLanguage.ARABIC to "التكرارات"),
        "COMPLETED" to mapOf(AppLanguage.GERMAN to "ABGESCHLOSSEN", AppLanguage.ARABIC to "مكتمل"),
        "ENDED EARLY" to mapOf(AppLanguage.GERMAN to "VORZEITIG BEENDET", AppLanguage.ARABIC to "انتهى مبكرًا"),
        "Squat" to mapOf(AppLanguage.GERMAN to "Kniebeuge", AppLanguage.ARABIC to "القرفصاء"),
        "Hip hinge" to mapOf(AppLanguage.GERMAN to "Hüftbeuge", AppLanguage.ARABIC to "انحناء الورك"),
        "Reverse lunge" to mapOf(AppLanguage.GERMAN to "Rückwärtsausfallschritt", AppLanguage.ARABIC to "الاندفاع الخلفي"),
        "Step-up" to mapOf(AppLanguage.GERMAN to "Step-up", AppLanguage.ARABIC to "الصعود على منصة"),
        "Chest press" to mapOf(AppLanguage.GERMAN to "Brustpresse", AppLanguage.ARABIC to "ضغط الصدر"),
        "Push-up" to mapOf(AppLanguage.GERMAN to "Liegestütz", AppLanguage.ARABIC to "تمرين الضغط"),
        "Shoulder press" to mapOf(AppLanguage.GERMAN to "Schulterdrücken", AppLanguage.ARABIC to "ضغط الكتف"),
        "Bicep curl" to mapOf(AppLanguage.GERMAN to "Bizepscurl", AppLanguage.ARABIC to "ثني العضلة ذات الرأسين"),
        "Lateral raise" to mapOf(AppLanguage.GERMAN to "Seitheben", AppLanguage.ARABIC to "الرفع الجانبي"),
        "Jumping jack" to mapOf(AppLanguage.GERMAN to "Hampelmann", AppLanguage.ARABIC to "القفز مع فتح الذراعين والساقين"),
        "Sit-up" to mapOf(AppLanguage.GERMAN to "Sit-up", AppLanguage.ARABIC to "تمرين الجلوس"),
        "Plank" to mapOf(AppLanguage.GERMAN to "Unterarmstütz", AppLanguage.ARABIC to "البلانك"),
        "Burpee" to mapOf(AppLanguage.GERMAN to "Burpee", AppLanguage.ARABIC to "بيربي"),
        "Calf raise" to mapOf(AppLanguage.GERMAN to "Wadenheben", AppLanguage.ARABIC to "رفع الساق"),
        "Glute bridge" to mapOf(AppLanguage.GERMAN to "Glute Bridge", AppLanguage.ARABIC to "جسر الأرداف"),
        "Custom action" to mapOf(AppLanguage.GERMAN to "Eigene Übung", AppLanguage.ARABIC to "حركة مخصصة")
    )

    /**
     * Never returns null. The result is either a table entry for the normalized key or that
     * normalized key itself.
     */
    fun translate(value: String, language: AppLanguage): String {
        // Normalizing first lets input that PersianCopy.toEnglish can turn into English still
        // reach this table. The returned text, not the raw argument, is used both as the key and
        // as the fallback.
        val english = PersianCopy.toEnglish(value)
        // If the normalized key is "Save", GERMAN gives "Speichern" and ARABIC gives "حفظ". A key
        // with no entry, such as "Squats", or any language other than GERMAN or ARABIC, falls
        // through the elvis operator and returns the English text as is.
        return common[english]?.get(language) ?: english
    }
}
