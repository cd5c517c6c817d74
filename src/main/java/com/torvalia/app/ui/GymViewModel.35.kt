package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.torvalia.app.data.AiAssistantChatResponse
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.data.LocalAiRoute
import com.torvalia.app.data.LocalAiRouteDecision
import com.torvalia.app.data.LocalAiRouteReason
import com.torvalia.app.domain.HealthAnalysisReply
import com.torvalia.app.domain.LocalNutritionQuestionResolution
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private val _uiState = MutableStateFlow(GymUiState())

    private fun publishLocalAiRoutingDecision(
        message: String,
        decision: LocalAiRouteDecision,
    ) {
        // A clarification question is used only when there is no answer text; with neither,
        // nothing is appended and isSending keeps its current value.
        val answer = decision.answerText ?: decision.clarificationQuestion ?: return
        // Reasons not listed here fall through to the generic else text, so a new reason value
        // still gets a reason line.
        val reasonText = when (decision.reason) {
            LocalAiRouteReason.SAFE_RULE_MATCH ->
                "پاسخ از قانون امن محلی آماده شد؛ اتصال شبکه لازم نیست."
            LocalAiRouteReason.EXACT_MATCH ->
                "پاسخ از تطبیق دقیق محلی آماده شد؛ اتصال شبکه لازم نیست."
            LocalAiRouteReason.HIGH_CONFIDENCE_INTENT ->
                "پاسخ با اطمینان بالا از مدل محلی آماده شد؛ اتصال شبکه لازم نیست."
            LocalAiRouteReason.CALCULATION_CONTEXT_READY ->
                "محاسبه با داده\u200cهای ثبت\u200cشده روی دستگاه انجام شد؛ اتصال شبکه لازم نیست."
            LocalAiRouteReason.MISSING_REQUIRED_CONTEXT,
            LocalAiRouteReason.MEDIUM_CONFIDENCE,
            LocalAiRouteReason.CALCULATION_UNAVAILABLE ->
                "برای پاسخ محلی به اطلاعات بیشتری نیاز است."
            LocalAiRouteReason.INPUT_TOO_LONG,
            LocalAiRouteReason.UNSUPPORTED_LANGUAGE,
            LocalAiRouteReason.CONFLICTING_CLAUSES,
            LocalAiRouteReason.MEANINGLESS_TEXT ->
                "ورودی پیش از مدل محلی بررسی شد و نیاز به اصلاح دارد."
            else ->
                "پاسخ محلی آماده شد؛ اتصال شبکه لازم نیست."
        }
        // Deterministic calculations carry a note that only on-device data was used.
        val closingDigest = decision.takeIf {
            // Only the deterministic-calculation route gets the extra note; every other route
            // leaves warnings empty.
            it.route == LocalAiRoute.DETERMINISTIC_CALCULATION
        }?.let {
            "این نتیجه فقط از داده\u200cهای ثبت\u200cشده روی دستگاه محاسبه شده است و داده\u0654 ثبت\u200cنشده را حدس نمی\u200cزند."
        }
        val assistantMessage = AssistantChatMessage(
            role = AssistantChatRole.ASSISTANT,
            text = answer,
            reason = reasonText,
            warnings = listOfNotNull(closingDigest),
            confidence = decision.confidence?.toDouble() ?: 1.0,
        )
        val userMessage = AssistantChatMessage(
            role = AssistantChatRole.USER,
            text = message,
        )
        // The user's message and the reply are appended in one update, question first, so
        // observers never see one without the other. isSending and any earlier error are cleared
        // in the same step.
        _uiState.update { state ->
            state.copy(
                assistantChat = state.assistantChat.copy(
                    messages = state.assistantChat.messages + userMessage + assistantMessage,
                    isSending = false,
                    errorMessage = null,
                ),
            )
        }
    }

    /**
     * Fixed confidence 1.0 and a fixed warning; the reply text is the question passed in.
     */
    private fun publishLocalInputClarification(message: String, question: String) {
        val userMessage = AssistantChatMessage(
            role = AssistantChatRole.USER,
            text = message,
        )
        val assistantMessage = AssistantChatMessage(
            role = AssistantChatRole.ASSISTANT,
            text = question,
            reason = "ورودی پیش از مدل محلی بررسی شد و برای حفظ دقت نیاز به اصلاح دارد.",
            warnings = listOf("متن اصلی برای مدل یا سرور ارسال نشد."),
            confidence = 1.0,
        )
        _uiState.update { state ->
            state.copy(
                assistantChat = state.assistantChat.copy(
                    messages = state.assistantChat.messages + userMessage + assistantMessage,
                    isSending = false,
                    errorMessage = null,
                ),
            )
        }
    }

    private fun publishLocalAssistantResponse(
        chat: AssistantChatUiState,
        message: String,
        response: AiAssistantChatResponse,
    ) {
        val userMessage = AssistantChatMessage(
            role = AssistantChatRole.USER,
            text = message,
        )
        // Every field is copied straight from the response; nothing is defaulted here.
        val assistantMessage = AssistantChatMessage(
            role = AssistantChatRole.ASSISTANT,
            text = response.summary,
            reason = response.reason,
            warnings = response.warnings,
            exerciseAlternatives = response.exerciseAlternatives,
            confidence = response.confidence,
            suggestedFoods = response.suggestedFoods,
            suggestedWaterMilliliters = response.suggestedWaterMilliliters,
            suggestedRoutineDraft = response.routineDraft,
            actionProposals = response.proposals,
            orchestrationTrace = response.orchestrationTrace,
        )
        _uiState.update { state ->
            state.copy(
                assistantChat = state.assistantChat.copy(
                    messages = state.assistantChat.messages + userMessage + assistantMessage,
                    isSending = false,
                    errorMessage = null,
                ),
            )
        }
    }

    private fun publishLocalHealthAnalysis(
        chat: AssistantChatUiState,
        message: String,
        response: HealthAnalysisReply,
    ) {
        val assistantMessage = AssistantChatMessage(
            role = AssistantChatRole.ASSISTANT,
            text = response.text,
            reason = response.reason,
            warnings = response.warnings,
            contextLabels = if (response.supportingRecordIds.isEmpty()) emptyList()
            else {
                // The label language comes from the settings read when the message is built, not
                // inside the update below. Example: three IDs give "3 supporting records are
                // available in the health record." in English.
                listOf(
                    if (_uiState.value.settings.language == AppLanguage.PERSIAN) {
                        "${response.supportingRecordIds.size} رکورد پشتیبان در پرونده\u0654 سلامت قابل بررسی است."
                    } else {
                        "${response.supportingRecordIds.size} supporting records are available in the health record."
                    },
                )
            },
            confidence = 1.0,
        )
        // This is built after the reply but still appended before it, so the chat order stays
        // question then answer.
        val userMessage = AssistantChatMessage(
            role = AssistantChatRole.USER,
            text = message,
        )
        _uiState.update { state ->
            state.copy(
                assistantChat = state.assistantChat.copy(
                    messages = state.assistantChat.messages + userMessage + assistantMessage,
                    isSending = false,
                    errorMessage = null,
                ),
            )
        }
    }

    private fun publishLocalNutritionResolution(
        chat: AssistantChatUiState,
        message: String,
        resolution: LocalNutritionQuestionResolution,
    ) {
        // Used as an expression without else, this when must cover every resolution type; a new
        // type needs its own branch here.
        val assistantMessage = when (resolution) {
            is LocalNutritionQuestionResolution.Answer -> AssistantChatMessage(
                role = AssistantChatRole.ASSISTANT,
                text = resolution.textFa,
                reason = "پاسخ از کاتالوگ غذایی محلی دستگاه؛ اتصال شبکه لازم نیست.",
                warnings = listOf(resolution.warningFa),
                confidence = 1.0,
            )
            is LocalNutritionQuestionResolution.Clarification -> AssistantChatMessage(
                role = AssistantChatRole.ASSISTANT,
                text = resolution.questionFa,
                reason = "برای پاسخ محلی به جزئیات بیشتری نیاز است.",
                confidence = 0.85,
            )
        }
        val userMessage = AssistantChatMessage(
            role = AssistantChatRole.USER,
            text = message,
        )
        _uiState.update { state ->
            state.copy(
                assistantChat = state.assistantChat.copy(
                    messages = state.assistantChat.messages + userMessage + assistantMessage,
                    isSending = false,
                    errorMessage = null,
                ),
            )
        }
    }

    fun clearAssistantChat() {
        _uiState.update { state ->
            if (state.assistantChat.isSending) {
                state
            } else {
                state.copy(
                    assistantChat = state.assistantChat.copy(
                        messages = emptyList(),
                        errorMessage = null,
                    ),
                )
            }
        }
    }

}
