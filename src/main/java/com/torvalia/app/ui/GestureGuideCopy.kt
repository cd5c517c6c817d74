/*
 * Holds the text for the gesture guide: each pose-based control has a title and a body, and one
 * shared note covers holding poses. Callers pass an AppLanguage to forLanguage and get back a
 * fully filled instance, with no other state or call order involved.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.AppLanguage

/**
 * Fields come in title and body pairs per gesture, and holdNote applies to all of them; none has a
 * default, so every branch of forLanguage must supply all nine.
 */
data class GestureGuideCopy(
    val startTitle: String,
    val startBody: String,
    val pauseTitle: String,
    val pauseBody: String,
    val armsTitle: String,
    val armsBody: String,
    val voiceTitle: String,
    val voiceBody: String,
    val holdNote: String,
) {
    companion object {
        /**
         * Builds a new instance on each call. With no else branch, this when must cover every
         * AppLanguage value, so a new language needs its own branch here or the build fails.
         */
        fun forLanguage(language: AppLanguage): GestureGuideCopy = when (language) {
            // Persian copy, written as right-to-left text; this class carries no layout direction,
            // so any mirroring has to come from where the copy is shown.
            AppLanguage.PERSIAN -> GestureGuideCopy(
                startTitle = "شروع ست",
                startBody = "وقتی قاب و بدن پایدار و آماده باشند، شمارش ست به‌صورت خودکار شروع می‌شود.",
                pauseTitle = "مکث یا ادامه",
                pauseBody = "هر دو دست را روی کمر بگذارید و یک ثانیه ثابت بمانید.",
                armsTitle = "تأیید یا توقف",
                armsBody = "دست‌ها را روی سینه ضربدری کنید؛ برای ثبت یا ادامه و هنگام ست فعال برای درخواست توقف استفاده می‌شود.",
                voiceTitle = "گفت‌وگوی صوتی",
                voiceBody = "دست چپ را کنار سر بالا ببرید و یک ثانیه نگه دارید.",
                holdNote = "هر حالت بدن را کمی ثابت نگه دارید و سپس رها کنید تا دوباره اجرا نشود.",
            )
            // English copy; the other branches follow its meaning field by field, so changing a
            // meaning means editing all four branches together.
            AppLanguage.ENGLISH -> GestureGuideCopy(
                startTitle = "Start set",
                startBody = "When your frame and body are stable and ready, counting starts automatically.",
                pauseTitle = "Pause or resume",
                pauseBody = "Place both hands on your hips and hold for one second.",
                armsTitle = "Confirm or stop",
                armsBody = "Cross your arms over your chest; it confirms overlays or requests stop during an active set.",
                voiceTitle = "Voice chat",
                voiceBody = "Raise your left arm beside your head and hold for one second.",
                holdNote = "Hold each body pose steadily, then relax so it is not repeated accidentally.",
            )
            AppLanguage.GERMAN -> GestureGuideCopy(
                startTitle = "Satz starten",
                startBody = "Sobald Rahmen und Körper stabil und bereit sind, beginnt die Zählung automatisch.",
                pauseTitle = "Pause oder fortsetzen",
                pauseBody = "Legen Sie beide Hände an die Hüften und halten Sie die Position eine Sekunde.",
                armsTitle = "Bestätigen oder stoppen",
                armsBody = "Kreuzen Sie die Arme vor der Brust; damit bestätigen Sie Overlays oder fordern im aktiven Satz einen Stopp an.",
                voiceTitle = "Sprachchat",
                voiceBody = "Heben Sie den linken Arm neben den Kopf und halten Sie ihn eine Sekunde.",
                holdNote = "Halten Sie jede Körperhaltung ruhig und lösen Sie sie danach, damit sie nicht versehentlich wiederholt wird.",
            )
            // Arabic copy, also right-to-left like the Persian branch.
            AppLanguage.ARABIC -> GestureGuideCopy(
                startTitle = "بدء المجموعة",
                startBody = "عندما يكون الإطار والجسم ثابتين وجاهزين، يبدأ العد تلقائيًا.",
                pauseTitle = "إيقاف مؤقت أو متابعة",
                pauseBody = "ضع كلتا اليدين على الوركين واثبت لمدة ثانية.",
                armsTitle = "تأكيد أو إيقاف",
                armsBody = "اعقد ذراعيك أمام صدرك؛ لتأكيد النوافذ أو طلب الإيقاف أثناء المجموعة النشطة.",
                voiceTitle = "محادثة صوتية",
                voiceBody = "ارفع ذراعك اليسرى بجانب رأسك واثبت لمدة ثانية.",
                holdNote = "اثبت على كل وضعية للجسم ثم ارخها حتى لا تتكرر بالخطأ.",
            )
        }
    }
}
