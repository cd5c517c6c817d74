package com.torvalia.app.data

/**
 * Checks a question before any rule, model or pack lookup. Each rejection carries the
 * clarification question shown to the user; checks run in the order of the reasons below.
 */
object LocalAiInputGate {
    // Pairs of opposite requests; a text holding both words of a pair asks for two conflicting
    // things.
    private val conflictingPairs = listOf(
        "افزایش" to "کاهش",
        "اضافه" to "حذف",
        "زیاد" to "کم",
        "بیشتر" to "کمتر",
        "increase" to "decrease",
        "add" to "remove",
        "gain" to "lose",
    )

    fun assess(
        originalText: String,
        normalizedText: String,
        maximumCharacters: Int,
    ): LocalAiInputGateResult {
        if (originalText.trim().length > maximumCharacters) {
            return LocalAiInputGateResult(
                LocalAiInputGateReason.INPUT_TOO_LONG,
                "پیام طولانی است؛ لطفاً سؤال را کوتاه‌تر و در حداکثر $maximumCharacters نویسه بنویسید.",
            )
        }
        val letters = normalizedText.filter(Char::isLetter)
        if (letters.isEmpty()) {
            return LocalAiInputGateResult(
                LocalAiInputGateReason.MEANINGLESS_TEXT,
                "متوجه پیام نشدم؛ لطفاً سؤال را با چند کلمه بنویسید.",
            )
        }
        // Persian or Latin letters must make up at least half of the letters.
        if (letters.count { it.isPersianScript() || it in 'a'..'z' || it in 'A'..'Z' } * 2 < letters.length) {
            return LocalAiInputGateResult(
                LocalAiInputGateReason.UNSUPPORTED_LANGUAGE,
                "لطفاً سؤال را به فارسی یا انگلیسی بنویسید.",
            )
        }
        val padded = " ${normalizedText.lowercase()} "
        if (conflictingPairs.any { (first, second) -> padded.contains(" $first ") && padded.contains(" $second ") }) {
            return LocalAiInputGateResult(
                LocalAiInputGateReason.CONFLICTING_CLAUSES,
                "درخواست شما دو خواستهٔ متضاد دارد؛ لطفاً مشخص کنید کدام را می‌خواهید.",
            )
        }
        return LocalAiInputGateResult(LocalAiInputGateReason.ACCEPT)
    }

    private fun Char.isPersianScript(): Boolean =
        this in '\u0600'..'\u06FF' || this in '\uFB50'..'\uFDFF' || this in '\uFE70'..'\uFEFF'
}
