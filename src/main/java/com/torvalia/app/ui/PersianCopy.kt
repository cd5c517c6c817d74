package com.torvalia.app.ui

/**
 * As a Kotlin object, the table is built once, the first time the object is accessed, and the same
 * instance is reused after that. The table is read-only and visible only within this module. A
 * lookup for a key that is not present returns null, so callers must supply their own fallback.
 * Keys are unique after construction: "تکرار" and "ست" are each listed twice, and mapOf keeps the
 * later pair, which here has the same value. Values are not unique. "Open", "Help" and "Keep the
 * hinge steady and pull your elbow back." each come from two keys, so the table cannot be reversed
 * into a one-to-one English-to-Persian map.
 */
internal object PersianCopy {
    // Maps translated Persian labels back to their English wording.
    private val extraInverse = mapOf(
        "اسکوات" to "Squat", "اسکوات سومو" to "Sumo squat", "خم‌شدن از لگن" to "Hip hinge", "گود مورنینگ" to "Good morning", "لانج معکوس" to "Reverse lunge", "استپ‌آپ" to "Step-up", "پرس سینه" to "Chest press", "پرس سینه با هالتر" to "Barbell bench press", "شنا سوئدی" to "Push-up", "شنا شیب‌دار" to "Incline push-up", "پرس سرشانه" to "Shoulder press", "جلو بازو" to "Bicep curl", "جلو بازو چکشی" to "Hammer curl", "نشر جانب" to "Lateral raise", "نشر جلو" to "Front raise", "جامپینگ جک" to "Jumping jack", "زانو بلند" to "High knees", "کوه‌نوردی" to "Mountain climber", "درازونشست" to "Sit-up", "پلانک" to "Plank", "وال‌سیت" to "Wall sit", "برپی" to "Burpee", "ساق پا" to "Calf raise", "پل باسن" to "Glute bridge", "هیپ تراست" to "Hip thrust", "ددلیفت" to "Deadlift", "ددلیفت رومانیایی" to "Romanian deadlift", "پرس پا" to "Leg press", "جلوپا دستگاه" to "Leg extension", "پشت‌پا دستگاه" to "Leg curl", "پرس دمبل شیب‌دار" to "Incline dumbbell press", "فلای دمبل" to "Dumbbell fly", "پشت‌بازو سیم‌کش" to "Triceps pushdown", "دیپ" to "Dips", "لت سیم‌کش" to "Lat pulldown", "قایقی سیم‌کش" to "Seated cable row", "پارویی دمبل" to "Dumbbell row", "بارفیکس" to "Pull-up", "فیس‌پول" to "Face pull", "پارویی خم" to "Bent-over row", "کرانچ" to "Crunch", "بالا آوردن زانو از میله" to "Hanging knee raise", "حرکت سفارشی" to "Custom action",
        "دوشنبه" to "Monday", "سه‌شنبه" to "Tuesday", "چهارشنبه" to "Wednesday", "پنج‌شنبه" to "Thursday", "جمعه" to "Friday", "شنبه" to "Saturday", "یکشنبه" to "Sunday",
        "بدون گروه" to "No group", "سوپرست" to "Superset", "سیرکیت" to "Circuit", "تکرار" to "Rep", "ست" to "Set", "شروع" to "Start", "بازگشت" to "Back", "استراحت" to "Rest", "جبران" to "Make up", "تأیید" to "Confirm", "انصراف" to "Cancel", "حذف" to "Delete", "ذخیره" to "Save", "افزودن" to "Add", "ویرایش" to "Edit", "تنظیمات" to "Settings", "راهنما" to "Help", "تقویم" to "Calendar", "پیشرفت" to "Progress", "تاریخچه" to "History",
        "سینه" to "Chest", "سرشانه" to "Shoulders", "پشت بازو" to "Triceps", "دوسر بازویی" to "Biceps", "ساعد" to "Forearms", "بالای پشت" to "Upper back", "لت" to "Lats", "پایین کمر" to "Lower back", "چهارسر ران" to "Quadriceps", "همسترینگ" to "Hamstrings", "باسن" to "Glutes", "عضلات ساق" to "Calves", "میان‌تنه" to "Core", "کناره شکم" to "Obliques",
        "حجم عضلانی" to "Muscle gain", "افزایش وزن" to "Weight gain", "قدرت" to "Strength", "کاهش وزن" to "Weight loss", "آمادگی عمومی" to "Fitness", "تحرک" to "Mobility",
        "برنامه" to "Plan", "برنامه تمرین" to "Workout plan", "تمرین" to "Workout", "تمرین امروز" to "Today's workout", "امروز" to "Today", "غذا" to "Food", "آب" to "Water", "غذا و آب" to "Food & water", "پروفایل" to "Profile", "حساب" to "Account", "حساب آنلاین" to "Online account", "حساب من" to "My account", "مربی صوتی" to "Voice coach", "اعتبار و شارژ" to "Credits and top-up", "اعتبار هوشمند" to "Smart credits", "آموزش کامل" to "Full tutorial", "درباره برنامه" to "About the app", "یادآوری" to "Reminder", "یادآوری‌ها" to "Reminders", "دسترسی سریع" to "Quick access", "تقویم و یادآورها" to "Calendar and reminders", "ظاهر و خوانایی" to "Appearance and readability", "صدا و راهنمایی" to "Sound and guidance", "امکانات هوشمند" to "Smart features", "ذخیره و حریم خصوصی" to "Storage and privacy", "درباره و پشتیبانی" to "About and support", "کمک" to "Help", "نام" to "Name", "جنسیت" to "Gender", "اطلاعات" to "Information", "توضیحات" to "Description", "صدا" to "Sound", "دوربین" to "Camera", "تصویر" to "Image", "تصویر آموزشی" to "Exercise image", "منبع" to "Source", "نمایش" to "Show", "مخفی" to "Hidden", "تغییر" to "Change", "ساخت" to "Create",
        "برنامه‌ریز" to "Planner", "رایگان" to "Free", "آماده" to "Ready", "فعال" to "On", "خاموش" to "Off", "بازکردن" to "Open", "باز کردن" to "Open", "بستن" to "Close", "ادامه" to "Continue", "توقف" to "Stop", "مکث" to "Pause", "پایان" to "Finish", "ثبت" to "Log", "جست‌وجو" to "Search", "انتخاب" to "Choose",
        "حرکت" to "Exercise", "حرکت‌ها" to "Exercises", "عضله" to "Muscle", "عضلات" to "Muscles", "وزن" to "Weight", "تکرار" to "Rep", "ست" to "Set",
        "تازه‌کار" to "Beginner", "متوسط" to "Intermediate", "پیشرفته" to "Advanced", "حرفه‌ای" to "Professional",
        "تازه شروع کرده‌ام" to "Just starting", "مدتی تمرین کرده‌ام" to "Training regularly", "بعد از وقفه برگشته‌ام" to "Returning after a break",
        "زن" to "Female", "مرد" to "Male", "غیر دودویی" to "Non-binary", "ترجیح می‌دهم نگویم" to "Prefer not to say",
        "بدون وسیله" to "No equipment", "دمبل" to "Dumbbells", "هالتر" to "Barbell", "میله EZ" to "EZ bar", "کتل‌بل" to "Kettlebell", "دستگاه سیم‌کش" to "Cable machine", "دستگاه اسمیت" to "Smith machine", "پاور رک" to "Power rack", "لندماین" to "Landmine", "کش مقاومتی" to "Resistance band", "مربی تعلیقی" to "Suspension trainer", "دیپ‌استیشن" to "Dip station", "نیمکت یا دستگاه" to "Bench or machine", "میله بارفیکس" to "Pull-up bar", "وزنه مچ پا" to "Ankle weights", "هاک اسکوات" to "Hack squat", "پک‌دک" to "Pec deck", "دستگاه لت‌پول‌داون" to "Lat pulldown machine", "دستگاه روئینگ" to "Row machine", "وسیله سفارشی" to "Custom equipment", "باشگاه (همه تجهیزات)" to "Gym (all equipment)",
        "سن" to "Age", "قد (cm)" to "Height (cm)", "وزن (kg)" to "Weight (kg)", "درصد چربی بدن (اختیاری)" to "Body-fat percentage (optional)", "هدف اصلی" to "Main goal", "هدف دوم (اختیاری)" to "Secondary goal (optional)", "سطح تجربه" to "Experience level", "وضعیت تمرین فعلی" to "Current training status", "روزهای تمرین" to "Workout days", "تجهیزات" to "Equipment", "محدودیت ساختاریافته (اختیاری)" to "Structured limitation (optional)",
        "محدودیت یا نکته ایمنی اختیاری" to "Optional limitation or safety note", "نامی که صدایتان کنیم" to "Name to call you", "ساخت پروفایل اولیه" to "Create your initial profile", "حذف هدف دوم" to "Remove secondary goal", "ذخیره پروفایل و ادامه انتخاب برنامه" to "Save profile and choose a plan", "وسایل دیگر، جداشده با ویرگول (اختیاری)" to "Other equipment, separated by commas (optional)", "اگر وسیله‌ای انتخاب نشود، برنامه با وزن بدن و جایگزین‌های ساده ساخته می‌شود." to "If no equipment is selected, the plan will use bodyweight exercises and simple substitutions.", "برای حذف، روی نام وسیله بزنید." to "Tap a custom equipment name to remove it.", "نام را وارد کنید." to "Enter a name.", "حداقل یک روز تمرین را انتخاب کنید." to "Select at least one workout day.", "سن باید بین ۱۳ تا ۱۰۰ سال باشد." to "Age must be between 13 and 100 years.", "قد باید بین ۸۰ تا ۲۵۰ سانتی‌متر باشد." to "Height must be between 80 and 250 cm.", "وزن باید بین ۲۰ تا ۴۰۰ کیلوگرم باشد." to "Weight must be between 20 and 400 kg.", "درصد چربی بدن باید بین ۲ تا ۷۰ باشد." to "Body-fat percentage must be between 2 and 70.", "وزن هدف باید بین ۲۰ تا ۴۰۰ کیلوگرم باشد." to "Target weight must be between 20 and 400 kg.", "مدت جلسه باید بین ۱۰ تا ۲۴۰ دقیقه باشد." to "Session length must be between 10 and 240 minutes.", "ویرایش پروفایل" to "Edit profile",
        "انتخاب برنامه" to "Choose a workout plan", "پروفایل شما آماده است. برای ورود به برنامه، یک برنامه رایگان انتخاب کنید یا از برنامه‌ریز شخصی کمک بگیرید." to "Your profile is ready. Choose a free plan or use the personal planner to enter the app.", "برنامه‌ریز شخصی" to "Personal planner", "با استفاده از هدف، سطح، تجهیزات، برنامه فعلی و سابقه تمرین، یک پیش‌نویس شخصی‌سازی‌شده می‌سازد. قبل از ذخیره آن را بررسی می‌کنید و اعتبار لازم دارد." to "It uses your goal, level, equipment, current plan, and workout history to create a personalized draft. Review it before saving; credits are required.", "ساخت برنامه هوشمند" to "Create a smart plan", "گفت‌وگو با مربی" to "Chat with the coach",
        "۲۰ برنامه رایگان آماده" to "20 ready-made free plans", "این برنامه‌ها روی گوشی هستند، اعتبار نمی‌خواهند و چیزی به سرویس هوشمند ارسال نمی‌کنند." to "These plans are stored on the phone, require no credits, and send nothing to the smart service.", "انتخاب این برنامه رایگان" to "Choose this free plan", "ویرایش برنامه تمرین" to "Edit workout plan", "انتخاب غذا" to "Choose food plan", "می‌توانید یک برنامه هفتگی آماده بردارید، از برنامه‌ریز هوشمند پیش‌نویس شخصی بگیرید، یا بدون برنامه غذا بخورید. هر برنامه بعداً قابل ویرایش است." to "Choose a ready-made weekly plan, get a personalized smart draft, or eat without a plan. Every plan can be edited later.", "بعد از انتخاب، ورود اولیه تمام می‌شود و وارد برنامه اصلی می‌شوید." to "After you choose, setup is complete and you enter the main app.", "۱. ساخت برنامه هفتگی هوشمند" to "1. Create a smart weekly plan", "با هدف و اطلاعات پروفایل شما یک پیش‌نویس هفت‌روزه می‌سازد. قبل از ذخیره آن را می‌بینید؛ اعتبار حساب لازم دارد." to "It creates a seven-day draft from your goal and profile. You review it before saving; account credits are required.", "در حال ساخت برنامه…" to "Creating plan…", "ساخت برنامه غذایی هوشمند" to "Create a smart food plan", "۲. من بدون برنامه غذا می‌خورم" to "2. I eat without a plan", "هیچ برنامه هفتگی ذخیره نمی‌شود؛ می‌توانید غذاهای واقعی را خودتان در تب غذا ثبت کنید." to "No weekly plan will be saved; you can log real food yourself in the Food tab.", "بدون برنامه و ورود به برنامه" to "Continue without a plan", "برنامه‌های هفتگی آماده" to "Ready-made weekly plans", "این برنامه‌ها روی گوشی هستند، اعتبار نمی‌خواهند و توسط WellO نوشته شده‌اند." to "These plans are stored on the phone, require no credits, and were written by WellO.", "پیش‌نویس آماده بررسی" to "Draft ready for review", "ذخیره و ورود به برنامه" to "Save and enter the app", "ساخت دوباره" to "Regenerate", "انتخاب و ورود به برنامه" to "Choose and enter the app", "پایین بروید، به عمق برسید و صاف بایستید" to "Lower to a controlled depth and stand tall.", "با جای پای بازتر پایین بروید و با کنترل صاف بایستید" to "Use a wider stance, lower with control, and stand tall.", "از لگن خم شوید و دوباره صاف بایستید" to "Hinge at the hips and stand tall again.", "با زانوهای نرم از لگن خم شوید و دوباره صاف بایستید" to "Hinge with soft knees and stand tall again.", "یک گام به عقب، پایین رفتن کنترل‌شده و بازگشت" to "Step back, lower with control, and return.", "روی سکوی ثابت قدم بگذارید و صاف بایستید" to "Step onto a stable platform and stand tall.", "به جلو پرس کنید و به سینه برگردانید" to "Press forward and return to the chest.", "سینه را پایین ببرید و بالا آرنج‌ها را کامل باز کنید" to "Lower your chest and fully extend your elbows at the top.", "دست‌ها را روی سطح ثابت بگذارید و بدن را یک‌خط نگه دارید" to "Place your hands on a stable surface and keep your body in one line.", "بالای سر پرس کنید و تا سطح شانه پایین بیاورید" to "Press overhead and lower to shoulder level.", "با بازوی بالایی ثابت حرکت کنید" to "Move while keeping the upper arm still.", "با کنترل تا ارتفاع شانه بالا ببرید" to "Raise with control to shoulder height.", "دست‌ها و پاها را هم‌زمان باز و سپس جمع کنید" to "Open your arms and feet together, then bring them back in.", "در حالت ایستاده زانوها را یکی‌درمیان تا ارتفاع کنترل‌شده بالا بیاورید" to "From standing, alternate your knees to a controlled height.", "از پلانک، زانوها را یکی‌درمیان و کنترل‌شده جلو بیاورید" to "From a plank, drive your knees forward one at a time with control.", "با کنترل بالا بیایید و به زمین برگردید" to "Lift with control and return to the floor.", "وضعیت بدن صاف و پایدار را نگه دارید" to "Hold a straight, stable body position.", "به دیوار تکیه دهید و وضعیت نشسته را کنترل‌شده نگه دارید" to "Lean against the wall and hold the seated position with control.", "ایستادن، رفتن به زمین و بازگشت با کنترل" to "Stand, move to the floor, and return with control.", "روی پنجه‌ها بالا بروید و آرام پایین بیایید" to "Rise onto your toes and lower slowly.", "لگن را بالا ببرید، مکث کنید و با کنترل پایین بیاورید" to "Lift your hips, pause, and lower with control.", "با کنترل از لگن خم شوید و صاف بایستید" to "Hinge at the hips with control and stand tall.", "از لگن خم شوید و با کنترل به حالت ایستاده برگردید" to "Hinge at the hips and return to standing with control.", "ثبت دستی ست‌های پرس پا با دستگاه یا سورتمه" to "Manually log leg-press sets with a machine or sled.", "ثبت دستی ست‌های تمرین چهارسر ران" to "Manually log quadriceps-extension sets.", "ثبت دستی ست‌های تمرین پشت ران" to "Manually log hamstring-curl sets.", "لگن را بالا ببرید و با کنترل پایین بیاورید" to "Lift your hips and lower with control.", "هالتر یا دمبل را با کنترل پایین بیاورید و پرس کنید" to "Lower the barbell or dumbbells with control, then press.", "از روی میز شیب‌دار با دامنه‌ای کنترل‌شده پرس کنید" to "Press from an incline bench through a controlled range.", "دست‌ها را باز و با کنترل دوباره به هم نزدیک کنید" to "Open your arms and bring them together with control.", "با آرنج‌های نزدیک بدن دسته را به پایین فشار دهید" to "Press the handle down while keeping your elbows close.", "با کنترل پایین بروید و دوباره پرس کنید؛ شانه‌ها را پایدار نگه دارید" to "Lower with control and press back up while keeping your shoulders stable.", "ثبت دستی ست‌های انواع کشش از بالا" to "Manually log sets of vertical pulls.", "ثبت دستی ست‌های پارویی با سیم‌کش" to "Manually log cable-row sets.", "از خم‌شدن ثابت، آرنج را به عقب بکشید" to "Keep the hinge steady and pull your elbow back.", "بدن را بالا بکشید و با کنترل پایین بیاورید" to "Pull your body up and lower with control.", "دسته را به سمت صورت بکشید و تنه را پایدار نگه دارید" to "Pull the handle toward your face and keep your torso stable.", "با گرفتن خنثی و بدون تاب‌دادن بدن جلو بازو بزنید" to "Curl with a neutral grip without swinging your body.", "با حفظ خم‌شدن ثابت، آرنج را به عقب بکشید" to "Keep the hinge steady and pull your elbow back.", "ثبت دستی ست‌های نشر جلوی سرشانه" to "Manually log front-raise sets.", "شانه‌ها را به سمت لگن جمع کنید و با کنترل برگردید" to "Curl your shoulders toward your hips and return with control.", "ثبت دستی ست‌های بالا آوردن زانو از میله" to "Manually log hanging-knee-raise sets.", "ذخیره و شروع" to "Save and start", "رد کردن فعلاً" to "Skip for now",
    )

    // English UI text and the Persian wording the screens show for it.
    val exact: Map<String, String> = mapOf(
        "WellO" to "WellO",
        "Workout history" to "تاریخچه تمرین",
        "Camera access needed" to "دسترسی دوربین لازم است",
        "Allow camera" to "فعال\u200cکردن دوربین",
        "Try again" to "تلاش دوباره",
        "Choose photo" to "انتخاب عکس",
        "Calories" to "کالری",
    )

    private val inverse: Map<String, String> by lazy {
        exact.entries.associate { (english, persian) -> persian to english }
    }

    /*
     * Turns Persian UI text back into English. toEnglish first looks the whole string up in the
     * inverse and extraInverse tables. If neither has it, it tries the regex templates for strings
     * built at runtime. If nothing matches, it keeps the input unchanged. In every case the result
     * then has its Persian-script digits rewritten as ASCII. Nothing here changes state.
     */

    // Reverse lookup from Persian copy to English text, the digit normalisation, and
    // the pattern-based translation of dynamic strings.
    //
    // Members used here, declared in other parts:
    //   val exact: Map<String, String>
    //   private val inverse: Map<String, String> by lazy
    //   private val extraInverse: Map<String, String>
    /**
     * The digit pass runs after translation, so a template hit carries the input's digits through
     * before they are rewritten. For example, "۳ ست · ۱۰ تکرار" becomes "۳ sets · ۱۰ reps" and
     * then "3 sets · 10 reps".
     */
    fun toEnglish(value: String): String {
        val direct = inverse[value] ?: extraInverse[value]
        val text = direct ?: dynamicEnglish(value) ?: value

        // Arabic-Indic and Extended Arabic-Indic digits become ASCII digits.
        return text
            .map { character ->
                when (character) {
                    '٠', '۰' -> '0'
                    '١', '۱' -> '1'
                    '٢', '۲' -> '2'
                    '٣', '۳' -> '3'
                    '٤', '۴' -> '4'
                    '٥', '۵' -> '5'
                    '٦', '۶' -> '6'
                    '٧', '۷' -> '7'
                    '٨', '۸' -> '8'
                    '٩', '۹' -> '9'
                    else -> character
                }
            }
            .joinToString("")
    }

    /**
     * The templates are tried in order and the first full match wins, so the order matters where
     * the open "(.+)" patterns overlap. For example, "برای X · ست ۲" is caught by the "برای"
     * template before the set template is reached.
     */
    private fun dynamicEnglish(value: String): String? {
        Regex("^([0-9۰-۹]+) روز در هفته · ([0-9۰-۹]+) حرکت$")
            .matchEntire(value)
            ?.let { match ->
                return "${match.groupValues[1]} days per week · ${match.groupValues[2]} exercises"
            }
        Regex("^([0-9۰-۹]+) روز در هفته · ([0-9۰-۹]+) حرکت آموزشی$")
            .matchEntire(value)
            ?.let { match ->
                return "${match.groupValues[1]} days per week · ${match.groupValues[2]} educational exercises"
            }
        Regex("^([0-9۰-۹]+) ست · ([0-9۰-۹]+) تکرار$")
            .matchEntire(value)
            ?.let { match ->
                return "${match.groupValues[1]} sets · ${match.groupValues[2]} reps"
            }
        // The input must contain the zero-width non-joiner at this point, or this template cannot
        // match.
        Regex("^([0-9۰-۹]+) ست · ([0-9۰-۹]+) تکرار برنامه\u200cریزی شده$")
            .matchEntire(value)
            ?.let { match ->
                return "${match.groupValues[1]} sets · ${match.groupValues[2]} planned reps"
            }
        // The weight is captured as free text, so a decimal or any other value passes through
        // unchanged.
        Regex("^وزن هدف هر ست: (.+) کیلوگرم$")
            .matchEntire(value)
            ?.let { match ->
                return "Target weight per set: ${match.groupValues[1]} kg"
            }
        Regex("^برای (.+)$")
            .matchEntire(value)
            ?.let { match ->
                return "For ${match.groupValues[1]}"
            }
        Regex("^شروع تمرین (.+)$")
            .matchEntire(value)
            ?.let { match ->
                return "Start ${match.groupValues[1]} workout"
            }
        Regex("^تمرین (.+) کامل شد$")
            .matchEntire(value)
            ?.let { match ->
                return "${match.groupValues[1]} workout complete"
            }
        Regex("^کادر لازم: (.+)$")
            .matchEntire(value)
            ?.let { match ->
                return "Required framing: ${match.groupValues[1]}"
            }
        Regex("^(.+) · ست ([0-9۰-۹]+)$")
            .matchEntire(value)
            ?.let { match ->
                return "${match.groupValues[1]} · Set ${match.groupValues[2]}"
            }
        // A null result tells toEnglish to fall back to the original string.
        return null
    }


    /*
     * Turns an English UI string into Persian by trying a fixed list of whole-string regular
     * expressions in order and returning the first rewrite. Captured pieces such as numbers, names,
     * dates or error text are copied into the Persian template unchanged. The order of the checks
     * matters: narrow patterns sit above broad catch-alls like "(.+) kg" or "(.+) kcal", so moving a
     * line can change which template wins. Matching is exact and case-sensitive, and the class keeps
     * no state between calls.
     */

    // Translates dynamically built English UI strings into Persian by matching
    // them against regular expressions. Returns null when no pattern matches.
    /**
     * Each call builds its Regex objects afresh and returns at the first entire match. Input that
     * differs in spacing, letter case or punctuation from every pattern falls through to null.
     */
    fun dynamic(value: String): String? {
        Regex("^Add an action to (.+)$").matchEntire(value)?.let { return "یک حرکت به ${it.groupValues[1]} اضافه کنید" }
        // The right-pointing arrow becomes a left-pointing one to suit right-to-left reading, and
        // the double space before it is kept.
        Regex("^Start (.+) workout  →$").matchEntire(value)?.let { return "شروع تمرین ${it.groupValues[1]}  ←" }
        Regex("^(\\d+) of 7 days planned$").matchEntire(value)?.let { return "${it.groupValues[1]} از ۷ روز برنامه‌ریزی شده" }
        // "actions?" accepts both "1 action" and "4 actions". Persian keeps the noun singular
        // after a numeral, so both give the same template.
        Regex("^(\\d+) actions?$").matchEntire(value)?.let { return "${it.groupValues[1]} حرکت" }
        Regex("^Add to (.+)$").matchEntire(value)?.let { return "افزودن به ${it.groupValues[1]}" }
        Regex("^(\\d+) mapped for the next counter$").matchEntire(value)?.let { return "${it.groupValues[1]} حرکت برای شمارش بعدی پشتیبانی می‌شود" }
        Regex("^Needs: (.+)$").matchEntire(value)?.let { return "نیاز دارد: ${it.groupValues[1]}" }
        Regex("^Tracks: (.+)$").matchEntire(value)?.let { return "اندازه‌گیری می‌کند: ${it.groupValues[1]}" }
        Regex("^Cycle: (.+)$").matchEntire(value)?.let { return "چرخه: ${it.groupValues[1]}" }
        Regex("^Planned cycle: (.+)$").matchEntire(value)?.let { return "چرخه برنامه‌ریزی‌شده: ${it.groupValues[1]}" }
        // Captures the check name and the number of seconds. Because matching is case-sensitive,
        // this cannot collide with the upper-case "CAMERA CHECK ·" form below.
        Regex("^Camera check: (.+) · hold steady (.+) sec$").matchEntire(value)?.let {
            return "بررسی دوربین: ${it.groupValues[1]} · ${it.groupValues[2]} ثانیه ثابت بمانید"
        }
        Regex("^SET (\\d+) OF (\\d+)$").matchEntire(value)?.let { return "ست ${it.groupValues[1]} از ${it.groupValues[2]}" }
        Regex("^CAMERA CHECK · (.+)$").matchEntire(value)?.let { return "بررسی دوربین · ${it.groupValues[1]}" }
        Regex("^Required: (.+)$").matchEntire(value)?.let { return "لازم: ${it.groupValues[1]}" }
        Regex("^SET (\\d+) COMPLETE$").matchEntire(value)?.let { return "ست ${it.groupValues[1]} کامل شد" }
        Regex("^LOG SET (\\d+)$").matchEntire(value)?.let { return "ثبت ست ${it.groupValues[1]}" }
        Regex("^The camera completed (\\d+) reps\\. Save what you actually performed before the next set\\.$").matchEntire(value)?.let {
            return "دوربین ${it.groupValues[1]} تکرار را کامل کرد. مقدار واقعی انجام‌شده را پیش از ست بعدی ذخیره کنید."
        }
        Regex("^FORM ALERT · (.+)$").matchEntire(value)?.let { return "هشدار فرم · ${it.groupValues[1]}" }
        Regex("^Last logged (.+)$").matchEntire(value)?.let { return "آخرین ثبت: ${it.groupValues[1]}" }
        Regex("^Current completed-session estimate: (.+)$").matchEntire(value)?.let { return "برآورد جلسه کامل فعلی: ${it.groupValues[1]}" }
        // The plus sign is consumed by the pattern and expressed by the word for "more". "Current
        // 62 kg · +1.5 kg vs previous completed session" yields the groups "62 kg" and "1.5 kg".
        Regex("^Current (.+) · \\+(.+) vs previous completed session$").matchEntire(value)?.let {
            return "فعلی ${it.groupValues[1]} · ${it.groupValues[2]} بیشتر از جلسه کامل قبلی"
        }
        // The sign here is the typographic minus character, not an ASCII hyphen, so only strings
        // built with that character match this template.
        Regex("^Current (.+) · −(.+) vs previous completed session$").matchEntire(value)?.let {
            return "فعلی ${it.groupValues[1]} · ${it.groupValues[2]} کمتر از جلسه کامل قبلی"
        }
        Regex("^Current (.+) · unchanged from previous completed session$").matchEntire(value)?.let {
            return "فعلی ${it.groupValues[1]} · بدون تغییر نسبت به جلسه کامل قبلی"
        }
        Regex("^External-load volume: (.+)$").matchEntire(value)?.let { return "حجم وزنه خارجی: ${it.groupValues[1]}" }
        // The count moves after the label, so "2 RIR" becomes "RIR: 2".
        Regex("^(\\d+) RIR$").matchEntire(value)?.let { return "RIR: ${it.groupValues[1]}" }
        Regex("^Whole-week plan: (\\d+) of (\\d+) scheduled days complete\\.$").matchEntire(value)?.let {
            return "برنامه کل هفته: ${it.groupValues[1]} از ${it.groupValues[2]} روز برنامه‌ریزی‌شده کامل شد."
        }
        // This digit-only form is tried first. The later "(.+) / (.+)" variant gives the same
        // wording for counts this one rejects, such as "2.5 / 3".
        Regex("^(\\d+) / (\\d+) due days complete$").matchEntire(value)?.let {
            return "${it.groupValues[1]} از ${it.groupValues[2]} روز موعددار کامل شد"
        }
        Regex("^(\\d+) planned days? ended early and is not marked complete\\.$").matchEntire(value)?.let {
            return "${it.groupValues[1]} روز برنامه‌ریزی‌شده زودتر پایان یافته و کامل محسوب نشده است."
        }
        Regex("^(\\d+) extra workouts? logged on unscheduled days\\.$").matchEntire(value)?.let {
            return "${it.groupValues[1]} تمرین اضافی در روزهای بدون برنامه ثبت شده است."
        }
        Regex("^(\\d+) scheduled actions?$").matchEntire(value)?.let { return "${it.groupValues[1]} حرکت برنامه‌ریزی‌شده" }
        Regex("^(\\d+) completed workouts?$").matchEntire(value)?.let { return "${it.groupValues[1]} تمرین کامل‌شده" }
        Regex("^(\\d+) ended-early workouts?$").matchEntire(value)?.let { return "${it.groupValues[1]} تمرین زودتر پایان‌یافته" }
        Regex("^Latest · (.+)$").matchEntire(value)?.let { return "آخرین · ${it.groupValues[1]}" }
        // Must stay above the plain "Table total:" pattern further down. A full macro line is
        // split into four values here, while any other tail is passed through whole by that later
        // pattern.
        Regex("^Table total: (\\d+) kcal · Protein (.+) g · Carbohydrates (.+) g · Fat (.+) g$").matchEntire(value)?.let {
            return "مجموع جدول: ${it.groupValues[1]} کیلوکالری · پروتئین ${it.groupValues[2]} گرم · کربوهیدرات ${it.groupValues[3]} گرم · چربی ${it.groupValues[4]} گرم"
        }
        Regex("^Protein (.+) · Carbohydrates (.+) · Fat (.+)$").matchEntire(value)?.let {
            return "پروتئین ${it.groupValues[1]} · کربوهیدرات ${it.groupValues[2]} · چربی ${it.groupValues[3]}"
        }
        Regex("^No movement data for (.+)$").matchEntire(value)?.let { return "داده حرکتی برای ${it.groupValues[1]} وجود ندارد" }
        Regex("^Use the declared (.+) view\\.$").matchEntire(value)?.let { return "از نمای اعلام‌شده ${it.groupValues[1]} استفاده کنید." }
        if (Regex("^Keep the required joints inside the frame\\.$").matchEntire(value) != null)
            return "مفصل‌های لازم را داخل کادر نگه دارید."
        // Needs a name, a space and a lower-case "workout" before "complete", so the bare "Workout
        // complete" skips this and is handled by the next check.
        Regex("^(.+) workout complete$").matchEntire(value)?.let { return "تمرین ${it.groupValues[1]} کامل شد" }
        if (Regex("^Workout complete$").matchEntire(value) != null) return "تمرین کامل شد"
        Regex("^Imported (.+)$").matchEntire(value)?.let { return "واردشده: ${it.groupValues[1]}" }
        // The first group is greedy, so "Squat · Warmup · Set 2" splits at the last separator into
        // "Squat · Warmup" and "2".
        Regex("^(.+) · Set (\\d+)$").matchEntire(value)?.let { return "${it.groupValues[1]} · ست ${it.groupValues[2]}" }
        // The captured subject is moved before the verb and marked with "را", matching Persian
        // word order.
        Regex("^Who can see (.+)\\?$").matchEntire(value)?.let { return "چه کسی می‌تواند ${it.groupValues[1]} را ببیند؟" }
        Regex("^Previous entry: (.+) kg$").matchEntire(value)?.let { return "ثبت قبلی: ${it.groupValues[1]} کیلوگرم" }
        // The second group only absorbs the plural ending and is never used, because the Persian
        // noun stays singular after a count.
        Regex("^(\\d+) private (photo|photos)$").matchEntire(value)?.let { return "${it.groupValues[1]} عکس خصوصی" }
        Regex("^(\\d+) private (photo|photos) available; photos are off by default\\.$").matchEntire(value)?.let {
            return "${it.groupValues[1]} عکس خصوصی در دسترس است؛ عکس‌ها به‌طور پیش‌فرض انتخاب نشده‌اند."
        }
        Regex("^Select up to (\\d+) exact photos to attach\\.$").matchEntire(value)?.let {
            return "حداکثر ${it.groupValues[1]} عکس مشخص را برای پیوست انتخاب کنید."
        }
        Regex("^Progress photo · (.+)$").matchEntire(value)?.let { return "عکس پیشرفت · ${it.groupValues[1]}" }
        Regex("^Body weight · (.+)$").matchEntire(value)?.let { return "وزن بدن · ${it.groupValues[1]}" }
        Regex("^(\\d+) saved photos$").matchEntire(value)?.let { return "${it.groupValues[1]} عکس ذخیره‌شده" }
        Regex("^(\\d+) tracked movements$").matchEntire(value)?.let { return "${it.groupValues[1]} حرکت ردیابی‌شده" }
        Regex("^(\\d+) reps were camera-counted\\. Save the actual set before moving on\\.$").matchEntire(value)?.let {
            return "${it.groupValues[1]} تکرار با دوربین شمارش شد. پیش از ادامه، ست واقعی را ذخیره کنید."
        }
        Regex("^(\\d+) reps · external load record$").matchEntire(value)?.let {
            return "${it.groupValues[1]} تکرار · ثبت وزنه خارجی"
        }
        Regex("^(\\d+) kcal logged$").matchEntire(value)?.let { return "${it.groupValues[1]} کیلوکالری ثبت‌شده" }
        Regex("^(\\d+) of 7 days selected$").matchEntire(value)?.let { return "${it.groupValues[1]} روز از ۷ روز انتخاب شده است" }
        Regex("^(\\d+) bytes$").matchEntire(value)?.let { return "${it.groupValues[1]} بایت" }
        Regex("^(.+) FPS$").matchEntire(value)?.let { return "${it.groupValues[1]} فریم بر ثانیه" }
        Regex("^(.+) sec steady$").matchEntire(value)?.let { return "${it.groupValues[1]} ثانیه ثابت" }
        // The failure detail after the colon is inserted as received, untranslated.
        Regex("^MediaPipe tracking could not start: (.+)$").matchEntire(value)?.let {
            return "ردیابی MediaPipe شروع نشد: ${it.groupValues[1]}"
        }
        Regex("^Could not open the camera: (.+)$").matchEntire(value)?.let { return "باز کردن دوربین ممکن نشد: ${it.groupValues[1]}" }
        Regex("^(.+) excluded because the action is unknown, conditioning/time-based, or missing usable reps\\.$").matchEntire(value)?.let {
            return "${it.groupValues[1]} حذف شد چون حرکت ناشناخته، هوازی/زمان‌دار یا فاقد تکرار قابل استفاده بود."
        }
        Regex("^(.+) saved from an ended-early workout\\.$").matchEntire(value)?.let {
            return "${it.groupValues[1]} از تمرین زودتر پایان‌یافته ذخیره شد."
        }
        // The counted sentence with "extra workouts" is tried earlier, so only other subjects
        // reach this generic form. The same holds for the "ended early" sentence on the next line.
        Regex("^(.+) logged on unscheduled days\\.$").matchEntire(value)?.let { return "${it.groupValues[1]} در روزهای بدون برنامه ثبت شد." }
        Regex("^(.+) ended early and is not marked complete\\.$").matchEntire(value)?.let { return "${it.groupValues[1]} زودتر پایان یافت و کامل محسوب نمی‌شود." }
        Regex("^Check-ins: (.+) body-weight · (.+) measurement · (.+) photo\\. Logged sets and external-load volume are deduplicated by saved record\\.$").matchEntire(value)?.let {
            return "ثبت‌ها: ${it.groupValues[1]} وزن بدن · ${it.groupValues[2]} اندازه‌گیری · ${it.groupValues[3]} عکس. ست‌های ثبت‌شده و حجم وزنه خارجی بر اساس رکورد ذخیره‌شده تکراری محاسبه نمی‌شوند."
        }
        Regex("^Left/right difference: (.+)$").matchEntire(value)?.let { return "اختلاف چپ و راست: ${it.groupValues[1]}" }
        Regex("^Tracking interruptions: (.+) · Form-cue signals: (.+)$").matchEntire(value)?.let {
            return "وقفه‌های ردیابی: ${it.groupValues[1]} · نشانه‌های فرم: ${it.groupValues[2]}"
        }
        Regex("^Form cues (.+) · Interruptions (.+)$").matchEntire(value)?.let {
            return "نشانه‌های فرم ${it.groupValues[1]} · وقفه‌ها ${it.groupValues[2]}"
        }
        Regex("^Evidence confidence: (.+)$").matchEntire(value)?.let { return "اطمینان شواهد: ${it.groupValues[1]}" }
        // Placed after the "Progress photo ·" pattern, so a dotted label gets that template and
        // only labels without the separator land here.
        Regex("^Progress photo (.+)$").matchEntire(value)?.let { return "عکس پیشرفت ${it.groupValues[1]}" }
        Regex("^(.+) from the previous check-in$").matchEntire(value)?.let { return "${it.groupValues[1]} از ثبت قبلی" }
        Regex("^(.+) / (.+) due days complete$").matchEntire(value)?.let { return "${it.groupValues[1]} از ${it.groupValues[2]} روز موعددار کامل شد" }
        Regex("^(.+) / (.+) planned days completed$").matchEntire(value)?.let { return "${it.groupValues[1]} از ${it.groupValues[2]} روز برنامه‌ریزی‌شده کامل شد" }
        Regex("^(.+) workouts logged$").matchEntire(value)?.let { return "${it.groupValues[1]} تمرین ثبت‌شده" }
        Regex("^(.+) total entries · (.+) ended early$").matchEntire(value)?.let {
            return "${it.groupValues[1]} ثبت کل · ${it.groupValues[2]} زودتر پایان‌یافته"
        }
        Regex("^(.+) workout entries this week$").matchEntire(value)?.let { return "${it.groupValues[1]} ثبت تمرین در این هفته" }
        Regex("^Last logged (.+)$").matchEntire(value)?.let { return "آخرین ثبت: ${it.groupValues[1]}" }
        Regex("^Table total: (.+)$").matchEntire(value)?.let { return "مجموع جدول: ${it.groupValues[1]}" }
        // The first group is greedy. "Lunch · Rice · 450 kcal" gives "Lunch · Rice" and "450".
        // Sitting above the plain "(.+) kcal" check keeps the separator structure.
        Regex("^(.+) · (.+) kcal$").matchEntire(value)?.let { return "${it.groupValues[1]} · ${it.groupValues[2]} کیلوکالری" }
        Regex("^(.+) maxed out$").matchEntire(value)?.let { return "${it.groupValues[1]} به سقف رسید" }
        Regex("^(.+) common mistakes$").matchEntire(value)?.let { return "اشتباه‌های رایج ${it.groupValues[1]}" }
        Regex("^(.+) exercise form$").matchEntire(value)?.let { return "فرم حرکت ${it.groupValues[1]}" }
        // The greedy first group splits at the last ": ", so a label that contains a colon stays
        // whole on the left.
        Regex("^(.+): (.+) logged today$").matchEntire(value)?.let { return "${it.groupValues[1]}: ${it.groupValues[2]} امروز ثبت شد" }
        Regex("^(.+) \\(cm\\)$").matchEntire(value)?.let { return "${it.groupValues[1]} (سانتی‌متر)" }
        // Uses an en dash and digits only. "60–80 kg" becomes "60 تا 80 کیلوگرم", while a range
        // like "60.5–80 kg" falls to the plain kg rule with its dash kept.
        Regex("^(\\d+)–(\\d+) kg$").matchEntire(value)?.let {
            return "${it.groupValues[1]} تا ${it.groupValues[2]} کیلوگرم"
        }
        // Must precede the plain "(.+) kcal" rule. Otherwise "Scale 2000 kcal" would become "Scale
        // 2000 کیلوکالری" without the translated prefix.
        Regex("^Scale (.+) kcal$").matchEntire(value)?.let { return "مقیاس: ${it.groupValues[1]} کیلوکالری" }
        // The unit-suffix rules from here down are broad catch-alls. They are reached only after
        // every more specific sentence ending in the same unit has failed.
        Regex("^(.+) kg$").matchEntire(value)?.let { return "${it.groupValues[1]} کیلوگرم" }
        Regex("^(.+) cm$").matchEntire(value)?.let { return "${it.groupValues[1]} سانتی‌متر" }
        Regex("^(.+) kcal$").matchEntire(value)?.let { return "${it.groupValues[1]} کیلوکالری" }
        // Anything before " reps" passes through, so "8–10 reps" becomes "8–10 تکرار".
        Regex("^(.+) reps$").matchEntire(value)?.let { return "${it.groupValues[1]} تکرار" }
        Regex("^(.+) credits$").matchEntire(value)?.let { return "${it.groupValues[1]} اعتبار" }
        Regex("^(.+) primary$").matchEntire(value)?.let { return "${it.groupValues[1]} اصلی" }
        Regex("^(.+) secondary$").matchEntire(value)?.let { return "${it.groupValues[1]} کمکی" }
        // The greedy first group splits at the last en dash, keeping the two sides of a time range
        // apart.
        Regex("^(.+)–(.+) · local$").matchEntire(value)?.let { return "${it.groupValues[1]} تا ${it.groupValues[2]} · زمان محلی" }
        Regex("^Set (\\d+)$").matchEntire(value)?.let { return "ست ${it.groupValues[1]}" }
        Regex("^Rest after: (.+)$").matchEntire(value)?.let { return "استراحت پس از ست: ${it.groupValues[1]}" }
        // Null means no template applied, and the caller decides what to show instead.
        return null
    }
}
