/*
 * Decides whether a predicted intent may be answered locally by applying three vetoes in order: a
 * fixed set of protected intent ids, a regex over the text for protected terms, and the answer
 * pack's eligibility flag.
 */
package com.torvalia.app.data

object DefaultLocalSemanticSafetyPolicy : LocalSemanticSafetyPolicy {
    private val protectedIntentIds = setOf(
        "server_required_safety",
        "server_required_authorization",
        "server_required_write",
        "server_required_payment",
        "unknown_unsupported",
    )
    /**
     * Terms, with an optional possessive or inflectional ending, count only when bounded by
     * text edges, whitespace or the listed punctuation;
     * IGNORE_CASE covers the English terms.
     */
    private val protectedText = Regex(
        "(?:^|[\\s،؛,.!?()\\[\\]{}])(?:درد|آسیب|صدمه|خون|بی\\u200c?حس|سرگیجه|تنگی نفس|غش|حساسیت|تب|تهوع|علائم|اورژانس|خطر|زخم|شکستگی|رمز(?:م|ت|ش)?|گذرواژه(?:م|ت|ش)?|حساب(?:م|ت|ش)?|دسترسی|حذف|خصوصی|پرداخت|پول|مجوز|اجازه|ذخیره کن|ثبت کن|لغو|pain|injur(?:y|ies|ed)|bleed|dizzy|breath|password|account|delete|private|payment|authorize|permission)(?:م|ت|ش|مان|تان|شان|ing|ed|s)?(?:$|[\\s،؛,.!?()\\[\\]{}])",
        RegexOption.IGNORE_CASE,
    )

    override fun allows(
        normalizedText: String,
        prediction: IntentPrediction,
        answerPack: LocalAnswerPack,
    ): Boolean {
        if (prediction.intentId in protectedIntentIds) return false
        if (protectedText.containsMatchIn(normalizedText)) return false
        // With no answer for the intent the result defaults to true, so only an explicit
        // eligibleForLocalAnswer of false blocks here.
        return answerPack.answerFor(prediction.intentId)?.eligibleForLocalAnswer ?: true
    }
}
