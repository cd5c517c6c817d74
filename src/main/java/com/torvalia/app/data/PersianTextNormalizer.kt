/*
 * Normalizes Persian text for matching, in two separate ways. normalize runs NFKC and folds digits
 * and letter variants. It also turns punctuation, symbols and spacing into spaces, strips
 * diacritics, lowercases and collapses whitespace. Last, it rewrites tokens through the colloquial
 * alias table and then copula canonicalization. normalizeWithOffsets does a similar per-character
 * fold without NFKC or token rewriting, and records for each output character the input index that
 * produced it. normalizeSafeColloquialAliases applies only the alias table.
 */
package com.torvalia.app.data

import java.text.Normalizer
import java.util.Locale

object PersianTextNormalizer {
    private val whitespace = Regex("\\s+")
    private val diacritics = Regex("[\\u064B-\\u065F\\u0670\\u06D6-\\u06ED]")

    // Unicode mark categories dropped when building offset-aware text
    private val DIACRITIC_TYPES = setOf(
        Character.NON_SPACING_MARK.toInt(),
        Character.COMBINING_SPACING_MARK.toInt(),
        Character.ENCLOSING_MARK.toInt(),
    )

    /**
     * Empty input returns early. All-space input trims to "", which splits into one empty token
     * that filterNot removes, so it also yields "". Alias expansion runs before copula
     * canonicalization, so both steps see lowercased, mapped tokens.
     */
    fun normalize(value: String): String {
        if (value.isEmpty()) return ""
        return Normalizer.normalize(value, Normalizer.Form.NFKC)
            .mapCharacters()
            .replace(diacritics, "")
            .lowercase(Locale.ROOT)
            .replace(whitespace, " ")
            .trim()
            .split(' ')
            .filterNot(String::isBlank)
            .applySafeColloquialAliases()
            .canonicalizeCopulas()
            .joinToString(" ")
    }

    /**
     * This path skips NFKC, the diacritic regex, aliases and copulas, and drops 0x200C instead of
     * turning it into a space. Its text can therefore differ from what normalize returns for the
     * same input.
     */
    fun normalizeWithOffsets(value: String): PersianNormalizedText {
        if (value.isEmpty()) return PersianNormalizedText("", emptyList())
        val mapped = ArrayList<Pair<Char, Int>>(value.length)
        for (index in value.indices) {
            val code = value[index].code
            when {
                // Digit ranges shift onto ASCII by offset, so for example 0x0663 becomes '3'.
                code in 0x0660..0x0669 -> mapped.add((code - 0x0660 + '0'.code).toChar() to index)
                code in 0x06F0..0x06F9 -> mapped.add((code - 0x06F0 + '0'.code).toChar() to index)
                code == 0x064A || code == 0x0649 -> mapped.add('ی' to index)
                code == 0x0643 -> mapped.add('ک' to index)
                code == 0x06C0 -> mapped.add('ه' to index)
                code == 0x0640 ||
                    code == 0x200B ||
                    code == 0x200C ||
                    code == 0x200D ||
                    code == 0x200E ||
                    code == 0x200F ||
                    code == 0xFEFF ||
                    Character.getType(code.toChar()) in DIACRITIC_TYPES -> Unit
                code.toChar().isWhitespace() ||
                    Character.isSpaceChar(code.toChar()) ||
                    code.toChar().isPunctuationOrSymbol() -> mapped.add(' ' to index)
                else -> mapped.add(code.toChar().lowercaseChar() to index)
            }
        }
        // This second pass collapses spaces. Leading spaces are ignored while text is empty, a run
        // keeps only its last index because pendingSpace is overwritten, and trailing spaces are
        // never flushed. For example, "  a, b " gives "a b" with offsets [2, 4, 5], one offset per
        // output character.
        val text = StringBuilder(mapped.size)
        val offsets = ArrayList<Int>(mapped.size)
        var pendingSpace: Pair<Char, Int>? = null
        for ((character, offset) in mapped) {
            if (character == ' ') {
                if (text.isNotEmpty()) pendingSpace = ' ' to offset
                continue
            }
            pendingSpace?.let { (space, spaceOffset) ->
                if (text.isNotEmpty() && text.last() != ' ') {
                    text.append(space)
                    offsets.add(spaceOffset)
                }
            }
            pendingSpace = null
            text.append(character)
            offsets.add(offset)
        }
        return PersianNormalizedText(text.toString(), offsets)
    }

    /**
     * This only trims, splits on whitespace runs and maps tokens through the alias table, with no
     * character folding or lowercasing. Tokens must therefore already equal the alias keys
     * exactly.
     */
    fun normalizeSafeColloquialAliases(value: String): String {
        if (value.isBlank()) return ""
        return value.trim()
            .split(Regex("\\s+"))
            .applySafeColloquialAliases()
            .joinToString(" ")
    }

    /**
     * Lookup is by whole token, and one key can expand to two tokens.
     */
    private fun List<String>.applySafeColloquialAliases() =
        flatMap { token -> safeColloquialAliases[token] ?: listOf(token) }

    private val copulaBases = setOf(
        "خوب", "عالی", "سخت", "آسان", "خسته", "آماده", "درست", "غلط", "کامل", "ناقص",
        "قوی", "ضعیف", "زیاد", "کم", "سالم", "ناسالم", "مناسب", "نامناسب", "راحت",
        "سرد", "گرم", "فعال", "غیرفعال", "مهم", "واضح", "ممکن", "ضروری", "کافی",
        "مشغول", "آزاد", "شاد", "ناراحت", "خوشحال", "گرسنه",
    )

    private val safeColloquialAliases = mapOf(
        "یه" to listOf("یک"),
        "چقدره" to listOf("چقدر", "است"),
        "چقد" to listOf("چقدر"),
        "داره" to listOf("دارد"),
        "چگدره" to listOf("چقدر", "است"),
        "تخممرغ" to listOf("تخم", "مرغ"),
        "پروتیین" to listOf("پروتئین"),
    )

    /**
     * For example, [خوبه] and [خوب, ه] both become [خوب, است], and [هست] becomes [است]. A detached
     * ه or ست that follows a non-base word is kept as it is.
     */
    private fun List<String>.canonicalizeCopulas(): List<String> {
        val result = ArrayList<String>(size + 2)
        for (token in this) when {
            token == "هست" -> result.add("است")
            token.attachedCopulaBase()?.let { it in copulaBases } == true -> {
                result.add(token.attachedCopulaBase()!!)
                result.add("است")
            }
            token == "ه" || token == "ست" -> {
                val previous = result.lastOrNull()
                if (previous in copulaBases) result.add("است") else result.add(token)
            }
            else -> result.add(token)
        }
        return result
    }

    /**
     * The longer suffix is tried first, so "خوبهست" yields "خوب". The check length > suffix.length
     * stops a bare suffix from giving an empty base.
     */
    private fun String.attachedCopulaBase(): String? {
        for (suffix in listOf("هست", "ه")) {
            if (length > suffix.length && endsWith(suffix)) {
                val base = removeSuffix(suffix)
                if (base in copulaBases) return base
            }
        }
        return null
    }

    /**
     * SURROGATE is included, so each UTF-16 half of a supplementary character, such as an emoji,
     * becomes a space in both callers.
     */
    private fun Char.isPunctuationOrSymbol(): Boolean = when (Character.getType(this)) {
        Character.SURROGATE.toInt(),
        Character.DASH_PUNCTUATION.toInt(),
        Character.START_PUNCTUATION.toInt(),
        Character.END_PUNCTUATION.toInt(),
        Character.CONNECTOR_PUNCTUATION.toInt(),
        Character.OTHER_PUNCTUATION.toInt(),
        Character.MATH_SYMBOL.toInt(),
        Character.CURRENCY_SYMBOL.toInt(),
        Character.MODIFIER_SYMBOL.toInt(),
        Character.OTHER_SYMBOL.toInt(),
        Character.INITIAL_QUOTE_PUNCTUATION.toInt(),
        Character.FINAL_QUOTE_PUNCTUATION.toInt() -> true
        else -> false
    }

    /**
     * Walks the string one UTF-16 unit at a time. 0x200C becomes a space, so the words it joins
     * split into separate tokens. 0x0640 and the other listed invisible characters are removed
     * without leaving a gap.
     */
    private fun String.mapCharacters(): String {
        val builder = StringBuilder(length)
        var index = 0
        while (index < length) {
            when (val code = this[index].code) {
                in 0x0660..0x0669 -> builder.append((code - 0x0660 + '0'.code).toChar())
                in 0x06F0..0x06F9 -> builder.append((code - 0x06F0 + '0'.code).toChar())
                0x064A, 0x0649 -> builder.append('ی')
                0x0643 -> builder.append('ک')
                0x06C0 -> builder.append('ه')
                0x0640 -> Unit
                0x200C -> builder.append(' ')
                0x200B,
                0x200D,
                0x200E,
                0x200F,
                0xFEFF,
                -> Unit
                else -> {
                    val character = code.toChar()
                    when {
                        character.isWhitespace() || Character.isSpaceChar(character) ->
                            builder.append(' ')
                        character.isPunctuationOrSymbol() -> builder.append(' ')
                        else -> builder.append(character)
                    }
                }
            }
            index += 1
        }
        return builder.toString()
    }
}
