/*
 * Checks the copy helpers. MultilingualCopy.translate takes a Persian label through its English
 * key into the chosen language, falling back to English. PersianCopy.toEnglish fills English
 * templates and rewrites Persian digits as ASCII. PersianCopy.dynamic turns English runtime text
 * into Persian, or returns null when no template matches.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.AppLanguage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CopyTranslationTest {
    @Test
    fun persianLabelIsTranslatedThroughItsEnglishKey() {
        assertEquals("Erneut versuchen", MultilingualCopy.translate("تلاش دوباره", AppLanguage.GERMAN))
        assertEquals("حفظ", MultilingualCopy.translate("ذخیره", AppLanguage.ARABIC))
        // Known English text without a column for the language, and unknown text, fall back to English.
        assertEquals("Workout history", MultilingualCopy.translate("تاریخچه تمرین", AppLanguage.ENGLISH))
        assertEquals("Unknown label", MultilingualCopy.translate("Unknown label", AppLanguage.GERMAN))
    }

    @Test
    fun toEnglishFillsTemplatesAndRewritesPersianDigits() {
        assertEquals("3 sets · 10 reps", PersianCopy.toEnglish("۳ ست · ۱۰ تکرار"))
        // The "For" template is tried before the set template.
        assertEquals("For Squat · ست 2", PersianCopy.toEnglish("برای Squat · ست ۲"))
        assertEquals("No match 12", PersianCopy.toEnglish("No match ۱۲"))
    }

    @Test
    fun dynamicPicksTheNarrowTemplateBeforeTheCatchAll() {
        assertEquals("مقیاس: 2000 کیلوکالری", PersianCopy.dynamic("Scale 2000 kcal"))
        // A dash range of whole numbers uses the range template. With a decimal only the unit is
        // translated, and the numbers are kept as written.
        assertEquals("60 تا 80 کیلوگرم", PersianCopy.dynamic("60–80 kg"))
        assertEquals("60.5–80 کیلوگرم", PersianCopy.dynamic("60.5–80 kg"))
        assertNull(PersianCopy.dynamic("workout complete!"))
    }
}
