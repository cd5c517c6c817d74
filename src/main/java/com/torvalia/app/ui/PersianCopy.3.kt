/*
 * Turns an English UI string into Persian by trying a fixed list of whole-string regular
 * expressions in order and returning the first rewrite. Captured pieces such as numbers, names,
 * dates or error text are copied into the Persian template unchanged. The order of the checks
 * matters: narrow patterns sit above broad catch-alls like "(.+) kg" or "(.+) kcal", so moving a
 * line can change which template wins. Matching is exact and case-sensitive, and the class keeps
 * no state between calls.
 */
package com.torvalia.app.ui

// Translates dynamically built English UI strings into Persian by matching
// them against regular expressions. Returns null when no pattern matches.
internal class PersianCopy {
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
