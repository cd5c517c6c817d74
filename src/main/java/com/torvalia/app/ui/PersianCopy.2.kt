/*
 * Turns Persian UI text back into English. toEnglish first looks the whole string up in the
 * inverse and extraInverse tables. If neither has it, it tries the regex templates for strings
 * built at runtime. If nothing matches, it keeps the input unchanged. In every case the result
 * then has its Persian-script digits rewritten as ASCII. Nothing here changes state.
 */
package com.torvalia.app.ui

// Reverse lookup from Persian copy to English text, the digit normalisation, and
// the pattern-based translation of dynamic strings.
//
// Members used here, declared in other parts:
//   val exact: Map<String, String>
//   private val inverse: Map<String, String> by lazy
//   private val extraInverse: Map<String, String>
internal object PersianCopy {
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

}
