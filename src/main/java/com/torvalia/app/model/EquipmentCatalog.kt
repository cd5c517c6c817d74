/*
 * Holds a fixed, ordered list of bundled equipment descriptions, each with Persian and English
 * names, setup steps, load and anchor data, compatible exercise variant ids and links to
 * substitute tools. It derives an id index from that list and answers lookups against both.
 * Free-form input from users or stored data is normalized, then mapped to canonical stable ids by
 * alias or name matching. Those ids drive the compatibility filters and substitution lookups.
 * Tools made by `userDefined` are built on demand and never join the list or index, so the lookup
 * methods here never return them.
 */
package com.torvalia.app.model

/**
 * Registry of bundled equipment tools, looked up by stable id, alias or legacy [AvailableEquipment] selection.
 *
 * User-defined equipment is built through [userDefined], which validates the name and setup and
 * falls back to a bodyweight substitution by default.
 */
object EquipmentCatalog {
    /**
     * Converts exercise constants to their stable ids so entries can list exercises by enum.
     * Collecting into a set collapses duplicates, and the result merges with `variantIds` through
     * set union.
     */
    private fun ids(vararg values: ExerciseType): Set<String> = values.map { it.stableId }.toSet()

    /**
     * Wraps raw variant id strings that are not written as `ExerciseType` constants here, so they
     * can be unioned into `compatibleExerciseVariants`. Matching against them is exact, because
     * `compatibleToolsForVariant` does not normalize its argument.
     */
    private fun variantIds(vararg values: String): Set<String> = values.toSet()

    /**
     * Puts `reason` before the optional variant id, while the constructor takes the variant id
     * second. Positional call sites can therefore omit the variant. No call in this object passes
     * `exerciseVariantId`, so every bundled substitution carries null there.
     */
    private fun substitution(
        equipmentId: String,
        reason: String,
        exerciseVariantId: String? = null,
    ): EquipmentSubstitution = EquipmentSubstitution(equipmentId, exerciseVariantId, reason)

    /**
     * List order is part of the behavior, not just presentation. `findByAlias` and `forSelection`
     * return the first match in this order, and `compatibleTools` and `compatibleToolsForVariant`
     * keep it in their results. Every stable id is already lowercase with underscores, which is
     * the form `normalize` produces, so normalized lookups can hit these keys. Every
     * `substitution(...)` id names another entry in this list. Persian aliases with a zero-width
     * non-joiner and those with a plain space are listed separately, because `normalize` only
     * collapses whitespace and a joiner is not whitespace.
     */
    val all: List<EquipmentTool> = listOf(
        EquipmentTool(
            stableId = "bodyweight",
            persianName = "وزن بدن",
            englishName = "Bodyweight",
            aliases = setOf("bodyweight", "no equipment", "none", "بدون وسیله"),
            category = EquipmentCategory.BODYWEIGHT,
            requiredSetup = listOf("سطح و فضای حرکت آزاد"),
            loadType = EquipmentLoadType.BODYWEIGHT,
            anchorRequirements = setOf(EquipmentAnchorRequirement.STABLE_FLOOR),
            environment = EquipmentAvailability.HOME_AND_GYM,
            compatibleExerciseVariants = ids(
                ExerciseType.SQUAT,
                ExerciseType.PUSH_UP,
                ExerciseType.INCLINE_PUSH_UP,
                ExerciseType.JUMPING_JACK,
                ExerciseType.HIGH_KNEES,
                ExerciseType.MOUNTAIN_CLIMBER,
                ExerciseType.SIT_UP,
                ExerciseType.PLANK_HOLD,
                ExerciseType.WALL_SIT,
                ExerciseType.BURPEE,
                ExerciseType.CALF_RAISE,
                ExerciseType.GLUTE_BRIDGE,
                ExerciseType.DIPS,
                ExerciseType.PULL_UP,
            ),
            substitutionOptions = emptyList(),
            legacySelection = AvailableEquipment.BODYWEIGHT,
        ),
        EquipmentTool(
            stableId = "dumbbells",
            persianName = "دمبل",
            englishName = "Dumbbells",
            aliases = setOf("dumbbell", "dumbbells", "db", "دمبل"),
            category = EquipmentCategory.FREE_WEIGHT,
            requiredSetup = listOf("وزنه‌ها را با وزن یکسان یا هدفمند انتخاب کنید", "فضای کافی برای حرکت دست و بدن"),
            loadType = EquipmentLoadType.FIXED_EXTERNAL,
            anchorRequirements = setOf(EquipmentAnchorRequirement.NONE),
            environment = EquipmentAvailability.HOME_AND_GYM,
            compatibleExerciseVariants = ids(
                ExerciseType.SQUAT,
                ExerciseType.SUMO_SQUAT,
                ExerciseType.DEADLIFT,
                ExerciseType.ROMANIAN_DEADLIFT,
                ExerciseType.BICEP_CURL,
                ExerciseType.HAMMER_CURL,
                ExerciseType.LATERAL_RAISE,
                ExerciseType.FRONT_RAISE,
                ExerciseType.SHOULDER_PRESS,
                ExerciseType.DUMBBELL_ROW,
                ExerciseType.DUMBBELL_FLY,
                ExerciseType.INCLINE_DUMBBELL_PRESS,
                ExerciseType.CHEST_PRESS,
                ExerciseType.BENCH_PRESS,
            ) + variantIds("barbell_row"),
            substitutionOptions = listOf(
                substitution("kettlebell", "برای الگوهای مشابه با گرفتن متفاوت"),
                substitution("resistance_band", "برای مقاومت قابل‌تنظیم‌تر در خانه"),
                substitution("bodyweight", "برای نسخه بدون وزنه خارجی"),
            ),
            legacySelection = AvailableEquipment.DUMBBELLS,
        ),
        EquipmentTool(
            stableId = "barbell",
            persianName = "هالتر",
            englishName = "Barbell",
            aliases = setOf("barbell", "oly bar", "هالتر"),
            category = EquipmentCategory.FREE_WEIGHT,
            requiredSetup = listOf("صفحه‌ها و قفل‌ها را بررسی کنید", "برای حرکات سنگین فضای امن و مسیر خالی داشته باشید"),
            loadType = EquipmentLoadType.PLATE_LOADED,
            anchorRequirements = setOf(EquipmentAnchorRequirement.STABLE_FLOOR),
            environment = EquipmentAvailability.HOME_AND_GYM,
            compatibleExerciseVariants = ids(
                ExerciseType.SQUAT,
                ExerciseType.SUMO_SQUAT,
                ExerciseType.GOOD_MORNING,
                ExerciseType.DEADLIFT,
                ExerciseType.ROMANIAN_DEADLIFT,
                ExerciseType.BENCH_PRESS,
                ExerciseType.SHOULDER_PRESS,
                ExerciseType.BENT_OVER_ROW,
            ),
            substitutionOptions = listOf(
                substitution("dumbbells", "برای بار مستقل هر دست"),
                substitution("kettlebell", "برای الگوهای هینج و اسکوات"),
                substitution("smith_machine", "برای مسیر هدایت‌شده در باشگاه"),
                substitution("resistance_band", "برای نسخه سبک‌تر و قابل‌حمل"),
            ),
            legacySelection = AvailableEquipment.BARBELL,
        ),
        EquipmentTool(
            stableId = "ez_bar",
            persianName = "میله EZ",
            englishName = "EZ Bar",
            aliases = setOf("ez bar", "ez curl bar", "میله ای‌زد", "میله خم"),
            category = EquipmentCategory.FREE_WEIGHT,
            requiredSetup = listOf("وزنه‌ها و قفل‌ها را بررسی کنید", "مچ و آرنج را در گیرش راحت تنظیم کنید"),
            loadType = EquipmentLoadType.PLATE_LOADED,
            anchorRequirements = setOf(EquipmentAnchorRequirement.STABLE_FLOOR),
            environment = EquipmentAvailability.HOME_AND_GYM,
            compatibleExerciseVariants = ids(ExerciseType.BICEP_CURL, ExerciseType.TRICEP_PUSHDOWN),
            substitutionOptions = listOf(
                substitution("dumbbells", "برای کنترل مستقل هر دست"),
                substitution("resistance_band", "برای مقاومت سبک و قابل‌حمل"),
            ),
        ),
        EquipmentTool(
            stableId = "kettlebell",
            persianName = "کتل‌بل",
            englishName = "Kettlebell",
            aliases = setOf("kettlebell", "kb", "کتل بل", "کتل‌بل"),
            category = EquipmentCategory.FREE_WEIGHT,
            requiredSetup = listOf("فضای آزاد برای تاب‌دادن و جابه‌جایی داشته باشید", "دسته و کف را پیش از شروع بررسی کنید"),
            loadType = EquipmentLoadType.FIXED_EXTERNAL,
            anchorRequirements = setOf(EquipmentAnchorRequirement.STABLE_FLOOR),
            environment = EquipmentAvailability.HOME_AND_GYM,
            compatibleExerciseVariants = ids(
                ExerciseType.SQUAT,
                ExerciseType.SUMO_SQUAT,
                ExerciseType.HIP_HINGE,
                ExerciseType.DEADLIFT,
                ExerciseType.SHOULDER_PRESS,
                ExerciseType.BENT_OVER_ROW,
            ),
            substitutionOptions = listOf(
                substitution("dumbbells", "برای بیشتر حرکات قدرتی مشابه"),
                substitution("barbell", "برای بارگذاری دوطرفه"),
                substitution("resistance_band", "برای نسخه کم‌جا"),
            ),
        ),
        EquipmentTool(
            stableId = "cable_machine",
            persianName = "دستگاه سیم‌کش",
            englishName = "Cable Machine",
            aliases = setOf("cable", "cable machine", "pulley", "سیم کش", "سیم‌کش"),
            category = EquipmentCategory.CABLE,
            requiredSetup = listOf("ارتفاع قرقره و دسته را تنظیم کنید", "پین وزن و مسیر کابل را بررسی کنید"),
            loadType = EquipmentLoadType.CABLE_RESISTANCE,
            anchorRequirements = setOf(EquipmentAnchorRequirement.MACHINE_FRAME),
            environment = EquipmentAvailability.GYM,
            compatibleExerciseVariants = ids(
                ExerciseType.CHEST_PRESS,
                ExerciseType.TRICEP_PUSHDOWN,
                ExerciseType.LAT_PULLDOWN,
                ExerciseType.SEATED_CABLE_ROW,
                ExerciseType.FACE_PULL,
                ExerciseType.DUMBBELL_FLY,
                ExerciseType.BICEP_CURL,
            ) + variantIds("cable_row"),
            substitutionOptions = listOf(
                substitution("resistance_band", "کش را به نقطه‌ای محکم مهار کنید"),
                substitution("dumbbells", "برای نسخه آزاد با دمبل"),
                substitution("bodyweight", "برای نسخه وزن بدن در صورت وجود"),
            ),
        ),
        EquipmentTool(
            stableId = "smith_machine",
            persianName = "دستگاه اسمیت",
            englishName = "Smith Machine",
            aliases = setOf("smith", "smith machine", "اسمیت"),
            category = EquipmentCategory.MACHINE,
            requiredSetup = listOf("ارتفاع میله و قفل‌های ایمنی را تنظیم کنید", "نیمکت یا جای پا را با مسیر میله هماهنگ کنید"),
            loadType = EquipmentLoadType.PLATE_LOADED,
            anchorRequirements = setOf(
                EquipmentAnchorRequirement.MACHINE_FRAME,
                EquipmentAnchorRequirement.STABLE_FLOOR,
            ),
            environment = EquipmentAvailability.GYM,
            compatibleExerciseVariants = ids(
                ExerciseType.SQUAT,
                ExerciseType.BENCH_PRESS,
                ExerciseType.SHOULDER_PRESS,
            ),
            substitutionOptions = listOf(
                substitution("barbell", "با رک و مهارت مناسب"),
                substitution("dumbbells", "برای بار مستقل هر دست"),
                substitution("leg_press", "برای نسخه پایدارتر پا"),
            ),
        ),
        EquipmentTool(
            stableId = "power_rack",
            persianName = "پاور رک",
            englishName = "Power Rack",
            aliases = setOf("power rack", "squat rack", "rack", "پاوررک", "رک"),
            category = EquipmentCategory.ACCESSORY,
            requiredSetup = listOf("ارتفاع پایه‌ها و سفتی اتصالات را بررسی کنید", "برای حرکات سنگین از پین‌های ایمنی استفاده کنید"),
            loadType = EquipmentLoadType.NONE,
            anchorRequirements = setOf(EquipmentAnchorRequirement.STABLE_FLOOR),
            environment = EquipmentAvailability.GYM,
            compatibleExerciseVariants = ids(ExerciseType.SQUAT, ExerciseType.BENCH_PRESS, ExerciseType.PULL_UP) +
                variantIds("barbell_row", "inverted_row"),
            substitutionOptions = listOf(
                substitution("smith_machine", "برای مسیر هدایت‌شده"),
                substitution("dumbbells", "برای نسخه بدون رک"),
                substitution("bodyweight", "برای نسخه وزن بدن"),
            ),
        ),
        EquipmentTool(
            stableId = "landmine",
            persianName = "لندماین",
            englishName = "Landmine",
            aliases = setOf("landmine", "barbell landmine", "لندماین"),
            category = EquipmentCategory.ACCESSORY,
            requiredSetup = listOf("یک سر هالتر را در محفظه ثابت قرار دهید", "محفظه و کف را پیش از بارگذاری بررسی کنید"),
            loadType = EquipmentLoadType.PLATE_LOADED,
            anchorRequirements = setOf(EquipmentAnchorRequirement.STABLE_FLOOR),
            environment = EquipmentAvailability.GYM,
            compatibleExerciseVariants = ids(
                ExerciseType.SHOULDER_PRESS,
                ExerciseType.BENT_OVER_ROW,
                ExerciseType.SQUAT,
            ),
            substitutionOptions = listOf(
                substitution("cable_machine", "برای مسیر مقاومتی مشابه"),
                substitution("dumbbells", "برای پرس و روئینگ آزاد"),
                substitution("barbell", "برای نسخه استاندارد هالتر"),
            ),
        ),
        EquipmentTool(
            stableId = "resistance_band",
            persianName = "کش مقاومتی",
            englishName = "Resistance Band",
            aliases = setOf("band", "resistance band", "loop band", "کش", "کش مقاومتی"),
            category = EquipmentCategory.ACCESSORY,
            requiredSetup = listOf("کش سالم و متناسب با مقاومت را انتخاب کنید", "اگر مهار می‌کنید، نقطه مهار را کاملاً ثابت بررسی کنید"),
            loadType = EquipmentLoadType.ELASTIC,
            anchorRequirements = setOf(
                EquipmentAnchorRequirement.NONE,
                EquipmentAnchorRequirement.DOOR,
                EquipmentAnchorRequirement.STABLE_FLOOR,
            ),
            environment = EquipmentAvailability.HOME_AND_GYM,
            compatibleExerciseVariants = ids(
                ExerciseType.BICEP_CURL,
                ExerciseType.SHOULDER_PRESS,
                ExerciseType.LATERAL_RAISE,
                ExerciseType.TRICEP_PUSHDOWN,
                ExerciseType.FACE_PULL,
                ExerciseType.LAT_PULLDOWN,
                ExerciseType.SEATED_CABLE_ROW,
            ) + variantIds("band_row"),
            substitutionOptions = listOf(
                substitution("dumbbells", "برای بار ثابت‌تر"),
                substitution("cable_machine", "برای مقاومت قابل‌تنظیم در باشگاه"),
                substitution("bodyweight", "برای نسخه بدون وسیله"),
            ),
        ),
        EquipmentTool(
            stableId = "suspension_trainer",
            persianName = "مربی تعلیقی",
            englishName = "Suspension Trainer",
            aliases = setOf("suspension", "trx", "trx straps", "مربی تعلیقی", "کش تی‌آر‌ایکس"),
            category = EquipmentCategory.ACCESSORY,
            requiredSetup = listOf("طول بندها را برابر تنظیم کنید", "نقطه مهار و قفل‌ها را پیش از بارگذاری بررسی کنید"),
            loadType = EquipmentLoadType.BODYWEIGHT,
            anchorRequirements = setOf(
                EquipmentAnchorRequirement.DOOR,
                EquipmentAnchorRequirement.CEILING,
                EquipmentAnchorRequirement.RACK,
            ),
            environment = EquipmentAvailability.HOME_AND_GYM,
            compatibleExerciseVariants = ids(
                ExerciseType.PUSH_UP,
                ExerciseType.PULL_UP,
                ExerciseType.SEATED_CABLE_ROW,
            ) + variantIds("inverted_row"),
            substitutionOptions = listOf(
                substitution("bodyweight", "برای نسخه بدون بند"),
                substitution("resistance_band", "برای مقاومت و کمک قابل‌تنظیم"),
                substitution("row_machine", "برای روئینگ دستگاهی"),
            ),
        ),
        EquipmentTool(
            stableId = "dip_station",
            persianName = "دیپ‌استیشن",
            englishName = "Dip Station",
            aliases = setOf("dip bars", "dip station", "parallel bars", "دیپ استیشن"),
            category = EquipmentCategory.ACCESSORY,
            requiredSetup = listOf("دسته‌ها را در ارتفاع و عرض مناسب انتخاب کنید", "پایداری پایه یا اتصال را بررسی کنید"),
            loadType = EquipmentLoadType.BODYWEIGHT,
            anchorRequirements = setOf(EquipmentAnchorRequirement.STABLE_FLOOR),
            environment = EquipmentAvailability.GYM,
            compatibleExerciseVariants = ids(ExerciseType.DIPS, ExerciseType.HANGING_KNEE_RAISE),
            substitutionOptions = listOf(
                substitution("bodyweight", "برای دیپ بین دو سطح پایدار فقط با کنترل کامل"),
                substitution("resistance_band", "برای کمک در نسخه دیپ"),
                substitution("bench_or_machine", "برای نسخه پشت‌بازو با تکیه‌گاه"),
            ),
        ),
        EquipmentTool(
            stableId = "pull_up_bar",
            persianName = "میله بارفیکس",
            englishName = "Pull-up Bar",
            aliases = setOf("pull up bar", "pull-up bar", "chin-up bar", "عقله", "میله بارفیکس"),
            category = EquipmentCategory.ACCESSORY,
            requiredSetup = listOf("ارتفاع و ظرفیت تحمل را بررسی کنید", "قفل‌شدن میله و فضای سر و پا را کنترل کنید"),
            loadType = EquipmentLoadType.BODYWEIGHT,
            anchorRequirements = setOf(
                EquipmentAnchorRequirement.DOOR,
                EquipmentAnchorRequirement.WALL,
                EquipmentAnchorRequirement.RACK,
            ),
            environment = EquipmentAvailability.HOME_AND_GYM,
            compatibleExerciseVariants = ids(ExerciseType.PULL_UP, ExerciseType.HANGING_KNEE_RAISE),
            substitutionOptions = listOf(
                substitution("suspension_trainer", "برای کشش با مهار تعلیقی"),
                substitution("lat_pulldown", "برای کشش با دستگاه"),
                substitution("resistance_band", "برای کمک یا کشش سبک‌تر"),
            ),
            legacySelection = AvailableEquipment.PULL_UP_BAR,
        ),
        EquipmentTool(
            stableId = "ankle_weights",
            persianName = "وزنه مچ پا",
            englishName = "Ankle Weights",
            aliases = setOf("ankle weights", "ankle weight", "وزنه مچ پا"),
            category = EquipmentCategory.ACCESSORY,
            requiredSetup = listOf("بند را محکم اما راحت ببندید", "وزنه را برای دامنه و کنترل حرکت انتخاب کنید"),
            loadType = EquipmentLoadType.FIXED_EXTERNAL,
            anchorRequirements = setOf(EquipmentAnchorRequirement.NONE),
            environment = EquipmentAvailability.HOME_AND_GYM,
            compatibleExerciseVariants = ids(
                ExerciseType.HIGH_KNEES,
                ExerciseType.LEG_EXTENSION,
                ExerciseType.LEG_CURL,
            ),
            substitutionOptions = listOf(
                substitution("resistance_band", "برای مقاومت پیوسته‌تر"),
                substitution("bodyweight", "برای نسخه پایه"),
            ),
        ),
        EquipmentTool(
            stableId = "leg_press",
            persianName = "پرس پا",
            englishName = "Leg Press",
            aliases = setOf("leg press", "پرس پا"),
            category = EquipmentCategory.MACHINE,
            requiredSetup = listOf("صندلی، دامنه و جای پا را تنظیم کنید", "قفل‌های دستگاه را پیش از شروع بررسی کنید"),
            loadType = EquipmentLoadType.PLATE_LOADED,
            anchorRequirements = setOf(EquipmentAnchorRequirement.MACHINE_FRAME),
            environment = EquipmentAvailability.GYM,
            compatibleExerciseVariants = ids(ExerciseType.LEG_PRESS),
            substitutionOptions = listOf(
                substitution("hack_squat", "برای نسخه دستگاهی مشابه پا"),
                substitution("smith_machine", "برای اسکوات با مسیر هدایت‌شده"),
                substitution("barbell", "برای اسکوات هالتر با رک ایمن"),
                substitution("bodyweight", "برای اسکوات وزن بدن"),
            ),
        ),
        EquipmentTool(
            stableId = "hack_squat",
            persianName = "هاک اسکوات",
            englishName = "Hack Squat",
            aliases = setOf("hack squat", "هاک اسکوات"),
            category = EquipmentCategory.MACHINE,
            requiredSetup = listOf("جای شانه و جای پا را تنظیم کنید", "قفل و دامنه راحت زانو را بررسی کنید"),
            loadType = EquipmentLoadType.PLATE_LOADED,
            anchorRequirements = setOf(EquipmentAnchorRequirement.MACHINE_FRAME),
            environment = EquipmentAvailability.GYM,
            compatibleExerciseVariants = ids(ExerciseType.SQUAT, ExerciseType.LEG_PRESS),
            substitutionOptions = listOf(
                substitution("leg_press", "برای نسخه دستگاهی با تکیه‌گاه بیشتر"),
                substitution("smith_machine", "برای مسیر هدایت‌شده"),
                substitution("bodyweight", "برای نسخه پایه"),
            ),
        ),
        EquipmentTool(
            stableId = "pec_deck",
            persianName = "پک‌دک",
            englishName = "Pec Deck",
            aliases = setOf("pec deck", "chest fly machine", "فلای دستگاه", "پک دک"),
            category = EquipmentCategory.MACHINE,
            requiredSetup = listOf("ارتفاع صندلی و دسته‌ها را تنظیم کنید", "دامنه شانه را بدون درد انتخاب کنید"),
            loadType = EquipmentLoadType.SELECTORIZED,
            anchorRequirements = setOf(EquipmentAnchorRequirement.MACHINE_FRAME),
            environment = EquipmentAvailability.GYM,
            compatibleExerciseVariants = ids(ExerciseType.DUMBBELL_FLY, ExerciseType.CHEST_PRESS),
            substitutionOptions = listOf(
                substitution("cable_machine", "برای فلای کابل"),
                substitution("dumbbells", "برای فلای دمبل روی نیمکت"),
                substitution("resistance_band", "برای فلای با کش"),
                substitution("bodyweight", "برای شنا به‌عنوان نسخه کلی فشار"),
            ),
        ),
        EquipmentTool(
            stableId = "lat_pulldown",
            persianName = "دستگاه لت‌پول‌داون",
            englishName = "Lat Pulldown",
            aliases = setOf("lat pulldown", "lat machine", "لت پول داون", "لت‌پول‌داون"),
            category = EquipmentCategory.MACHINE,
            requiredSetup = listOf("ارتفاع صندلی و پد ران را تنظیم کنید", "دسته و پین وزن را بررسی کنید"),
            loadType = EquipmentLoadType.SELECTORIZED,
            anchorRequirements = setOf(EquipmentAnchorRequirement.MACHINE_FRAME),
            environment = EquipmentAvailability.GYM,
            compatibleExerciseVariants = ids(ExerciseType.LAT_PULLDOWN, ExerciseType.PULL_UP),
            substitutionOptions = listOf(
                substitution("pull_up_bar", "برای کشش وزن بدن"),
                substitution("cable_machine", "برای کشش با قرقره عمومی"),
                substitution("resistance_band", "برای لت با کش"),
            ),
        ),
        EquipmentTool(
            stableId = "row_machine",
            persianName = "دستگاه روئینگ",
            englishName = "Row Machine",
            aliases = setOf("row machine", "seated row machine", "دستگاه قایقی", "روئینگ دستگاه"),
            category = EquipmentCategory.MACHINE,
            requiredSetup = listOf("صندلی، پد سینه و جای پا را تنظیم کنید", "پین وزن و دسته را بررسی کنید"),
            loadType = EquipmentLoadType.SELECTORIZED,
            anchorRequirements = setOf(EquipmentAnchorRequirement.MACHINE_FRAME),
            environment = EquipmentAvailability.GYM,
            compatibleExerciseVariants = ids(
                ExerciseType.SEATED_CABLE_ROW,
                ExerciseType.DUMBBELL_ROW,
                ExerciseType.BENT_OVER_ROW,
            ) + variantIds("machine_row"),
            substitutionOptions = listOf(
                substitution("cable_machine", "برای روئینگ کابل"),
                substitution("dumbbells", "برای روئینگ تک‌دست"),
                substitution("suspension_trainer", "برای روئینگ وزن بدن"),
            ),
        ),
        EquipmentTool(
            stableId = "bench_or_machine",
            persianName = "نیمکت یا دستگاه",
            englishName = "Bench or Machine",
            aliases = setOf("bench", "bench or machine", "نیمکت", "نیمکت یا دستگاه"),
            category = EquipmentCategory.ACCESSORY,
            requiredSetup = listOf("سطح و ظرفیت تحمل را بررسی کنید", "ارتفاع و تکیه‌گاه را با حرکت هماهنگ کنید"),
            loadType = EquipmentLoadType.NONE,
            anchorRequirements = setOf(EquipmentAnchorRequirement.STABLE_FLOOR),
            environment = EquipmentAvailability.HOME_AND_GYM,
            compatibleExerciseVariants = ids(
                ExerciseType.BENCH_PRESS,
                ExerciseType.INCLINE_DUMBBELL_PRESS,
                ExerciseType.DUMBBELL_FLY,
                ExerciseType.DIPS,
            ),
            substitutionOptions = listOf(
                substitution("bodyweight", "برای نسخه بدون نیمکت"),
                substitution("pec_deck", "برای فلای دستگاه"),
            ),
            legacySelection = AvailableEquipment.BENCH_OR_MACHINE,
        ),
        EquipmentTool(
            stableId = "user_defined",
            persianName = "وسیله سفارشی",
            englishName = "User-defined equipment",
            aliases = setOf("custom", "user defined", "user-defined", "وسیله سفارشی"),
            category = EquipmentCategory.USER_DEFINED,
            requiredSetup = listOf("کاربر باید نام، تنظیمات و ظرفیت وسیله را ثبت کند"),
            loadType = EquipmentLoadType.USER_DEFINED,
            anchorRequirements = setOf(EquipmentAnchorRequirement.NONE),
            environment = EquipmentAvailability.USER_DEFINED,
            compatibleExerciseVariants = emptySet(),
            substitutionOptions = listOf(
                substitution("bodyweight", "اگر وسیله سفارشی در دسترس نیست"),
            ),
            legacySelection = AvailableEquipment.USER_DEFINED,
        ),
    )

    /**
     * Keys are the raw stable ids. This works only because all 21 bundled ids are already in
     * normalized form. `associateBy` keeps the last entry if two share an id, so stable ids must
     * stay unique.
     */
    private val byId = all.associateBy { it.stableId }

    /**
     * Normalizes before indexing, so "Pull-Up Bar" becomes "pull_up_bar" and finds the bundled
     * tool. Only exact stable ids match here, never aliases or display names, and tools from
     * `userDefined` are never found. Use `findByAlias` for looser matching.
     */
    fun find(stableId: String): EquipmentTool? = byId[normalize(stableId)]

    /**
     * Throws `IllegalStateException` carrying the original, unnormalized input when `find` returns
     * null. `substitutionsFor` relies on this to reject unknown ids.
     */
    fun require(stableId: String): EquipmentTool = checkNotNull(find(stableId)) { "Unknown equipment tool: $stableId" }

    /**
     * Linear scan that returns the first entry whose `legacySelection` equals `selection`. Six
     * bundled entries set it explicitly. The rest use `EquipmentTool`'s default for that field.
     */
    fun forSelection(selection: AvailableEquipment): EquipmentTool? = all.firstOrNull { it.legacySelection == selection }

    /**
     * A selection that maps to a bundled tool yields that tool's id; for example, `PULL_UP_BAR`
     * gives "pull_up_bar". Any other constant falls back to its enum name in lowercase, so the
     * result is never null even for selections with no catalog entry.
     */
    fun stableIdFor(selection: AvailableEquipment): String =
        forSelection(selection)?.stableId ?: selection.name.lowercase()

    /**
     * Maps each input to a canonical id through `findByAlias`, and keeps unmatched values in
     * normalized form instead of dropping them. Example: ["DB", "dumbbells", "Foam Roller"] gives
     * {"dumbbells", "foam_roller"}. "DB" matches the alias "db", and both dumbbell spellings
     * collapse into one set element. Empty input gives an empty set.
     */
    fun resolveIds(values: Iterable<String>): Set<String> =
        values.mapTo(mutableSetOf()) { value -> findByAlias(value)?.stableId ?: normalize(value) }

    /**
     * Accepts a stable id, the English name, the Persian name or any alias, compared after
     * normalizing both sides. "pull up bar", "Pull-up Bar" and "pull_up_bar" therefore all resolve
     * to the same tool.
     */
    fun findByAlias(value: String): EquipmentTool? {
        // Normalizes the query once, outside the loop. Each candidate field is still normalized on
        // every comparison.
        val normalized = normalize(value)
        // The scan stops at the first tool in list order with any matching field. If an alias were
        // shared by two entries, the earlier one would always win. Each lookup costs one pass over
        // all entries and their aliases.
        return all.firstOrNull { tool ->
            normalize(tool.stableId) == normalized ||
                normalize(tool.englishName) == normalized ||
                normalize(tool.persianName) == normalized ||
                tool.aliases.any { normalize(it) == normalized }
        }
    }

    /**
     * Filters on the exercise's stable id and keeps catalog order. For `SQUAT` it returns
     * bodyweight, dumbbells, barbell, kettlebell, smith_machine, power_rack, landmine and
     * hack_squat. The bundled user_defined entry has an empty variant set, so it is never
     * returned.
     */
    fun compatibleTools(exercise: ExerciseType): List<EquipmentTool> =
        all.filter { exercise.stableId in it.compatibleExerciseVariants }

    /**
     * Matches the raw string exactly, with no normalization, so callers must pass the stored form.
     * "inverted_row" returns power_rack and suspension_trainer, while "Inverted Row" returns an
     * empty list.
     */
    fun compatibleToolsForVariant(variantId: String): List<EquipmentTool> =
        all.filter { variantId in it.compatibleExerciseVariants }

    /**
     * Throws through `require` when the source id is unknown. Each substitution id is then
     * resolved with `find`, and ids that resolve to nothing are dropped by `mapNotNull`. The
     * result keeps the listed order, but each substitution's reason and variant id are discarded.
     * For "dumbbells" it returns kettlebell, resistance_band and bodyweight.
     */
    fun substitutionsFor(stableId: String): List<EquipmentTool> = require(stableId).substitutionOptions.mapNotNull {
        find(it.equipmentId)
    }

    /**
     * Builds a standalone tool that is neither added to `all` nor indexed in `byId`, so `find`,
     * `findByAlias` and the compatibility filters never see it. Callers must keep the returned
     * object themselves. Its defaults mirror the bundled user_defined entry, including the single
     * bodyweight substitution.
     */
    fun userDefined(
        name: String,
        aliases: Set<String> = emptySet(),
        category: EquipmentCategory = EquipmentCategory.USER_DEFINED,
        requiredSetup: List<String> = listOf("تنظیمات، ظرفیت و پایداری وسیله را پیش از استفاده بررسی کنید"),
        loadType: EquipmentLoadType = EquipmentLoadType.USER_DEFINED,
        anchorRequirements: Set<EquipmentAnchorRequirement> = setOf(EquipmentAnchorRequirement.NONE),
        availability: EquipmentAvailability = EquipmentAvailability.USER_DEFINED,
        compatibleExerciseVariants: Set<String> = emptySet(),
        substitutionOptions: List<EquipmentSubstitution> = listOf(
            substitution("bodyweight", "اگر وسیله سفارشی در دسترس نیست"),
        ),
    ): EquipmentTool {
        // Trimming here means the stored names, the added alias and the slug all ignore
        // surrounding spaces in the input.
        val displayName = name.trim()
        // The Boolean argument does not fit the member `require(String)`, so this resolves to the
        // standard-library check. It throws `IllegalArgumentException` for an empty or
        // whitespace-only name.
        require(displayName.isNotBlank())
        // Rejects an empty setup list, so every custom tool carries at least one setup
        // instruction. The default list satisfies this.
        require(requiredSetup.isNotEmpty())
        // Names without ASCII letters or digits fall back to a hash-based slug.
        val slug = displayName.lowercase().replace(Regex("[^a-z0-9]+"), "_").trim('_')
            .ifBlank { "custom_${displayName.hashCode().toUInt().toString(16)}" }
        // The "user_defined:" prefix keeps custom ids distinct from every bundled id, since none
        // of those contain a colon. Different names can still produce the same id: "Sled 2.0!" and
        // "sled-2-0" both become "user_defined:sled_2_0". The display name is added to the aliases
        // and used for both name fields. `legacySelection` is not passed, so it takes the
        // constructor default.
        return EquipmentTool(
            stableId = "user_defined:$slug",
            persianName = displayName,
            englishName = displayName,
            aliases = aliases + displayName,
            category = category,
            requiredSetup = requiredSetup,
            loadType = loadType,
            anchorRequirements = anchorRequirements,
            environment = availability,
            compatibleExerciseVariants = compatibleExerciseVariants,
            substitutionOptions = substitutionOptions,
        )
    }

    /**
     * Used on both the query and the catalog side of every comparison. `lowercase()` is
     * locale-independent, hyphens become underscores, and each run of whitespace becomes one
     * underscore. Example: "  Ez-Curl  Bar " becomes "ez_curl_bar". Characters other than hyphens
     * and whitespace, such as dots, pass through unchanged.
     */
    private fun normalize(value: String): String = value.trim().lowercase().replace('-', '_').replace(Regex("\\s+"), "_")
}
