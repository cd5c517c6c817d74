/*
 * Lists the exercises the app knows, each with a stored identifier and three Persian display
 * strings: a name, a short movement cue and a note on how the camera should frame the body. Richer
 * per-exercise data is not kept on the constants. The definition property asks ExerciseCatalog for
 * it on every read, and isLiveCounting takes its answer from that definition's availability.
 * fromId turns a saved identifier back into a constant, so stableId is the link between persisted
 * data and this enum.
 */
package com.torvalia.app.model

/**
 * stableId is kept separate from the constant name, so renaming a constant need not change stored
 * data. Every stableId here is a distinct lowercase snake_case string. fromId depends on that
 * uniqueness, because it returns the first match in declaration order.
 */
enum class ExerciseType(
    val stableId: String,
    val title: String,
    val subtitle: String,
    val cameraHint: String
) {
    /**
     * SQUAT is declared first, so it has ordinal 0 and heads entries. Inserting or reordering
     * constants shifts every later ordinal, which affects anything that stores or sorts by ordinal
     * instead of stableId.
     */
    SQUAT("squat", "اسکوات", "پایین بروید، به عمق برسید و صاف بایستید", "نمای جانبی · تمام بدن و کف پاها دیده شود"),
    SUMO_SQUAT(
        "sumo_squat",
        "اسکوات سومو",
        "با جای پای بازتر پایین بروید و با کنترل صاف بایستید",
        "نمای جانبی یا ۴۵ درجه · تمام بدن و کف پاها دیده شود"
    ),
    HIP_HINGE(
        "hip_hinge",
        "خم‌شدن از لگن",
        "از لگن خم شوید و دوباره صاف بایستید",
        "نمای جانبی · شانه، لگن، زانو و مچ پا دیده شود"
    ),
    GOOD_MORNING(
        "good_morning",
        "گود مورنینگ",
        "با زانوهای نرم از لگن خم شوید و دوباره صاف بایستید",
        "نمای جانبی · شانه، لگن، زانو و مچ پا دیده شود"
    ),
    REVERSE_LUNGE(
        "reverse_lunge",
        "لانج معکوس",
        "یک گام به عقب، پایین رفتن کنترل‌شده و بازگشت",
        "نمای جانبی یا ۴۵ درجه · هر دو پا و کف پاها دیده شود"
    ),
    STEP_UP(
        "step_up",
        "استپ‌آپ",
        "روی سکوی ثابت قدم بگذارید و صاف بایستید",
        "نمای جانبی · سکو، لگن، زانوها و کف پاها دیده شود"
    ),
    /**
     * CHEST_PRESS and BENCH_PRESS are separate constants with different stableIds. They therefore
     * round-trip through fromId as two distinct exercises even though both are presses.
     */
    CHEST_PRESS("chest_press", "پرس سینه", "به جلو پرس کنید و به سینه برگردانید", "نمای جانبی · شانه، آرنج و مچ دست دیده شود"),
    PUSH_UP("push_up", "شنا سوئدی", "سینه را پایین ببرید و بالا آرنج‌ها را کامل باز کنید", "نمای جانبی · شانه‌ها، لگن و مچ پاها دیده شود"),
    INCLINE_PUSH_UP(
        "incline_push_up",
        "شنا شیب‌دار",
        "دست‌ها را روی سطح ثابت بگذارید و بدن را یک‌خط نگه دارید",
        "نمای جانبی · شانه‌ها، لگن و مچ پاها دیده شود"
    ),
    SHOULDER_PRESS(
        "shoulder_press",
        "پرس سرشانه",
        "بالای سر پرس کنید و تا سطح شانه پایین بیاورید",
        "نمای روبه‌رو یا ۴۵ درجه · شانه، آرنج، مچ دست و لگن دیده شود"
    ),
    BICEP_CURL("bicep_curl", "جلو بازو", "با بازوی بالایی ثابت حرکت کنید", "نمای جانبی یا ۴۵ درجه · شانه، آرنج، مچ دست و لگنِ سمت فعال دیده شود"),
    LATERAL_RAISE("lateral_raise", "نشر جانب", "با کنترل تا ارتفاع شانه بالا ببرید", "نمای روبه‌رو یا ۴۵ درجه · شانه‌ها، آرنج‌ها، مچ دست‌ها و لگن دیده شود"),
    JUMPING_JACK(
        "jumping_jack",
        "جامپینگ جک",
        "دست‌ها و پاها را هم‌زمان باز و سپس جمع کنید",
        "نمای روبه‌رو · تمام بدن، دست‌ها و کف پاها دیده شود"
    ),
    HIGH_KNEES(
        "high_knees",
        "زانو بلند",
        "در حالت ایستاده زانوها را یکی‌درمیان تا ارتفاع کنترل‌شده بالا بیاورید",
        "نمای روبه‌رو یا جانبی · تمام بدن، زانوها و کف پاها دیده شود"
    ),
    MOUNTAIN_CLIMBER(
        "mountain_climber",
        "کوه‌نوردی",
        "از پلانک، زانوها را یکی‌درمیان و کنترل‌شده جلو بیاورید",
        "نمای جانبی یا ۴۵ درجه · شانه، لگن، زانو، مچ پا و مچ دست دیده شود"
    ),
    SIT_UP("sit_up", "درازونشست", "با کنترل بالا بیایید و به زمین برگردید", "نمای جانبی · شانه‌ها، لگن، زانوها و مچ پاها دیده شود"),
    PLANK_HOLD("plank_hold", "پلانک", "وضعیت بدن صاف و پایدار را نگه دارید", "نمای جانبی · شانه‌ها، لگن، مچ پاها و زمین دیده شود"),
    WALL_SIT(
        "wall_sit",
        "وال‌سیت",
        "به دیوار تکیه دهید و وضعیت نشسته را کنترل‌شده نگه دارید",
        "نمای جانبی · تمام بدن، زانوها، مچ پا و دیوار دیده شود"
    ),
    BURPEE("burpee", "برپی", "ایستادن، رفتن به زمین و بازگشت با کنترل", "نمای جانبی یا مورب · تمام بدن و زمین دیده شود"),
    CALF_RAISE(
        "calf_raise",
        "ساق پا",
        "روی پنجه‌ها بالا بروید و آرام پایین بیایید",
        "نمای جانبی · شانه، لگن، زانو، مچ پا، پاشنه و پنجه دیده شود"
    ),
    GLUTE_BRIDGE(
        "glute_bridge",
        "پل باسن",
        "لگن را بالا ببرید، مکث کنید و با کنترل پایین بیاورید",
        "نمای جانبی · شانه، لگن، زانو، مچ پا و کف پاها دیده شود"
    ),
    DEADLIFT("deadlift", "ددلیفت", "با کنترل از لگن خم شوید و صاف بایستید", "نمای جانبی · شانه، لگن، زانو و مچ پا دیده شود"),
    ROMANIAN_DEADLIFT(
        "romanian_deadlift",
        "ددلیفت رومانیایی",
        "از لگن خم شوید و با کنترل به حالت ایستاده برگردید",
        "نمای جانبی · تمام بدن و کف پاها دیده شود"
    ),
    /**
     * The hint text on entries like this one says camera counting is off and sets are logged by
     * hand. That text is only displayed. Whether counting is live is decided by the catalog
     * availability read in isLiveCounting, so editing a hint changes nothing about counting
     * behaviour.
     */
    LEG_PRESS("leg_press", "پرس پا", "ثبت دستی ست‌های پرس پا با دستگاه یا سورتمه", "ثبت دستی · شمارش دوربین برای این حرکت فعال نیست"),
    LEG_EXTENSION("leg_extension", "جلوپا دستگاه", "ثبت دستی ست‌های تمرین چهارسر ران", "ثبت دستی · شمارش دوربین برای این حرکت فعال نیست"),
    LEG_CURL("leg_curl", "پشت‌پا دستگاه", "ثبت دستی ست‌های تمرین پشت ران", "ثبت دستی · شمارش دوربین برای این حرکت فعال نیست"),
    HIP_THRUST("hip_thrust", "هیپ تراست", "لگن را بالا ببرید و با کنترل پایین بیاورید", "نمای جانبی · شانه، لگن، زانو و کف پاها دیده شود"),
    BENCH_PRESS("bench_press", "پرس سینه با هالتر", "هالتر را تا عمق کنترل‌شده سینه پایین بیاورید و بدون ضربه پرس کنید", "نمای جانبی · نیمکت، شانه، آرنج، هر دو مچ و لگن دیده شود"),
    INCLINE_DUMBBELL_PRESS("incline_dumbbell_press", "پرس دمبل شیب‌دار", "دو دمبل را روی مسیر کنترل‌شده پرس کنید و هم‌سطح پایین بیاورید", "نمای جانبی · نیمکت شیب‌دار، شانه، آرنج، هر دو مچ و لگن دیده شود"),
    DUMBBELL_FLY("dumbbell_fly", "فلای دمبل", "با آرنج نرم دمبل‌ها را باز و با کنترل دوباره نزدیک کنید", "نمای جانبی · نیمکت، شانه، آرنج، هر دو مچ و لگن دیده شود"),
    TRICEP_PUSHDOWN("tricep_pushdown", "پشت‌بازو سیم‌کش", "بازوی بالایی را ثابت نگه دارید و دسته را با کنترل پایین و بالا ببرید", "نمای جانبی یا ۴۵ درجه · شانه، آرنج، مچ، لگن و مسیر دسته دیده شود"),
    DIPS("dips", "دیپ", "با تکیه‌گاه پایدار، با کنترل پایین بروید و بدون تاب‌دادن بالا بیایید", "نمای جانبی یا ۴۵ درجه · شانه، آرنج، مچ و لگن دیده شود؛ میله یا تکیه‌گاه خارج از بدن است"),
    LAT_PULLDOWN("lat_pulldown", "لت سیم‌کش", "ثبت دستی ست‌های انواع کشش از بالا", "ثبت دستی · شمارش دوربین برای این حرکت فعال نیست"),
    SEATED_CABLE_ROW("seated_cable_row", "قایقی سیم‌کش", "ثبت دستی ست‌های پارویی با سیم‌کش", "ثبت دستی · شمارش دوربین برای این حرکت فعال نیست"),
    DUMBBELL_ROW("dumbbell_row", "پارویی دمبل", "تنه را در خم ثابت نگه دارید و دمبل را با آرنج به سمت دنده‌ها بکشید", "نمای جانبی یا ۴۵ درجه · شانه، آرنج، مچ، لگن و زانو دیده شود؛ وزن دمبل خارج از تصویر است"),
    PULL_UP("pull_up", "بارفیکس", "از آویزان کنترل‌شده، آرنج‌ها را پایین بکشید و بدون تاب‌خوردن پایین بیایید", "نمای جانبی یا ۴۵ درجه · بینی، شانه، آرنج، مچ، لگن و در صورت امکان هر دو بازو دیده شود؛ دوربین بار و کمک دستگاه را نمی‌سنجد"),
    FACE_PULL("face_pull", "فیس‌پول", "آرنج‌ها را باز و دسته را تا نزدیکی صورت بکشید؛ سپس آهسته برگردانید", "نمای جانبی یا ۴۵ درجه · بینی، شانه، آرنج، مچ دست و لگن دیده شود؛ برای تقارن هر دو بازو بهتر است در تصویر باشند"),
    HAMMER_CURL("hammer_curl", "جلو بازو چکشی", "گرفتن خنثی را حفظ کنید، دست‌ها را نزدیک بدن نگه دارید و بدون تاب‌دادن جلو بازو بزنید", "نمای جانبی یا ۴۵ درجه · شانه، آرنج، مچ و لگن دیده شود؛ برای تقارن بهتر هر دو بازو در تصویر باشند"),
    BENT_OVER_ROW("bent_over_row", "پارویی خم", "از لگن خم بمانید، کمر و گردن را بلند نگه دارید و آرنج را به سمت دنده‌ها بکشید", "نمای جانبی یا ۴۵ درجه · بینی، شانه، آرنج، مچ، لگن و زانو دیده شود؛ دوربین وزن و ایمنی واقعی کمر را نمی‌سنجد"),
    FRONT_RAISE("front_raise", "نشر جلو", "بالا بردن کنترل‌شده دست‌ها تا ارتفاع شانه با تنه ثابت", "نمای روبه‌رو یا ۴۵ درجه · شانه، آرنج، مچ و لگن دیده شود؛ وزن و ایمنی واقعی شانه با دوربین سنجیده نمی‌شود"),
    CRUNCH("crunch", "کرانچ", "دنده‌ها را به سمت لگن جمع کنید؛ گردن و لگن را کنترل کنید و کامل برگردید", "نمای جانبی · بینی، شانه، لگن، زانو و مچ پا دیده شود؛ وزن و ایمنی واقعی با دوربین سنجیده نمی‌شود"),
    HANGING_KNEE_RAISE(
        "hanging_knee_raise",
        "بالا آوردن زانو از میله",
        "ثبت دستی ست‌های بالا آوردن زانو از میله",
        "ثبت دستی · شمارش دوربین برای این حرکت فعال نیست"
    ),
    /**
     * CUSTOM is the entry for exercises the user names freely. Its stableId "custom" must stay
     * unique among all entries; otherwise fromId would resolve the id to whichever matching
     * constant is declared first.
     */
    CUSTOM("custom", "حرکت سفارشی", "ثبت دستی حرکت دلخواه", "ثبت دستی - بدون شمارش دوربین");

    /**
     * This is a computed property, not a stored one. Each read calls
     * ExerciseCatalog.definition(this), so the result is whatever the catalog returns at that
     * moment and nothing is cached on the constant.
     */
    val definition: ExerciseDefinition
        get() = ExerciseCatalog.definition(this)

    /**
     * The result is true only when the definition's availability equals LIVE_COUNTING; any other
     * availability gives false. For example, if the catalog marks SQUAT as LIVE_COUNTING and
     * LEG_PRESS as something else, SQUAT.isLiveCounting is true and LEG_PRESS.isLiveCounting is
     * false. Because the value comes through definition, it follows any change to the catalog
     * without touching this enum.
     */
    val isLiveCounting: Boolean
        get() = definition.availability == ExerciseAvailability.LIVE_COUNTING

    companion object {
        /**
         * The lookup scans entries in declaration order, across all 43 constants at worst, and
         * compares ids exactly and case-sensitively. "squat" returns SQUAT, but "Squat", an empty
         * string or an id no longer declared returns null. Callers must handle null rather than
         * assume that a stored id still maps to a constant.
         */
        fun fromId(id: String): ExerciseType? =
            entries.firstOrNull { it.stableId == id }
    }
}
