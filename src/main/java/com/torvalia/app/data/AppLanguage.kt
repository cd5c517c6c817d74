/*
 * Lists the supported languages. Each pairs a language tag and Locale with a right-to-left flag
 * and a speech locale tag.
 */
package com.torvalia.app.data

import java.util.Locale

enum class AppLanguage(
    val languageTag: String,
    val locale: Locale,
    val isRtl: Boolean,
    val speechLocaleTag: String
) {
    PERSIAN("fa", Locale("fa", "IR"), true, "fa-IR"),
    ENGLISH("en", Locale("en", "US"), false, "en-US"),
    GERMAN("de", Locale("de", "DE"), false, "de-DE"),
    ARABIC("ar", Locale("ar", "SA"), true, "ar-SA")
}
