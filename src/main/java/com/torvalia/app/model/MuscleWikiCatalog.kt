/*
 * Builds one read-only MuscleProfile for each muscle node in MuscleHierarchyCatalog and serves the
 * results by id, as a full ordered list, or filtered by broad group. Each profile joins two
 * inputs: anatomy and training content. Anatomy comes from a hand-written seed keyed by stableId,
 * or, when none exists, from a template built from the node's parent and siblings in the
 * hierarchy. Training content starts from a template stamped with the group's label, and each
 * MuscleGroup branch overrides part of it, so several groups can share exercise lists while their
 * label-bearing text still differs. All profiles are built together on the first read and cached
 * in one map, and every profile gets the same source list and review constant.
 */
package com.torvalia.app.model

/**
 * The only cached state is the lazily built profiles map. Whatever MuscleHierarchyCatalog.muscles
 * holds at that first access is what all three public functions serve afterwards.
 */
object MuscleWikiCatalog {
    /**
     * Passed unchanged into every profile by buildProfile, so editing it restamps all profiles at
     * once.
     */
    private const val LAST_REVIEWED = "2026-09-09"

    /**
     * A single list instance that buildProfile hands to every profile, so all profiles cite the
     * same references. Each entry is built positionally from a title, an edition, the topics it
     * covers, and a link.
     */
    private val sources = listOf(
        MuscleSourceReference(
            "Gray's Anatomy for Students", "4th edition",
            "regional anatomy, attachments, and neighboring structures",
            "https://shop.elsevier.com/books/grays-anatomy-for-students/drake/978-0-323-39304-1"
        ),
        MuscleSourceReference(
            "Essentials of Strength Training and Conditioning", "4th edition",
            "exercise technique, progression, and programming context",
            "https://canada.humankinetics.com/products/essentials-of-strength-training-and-conditioning-4th-edition-with-hkpropel-access"
        ),
        MuscleSourceReference(
            "OpenStax Anatomy and Physiology 2e", "2nd edition, Chapters 10-11",
            "open-access muscle function, prime mover, synergist, and stabilizer concepts",
            "https://openstax.org/books/anatomy-and-physiology-2e/pages/11-chapter-review"
        )
    )

    /**
     * Per-muscle anatomy: placement text, stableIds of nearby muscles, origin and insertion lines,
     * and joint actions. An instance is read from anatomySeeds or synthesized in seedFor, and
     * buildProfile copies its fields straight into the profile, except neighbors, which it widens
     * with siblings.
     */
    private data class AnatomySeed(
        val location: String, val neighbors: List<String>, val origin: List<String>,
        val insertion: List<String>, val actions: List<MuscleJointAction>
    )

    /**
     * Training content shared by every muscle in a MuscleGroup. genericContent fills it
     * positionally, so its argument order must match this declaration. Being a data class lets
     * content override single fields through copy while the rest stay as genericContent set them.
     */
    private data class GroupContent(
        val compoundFunction: List<String>, val roles: MuscleRoleNotes,
        val commonExercises: List<MuscleExerciseReference>, val bodyweightAlternatives: List<MuscleExerciseReference>,
        val equipmentSubstitutions: List<MuscleEquipmentSubstitution>, val beginner: List<MuscleExerciseReference>,
        val intermediate: List<MuscleExerciseReference>, val advanced: List<MuscleExerciseReference>,
        val setup: List<String>, val execution: List<String>, val cues: List<String>,
        val mistakes: List<String>, val progressions: List<String>, val regressions: List<String>,
        val recovery: List<String>, val safety: List<String>
    )

    /**
     * Builds an exercise reference from a display name and any number of equipment labels; calling
     * it with no equipment yields an empty equipment list. The third constructor argument is the
     * same fixed note for every exercise created here, so no call site can give an exercise its
     * own note.
     */
    private fun ex(
        name: String,
        vararg equipment: String
    ) = MuscleExerciseReference(name, equipment.toList(), "دامنه کنترل‌شده و بار متناسب با سطح اجرا")

    /**
     * Returns exactly one substitution per group: the equipment key being replaced, an ordered
     * list of fallback keys, and a tip. The when is an expression with no else branch, so the
     * compiler requires every MuscleGroup value to appear. Adding a group therefore fails to
     * compile until it is listed both here and in content.
     */
    private fun substitutionsFor(group: MuscleGroup) = when (group) {
        // The first two arguments are snake_case equipment keys, a different vocabulary from the
        // localized equipment labels passed to ex, and nothing in this object maps one onto the
        // other.
        MuscleGroup.CHEST -> listOf(MuscleEquipmentSubstitution(
            "bench_or_machine", listOf("dumbbells", "resistance_band", "bodyweight"),
            "اگر نیمکت یا دستگاه در دسترس نیست، نسخه دمبل، کش یا وزن بدن را انتخاب کنید."
        ))
        // The three shoulder-related groups share one substitution, as the back, arm, core, hip,
        // thigh and lower-leg groups below do within their own branches. No substitution text uses
        // the group label.
        MuscleGroup.SHOULDERS, MuscleGroup.REAR_DELTS, MuscleGroup.ROTATOR_CUFF -> listOf(MuscleEquipmentSubstitution(
            "cable_machine", listOf("resistance_band", "dumbbells", "bodyweight"),
            "کش، دمبل سبک یا نسخه وزن بدن می‌تواند مسیر تمرینی را ساده‌تر کند."
        ))
        MuscleGroup.TRAPS, MuscleGroup.RHOMBOIDS, MuscleGroup.UPPER_BACK, MuscleGroup.LATS, MuscleGroup.LOWER_BACK -> listOf(MuscleEquipmentSubstitution(
            "cable_machine", listOf("resistance_band", "dumbbells", "bodyweight"),
            "برای کشش پشت، کش یا روئینگ وزن بدن را با کنترل و مهار مناسب جایگزین کنید."
        ))
        MuscleGroup.BICEPS, MuscleGroup.BRACHIALIS, MuscleGroup.TRICEPS, MuscleGroup.FOREARMS -> listOf(MuscleEquipmentSubstitution(
            "dumbbells", listOf("resistance_band", "bodyweight"),
            "کش یا حرکات وزن بدن می‌تواند جایگزین ساده‌تری برای تمرین بازو باشد."
        ))
        // The core groups' fallbacks skip dumbbells and go straight to bands and bodyweight.
        MuscleGroup.CORE, MuscleGroup.OBLIQUES, MuscleGroup.RECTUS_ABDOMINIS -> listOf(MuscleEquipmentSubstitution(
            "cable_machine", listOf("resistance_band", "bodyweight"),
            "پالوف‌پرس با کش یا تمرین‌های ضدحرکت وزن بدن را انتخاب کنید."
        ))
        MuscleGroup.GLUTES, MuscleGroup.GLUTE_MEDIUS, MuscleGroup.HIP_FLEXORS, MuscleGroup.ADDUCTORS -> listOf(MuscleEquipmentSubstitution(
            "barbell", listOf("dumbbells", "resistance_band", "bodyweight"),
            "دمبل، کش یا نسخه وزن بدن را با کاهش بار و کنترل بیشتر اجرا کنید."
        ))
        MuscleGroup.QUADRICEPS, MuscleGroup.HAMSTRINGS -> listOf(MuscleEquipmentSubstitution(
            "leg_press", listOf("dumbbells", "resistance_band", "bodyweight"),
            "اسکوات، لانج یا هینج وزن بدن/کش می‌تواند جایگزین دستگاه شود."
        ))
        MuscleGroup.CALVES, MuscleGroup.SOLEUS, MuscleGroup.TIBIALIS_ANTERIOR -> listOf(MuscleEquipmentSubstitution(
            "dumbbells", listOf("bodyweight", "resistance_band"),
            "نسخه وزن بدن با تکیه‌گاه یا کش سبک را انتخاب کنید."
        ))
        // NECK is the only group whose fallback list holds bodyweight alone.
        MuscleGroup.NECK -> listOf(MuscleEquipmentSubstitution(
            "dumbbells", listOf("bodyweight"),
            "برای گردن، ایزومتریک بسیار سبک وزن بدن را به وزنه ترجیح دهید مگر با نظر متخصص."
        ))
    }

    /**
     * Produces the baseline for every group. content never replaces roles, setup, execution, cues,
     * mistakes, progressions, regressions, recovery or equipmentSubstitutions, so for those fields
     * what is built here is what every profile shows. safety also comes from here for every group
     * except NECK.
     */
    private fun genericContent(group: MuscleGroup): GroupContent {
        // The label is interpolated into the first compound-function line, the primary-mover role
        // and each exercise name. All other text is identical across groups.
        val target = group.label
        // The arguments are positional and follow GroupContent's order. For example, the fifth is
        // substitutionsFor(group), and the sixth to eighth fill beginner, intermediate and
        // advanced in turn.
        return GroupContent(
            listOf("کمک به تولید نیرو در الگوهای حرکتی مرتبط با $target", "انتقال نیرو بین مفاصل مجاور", "کمک به کنترل مسیر حرکت"),
            MuscleRoleNotes(listOf("در حرکت هدف، تولیدکننده اصلی نیرو در ناحیه $target"), listOf("کمک به عضلات بزرگ‌تر همان زنجیره حرکتی"), listOf("حفظ راستای مفصل و کنترل بخش منفی حرکت")),
            listOf(ex("حرکت هدف $target", "ابزار متناسب با حرکت", "وزن بدن")),
            listOf(ex("نسخه وزن بدن برای $target", "وزن بدن")),
            substitutionsFor(group),
            listOf(ex("نسخه مبتدی $target", "وزن بدن", "کش سبک")),
            listOf(ex("نسخه متوسط $target", "دمبل", "کش")),
            listOf(ex("نسخه پیشرفته $target", "هالتر", "دستگاه")),
            listOf("سطح و دامنه بدون درد را انتخاب کنید", "مفاصل مجاور را در راستای طبیعی قرار دهید", "تنفس و تکیه‌گاه را قبل از شروع تنظیم کنید"),
            listOf("با دامنه کنترل‌شده حرکت کنید", "در نقطه سخت بدون تاب‌دادن مکث کوتاه کنید", "به‌آرامی به وضعیت شروع برگردید"),
            listOf("حرکت را با مفصل هدف هدایت کنید", "بار را نزدیک مرکز بدن کنترل کنید", "کیفیت تکرار را بر عدد بیشتر مقدم کنید"),
            listOf("استفاده از سرعت برای جبران ضعف", "از دست دادن راستای مفصل", "ادامه تمرین با درد تیز یا بی‌حسی"),
            listOf("افزایش تدریجی دامنه", "افزایش تکرار یا ست پیش از افزایش بار", "افزودن مقاومت فقط پس از ثبات تکنیک"),
            listOf("کاهش دامنه حرکت", "استفاده از تکیه‌گاه یا کش سبک‌تر", "کاهش بار و تمرین تک‌مفصلی ساده‌تر"),
            listOf("فشار مستقیم و غیرمستقیم هفتگی را با هم حساب کنید", "بین جلسات پرفشار خواب و استراحت کافی داشته باشید", "افزایش حجم را تدریجی انجام دهید"),
            listOf("این داده آموزشی است و تشخیص یا clearance پزشکی نیست", "درد تیز، تورم، بی‌حسی یا ضعف غیرعادی دلیل توقف و ارزیابی حرفه‌ای است", "تغییرات پزشکی و محدودیت‌های فردی باید با متخصص هماهنگ شود")
        )
    }

    /**
     * Hand-written anatomy keyed by hierarchy stableId. seedFor prefers an entry here, so a key
     * that does not match a node's stableId exactly is never used, and that muscle gets the
     * template instead. The neighbor ids listed here are not checked against the hierarchy;
     * buildProfile appends the node's siblings after them.
     */
    private val anatomySeeds = mapOf(
        "sternocleidomastoid" to AnatomySeed(
            "سطح قدامی-جانبی گردن", listOf("scalenes", "upper_trapezius", "suboccipitals"),
            listOf("دسته جناغی و بخش داخلی ترقوه"), listOf("زائده ماستوئید و خط فوقانی پس‌سری"),
            listOf(MuscleJointAction("گردن", "چرخش مخالف و خم‌کردن هم‌طرف"))
        ),
        "subclavius" to AnatomySeed(
            "زیر ترقوه و بالای دنده اول", listOf("pectoralis_major_clavicular", "pectoralis_minor", "serratus_anterior"),
            listOf("اتصال دنده اول و غضروف آن"), listOf("سطح زیرین بخش میانی ترقوه"),
            listOf(MuscleJointAction("کمربند شانه‌ای", "پایین‌کشیدن و تثبیت ترقوه"))
        ),
        "pelvic_floor" to AnatomySeed(
            "کف عمقی لگن در زیر احشای لگنی", listOf("transversus_abdominis", "internal_oblique", "quadratus_lumborum"),
            listOf("سطوح داخلی استخوان‌های لگن و فاشیای لگنی"), listOf("بدن پرینه و دنبالچه"),
            listOf(MuscleJointAction("لگن و تنه", "حمایت و کنترل فشار داخلی لگن"))
        ),
        "sartorius" to AnatomySeed(
            "نوار سطحی مورب در جلوی ران", listOf("rectus_femoris", "vastus_medialis", "gracilis", "adductor_longus"),
            listOf("خار خاصره‌ای قدامی فوقانی"), listOf("سطح داخلی فوقانی درشت‌نی در ناحیه پنجه‌غازی"),
            listOf(MuscleJointAction("لگن", "فلکشن، دورکردن و چرخش خارجی"), MuscleJointAction("زانو", "فلکشن"))
        ),
        "pectoralis_major_clavicular" to AnatomySeed(
            "سطح جلویی بخش بالایی قفسه سینه", listOf("pectoralis_major_sternal", "pectoralis_minor"),
            listOf("نیمه داخلی ترقوه"), listOf("لبه خارجی شیار بین‌تکمه‌ای استخوان بازو"),
            listOf(MuscleJointAction("شانه", "فلکشن و نزدیک‌کردن افقی بازو"))
        ),
        "pectoralis_major_sternal" to AnatomySeed(
            "سطح جلویی بخش میانی قفسه سینه", listOf("pectoralis_major_clavicular", "pectoralis_minor"),
            listOf("جناغ و غضروف دنده‌های بالایی"), listOf("لبه خارجی شیار بین‌تکمه‌ای استخوان بازو"),
            listOf(MuscleJointAction("شانه", "اکستنشن از وضعیت فلکشن و نزدیک‌کردن افقی بازو"))
        ),
        "pectoralis_minor" to AnatomySeed(
            "عمقی‌تر از سینه‌ای بزرگ، کنار دنده‌های بالایی", listOf("pectoralis_major_clavicular", "serratus_anterior"),
            listOf("دنده‌های سوم تا پنجم"), listOf("زائده غرابی کتف"),
            listOf(MuscleJointAction("کتف", "پایین‌کشیدن و چرخش رو به پایین"))
        ),
        "serratus_anterior" to AnatomySeed(
            "کناره دنده‌ها و زیر بغل", listOf("pectoralis_minor", "latissimus_dorsi", "external_oblique"),
            listOf("سطح خارجی دنده‌های اول تا هشتم"), listOf("سطح قدامی لبه داخلی کتف"),
            listOf(MuscleJointAction("کتف", "پروترکشن و چرخش رو به بالا"))
        ),
        "upper_trapezius" to AnatomySeed(
            "پشت گردن تا بخش بالایی کتف", listOf("sternocleidomastoid", "middle_trapezius", "levator_scapulae"),
            listOf("استخوان پس‌سری و رباط نوکال"), listOf("یک‌سوم خارجی ترقوه"),
            listOf(MuscleJointAction("کتف", "بالا بردن و چرخش رو به بالا"))
        ),
        "middle_trapezius" to AnatomySeed(
            "بین ستون فقرات و کتف‌ها", listOf("rhomboid_major", "rhomboid_minor", "lower_trapezius"),
            listOf("زائده‌های خاری مهره‌های گردنی و سینه‌ای"), listOf("آکرومیون و خار کتف"),
            listOf(MuscleJointAction("کتف", "جمع‌کردن"))
        ),
        "lower_trapezius" to AnatomySeed(
            "بخش پایینی پشت، زیر خار کتف", listOf("middle_trapezius", "latissimus_dorsi", "rhomboid_major"),
            listOf("زائده‌های خاری مهره‌های سینه‌ای پایین"), listOf("بخش داخلی خار کتف"),
            listOf(MuscleJointAction("کتف", "پایین‌کشیدن و چرخش رو به بالا"))
        ),
        "rhomboid_major" to AnatomySeed(
            "بین کتف و ستون فقرات در پشت میانی", listOf("middle_trapezius", "rhomboid_minor", "latissimus_dorsi"),
            listOf("زائده‌های خاری مهره‌های سینه‌ای بالایی"), listOf("لبه داخلی کتف زیر خار کتف"),
            listOf(MuscleJointAction("کتف", "جمع‌کردن و چرخش رو به پایین"))
        ),
        "rhomboid_minor" to AnatomySeed(
            "بین کتف و ستون فقرات در پشت بالایی", listOf("middle_trapezius", "rhomboid_major", "levator_scapulae"),
            listOf("رباط نوکال و مهره‌های گردنی پایین"), listOf("انتهای داخلی خار کتف"),
            listOf(MuscleJointAction("کتف", "جمع‌کردن و تثبیت"))
        ),
        "latissimus_dorsi" to AnatomySeed(
            "سطح جانبی پشت و زیر بغل", listOf("teres_major", "middle_trapezius", "external_oblique"),
            listOf("مهره‌های سینه‌ای پایین، فاشیای توراکولومبار و ستیغ خاصره"), listOf("کف شیار بین‌تکمه‌ای استخوان بازو"),
            listOf(MuscleJointAction("شانه", "اکستنشن، نزدیک‌کردن و چرخش داخلی"))
        ),
        "teres_major" to AnatomySeed(
            "گوشه پایینی کتف و پشت زیر بغل", listOf("latissimus_dorsi", "posterior_deltoid", "infraspinatus"),
            listOf("سطح پشتی زاویه تحتانی کتف"), listOf("لبه داخلی شیار بین‌تکمه‌ای بازو"),
            listOf(MuscleJointAction("شانه", "اکستنشن، نزدیک‌کردن و چرخش داخلی"))
        ),
        "rectus_abdominis" to AnatomySeed(
            "ستون عمودی جلوی شکم", listOf("external_oblique", "internal_oblique", "transversus_abdominis"),
            listOf("سَتیغ شرمگاهی و رباط شرمگاهی"), listOf("زائده خنجری و غضروف دنده‌های پنجم تا هفتم"),
            listOf(MuscleJointAction("ستون فقرات", "فلکشن تنه"))
        ),
        "external_oblique" to AnatomySeed(
            "دیواره جانبی سطحی شکم", listOf("rectus_abdominis", "internal_oblique", "serratus_anterior"),
            listOf("سطح خارجی دنده‌های پنجم تا دوازدهم"), listOf("خط سفید، ستیغ خاصره و رباط مغبنی"),
            listOf(MuscleJointAction("تنه", "چرخش و خم‌شدن جانبی"))
        ),
        "internal_oblique" to AnatomySeed(
            "دیواره جانبی عمقی شکم", listOf("external_oblique", "transversus_abdominis", "quadratus_lumborum"),
            listOf("فاشیای توراکولومبار و ستیغ خاصره"), listOf("دنده‌های پایینی، خط سفید و استخوان شرمگاهی"),
            listOf(MuscleJointAction("تنه", "چرخش هم‌طرف و خم‌شدن جانبی"))
        ),
        "transversus_abdominis" to AnatomySeed(
            "عمقی‌ترین لایه دیواره شکم", listOf("internal_oblique", "rectus_abdominis", "quadratus_lumborum"),
            listOf("دنده‌های پایینی، فاشیای توراکولومبار و ستیغ خاصره"), listOf("خط سفید و ناحیه شرمگاهی"),
            listOf(MuscleJointAction("تنه", "افزایش فشار داخلی و ثبات"))
        ),
        "gluteus_maximus" to AnatomySeed(
            "سطح پشتی باسن", listOf("gluteus_medius", "biceps_femoris_long_head", "quadratus_lumborum"),
            listOf("سطح پشتی ایلیوم، ساکروم و کوکسیکس"), listOf("نوار ایلیوتیبیال و برجستگی گلوتئال فمور"),
            listOf(MuscleJointAction("لگن", "اکستنشن و چرخش خارجی"))
        ),
        "gluteus_medius" to AnatomySeed(
            "سطح جانبی لگن", listOf("gluteus_maximus", "gluteus_minimus", "tensor_fasciae_latae"),
            listOf("سطح خارجی ایلیوم"), listOf("سطح خارجی تروکانتر بزرگ"),
            listOf(MuscleJointAction("لگن", "دورکردن و تثبیت لگن"))
        ),
        "gluteus_minimus" to AnatomySeed(
            "عمقی زیر باسن میانی در سطح جانبی لگن", listOf("gluteus_medius", "tensor_fasciae_latae", "iliopsoas"),
            listOf("سطح خارجی ایلیوم"), listOf("سطح قدامی تروکانتر بزرگ"),
            listOf(MuscleJointAction("لگن", "دورکردن و چرخش داخلی"))
        ),
        "iliopsoas" to AnatomySeed(
            "عمق جلوی لگن و کنار ستون کمری", listOf("rectus_femoris", "tensor_fasciae_latae", "adductor_longus"),
            listOf("مهره‌های کمری و سطح داخلی ایلیوم"), listOf("تروکانتر کوچک فمور"),
            listOf(MuscleJointAction("لگن", "فلکشن"))
        ),
        "adductor_longus" to AnatomySeed(
            "بخش داخلی بالای ران", listOf("adductor_brevis", "adductor_magnus", "gracilis"),
            listOf("استخوان شرمگاهی"), listOf("یک‌سوم میانی خط خشن فمور"),
            listOf(MuscleJointAction("لگن", "نزدیک‌کردن ران"))
        ),
        "adductor_brevis" to AnatomySeed(
            "عمقی‌تر از نزدیک‌کننده بلند در داخل ران", listOf("adductor_longus", "adductor_magnus", "pectineus"),
            listOf("استخوان شرمگاهی"), listOf("بخش بالایی خط خشن فمور"),
            listOf(MuscleJointAction("لگن", "نزدیک‌کردن و فلکشن خفیف"))
        ),
        "adductor_magnus" to AnatomySeed(
            "بخش بزرگ عمقی و داخلی ران", listOf("adductor_longus", "biceps_femoris_long_head", "gracilis"),
            listOf("استخوان‌های شرمگاهی و نشیمنگاهی"), listOf("خط خشن و تکمه نزدیک‌کننده فمور"),
            listOf(MuscleJointAction("لگن", "نزدیک‌کردن؛ بخش پشتی اکستنشن"))
        ),
        "rectus_femoris" to AnatomySeed(
            "مرکز جلوی ران", listOf("vastus_lateralis", "vastus_medialis", "sartorius"),
            listOf("خار خاصره‌ای قدامی تحتانی"), listOf("کشکک و از طریق رباط کشککی به برجستگی درشت‌نی"),
            listOf(MuscleJointAction("زانو", "اکستنشن"), MuscleJointAction("لگن", "فلکشن"))
        ),
        "vastus_lateralis" to AnatomySeed(
            "بخش خارجی جلوی ران", listOf("rectus_femoris", "vastus_intermedius", "biceps_femoris_long_head"),
            listOf("تروکانتر بزرگ و بخش خارجی فمور"), listOf("کشکک و تاندون چهارسر"),
            listOf(MuscleJointAction("زانو", "اکستنشن"))
        ),
        "vastus_medialis" to AnatomySeed(
            "بخش داخلی جلوی ران", listOf("rectus_femoris", "vastus_intermedius", "adductor_magnus"),
            listOf("خط بین‌تروکانتری و خط خشن داخلی فمور"), listOf("کشکک و تاندون چهارسر"),
            listOf(MuscleJointAction("زانو", "اکستنشن و کنترل مسیر کشکک"))
        ),
        "vastus_intermedius" to AnatomySeed(
            "عمقی زیر راست رانی در جلوی ران", listOf("rectus_femoris", "vastus_lateralis", "vastus_medialis"),
            listOf("سطح قدامی و جانبی فمور"), listOf("کشکک و تاندون چهارسر"),
            listOf(MuscleJointAction("زانو", "اکستنشن"))
        ),
        "biceps_femoris_long_head" to AnatomySeed(
            "بخش خارجی پشت ران", listOf("biceps_femoris_short_head", "semitendinosus", "gluteus_maximus"),
            listOf("تکمه نشیمنگاهی"), listOf("سر نازک‌نی"),
            listOf(MuscleJointAction("زانو", "فلکشن"), MuscleJointAction("لگن", "اکستنشن"))
        ),
        "biceps_femoris_short_head" to AnatomySeed(
            "بخش خارجی میانی پشت ران", listOf("biceps_femoris_long_head", "vastus_lateralis", "semitendinosus"),
            listOf("خط خشن و خط سوپراکوندیلار فمور"), listOf("سر نازک‌نی"),
            listOf(MuscleJointAction("زانو", "فلکشن و چرخش خارجی"))
        ),
        "semitendinosus" to AnatomySeed(
            "بخش داخلی سطحی پشت ران", listOf("semimembranosus", "biceps_femoris_long_head", "gracilis"),
            listOf("تکمه نشیمنگاهی"), listOf("سطح داخلی فوقانی درشت‌نی"),
            listOf(MuscleJointAction("زانو", "فلکشن و چرخش داخلی"), MuscleJointAction("لگن", "اکستنشن"))
        ),
        "semimembranosus" to AnatomySeed(
            "بخش داخلی عمقی پشت ران", listOf("semitendinosus", "adductor_magnus", "biceps_femoris_long_head"),
            listOf("تکمه نشیمنگاهی"), listOf("کندیل داخلی درشت‌نی"),
            listOf(MuscleJointAction("زانو", "فلکشن و چرخش داخلی"), MuscleJointAction("لگن", "اکستنشن"))
        ),
        "gastrocnemius_medial" to AnatomySeed(
            "برجستگی داخلی پشت ساق", listOf("gastrocnemius_lateral", "soleus", "plantaris"),
            listOf("کندیل داخلی فمور"), listOf("پاشنه از طریق تاندون آشیل"),
            listOf(MuscleJointAction("مچ", "پلانتر فلکشن"), MuscleJointAction("زانو", "فلکشن"))
        ),
        "gastrocnemius_lateral" to AnatomySeed(
            "برجستگی خارجی پشت ساق", listOf("gastrocnemius_medial", "soleus", "plantaris"),
            listOf("کندیل خارجی فمور"), listOf("پاشنه از طریق تاندون آشیل"),
            listOf(MuscleJointAction("مچ", "پلانتر فلکشن"), MuscleJointAction("زانو", "فلکشن"))
        ),
        "soleus" to AnatomySeed(
            "عمقی زیر دوقلوهای ساق", listOf("gastrocnemius_medial", "gastrocnemius_lateral", "tibialis_posterior"),
            listOf("سر و بخش بالایی درشت‌نی و نازک‌نی"), listOf("پاشنه از طریق تاندون آشیل"),
            listOf(MuscleJointAction("مچ", "پلانتر فلکشن"))
        ),
        "tibialis_anterior" to AnatomySeed(
            "سطح جلویی خارجی ساق", listOf("extensor_digitorum_longus", "fibularis_longus", "tibialis_posterior"),
            listOf("کندیل خارجی و سطح خارجی درشت‌نی"), listOf("قاعده متاتارس اول و استخوان میخی داخلی"),
            listOf(MuscleJointAction("مچ", "دورسی‌فلکشن و اینورژن"))
        )
    )

    /**
     * Chooses training content by group. Every branch copies genericContent for the same group and
     * overrides the compound function, common exercises, bodyweight alternatives and the three
     * difficulty lists. Because genericContent is called per group, REAR_DELTS and SHOULDERS share
     * exercise lists yet get different role text. buildProfile calls this once for each muscle, so
     * the same content is rebuilt for every muscle in a group rather than cached.
     */
    private fun content(group: MuscleGroup): GroupContent = when (group) {
        // copy takes named overrides, so any field not named in a branch keeps its generic value.
        MuscleGroup.CHEST -> genericContent(group).copy(
            compoundFunction = listOf("فشار بازو به جلو", "نزدیک‌کردن بازو به خط میانی", "کمک به کنترل شانه در حرکات فشاری"),
            commonExercises = listOf(
                ex("پرس سینه", "هالتر", "نیمکت"),
                ex("پرس دمبل", "دمبل", "نیمکت"),
                ex("فلای کابل", "کابل")
            ),
            bodyweightAlternatives = listOf(ex("شنا سوئدی", "وزن بدن"), ex("شنا شیب‌دار", "وزن بدن")),
            beginner = listOf(ex("شنا روی دیوار", "وزن بدن"), ex("شنا روی زانو", "وزن بدن")),
            intermediate = listOf(ex("پرس دمبل", "دمبل", "نیمکت"), ex("شنا استاندارد", "وزن بدن")),
            advanced = listOf(ex("پرس سینه سنگین", "هالتر", "نیمکت"), ex("دیپ عمیق کنترل‌شده", "دیپ‌استیشن"))
        )
        // Shoulders, rear delts and rotator cuff receive the same lists here. Only the
        // label-bearing role text differs among the three.
        MuscleGroup.SHOULDERS, MuscleGroup.REAR_DELTS, MuscleGroup.ROTATOR_CUFF -> genericContent(group).copy(
            compoundFunction = listOf("بالا بردن و هدایت بازو", "کمک به ثبات سر استخوان بازو", "انتقال نیرو بین بازو و تنه"),
            commonExercises = listOf(
                ex("پرس سرشانه", "دمبل", "هالتر"),
                ex("نشر جانب", "دمبل"),
                ex("فیس‌پول", "کابل", "کش")
            ),
            bodyweightAlternatives = listOf(ex("پایک پوش‌آپ", "وزن بدن"), ex("اسکاپولار پوش‌آپ", "وزن بدن")),
            beginner = listOf(ex("نشر با کش سبک", "کش"), ex("پرس نشسته سبک", "دمبل")),
            intermediate = listOf(ex("پرس دمبل", "دمبل"), ex("فلای معکوس", "دمبل")),
            advanced = listOf(ex("پرس بالای سر ایستاده", "هالتر"), ex("هندستند پوش‌آپ پیش‌رونده", "وزن بدن"))
        )
        // All five back-related groups, LOWER_BACK included, share one exercise set and one
        // compound-function list.
        MuscleGroup.TRAPS, MuscleGroup.RHOMBOIDS, MuscleGroup.UPPER_BACK, MuscleGroup.LATS, MuscleGroup.LOWER_BACK -> genericContent(group).copy(
            compoundFunction = listOf("کنترل و حرکت کتف یا ستون فقرات", "کشیدن یا تثبیت تنه در زنجیره خلفی", "انتقال نیرو بین لگن، تنه و بازو"),
            commonExercises = listOf(
                ex("روئینگ", "دمبل", "هالتر", "کابل"),
                ex("لت‌پول‌داون", "کابل", "دستگاه"),
                ex("ددلیفت یا هینج", "هالتر", "دمبل")
            ),
            bodyweightAlternatives = listOf(ex("روئینگ معکوس", "وزن بدن"), ex("بارفیکس یا کش کمکی", "وزن بدن", "کش")),
            beginner = listOf(ex("روئینگ با کش", "کش"), ex("هینج با چوب", "وزن بدن")),
            intermediate = listOf(ex("روئینگ دمبل", "دمبل"), ex("بارفیکس کمکی", "میله بارفیکس", "کش")),
            advanced = listOf(ex("ددلیفت", "هالتر"), ex("بارفیکس وزنه‌دار", "میله بارفیکس", "وزنه"))
        )
        // The arm groups share one set of lists even though BICEPS and TRICEPS act on the elbow in
        // opposite directions.
        MuscleGroup.BICEPS, MuscleGroup.BRACHIALIS, MuscleGroup.TRICEPS, MuscleGroup.FOREARMS -> genericContent(group).copy(
            compoundFunction = listOf("خم یا بازکردن آرنج", "کمک به انتقال نیرو در کشش و فشار", "تثبیت مچ و آرنج هنگام گرفتن بار"),
            commonExercises = listOf(
                ex("جلو بازو یا هامرکرل", "دمبل", "هالتر"),
                ex("پشت‌بازو سیم‌کش", "کابل"),
                ex("روئینگ و بارفیکس", "هالتر", "کابل", "میله بارفیکس")
            ),
            bodyweightAlternatives = listOf(ex("بارفیکس یا چین‌آپ", "وزن بدن", "میله بارفیکس"), ex("دیپ یا شنا", "وزن بدن")),
            beginner = listOf(ex("جلو بازو با کش", "کش"), ex("شنا شیب‌دار", "وزن بدن")),
            intermediate = listOf(ex("هامرکرل", "دمبل"), ex("پشت‌بازو سیم‌کش", "کابل")),
            advanced = listOf(ex("چین‌آپ وزنه‌دار", "میله بارفیکس", "وزنه"), ex("دیپ وزنه‌دار", "دیپ‌استیشن", "وزنه"))
        )
        MuscleGroup.CORE, MuscleGroup.OBLIQUES, MuscleGroup.RECTUS_ABDOMINIS -> genericContent(group).copy(
            compoundFunction = listOf("مقاومت در برابر بازشدن، چرخش و خم‌شدن ناخواسته", "انتقال نیرو بین پا و تنه", "کنترل دنده‌ها و لگن هنگام حرکت"),
            commonExercises = listOf(
                ex("پلانک", "وزن بدن"),
                ex("کرانچ یا بالا آوردن زانو", "وزن بدن", "میله بارفیکس"),
                ex("پالوف‌پرس", "کابل", "کش")
            ),
            bodyweightAlternatives = listOf(ex("پلانک و پلانک جانبی", "وزن بدن"), ex("ددباگ", "وزن بدن")),
            beginner = listOf(ex("پلانک زانو", "وزن بدن"), ex("ددباگ", "وزن بدن")),
            intermediate = listOf(ex("پلانک کامل", "وزن بدن"), ex("بالا آوردن زانو", "میله بارفیکس")),
            advanced = listOf(ex("پلانک وزنه‌دار", "وزنه"), ex("بالا آوردن پا", "میله بارفیکس"))
        )
        MuscleGroup.GLUTES, MuscleGroup.GLUTE_MEDIUS, MuscleGroup.HIP_FLEXORS, MuscleGroup.ADDUCTORS -> genericContent(group).copy(
            compoundFunction = listOf("کنترل لگن و زانو در حرکات تک‌پا و دوپا", "باز، خم یا نزدیک‌کردن ران", "انتقال نیرو از پا به تنه"),
            commonExercises = listOf(
                ex("اسکوات و لانج", "وزن بدن", "دمبل", "هالتر"),
                ex("هیپ‌تراست", "هالتر", "دستگاه"),
                ex("استپ‌آپ", "وزن بدن", "دمبل")
            ),
            bodyweightAlternatives = listOf(ex("پل باسن", "وزن بدن"), ex("اسکوات تک‌پا یا استپ‌آپ", "وزن بدن")),
            beginner = listOf(ex("پل باسن", "وزن بدن"), ex("اسکوات به صندلی", "وزن بدن")),
            intermediate = listOf(ex("لانج و استپ‌آپ", "دمبل"), ex("هیپ‌تراست", "دمبل")),
            advanced = listOf(ex("هیپ‌تراست سنگین", "هالتر"), ex("اسکوات تک‌پا", "وزن بدن", "دمبل"))
        )
        // QUADRICEPS and HAMSTRINGS share a single set of lists, so each exercise entry has to
        // serve both groups.
        MuscleGroup.QUADRICEPS, MuscleGroup.HAMSTRINGS -> genericContent(group).copy(
            compoundFunction = listOf("باز یا خم‌کردن زانو", "کمک به بازکردن یا خم‌کردن لگن", "کنترل فرود، ترمز و انتقال نیرو در پا"),
            commonExercises = listOf(
                ex("اسکوات", "وزن بدن", "دمبل", "هالتر"),
                ex("لانج", "وزن بدن", "دمبل"),
                ex("لگ‌پرس یا پشت‌پا", "دستگاه")
            ),
            bodyweightAlternatives = listOf(ex("اسکوات و لانج", "وزن بدن"), ex("پل همسترینگ", "وزن بدن")),
            beginner = listOf(ex("اسکوات به صندلی", "وزن بدن"), ex("پل همسترینگ", "وزن بدن")),
            intermediate = listOf(ex("اسکوات دمبل", "دمبل"), ex("رومانیان ددلیفت", "دمبل")),
            advanced = listOf(ex("اسکوات هالتر", "هالتر"), ex("نوردیک همسترینگ", "وزن بدن"))
        )
        // The three lower-leg groups share these lists, including the beginner and advanced
        // variants.
        MuscleGroup.CALVES, MuscleGroup.SOLEUS, MuscleGroup.TIBIALIS_ANTERIOR -> genericContent(group).copy(
            compoundFunction = listOf("حرکت و ثبات مچ پا", "انتقال نیرو در راه‌رفتن، دویدن و پرش", "کنترل فرود و فشار پنجه"),
            commonExercises = listOf(
                ex("ساق ایستاده یا نشسته", "دستگاه", "دمبل"),
                ex("بالا آوردن پنجه", "وزن بدن", "کش"),
                ex("راه‌رفتن و پرش کنترل‌شده", "وزن بدن")
            ),
            bodyweightAlternatives = listOf(ex("ساق تک‌پا", "وزن بدن"), ex("راه‌رفتن روی پاشنه", "وزن بدن")),
            beginner = listOf(ex("ساق دوپا با تکیه‌گاه", "وزن بدن"), ex("بالا آوردن پنجه نشسته", "وزن بدن")),
            intermediate = listOf(ex("ساق تک‌پا", "وزن بدن", "دمبل"), ex("ساق نشسته", "دستگاه")),
            advanced = listOf(ex("ساق سنگین و مکث‌دار", "دستگاه", "هالتر"), ex("پرش تک‌پا با کنترل", "وزن بدن"))
        )
        // NECK is the only branch that also overrides safety, replacing all three generic safety
        // lines. Its exercise and difficulty lists hold one entry each, where most other branches
        // hold two or three.
        MuscleGroup.NECK -> genericContent(group).copy(
            compoundFunction = listOf("حفظ راستای سر", "کنترل حرکت سر نسبت به تنه", "کمک به انتقال نیرو در کمربند شانه‌ای"),
            commonExercises = listOf(
                ex("ایزومتریک گردن سبک", "بدون وسیله", "دست"),
                ex("حمل وزنه با راستای گردن", "دمبل", "کتل‌بل"),
                ex("تنظیم چانه و راستای سر", "وزن بدن")
            ),
            bodyweightAlternatives = listOf(ex("تنظیم چانه و راستای سر", "وزن بدن")),
            beginner = listOf(ex("ایزومتریک بسیار سبک", "بدون وسیله")),
            intermediate = listOf(ex("حمل وزنه با گردن خنثی", "دمبل")),
            advanced = listOf(ex("تمرین مقاومتی گردن فقط با نظارت متخصص", "تجهیزات تخصصی")),
            safety = listOf(
                "از فشار سنگین، حرکت سریع و پل‌زدن گردن خودداری کنید",
                "درد تیرکشنده، سرگیجه، بی‌حسی یا سردرد غیرمعمول دلیل توقف است",
                "تمرین مستقیم گردن برای همه افراد مناسب نیست و به ارزیابی متخصص نیاز دارد"
            )
        )
    }

    // Muscles without a hand-written seed get one derived from their siblings in the hierarchy.
    private fun seedFor(node: MuscleHierarchyNode): AnatomySeed {
        // A hand-written seed is returned as is. buildProfile still appends the node's siblings to
        // that seed's neighbors.
        anatomySeeds[node.stableId]?.let { return it }
        // Beyond this point the node must have a parent. A muscle with neither a seed nor a
        // parentId throws IllegalArgumentException from requireNotNull.
        val parent = requireNotNull(node.parentId)
        // Takes the other MUSCLE-level children of the same parent, in the order childrenOf
        // returns them, capped at four. For example, if node X has siblings A through F, this
        // yields A, B, C, D.
        val neighbors = MuscleHierarchyCatalog.childrenOf(parent)
            .filter { it.level == MuscleHierarchyLevel.MUSCLE && it.stableId != node.stableId }
            .take(4).map { it.stableId }
        // The region name comes from the node's own broadGroup label, so a muscle without a
        // broadGroup also throws here.
        val region = requireNotNull(node.broadGroup).label
        // The location sentence names the parent node's label and the region. The origin and
        // insertion lines refer the reader to the sources instead of naming attachments, and a
        // single placeholder joint action covers the region.
        return AnatomySeed(
            "در بخش ${MuscleHierarchyCatalog.find(requireNotNull(node.parentId)).label} از ناحیه $region قرار دارد.",
            neighbors,
            listOf("اتصال‌های مبدأ این عضله در چارچوب ناحیه‌ای آناتومیک ثبت می‌شود؛ برای جزئیات مرجع را ببینید."),
            listOf("اتصال انتهایی در ساختار مجاور همان زنجیره حرکتی قرار می‌گیرد؛ برای جزئیات مرجع را ببینید."),
            listOf(MuscleJointAction("مفصل مرتبط", "کمک به حرکت یا ثبات در ناحیه $region"))
        ).also {
            // Runs after the seed is built and throws only when the muscle has no MUSCLE-level
            // siblings and a blank stableId. A lone muscle with a non-blank id passes with an
            // empty neighbor list.
            require(neighbors.isNotEmpty() || node.stableId.isNotBlank())
        }
    }

    /**
     * Assembles one profile from a muscle node. It expects the node to sit two levels below its
     * broad entry: the parent is looked up, then the parent's parent is taken as the broad node.
     * requireNotNull throws if either parentId is missing.
     */
    private fun buildProfile(node: MuscleHierarchyNode): MuscleProfile {
        val parent = MuscleHierarchyCatalog.find(requireNotNull(node.parentId))
        val broad = MuscleHierarchyCatalog.find(requireNotNull(parent.parentId))
        // The seed is resolved before the content. group comes from node.broadGroup, not from the
        // broad node found above, and the two are not cross-checked.
        val seed = seedFor(node); val group = requireNotNull(node.broadGroup)
        val content = content(group)
        // The full sibling list, without seedFor's cap of four, used to widen the neighbor set.
        val siblingNeighbors = MuscleHierarchyCatalog.childrenOf(parent.stableId)
            .filter { it.level == MuscleHierarchyLevel.MUSCLE && it.stableId != node.stableId }
            .map { it.stableId }
        // Neighbors are the seed's ids first, then any siblings not already listed. With a
        // templated seed and siblings A through F, the seed gives A to D, the append adds A to F,
        // and distinct leaves A, B, C, D, E, F. The remaining arguments are positional and must
        // follow MuscleProfile's constructor order. Content fields map one to one, except the
        // three difficulty lists, which are wrapped in MuscleDifficultyVariations.
        return MuscleProfile(
            node.stableId, broad.stableId, parent.stableId,
            seed.location, (seed.neighbors + siblingNeighbors).distinct(), seed.origin, seed.insertion,
            seed.actions, content.compoundFunction, content.roles, content.commonExercises,
            content.bodyweightAlternatives, content.equipmentSubstitutions,
            MuscleDifficultyVariations(content.beginner, content.intermediate, content.advanced),
            content.setup, content.execution, content.cues, content.mistakes, content.progressions,
            content.regressions, content.recovery, content.safety, true, sources, LAST_REVIEWED,
            MuscleContentProvenance.ORIGINAL_SOURCE_SYNTHESIS
        )
    }

    /**
     * The whole map is built on the first call to getAll, profile or profilesForBroadGroup. Any
     * requireNotNull or require failure in buildProfile therefore surfaces from whichever public
     * call comes first. Kotlin's default lazy is synchronized, so concurrent first calls still
     * build the map only once.
     */
    private val profiles: Map<String, MuscleProfile> by lazy {
        // Each muscle is keyed by its stableId. If two muscles shared an id, associate would keep
        // only the later profile.
        MuscleHierarchyCatalog.muscles.associate { it.stableId to buildProfile(it) }
    }

    /**
     * Returns profiles in MuscleHierarchyCatalog.muscles order rather than map order, looking up
     * each id that was a key when the map was built.
     */
    fun getAll(): List<MuscleProfile> = MuscleHierarchyCatalog.muscles.map { profiles.getValue(it.stableId) }
    /**
     * Throws NoSuchElementException for any id that is not a muscle in the hierarchy, including
     * ids of broad or intermediate nodes. No nullable variant exists here.
     */
    fun profile(muscleId: String): MuscleProfile = profiles.getValue(muscleId)
    /**
     * Filters the ordered list by each profile's hierarchy broad group, so results keep hierarchy
     * order, and a group with no muscles yields an empty list. Each call rebuilds the full list
     * through getAll before filtering.
     */
    fun profilesForBroadGroup(group: MuscleGroup): List<MuscleProfile> =
        getAll().filter { it.hierarchy.broadGroup == group }
}
