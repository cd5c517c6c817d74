package com.torvalia.app.ui

import com.torvalia.app.data.AiAssistantProfileContext
import com.torvalia.app.data.AiAssistantRecentWorkout
import com.torvalia.app.data.AiAssistantRoutineDay
import com.torvalia.app.data.AiAssistantRoutineDraft
import com.torvalia.app.data.AiAssistantRoutineExercise
import com.torvalia.app.data.AiAssistantRoutineHistoryContext
import com.torvalia.app.data.AiWorkoutPlannerResponse
import com.torvalia.app.data.ProfileOnboardingDraft
import com.torvalia.app.domain.WorkoutDayClassifier
import com.torvalia.app.model.AvailableEquipment
import com.torvalia.app.model.CurrentTrainingStatus
import com.torvalia.app.model.DailyHealthCheckIn
import com.torvalia.app.model.DailyMood
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.FitnessGoal
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.NutritionTargets
import com.torvalia.app.model.PersonalHealthLog
import com.torvalia.app.model.ProfileGender
import com.torvalia.app.model.ProfileLimitation
import com.torvalia.app.model.RepRecord
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.TrainingExperience
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.assistantEquipmentNames
import com.torvalia.app.model.normalizeCustomEquipmentNames

import java.time.LocalDate
import java.util.Calendar

import org.json.JSONObject

/**
 * Each id must match a branch in parseProfileOnboardingAnswer and onboardingAnswerError, or every
 * answer to that question is rejected. The ranges given in the prompts must stay in line with the
 * checks in the parser.
 */
internal val PROFILE_ONBOARDING_QUESTIONS = listOf(
    ProfileOnboardingQuestion("displayName", "اول دوست دارید شما را با چه نامی صدا بزنیم؟"),
    ProfileOnboardingQuestion("gender", "جنسیت خود را انتخاب کنید: زن، مرد، غیر دودویی، یا ترجیح می‌دهم نگویم."),
    ProfileOnboardingQuestion("ageYears", "سن شما چند سال است؟ عددی بین ۱۳ تا ۱۰۰ وارد کنید؛ مثال: ۲۸"),
    ProfileOnboardingQuestion("heightCm", "قد شما چند سانتی‌متر است؟ مثال: ۱۷۵"),
    ProfileOnboardingQuestion("weightKg", "وزن فعلی شما چند کیلوگرم است؟ مثال: ۷۲"),
    ProfileOnboardingQuestion("bodyFatPercentage", "درصد چربی بدن خود را می‌دانید؟ عدد تقریبی بین ۲ تا ۷۰ وارد کنید؛ اگر نمی‌دانید «رد» را بزنید.", optional = true),
    ProfileOnboardingQuestion("goal", "هدف اصلی تمرین شما چیست؟ مثال: عضله‌سازی، کاهش وزن، قدرت، آمادگی عمومی یا تحرک."),
    ProfileOnboardingQuestion("secondaryGoal", "هدف ورزشی دوم شما چیست؟ مثلاً قدرت، عضله‌سازی، کاهش وزن یا آمادگی قلبی؛ اگر ندارید «رد» را بزنید.", optional = true),
    ProfileOnboardingQuestion("experience", "سطح تجربهٔ تمرینی شما چیست؟ تازه‌کار، متوسط، پیشرفته یا حرفه‌ای؟"),
    ProfileOnboardingQuestion("currentTrainingStatus", "سابقهٔ فعلی تمرین شما کدام است؟ تازه شروع کرده‌ام، مدتی تمرین کرده‌ام، یا بعد از وقفه برگشته‌ام."),
    ProfileOnboardingQuestion("sessionDurationMinutes", "مدت معمول هر جلسه تمرین چند دقیقه است؟ مثال: ۳۰، ۴۵ یا ۶۰"),
    ProfileOnboardingQuestion("trainingDays", "در کدام روزهای هفته تمرین می‌کنید؟ می‌توانید چند روز را با هم بنویسید."),
    ProfileOnboardingQuestion("equipment", "چه تجهیزاتی در اختیار دارید؟ مثال: باشگاه، دمبل، کش، یا بدون وسیله."),
    ProfileOnboardingQuestion("targetWeightKg", "اگر وزن هدف دارید، چند کیلوگرم است؟ در غیر این صورت «رد» را بزنید.", optional = true),
    ProfileOnboardingQuestion("structuredLimitations", "محدودیت ساختاریافته دارید؟ «درد»، «آسیب»، «محدودیت حرکتی» یا چند مورد را بنویسید؛ اگر ندارید «بدون محدودیت» را بزنید.", optional = true),
    ProfileOnboardingQuestion("optionalLimitations", "اگر توضیح آزاد دیگری درباره حرکت یا تمرین دارید بنویسید؛ اگر ندارید «ندارم» را بزنید.", optional = true),
)

// Today if it has a routine, otherwise the next day of the week that has one.
internal fun preferredStartupDay(program: WeeklyProgram): WorkoutDay {
    // Calendar numbers Sunday as 1 through Saturday as 7, so subtracting 2 with wrap puts Monday
    // at index 0 and Sunday at the last index. For example, Sunday gives (1 - 2 + 7) % 7 = 6. This
    // only holds while WorkoutDay.entries has seven entries starting from Monday.
    val today = WorkoutDay.entries.let { days ->
        days[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 2 + days.size) % days.size]
    }
    if (program.routineFor(today).isNotEmpty()) {
        return today
    }
    val totalDays = WorkoutDay.entries.size
    // The distance counts forward from today and wraps past the end of the week. With today at
    // index 5, a day at index 1 is (1 - 5 + 7) % 7 = 3 days away. A program with no routines falls
    // back to today.
    return program.routines.keys.minByOrNull { day ->
        (day.ordinal - today.ordinal + totalDays) % totalDays
    } ?: today
}

/**
 * The else branch covers Friday.
 */
internal fun currentFoodPlanDayId(): String = when (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK)) {
    java.util.Calendar.SATURDAY -> "saturday"
    java.util.Calendar.SUNDAY -> "sunday"
    java.util.Calendar.MONDAY -> "monday"
    java.util.Calendar.TUESDAY -> "tuesday"
    java.util.Calendar.WEDNESDAY -> "wednesday"
    java.util.Calendar.THURSDAY -> "thursday"
    else -> "friday"
}

internal fun currentWeekMoods(checkIns: List<DailyHealthCheckIn>): Map<WorkoutDay, DailyMood> {
    // Example: on a Wednesday, dayOfWeek.value is 3, so the offset is (3 + 1) % 7 = 4 and the week
    // starts on the previous Saturday. A Saturday gives offset 0.
    val today = LocalDate.now()
    // The Persian week starts on Saturday.
    val weekStart = today.minusDays(((today.dayOfWeek.value + 1) % 7).toLong())
    // Index i is mapped to weekStart plus i days, so persianWeekOrder must list days starting from
    // Saturday. When a date has several check-ins, the first in the list wins. Days with no
    // check-in or an unknown mood id are left out of the map.
    return WorkoutDayClassifier.persianWeekOrder.mapIndexedNotNull { index, day ->
        val epochDay = weekStart.plusDays(index.toLong()).toEpochDay()
        val mood = checkIns.firstOrNull { it.dateEpochDay == epochDay }
            ?.let { DailyMood.fromStableId(it.mood) }
        mood?.let { day to it }
    }.toMap()
}

internal fun FitnessProfile.toAssistantProfileContext(): AiAssistantProfileContext {
    // Enum names are lowercased and the id lists are sorted, so the same profile always produces
    // the same context.
    return AiAssistantProfileContext(
        goal = goal.name.lowercase(),
        experience = experience.name.lowercase(),
        currentTrainingStatus = currentTrainingStatus?.stableId,
        trainingDays = trainingDays.map { it.stableId }.sorted(),
        equipment = assistantEquipmentNames(this),
        targetWeightKg = targetWeightKg,
        ageYears = ageYears,
        bodyFatPercentage = bodyFatPercentage,
        sessionDurationMinutes = sessionDurationMinutes,
        secondaryGoal = secondaryGoal?.name?.lowercase(),
        structuredLimitations = structuredLimitations.map { it.stableId }.sorted(),
    )
}

private fun AiAssistantRoutineDraft.toWeeklyProgramOrNull(): WeeklyProgram? {
    // Any rule violation rejects the whole draft rather than dropping the bad part. The returns
    // inside the forEach and map lambdas are non-local, so they exit this function. The rules are
    // 1 to 7 days, no repeated day, 1 to 8 exercises per day, known ids, sets 1..10 and reps
    // 1..100.
    if (days.isEmpty() || days.size > WorkoutDay.entries.size) return null
    val routines = linkedMapOf<WorkoutDay, List<RoutineItem>>()
    days.forEach { day ->
        val workoutDay = WorkoutDay.fromId(day.dayId) ?: return null
        if (workoutDay in routines || day.exercises.isEmpty() || day.exercises.size > 8) return null
        routines[workoutDay] = day.exercises.map { exercise ->
            val exerciseType = ExerciseType.fromId(exercise.exerciseId) ?: return null
            if (exercise.sets !in 1..10 || exercise.reps !in 1..100) return null
            // Per-set rep targets are kept only when there is exactly one per set and each is in
            // 1..100. Otherwise they are dropped to an empty list without rejecting the exercise.
            val targets = exercise.repTargets
                .takeIf { it.size == exercise.sets && it.all { target -> target in 1..100 } }
                .orEmpty()
            RoutineItem(
                exercise = exerciseType,
                reps = exercise.reps,
                sets = exercise.sets,
                setRepTargets = targets,
            )
        }
    }
    return WeeklyProgram(routines)
}

private fun AiWorkoutPlannerResponse.toWeeklyProgramOrNull(): WeeklyProgram? {
    // These are the same validation rules as the draft conversion, applied to a planner response.
    if (days.isEmpty() || days.size > WorkoutDay.entries.size) return null
    val routines = linkedMapOf<WorkoutDay, List<RoutineItem>>()
    days.forEach { day ->
        val workoutDay = WorkoutDay.fromId(day.dayId) ?: return null
        if (workoutDay in routines || day.exercises.isEmpty() || day.exercises.size > 8) return null
        routines[workoutDay] = day.exercises.map { exercise ->
            val exerciseType = ExerciseType.fromId(exercise.exerciseId) ?: return null
            if (exercise.sets !in 1..10 || exercise.reps !in 1..100) return null
            val targets = exercise.repTargets
                .takeIf { it.size == exercise.sets && it.all { target -> target in 1..100 } }
                .orEmpty()
            RoutineItem(
                exercise = exerciseType,
                reps = exercise.reps,
                sets = exercise.sets,
                setRepTargets = targets,
            )
        }
    }
    return WeeklyProgram(routines)
}

internal fun GymUiState.toAssistantRoutineHistoryContext(): AiAssistantRoutineHistoryContext {
    // Days are sent in ordinal order and each routine is capped at 8 exercises, matching the limit
    // the converters accept back. Only the 5 most recent workouts are included.
    return AiAssistantRoutineHistoryContext(
        selectedDayId = selectedDay.stableId,
        days = program.routines.entries
            .sortedBy { (day, _) -> day.ordinal }
            .map { (day, routine) ->
                AiAssistantRoutineDay(
                    dayId = day.stableId,
                    exercises = routine.take(8).map { item ->
                        AiAssistantRoutineExercise(
                            exerciseId = item.exercise.stableId,
                            sets = item.sets,
                            reps = item.reps,
                            setRepTargets = item.setRepTargets,
                        )
                    },
                )
            },
        recentWorkouts = history
            .sortedByDescending { it.completedAtEpochMs }
            .take(5)
            .map { entry ->
                AiAssistantRecentWorkout(
                    dayId = entry.workoutDay.stableId,
                    completedAtEpochMs = entry.completedAtEpochMs,
                    finishedSetCount = entry.sets.maxOfOrNull { it.setNumber } ?: 0,
                    plannedSetCount = entry.sets.size,
                    completedRepCount = entry.sets.sumOf { it.completedReps },
                    isCompletedWorkout = entry.isCompleted,
                )
            },
    )
}

// Unifies Arabic letter forms and digits with their Persian/ASCII equivalents.
private fun normalizeProfileOnboardingText(value: String): String =
    value.trim()
        .map { char ->
            when (char) {
                'ي' -> 'ی'
                'ك' -> 'ک'
                '\u200c' -> ' '
                in '۰'..'۹' -> '0' + (char - '۰')
                in '٠'..'٩' -> '0' + (char - '٠')
                else -> char
            }
        }
        .joinToString("")
        .replace(Regex("\\s+"), " ")
        .trim()

/**
 * Only the first number in the answer is used, and a comma is accepted as the decimal point. For
 * example, "حدود 72,5 کیلو" gives 72.5. Persian and Arabic digits work because of the earlier
 * normalisation.
 */
private fun parseProfileOnboardingNumber(value: String): Double? =
    Regex("""\d+(?:[.,]\d+)?""")
        .find(normalizeProfileOnboardingText(value))
        ?.value
        ?.replace(',', '.')
        ?.toDoubleOrNull()

/**
 * The answer is compared as a whole after normalisation and lowercasing, so a skip word inside a
 * longer sentence does not count as a skip.
 */
private fun isProfileOnboardingSkip(value: String): Boolean =
    normalizeProfileOnboardingText(value).lowercase() in setOf("", "رد", "رد شد", "skip", "ندارم", "ندارد", "خیر", "نه", "none", "no")

/**
 * Order matters because "female" contains "male", so the female check must run first. "prefer" and
 * "non" are also checked before either of them. The Persian words for woman and man must match the
 * whole answer.
 */
private fun parseProfileOnboardingGender(value: String): ProfileGender? {
    val text = normalizeProfileOnboardingText(value).lowercase()
    return when {
        text.contains("ترجیح") || text.contains("نمی گویم") || text.contains("prefer") -> ProfileGender.PREFER_NOT_TO_SAY
        text.contains("غیر") || text.contains("non") -> ProfileGender.NON_BINARY
        text == "زن" || text.contains("female") -> ProfileGender.FEMALE
        text == "مرد" || text.contains("male") -> ProfileGender.MALE
        else -> null
    }
}

/**
 * The first matching keyword wins, so an answer that names several goals takes the earliest
 * branch. Unmatched text falls back to an exact match on the enum name or label.
 */
private fun parseProfileOnboardingGoal(value: String): FitnessGoal? {
    val text = normalizeProfileOnboardingText(value).lowercase()
    return when {
        text.contains("عضل") || text.contains("حجم") || text.contains("muscle") -> FitnessGoal.MUSCLE_GAIN
        text.contains("افزایش وزن") || text.contains("چاق") || text.contains("weight gain") -> FitnessGoal.WEIGHT_GAIN
        text.contains("قدرت") || text.contains("strength") -> FitnessGoal.STRENGTH
        text.contains("کاهش وزن") || text.contains("لاغر") || text.contains("weight loss") -> FitnessGoal.WEIGHT_LOSS
        text.contains("تحرک") || text.contains("انعطاف") || text.contains("mobility") -> FitnessGoal.MOBILITY
        text.contains("آمادگی") || text.contains("تناسب") || text.contains("قلبی") ||
            text.contains("کاردیو") || text.contains("cardio") || text.contains("fitness") -> FitnessGoal.FITNESS
        else -> FitnessGoal.entries.firstOrNull { text == it.name.lowercase() || text == it.label.lowercase() }
    }
}

private fun parseProfileOnboardingExperience(value: String): TrainingExperience? {
    val text = normalizeProfileOnboardingText(value).lowercase()
    // The first match wins. Answers about returning after a break are mapped to INTERMEDIATE.
    // "pro" is a substring test, so it catches any answer containing it that earlier branches
    // missed.
    return when {
        text.contains("تازه") || text.contains("مبتدی") || text.contains("beginner") -> TrainingExperience.BEGINNER
        text.contains("مدتی") || text.contains("متوسط") || text.contains("intermediate") -> TrainingExperience.INTERMEDIATE
        text.contains("پیشرفته") || text.contains("advanced") -> TrainingExperience.ADVANCED
        text.contains("وقفه") || text.contains("برگشته") -> TrainingExperience.INTERMEDIATE
        text.contains("حرفه") || text.contains("pro") -> TrainingExperience.PRO
        else -> TrainingExperience.entries.firstOrNull { text == it.name.lowercase() || text == it.label.lowercase() }
    }
}

private fun parseProfileOnboardingTrainingStatus(value: String): CurrentTrainingStatus? {
    val text = normalizeProfileOnboardingText(value).lowercase()
    // The returning-after-a-break keywords are checked first, so an answer mentioning both a break
    // and starting is treated as returning.
    return when {
        text.contains("وقفه") || text.contains("برگشته") || text.contains("break") || text.contains("return") -> CurrentTrainingStatus.RETURNING_AFTER_BREAK
        text.contains("تازه") || text.contains("شروع") || text.contains("begin") -> CurrentTrainingStatus.STARTING
        text.contains("مدتی") || text.contains("regular") || text.contains("currently") -> CurrentTrainingStatus.TRAINING_REGULARLY
        else -> CurrentTrainingStatus.entries.firstOrNull { text == it.stableId || text == it.label.lowercase() }
    }
}

private fun parseProfileOnboardingStructuredLimitations(value: String): Set<ProfileLimitation>? {
    val text = normalizeProfileOnboardingText(value).lowercase()
    // An empty set means the user has no limitations. Null means nothing was recognised, and the
    // answer is rejected. Several limitations can be combined in one answer.
    if (isProfileOnboardingSkip(text) || text.contains("بدون محدودیت") || text.contains("no limitation")) return emptySet()
    val parsed = buildSet {
        if (text.contains("درد") || text.contains("pain")) add(ProfileLimitation.PAIN)
        if (text.contains("آسیب") || text.contains("مصدوم") || text.contains("injur")) add(ProfileLimitation.INJURY)
        if (text.contains("محدودیت حرکتی") || text.contains("حرکتی") || text.contains("mobility")) add(ProfileLimitation.MOBILITY_RESTRICTION)
    }
    return parsed.takeIf { it.isNotEmpty() }
}

private fun parseProfileOnboardingDays(value: String): Set<WorkoutDay> {
    val text = normalizeProfileOnboardingText(value).lowercase()
    // Removing spaces lets a day name match whether or not it is written with a space inside.
    // Zero-width non-joiners were already turned into spaces during normalisation.
    val compact = text.replace(" ", "")
    val tokens = text.split(Regex("[،,؛;\\s]+")).filter(String::isNotBlank)
    val parsed = WorkoutDay.entries.filter { day ->
        val title = day.title.replace(" ", "")
        day.stableId in tokens || title in tokens || compact.contains(day.stableId) || compact.contains(title)
    }.toMutableSet()
    // "شنبه" is part of the other Persian day names, so Saturday is kept only when named on its own.
    if ("شنبه" in tokens || "saturday" in tokens) return parsed
    if (parsed.any { it != WorkoutDay.SATURDAY }) parsed.remove(WorkoutDay.SATURDAY)
    return parsed
}

private fun parseProfileOnboardingEquipment(value: String): Pair<Set<AvailableEquipment>, List<String>>? {
    val text = normalizeProfileOnboardingText(value).lowercase()
    if (text.isBlank()) return null
    // Gym access overrides any other items named in the same answer.
    if (text.contains("باشگاه") || text.contains("gym") || text.contains("همه تجهیزات")) {
        return setOf(AvailableEquipment.GYM) to emptyList()
    }
    if (text.contains("بدون وسیله") || text.contains("هیچ وسیله") || text == "بدون" || text == "none") {
        return emptySet<AvailableEquipment>() to emptyList()
    }
    val keywordEquipment = mapOf(
        AvailableEquipment.DUMBBELLS to listOf("دمبل", "dumbbell"),
        AvailableEquipment.BARBELL to listOf("هالتر", "barbell"),
        AvailableEquipment.EZ_BAR to listOf("میله ez", "ez bar"),
        AvailableEquipment.KETTLEBELL to listOf("کتل", "kettlebell"),
        AvailableEquipment.CABLE_MACHINE to listOf("سیم کش", "سیمکش", "cable"),
        AvailableEquipment.SMITH_MACHINE to listOf("اسمیت", "smith"),
        AvailableEquipment.POWER_RACK to listOf("پاور رک", "power rack"),
        AvailableEquipment.LANDMINE to listOf("لندماین", "landmine"),
        AvailableEquipment.RESISTANCE_BAND to listOf("کش", "band"),
        AvailableEquipment.SUSPENSION_TRAINER to listOf("تعلیقی", "trx"),
        AvailableEquipment.DIP_STATION to listOf("دیپ", "dip station"),
        AvailableEquipment.BENCH_OR_MACHINE to listOf("نیمکت", "دستگاه", "bench"),
        AvailableEquipment.PULL_UP_BAR to listOf("بارفیکس", "pull up"),
        AvailableEquipment.ANKLE_WEIGHTS to listOf("وزنه مچ", "ankle weight"),
        AvailableEquipment.LEG_PRESS to listOf("پرس پا", "leg press"),
        AvailableEquipment.HACK_SQUAT to listOf("هاک", "hack squat"),
        AvailableEquipment.PEC_DECK to listOf("پک دک", "pec deck"),
        AvailableEquipment.LAT_PULLDOWN to listOf("لت", "lat pulldown"),
        AvailableEquipment.ROW_MACHINE to listOf("روئینگ", "rowing"),
    )
    // All matching keywords are combined into one set. If none match, the whole normalised answer
    // becomes a single user-defined equipment label. A blank result is rejected.
    keywordEquipment.mapNotNull { (equipment, keywords) ->
        equipment.takeIf { keywords.any(text::contains) }
    }.takeIf { it.isNotEmpty() }?.let { return it.toSet() to emptyList() }
    val labels = normalizeCustomEquipmentNames(listOf(text)).takeIf { it.isNotEmpty() } ?: return null
    return setOf(AvailableEquipment.USER_DEFINED) to labels
}

private fun parseProfileOnboardingAnswer(
    questionId: String,
    rawAnswer: String,
    current: ProfileOnboardingDraft,
): ProfileOnboardingDraft? {
    // A null result means the answer was rejected, and onboardingAnswerError supplies the message.
    // An unknown question id is also rejected. Age and session length must be whole numbers, so
    // 28.5 fails, while height and weights accept fractions.
    val answer = normalizeProfileOnboardingText(rawAnswer)
    return when (questionId) {
        "displayName" -> answer.takeIf { it.length in 2..80 }?.let { current.copy(displayName = it) }
        "gender" -> parseProfileOnboardingGender(answer)?.let { current.copy(gender = it) }
        "ageYears" -> parseProfileOnboardingNumber(answer)
            ?.takeIf { it % 1 == 0.0 && it in 13.0..100.0 }
            ?.let { current.copy(ageYears = it.toInt()) }
        "heightCm" -> parseProfileOnboardingNumber(answer)?.takeIf { it in 80.0..250.0 }?.let { current.copy(heightCm = it) }
        "weightKg" -> parseProfileOnboardingNumber(answer)?.takeIf { it in 20.0..400.0 }?.let { current.copy(weightKg = it) }
        "bodyFatPercentage" -> if (isProfileOnboardingSkip(answer)) {
            // For optional questions, a skip word clears any earlier value instead of keeping it.
            current.copy(bodyFatPercentage = null)
        } else {
            parseProfileOnboardingNumber(answer)?.takeIf { it in 2.0..70.0 }?.let { current.copy(bodyFatPercentage = it) }
        }
        "goal" -> parseProfileOnboardingGoal(answer)?.let { current.copy(goal = it) }
        "secondaryGoal" -> when {
            isProfileOnboardingSkip(answer) -> current.copy(secondaryGoal = null)
            else -> parseProfileOnboardingGoal(answer)?.let { current.copy(secondaryGoal = it) }
        }
        "experience" -> parseProfileOnboardingExperience(answer)?.let { current.copy(experience = it) }
        "currentTrainingStatus" -> parseProfileOnboardingTrainingStatus(answer)?.let { current.copy(currentTrainingStatus = it) }
        "sessionDurationMinutes" -> parseProfileOnboardingNumber(answer)
            ?.takeIf { it % 1 == 0.0 && it in 10.0..240.0 }
            ?.let { current.copy(sessionDurationMinutes = it.toInt()) }
        "trainingDays" -> parseProfileOnboardingDays(answer).takeIf { it.isNotEmpty() }?.let { current.copy(trainingDays = it) }
        "equipment" -> parseProfileOnboardingEquipment(answer)?.let { (equipment, custom) ->
            current.copy(availableEquipment = equipment, customEquipmentNames = custom)
        }
        "targetWeightKg" -> when {
            isProfileOnboardingSkip(answer) -> current.copy(targetWeightKg = null)
            else -> parseProfileOnboardingNumber(answer)?.takeIf { it in 20.0..400.0 }?.let { current.copy(targetWeightKg = it) }
        }
        "structuredLimitations" -> parseProfileOnboardingStructuredLimitations(answer)?.let { current.copy(structuredLimitations = it) }
        "optionalLimitations" -> when {
            isProfileOnboardingSkip(answer) -> current.copy(optionalLimitations = null)
            // The 240-character limit is measured after normalisation, so collapsed whitespace
            // does not count.
            answer.length > 240 -> null
            else -> current.copy(optionalLimitations = answer)
        }
        else -> null
    }
}

private fun onboardingAnswerError(questionId: String): String = when (questionId) {
    "displayName" -> "نام باید حداقل دو نویسه داشته باشد."
    "gender" -> "لطفاً یکی از گزینه‌های زن، مرد، غیر دودویی یا ترجیح می‌دهم نگویم را بنویسید."
    "ageYears" -> "سن را به‌صورت عدد صحیح بین ۱۳ تا ۱۰۰ وارد کنید."
    "heightCm" -> "قد را به سانتی‌متر و بین ۸۰ تا ۲۵۰ وارد کنید."
    "weightKg" -> "وزن را به کیلوگرم و بین ۲۰ تا ۴۰۰ وارد کنید."
    "bodyFatPercentage" -> "درصد چربی را بین ۲ تا ۷۰ وارد کنید یا «رد» را بزنید."
    "goal" -> "لطفاً هدفی مثل عضله‌سازی، کاهش وزن، قدرت، آمادگی عمومی یا تحرک وارد کنید."
    "secondaryGoal" -> "هدف دوم را وارد کنید یا «رد» را بزنید."
    "experience" -> "لطفاً سطح تازه‌کار، متوسط، پیشرفته یا حرفه‌ای را وارد کنید."
    "currentTrainingStatus" -> "لطفاً بنویسید تازه شروع کرده‌ام، مدتی تمرین کرده‌ام، یا بعد از وقفه برگشته‌ام."
    "sessionDurationMinutes" -> "مدت جلسه را به‌صورت عدد صحیح بین ۱۰ تا ۲۴۰ دقیقه وارد کنید."
    "trainingDays" -> "حداقل یک روز معتبر هفته را وارد کنید؛ مثال: شنبه و دوشنبه."
    "equipment" -> "تجهیزات را وارد کنید یا «بدون وسیله» بنویسید."
    "targetWeightKg" -> "وزن هدف را بین ۲۰ تا ۴۰۰ کیلوگرم وارد کنید یا «رد» را بزنید."
    "structuredLimitations" -> "«بدون محدودیت»، «درد»، «آسیب» یا «محدودیت حرکتی» را وارد کنید."
    "optionalLimitations" -> "این توضیح اختیاری است؛ «ندارم» را بزنید یا حداکثر ۲۴۰ نویسه بنویسید."
    else -> "پاسخ قابل قبول نیست."
}

/**
 * Example: ("monday", 2, "  Bench   Press ") gives "monday:2:bench press". The index keeps the
 * same exercise listed twice on one day under separate keys.
 */
fun workoutPlannerExerciseKey(dayId: String, exerciseIndex: Int, exerciseName: String): String =
    "$dayId:$exerciseIndex:${exerciseName.trim().lowercase().replace(Regex("\\s+"), " ")}"

internal fun workoutPlannerWelcomeMessage(): WorkoutPlannerChatMessage = WorkoutPlannerChatMessage(
    role = WorkoutPlannerChatRole.ASSISTANT,
    kind = "questions",
    text = "من برنامه‌ریز مستقل تمرین هستم. شرایط، هدف، روزهای تمرین، وسایل و سابقهٔ اخیر شما را از پروفایل و برنامهٔ فعلی می‌خوانم و اگر چیزی کم باشد چند سؤال کوتاه می‌پرسم. بعد برنامه را اینجا نشان می‌دهم؛ تا وقتی خودتان تأیید نکنید چیزی در برنامه ذخیره نمی‌شود. از هدف یا تغییر موردنظرتان شروع کنید.",
)

internal fun foodPlannerWelcomeMessage(): FoodPlannerChatMessage = FoodPlannerChatMessage(
    role = FoodPlannerChatRole.ASSISTANT,
    kind = "questions",
    text = "من برنامه‌ریز مستقل غذا هستم. می‌توانم برنامه فعلی را با سلیقه و شرایط شما تغییر بدهم یا برای هفت روز آینده برنامه تازه بسازم. اطلاعات پروفایل، برنامه فعلی، ثبت‌های غذایی و هدف‌های ثبت‌شده را در نظر می‌گیرم و اگر چیزی کم باشد چند سؤال کوتاه می‌پرسم. تا وقتی خودتان تأیید نکنید چیزی ذخیره نمی‌شود. از تغییر یا هدف جدیدتان شروع کنید.",
)

/**
 * Every record gets the same weight, and passing null clears it.
 */
internal fun List<RepRecord>.withSetWeight(weightKg: Double?): List<RepRecord> =
    map { it.copy(weightKg = weightKg) }

/**
 * Every target field is always written, so a missing value shows up as null instead of the key
 * being absent.
 */
internal fun NutritionTargets.toFoodPlannerJson(): JSONObject =
    JSONObject()
        .putNullablePlanning("caloriesKcal", caloriesKcal)
        .putNullablePlanning("caloriesMinKcal", caloriesMinKcal)
        .putNullablePlanning("caloriesMaxKcal", caloriesMaxKcal)
        .putNullablePlanning("proteinGrams", proteinGrams)
        .putNullablePlanning("proteinMinGrams", proteinMinGrams)
        .putNullablePlanning("proteinMaxGrams", proteinMaxGrams)
        .putNullablePlanning("carbohydratesGrams", carbohydratesGrams)
        .putNullablePlanning("carbohydratesMinGrams", carbohydratesMinGrams)
        .putNullablePlanning("carbohydratesMaxGrams", carbohydratesMaxGrams)
        .putNullablePlanning("fatGrams", fatGrams)
        .putNullablePlanning("fatMinGrams", fatMinGrams)
        .putNullablePlanning("fatMaxGrams", fatMaxGrams)
        .putNullablePlanning("waterMilliliters", waterMilliliters)
        .putNullablePlanning("waterMinMilliliters", waterMinMilliliters)
        .putNullablePlanning("waterMaxMilliliters", waterMaxMilliliters)

/**
 * org.json removes a key when it is put with a null value. JSONObject.NULL keeps the key present
 * as an explicit JSON null.
 */
internal fun JSONObject.putNullablePlanning(name: String, value: Any?): JSONObject =
    put(name, value ?: JSONObject.NULL)

/**
 * Navigating to the current screen is a no-op, so the back stack never gains a duplicate of the
 * screen already shown.
 */
internal fun GymUiState.navigateTo(destination: AppScreen): GymUiState =
    if (screen == destination) this else copy(
        screen = destination,
        navigationStack = navigationStack + screen,
    )

fun GymUiState.visiblePersonalHealth(): PersonalHealthLog =
    if (personalHealthReadFailed || personalHealthOwnerId == null || personalHealthOwnerId != accountAuth.account?.id) {
        PersonalHealthLog()
    } else {
        personalHealth
    }

/**
 * A blank or whitespace-only exception message is replaced by the fallback.
 */
internal fun Throwable.userVisibleAiMessage(fallback: String): String =
    message?.trim()?.takeIf { it.isNotEmpty() } ?: fallback

internal fun GymUiState.popNavigationState(): GymUiState {
    // With an empty back stack this falls back to TODAY, and dropLast on an empty list stays
    // empty. The selections are cleared so the previous screen does not reopen a detail view.
    val previous = navigationStack.lastOrNull() ?: AppScreen.TODAY
    return copy(
        screen = previous,
        selectedExercise = null,
        selectedHistoryEntry = null,
        navigationStack = navigationStack.dropLast(1),
    )
}
