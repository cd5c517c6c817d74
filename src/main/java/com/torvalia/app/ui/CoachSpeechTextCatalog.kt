/*
 * Turns coach speech cues, form rules, camera prompts and exercise types into the sentence to
 * speak or show in English, German, Arabic or Persian. forCue is the main entry point. For Persian
 * it returns the cue's audioText; otherwise it routes on the cue id's prefix to formAlert,
 * cameraPrompt, exerciseInstruction, exerciseBenefit, repCount or workoutCue, and falls back to
 * cue.text whenever the id cannot be resolved. Exercise names are looked up by stableId, and form
 * titles by rule; German and Arabic form titles are reached through the English title text. Every
 * lookup table is a local value built inside each call and nothing is stored between calls, so the
 * methods need no call order.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.AppLanguage
import com.torvalia.app.domain.CameraCoachPrompt
import com.torvalia.app.domain.FormRule
import com.torvalia.app.model.ExerciseEducationCatalog
import com.torvalia.app.model.ExerciseType

/**
 * Stateless object. Every when over AppLanguage here is an expression with one branch per language
 * and no else, so adding a language makes the compiler flag each place that needs a new branch.
 */
object CoachSpeechTextCatalog {
    /**
     * Prefixes are tested top to bottom and the first match wins. Each branch ends in ?: cue.text,
     * so an id whose suffix matches nothing still yields the cue's own text rather than null. For
     * example, id "rep_7" with ENGLISH gives "Repetition 7", while "rep_seven" fails toIntOrNull
     * and returns cue.text.
     */
    fun forCue(cue: CoachSpeechCueLibrary.Cue, language: AppLanguage): String = when {
        // Persian returns the cue's prebuilt audioText before any id parsing, so no per-language
        // builder below is reached through forCue for Persian.
        language == AppLanguage.PERSIAN -> cue.audioText
        // Compares the id suffix with the enum constant name lowercased, so
        // "form_squat_torso_lean" selects FormRule.SQUAT_TORSO_LEAN. A suffix containing uppercase
        // letters can never equal a lowercased name and falls back to cue.text.
        cue.id.startsWith("form_") -> FormRule.entries.firstOrNull {
            // The startsWith test in this branch guarantees the prefix is present, so removePrefix
            // always strips exactly "form_".
            it.name.lowercase() == cue.id.removePrefix("form_")
        }?.let { formAlert(it, language) } ?: cue.text
        // Uses the same lowercase-name matching as form ids, e.g. "camera_coach_hold_still"
        // selects CameraCoachPrompt.HOLD_STILL.
        cue.id.startsWith("camera_coach_") -> CameraCoachPrompt.entries.firstOrNull {
            it.name.lowercase() == cue.id.removePrefix("camera_coach_")
        }?.let { cameraPrompt(it, language) } ?: cue.text
        // ExerciseType.fromId receives the raw suffix after "intro_"; when it returns null, the
        // ?.let is skipped and cue.text is used.
        cue.id.startsWith("intro_") -> ExerciseType.fromId(cue.id.removePrefix("intro_"))
            ?.let { exerciseInstruction(it, language) } ?: cue.text
        // Same resolution as intro ids, but the exercise goes to the benefit template instead of
        // the instruction template.
        cue.id.startsWith("benefit_") -> ExerciseType.fromId(cue.id.removePrefix("benefit_"))
            ?.let { exerciseBenefit(it, language) } ?: cue.text
        // Only a suffix that parses as an Int is spoken as a count. toIntOrNull accepts a leading
        // minus, so "rep_-2" becomes "Repetition -2" in English, and "rep_0" becomes "Repetition
        // 0".
        cue.id.startsWith("rep_") -> cue.id.removePrefix("rep_").toIntOrNull()
            ?.let { repCount(it, language) } ?: cue.text
        else -> workoutCue(cue.id, language) ?: cue.text
    }

    /**
     * Joins the localized stop word and the rule's title with one space, e.g. SQUAT_SHALLOW_DEPTH
     * in GERMAN gives "Stopp. Gehen Sie tiefer". The title has no trailing period, so the result
     * ends without one.
     */
    fun formAlert(rule: FormRule, language: AppLanguage): String =
        "${stopWord(language)} ${formTitle(rule, language)}"

    /**
     * Non-Persian languages insert the localized exercise name into a fixed two-sentence template.
     * Persian instead composes the sentence from the exercise's education content.
     */
    fun exerciseInstruction(exercise: ExerciseType, language: AppLanguage): String {
        // For Persian, exerciseName returns exercise.title, which the Persian branch reads
        // directly.
        val name = exerciseName(exercise, language)
        return when (language) {
            AppLanguage.ENGLISH -> "Get ready for $name. Follow the movement with control."
            AppLanguage.GERMAN -> "Bereiten Sie sich auf $name vor. Führen Sie die Bewegung kontrolliert aus."
            AppLanguage.ARABIC -> "استعد لتمرين $name. نفّذ الحركة بتحكم."
            AppLanguage.PERSIAN -> {
                // The Persian text is the exercise title, then all education steps joined by
                // single spaces, then only the first cue. When cues is empty,
                // firstOrNull().orEmpty() gives an empty string and the sentence ends in a period
                // followed by a space.
                val education = ExerciseEducationCatalog.forExercise(exercise)
                "حرکت ${exercise.title}. ${education.steps.joinToString(" ")}. ${education.cues.firstOrNull().orEmpty()}"
            }
        }
    }

    /**
     * The English, German and Arabic templates insert the localized exercise name; the Persian
     * branch is a fixed sentence that does not include it.
     */
    fun exerciseBenefit(exercise: ExerciseType, language: AppLanguage): String {
        val name = exerciseName(exercise, language)
        return when (language) {
            AppLanguage.ENGLISH -> "This movement trains $name. Keep every repetition controlled."
            AppLanguage.GERMAN -> "Diese Übung trainiert $name. Führen Sie jede Wiederholung kontrolliert aus."
            AppLanguage.ARABIC -> "يدرّب هذا التمرين عضلات $name. نفّذ كل تكرار بتحكم."
            AppLanguage.PERSIAN -> "این حرکت را با کنترل انجام دهید."
        }
    }

    /**
     * The repetition number is interpolated as plain digits in every language, Persian included.
     */
    fun repCount(rep: Int, language: AppLanguage): String = when (language) {
        AppLanguage.ENGLISH -> "Repetition $rep"
        AppLanguage.GERMAN -> "Wiederholung $rep"
        AppLanguage.ARABIC -> "التكرار $rep"
        AppLanguage.PERSIAN -> "تکرار $rep"
    }

    /**
     * Unlike repCount, the Persian branch renders the number through the toPersianNumberWords
     * extension instead of interpolating the Int; the other three languages use plain digits.
     */
    fun setCount(set: Int, language: AppLanguage): String = when (language) {
        AppLanguage.ENGLISH -> "Set $set"
        AppLanguage.GERMAN -> "Satz $set"
        AppLanguage.ARABIC -> "المجموعة $set"
        AppLanguage.PERSIAN -> "ست ${set.toPersianNumberWords()}"
    }

    /**
     * Looks up fixed workout phrases by the bare cue id. An id missing from the chosen map returns
     * null, and forCue then falls back to cue.text.
     */
    private fun workoutCue(id: String, language: AppLanguage): String? = when (language) {
        // The English, German and Arabic maps each hold the same eleven ids. A new id must be
        // added to all three, or those languages will speak the cue's default text for it.
        AppLanguage.ENGLISH -> mapOf(
            "stop" to "Stop.",
            "enter_frame" to "Move into the frame.",
            "camera_ready" to "The camera is ready. Begin.",
            "set_complete" to "Set complete; log it.",
            "log_before_continue" to "Log this set before continuing.",
            "tracking_lost" to "Body tracking stopped; check the camera again.",
            "rest_started" to "The rest timer has started.",
            "move_controlled" to "Perform each repetition slowly and with control.",
            "next_set_after_rest" to "After the rest, we will start the next set.",
            "move_slowly" to "The movement is too fast. Slow down and stay in control.",
            "workout_complete" to "Workout complete."
        )[id]
        // Keys must match the English map exactly; a mismatched id silently yields null and the
        // cue's default text.
        AppLanguage.GERMAN -> mapOf(
            "stop" to "Stopp.",
            "enter_frame" to "Gehen Sie ins Bild.",
            "camera_ready" to "Die Kamera ist bereit. Beginnen Sie.",
            "set_complete" to "Satz abgeschlossen; tragen Sie ihn ein.",
            "log_before_continue" to "Tragen Sie diesen Satz vor dem Fortfahren ein.",
            "tracking_lost" to "Die Körperverfolgung wurde unterbrochen; prüfen Sie die Kamera erneut.",
            "rest_started" to "Der Pausentimer hat begonnen.",
            "move_controlled" to "Führen Sie jede Wiederholung langsam und kontrolliert aus.",
            "next_set_after_rest" to "Nach der Pause beginnen wir mit dem nächsten Satz.",
            "move_slowly" to "Die Bewegung ist zu schnell. Werden Sie langsamer und bleiben Sie kontrolliert.",
            "workout_complete" to "Training abgeschlossen."
        )[id]
        // Same eleven ids as the English and German maps.
        AppLanguage.ARABIC -> mapOf(
            "stop" to "توقف.",
            "enter_frame" to "ادخل إلى الإطار.",
            "camera_ready" to "الكاميرا جاهزة. ابدأ.",
            "set_complete" to "اكتملت المجموعة؛ سجّلها.",
            "log_before_continue" to "سجّل هذه المجموعة قبل المتابعة.",
            "tracking_lost" to "توقف تتبع الجسم؛ افحص الكاميرا مرة أخرى.",
            "rest_started" to "بدأ مؤقت الراحة.",
            "move_controlled" to "نفّذ كل تكرار ببطء وتحكم.",
            "next_set_after_rest" to "بعد الراحة سنبدأ المجموعة التالية.",
            "move_slowly" to "الحركة سريعة جدًا. أبطئ وحافظ على التحكم.",
            "workout_complete" to "اكتمل التمرين."
        )[id]
        // Persian has no phrase table, so this returns null. forCue returns audioText for Persian
        // before reaching this method.
        AppLanguage.PERSIAN -> null
    }

    /**
     * Supplies the leading word for formAlert. Each value already ends with its own period, which
     * is why formAlert joins with only a space.
     */
    private fun stopWord(language: AppLanguage): String = when (language) {
        AppLanguage.ENGLISH -> "Stop."
        AppLanguage.GERMAN -> "Stopp."
        AppLanguage.ARABIC -> "توقف."
        AppLanguage.PERSIAN -> "توقف کنید."
    }

    /**
     * Persian returns the prompt's own text. Other languages look the prompt up in a per-language
     * map and fall back to prompt.text for any constant that map lacks.
     */
    private fun cameraPrompt(prompt: CameraCoachPrompt, language: AppLanguage): String =
        if (language == AppLanguage.PERSIAN) {
            prompt.text
        } else {
            // The when picks a whole map first, and [prompt] then indexes that map. The single ?:
            // prompt.text therefore covers a missing entry in any language branch.
            when (language) {
            // Each language map lists the same eleven CameraCoachPrompt constants. A constant
            // added to the enum but not to these maps is spoken with prompt.text.
            AppLanguage.ENGLISH -> mapOf(
                CameraCoachPrompt.ENTER_FRAME to "Move into the frame so the camera can find your body.",
                CameraCoachPrompt.MOVE_CLOSER to "Move a little closer so your body fills enough of the frame.",
                CameraCoachPrompt.MOVE_FARTHER to "Move the phone a little farther away so all required joints fit in the frame.",
                CameraCoachPrompt.CENTER_PHONE to "Move the phone slightly left or right to center your body.",
                CameraCoachPrompt.ADJUST_PHONE_HEIGHT to "Move the phone slightly up or down so the required joints are visible.",
                CameraCoachPrompt.TURN_TO_SIDE to "Turn to the side view or the suggested angle for this exercise.",
                CameraCoachPrompt.KEEP_BOTH_FEET_VISIBLE to "Keep both heels and toes fully inside the frame.",
                CameraCoachPrompt.KEEP_BOTH_ANKLES_VISIBLE to "Keep both ankles fully inside the frame.",
                CameraCoachPrompt.KEEP_BOTH_WRISTS_VISIBLE to "Keep both wrists fully inside the frame.",
                CameraCoachPrompt.HOLD_STILL to "Keep the phone and your body still while the camera check finishes.",
                CameraCoachPrompt.READY to "The camera is ready. Start the movement when you are comfortable."
            )
            AppLanguage.GERMAN -> mapOf(
                CameraCoachPrompt.ENTER_FRAME to "Gehen Sie ins Bild, damit die Kamera Ihren Körper erkennt.",
                CameraCoachPrompt.MOVE_CLOSER to "Gehen Sie etwas näher heran, damit Ihr Körper genug vom Bild ausfüllt.",
                CameraCoachPrompt.MOVE_FARTHER to "Stellen Sie das Handy etwas weiter weg, damit alle nötigen Gelenke ins Bild passen.",
                CameraCoachPrompt.CENTER_PHONE to "Bewegen Sie das Handy leicht nach links oder rechts, um Ihren Körper zu zentrieren.",
                CameraCoachPrompt.ADJUST_PHONE_HEIGHT to "Bewegen Sie das Handy leicht nach oben oder unten, damit die nötigen Gelenke sichtbar sind.",
                CameraCoachPrompt.TURN_TO_SIDE to "Drehen Sie sich für diese Übung zur Seite oder in den vorgeschlagenen Winkel.",
                CameraCoachPrompt.KEEP_BOTH_FEET_VISIBLE to "Halten Sie beide Fersen und Zehen vollständig im Bild.",
                CameraCoachPrompt.KEEP_BOTH_ANKLES_VISIBLE to "Halten Sie beide Knöchel vollständig im Bild.",
                CameraCoachPrompt.KEEP_BOTH_WRISTS_VISIBLE to "Halten Sie beide Handgelenke vollständig im Bild.",
                CameraCoachPrompt.HOLD_STILL to "Halten Sie Handy und Körper ruhig, bis die Kameraprüfung abgeschlossen ist.",
                CameraCoachPrompt.READY to "Die Kamera ist bereit. Beginnen Sie die Bewegung, wenn Sie bereit sind."
            )
            AppLanguage.ARABIC -> mapOf(
                CameraCoachPrompt.ENTER_FRAME to "ادخل إلى الإطار حتى تتمكن الكاميرا من العثور على جسمك.",
                CameraCoachPrompt.MOVE_CLOSER to "اقترب قليلًا حتى يملأ جسمك مساحة كافية من الإطار.",
                CameraCoachPrompt.MOVE_FARTHER to "أبعد الهاتف قليلًا حتى تظهر جميع المفاصل المطلوبة داخل الإطار.",
                CameraCoachPrompt.CENTER_PHONE to "حرّك الهاتف قليلًا إلى اليمين أو اليسار لوضع جسمك في المنتصف.",
                CameraCoachPrompt.ADJUST_PHONE_HEIGHT to "حرّك الهاتف قليلًا إلى الأعلى أو الأسفل حتى تظهر المفاصل المطلوبة.",
                CameraCoachPrompt.TURN_TO_SIDE to "استدر إلى الوضع الجانبي أو الزاوية المقترحة لهذا التمرين.",
                CameraCoachPrompt.KEEP_BOTH_FEET_VISIBLE to "أبقِ الكعبين وأصابعي القدمين داخل الإطار بالكامل.",
                CameraCoachPrompt.KEEP_BOTH_ANKLES_VISIBLE to "أبقِ الكاحلين داخل الإطار بالكامل.",
                CameraCoachPrompt.KEEP_BOTH_WRISTS_VISIBLE to "أبقِ المعصمين داخل الإطار بالكامل.",
                CameraCoachPrompt.HOLD_STILL to "ثبّت الهاتف وجسمك حتى يكتمل فحص الكاميرا.",
                CameraCoachPrompt.READY to "الكاميرا جاهزة. ابدأ الحركة عندما تكون مستعدًا."
            )
            // This branch is required only because the when expression must be exhaustive over
            // AppLanguage; the enclosing if has already returned for Persian.
            AppLanguage.PERSIAN -> emptyMap<CameraCoachPrompt, String>()
        }[prompt] ?: prompt.text
    }

    /**
     * Resolves an exercise's display name for the given language, keyed by exercise.stableId.
     */
    private fun exerciseName(exercise: ExerciseType, language: AppLanguage): String {
        // Returns before any table is built, so Persian names come only from exercise.title and
        // never from stableId.
        if (language == AppLanguage.PERSIAN) return exercise.title
        // Most English names are the id with spaces, but several differ, such as "step_up" to
        // "step-up", "plank_hold" to "plank" and "romanian_deadlift" with a capital R. For those
        // ids the underscore fallback below would give a different result.
        val english = mapOf(
            "squat" to "squat",
            "sumo_squat" to "sumo squat",
            "hip_hinge" to "hip hinge",
            "good_morning" to "good morning",
            "reverse_lunge" to "reverse lunge",
            "step_up" to "step-up",
            "chest_press" to "chest press",
            "push_up" to "push-up",
            "incline_push_up" to "incline push-up",
            "shoulder_press" to "shoulder press",
            "bicep_curl" to "bicep curl",
            "lateral_raise" to "lateral raise",
            "jumping_jack" to "jumping jack",
            "high_knees" to "high knees",
            "mountain_climber" to "mountain climber",
            "sit_up" to "sit-up",
            "plank_hold" to "plank",
            "wall_sit" to "wall sit",
            "burpee" to "burpee",
            "calf_raise" to "calf raise",
            "glute_bridge" to "glute bridge",
            "romanian_deadlift" to "Romanian deadlift",
            "deadlift" to "deadlift",
            "hip_thrust" to "hip thrust",
            "tricep_pushdown" to "triceps pushdown",
            "dumbbell_row" to "dumbbell row",
            "hammer_curl" to "hammer curl",
            "bent_over_row" to "bent-over row",
            "front_raise" to "front raise",
            "crunch" to "crunch",
            "bench_press" to "bench press",
            "incline_dumbbell_press" to "incline dumbbell press",
            "dumbbell_fly" to "dumbbell fly",
            "dips" to "dips",
            "pull_up" to "pull-up",
            "face_pull" to "face pull"
        )
        // German keys must match the English table's ids exactly. An id missing here makes German
        // text use the spaced snake_case id instead of a German name.
        val german = mapOf(
            "squat" to "Kniebeuge",
            "sumo_squat" to "Sumo-Kniebeuge",
            "hip_hinge" to "Hüftbeuge",
            "good_morning" to "Good Morning",
            "reverse_lunge" to "Rückwärtsausfallschritt",
            "step_up" to "Step-up",
            "chest_press" to "Brustpresse",
            "push_up" to "Liegestütz",
            "incline_push_up" to "erhöhter Liegestütz",
            "shoulder_press" to "Schulterdrücken",
            "bicep_curl" to "Bizepscurl",
            "lateral_raise" to "Seitheben",
            "jumping_jack" to "Hampelmann",
            "high_knees" to "Kniehebelauf",
            "mountain_climber" to "Bergsteiger",
            "sit_up" to "Sit-up",
            "plank_hold" to "Unterarmstütz",
            "wall_sit" to "Wandsitz",
            "burpee" to "Burpee",
            "calf_raise" to "Wadenheben",
            "glute_bridge" to "Schulterbrücke",
            "romanian_deadlift" to "Rumänisches Kreuzheben",
            "deadlift" to "Kreuzheben",
            "hip_thrust" to "Hüftheben",
            "tricep_pushdown" to "Trizepsdrücken",
            "dumbbell_row" to "Kurzhantelrudern",
            "hammer_curl" to "Hammercurl",
            "bent_over_row" to "vorgebeugtes Rudern",
            "front_raise" to "Frontheben",
            "crunch" to "Crunch",
            "bench_press" to "Bankdrücken",
            "incline_dumbbell_press" to "Schrägbankdrücken mit Kurzhanteln",
            "dumbbell_fly" to "Kurzhantelfliegen",
            "dips" to "Dips",
            "pull_up" to "Klimmzug",
            "face_pull" to "Face Pull"
        )
        // Uses the same stableId keys as the English and German tables; the same fallback applies
        // to a missing id.
        val arabic = mapOf(
            "squat" to "القرفصاء",
            "sumo_squat" to "القرفصاء السومو",
            "hip_hinge" to "انحناء الورك",
            "good_morning" to "تمرين صباح الخير",
            "reverse_lunge" to "الاندفاع الخلفي",
            "step_up" to "الصعود على منصة",
            "chest_press" to "ضغط الصدر",
            "push_up" to "تمرين الضغط",
            "incline_push_up" to "الضغط المائل",
            "shoulder_press" to "ضغط الكتف",
            "bicep_curl" to "تمرين العضلة ذات الرأسين",
            "lateral_raise" to "الرفع الجانبي",
            "jumping_jack" to "القفز مع فتح الذراعين والساقين",
            "high_knees" to "رفع الركبتين",
            "mountain_climber" to "تسلق الجبل",
            "sit_up" to "تمرين الجلوس",
            "plank_hold" to "البلانك",
            "wall_sit" to "الجلوس على الحائط",
            "burpee" to "بيربي",
            "calf_raise" to "رفع الساق",
            "glute_bridge" to "جسر الأرداف",
            "romanian_deadlift" to "الرفعة الرومانية",
            "deadlift" to "الرفعة الميتة",
            "hip_thrust" to "دفع الورك",
            "tricep_pushdown" to "ضغط العضلة ثلاثية الرؤوس",
            "dumbbell_row" to "سحب الدمبل",
            "hammer_curl" to "تمرين المطرقة",
            "bent_over_row" to "التجديف المنحني",
            "front_raise" to "الرفع الأمامي",
            "crunch" to "تمرين البطن",
            "bench_press" to "ضغط الصدر بالبار",
            "incline_dumbbell_press" to "ضغط الدمبل المائل",
            "dumbbell_fly" to "فتح الدمبل للصدر",
            "dips" to "المتوازي",
            "pull_up" to "العقلة",
            "face_pull" to "سحب الحبل للوجه"
        )
        val persian = emptyMap<String, String>()
        // Selects the table for the language. The Persian entry exists only to keep the when
        // exhaustive after the early return above.
        val map = when (language) {
            AppLanguage.ENGLISH -> english
            AppLanguage.GERMAN -> german
            AppLanguage.ARABIC -> arabic
            AppLanguage.PERSIAN -> persian
        }
        // An unknown id falls back to the id with underscores replaced by spaces in every
        // language, e.g. stableId "farmer_carry" becomes "farmer carry".
        return map[exercise.stableId] ?: exercise.stableId.replace('_', ' ')
    }

    /**
     * Uses a two-step lookup: the rule first resolves to its English title, and that English
     * sentence is then the key into the German or Arabic table. Several rules share one English
     * title; for example, "Keep your knees soft" serves both HIP_HINGE_KNEE_BEND and
     * ROMANIAN_DEADLIFT_KNEE_MOVEMENT, so one translation entry covers both.
     */
    private fun formTitle(rule: FormRule, language: AppLanguage): String {
        // Titles here have no trailing punctuation, so formAlert output ends without a period.
        // Rewording an English title here also changes the key used for the German and Arabic
        // lookups; if no matching key exists there, those languages will fall back to the English
        // text.
        val english = mapOf(
            FormRule.SQUAT_TORSO_LEAN to "Keep your chest up",
            FormRule.SQUAT_SHALLOW_DEPTH to "Go lower",
            FormRule.SQUAT_HIPS_BACK to "Move hips back and down",
            FormRule.SQUAT_KNEE_VALGUS to "Keep the knees from collapsing inward",
            FormRule.SQUAT_KNEE_TRACKING to "Track the knees over the toes",
            FormRule.SQUAT_FOOT_CONTACT to "Keep the whole foot stable",
            FormRule.SQUAT_STANCE to "Adjust your stance",
            FormRule.SQUAT_ASYMMETRY to "Match both sides",
            FormRule.SQUAT_PELVIC_TUCK to "Control the pelvis at depth",
            FormRule.SQUAT_TEMPO_CONTROL to "Slow down and stay in control",
            FormRule.SQUAT_DEPTH_CONSISTENCY to "Keep the same depth each rep",
            FormRule.HIP_HINGE_KNEE_BEND to "Keep your knees soft",
            FormRule.HIP_HINGE_FINISH_TALL to "Stand tall",
            FormRule.HIP_HINGE_BACK_ROUNDING to "Keep a neutral back",
            FormRule.HIP_HINGE_NECK_POSITION to "Keep your neck long",
            FormRule.HIP_HINGE_HIP_SHIFT to "Keep your hips centered",
            FormRule.HIP_HINGE_KNEE_TRACKING to "Track your knees over your toes",
            FormRule.HIP_HINGE_WEIGHT_PATH to "Keep the weight close",
            FormRule.HIP_HINGE_BALANCE to "Balance both sides",
            FormRule.HIP_HINGE_TEMPO to "Slow down and stay in control",
            FormRule.GOOD_MORNING_SPINE_NEUTRALITY to "Keep a neutral spine",
            FormRule.GOOD_MORNING_LUMBAR_EXTENSION to "Do not overarch your lower back",
            FormRule.GOOD_MORNING_HIP_KNEE_MOVEMENT to "Move from your hips",
            FormRule.GOOD_MORNING_KNEE_ALIGNMENT to "Track your knees over your toes",
            FormRule.GOOD_MORNING_NECK_POSITION to "Keep your neck long",
            FormRule.GOOD_MORNING_SYMMETRY to "Match both sides",
            FormRule.GOOD_MORNING_RANGE_CONTROL to "Control your range",
            FormRule.REVERSE_LUNGE_TORSO_LEAN to "Keep your torso upright",
            FormRule.REVERSE_LUNGE_HIPS_LEVEL to "Keep your hips level",
            FormRule.REVERSE_LUNGE_DEPTH to "Use more controlled depth",
            FormRule.REVERSE_LUNGE_KNEE_TRACKING to "Track the front knee over the toes",
            FormRule.STEP_UP_TORSO_LEAN to "Keep your torso upright on the step",
            FormRule.STEP_UP_FINISH_TALL to "Stand tall on the step",
            FormRule.STEP_UP_KNEE_TRACKING to "Track the working knee over the toes",
            FormRule.ROMANIAN_DEADLIFT_BACK_ROUNDING to "Keep a neutral back",
            FormRule.ROMANIAN_DEADLIFT_BAR_PATH to "Keep the weight close to your legs",
            FormRule.ROMANIAN_DEADLIFT_KNEE_MOVEMENT to "Keep your knees soft",
            FormRule.ROMANIAN_DEADLIFT_HIP_SHIFT to "Keep your hips centered",
            FormRule.ROMANIAN_DEADLIFT_HAMSTRING_RANGE to "Control your hamstring range",
            FormRule.ROMANIAN_DEADLIFT_NECK_POSITION to "Keep your neck long",
            FormRule.ROMANIAN_DEADLIFT_SYMMETRY to "Match both sides",
            FormRule.ROMANIAN_DEADLIFT_TEMPO to "Slow down and stay in control",
            FormRule.DEADLIFT_BACK_POSITION to "Keep a neutral back",
            FormRule.DEADLIFT_KNEE_PATH to "Control your knee path",
            FormRule.DEADLIFT_FINISH to "Stand tall with your hips",
            FormRule.DEADLIFT_BAR_PATH to "Keep the bar close to your legs",
            FormRule.DEADLIFT_HIP_RISE to "Keep your hips and shoulders moving together",
            FormRule.DEADLIFT_SHOULDER_OVER_BAR to "Keep your shoulders over the bar",
            FormRule.DEADLIFT_GRIP_STANCE to "Check your grip and stance",
            FormRule.DEADLIFT_FOOT_PRESSURE to "Keep pressure through the whole foot",
            FormRule.DEADLIFT_ASYMMETRY to "Match both sides",
            FormRule.DEADLIFT_RANGE to "Use a controlled hip hinge",
            FormRule.DEADLIFT_TEMPO to "Slow the lift down",
            FormRule.PUSH_UP_BODY_LINE to "Keep a straight plank",
            FormRule.PLANK_HIP_POSITION to "Keep your hips level",
            FormRule.PLANK_BODY_LINE to "Keep your shoulder, hip, and ankle line straight",
            FormRule.PUSH_UP_LOCKOUT to "Finish the press",
            FormRule.PUSH_UP_WRIST_STACK to "Keep wrists under shoulders",
            FormRule.INCLINE_PUSH_UP_SUPPORT_HEIGHT to "Keep hands on a stable raised surface",
            FormRule.CHEST_PRESS_TORSO_TILT to "Keep your torso straight",
            FormRule.CHEST_PRESS_WRIST_HEIGHT to "Keep hands at chest height",
            FormRule.CHEST_PRESS_ELBOW_PATH to "Keep elbows at chest height",
            FormRule.CHEST_PRESS_LOCKOUT to "Finish the press",
            FormRule.BENCH_PRESS_TORSO_STABLE to "Keep your body stable on the bench",
            FormRule.BENCH_PRESS_ELBOW_PATH to "Control your elbow path",
            FormRule.BENCH_PRESS_LOCKOUT to "Finish the bench press",
            FormRule.DUMBBELL_FLY_ELBOW_SOFT to "Keep a soft elbow",
            FormRule.DUMBBELL_FLY_RANGE to "Control the fly range",
            FormRule.DUMBBELL_FLY_TORSO_STABLE to "Keep your torso stable",
            FormRule.BICEP_CURL_TORSO_SWING to "Keep your torso still",
            FormRule.BICEP_CURL_ELBOW_DRIFT to "Keep your elbow close",
            FormRule.BICEP_CURL_ASYMMETRY to "Curl both arms evenly",
            FormRule.DIPS_TORSO_CONTROL to "Control your torso",
            FormRule.DIPS_DEPTH to "Control dip depth",
            FormRule.DIPS_LOCKOUT to "Finish the dip",
            FormRule.PULL_UP_SWING to "Stop swinging",
            FormRule.PULL_UP_RANGE to "Complete the pull-up range",
            FormRule.PULL_UP_ELBOW_PATH to "Pull your elbows down",
            FormRule.FACE_PULL_TORSO_STABLE to "Keep your torso stable",
            FormRule.FACE_PULL_ELBOW_PATH to "Control your elbow path",
            FormRule.FACE_PULL_RANGE to "Complete the face-pull range",
            FormRule.SHOULDER_PRESS_TORSO_LEAN to "Keep your chest over your hips",
            FormRule.SHOULDER_PRESS_WRIST_STACK to "Stack your wrist over your shoulder",
            FormRule.SHOULDER_PRESS_LOCKOUT to "Finish overhead",
            FormRule.SHOULDER_PRESS_ASYMMETRY to "Press both arms evenly",
            FormRule.JUMPING_JACK_ARMS to "Raise both arms",
            FormRule.JUMPING_JACK_FEET to "Open both feet",
            FormRule.JUMPING_JACK_TORSO_LEAN to "Stay tall",
            FormRule.JUMPING_JACK_TIMING to "Sync your arms and feet",
            FormRule.HIGH_KNEES_TORSO to "Keep your chest over your hips",
            FormRule.HIGH_KNEES_ALTERNATION to "Lift one knee at a time",
            FormRule.HIGH_KNEES_KNEE_HEIGHT to "Raise the knee toward hip height",
            FormRule.MOUNTAIN_CLIMBER_BODY_LINE to "Keep a strong plank line",
            FormRule.MOUNTAIN_CLIMBER_ONE_KNEE to "Drive one knee at a time",
            FormRule.MOUNTAIN_CLIMBER_KNEE_HEIGHT to "Bring the knee farther toward the chest",
            FormRule.SIT_UP_KNEE_POSITION to "Keep your knees comfortably bent",
            FormRule.SIT_UP_RANGE to "Lift the trunk through a fuller range",
            FormRule.SIT_UP_NECK_POSITION to "Do not pull on your neck",
            FormRule.SIT_UP_RETURN to "Return your shoulders to the floor",
            FormRule.PLANK_HIP_POSITION to "Keep your hips level",
            FormRule.PLANK_BODY_LINE to "Keep a straight body line",
            FormRule.PLANK_WRIST_STACK to "Stack your wrists under your shoulders",
            FormRule.PLANK_NECK_POSITION to "Keep your neck neutral",
            FormRule.LATERAL_RAISE_TORSO_SWING to "Keep your torso still",
            FormRule.LATERAL_RAISE_ELBOW_BEND to "Keep your elbows soft",
            FormRule.LATERAL_RAISE_UNEVEN_ARMS to "Match both arms",
            FormRule.LATERAL_RAISE_TOO_HIGH to "Stop near shoulder height",
            FormRule.CALF_RAISE_KNEE_BEND to "Stay tall",
            FormRule.CALF_RAISE_HEEL_RISE to "Complete the heel rise",
            FormRule.CALF_RAISE_RETURN to "Lower the heel with control",
            FormRule.CALF_RAISE_TORSO to "Keep your torso still",
            FormRule.GLUTE_BRIDGE_KNEE_POSITION to "Adjust your foot position",
            FormRule.GLUTE_BRIDGE_RANGE to "Lift with control",
            FormRule.GLUTE_BRIDGE_KNEE_TRACKING to "Keep knees over ankles",
            FormRule.GLUTE_BRIDGE_RETURN to "Lower with control"
        )
        // Keys are English title strings and must match the English table character for character.
        // Any English title absent here, such as "Match both sides", is returned to German callers
        // untranslated.
        val german = mapOf(
            "Keep your chest up" to "Brust oben halten",
            "Go lower" to "Gehen Sie tiefer",
            "Move hips back and down" to "Hüfte nach hinten und unten",
            "Keep your knees soft" to "Knie leicht beugen",
            "Stand tall" to "Aufrecht stehen",
            "Keep a straight plank" to "Plank-Linie gerade halten",
            "Finish the press" to "Drücken Sie vollständig",
            "Keep your torso straight" to "Oberkörper gerade halten",
            "Keep hands at chest height" to "Hände auf Brusthöhe halten",
            "Keep elbows at chest height" to "Ellbogen auf Brusthöhe halten",
            "Keep your torso still" to "Oberkörper ruhig halten",
            "Keep your elbow close" to "Ellbogen nah halten",
            "Keep your chest over your hips" to "Brustkorb über der Hüfte halten",
            "Stack your wrist over your shoulder" to "Handgelenk über Schulter halten",
            "Finish overhead" to "Überkopfbewegung abschließen",
            "Keep your knees comfortably bent" to "Knie bequem gebeugt halten",
            "Lift the trunk through a fuller range" to "Den Oberkörper weiter anheben",
            "Do not pull on your neck" to "Nicht am Nacken ziehen",
            "Return your shoulders to the floor" to "Schultern zum Boden zurückführen",
            "Keep your hips level" to "Hüfte waagerecht halten",
            "Keep a straight body line" to "Eine gerade Körperlinie halten",
            "Stack your wrists under your shoulders" to "Handgelenke unter Schultern ausrichten",
            "Keep your neck neutral" to "Nacken neutral halten",
            "Raise both arms" to "Beide Arme heben",
            "Open both feet" to "Beide Füße öffnen",
            "Keep your elbows soft" to "Ellbogen leicht beugen",
            "Match both arms" to "Beide Arme angleichen",
            "Lift one knee at a time" to "Ein Knie nach dem anderen heben",
            "Raise the knee toward hip height" to "Knie etwa bis Hüfthöhe heben",
            "Keep a strong plank line" to "Eine stabile Plank-Linie halten",
            "Drive one knee at a time" to "Ein Knie nach dem anderen vorführen",
            "Bring the knee farther toward the chest" to "Das Knie weiter zur Brust führen",
            "Use a controlled hip hinge" to "Kontrollierte Hüftbeuge nutzen",
            "Slow the lift down" to "Die Bewegung verlangsamen",
            "Stop near shoulder height" to "Auf Schulterhöhe stoppen",
            "Stay tall" to "Aufrecht bleiben",
            "Complete the heel rise" to "Die Ferse vollständig anheben",
            "Lower the heel with control" to "Die Ferse kontrolliert absenken",
            "Adjust your foot position" to "Fußposition anpassen",
            "Lift with control" to "Kontrolliert anheben",
            "Keep knees over ankles" to "Knie über den Knöcheln halten",
            "Lower with control" to "Kontrolliert absenken"
        )
        // Keyed by the same English texts as the German table. Titles missing here, such as "Keep
        // the knees from collapsing inward", are returned in English.
        val arabic = mapOf(
            "Keep your chest up" to "ارفع صدرك",
            "Go lower" to "انزل أكثر",
            "Move hips back and down" to "ادفع الورك للخلف وللأسفل",
            "Keep your knees soft" to "أبقِ الركبتين مرتخيتين قليلًا",
            "Stand tall" to "قف باستقامة",
            "Keep a straight plank" to "حافظ على استقامة البلانك",
            "Finish the press" to "أكمل الضغط",
            "Keep your torso straight" to "حافظ على استقامة الجذع",
            "Keep hands at chest height" to "أبقِ اليدين بمستوى الصدر",
            "Keep elbows at chest height" to "أبقِ المرفقين بمستوى الصدر",
            "Keep your torso still" to "ثبّت الجذع",
            "Keep your elbow close" to "أبقِ المرفق قريبًا",
            "Keep your chest over your hips" to "أبقِ الصدر فوق الورك",
            "Stack your wrist over your shoulder" to "ضع المعصم فوق الكتف",
            "Finish overhead" to "أكمل الحركة فوق الرأس",
            "Keep your knees comfortably bent" to "أبقِ الركبتين مثنيتين براحة",
            "Lift the trunk through a fuller range" to "ارفع الجذع بمدى أكبر",
            "Do not pull on your neck" to "لا تسحب رقبتك",
            "Return your shoulders to the floor" to "أعد الكتفين إلى الأرض",
            "Keep your hips level" to "حافظ على استواء الوركين",
            "Keep a straight body line" to "حافظ على خط جسم مستقيم",
            "Stack your wrists under your shoulders" to "ضع المعصمين تحت الكتفين",
            "Keep your neck neutral" to "حافظ على وضع محايد للرقبة",
            "Raise both arms" to "ارفع الذراعين معًا",
            "Open both feet" to "افتح القدمين معًا",
            "Keep your elbows soft" to "أبقِ المرفقين مرتخيين قليلًا",
            "Match both arms" to "نسّق الذراعين",
            "Lift one knee at a time" to "ارفع ركبة واحدة في كل مرة",
            "Raise the knee toward hip height" to "ارفع الركبة نحو ارتفاع الورك",
            "Keep a strong plank line" to "حافظ على خط بلانك قوي",
            "Drive one knee at a time" to "حرّك ركبة واحدة في كل مرة",
            "Bring the knee farther toward the chest" to "قرّب الركبة أكثر نحو الصدر",
            "Use a controlled hip hinge" to "استخدم انحناءً مضبوطًا من الورك",
            "Slow the lift down" to "أبطئ الرفعة",
            "Stop near shoulder height" to "توقف قرب ارتفاع الكتف",
            "Stay tall" to "ابقَ مستقيمًا",
            "Complete the heel rise" to "ارفع الكعب بالكامل",
            "Lower the heel with control" to "اخفض الكعب بتحكم",
            "Adjust your foot position" to "اضبط وضع القدمين",
            "Lift with control" to "ارفع بتحكم",
            "Keep knees over ankles" to "أبقِ الركبتين فوق الكاحلين",
            "Lower with control" to "اخفض بتحكم"
        )
        // A rule absent from the English table becomes its enum name with spaces, lowercased. For
        // example, a constant LUNGE_FOOT_WIDTH would read "lunge foot width"; that text is then
        // looked up in the translation tables like any other title and normally falls through
        // unchanged.
        val title = english[rule] ?: rule.name.replace('_', ' ').lowercase()
        // Non-German, non-English languages share the Arabic titles.
        val localized = when (language) {
            // English uses an empty table, so the lookup below always falls back to the English
            // title itself.
            AppLanguage.ENGLISH -> emptyMap<String, String>()
            AppLanguage.GERMAN -> german
            AppLanguage.ARABIC, AppLanguage.PERSIAN -> arabic
        }
        // A missing translation returns the English or enum-derived title unchanged instead of
        // failing.
        return localized[title] ?: title
    }

    /**
     * Public access to a rule's localized title without the stop word that formAlert adds.
     */
    fun formRuleTitle(rule: FormRule, language: AppLanguage): String = formTitle(rule, language)
}
