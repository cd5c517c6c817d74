/*
 * Holds the first-run onboarding text for four languages and picks one complete set from an
 * AppLanguage value. The screen that shows it reads every string from a single FirstRunLearnCopy.
 * No field has a default, so each language branch must supply all twelve named arguments or it
 * will not compile. Rep counts, the credit rule and the sync wording are written as prose inside
 * each branch, so changing any of them means editing all four translations by hand to keep them in
 * agreement.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.AppLanguage

/**
 * Fixed onboarding text with one field per visible string. All languages are hardcoded here rather
 * than in resources.
 */
internal data class FirstRunLearnCopy(
    val title: String,
    val subtitle: String,
    val howTitle: String,
    val howBody: String,
    val stepOne: String,
    val stepTwo: String,
    val stepThree: String,
    val gestureTitle: String,
    val privacyTitle: String,
    val privacyBody: String,
    val done: String,
    val later: String
) {
    /**
     * Putting the lookup in the companion lets callers get the text from the language value alone,
     * with no instance or resource access needed.
     */
    companion object {
        /**
         * Builds a new instance on every call. The when is an expression with no else branch, so
         * it must cover every AppLanguage value, and adding a language will not compile until a
         * branch is added here. For example, forLanguage(AppLanguage.GERMAN) yields a title of
         * "Ihr Startplan ist bereit".
         */
        fun forLanguage(language: AppLanguage): FirstRunLearnCopy = when (language) {
            AppLanguage.PERSIAN -> FirstRunLearnCopy(
                title = "برنامه شروع شما آماده است",
                subtitle = "سه حرکت کوتاه برای اولین تجربه؛ بعداً از بخش برنامه قابل ویرایش است.",
                howTitle = "تمرین اول",
                howBody = "یک ست از هر حرکت؛ شمارش دوربین روی همین گوشی انجام می\u200cشود.",
                stepOne = "اسکوات · ۸ تکرار",
                stepTwo = "پل باسن · ۸ تکرار",
                stepThree = "جامپینگ جک · ۱۰ تکرار",
                gestureTitle = "راهنما دقیقاً هنگام نیاز نمایش داده می\u200cشود",
                privacyTitle = "امکانات هوشمند اختیاری است",
                privacyBody = "گفت\u200cوگوی هوشمند فقط با اعتبار حساب و به درخواست شما استفاده می\u200cشود. برای حساب واردشده، شروع یا ادامهٔ تمرین روزی یک\u200cبار از اعتبار کم می\u200cکند؛ دوربین و MediaPipe هزینهٔ جداگانه ندارند. تا پیش از ورود، داده\u200cها روی گوشی می\u200cمانند؛ پس از ورود، نسخهٔ خصوصی تمرین و پروفایل می\u200cتواند با حساب شما همگام شود.",
                done = "رفتن به امروز",
                later = "پیش از اولین ست دوربینی، جای گوشی نشان داده می\u200cشود؛ وقتی قاب و بدن آماده باشند، شمارش خودکار شروع می\u200cشود."
            )
            // Counts are written in ASCII digits here (8, 8, 10) and must match the other three
            // branches whenever the starter movements change.
            AppLanguage.GERMAN -> FirstRunLearnCopy(
                title = "Ihr Startplan ist bereit",
                subtitle = "Drei kurze Übungen für die erste Einheit. Später unter Plan bearbeitbar.",
                howTitle = "Erstes Training",
                howBody = "Je ein Satz; die Zählung erfolgt auf diesem Telefon.",
                stepOne = "Kniebeuge · 8 Wiederholungen",
                stepTwo = "Glute Bridge · 8 Wiederholungen",
                stepThree = "Hampelmann · 10 Wiederholungen",
                gestureTitle = "Hinweise erscheinen genau dann, wenn sie gebraucht werden",
                privacyTitle = "Intelligente Funktionen sind optional",
                privacyBody = "Der intelligente Chat benötigt Kontoguthaben und Ihre Anfrage. Für ein angemeldetes Konto wird beim Start oder Fortsetzen eines Trainings einmal pro Kalendertag Guthaben verwendet; Kamera und MediaPipe haben keine separate Gebühr. Vor der Anmeldung bleiben die Daten auf dem Telefon; danach kann eine private Kopie von Training und Profil mit dem Konto synchronisiert werden.",
                done = "Zu Heute",
                later = "Vor dem ersten Kamerasatz zeigt der Trainingsbildschirm die Telefonposition; sobald der Rahmen bereit ist, beginnt die Zählung automatisch."
            )
            // The credit rule in privacyBody, charged once per calendar day on starting or
            // resuming a workout, is only stated here. Nothing in this class applies it.
            AppLanguage.ENGLISH -> FirstRunLearnCopy(
                title = "Your starter plan is ready",
                subtitle = "Three short movements for your first session. You can edit them later in Plan.",
                howTitle = "First workout",
                howBody = "One set of each movement, with counting performed on this phone.",
                stepOne = "Squat · 8 reps",
                stepTwo = "Glute bridge · 8 reps",
                stepThree = "Jumping jack · 10 reps",
                gestureTitle = "Guidance appears when you need it",
                privacyTitle = "Smart features are optional",
                privacyBody = "Smart chat requires account credit and your request. For a signed-in account, starting or resuming a workout uses credit once per calendar day; camera and MediaPipe have no separate charge. Until you sign in, your data stays on this phone; after sign-in, a private copy of your workouts and profile can sync to your account.",
                done = "Go to Today",
                later = "Before the first camera set, the workout screen shows phone placement; counting starts automatically when the frame is ready."
            )
            // This branch uses Arabic-Indic digits (٨, ١٠) for the same counts of 8 and 10. The
            // Latin name MediaPipe sits inside right-to-left text, so its display order depends on
            // the bidirectional text layout.
            AppLanguage.ARABIC -> FirstRunLearnCopy(
                title = "خطة البداية جاهزة",
                subtitle = "ثلاث حركات قصيرة لأول جلسة ويمكن تعديلها لاحقًا من الخطة.",
                howTitle = "التمرين الأول",
                howBody = "مجموعة واحدة لكل حركة، ويتم العدّ على هذا الهاتف.",
                stepOne = "القرفصاء · ٨ تكرارات",
                stepTwo = "جسر الحوض · ٨ تكرارات",
                stepThree = "قفز فتح وضم · ١٠ تكرارات",
                gestureTitle = "تظهر الإرشادات عند الحاجة",
                privacyTitle = "الميزات الذكية اختيارية",
                privacyBody = "تحتاج الدردشة الذكية إلى رصيد في الحساب وطلبك. للحساب المسجّل، يُخصم الرصيد مرة واحدة يوميًا عند بدء التمرين أو استئنافه؛ ولا توجد رسوم منفصلة للكاميرا أو MediaPipe. قبل تسجيل الدخول تبقى البيانات على الهاتف، وبعده يمكن مزامنة نسخة خاصة من التمارين والملف مع الحساب.",
                done = "الانتقال إلى اليوم",
                later = "قبل أول مجموعة بالكاميرا تعرض شاشة التمرين موضع الهاتف؛ يبدأ العد تلقائيًا عند جاهزية الإطار."
            )
        }
    }
}
