/*
 * Holds a fixed, in-memory catalog of workout plans and looks one up by its string id. Each plan
 * pairs Persian display text (title, description, difficulty) with a WeeklyProgram that maps some
 * WorkoutDay values to a list of RoutineItem entries. The list is built once, when the object is
 * first used. The first three plans call the FreeWorkoutPlan constructor and routine() directly.
 * The rest go through freePlan() and program(), which end in the same routine() call, so every
 * item in every plan gets the same set count. Nothing reassigns the list after it is built, and
 * find() only reads it.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WorkoutDay

/**
 * A Kotlin object, so the catalog exists once per process and is created on first access. Its only
 * state is `all`. The private helpers below read no property, which is why `all` can call them
 * while it is still being initialized. If a helper ever needs another property of this object,
 * declare that property above `all`. Kotlin initializes object properties in declaration order, so
 * a property declared later would still hold null or zero while the plans are being built.
 */
object FreeWorkoutPlans {
    /**
     * Contains 20 plans with distinct ids. Sessions per week range from two (beginner_two_day,
     * hinge_core_balance, weekend_warrior) to five (five_day_movement). Days a plan does not list
     * have no key in its map. Difficulty is free text, not an enum, and five distinct strings
     * appear, so any filter or grouping on it must match the exact text, including the spaces in
     * the compound levels. In the first three plans, mapOf keeps the last value if a day is
     * repeated, and no error is raised.
     */
    val all: List<FreeWorkoutPlan> = listOf(
        FreeWorkoutPlan(
            id = "starter_3_day",
            title = "شروع سه‌روزه",
            description = "تمرین متعادل برای شروع آرام در خانه، با یک روز استراحت بین جلسات.",
            difficulty = "مقدماتی",
            program = WeeklyProgram(
                routines = mapOf(
                    WorkoutDay.MONDAY to routine(
                        ExerciseType.SQUAT to 8,
                        ExerciseType.INCLINE_PUSH_UP to 8,
                        ExerciseType.GLUTE_BRIDGE to 10
                    ),
                    WorkoutDay.WEDNESDAY to routine(
                        ExerciseType.REVERSE_LUNGE to 8,
                        ExerciseType.PUSH_UP to 6,
                        ExerciseType.CALF_RAISE to 12
                    ),
                    WorkoutDay.FRIDAY to routine(
                        ExerciseType.SUMO_SQUAT to 8,
                        ExerciseType.INCLINE_PUSH_UP to 8,
                        ExerciseType.JUMPING_JACK to 12
                    )
                )
            )
        ),
        FreeWorkoutPlan(
            id = "home_strength_4_day",
            title = "قدرت در خانه",
            description = "چهار جلسه کوتاه برای تقویت پاها، بالاتنه و میان‌تنه با وزن بدن.",
            difficulty = "مقدماتی تا متوسط",
            program = WeeklyProgram(
                routines = mapOf(
                    WorkoutDay.MONDAY to routine(
                        ExerciseType.SQUAT to 8,
                        ExerciseType.GLUTE_BRIDGE to 10,
                        ExerciseType.CALF_RAISE to 12
                    ),
                    WorkoutDay.TUESDAY to routine(
                        ExerciseType.INCLINE_PUSH_UP to 8,
                        ExerciseType.SIT_UP to 8,
                        ExerciseType.JUMPING_JACK to 10
                    ),
                    WorkoutDay.THURSDAY to routine(
                        ExerciseType.REVERSE_LUNGE to 8,
                        ExerciseType.HIP_HINGE to 10,
                        ExerciseType.GLUTE_BRIDGE to 10
                    ),
                    WorkoutDay.SATURDAY to routine(
                        ExerciseType.PUSH_UP to 6,
                        ExerciseType.MOUNTAIN_CLIMBER to 10,
                        ExerciseType.CALF_RAISE to 12
                    )
                )
            )
        ),
        FreeWorkoutPlan(
            id = "conditioning_3_day",
            title = "تحرک و آمادگی",
            description = "جلسه‌های پویا برای بالا بردن تحرک و آمادگی عمومی؛ شدت را کنترل کنید.",
            difficulty = "متوسط",
            program = WeeklyProgram(
                routines = mapOf(
                    WorkoutDay.MONDAY to routine(
                        ExerciseType.JUMPING_JACK to 12,
                        ExerciseType.HIGH_KNEES to 12,
                        ExerciseType.SQUAT to 10
                    ),
                    WorkoutDay.WEDNESDAY to routine(
                        ExerciseType.REVERSE_LUNGE to 8,
                        ExerciseType.GLUTE_BRIDGE to 10,
                        ExerciseType.SIT_UP to 8
                    ),
                    WorkoutDay.FRIDAY to routine(
                        ExerciseType.MOUNTAIN_CLIMBER to 10,
                        ExerciseType.INCLINE_PUSH_UP to 8,
                        ExerciseType.JUMPING_JACK to 12
                    )
                )
            )
        ),

        freePlan(
            id = "full_body_4_day",
            title = "تمام‌بدن چهارروزه",
            description = "چهار جلسه متعادل برای پا، فشار بالاتنه و میان‌تنه؛ مناسب خانه.",
            difficulty = "مقدماتی تا متوسط",
            program = program(
                WorkoutDay.MONDAY to listOf(
                    ExerciseType.SQUAT to 10,
                    ExerciseType.PUSH_UP to 6,
                    ExerciseType.PLANK_HOLD to 20
                ),
                WorkoutDay.TUESDAY to listOf(
                    ExerciseType.REVERSE_LUNGE to 8,
                    ExerciseType.INCLINE_PUSH_UP to 10,
                    ExerciseType.GLUTE_BRIDGE to 12
                ),
                WorkoutDay.THURSDAY to listOf(
                    ExerciseType.SUMO_SQUAT to 10,
                    ExerciseType.MOUNTAIN_CLIMBER to 12,
                    ExerciseType.CALF_RAISE to 15
                ),
                WorkoutDay.SATURDAY to listOf(
                    ExerciseType.HIP_HINGE to 10,
                    ExerciseType.PUSH_UP to 6,
                    ExerciseType.SIT_UP to 8
                )
            )
        ),
        freePlan(
            id = "five_day_movement",
            title = "حرکت پنج‌روزه",
            description = "جلسه‌های کوتاه و قابل کنترل برای حفظ پیوستگی در پنج روز هفته.",
            difficulty = "مقدماتی",
            program = program(
                WorkoutDay.MONDAY to listOf(ExerciseType.SQUAT to 8, ExerciseType.GLUTE_BRIDGE to 12),
                WorkoutDay.TUESDAY to listOf(ExerciseType.INCLINE_PUSH_UP to 8, ExerciseType.PLANK_HOLD to 20),
                WorkoutDay.THURSDAY to listOf(ExerciseType.REVERSE_LUNGE to 8, ExerciseType.CALF_RAISE to 15),
                WorkoutDay.FRIDAY to listOf(ExerciseType.HIP_HINGE to 10, ExerciseType.CRUNCH to 10),
                WorkoutDay.SATURDAY to listOf(ExerciseType.JUMPING_JACK to 15, ExerciseType.HIGH_KNEES to 15)
            )
        ),
        freePlan(
            id = "lower_body_foundation",
            title = "پایه پایین‌تنه",
            description = "تمرکز بر اسکوات، لانج، باسن و ساق با استراحت کافی بین جلسات.",
            difficulty = "مقدماتی تا متوسط",
            program = program(
                WorkoutDay.MONDAY to listOf(ExerciseType.SQUAT to 10, ExerciseType.REVERSE_LUNGE to 8, ExerciseType.CALF_RAISE to 15),
                WorkoutDay.WEDNESDAY to listOf(ExerciseType.SUMO_SQUAT to 10, ExerciseType.GLUTE_BRIDGE to 12, ExerciseType.WALL_SIT to 20),
                WorkoutDay.FRIDAY to listOf(ExerciseType.STEP_UP to 8, ExerciseType.HIP_HINGE to 10, ExerciseType.GLUTE_BRIDGE to 12)
            )
        ),
        freePlan(
            id = "upper_body_bodyweight",
            title = "بالاتنه با وزن بدن",
            description = "فشار کنترل‌شده برای سینه، شانه و میان‌تنه با گزینه شیب‌دار برای شروع.",
            difficulty = "مقدماتی تا متوسط",
            program = program(
                WorkoutDay.MONDAY to listOf(ExerciseType.INCLINE_PUSH_UP to 10, ExerciseType.PLANK_HOLD to 20, ExerciseType.CRUNCH to 10),
                WorkoutDay.WEDNESDAY to listOf(ExerciseType.PUSH_UP to 6, ExerciseType.SIT_UP to 8, ExerciseType.MOUNTAIN_CLIMBER to 12),
                WorkoutDay.SATURDAY to listOf(ExerciseType.INCLINE_PUSH_UP to 12, ExerciseType.SHOULDER_PRESS to 8, ExerciseType.PLANK_HOLD to 25)
            )
        ),
        freePlan(
            id = "core_posture_3_day",
            title = "میان‌تنه و کنترل",
            description = "سه جلسه برای کنترل تنه، لگن و تنفس؛ با ریتم آرام و دامنه قابل مدیریت.",
            difficulty = "مقدماتی",
            program = program(
                WorkoutDay.TUESDAY to listOf(ExerciseType.PLANK_HOLD to 20, ExerciseType.GLUTE_BRIDGE to 12, ExerciseType.CRUNCH to 10),
                WorkoutDay.THURSDAY to listOf(ExerciseType.HIP_HINGE to 10, ExerciseType.SIT_UP to 8, ExerciseType.WALL_SIT to 20),
                WorkoutDay.SATURDAY to listOf(ExerciseType.MOUNTAIN_CLIMBER to 10, ExerciseType.PLANK_HOLD to 25, ExerciseType.GLUTE_BRIDGE to 12)
            )
        ),
        freePlan(
            id = "glute_focus_home",
            title = "تمرکز باسن در خانه",
            description = "برنامه سه‌روزه برای باسن و پا با ترکیب پل، هیپ‌هینج و حرکات تک‌پا.",
            difficulty = "متوسط",
            program = program(
                WorkoutDay.MONDAY to listOf(ExerciseType.GLUTE_BRIDGE to 15, ExerciseType.SQUAT to 10, ExerciseType.REVERSE_LUNGE to 8),
                WorkoutDay.WEDNESDAY to listOf(ExerciseType.HIP_THRUST to 12, ExerciseType.SUMO_SQUAT to 10, ExerciseType.CALF_RAISE to 15),
                WorkoutDay.FRIDAY to listOf(ExerciseType.STEP_UP to 8, ExerciseType.HIP_HINGE to 12, ExerciseType.GLUTE_BRIDGE to 15)
            )
        ),
        freePlan(
            id = "home_cardio_intervals",
            title = "کاردیو خانگی بدون وسیله",
            description = "تناوب‌های کوتاه با حرکات قابل شمارش؛ شدت را بر اساس توان خود تنظیم کنید.",
            difficulty = "متوسط",
            program = program(
                WorkoutDay.MONDAY to listOf(ExerciseType.JUMPING_JACK to 15, ExerciseType.HIGH_KNEES to 15, ExerciseType.SQUAT to 10),
                WorkoutDay.WEDNESDAY to listOf(ExerciseType.MOUNTAIN_CLIMBER to 15, ExerciseType.HIGH_KNEES to 12, ExerciseType.SQUAT to 10),
                WorkoutDay.FRIDAY to listOf(ExerciseType.JUMPING_JACK to 20, ExerciseType.REVERSE_LUNGE to 10, ExerciseType.MOUNTAIN_CLIMBER to 15),
                WorkoutDay.SUNDAY to listOf(ExerciseType.HIGH_KNEES to 20, ExerciseType.SUMO_SQUAT to 12, ExerciseType.JUMPING_JACK to 20)
            )
        ),
        freePlan(
            id = "beginner_two_day",
            title = "شروع آرام دو روزه",
            description = "کم‌حجم و ساده برای کسی که تازه می‌خواهد عادت تمرین را بسازد.",
            difficulty = "مقدماتی",
            program = program(
                WorkoutDay.WEDNESDAY to listOf(ExerciseType.SQUAT to 8, ExerciseType.INCLINE_PUSH_UP to 8, ExerciseType.GLUTE_BRIDGE to 10),
                WorkoutDay.SATURDAY to listOf(ExerciseType.REVERSE_LUNGE to 6, ExerciseType.HIP_HINGE to 8, ExerciseType.PLANK_HOLD to 15)
            )
        ),
        freePlan(
            id = "no_jump_home",
            title = "خانه بدون پرش",
            description = "تمرین‌های آرام‌تر بدون پرش برای فضای کوچک و کنترل بیشتر روی مفاصل.",
            difficulty = "مقدماتی",
            program = program(
                WorkoutDay.MONDAY to listOf(ExerciseType.SQUAT to 10, ExerciseType.WALL_SIT to 20, ExerciseType.CALF_RAISE to 15),
                WorkoutDay.WEDNESDAY to listOf(ExerciseType.INCLINE_PUSH_UP to 10, ExerciseType.GLUTE_BRIDGE to 12, ExerciseType.CRUNCH to 10),
                WorkoutDay.FRIDAY to listOf(ExerciseType.REVERSE_LUNGE to 8, ExerciseType.HIP_HINGE to 10, ExerciseType.PLANK_HOLD to 20)
            )
        ),
        freePlan(
            id = "squat_lunge_legs",
            title = "اسکوات و لانج",
            description = "تمرکز ساده روی الگوهای زانو‌محور، تعادل و قدرت پاها.",
            difficulty = "متوسط",
            program = program(
                WorkoutDay.MONDAY to listOf(ExerciseType.SQUAT to 12, ExerciseType.REVERSE_LUNGE to 10, ExerciseType.WALL_SIT to 25),
                WorkoutDay.THURSDAY to listOf(ExerciseType.SUMO_SQUAT to 12, ExerciseType.STEP_UP to 10, ExerciseType.CALF_RAISE to 18),
                WorkoutDay.SATURDAY to listOf(ExerciseType.SQUAT to 15, ExerciseType.REVERSE_LUNGE to 12, ExerciseType.GLUTE_BRIDGE to 15)
            )
        ),
        freePlan(
            id = "hinge_core_balance",
            title = "هینج و تعادل",
            description = "سه جلسه برای الگوی خم‌شدن از لگن، کنترل پشت و میان‌تنه.",
            difficulty = "متوسط",
            program = program(
                WorkoutDay.TUESDAY to listOf(ExerciseType.HIP_HINGE to 12, ExerciseType.PLANK_HOLD to 25, ExerciseType.GLUTE_BRIDGE to 12),
                WorkoutDay.FRIDAY to listOf(ExerciseType.GOOD_MORNING to 10, ExerciseType.CRUNCH to 12, ExerciseType.WALL_SIT to 25)
            )
        ),
        freePlan(
            id = "upper_lower_4_day",
            title = "بالاتنه و پایین‌تنه چهارروزه",
            description = "تقسیم روشن چهارروزه برای تمرین متعادل بدون نیاز به باشگاه.",
            difficulty = "متوسط",
            program = program(
                WorkoutDay.MONDAY to listOf(ExerciseType.PUSH_UP to 8, ExerciseType.SHOULDER_PRESS to 8, ExerciseType.PLANK_HOLD to 20),
                WorkoutDay.TUESDAY to listOf(ExerciseType.SQUAT to 10, ExerciseType.REVERSE_LUNGE to 8, ExerciseType.CALF_RAISE to 15),
                WorkoutDay.THURSDAY to listOf(ExerciseType.INCLINE_PUSH_UP to 10, ExerciseType.CRUNCH to 10, ExerciseType.MOUNTAIN_CLIMBER to 12),
                WorkoutDay.SATURDAY to listOf(ExerciseType.SUMO_SQUAT to 10, ExerciseType.HIP_HINGE to 10, ExerciseType.GLUTE_BRIDGE to 12)
            )
        ),
        freePlan(
            id = "athlete_conditioning",
            title = "آمادگی ورزشکاری",
            description = "ترکیبی از قدرت، میان‌تنه و حرکت‌های پویا برای افراد با تجربه بیشتر.",
            difficulty = "پیشرفته",
            program = program(
                WorkoutDay.MONDAY to listOf(ExerciseType.HIGH_KNEES to 16, ExerciseType.PUSH_UP to 10, ExerciseType.SQUAT to 15),
                WorkoutDay.WEDNESDAY to listOf(ExerciseType.MOUNTAIN_CLIMBER to 20, ExerciseType.REVERSE_LUNGE to 12, ExerciseType.PLANK_HOLD to 30),
                WorkoutDay.FRIDAY to listOf(ExerciseType.HIGH_KNEES to 20, ExerciseType.SUMO_SQUAT to 15, ExerciseType.SIT_UP to 12),
                WorkoutDay.SATURDAY to listOf(ExerciseType.JUMPING_JACK to 25, ExerciseType.INCLINE_PUSH_UP to 12, ExerciseType.GLUTE_BRIDGE to 15)
            )
        ),
        freePlan(
            id = "mobility_control",
            title = "تحرک و کنترل بدن",
            description = "ریتم آرام‌تر برای دامنه حرکتی، وضعیت بدن و کنترل مفاصل.",
            difficulty = "مقدماتی تا متوسط",
            program = program(
                WorkoutDay.MONDAY to listOf(ExerciseType.HIP_HINGE to 8, ExerciseType.SUMO_SQUAT to 8, ExerciseType.GLUTE_BRIDGE to 10),
                WorkoutDay.WEDNESDAY to listOf(ExerciseType.REVERSE_LUNGE to 6, ExerciseType.PLANK_HOLD to 15, ExerciseType.CALF_RAISE to 12),
                WorkoutDay.FRIDAY to listOf(ExerciseType.GOOD_MORNING to 8, ExerciseType.INCLINE_PUSH_UP to 8, ExerciseType.WALL_SIT to 15)
            )
        ),
        freePlan(
            id = "endurance_circuit",
            title = "استقامت چهارروزه",
            description = "جلسه‌های متنوع برای افزایش تحمل تمرینی با حجم قابل تنظیم.",
            difficulty = "متوسط",
            program = program(
                WorkoutDay.MONDAY to listOf(ExerciseType.SQUAT to 12, ExerciseType.PUSH_UP to 8, ExerciseType.HIGH_KNEES to 15),
                WorkoutDay.TUESDAY to listOf(ExerciseType.REVERSE_LUNGE to 10, ExerciseType.INCLINE_PUSH_UP to 10, ExerciseType.CRUNCH to 12),
                WorkoutDay.THURSDAY to listOf(ExerciseType.SUMO_SQUAT to 12, ExerciseType.MOUNTAIN_CLIMBER to 15, ExerciseType.PLANK_HOLD to 25),
                WorkoutDay.SATURDAY to listOf(ExerciseType.JUMPING_JACK to 20, ExerciseType.GLUTE_BRIDGE to 15, ExerciseType.CALF_RAISE to 18)
            )
        ),
        freePlan(
            id = "progressive_full_body",
            title = "تمام‌بدن پیش‌رونده",
            description = "سه جلسه با حرکات پایه و حجم متوسط برای پیشرفت تدریجی.",
            difficulty = "متوسط تا پیشرفته",
            program = program(
                WorkoutDay.MONDAY to listOf(ExerciseType.SQUAT to 12, ExerciseType.PUSH_UP to 8, ExerciseType.GLUTE_BRIDGE to 15),
                WorkoutDay.WEDNESDAY to listOf(ExerciseType.HIP_HINGE to 12, ExerciseType.SHOULDER_PRESS to 10, ExerciseType.PLANK_HOLD to 30),
                WorkoutDay.FRIDAY to listOf(ExerciseType.REVERSE_LUNGE to 12, ExerciseType.PULL_UP to 4, ExerciseType.SIT_UP to 12)
            )
        ),
        freePlan(
            id = "weekend_warrior",
            title = "ورزشکار آخر هفته",
            description = "دو جلسه کامل برای کسانی که فقط آخر هفته زمان منظم دارند.",
            difficulty = "متوسط",
            program = program(
                WorkoutDay.SATURDAY to listOf(ExerciseType.SQUAT to 15, ExerciseType.PUSH_UP to 10, ExerciseType.MOUNTAIN_CLIMBER to 15),
                WorkoutDay.SUNDAY to listOf(ExerciseType.REVERSE_LUNGE to 12, ExerciseType.GLUTE_BRIDGE to 15, ExerciseType.PLANK_HOLD to 30)
            )
        )
    )

    /**
     * Scans `all` in list order with exact, case-sensitive string equality and returns the first
     * plan whose id matches. It returns null when no id matches, so callers must handle a missing
     * plan. Because the ids are currently distinct, at most one plan can match. If a duplicate id
     * were added, the later plan could never be returned.
     */
    fun find(id: String): FreeWorkoutPlan? = all.find { it.id == id }

    /**
     * Passes its five arguments unchanged to the FreeWorkoutPlan constructor by name. It adds no
     * checks and no defaults. A blank title, an unknown difficulty string or a program with no
     * days is stored exactly as given. Because all parameters are named at each call site,
     * reordering them here does not change any of the plans above.
     */
    private fun freePlan(
        id: String,
        title: String,
        description: String,
        difficulty: String,
        program: WeeklyProgram
    ) = FreeWorkoutPlan(id = id, title = title, description = description, difficulty = difficulty, program = program)

    /**
     * Each argument pairs one day with that day's exercises, given as (type, number) pairs. For
     * example, MONDAY to listOf(SQUAT to 8, GLUTE_BRIDGE to 12) becomes a MONDAY key holding two
     * RoutineItem entries: SQUAT with reps 8 and GLUTE_BRIDGE with reps 12, both with the same set
     * count. Calling it with no arguments yields a program with an empty map.
     */
    private fun program(vararg entries: Pair<WorkoutDay, List<Pair<ExerciseType, Int>>>): WeeklyProgram {
        // associate builds the map in argument order. If a day is passed twice, the later list
        // silently replaces the earlier one, so a repeated day loses a session without any error.
        // toTypedArray with the spread operator turns each list into the vararg that routine()
        // expects. An empty list therefore becomes an empty routine for that day, rather than a
        // missing day.
        return WeeklyProgram(entries.associate { (day, exercises) -> day to routine(*exercises.toTypedArray()) })
    }

    /**
     * The output list keeps the argument order, which is the order a day's exercises appear in the
     * plans above. Repeated exercise types are not merged, so each pair becomes its own item. No
     * arguments yield an empty list. The number is not range-checked, so zero or a negative value
     * passes straight into reps.
     */
    private fun routine(vararg exercises: Pair<ExerciseType, Int>): List<RoutineItem> {
        // Every item gets sets = 2 whatever the exercise; only the number paired with the
        // type varies, and it always goes into reps, even for PLANK_HOLD or WALL_SIT. For
        // example, SQUAT to 8 becomes RoutineItem(SQUAT, reps = 8, sets = 2). Giving
        // one plan a different set count means adding a parameter here, because no entry can
        // override it.
        return exercises.map { RoutineItem(exercise = it.first, reps = it.second, sets = 2) }
    }
}
