/*
 * Holds a fixed, in-memory catalog of bilingual nutrition lessons and filters it by category and
 * free text. The entries list is built once, when the object is first used. Topic entries are
 * written out with the entry and section helpers. The per-acid entries come from the amino
 * extension, which expands a few strings into a fixed three-section layout. Titles, subtitles,
 * section headings, bodies and bullets each come as a Farsi and English pair, while keywords are
 * one mixed list. search normalizes the query and a joined string of each entry's text with the
 * same function, then tests for a substring, so results keep catalog order and are recomputed on
 * every call.
 */
package com.torvalia.app.model

/**
 * Bilingual nutrition learning entries in parallel Farsi and English,
 * searchable by text and category.
 */
object NutritionLearningCatalog {

    /**
     * Filled once, in the order written, when the object is initialized. buildList gives the block
     * a MutableList receiver, so both the add(entry(...)) calls and the bare amino(...) calls land
     * in this same list, and the result is exposed read-only. The order here is the order that
     * search returns. The helpers called inside are member functions, so calling them during
     * initialization works, but a helper that read a property declared below entries would see it
     * uninitialized at this point. Nothing checks that ids are unique, so a new id must differ
     * from every existing one, including the amino- prefixed ids.
     */
    val entries: List<NutritionLearningEntry> = buildList {
        // ── Foundations ────────────────────────────────────────────────────
        add(
            entry(
                id = "calories-energy",
                category = NutritionLearningCategory.FOUNDATIONS,
                titleFa = "کالری و انرژی",
                titleEn = "Calories and energy",
                subtitleFa = "کالری واحد اندازه‌گیری انرژی غذاست",
                subtitleEn = "Calories measure energy from food and drink",
                sections = listOf(
                    section(
                        titleFa = "چیست؟",
                        titleEn = "What is it?",
                        bodyFa = "کالری مقدار انرژی قابل استفاده از غذا و نوشیدنی را توصیف می‌کند. پروتئین و کربوهیدرات هر گرم حدود ۴ کیلوکالری و چربی هر گرم حدود ۹ کیلوکالری دارند.",
                        bodyEn = "A calorie describes usable energy from food and drink. Protein and carbohydrate provide about 4 kcal per gram, while fat provides about 9 kcal per gram."
                    ),
                    section(
                        titleFa = "نکتهٔ عملی",
                        titleEn = "Practical note",
                        bodyFa = "عدد کالری به‌تنهایی کیفیت غذا، سیری، فیبر، ویتامین‌ها یا مناسب‌بودن آن برای یک فرد را نشان نمی‌دهد.",
                        bodyEn = "Calories alone do not describe food quality, fullness, fiber, vitamins, or whether a choice is right for a particular person."
                    )
                ),
                keywords = listOf("calorie", "energy", "کالری", "انرژی", "kcal")
            )
        )
        // The first section carries four bullets in each language, one per group named in its
        // body, with the Farsi and English lists in the same order. Keywords are searched in both
        // scripts, so the Farsi protein keyword here makes a query in that script match this entry
        // as well as the protein-category entries.
        add(
            entry(
                id = "macronutrients",
                category = NutritionLearningCategory.FOUNDATIONS,
                titleFa = "درشت‌مغذی‌ها",
                titleEn = "Macronutrients",
                subtitleFa = "پروتئین، کربوهیدرات، چربی و آب",
                subtitleEn = "Protein, carbohydrate, fat, and water",
                sections = listOf(
                    section(
                        titleFa = "گروه‌ها",
                        titleEn = "The groups",
                        bodyFa = "درشت‌مغذی‌ها معمولاً در مقدارهای گرم اندازه‌گیری می‌شوند. پروتئین، کربوهیدرات و چربی انرژی می‌دهند؛ آب انرژی ندارد اما برای عملکرد بدن ضروری است.",
                        bodyEn = "Macronutrients are usually measured in grams. Protein, carbohydrate, and fat provide energy; water provides no energy but is essential for body function.",
                        bulletsFa = listOf(
                            "پروتئین: ساخت و نگهداری بافت‌ها",
                            "کربوهیدرات: سوخت قابل دسترس",
                            "چربی: انرژی متراکم و کمک به جذب بعضی ویتامین‌ها",
                            "آب: دمای بدن، خون و واکنش‌های سلولی"
                        ),
                        bulletsEn = listOf(
                            "Protein: building and maintaining tissues",
                            "Carbohydrate: readily available fuel",
                            "Fat: concentrated energy and help absorbing some vitamins",
                            "Water: temperature, blood volume, and cellular reactions"
                        )
                    ),
                    section(
                        titleFa = "نکتهٔ عملی",
                        titleEn = "Practical note",
                        bodyFa = "بهتر است تعادل و کیفیت کل الگوی غذایی را ببینید، نه اینکه یک درشت‌مغذی را دشمن یا راه‌حل همه‌چیز بدانید.",
                        bodyEn = "Evaluate the quality and balance of the whole eating pattern instead of treating one macronutrient as the enemy or the complete solution."
                    )
                ),
                keywords = listOf(
                    "macro", "macronutrient", "درشت مغذی", "پروتئین",
                    "کربوهیدرات", "چربی"
                )
            )
        )
        // The first section has three bullets per language. The second has only a body, so its
        // bullet lists fall back to the empty defaults of section and add nothing to the search
        // text. Because matching is by substring, a vitamin query also returns other entries that
        // mention vitamins, such as macronutrients and fat-basics.
        add(
            entry(
                id = "micronutrients",
                category = NutritionLearningCategory.FOUNDATIONS,
                titleFa = "ریز‌مغذی‌ها",
                titleEn = "Micronutrients",
                subtitleFa = "ویتامین‌ها و مواد معدنی با مقدار کم اما نقش مهم",
                subtitleEn = "Vitamins and minerals needed in smaller amounts",
                sections = listOf(
                    section(
                        titleFa = "دسته‌ها",
                        titleEn = "Categories",
                        bodyFa = "ویتامین‌ها ترکیبات آلی و مواد معدنی عناصر غیرآلی هستند. هر دو گروه برای فرایندهای بدن مهم‌اند و مقدار بیشتر همیشه بهتر نیست.",
                        bodyEn = "Vitamins are organic compounds and minerals are inorganic elements. Both support body processes, and more is not always better.",
                        bulletsFa = listOf(
                            "ویتامین‌های محلول در آب: گروه B و C",
                            "ویتامین‌های محلول در چربی: A، D، E و K",
                            "مواد معدنی: مانند آهن، کلسیم، منیزیم، روی و پتاسیم"
                        ),
                        bulletsEn = listOf(
                            "Water-soluble vitamins: B vitamins and C",
                            "Fat-soluble vitamins: A, D, E, and K",
                            "Minerals: such as iron, calcium, magnesium, zinc, and potassium"
                        )
                    ),
                    section(
                        titleFa = "ایمنی",
                        titleEn = "Safety",
                        bodyFa = "مکمل‌ها جایگزین غذا نیستند و مصرف دوز بالای بعضی ویتامین‌ها یا مواد معدنی می‌تواند خطرناک باشد. کمبود یا درمان را با آزمایش و نظر متخصص پیگیری کنید.",
                        bodyEn = "Supplements do not replace food, and high doses of some vitamins or minerals can be harmful. Investigate deficiency or treatment with appropriate testing and a professional."
                    )
                ),
                keywords = listOf(
                    "vitamin", "mineral", "ویتامین", "ماده معدنی", "micronutrient"
                )
            )
        )
        // This is the only foundation entry with a single section. Its bullet lines are indexed by
        // searchableText just like body text, so a query such as dizziness finds this entry even
        // though no keyword names it.
        add(
            entry(
                id = "hydration",
                category = NutritionLearningCategory.FOUNDATIONS,
                titleFa = "آب و آب‌رسانی",
                titleEn = "Hydration",
                subtitleFa = "آب‌رسانی برای عملکرد بدن و تمرین",
                subtitleEn = "Fluids support body function and exercise",
                sections = listOf(
                    section(
                        titleFa = "منابع آب",
                        titleEn = "Sources",
                        bodyFa = "آب از نوشیدنی‌ها و غذاها می‌رسد. نیاز واقعی با اندازهٔ بدن، آب‌وهوا، تعریق، شدت تمرین، بیماری و دارو تغییر می‌کند.",
                        bodyEn = "Water comes from drinks and foods. Needs vary with body size, climate, sweating, exercise intensity, illness, and medication.",
                        bulletsFa = listOf(
                            "قبل، حین و بعد تمرین به تشنگی و تعریق توجه کنید",
                            "در گرما و تمرین طولانی‌تر، جایگزینی مایعات و الکترولیت‌ها مهم‌تر می‌شود",
                            "ادرار بسیار تیره، سرگیجه یا گیجی می‌تواند نیاز به توجه پزشکی داشته باشد"
                        ),
                        bulletsEn = listOf(
                            "Notice thirst and sweating before, during, and after exercise",
                            "Fluid and electrolyte replacement becomes more important in heat and longer sessions",
                            "Very dark urine, dizziness, or confusion can require medical attention"
                        )
                    )
                ),
                keywords = listOf("water", "hydration", "آب", "آب رسانی", "الکترولیت")
            )
        )

        // ── Protein ───────────────────────────────────────────────────────
        add(
            entry(
                id = "protein-basics",
                category = NutritionLearningCategory.PROTEIN,
                titleFa = "پروتئین چیست؟",
                titleEn = "What is protein?",
                subtitleFa = "زنجیره‌ای از اسیدهای آمینه برای ساخت و نگهداری بدن",
                subtitleEn = "Chains of amino acids used to build and maintain the body",
                sections = listOf(
                    section(
                        titleFa = "نقش‌ها",
                        titleEn = "Roles",
                        bodyFa = "پروتئین‌ها در عضله، پوست، آنزیم‌ها، بعضی هورمون‌ها و سیستم ایمنی نقش دارند. هضم، پروتئین غذا را به اسیدهای آمینه تبدیل می‌کند.",
                        bodyEn = "Proteins support muscle, skin, enzymes, some hormones, and immune function. Digestion breaks dietary protein into amino acids.",
                        bulletsFa = listOf(
                            "ساخت و ترمیم بافت",
                            "ساخت آنزیم‌ها و پروتئین‌های بدن",
                            "کمک به سیری",
                            "حمل یا ذخیرهٔ بعضی مواد"
                        ),
                        bulletsEn = listOf(
                            "Building and repairing tissue",
                            "Making enzymes and body proteins",
                            "Supporting fullness",
                            "Carrying or storing some substances"
                        )
                    ),
                    section(
                        titleFa = "منابع",
                        titleEn = "Sources",
                        bodyFa = "گوشت، ماهی، تخم‌مرغ، لبنیات، سویا، حبوبات، مغزها و بعضی غلات منابع پروتئین هستند. تنوع غذایی کمک می‌کند اسیدهای آمینهٔ لازم دریافت شوند.",
                        bodyEn = "Meat, fish, eggs, dairy, soy, legumes, nuts, and some grains provide protein. Variety helps supply the amino acids the body needs."
                    )
                ),
                keywords = listOf("protein", "پروتئین", "muscle", "عضله", "amino acid", "اسید آمینه")
            )
        )
        // The second section has four bullets per language. The keyword plant protein also appears
        // in animal-plant-protein, so a query for that phrase returns both entries, with this one
        // first because it was added earlier.
        add(
            entry(
                id = "complete-incomplete-protein",
                category = NutritionLearningCategory.PROTEIN,
                titleFa = "پروتئین کامل و ناکامل",
                titleEn = "Complete and incomplete protein",
                subtitleFa = "یک روش ساده برای فهم تنوع اسیدهای آمینه",
                subtitleEn = "A simple way to understand amino-acid variety",
                sections = listOf(
                    section(
                        titleFa = "تعریف",
                        titleEn = "Definition",
                        bodyFa = "پروتئین کامل همهٔ ۹ اسید آمینهٔ ضروری را در مقدار مناسب دارد. بسیاری از پروتئین‌های حیوانی، سویا و بعضی غذاهای گیاهی در این گروه‌اند.",
                        bodyEn = "A complete protein supplies all 9 essential amino acids in adequate amounts. Many animal proteins, soy, and some plant foods fit this description."
                    ),
                    section(
                        titleFa = "پروتئین گیاهی",
                        titleEn = "Plant protein",
                        bodyFa = "ناکامل به معنی بی‌ارزش نیست. خوردن منابع متنوع گیاهی در طول روز معمولاً کافی است و لازم نیست حتماً آن‌ها را در یک وعده جفت کنید.",
                        bodyEn = "Incomplete does not mean useless. Eating varied plant sources across the day is generally sufficient; they do not have to be paired at one meal.",
                        bulletsFa = listOf(
                            "حبوبات + غلات در طول روز",
                            "سویا و توفو",
                            "مغزها و دانه‌ها",
                            "حبوبات و عدس"
                        ),
                        bulletsEn = listOf(
                            "Legumes and grains across the day",
                            "Soy and tofu",
                            "Nuts and seeds",
                            "Beans and lentils"
                        )
                    )
                ),
                keywords = listOf("complete protein", "incomplete protein", "پروتئین کامل", "پروتئین ناکامل", "plant protein")
            )
        )
        // Both sections are body-only, so each contributes only its headings and bodies to the
        // search text. The comma on its own line in the second section is layout only, because
        // section is called with named arguments and the values bind by name.
        add(
            entry(
                id = "animal-plant-protein",
                category = NutritionLearningCategory.PROTEIN,
                titleFa = "منابع حیوانی و گیاهی",
                titleEn = "Animal and plant protein",
                subtitleFa = "تفاوت‌ها در پروتئین، فیبر و همراهی غذایی",
                subtitleEn = "Differences in protein, fiber, and the foods that come with it",
                sections = listOf(
                    section(
                        titleFa = "مقایسهٔ واقع‌بینانه",
                        titleEn = "A practical comparison",
                        bodyFa = "غذاهای حیوانی معمولاً پروتئین کامل و جذب‌پذیری بالایی دارند؛ غذاهای گیاهی علاوه بر پروتئین، فیبر و ترکیبات گیاهی می‌دهند. هر دو می‌توانند بخشی از الگوی غذایی باشند.",
                        bodyEn = "Animal foods often provide complete, highly digestible protein; plant foods add fiber and plant compounds along with protein. Both can fit a healthy eating pattern."
                    ),
                    section(
                        titleFa = "انتخاب‌های نمونه",
                        titleEn = "Examples",
                        bodyFa = "ماهی، تخم‌مرغ، ماست، مرغ، توفو، عدس، لوبیا، نخود، مغزها و دانه‌ها را بر اساس سلیقه، بودجه، فرهنگ و وضعیت پزشکی انتخاب کنید."
                        ,
                        bodyEn = "Choose fish, eggs, yogurt, poultry, tofu, lentils, beans, chickpeas, nuts, and seeds according to preference, budget, culture, and medical context."
                    )
                ),
                keywords = listOf("animal protein", "plant protein", "حیوانی", "گیاهی", "توفو", "حبوبات")
            )
        )
        // A single section whose three bullets per language sit beside a body. Since matching is
        // by substring, the keyword label also ties a label query to sugars, saturated-fat and
        // trans-fat, whose English text mentions labels.
        add(
            entry(
                id = "protein-quality-digestion",
                category = NutritionLearningCategory.PROTEIN,
                titleFa = "کیفیت و هضم پروتئین",
                titleEn = "Protein quality and digestion",
                subtitleFa = "مقدار، ترکیب اسیدهای آمینه و هضم‌پذیری با هم دیده می‌شوند",
                subtitleEn = "Amount, amino-acid pattern, and digestibility work together",
                sections = listOf(
                    section(
                        titleFa = "چه چیزهایی مهم است؟",
                        titleEn = "What matters?",
                        bodyFa = "کیفیت پروتئین فقط به گرم پروتئین روی برچسب محدود نیست. ترکیب اسیدهای آمینه، مقدار مصرف، هضم‌پذیری و کل الگوی غذایی مهم‌اند.",
                        bodyEn = "Protein quality is more than the grams on a label. Amino-acid pattern, portion, digestibility, and the overall eating pattern all matter.",
                        bulletsFa = listOf(
                            "برچسب را با مقدار واقعی وعده بخوانید",
                            "فیبر و مواد مغذی همراه غذا را هم ببینید",
                            "از ادعاهای بازاریِ «بهترین پروتئین» با احتیاط استفاده کنید"
                        ),
                        bulletsEn = listOf(
                            "Read the label alongside the actual portion",
                            "Consider the fiber and nutrients that come with the food",
                            "Treat marketing claims about the 'best' protein cautiously"
                        )
                    )
                ),
                keywords = listOf("quality", "digestibility", "کیفیت", "هضم", "label", "برچسب")
            )
        )
        // Two body-only sections. The phrase post workout occurs nowhere else in the catalog text,
        // so a query for it finds this entry through its keywords alone.
        add(
            entry(
                id = "protein-timing",
                category = NutritionLearningCategory.PROTEIN,
                titleFa = "توزیع پروتئین در روز",
                titleEn = "Protein across the day",
                subtitleFa = "الگوی روزانه مهم‌تر از وسواس روی یک دقیقهٔ خاص است",
                subtitleEn = "The daily pattern matters more than a single perfect minute",
                sections = listOf(
                    section(
                        titleFa = "تمرین و ریکاوری",
                        titleEn = "Training and recovery",
                        bodyFa = "دریافت پروتئین در چند وعده می‌تواند راهی ساده برای پوشش نیاز روزانه باشد. یک وعدهٔ فوری و جادویی وجود ندارد؛ مجموع غذا، خواب و برنامهٔ تمرین مهم است.",
                        bodyEn = "Including protein in several meals can be a practical way to cover daily needs. There is no magical single meal; total food, sleep, and training matter."
                    ),
                    section(
                        titleFa = "هشدار",
                        titleEn = "Caution",
                        bodyFa = "برای بیماری کلیه، کبد، بارداری، نوجوانی یا هدف‌های درمانی، مقدار مناسب باید با متخصص تعیین شود.",
                        bodyEn = "For kidney or liver disease, pregnancy, adolescence, or therapeutic goals, an appropriate amount should be set with a professional."
                    )
                ),
                keywords = listOf("timing", "recovery", "توزیع", "ریکاوری", "بعد تمرین", "post workout")
            )
        )

        // ── Carbohydrates ─────────────────────────────────────────────────
        add(
            entry(
                id = "carbohydrate-basics",
                category = NutritionLearningCategory.CARBOHYDRATES,
                titleFa = "کربوهیدرات چیست؟",
                titleEn = "What are carbohydrates?",
                subtitleFa = "قندها، نشاسته‌ها و فیبر در یک خانواده",
                subtitleEn = "Sugars, starches, and fiber in one nutrient family",
                sections = listOf(
                    section(
                        titleFa = "نقش‌ها",
                        titleEn = "Roles",
                        bodyFa = "کربوهیدرات‌ها به گلوکز تبدیل می‌شوند و سوخت مهمی برای مغز و فعالیت هستند. مقدار و سرعت استفاده با نوع غذا و شرایط فرد فرق می‌کند.",
                        bodyEn = "Carbohydrates can be broken down into glucose and are important fuel for the brain and activity. Amount and rate of use vary by food and context.",
                        bulletsFa = listOf(
                            "قندهای ساده",
                            "نشاسته‌ها",
                            "فیبر",
                            "نشاستهٔ مقاوم"
                        ),
                        bulletsEn = listOf(
                            "Sugars",
                            "Starches",
                            "Fiber",
                            "Resistant starch"
                        )
                    ),
                    section(
                        titleFa = "منابع بهتر برای شروع",
                        titleEn = "Good starting sources",
                        bodyFa = "میوه، سبزی، حبوبات، غلات کامل و لبنیات ساده علاوه بر کربوهیدرات، مواد مغذی دیگری هم دارند."
                        ,
                        bodyEn = "Fruit, vegetables, legumes, whole grains, and plain dairy provide carbohydrates along with other nutrients."
                    )
                ),
                keywords = listOf("carbohydrate", "carb", "کربوهیدرات", "قند", "نشاسته", "گلوکز")
            )
        )
        // One section with three bullets per language. The third Farsi bullet embeds the English
        // words sugar and syrup, so this entry's Farsi text alone would already satisfy English
        // queries for those words.
        add(
            entry(
                id = "sugars",
                category = NutritionLearningCategory.CARBOHYDRATES,
                titleFa = "قندها: طبیعی و افزوده",
                titleEn = "Sugars: natural and added",
                subtitleFa = "قند ساده همیشه به معنی یکسان‌بودن غذا نیست",
                subtitleEn = "Simple sugar does not make every food the same",
                sections = listOf(
                    section(
                        titleFa = "تفاوت",
                        titleEn = "The difference",
                        bodyFa = "قند موجود در میوهٔ کامل با فیبر و آب همراه است؛ قند افزوده در فرایند تولید یا آماده‌سازی اضافه می‌شود. هر دو از نظر شیمیایی قند دارند، اما زمینهٔ غذایی متفاوت است.",
                        bodyEn = "Sugar in whole fruit comes with water and fiber; added sugar is put into a food during processing or preparation. The chemistry overlaps, but the food context differs.",
                        bulletsFa = listOf(
                            "قندهای طبیعی: میوه و شیر",
                            "قندهای افزوده: نوشابه، شیرینی، شربت و بسیاری از خوراکی‌های بسته‌بندی‌شده",
                            "برچسب را برای sugar، syrup و نام‌های مختلف قند بررسی کنید"
                        ),
                        bulletsEn = listOf(
                            "Natural sugars: fruit and milk",
                            "Added sugars: soda, sweets, syrups, and many packaged foods",
                            "Check labels for sugar, syrup, and different names for added sugar"
                        )
                    )
                ),
                keywords = listOf("sugar", "added sugar", "قند", "قند افزوده", "شیرینی", "نوشابه")
            )
        )
        // Two body-only sections with English and Farsi keywords side by side. A starch query
        // returns this entry but also carbohydrate-basics and resistant-starch, whose titles or
        // bullets contain that word.
        add(
            entry(
                id = "starches",
                category = NutritionLearningCategory.CARBOHYDRATES,
                titleFa = "نشاسته‌ها",
                titleEn = "Starches",
                subtitleFa = "کربوهیدرات‌های زنجیره‌ای در غلات، حبوبات و بعضی سبزی‌ها",
                subtitleEn = "Longer carbohydrate chains in grains, legumes, and some vegetables",
                sections = listOf(
                    section(
                        titleFa = "منابع",
                        titleEn = "Sources",
                        bodyFa = "نان، برنج، سیب‌زمینی، ذرت، جو دوسر، پاستا و حبوبات نشاسته دارند. نوع کامل‌تر معمولاً فیبر و ریزمغذی بیشتری دارد.",
                        bodyEn = "Bread, rice, potatoes, corn, oats, pasta, and legumes contain starch. Less-refined choices generally provide more fiber and micronutrients."
                    ),
                    section(
                        titleFa = "نکتهٔ تمرین",
                        titleEn = "Training note",
                        bodyFa = "نیاز به نشاسته با حجم تمرین، شدت، هدف، و تحمل گوارشی تغییر می‌کند. حذف کامل آن برای همه لازم نیست."
                        ,
                        bodyEn = "Starch needs vary with training volume, intensity, goals, and digestive tolerance. Complete elimination is not necessary for everyone."
                    )
                ),
                keywords = listOf("starch", "نشاسته", "bread", "نان", "rice", "برنج", "potato", "سیب زمینی")
            )
        )
        // The first section has bullets and the second a safety body. The keyword gut appears
        // nowhere else in this entry's text, so a gut query reaches it only through keywords, and
        // removing that keyword would drop it from such results.
        add(
            entry(
                id = "fiber",
                category = NutritionLearningCategory.CARBOHYDRATES,
                titleFa = "فیبر غذایی",
                titleEn = "Dietary fiber",
                subtitleFa = "بخشی از گیاه که به‌طور کامل هضم نمی‌شود",
                subtitleEn = "Plant material that is not fully digested",
                sections = listOf(
                    section(
                        titleFa = "انواع اصلی",
                        titleEn = "Main types",
                        bodyFa = "فیبر محلول می‌تواند آب جذب کند و فیبر نامحلول به حجم مدفوع کمک می‌کند. بسیاری از غذاها هر دو نوع را دارند و مرزها کاملاً مطلق نیستند.",
                        bodyEn = "Soluble fiber can hold water, while insoluble fiber adds bulk to stool. Many foods contain both, and the categories are not absolute.",
                        bulletsFa = listOf(
                            "حبوبات، جو دوسر و بعضی میوه‌ها",
                            "سبزی‌ها و غلات کامل",
                            "افزایش تدریجی همراه با آب برای تحمل بهتر"
                        ),
                        bulletsEn = listOf(
                            "Legumes, oats, and some fruit",
                            "Vegetables and whole grains",
                            "Increase gradually and include fluids for better tolerance"
                        )
                    ),
                    section(
                        titleFa = "ایمنی",
                        titleEn = "Safety",
                        bodyFa = "اگر بیماری گوارشی یا محدودیت پزشکی دارید، مقدار و نوع فیبر را با متخصص هماهنگ کنید.",
                        bodyEn = "If you have a digestive condition or a medical restriction, coordinate the amount and type of fiber with a professional."
                    )
                ),
                keywords = listOf("fiber", "فیبر", "soluble", "محلول", "insoluble", "نامحلول", "gut")
            )
        )
        // Two body-only sections. Its title contains starch, so it appears in starch results next
        // to the starches entry, and the keyword prebiotic is the only place that word occurs in
        // the catalog.
        add(
            entry(
                id = "resistant-starch",
                category = NutritionLearningCategory.CARBOHYDRATES,
                titleFa = "نشاستهٔ مقاوم",
                titleEn = "Resistant starch",
                subtitleFa = "بخشی از نشاسته که مانند فیبر رفتار می‌کند",
                subtitleEn = "Starch that partly behaves like fiber",
                sections = listOf(
                    section(
                        titleFa = "کجا پیدا می‌شود؟",
                        titleEn = "Where is it found?",
                        bodyFa = "حبوبات، موز کمتررسیده، بعضی غلات و نشاسته‌ای که پس از پخت سرد می‌شود می‌توانند نشاستهٔ مقاوم داشته باشند. مقدار واقعی به غذا و آماده‌سازی بستگی دارد."
                        ,
                        bodyEn = "Legumes, less-ripe bananas, some grains, and cooked-then-cooled starches can contain resistant starch. The amount depends on the food and preparation."
                    ),
                    section(
                        titleFa = "نکتهٔ عملی",
                        titleEn = "Practical note",
                        bodyFa = "اثر آن را به‌عنوان بخشی از کل فیبر و الگوی غذایی ببینید؛ برای عدد دقیق یا درمان بیماری از ادعاهای اینترنتی پیروی نکنید."
                        ,
                        bodyEn = "Treat it as one part of total fiber and the eating pattern; do not use online claims as a treatment or exact prescription."
                    )
                ),
                keywords = listOf("resistant starch", "نشاسته مقاوم", "prebiotic", "پری بیوتیک")
            )
        )
        // Two body-only sections closing the carbohydrate group. With category CARBOHYDRATES and a
        // blank query, search returns the six entries from carbohydrate-basics through this one,
        // in this order.
        add(
            entry(
                id = "glycemic-response",
                category = NutritionLearningCategory.CARBOHYDRATES,
                titleFa = "پاسخ قند خون",
                titleEn = "Glycemic response",
                subtitleFa = "اثر یک غذا به‌تنهایی با یک وعدهٔ واقعی یکسان نیست",
                subtitleEn = "A food alone is not the same as a real mixed meal",
                sections = listOf(
                    section(
                        titleFa = "چه چیزهایی اثر می‌گذارند؟",
                        titleEn = "What affects it?",
                        bodyFa = "مقدار کربوهیدرات، فیبر، پروتئین، چربی، پخت، اندازهٔ وعده و ترکیب غذا روی پاسخ قند خون اثر می‌گذارند. شاخص گلیسمی به‌تنهایی نسخهٔ غذایی نیست.",
                        bodyEn = "Carbohydrate amount, fiber, protein, fat, cooking, portion size, and meal composition affect glucose response. Glycemic index alone is not a diet prescription."
                    ),
                    section(
                        titleFa = "اگر دیابت دارید",
                        titleEn = "If you have diabetes",
                        bodyFa = "برای تنظیم غذا، دارو و ورزش از برنامهٔ تیم درمان استفاده کنید و از تغییر خودسرانهٔ دارو یا حذف گروه‌های غذایی خودداری کنید."
                        ,
                        bodyEn = "Use your care team's plan for food, medication, and exercise. Do not change medication or eliminate food groups on your own."
                    )
                ),
                keywords = listOf("glycemic", "glucose", "قند خون", "شاخص گلیسمی", "دیابت", "diabetes")
            )
        )

        // ── Fats ──────────────────────────────────────────────────────────
        add(
            entry(
                id = "fat-basics",
                category = NutritionLearningCategory.FATS,
                titleFa = "چربی چیست؟",
                titleEn = "What is fat?",
                subtitleFa = "انرژی متراکم، غشای سلولی و کمک به جذب ویتامین‌ها",
                subtitleEn = "Concentrated energy, cell membranes, and vitamin absorption",
                sections = listOf(
                    section(
                        titleFa = "نقش‌ها",
                        titleEn = "Roles",
                        bodyFa = "چربی‌ها در غشای سلول، ذخیرهٔ انرژی و جذب ویتامین‌های A، D، E و K نقش دارند. نوع چربی و مقدار کل هر دو مهم‌اند.",
                        bodyEn = "Fats support cell membranes, energy storage, and absorption of vitamins A, D, E, and K. Both fat type and total amount matter."
                    ),
                    section(
                        titleFa = "خانواده‌ها",
                        titleEn = "Families",
                        bodyFa = "چربی اشباع، تک‌غیراشباع، چندغیراشباع و ترانس دسته‌های مهم‌اند. امگا۳ و امگا۶ زیرگروه چربی‌های چندغیراشباع هستند.",
                        bodyEn = "Important families include saturated, monounsaturated, polyunsaturated, and trans fats. Omega-3 and omega-6 are types of polyunsaturated fat.",
                        bulletsFa = listOf(
                            "اشباع",
                            "تک‌غیراشباع",
                            "چندغیراشباع: امگا۳ و امگا۶",
                            "ترانس"
                        ),
                        bulletsEn = listOf(
                            "Saturated",
                            "Monounsaturated",
                            "Polyunsaturated: omega-3 and omega-6",
                            "Trans"
                        )
                    )
                ),
                keywords = listOf("fat", "چربی", "lipid", "ویتامین محلول در چربی", "omega")
            )
        )
        // Two body-only sections. Substring matching makes a saturated query return more than this
        // entry. It also hits fat-basics and cholesterol-sterols, and monounsaturated-fat and
        // polyunsaturated-fat as well, because saturated is a substring of unsaturated.
        add(
            entry(
                id = "saturated-fat",
                category = NutritionLearningCategory.FATS,
                titleFa = "چربی اشباع",
                titleEn = "Saturated fat",
                subtitleFa = "در بعضی گوشت‌ها، لبنیات پرچرب و روغن‌های جامد بیشتر است",
                subtitleEn = "Common in some meats, full-fat dairy, and solid fats",
                sections = listOf(
                    section(
                        titleFa = "منابع",
                        titleEn = "Sources",
                        bodyFa = "کره، خامه، پنیر پرچرب، بعضی گوشت‌های پرچرب، روغن نارگیل و روغن پالم منابع شناخته‌شده‌اند. برچسب و مقدار مصرف را در کل الگو ببینید."
                        ,
                        bodyEn = "Butter, cream, full-fat cheese, some fatty meats, coconut oil, and palm oil are common sources. Consider the label and the overall pattern."
                    ),
                    section(
                        titleFa = "انتخاب عملی",
                        titleEn = "Practical choice",
                        bodyFa = "جایگزین‌کردن بخشی از چربی اشباع با چربی غیراشباع معمولاً انتخاب بهتری برای الگوی غذایی قلب‌دوست است؛ جایگزین‌کردن آن با قند تصفیه‌شده راه‌حل ساده‌ای نیست."
                    ,
                        bodyEn = "Replacing some saturated fat with unsaturated fat is generally more useful for a heart-supportive pattern than replacing it with refined sugar."
                    )
                ),
                keywords = listOf("saturated", "اشباع", "کره", "butter", "coconut", "نارگیل")
            )
        )
        // No standalone word unsaturated occurs in this entry; an unsaturated query matches it
        // only inside monounsaturated. The same query also reaches polyunsaturated-fat and
        // saturated-fat, whose second body mentions unsaturated fat.
        add(
            entry(
                id = "monounsaturated-fat",
                category = NutritionLearningCategory.FATS,
                titleFa = "چربی تک‌غیراشباع",
                titleEn = "Monounsaturated fat",
                subtitleFa = "در روغن زیتون، آووکادو و بسیاری از مغزها",
                subtitleEn = "Found in olive oil, avocado, and many nuts",
                sections = listOf(
                    section(
                        titleFa = "منابع",
                        titleEn = "Sources",
                        bodyFa = "روغن زیتون، آووکادو، بادام، فندق، بادام‌زمینی و بسیاری از دانه‌ها منابع رایج‌اند."
                        ,
                        bodyEn = "Olive oil, avocado, almonds, hazelnuts, peanuts, and many seeds are common sources."
                    ),
                    section(
                        titleFa = "نکتهٔ عملی",
                        titleEn = "Practical note",
                        bodyFa = "این چربی هم پرانرژی است؛ مقدار روغن و مغزها را با هدف و نیاز خود هماهنگ کنید.",
                        bodyEn = "This fat is still energy-dense; match portions of oils and nuts to your goals and needs."
                    )
                ),
                keywords = listOf("monounsaturated", "تک غیراشباع", "olive oil", "روغن زیتون", "avocado", "آووکادو")
            )
        )
        // Keywords write the omega terms both as English words with ASCII digits and as Farsi
        // words with Persian digits. normalize maps no digits, so a query matches only the digit
        // form it is typed in.
        add(
            entry(
                id = "polyunsaturated-fat",
                category = NutritionLearningCategory.FATS,
                titleFa = "چربی چندغیراشباع",
                titleEn = "Polyunsaturated fat",
                subtitleFa = "خانوادهٔ امگا۳ و امگا۶",
                subtitleEn = "The omega-3 and omega-6 family",
                sections = listOf(
                    section(
                        titleFa = "دو زیرگروه مهم",
                        titleEn = "Two important types",
                        bodyFa = "امگا۳ و امگا۶ هر دو ضروری‌اند؛ بدن آن‌ها را به مقدار کافی نمی‌سازد و باید از غذا دریافت شوند. نسبت سادهٔ امگا۳ به امگا۶ به‌تنهایی معیار کیفیت رژیم نیست.",
                        bodyEn = "Omega-3 and omega-6 are both essential; the body cannot make enough of them and they must come from food. A simple omega-3-to-omega-6 ratio is not a complete diet-quality score."
                    ),
                    section(
                        titleFa = "منابع",
                        titleEn = "Sources",
                        bodyFa = "ماهی، گردو، دانهٔ کتان، دانهٔ چیا، روغن‌های گیاهی و بسیاری از مغزها و دانه‌ها منابع این خانواده‌اند."
                        ,
                        bodyEn = "Fish, walnuts, flaxseed, chia, plant oils, and many nuts and seeds provide members of this family."
                    )
                ),
                keywords = listOf("polyunsaturated", "چند غیراشباع", "omega 3", "omega 6", "امگا ۳", "امگا ۶")
            )
        )
        // The uppercase keywords ALA, EPA and DHA are lowercased with the rest of the text, so a
        // query in any letter case matches. Short queries spread wide, though: ala also hits
        // amino-alanine, amino-phenylalanine and the Balance heading of omega-6.
        add(
            entry(
                id = "omega-3",
                category = NutritionLearningCategory.FATS,
                titleFa = "امگا۳",
                titleEn = "Omega-3",
                subtitleFa = "ALA، EPA و DHA؛ سه نام مهم در این خانواده",
                subtitleEn = "ALA, EPA, and DHA are important members of the family",
                sections = listOf(
                    section(
                        titleFa = "منابع",
                        titleEn = "Sources",
                        bodyFa = "ALA بیشتر در دانهٔ کتان، چیا و گردوست؛ EPA و DHA بیشتر در ماهی و غذاهای دریایی دیده می‌شوند. مکمل برای همه لازم نیست."
                        ,
                        bodyEn = "ALA is common in flaxseed, chia, and walnuts; EPA and DHA are more common in fish and seafood. Supplements are not necessary for everyone."
                    ),
                    section(
                        titleFa = "احتیاط",
                        titleEn = "Caution",
                        bodyFa = "اگر داروی رقیق‌کنندهٔ خون می‌گیرید، بیماری دارید یا می‌خواهید مکمل مصرف کنید، با پزشک یا داروساز مشورت کنید."
                        ,
                        bodyEn = "If you take blood thinners, have a medical condition, or are considering a supplement, speak with a clinician or pharmacist."
                    )
                ),
                keywords = listOf("omega 3", "امگا ۳", "ALA", "EPA", "DHA", "fish oil", "روغن ماهی")
            )
        )
        // Two body-only sections. A soy query matches here through soybean in both the keyword and
        // the body, and also returns protein entries that mention soy; results still follow
        // catalog order.
        add(
            entry(
                id = "omega-6",
                category = NutritionLearningCategory.FATS,
                titleFa = "امگا۶",
                titleEn = "Omega-6",
                subtitleFa = "اسید چرب ضروری موجود در بسیاری از روغن‌های گیاهی",
                subtitleEn = "An essential fatty acid family found in many plant oils",
                sections = listOf(
                    section(
                        titleFa = "نقش و منابع",
                        titleEn = "Role and sources",
                        bodyFa = "اسید لینولئیک مهم‌ترین امگا۶ غذایی است و در روغن آفتابگردان، ذرت، سویا، مغزها و دانه‌ها وجود دارد. بدن برای ساخت اجزای سلولی به آن نیاز دارد."
                        ,
                        bodyEn = "Linoleic acid is the main dietary omega-6 and is found in sunflower, corn, and soybean oils, nuts, and seeds. The body uses it in cell structures."
                    ),
                    section(
                        titleFa = "تعادل",
                        titleEn = "Balance",
                        bodyFa = "امگا۶ ذاتاً «بد» نیست؛ کیفیت کل رژیم و جایگزین غذایی مهم‌تر از حذف یک روغن یا دنبال‌کردن نسبت‌های ساده است."
                        ,
                        bodyEn = "Omega-6 is not inherently 'bad'; the whole diet and what it replaces matter more than removing one oil or chasing a simple ratio."
                    )
                ),
                keywords = listOf("omega 6", "امگا ۶", "linoleic", "آفتابگردان", "soybean", "سویا")
            )
        )
        // Two body-only sections. A trans query matches here and also in fat-basics and
        // cholesterol-sterols, whose English text names trans fats.
        add(
            entry(
                id = "trans-fat",
                category = NutritionLearningCategory.FATS,
                titleFa = "چربی ترانس",
                titleEn = "Trans fat",
                subtitleFa = "نوعی چربی که بهتر است تا حد ممکن محدود شود",
                subtitleEn = "A type of fat best kept as low as practical",
                sections = listOf(
                    section(
                        titleFa = "کجا دیده می‌شود؟",
                        titleEn = "Where is it found?",
                        bodyFa = "چربی ترانس صنعتی بیشتر با روغن‌های تا حدی هیدروژنه مرتبط است و ممکن است در بعضی غذاهای صنعتی و سرخ‌کردنی قدیمی وجود داشته باشد. برچسب و قوانین کشور را بررسی کنید.",
                        bodyEn = "Industrial trans fat is associated with partially hydrogenated oils and may occur in some processed or older fried products. Check labels and local regulations."
                    ),
                    section(
                        titleFa = "انتخاب عملی",
                        titleEn = "Practical choice",
                        bodyFa = "غذاهای کم‌فرآوری‌شده و روغن‌های مایع مناسب معمولاً انتخاب ساده‌تری هستند. از چند بار استفاده‌کردن از روغن سرخ‌کردنی خودداری کنید."
                        ,
                        bodyEn = "Less-processed foods and suitable liquid oils are usually simpler choices. Avoid repeatedly reusing frying oil."
                    )
                ),
                keywords = listOf("trans fat", "چربی ترانس", "hydrogenated", "هیدروژنه", "سرخ کردنی")
            )
        )
        // The last FATS entry, so a FATS filter with a blank query returns the eight entries from
        // fat-basics to here. The keyword lipid panel is the only place that phrase occurs, while
        // lipid alone also matches fat-basics through its keyword.
        add(
            entry(
                id = "cholesterol-sterols",
                category = NutritionLearningCategory.FATS,
                titleFa = "کلسترول و استرول‌ها",
                titleEn = "Cholesterol and sterols",
                subtitleFa = "کلسترول با چربی اشباع یا ترانس یکی نیست",
                subtitleEn = "Cholesterol is not the same as saturated or trans fat",
                sections = listOf(
                    section(
                        titleFa = "تعریف",
                        titleEn = "Definition",
                        bodyFa = "کلسترول یک مادهٔ مومی از خانوادهٔ استرول‌هاست و بدن آن را می‌سازد. کلسترول غذایی با چربی اشباع و ترانس یکی نیست، هرچند کل الگوی غذایی مهم است.",
                        bodyEn = "Cholesterol is a waxy sterol made by the body. Dietary cholesterol is not the same as saturated or trans fat, although the overall eating pattern matters."
                    ),
                    section(
                        titleFa = "اگر آزمایش‌تان بالا است",
                        titleEn = "If your lab result is high",
                        bodyFa = "تفسیر آزمایش و تغییر غذا باید با توجه به سابقه، دارو و خطر قلبی توسط متخصص انجام شود؛ خودسرانه دارو را قطع نکنید."
                        ,
                        bodyEn = "Interpret lab results and make changes with your history, medication, and cardiovascular risk in mind; do not stop medication on your own."
                    )
                ),
                keywords = listOf("cholesterol", "کلسترول", "sterol", "استرول", "lipid panel", "آزمایش چربی")
            )
        )

        // ── Amino acids: foundation ───────────────────────────────────────
        add(
            entry(
                id = "amino-acid-basics",
                category = NutritionLearningCategory.AMINO_ACIDS,
                titleFa = "اسیدهای آمینه چیستند؟",
                titleEn = "What are amino acids?",
                subtitleFa = "واحدهای سازندهٔ پروتئین",
                subtitleEn = "The building blocks of proteins",
                sections = listOf(
                    section(
                        titleFa = "گروه‌ها",
                        titleEn = "Groups",
                        bodyFa = "۲۰ اسید آمینهٔ استاندارد در ساخت پروتئین‌ها به کار می‌روند. ۹ مورد ضروری‌اند و باید از غذا بیایند؛ بقیه معمولاً ساخته می‌شوند اما بعضی در شرایط خاص شرطی‌ضروری می‌شوند.",
                        bodyEn = "Twenty standard amino acids are used to build proteins. Nine are essential and must come from food; the others are usually made by the body but some become conditionally essential in special situations.",
                        bulletsFa = listOf(
                            "ضروری: هیستیدین، ایزولوسین، لوسین، لیزین، متیونین، فنیل‌آلانین، ترئونین، تریپتوفان، والین",
                            "غیرضروری یا شرطی‌ضروری: ۱۱ مورد دیگر",
                            "BCAA: لوسین، ایزولوسین و والین"
                        ),
                        bulletsEn = listOf(
                            "Essential: histidine, isoleucine, leucine, lysine, methionine, phenylalanine, threonine, tryptophan, valine",
                            "Nonessential or conditionally essential: the other 11",
                            "BCAAs: leucine, isoleucine, and valine"
                        )
                    ),
                    section(
                        titleFa = "مکمل‌ها",
                        titleEn = "Supplements",
                        bodyFa = "وجود یک اسید آمینه در مکمل به معنی نیاز به آن نیست. غذا، مقدار کل پروتئین، وضعیت پزشکی و هزینه را قبل از مکمل بررسی کنید.",
                        bodyEn = "Finding an amino acid in a supplement does not mean you need it. Consider food, total protein, medical context, and cost before supplementing."
                    )
                ),
                keywords = listOf("amino", "amino acid", "اسید آمینه", "EAA", "BCAA")
            )
        )
        // Its keyword EAA is also on amino-acid-basics, so an eaa query returns both entries. The
        // nine names in the body match the nine amino calls below whose classification begins with
        // Essential.
        add(
            entry(
                id = "essential-amino-acids",
                category = NutritionLearningCategory.AMINO_ACIDS,
                titleFa = "اسیدهای آمینهٔ ضروری",
                titleEn = "Essential amino acids",
                subtitleFa = "۹ اسید آمینه که باید از غذا دریافت شوند",
                subtitleEn = "Nine amino acids that must come from food",
                sections = listOf(
                    section(
                        titleFa = "فهرست کامل",
                        titleEn = "Complete list",
                        bodyFa = "هیستیدین، ایزولوسین، لوسین، لیزین، متیونین، فنیل‌آلانین، ترئونین، تریپتوفان و والین ضروری‌اند."
                        ,
                        bodyEn = "The essential amino acids are histidine, isoleucine, leucine, lysine, methionine, phenylalanine, threonine, tryptophan, and valine."
                    ),
                    section(
                        titleFa = "نکتهٔ غذایی",
                        titleEn = "Food note",
                        bodyFa = "ضروری‌بودن یعنی بدن نمی‌تواند مقدار کافی بسازد، نه اینکه باید هر کدام را جداگانه به شکل مکمل مصرف کنید.",
                        bodyEn = "Essential means the body cannot make enough; it does not mean each one should be taken separately as a supplement."
                    )
                ),
                keywords = listOf("essential amino acids", "EAA", "ضروری", "هیستیدین", "لوسین", "والین")
            )
        )
        // The six bullets per language name the same acids whose amino calls below carry the
        // conditionally essential classification. Changing one list without the other would leave
        // the catalog contradicting itself.
        add(
            entry(
                id = "conditionally-essential-amino-acids",
                category = NutritionLearningCategory.AMINO_ACIDS,
                titleFa = "اسیدهای آمینهٔ شرطی‌ضروری",
                titleEn = "Conditionally essential amino acids",
                subtitleFa = "در رشد، بیماری یا فشار بدنی ممکن است نیاز افزایش یابد",
                subtitleEn = "Needs can rise during growth, illness, or major stress",
                sections = listOf(
                    section(
                        titleFa = "معنی شرطی",
                        titleEn = "What conditional means",
                        bodyFa = "بدن در حالت معمول بسیاری از این اسیدها را می‌سازد، اما در رشد، آسیب، بیماری یا فشار شدید ممکن است ساخت بدن کافی نباشد. فهرست دقیق به منبع و وضعیت فرد بستگی دارد.",
                        bodyEn = "The body usually makes many of these, but growth, injury, illness, or major stress can increase needs beyond production. Exact classification depends on the source and context.",
                        bulletsFa = listOf(
                            "آرژینین",
                            "سیستئین",
                            "گلوتامین",
                            "گلیسین",
                            "پرولین",
                            "تیروزین"
                        ),
                        bulletsEn = listOf(
                            "Arginine",
                            "Cysteine",
                            "Glutamine",
                            "Glycine",
                            "Proline",
                            "Tyrosine"
                        )
                    ),
                    section(
                        titleFa = "ایمنی",
                        titleEn = "Safety",
                        bodyFa = "این مفهوم به‌تنهایی دلیل مصرف مکمل نیست؛ در بیماری یا آسیب، ارزیابی متخصص مهم است."
                        ,
                        bodyEn = "This classification alone is not a reason to supplement; professional assessment matters during illness or injury."
                    )
                ),
                keywords = listOf("conditionally essential", "شرطی ضروری", "arginine", "glutamine", "آرژینین", "گلوتامین")
            )
        )
        // The last hand-written AMINO_ACIDS entry; the amino calls that follow add per-acid
        // entries to the same category. Since leucine is a substring of isoleucine, a leucine
        // query returns this entry plus amino-isoleucine and amino-leucine.
        add(
            entry(
                id = "bcaa",
                category = NutritionLearningCategory.AMINO_ACIDS,
                titleFa = "BCAA یا اسیدهای آمینهٔ شاخه‌دار",
                titleEn = "BCAAs",
                subtitleFa = "لوسین، ایزولوسین و والین",
                subtitleEn = "Leucine, isoleucine, and valine",
                sections = listOf(
                    section(
                        titleFa = "چیست؟",
                        titleEn = "What are they?",
                        bodyFa = "BCAA نام ساختاری سه اسید آمینهٔ ضروری است: لوسین، ایزولوسین و والین. آن‌ها در غذاهای پروتئینی معمولی هم وجود دارند."
                        ,
                        bodyEn = "BCAA is a structural name for three essential amino acids: leucine, isoleucine, and valine. They are also present in ordinary protein foods."
                    ),
                    section(
                        titleFa = "مکمل BCAA",
                        titleEn = "BCAA supplements",
                        bodyFa = "مکمل BCAA جایگزین پروتئین کامل یا غذای متنوع نیست و اثر آن برای همه یکسان نیست. قبل از مصرف، ترکیب محصول و وضعیت پزشکی را بررسی کنید."
                        ,
                        bodyEn = "A BCAA supplement does not replace complete protein or varied food, and effects are not the same for everyone. Check the product and medical context before use."
                    )
                ),
                keywords = listOf("BCAA", "branched chain", "شاخه دار", "leucine", "isoleucine", "valine")
            )
        )

        // Expands to an entry with id amino-histidine, category AMINO_ACIDS and subtitle
        // Essential, plus three body-only sections for classification, role and sources. The
        // classification string becomes both the subtitle and the first section body.
        amino(
            id = "histidine",
            titleFa = "هیستیدین",
            titleEn = "Histidine",
            classificationFa = "ضروری",
            classificationEn = "Essential",
            roleFa = "برای ساخت پروتئین‌ها و پیش‌ساز هیستامین به کار می‌رود.",
            roleEn = "Used to build proteins and as a precursor for histamine.",
            sourcesFa = "گوشت، ماهی، لبنیات، تخم‌مرغ و حبوبات.",
            sourcesEn = "Meat, fish, dairy, eggs, and legumes.",
            keywords = listOf("هیستیدین", "histidine")
        )
        // The classification Essential and BCAA puts this entry in bcaa results along with
        // amino-leucine, amino-valine and the bcaa topic entry. Its BCAA keyword alone would be
        // enough to match.
        amino(
            id = "isoleucine",
            titleFa = "ایزولوسین",
            titleEn = "Isoleucine",
            classificationFa = "ضروری و BCAA",
            classificationEn = "Essential and BCAA",
            roleFa = "در ساخت پروتئین و سوخت‌وساز عضله نقش دارد.",
            roleEn = "Supports protein building and muscle metabolism.",
            sourcesFa = "تخم‌مرغ، ماهی، لبنیات، گوشت و حبوبات.",
            sourcesEn = "Eggs, fish, dairy, meat, and legumes.",
            keywords = listOf("ایزولوسین", "isoleucine", "BCAA")
        )
        // Its Farsi keyword for muscle also sits in protein-basics' keywords and in the Farsi role
        // text of isoleucine and valine, so a query for that word returns at least those four
        // entries.
        amino(
            id = "leucine",
            titleFa = "لوسین",
            titleEn = "Leucine",
            classificationFa = "ضروری و BCAA",
            classificationEn = "Essential and BCAA",
            roleFa = "در ساخت پروتئین و پیام‌رسانی مرتبط با عضله نقش دارد.",
            roleEn = "Supports protein building and signaling related to muscle protein synthesis.",
            sourcesFa = "لبنیات، گوشت، ماهی، تخم‌مرغ، سویا و حبوبات.",
            sourcesEn = "Dairy, meat, fish, eggs, soy, and legumes.",
            keywords = listOf("لوسین", "leucine", "BCAA", "عضله")
        )
        // Every per-acid call has this same shape and differs only in its strings. To restructure
        // all per-acid entries, edit the amino helper rather than these calls.
        amino(
            id = "lysine",
            titleFa = "لیزین",
            titleEn = "Lysine",
            classificationFa = "ضروری",
            classificationEn = "Essential",
            roleFa = "برای ساخت پروتئین و بافت‌های بدن لازم است.",
            roleEn = "Needed to build proteins and body tissues.",
            sourcesFa = "گوشت، ماهی، لبنیات، تخم‌مرغ، سویا و حبوبات.",
            sourcesEn = "Meat, fish, dairy, eggs, soy, and legumes.",
            keywords = listOf("لیزین", "lysine")
        )
        // The role text names cysteine, so a cysteine query returns
        // conditionally-essential-amino-acids, this entry and amino-cysteine, in that catalog
        // order.
        amino(
            id = "methionine",
            titleFa = "متیونین",
            titleEn = "Methionine",
            classificationFa = "ضروری",
            classificationEn = "Essential",
            roleFa = "در ساخت پروتئین و واکنش‌های انتقال گروه متیل نقش دارد و پیش‌ساز سیستئین است.",
            roleEn = "Supports protein building and methyl-transfer reactions; it is a precursor to cysteine.",
            sourcesFa = "تخم‌مرغ، ماهی، گوشت، لبنیات، کنجد و بعضی حبوبات.",
            sourcesEn = "Eggs, fish, meat, dairy, sesame, and some legumes.",
            keywords = listOf("متیونین", "methionine")
        )
        // The keyword PKU occurs nowhere else, so this is the only result for that query. Its role
        // text also names tyrosine, so tyrosine queries reach it too.
        amino(
            id = "phenylalanine",
            titleFa = "فنیل‌آلانین",
            titleEn = "Phenylalanine",
            classificationFa = "ضروری",
            classificationEn = "Essential",
            roleFa = "پیش‌ساز تیروزین و بعضی پیام‌رسان‌های بدن است.",
            roleEn = "A precursor to tyrosine and certain body messengers.",
            sourcesFa = "گوشت، ماهی، لبنیات، تخم‌مرغ، سویا و حبوبات.",
            sourcesEn = "Meat, fish, dairy, eggs, soy, and legumes.",
            keywords = listOf("فنیل آلانین", "phenylalanine", "PKU")
        )
        // The id is passed without the amino- prefix because the helper adds it; passing an
        // already prefixed id would produce amino-amino-threonine.
        amino(
            id = "threonine",
            titleFa = "ترئونین",
            titleEn = "Threonine",
            classificationFa = "ضروری",
            classificationEn = "Essential",
            roleFa = "در ساخت پروتئین‌های ساختاری و عملکرد طبیعی بافت‌ها نقش دارد.",
            roleEn = "Supports structural proteins and normal tissue function.",
            sourcesFa = "لبنیات، تخم‌مرغ، گوشت، ماهی و حبوبات.",
            sourcesEn = "Dairy, eggs, meat, fish, and legumes.",
            keywords = listOf("ترئونین", "threonine")
        )
        // Both role strings are indexed, so niacin is searchable here only through the English
        // role text, and melatonin through both the role text and the keyword.
        amino(
            id = "tryptophan",
            titleFa = "تریپتوفان",
            titleEn = "Tryptophan",
            classificationFa = "ضروری",
            classificationEn = "Essential",
            roleFa = "پیش‌ساز سروتونین، ملاتونین و نیاسین است.",
            roleEn = "A precursor to serotonin, melatonin, and niacin.",
            sourcesFa = "تخم‌مرغ، لبنیات، ماهی، گوشت، سویا و مغزها.",
            sourcesEn = "Eggs, dairy, fish, meat, soy, and nuts.",
            keywords = listOf("تریپتوفان", "tryptophan", "melatonin")
        )
        // The last acid classified as Essential. The eleven calls after it are the nonessential or
        // conditionally essential acids, matching the count stated in amino-acid-basics' bullets.
        amino(
            id = "valine",
            titleFa = "والین",
            titleEn = "Valine",
            classificationFa = "ضروری و BCAA",
            classificationEn = "Essential and BCAA",
            roleFa = "در ساخت پروتئین و سوخت‌وساز عضله نقش دارد.",
            roleEn = "Supports protein building and muscle metabolism.",
            sourcesFa = "لبنیات، گوشت، ماهی، تخم‌مرغ و حبوبات.",
            sourcesEn = "Dairy, meat, fish, eggs, and legumes.",
            keywords = listOf("والین", "valine", "BCAA")
        )
        // Classified Nonessential, yet an essential query still returns this entry, because
        // nonessential contains essential as a substring.
        amino(
            id = "alanine",
            titleFa = "آلانین",
            titleEn = "Alanine",
            classificationFa = "غیرضروری",
            classificationEn = "Nonessential",
            roleFa = "در ساخت پروتئین و جابه‌جایی کربن و نیتروژن بین بافت‌ها نقش دارد.",
            roleEn = "Supports protein building and carbon and nitrogen transport between tissues.",
            sourcesFa = "گوشت، ماهی، تخم‌مرغ، لبنیات و حبوبات.",
            sourcesEn = "Meat, fish, eggs, dairy, and legumes.",
            keywords = listOf("آلانین", "alanine")
        )
        // The keyword nitric oxide is spaced while the role text says nitric-oxide. normalize
        // leaves hyphens alone, so the spaced query matches only through the keyword and the
        // hyphenated one only through the role.
        amino(
            id = "arginine",
            titleFa = "آرژینین",
            titleEn = "Arginine",
            classificationFa = "غیرضروری؛ در بعضی شرایط شرطی‌ضروری",
            classificationEn = "Nonessential; conditionally essential in some situations",
            roleFa = "در چرخهٔ اوره و ساخت نیتریک‌اکسید نقش دارد.",
            roleEn = "Participates in the urea cycle and nitric-oxide production.",
            sourcesFa = "مغزها، دانه‌ها، حبوبات، گوشت و لبنیات.",
            sourcesEn = "Nuts, seeds, legumes, meat, and dairy.",
            keywords = listOf("آرژینین", "arginine", "nitric oxide")
        )
        // A query of aspar matches both this entry and amino-aspartic-acid, since both names
        // contain it; results come in catalog order, asparagine first.
        amino(
            id = "asparagine",
            titleFa = "آسپاراژین",
            titleEn = "Asparagine",
            classificationFa = "غیرضروری",
            classificationEn = "Nonessential",
            roleFa = "در ساخت پروتئین و سوخت‌وساز نیتروژن نقش دارد.",
            roleEn = "Supports protein building and nitrogen metabolism.",
            sourcesFa = "لبنیات، گوشت، تخم‌مرغ و حبوبات.",
            sourcesEn = "Dairy, meat, eggs, and legumes.",
            keywords = listOf("آسپاراژین", "asparagine")
        )
        // The two-word name gets a hyphenated id, amino-aspartic-acid. searchableText never
        // includes the id, so its spelling has no effect on matching.
        amino(
            id = "aspartic-acid",
            titleFa = "اسید آسپارتیک",
            titleEn = "Aspartic acid",
            classificationFa = "غیرضروری",
            classificationEn = "Nonessential",
            roleFa = "در ساخت پروتئین و مسیرهای سوخت‌وساز اسیدهای آمینه نقش دارد.",
            roleEn = "Supports protein building and amino-acid metabolism pathways.",
            sourcesFa = "حبوبات، گوشت، ماهی، تخم‌مرغ و لبنیات.",
            sourcesEn = "Legumes, meat, fish, eggs, and dairy.",
            keywords = listOf("اسید آسپارتیک", "aspartic acid")
        )
        // An exact phrase query for conditionally essential matches this entry's subtitle, because
        // that phrase is contiguous in the lowercased classification text.
        amino(
            id = "cysteine",
            titleFa = "سیستئین",
            titleEn = "Cysteine",
            classificationFa = "غیرضروری؛ در بعضی شرایط شرطی‌ضروری",
            classificationEn = "Nonessential; conditionally essential in some situations",
            roleFa = "در ساخت پروتئین، پیوندهای ساختاری و گلوتاتیون نقش دارد.",
            roleEn = "Supports protein structure and contributes to glutathione production.",
            sourcesFa = "مرغ، تخم‌مرغ، لبنیات، گوشت و حبوبات.",
            sourcesEn = "Poultry, eggs, dairy, meat, and legumes.",
            keywords = listOf("سیستئین", "cysteine", "glutathione")
        )
        // A glutamate query reaches this entry only through its keyword, since no other text in
        // the entry contains that word; glutam alone would also match amino-glutamine.
        amino(
            id = "glutamic-acid",
            titleFa = "اسید گلوتامیک",
            titleEn = "Glutamic acid",
            classificationFa = "غیرضروری",
            classificationEn = "Nonessential",
            roleFa = "در سوخت‌وساز نیتروژن و ساخت پروتئین‌ها نقش دارد.",
            roleEn = "Participates in nitrogen metabolism and protein building.",
            sourcesFa = "غذاهای پروتئینی، حبوبات و غذاهای تخمیری.",
            sourcesEn = "Protein foods, legumes, and fermented foods.",
            keywords = listOf("اسید گلوتامیک", "glutamic acid", "glutamate")
        )
        // The keyword nitrogen also occurs in the English role text of alanine, asparagine and
        // glutamic acid, so a nitrogen query returns these four per-acid entries in catalog order.
        amino(
            id = "glutamine",
            titleFa = "گلوتامین",
            titleEn = "Glutamine",
            classificationFa = "غیرضروری؛ در بعضی شرایط شرطی‌ضروری",
            classificationEn = "Nonessential; conditionally essential in some situations",
            roleFa = "در جابه‌جایی نیتروژن و سوخت بعضی سلول‌ها نقش دارد.",
            roleEn = "Supports nitrogen transport and can fuel some cells.",
            sourcesFa = "گوشت، تخم‌مرغ، لبنیات، توفو و حبوبات.",
            sourcesEn = "Meat, eggs, dairy, tofu, and legumes.",
            keywords = listOf("گلوتامین", "glutamine", "nitrogen")
        )
        // The collagen keywords are shared with proline, so a collagen query, in either script,
        // returns this entry and amino-proline.
        amino(
            id = "glycine",
            titleFa = "گلیسین",
            titleEn = "Glycine",
            classificationFa = "غیرضروری؛ در بعضی شرایط شرطی‌ضروری",
            classificationEn = "Nonessential; conditionally essential in some situations",
            roleFa = "در ساخت کلاژن، کراتین، صفرا و پروتئین‌ها نقش دارد.",
            roleEn = "Supports collagen, creatine, bile, and protein production.",
            sourcesFa = "گوشت، ماهی، پوست و ژلاتین، لبنیات و حبوبات.",
            sourcesEn = "Meat, fish, skin and gelatin, dairy, and legumes.",
            keywords = listOf("گلیسین", "glycine", "collagen", "کلاژن")
        )
        // Every string argument is stored as given. Lowercasing, letter unification and whitespace
        // collapsing happen only in the copy that searchableText builds during search.
        amino(
            id = "proline",
            titleFa = "پرولین",
            titleEn = "Proline",
            classificationFa = "غیرضروری؛ در بعضی شرایط شرطی‌ضروری",
            classificationEn = "Nonessential; conditionally essential in some situations",
            roleFa = "برای شکل‌گیری کلاژن و ساختار بعضی پروتئین‌ها مهم است.",
            roleEn = "Supports collagen formation and the structure of some proteins.",
            sourcesFa = "گوشت، لبنیات، تخم‌مرغ، ژلاتین و حبوبات.",
            sourcesEn = "Meat, dairy, eggs, gelatin, and legumes.",
            keywords = listOf("پرولین", "proline", "کلاژن", "collagen")
        )
        // The only keywords are the acid's own names, so searches beyond the name reach it through
        // role or sources text, for example cell membranes.
        amino(
            id = "serine",
            titleFa = "سرین",
            titleEn = "Serine",
            classificationFa = "غیرضروری",
            classificationEn = "Nonessential",
            roleFa = "در ساخت پروتئین‌ها، غشای سلولی و بعضی مسیرهای متابولیکی نقش دارد.",
            roleEn = "Supports proteins, cell membranes, and several metabolic pathways.",
            sourcesFa = "سویا، تخم‌مرغ، گوشت، لبنیات و حبوبات.",
            sourcesEn = "Soy, eggs, meat, dairy, and legumes.",
            keywords = listOf("سرین", "serine")
        )
        // The last entry in the catalog, so it comes last in any result list that contains it. A
        // tyrosine query returns conditionally-essential-amino-acids, amino-phenylalanine and this
        // entry, in that order.
        amino(
            id = "tyrosine",
            titleFa = "تیروزین",
            titleEn = "Tyrosine",
            classificationFa = "غیرضروری؛ در بعضی شرایط شرطی‌ضروری",
            classificationEn = "Nonessential; conditionally essential in some situations",
            roleFa = "پیش‌ساز بعضی پیام‌رسان‌های عصبی، هورمون‌های تیروئید و ملانین است.",
            roleEn = "A precursor to some neurotransmitters, thyroid hormones, and melanin.",
            sourcesFa = "لبنیات، گوشت، ماهی، تخم‌مرغ، سویا و حبوبات.",
            sourcesEn = "Dairy, meat, fish, eggs, soy, and legumes.",
            keywords = listOf("تیروزین", "tyrosine", "تیروئید", "thyroid")
        )
    }

    /**
     * Wraps the NutritionLearningSection constructor so catalog sections can omit bullets; a
     * section without bullets gets two empty lists. The constructor is called positionally, so its
     * parameter order must stay titleFa, titleEn, bodyFa, bodyEn, bulletsFa, bulletsEn. The first
     * four are all Strings, so a reordering there would still compile and silently swap text. The
     * Farsi and English bullet lists are not checked for equal length.
     */
    private fun section(
        titleFa: String,
        titleEn: String,
        bodyFa: String,
        bodyEn: String,
        bulletsFa: List<String> = emptyList(),
        bulletsEn: List<String> = emptyList()
    ) = NutritionLearningSection(titleFa, titleEn, bodyFa, bodyEn, bulletsFa, bulletsEn)

    /**
     * Forwards every argument by name to NutritionLearningEntry, so the mapping holds even if that
     * constructor's parameter order changes. keywords defaults to an empty list, so an entry given
     * none is searchable only through its titles, subtitles and sections.
     */
    private fun entry(
        id: String,
        category: NutritionLearningCategory,
        titleFa: String,
        titleEn: String,
        subtitleFa: String,
        subtitleEn: String,
        sections: List<NutritionLearningSection>,
        keywords: List<String> = emptyList()
    ) = NutritionLearningEntry(
        id = id,
        category = category,
        titleFa = titleFa,
        titleEn = titleEn,
        subtitleFa = subtitleFa,
        subtitleEn = subtitleEn,
        sections = sections,
        keywords = keywords
    )

    /**
     * An extension on MutableList, so it can be called as a bare amino(...) inside the buildList
     * block and add straight to the list being built. It fixes the category to AMINO_ACIDS,
     * prefixes the id with amino-, reuses the classification as the subtitle, and builds three
     * body-only sections with fixed bilingual headings. For example, id lysine with
     * classificationEn Essential yields id amino-lysine, subtitleEn Essential, and sections headed
     * Classification, Known role and Food sources. Unlike entry, keywords has no default here.
     */
    private fun MutableList<NutritionLearningEntry>.amino(
        id: String,
        titleFa: String,
        titleEn: String,
        classificationFa: String,
        classificationEn: String,
        roleFa: String,
        roleEn: String,
        sourcesFa: String,
        sourcesEn: String,
        keywords: List<String>
    ) {
        // The three headings are the same literals for every acid, so a heading query such as
        // known role returns every per-acid entry and no topic entry.
        add(
            entry(
                id = "amino-$id",
                category = NutritionLearningCategory.AMINO_ACIDS,
                titleFa = titleFa,
                titleEn = titleEn,
                subtitleFa = classificationFa,
                subtitleEn = classificationEn,
                sections = listOf(
                    section(
                        titleFa = "دسته‌بندی",
                        titleEn = "Classification",
                        bodyFa = classificationFa,
                        bodyEn = classificationEn
                    ),
                    section(
                        titleFa = "نقش شناخته‌شده",
                        titleEn = "Known role",
                        bodyFa = roleFa,
                        bodyEn = roleEn
                    ),
                    section(
                        titleFa = "منابع غذایی",
                        titleEn = "Food sources",
                        bodyFa = sourcesFa,
                        bodyEn = sourcesEn
                    )
                ),
                keywords = keywords
            )
        )
    }

    /**
     * Returns the entries that pass both the optional category filter and the text filter, in
     * catalog order. The query is matched as one contiguous substring and is not split into words.
     * So added sugar matches the sugars entry through its keyword, while sugar added finds no
     * entry.
     */
    fun search(
        query: String,
        category: NutritionLearningCategory? = null
    ): List<NutritionLearningEntry> {
        // Normalized once per call, with the same function applied to each entry's text, so both
        // sides share case and letter forms. A query of "  Added   SUGAR " becomes "added sugar",
        // and a Farsi query typed with the Arabic kaf matches catalog text written with the
        // Persian one.
        val normalizedQuery = query.normalize()
        // filter builds a new list and leaves entries untouched. Each candidate's searchable text
        // is rebuilt on every call, with no cache, so the work per search grows with the total
        // catalog text.
        return entries.filter { item ->
            val categoryMatches = category == null || item.category == category
            // A query that normalizes to blank, such as spaces only, accepts every entry, and
            // because || short-circuits, that entry's text is never built.
            val queryMatches =
                normalizedQuery.isBlank() || searchableText(item).contains(normalizedQuery)
            // Both checks must pass. An omega query with FATS returns fat-basics,
            // polyunsaturated-fat, omega-3 and omega-6, while the same query with PROTEIN returns
            // an empty list.
            categoryMatches && queryMatches
        }
    }

    /**
     * Joins every text field of an entry in both languages into one string, then normalizes it
     * exactly like the query, so both sides are compared in the same form. The id is never
     * included, so ids do not affect matching.
     */
    private fun searchableText(item: NutritionLearningEntry): String =
        buildString {
            // Each piece is followed by one space so the end of one field never fuses with the
            // start of the next into a single word; the trailing space is trimmed later by
            // normalize.
            append(item.titleFa).append(' ').append(item.titleEn).append(' ')
            // Subtitles follow titles. For per-acid entries the subtitle equals the
            // classification, so that text appears twice, which does not change a contains check.
            append(item.subtitleFa).append(' ').append(item.subtitleEn).append(' ')
            // Keywords add terms found nowhere else in some entries, such as PKU, prebiotic or
            // post workout, so those queries match only because of this line.
            item.keywords.forEach { append(it).append(' ') }
            // Sections are appended in stored order, each contributing headings, then bodies, then
            // its bullet lists.
            item.sections.forEach { section ->
                append(section.titleFa).append(' ').append(section.titleEn).append(' ')
                // Bodies are included whole, so any phrase from the lesson text, in either
                // language, works as a query.
                append(section.bodyFa).append(' ').append(section.bodyEn).append(' ')
                // An empty bullet list, the default from section, appends nothing.
                section.bulletsFa.forEach { append(it).append(' ') }
                // English bullets come after all the Farsi bullets of the same section.
                section.bulletsEn.forEach { append(it).append(' ') }
            }
        }.normalize()

    // Unifies Arabic yeh/alef maksura/kaf with their Persian forms and collapses whitespace.
    private fun String.normalize(): String =
        trim()
            .lowercase()
            .replace('ي', 'ی')
            .replace('ى', 'ی')
            .replace('ك', 'ک')
            .replace(Regex("\\s+"), " ")
}
