/*
 * Holds a fixed, in-memory catalog of row exercise variants and answers lookups against it. Each
 * variant carries its row family id, two display names, an optional legacy `ExerciseType`,
 * equipment, target muscles with roles, a difficulty block and a safety block. The private helpers
 * only wrap raw values into those model types while the list is built. Object properties
 * initialize in declaration order, so `rowVariants` must come before `all`, and `all` before
 * `byId`. Reading `ExerciseFamilyCatalog.row.stableId` here means that object is initialized
 * first.
 */
package com.torvalia.app.model

/**
 * Kotlin initializes the singleton on first access to any member, so the whole list and the id map
 * are built once at that moment.
 */
object ExerciseVariantCatalog {
    /**
     * The six entries all use the row family id. Only barbell, dumbbell and cable rows map to a
     * legacy `ExerciseType`, while machine, band and inverted rows pass null. The third and fourth
     * positional arguments are the Persian and English names. The equipment argument is a list of
     * sets, and inverted_row passes two single-id sets rather than one set holding both ids.
     */
    val rowVariants: List<ExerciseVariant> = listOf(
        ExerciseVariant(
            stableId = "barbell_row",
            familyId = ExerciseFamilyCatalog.row.stableId,
            "روئینگ هالتر",
            "Barbell Row",
            legacyExerciseType = ExerciseType.BENT_OVER_ROW,
            listOf(equipment("barbell")),
            targets(
                MuscleGroup.UPPER_BACK to ExerciseTargetRole.PRIMARY,
                MuscleGroup.LATS to ExerciseTargetRole.PRIMARY,
                MuscleGroup.BICEPS to ExerciseTargetRole.SECONDARY,
                MuscleGroup.RHOMBOIDS to ExerciseTargetRole.SECONDARY,
                MuscleGroup.TRAPS to ExerciseTargetRole.STABILIZER,
                MuscleGroup.LOWER_BACK to ExerciseTargetRole.STABILIZER
            ),
            difficulty(
                level = ExerciseDifficultyLevel.INTERMEDIATE,
                rationale = "نیازمند حفظ هینج و کنترل تنه در برابر بار آزاد است",
                progressions = listOf("افزایش تدریجی بار با حفظ تنه ثابت", "مکث کوتاه در جمع‌کردن کتف"),
                regressions = listOf("روئینگ دمبل تک‌دست", "روئینگ سینه‌تکیه یا کش سبک")
            ),
            safety(
                setup = listOf("پاها را پایدار و هالتر را نزدیک ساق تنظیم کنید", "وزن را طوری انتخاب کنید که هینج حفظ شود"),
                cues = listOf("تنه را ثابت نگه دار", "آرنج را به عقب ببر", "هالتر را بدون ضربه پایین بیاور"),
                mistakes = listOf("گردکردن کمر", "تاب‌دادن تنه برای بالا آوردن بار", "کشیدن شانه‌ها به سمت گوش"),
                boundaries = listOf("با درد تیز یا بی‌حسی ادامه نده", "دامنه را به حد کنترل تنه محدود کن", "برای بارهای سنگین محیط و قفسه ایمنی مناسب لازم است")
            )
        ),
        ExerciseVariant(
            stableId = "dumbbell_row",
            familyId = ExerciseFamilyCatalog.row.stableId,
            "روئینگ دمبل",
            "Dumbbell Row",
            legacyExerciseType = ExerciseType.DUMBBELL_ROW,
            listOf(equipment("dumbbells")),
            targets(
                MuscleGroup.LATS to ExerciseTargetRole.PRIMARY,
                MuscleGroup.UPPER_BACK to ExerciseTargetRole.SECONDARY,
                MuscleGroup.BICEPS to ExerciseTargetRole.SECONDARY,
                MuscleGroup.RHOMBOIDS to ExerciseTargetRole.STABILIZER,
                MuscleGroup.CORE to ExerciseTargetRole.STABILIZER
            ),
            difficulty(
                level = ExerciseDifficultyLevel.BEGINNER,
                rationale = "امکان اجرای تک‌دست و کنترل بهتر بار را فراهم می‌کند",
                progressions = listOf("افزایش تدریجی بار", "مکث در بالای کشش", "روئینگ بدون تکیه‌گاه"),
                regressions = listOf("تکیه دست و زانو روی نیمکت", "دمبل سبک‌تر و دامنه کوتاه‌تر")
            ),
            safety(
                setup = listOf("تکیه‌گاه یا سطح پایدار انتخاب کن", "ستون فقرات را در وضعیت خنثی راحت نگه دار"),
                cues = listOf("آرنج را به سمت لگن بکش", "تنه را نچرخان", "وزنه را آرام پایین بیاور"),
                mistakes = listOf("چرخاندن شانه برای ایجاد دامنه", "کشیدن وزنه با تاب", "بالا انداختن شانه"),
                boundaries = listOf("اگر کنترل تنه از بین رفت بار را کم کن", "دامنه بدون درد را انتخاب کن", "بی‌حسی یا درد تیرکشنده دلیل توقف است")
            )
        ),
        ExerciseVariant(
            stableId = "cable_row",
            familyId = ExerciseFamilyCatalog.row.stableId,
            "روئینگ کابل",
            "Cable Row",
            legacyExerciseType = ExerciseType.SEATED_CABLE_ROW,
            listOf(equipment("cable_machine")),
            targets(
                MuscleGroup.UPPER_BACK to ExerciseTargetRole.PRIMARY,
                MuscleGroup.LATS to ExerciseTargetRole.SECONDARY,
                MuscleGroup.BICEPS to ExerciseTargetRole.SECONDARY,
                MuscleGroup.RHOMBOIDS to ExerciseTargetRole.SECONDARY,
                MuscleGroup.CORE to ExerciseTargetRole.STABILIZER
            ),
            difficulty(
                level = ExerciseDifficultyLevel.BEGINNER,
                rationale = "مقاومت کابل مسیر قابل‌پیش‌بینی و امکان تنظیم بار دارد",
                progressions = listOf("افزایش تدریجی پین یا تکرار", "تغییر دسته برای زاویه متفاوت"),
                regressions = listOf("کاهش وزن", "دامنه کوتاه‌تر با مکث کنترل‌شده")
            ),
            safety(
                setup = listOf("صندلی و جای پا را تنظیم کن", "دسته و پین وزن را قبل از کشش بررسی کن"),
                cues = listOf("تنه را بدون پرتاب جلو و عقب نگه دار", "آرنج‌ها را عقب ببر", "در بازگشت کابل را کنترل کن"),
                mistakes = listOf("تاب‌دادن کمر", "کشیدن دسته با مچ به‌جای آرنج", "برگشت سریع وزنه"),
                boundaries = listOf("پین و کابل آسیب‌دیده را استفاده نکن", "وزن باید اجازه توقف کنترل‌شده بدهد", "در صورت درد شانه دامنه را کاهش بده یا توقف کن")
            )
        ),
        ExerciseVariant(
            stableId = "machine_row",
            familyId = ExerciseFamilyCatalog.row.stableId,
            "روئینگ دستگاه",
            "Machine Row",
            legacyExerciseType = null,
            listOf(equipment("row_machine")),
            targets(
                MuscleGroup.UPPER_BACK to ExerciseTargetRole.PRIMARY,
                MuscleGroup.LATS to ExerciseTargetRole.SECONDARY,
                MuscleGroup.BICEPS to ExerciseTargetRole.SECONDARY,
                MuscleGroup.RHOMBOIDS to ExerciseTargetRole.SECONDARY,
                MuscleGroup.CORE to ExerciseTargetRole.STABILIZER
            ),
            difficulty(
                level = ExerciseDifficultyLevel.BEGINNER,
                rationale = "تکیه‌گاه دستگاه نیاز به کنترل تنه را کمتر می‌کند",
                progressions = listOf("افزایش تدریجی بار", "مکث کامل در جمع‌کردن کتف"),
                regressions = listOf("کاهش پین وزن", "دامنه کوتاه‌تر و سرعت آهسته‌تر")
            ),
            safety(
                setup = listOf("ارتفاع صندلی و پد سینه را تنظیم کن", "دسته‌ای را انتخاب کن که شانه را راحت نگه دارد"),
                cues = listOf("سینه را به پد نزدیک نگه دار", "آرنج‌ها را به عقب ببر", "در بازگشت شانه را رها نکن"),
                mistakes = listOf("جدا کردن سینه از پد برای تقلب", "بالا بردن شانه", "قفل کردن تهاجمی آرنج"),
                boundaries = listOf("اگر پد یا کابل ناپایدار است تمرین را شروع نکن", "با دامنه قابل‌کنترل کار کن", "درد مفصل را با افزایش بار جبران نکن")
            )
        ),
        ExerciseVariant(
            stableId = "band_row",
            familyId = ExerciseFamilyCatalog.row.stableId,
            "روئینگ با کش",
            "Band Row",
            legacyExerciseType = null,
            listOf(equipment("resistance_band")),
            targets(
                MuscleGroup.UPPER_BACK to ExerciseTargetRole.PRIMARY,
                MuscleGroup.LATS to ExerciseTargetRole.SECONDARY,
                MuscleGroup.BICEPS to ExerciseTargetRole.SECONDARY,
                MuscleGroup.REAR_DELTS to ExerciseTargetRole.SECONDARY,
                MuscleGroup.CORE to ExerciseTargetRole.STABILIZER
            ),
            difficulty(
                level = ExerciseDifficultyLevel.BEGINNER,
                rationale = "وسیله سبک و قابل‌حمل است و مقاومت آن در شروع کمتر می‌شود",
                progressions = listOf("کش ضخیم‌تر", "دورتر شدن از نقطه مهار", "مکث در پایان کشش"),
                regressions = listOf("کش سبک‌تر", "نزدیک‌تر شدن به نقطه مهار", "دامنه کوتاه‌تر")
            ),
            safety(
                setup = listOf("کش را از نظر پارگی بررسی کن", "نقطه مهار را کاملاً ثابت انتخاب کن"),
                cues = listOf("کش را با آرنج بکش", "تنه را آرام نگه دار", "کش را کنترل‌شده برگردان"),
                mistakes = listOf("رها کردن ناگهانی کش", "مهار روی سطح ناپایدار", "چرخاندن تنه برای ایجاد کشش"),
                boundaries = listOf("کش آسیب‌دیده را استفاده نکن", "صورت و چشم را از مسیر برگشت دور نگه دار", "مقاومت را پیش از افزایش دامنه کنترل کن")
            )
        ),
        ExerciseVariant(
            stableId = "inverted_row",
            familyId = ExerciseFamilyCatalog.row.stableId,
            "روئینگ معکوس",
            "Inverted Row",
            legacyExerciseType = null,
            listOf(equipment("suspension_trainer"), equipment("power_rack")),
            targets(
                MuscleGroup.UPPER_BACK to ExerciseTargetRole.PRIMARY,
                MuscleGroup.LATS to ExerciseTargetRole.SECONDARY,
                MuscleGroup.BICEPS to ExerciseTargetRole.SECONDARY,
                MuscleGroup.CORE to ExerciseTargetRole.STABILIZER,
                MuscleGroup.GLUTES to ExerciseTargetRole.STABILIZER
            ),
            difficulty(
                level = ExerciseDifficultyLevel.INTERMEDIATE,
                rationale = "زاویه بدن و ثابت نگه‌داشتن تنه شدت حرکت را تعیین می‌کند",
                progressions = listOf("پایین آوردن ارتفاع دسته", "صاف کردن پاها", "مکث در بالای کشش"),
                regressions = listOf("بالا بردن دسته", "خم کردن زانو", "کاهش زاویه بدن")
            ),
            safety(
                setup = listOf("میله یا بند را از نظر تحمل و قفل‌شدن بررسی کن", "مسیر سر و پشت را خالی نگه دار"),
                cues = listOf("بدن را یک خط نگه دار", "سینه را به دسته نزدیک کن", "بدون افتادن پایین برگرد"),
                mistakes = listOf("افتادن لگن", "کشیدن گردن به سمت دسته", "حرکت ضربه‌ای"),
                boundaries = listOf("قبل از شروع ظرفیت مهار را تأیید کن", "با خستگی فرم یک‌خطی را رها نکن", "سطح لغزنده یا مهار نامطمئن قابل‌قبول نیست")
            )
        )
    )

    /**
     * Every lookup below reads `all`, not `rowVariants`. A new variant list must be concatenated
     * here, or `find`, `variantsForFamily` and `forExerciseType` will never see it.
     */
    val all: List<ExerciseVariant> = rowVariants
    /**
     * `associateBy` keeps the last entry for a repeated key. A duplicated `stableId` therefore
     * leaves the earlier variant in `all` but unreachable through `find`.
     */
    private val byId: Map<String, ExerciseVariant> = all.associateBy(ExerciseVariant::stableId)

    /**
     * An id missing from the map makes `checkNotNull` throw `IllegalStateException` with the
     * message below, so callers must pass ids known to exist. For example, `find("cable_row")`
     * returns the third entry, while `find("cable")` throws.
     */
    fun find(stableId: String): ExerciseVariant = checkNotNull(byId[stableId]) {
        "Unknown exercise variant: $stableId"
    }

    /**
     * Scans linearly and keeps catalog order. An unknown family id yields an empty list rather
     * than an error. With the current data, the row family id returns all six variants.
     */
    fun variantsForFamily(familyId: String): List<ExerciseVariant> = all.filter { it.familyId == familyId }

    /**
     * Returns the first variant whose legacy type equals the argument, or null when none does. For
     * example, `BENT_OVER_ROW` resolves to barbell_row. Because the parameter is non-null, the
     * three variants with a null legacy type can never be returned here. If two variants share a
     * legacy type, the earlier one in `all` wins.
     */
    fun forExerciseType(exercise: ExerciseType): ExerciseVariant? = all.firstOrNull {
        it.legacyExerciseType == exercise
    }

    /**
     * Collapses the ids into a set, so repeated ids count once. `toSet` keeps first-occurrence
     * order, and calling it with no ids gives an empty set.
     */
    private fun equipment(vararg stableIds: String): Set<String> = stableIds.toSet()

    /**
     * Turns each muscle-role pair into an `ExerciseTarget` in the given order. For example, `LATS
     * to PRIMARY` becomes `ExerciseTarget(LATS, PRIMARY)`. Repeated muscle groups are not merged,
     * so a group listed twice produces two targets.
     */
    private fun targets(
        vararg values: Pair<MuscleGroup, ExerciseTargetRole>
    ): List<ExerciseTarget> = values.map { (group, role) -> ExerciseTarget(group, role) }

    /**
     * Passes its arguments through in order. Progressions and regressions are both `List<String>`,
     * so swapping them would still compile. The named arguments at each call site are what keep
     * them apart.
     */
    private fun difficulty(
        level: ExerciseDifficultyLevel,
        rationale: String,
        progressions: List<String>,
        regressions: List<String>
    ) = ExerciseVariantDifficulty(level, rationale, progressions, regressions)

    /**
     * All four parameters are `List<String>`, so any mix-up compiles silently. Call sites name
     * every argument so that setup, cues, mistakes and boundaries land in the matching slot of
     * `ExerciseVariantSafety`.
     */
    private fun safety(
        setup: List<String>,
        cues: List<String>,
        mistakes: List<String>,
        boundaries: List<String>
    ) = ExerciseVariantSafety(setup, cues, mistakes, boundaries)
}
