/*
 * Builds and serves the coach's spoken cue set: fixed workout prompts, per-rule form alerts,
 * camera framing prompts, two guided-practice cues per exercise, and numbered rep and set counts,
 * each tagged with a category and a string id. Persian text comes from rule, exercise and
 * education data or from literals here, while other languages go to CoachSpeechTextCatalog. The
 * cue lists are built once when the object initialises, in declaration order. `all` exposes every
 * cue once by id. `cuesForRoutine` and `cuesForProgram` trim the set to what a given routine or
 * weekly program needs.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.AppLanguage
import com.torvalia.app.domain.CameraCoachPrompt
import com.torvalia.app.domain.FormRule
import com.torvalia.app.model.ExerciseEducationCatalog
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WeeklyProgram

object CoachSpeechCueLibrary {
    /**
     * Each cue is keyed by `id`. Duplicate ids are collapsed wherever lists are merged, so an id
     * must stay unique across categories. Unless given, `audioText` is computed once at
     * construction from the id and text by `shortPersianAudioText`.
     */
    data class Cue(
        val id: String,
        val category: Category,
        val text: String,
        val audioText: String = shortPersianAudioText(id, text)
    )

    /**
     * The labels are Persian display names for grouping cues. REP_COUNT covers both rep and set
     * counts.
     */
    enum class Category(val label: String) {
        CAMERA_COACH("راهنمای قاب دوربین"),
        WORKOUT("راهنمای تمرین"),
        GUIDED_PRACTICE("مربی خودکار"),
        REP_COUNT("شمارش تکرار"),
        FORM_ALERT("هشدار فرم")
    }

    /**
     * The texts of these fixed prompts also feed `workoutStartupCues` and `importantFeedback`, so
     * editing one here changes those too.
     */
    private val workoutCues = listOf(
        Cue("stop", Category.WORKOUT, "توقف کنید"),
        Cue("enter_frame", Category.WORKOUT, "وارد کادر شوید"),
        Cue("camera_ready", Category.WORKOUT, "دوربین آماده است. شروع کنید"),
        Cue("set_complete", Category.WORKOUT, "ست کامل شد؛ آن را ثبت کنید"),
        Cue("log_before_continue", Category.WORKOUT, "پیش از ادامه، این ست را ثبت کنید"),
        Cue("tracking_lost", Category.WORKOUT, "ردیابی بدن قطع شد؛ بررسی دوربین را دوباره انجام دهید"),
        Cue("rest_started", Category.WORKOUT, "زمان‌سنج استراحت شروع شد"),
        Cue("move_controlled", Category.WORKOUT, "هر تکرار را آرام و کنترل‌شده انجام دهید."),
        Cue("next_set_after_rest", Category.WORKOUT, "پس از استراحت، ست بعدی را شروع می‌کنیم."),
        Cue("move_slowly", Category.WORKOUT, "سرعت حرکت زیاد است. آرام‌تر و با کنترل ادامه دهید."),
        Cue("workout_complete", Category.WORKOUT, "تمرین کامل شد")
    )

    /**
     * One cue per FormRule entry. The id is "form_" plus the lowercased enum name, so an entry
     * named FOO_BAR becomes "form_foo_bar". The text is the Persian speech form, which carries
     * both the rule's title and its message.
     */
    private val formAlertCues = FormRule.entries.map { rule ->
        Cue("form_${rule.name.lowercase()}", Category.FORM_ALERT, formAlertSpeechText(rule))
    }

    /**
     * One cue per CameraCoachPrompt entry, using the prompt's own text. These are kept apart from
     * `preloadableCues` and are only joined in through `all` and `cuesForProgram`.
     */
    private val cameraCoachCues = CameraCoachPrompt.entries.map { prompt ->
        Cue("camera_coach_${prompt.name.lowercase()}", Category.CAMERA_COACH, prompt.text)
    }

    /**
     * `exerciseBenefit` reads this map while `guidedPracticeCues` is being built. It must
     * therefore stay declared above that property, or it would still be uninitialised when the
     * lookup runs. Types missing from the map fall back to the manual-logging sentence.
     */
    private val exerciseBenefits = mapOf(
        ExerciseType.SQUAT to
            "اسکوات بیشتر روی عضلات ران و باسن کار می‌کند. زانوها را هم‌راستا نگه دارید.",
        ExerciseType.SUMO_SQUAT to
            "اسکوات سومو پاها و باسن را در دامنه بازتر تمرین می‌دهد. زانوها را با پنجه‌ها هم‌راستا نگه دارید.",
        ExerciseType.HIP_HINGE to
            "این حرکت الگوی خم‌شدن از لگن و عضلات پشت پا و باسن را تمرین می‌دهد.",
        ExerciseType.GOOD_MORNING to
            "گود مورنینگ الگوی خم‌شدن از لگن را تمرین می‌دهد. ستون بدن را بلند و حرکت را کنترل‌شده نگه دارید.",
        ExerciseType.DEADLIFT to
            "ددلیفت عضلات باسن، پشت پا و پشت بدن را درگیر می‌کند. از لگن خم شوید، میله را نزدیک ساق و ران نگه دارید، کمر و گردن را خنثی حفظ کنید و بالای حرکت به عقب تکیه ندهید.",
        ExerciseType.CHEST_PRESS to
            "پرس سینه عضلات سینه، سرشانه و پشت بازو را درگیر می‌کند.",
        ExerciseType.BENCH_PRESS to
            "پرس سینه با هالتر عضلات سینه، سرشانه و پشت بازو را درگیر می‌کند. روی نیمکت پایدار بمانید، مچ‌ها را هم‌سطح و هالتر را با کنترل به سمت بخش میانی سینه هدایت کنید.",
        ExerciseType.INCLINE_DUMBBELL_PRESS to
            "پرس دمبل شیب‌دار بخش بالایی سینه و سرشانه را درگیر می‌کند. پشت و لگن را روی نیمکت شیب‌دار پایدار نگه دارید و دو دمبل را هم‌سطح حرکت دهید.",
        ExerciseType.DUMBBELL_FLY to
            "فلای دمبل عضلات سینه را در دامنه‌ای کنترل‌شده تمرین می‌دهد. شانه‌ها را روی نیمکت ثابت، آرنج‌ها را نرم و دو دمبل را هم‌سطح نگه دارید.",
        ExerciseType.PUSH_UP to
            "شنا سوئدی سینه، سرشانه، پشت بازو و ثبات میان‌تنه را درگیر می‌کند.",
        ExerciseType.INCLINE_PUSH_UP to
            "شنا شیب‌دار نسخه‌ای قابل‌کنترل از شنا برای تمرین سینه و پشت بازو است. سطح تکیه‌گاه باید ثابت باشد.",
        ExerciseType.SHOULDER_PRESS to
            "پرس سرشانه روی سرشانه و پشت بازو کار می‌کند. دنده‌ها را کنترل‌شده نگه دارید.",
        ExerciseType.BICEP_CURL to
            "جلو بازو عضلات جلوی بازو را درگیر می‌کند. از تاب‌دادن بدن پرهیز کنید.",
        ExerciseType.LATERAL_RAISE to
            "نشر جانب روی بخش کناری سرشانه کار می‌کند. وزنه را با کنترل بالا ببرید.",
        ExerciseType.JUMPING_JACK to
            "جامپینگ جک ضربان قلب و هماهنگی کل بدن را بالا می‌برد. نرم فرود بیایید.",
        ExerciseType.HIGH_KNEES to
            "زانو بلند ضربان قلب، هماهنگی و آمادگی عمومی را تمرین می‌دهد. قفسه سینه را روی لگن نگه دارید، زانو را تا نزدیکی لگن بالا بیاورید و هر بار فقط یک پا را نرم پایین بگذارید.",
        ExerciseType.CALF_RAISE to
            "ساق پا عضلات ساق را درگیر می‌کند. بالا رفتن و پایین آمدن را آرام انجام دهید.",
        ExerciseType.GLUTE_BRIDGE to
            "پل باسن عضلات باسن را تقویت می‌کند. پاها را پایدار، زانوها را در مسیر مچ و کمر را راحت نگه دارید؛ بالا مکث کوتاه و پایین آمدن را آرام انجام دهید.",
        ExerciseType.MOUNTAIN_CLIMBER to
            "کوه‌نوردی میان‌تنه و آمادگی بدنی را تمرین می‌دهد. شانه‌ها را بالای مچ‌ها، لگن را هم‌سطح و هر بار فقط یک زانو را تا نزدیکی سینه جلو بیاورید.",
        ExerciseType.WALL_SIT to
            "وال‌سیت استقامت پایین‌تنه را تمرین می‌دهد. تنه را صاف نگه دارید و فقط تا زمانی بمانید که حرکت تحت کنترل است.",
        ExerciseType.BENT_OVER_ROW to
            "پارویی خم عضلات بالای پشت و بازوها را تمرین می‌دهد. از لگن خم بمانید، کمر و گردن را بلند و لگن را ثابت نگه دارید و آرنج را به سمت دنده‌ها بکشید.",
        ExerciseType.FRONT_RAISE to
            "نشر جلو سرشانه‌ها را تمرین می‌دهد. هر دو دست را با آرنج نرم تا ارتفاع شانه بالا ببرید، مسیر را از جلو نگه دارید و بدن را تاب ندهید؛ دوربین وزن را اندازه نمی‌گیرد.",
        ExerciseType.ROMANIAN_DEADLIFT to
            "ددلیفت رومانیایی باسن و همسترینگ را تمرین می‌دهد. زانوها را کمی نرم نگه دارید، لگن را آهسته عقب ببرید، وزنه را نزدیک ران و ساق حفظ کنید و پیش از گرد شدن کمر برگردید.",
        ExerciseType.HIP_THRUST to
            "هیپ تراست باسن را تقویت می‌کند. پشت بالایی را روی تکیه‌گاه ثابت نگه دارید، با فشار کل کف پا لگن را بالا ببرید، دنده‌ها را پایین و بالای حرکت را بدون قوس‌دادن کمر کنترل کنید.",
        ExerciseType.TRICEP_PUSHDOWN to
            "پشت‌بازو سیم‌کش بخش پشتی بازو را تمرین می‌دهد. بازوی بالایی را ثابت، مچ را زیر آرنج و تنه را آرام نگه دارید و برگشت را کنترل کنید.",
        ExerciseType.DUMBBELL_ROW to
            "پارویی دمبل عضلات بالای پشت و بازوها را تمرین می‌دهد. از لگن خم بمانید، آرنج را به سمت دنده‌ها بکشید و تنه را نچرخانید.",
        ExerciseType.HAMMER_CURL to
            "جلو بازو چکشی جلو بازو و ساعد را تمرین می‌دهد. گرفتن خنثی و مسیر نزدیک بدن را حفظ کنید و بدن را تاب ندهید.",
        ExerciseType.CRUNCH to
            "کرانچ خم‌کردن کنترل‌شدهٔ میان‌تنه را تمرین می‌دهد. دنده‌ها را بدون کشیدن گردن به سمت لگن ببرید، لگن را روی سطح نگه دارید و کامل برگردید.",
        ExerciseType.DIPS to
            "دیپ عضلات سینه، پشت بازو و سرشانه را درگیر می‌کند. تکیه‌گاه پایدار، تنه آرام و شانه‌های دور از جلوآمدن را حفظ کنید و فقط در دامنه‌ای حرکت کنید که کنترل دارید.",
        ExerciseType.PULL_UP to
            "بارفیکس عضلات زیربغل و بازو را تمرین می‌دهد. از آویزان کنترل‌شده آرنج‌ها را پایین بکشید و تنه و پاها را آرام نگه دارید.",
        ExerciseType.FACE_PULL to
            "فیس‌پول پشت سرشانه و عضلات تثبیت‌کننده شانه را تمرین می‌دهد. آرنج‌ها را باز کنید، دست‌ها را به سطح صورت بیاورید و تنه را ثابت نگه دارید."
    )

    private val persianExerciseInstruction = mapOf(
        ExerciseType.MOUNTAIN_CLIMBER to
            "کوه‌نوردی. در پلانک قوی شانه‌ها را بالای مچ‌ها نگه دارید، یک زانو را با کنترل به سمت سینه بیاورید، پا را کامل برگردانید و سپس سمت دیگر را انجام دهید.",
        ExerciseType.WALL_SIT to
            "وال‌سیت. به دیوار تکیه دهید و وضعیت نشسته را کنترل‌شده نگه دارید. تنه را صاف نگه دارید.",
        ExerciseType.DEADLIFT to
            "ددلیفت. پاها را ثابت کنید، از لگن خم شوید، وزنه را نزدیک بدن نگه دارید و با فشار کل کف پا دوباره صاف بایستید. حرکت را آرام و بدون قوس‌دادن کمر انجام دهید.",
        ExerciseType.ROMANIAN_DEADLIFT to
            "ددلیفت رومانیایی. زانوها کمی نرم، کمر و گردن بلند، وزنه نزدیک بدن. لگن را آهسته عقب ببرید و بدون قفل‌کردن زانو دوباره صاف بایستید.",
        ExerciseType.HIP_THRUST to
            "هیپ تراست. با فشار کل کف پا لگن را بالا ببرید، زانوها را روی مسیر مچ نگه دارید، بالای حرکت کمی مکث کنید و بدون قوس‌دادن کمر آرام پایین بیایید.",
        ExerciseType.BENCH_PRESS to
            "پرس سینه با هالتر. هالتر را آرام تا عمق کنترل‌شده سینه پایین بیاورید، مچ‌ها را هم‌سطح نگه دارید و بدون ضربه پرس کنید.",
        ExerciseType.INCLINE_DUMBBELL_PRESS to
            "پرس دمبل شیب‌دار. دمبل‌ها را آرام پایین بیاورید، مچ‌ها را هم‌سطح و آرنج‌ها را کنترل کنید، سپس بدون ضربه هم‌زمان پرس کنید.",
        ExerciseType.DUMBBELL_FLY to
            "فلای دمبل. دست‌ها را با آرنج نرم آرام باز کنید، کشش شانه را مجبور نکنید، سپس دو دمبل را بدون برخورد دوباره نزدیک کنید.",
        ExerciseType.TRICEP_PUSHDOWN to
            "پشت‌بازو سیم‌کش. بازوی بالایی را نزدیک دنده‌ها ثابت کنید، مچ را زیر آرنج نگه دارید و دسته را بدون تاب‌دادن تنه به پایین فشار دهید؛ سپس آرنج را آرام خم کنید و بدون قفل تهاجمی برگردید.",
        ExerciseType.DIPS to
            "دیپ. بین تکیه‌گاه پایدار با کنترل پایین بروید و بدون تاب‌دادن پرس کنید. شانه‌ها را جلو نیندازید و به عمق راحت برگردید.",
        ExerciseType.DUMBBELL_ROW to
            "پارویی دمبل. از خم ثابت لگن، آرنج را به سمت دنده‌ها بکشید و دمبل را آهسته پایین بیاورید. تنه را نچرخانید.",
        ExerciseType.PULL_UP to
            "بارفیکس. آرنج‌ها را به پایین بکشید، سر را بدون کشیدن گردن به سطح دست‌ها نزدیک کنید و آهسته به آویزان برگردید.",
        ExerciseType.FACE_PULL to
            "فیس‌پول. آرنج‌ها را باز کن، دست‌ها را به سمت صورت بکش و بدون عقب‌دادن تنه آهسته برگردان.",
        ExerciseType.HAMMER_CURL to
            "جلو بازو چکشی. با گرفتن خنثی و دست‌های نزدیک بدن جلو بازو بزنید و بدن را تاب ندهید. گرفتن خنثی را ثابت نگه دارید؛ دوربین فقط مسیر دست را بررسی می‌کند.",
        ExerciseType.BENT_OVER_ROW to
            "پارویی خم. از لگن خم بمانید، کمر و گردن را در امتداد بدن نگه دارید، آرنج را به سمت دنده‌ها بکشید و مسیر برگشت را آرام کنترل کنید؛ وزن با دست ثبت می‌شود.",
        ExerciseType.FRONT_RAISE to
            "نشر جلو. آرنج‌ها را کمی نرم نگه دارید، هر دو دست را از جلو تا ارتفاع شانه بالا ببرید، مسیر مچ را کنترل کنید و تنه را ثابت نگه دارید. وزن دستی ثبت می‌شود.",
        ExerciseType.CRUNCH to
            "کرانچ. دنده‌ها را با کنترل به سمت لگن جمع کنید، چانه را راحت و لگن را روی سطح نگه دارید، سپس شانه‌ها را کامل برگردانید."
    )

    /**
     * CUSTOM is excluded. Every other type yields an "intro_" cue and then a "benefit_" cue, both
     * keyed by its `stableId`. `cuesForRoutine` filters on exactly these id prefixes, so the two
     * must stay in sync.
     */
    private val guidedPracticeCues = ExerciseType.entries
        .filter { it != ExerciseType.CUSTOM }
        .flatMap { type ->
            listOf(
                Cue("intro_${type.stableId}", Category.GUIDED_PRACTICE, exerciseInstruction(type)),
                Cue("benefit_${type.stableId}", Category.GUIDED_PRACTICE, exerciseBenefit(type))
            )
        }

    /**
     * Fixed ids rep_1 through rep_30, all built with Persian text.
     */
    private val repCountCues = (1..30).map { rep ->
        Cue("rep_$rep", Category.REP_COUNT, repCountText(rep))
    }

    /**
     * Fixed ids set_1 through set_25. They share the REP_COUNT category with rep cues.
     */
    private val setCountCues = (1..25).map { set ->
        Cue("set_$set", Category.REP_COUNT, setCountText(set))
    }

    /**
     * Every list except the camera coach prompts.
     */
    private val preloadableCues = workoutCues + guidedPracticeCues + repCountCues + setCountCues + formAlertCues

    /**
     * `distinctBy` keeps the first cue seen for an id, so on a clash the preloadable cue wins over
     * a camera coach cue.
     */
    val all = (preloadableCues + cameraCoachCues).distinctBy { it.id }

    /**
     * This is an ordered list of the workout cue texts, while the next line holds the same texts
     * as a set for membership checks.
     */
    val workoutStartupCues = workoutCues.map { it.text }
    val importantFeedback = workoutCues.map { it.text }.toSet()

    /**
     * Delegates entirely to the catalog for every language, including Persian.
     */
    fun localizedText(cue: Cue, language: AppLanguage): String =
        CoachSpeechTextCatalog.forCue(cue, language)

    /**
     * Persian builds a short alert: a fixed opening phrase plus only the rule title. Other
     * languages use the same catalog call as `formAlertSpeechText`, so outside Persian the two
     * functions return identical text.
     */
    fun formAlertText(rule: FormRule, language: AppLanguage = AppLanguage.PERSIAN): String {
        if (language == AppLanguage.PERSIAN) {
            return "توقف کنید. ${rule.title}"
        }
        return CoachSpeechTextCatalog.formAlert(rule, language)
    }

    /**
     * The Persian result adds the rule's message after its title. This is the text used for the
     * FORM_ALERT cues above.
     */
    fun formAlertSpeechText(rule: FormRule, language: AppLanguage = AppLanguage.PERSIAN): String {
        if (language == AppLanguage.PERSIAN) {
            return "اصلاح فرم. ${rule.title}. ${rule.message}"
        }
        return CoachSpeechTextCatalog.formAlert(rule, language)
    }

    /**
     * Persian instructions are assembled from ExerciseEducationCatalog rather than a fixed string.
     * The result is the exercise title, then the numbered steps, then a tip taken from the first
     * education cue.
     */
    fun exerciseInstruction(exercise: ExerciseType, language: AppLanguage = AppLanguage.PERSIAN): String {
        if (language == AppLanguage.PERSIAN) {
            val education = ExerciseEducationCatalog.forExercise(exercise)
            // Steps are numbered from 1 and joined with single spaces. For example, steps ["a",
            // "b"] become "مرحلهٔ 1: a مرحلهٔ 2: b", and no steps gives an empty string.
            val steps = education.steps.mapIndexed { index, step -> "مرحلهٔ ${index + 1}: $step" }.joinToString(" ")
            // With no education cues the tip label is still spoken, followed by an empty string.
            return "راهنمای ${exercise.title}. $steps. " +
                "نکته: ${education.cues.firstOrNull() ?: ""}"
        }
        return CoachSpeechTextCatalog.exerciseInstruction(exercise, language)
    }

    fun exerciseBenefit(exercise: ExerciseType, language: AppLanguage = AppLanguage.PERSIAN): String {
        if (language == AppLanguage.PERSIAN) {
            // Any type not in `exerciseBenefits`, such as CUSTOM, gets this fallback instead of
            // null.
            return exerciseBenefits[exercise]
                ?: "این حرکت برای ثبت دستی طراحی شده و تعداد واقعی تکرار را خودتان وارد می‌کنید."
        }
        return CoachSpeechTextCatalog.exerciseBenefit(exercise, language)
    }

    /**
     * For Persian, the rep number is passed through `toPersianNumberWords` after a fixed prefix.
     * Other languages come from the catalog.
     */
    fun repCountText(rep: Int, language: AppLanguage = AppLanguage.PERSIAN): String {
        if (language == AppLanguage.PERSIAN) {
            return "تکرار ${rep.toPersianNumberWords()}"
        }
        return CoachSpeechTextCatalog.repCount(rep, language)
    }

    /**
     * Unlike its siblings, this has no Persian branch here and always asks the catalog.
     */
    fun setCountText(set: Int, language: AppLanguage = AppLanguage.PERSIAN): String =
        CoachSpeechTextCatalog.setCount(set, language)

    /**
     * Builds the cues a single routine can trigger. All workout cues, all form alerts and all 25
     * set counts are always included. Guided cues are added only for exercises in the routine, and
     * rep counts only up to the largest live-counted rep target. Camera coach cues are not
     * included.
     */
    fun cuesForRoutine(routine: List<RoutineItem>): List<Cue> {
        // Only exercises with `isLiveCounting` set are considered. With none, or with a maximum of
        // zero or less, the result is 0, and the range below yields no rep cues. Live items with
        // 12 and 20 reps give rep_1 to rep_20.
        val maxLiveReps = routine
            .filter { it.exercise.isLiveCounting }
            .maxOfOrNull { it.reps } ?: 0
        // Repeated exercises collapse to one entry, so their guided cues are matched once.
        val exercises = routine.map { it.exercise }.toSet()
        // Rep cues are rebuilt here rather than taken from `repCountCues`, so a target above 30,
        // such as 40, still yields rep_31 to rep_40. Concatenation order decides which cue
        // survives `distinctBy` for an id.
        return (workoutCues + formAlertCues +
            guidedPracticeCues.filter { cue ->
                exercises.any { exercise ->
                    cue.id == "intro_${exercise.stableId}" || cue.id == "benefit_${exercise.stableId}"
                }
            } +
            (1..maxLiveReps).map { rep ->
                Cue("rep_$rep", Category.REP_COUNT, repCountText(rep))
            } +
            setCountCues).distinctBy { it.id }
    }

    /**
     * All routines of the program are flattened into one list, so the rep range follows the
     * largest live target in any routine. The remaining guided cues and all camera coach cues are
     * appended after the routine-specific ones, and duplicates by id are dropped.
     */
    fun cuesForProgram(program: WeeklyProgram): List<Cue> =
        (cuesForRoutine(program.routines.values.flatten()) + guidedPracticeCues + cameraCoachCues)
            .distinctBy { it.id }
}
