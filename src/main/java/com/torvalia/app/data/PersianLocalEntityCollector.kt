/*
 * Finds which kinds of entities a piece of text mentions by checking it against fixed alias lists
 * and one quantity pattern. collectValues tests each category in a fixed order and stores at most
 * one matched phrase per category key. collect returns only the keys that were found. Matching
 * goes through firstAlias, which tries longer aliases first, and containsPhrase, which needs the
 * alias to sit between spaces or at the ends of the text.
 */
package com.torvalia.app.data

internal object PersianLocalEntityCollector {
    /**
     * Some phrases appear in more than one list, such as the first three entries here and in
     * periodAliases, so one text can produce both a "day" and a "period" entry.
     */
    private val dayAliases = listOf(
        "امروز",
        "دیروز",
        "فردا",
        "پس فردا",
        "شنبه",
        "یکشنبه",
        "دوشنبه",
        "سه شنبه",
        "سهشنبه",
        "چهارشنبه",
        "پنجشنبه",
        "جمعه"
    )

    private val periodAliases = listOf(
        "امروز",
        "دیروز",
        "فردا",
        "این هفته",
        "هفته بعد",
        "هفته آینده",
        "هفته قبل",
        "هفته گذشته",
        "این ماه",
        "ماه بعد",
        "ماه آینده",
        "ماه قبل",
        "ماه گذشته",
        "از شروع برنامه",
        "از ابتدای برنامه",
        "از اول برنامه"
    )

    private val exerciseAliases = listOf(
        "اسکوات",
        "اسکات",
        "اسکوات سومو",
        "پلانک",
        "لانج",
        "لانچ",
        "لانج معکوس",
        "استپ آپ",
        "استپآپ",
        "شنا",
        "شنا سوئدی",
        "پوش آپ",
        "پوشاپ",
        "پوش اپ",
        "ددلیفت",
        "دد لیفت",
        "ددلیفت رومانیایی",
        "پرس سینه",
        "پرس سینه هالتر",
        "پرس دمبل شیب دار",
        "بارفیکس",
        "پول آپ",
        "پولآپ",
        "کرانچ",
        "دراز نشست",
        "درازونشست",
        "پل باسن",
        "گلوت بریج",
        "هیپ تراست",
        "هیپتراست",
        "پرس سرشانه",
        "جلو بازو",
        "جلو بازو چکشی",
        "نشر جانب",
        "نشر جلو",
        "زانو بلند",
        "جامپینگ جک",
        "کوه نوردی",
        "وال سیت",
        "برپی",
        "ساق پا",
        "پشت بازو سیم کش",
        "دیپ",
        "لت سیم کش",
        "قایقی سیم کش",
        "پارویی دمبل",
        "پارویی خم"
    )

    private val foodAliases = listOf(
        "تخم مرغ",
        "تخممرغ",
        "سفیده تخم مرغ",
        "زرده تخم مرغ",
        "سینه مرغ",
        "مرغ",
        "گوشت",
        "ماهی",
        "تن ماهی",
        "میگو",
        "تخم بلدرچین",
        "ماست",
        "شیر",
        "پنیر",
        "عدس",
        "نخود",
        "لوبیا",
        "برنج",
        "نان",
        "جو دوسر",
        "پاستا",
        "سیب زمینی",
        "سیب",
        "موز",
        "پرتقال",
        "خرما",
        "انگور",
        "انار",
        "پیتزا",
        "کباب",
        "فلافل",
        "سالاد",
        "سوپ",
        "آب پرتقال"
    )

    private val unitAliases = listOf(
        "کیلوگرم",
        "کیلو",
        "گرم",
        "میلی لیتر",
        "میلیلیتر",
        "لیتر",
        "قاشق غذاخوری",
        "قاشق چای خوری",
        "قاشق",
        "لیوان",
        "فنجان",
        "پیمانه",
        "بشقاب",
        "برش",
        "قطعه",
        "دانه",
        "عدد",
        "تا"
    )

    private val mealAliases = listOf(
        "صبحانه",
        "ناهار",
        "شام",
        "میان وعده",
        "میان وعده صبح",
        "میان وعده عصر",
        "قبل تمرین",
        "بعد تمرین",
        "snack",
        "breakfast",
        "lunch",
        "dinner"
    )

    private val muscleAliases = listOf(
        "سینه",
        "سرشانه",
        "شانه",
        "جلو بازو",
        "پشت بازو",
        "بازو",
        "شکم",
        "پشت",
        "کمر",
        "باسن",
        "سرینی",
        "چهارسر",
        "همسترینگ",
        "پا",
        "ساق"
    )

    /**
     * Matches one number in ASCII digits with an optional dot or comma decimal part, or one listed
     * number word, only when whitespace or the edge of the text is on both sides, so "2.5" matches
     * on its own but nothing matches inside "2kg".
     */
    private val quantityPattern =
        Regex("(?<!\\S)(?:\\d+(?:[.,]\\d+)?|نیم|نصف|یک|دو|سه|چهار|پنج|شش|هفت|هشت|نه|ده)(?=\\s|$)")

    /**
     * Callers learn which kinds of entities appear, but not the phrases that matched.
     */
    fun collect(normalizedText: String): Set<String> {
        return collectValues(normalizedText).keys
    }

    /**
     * A text with no matches yields an empty map, and the keys keep the order of the put calls
     * below.
     */
    fun collectValues(normalizedText: String): Map<String, String> {
        return buildMap {
            firstAlias(normalizedText, dayAliases)?.let { put("day", it) }
            firstAlias(normalizedText, periodAliases)?.let { put("period", it) }
            firstAlias(normalizedText, exerciseAliases)?.let { put("exercise", it) }
            firstAlias(normalizedText, foodAliases)?.let { put("food", it) }
            // Only the first quantity is kept: in "200 گرم برنج" it is "200", while the unit and
            // the food come from the alias lists.
            quantityPattern.find(normalizedText)?.value?.let { put("quantity", it) }
            firstAlias(normalizedText, unitAliases)?.let { put("unit", it) }
            firstAlias(normalizedText, mealAliases)?.let { put("meal", it) }
            firstAlias(normalizedText, muscleAliases)?.let { put("muscle", it) }
        }
    }

    // Longer aliases are tried first so the most specific phrase wins.
    private fun firstAlias(normalizedText: String, aliases: Iterable<String>): String? {
        // The sort runs again on every call, and because it is stable, aliases of equal length
        // keep their list order.
        return aliases
            .sortedByDescending { it.length }
            .firstOrNull { alias -> containsPhrase(normalizedText, alias) }
    }

    // Matches whole words only by padding both sides with spaces.
    private fun containsPhrase(normalizedText: String, phrase: String): Boolean {
        // The comparison is exact and case-sensitive, so "Lunch" does not match "lunch", and a
        // phrase next to punctuation or with different spacing is missed.
        return " ${normalizedText.trim()} ".contains(" ${phrase.trim()} ")
    }
}
