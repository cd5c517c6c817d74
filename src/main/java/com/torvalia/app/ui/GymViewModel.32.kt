package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.data.LocalAiRoute
import com.torvalia.app.data.isExplicitFoodConsumption
import com.torvalia.app.data.isFoodPlanWriteRequest
import com.torvalia.app.data.isTodayFoodQuestion
import com.torvalia.app.data.localFoodConsumptionResponse
import com.torvalia.app.data.localFoodTodayResponse
import com.torvalia.app.data.shouldClarifyUnsupportedLocalFallback
import com.torvalia.app.domain.HealthActionProposalResult
import com.torvalia.app.domain.HealthDialoguePhase
import com.torvalia.app.domain.HealthDialogueTransition
import com.torvalia.app.domain.HealthEventTextParser
import com.torvalia.app.domain.LocalNutritionQuestionResolver
import java.time.ZoneId
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Handles assistant chat messages: routes them through local food, health and
 * AI paths before falling back to the server, and manages the local health dialogue.
 */
class GymViewModel(application: Application) : AndroidViewModel(application) {
    fun sendAssistantChatMessage(message: String, images: List<String>) {
        val current = _uiState.value
        // A send already in flight drops this message rather than queueing it, so a double tap
        // cannot post twice.
        if (current.assistantChat.isSending) return
        val message = message.trim()
        // The limit is checked after trimming, so surrounding whitespace does not count towards
        // the 800 characters; only the first 800 are echoed back.
        if (message.length > 800) {
            publishLocalInputClarification(
                message = message.take(800),
                question = "پیام طولانی است؛ آن را به چند درخواست کوتاه‌تر تقسیم کنید.",
            )
            return
        }
        // Images past the third are silently discarded.
        val images = images.take(3)
        if (message.isEmpty() && images.isEmpty()) return
        // A reply to an open dialogue is taken first, before the nutrition and food paths can
        // claim the text. Messages with images skip it.
        if (
            images.isEmpty() &&
            hasPendingLocalHealthDialogue(current) &&
            handleLocalHealthDialogue(message, current, current.assistantChat)
        ) return
        if (images.isEmpty()) {
            localFoodCatalog?.foods?.let { foods ->
                LocalNutritionQuestionResolver.resolve(foods, message)?.let { resolution ->
                    publishLocalNutritionResolution(current.assistantChat, message, resolution)
                    return
                }
            }
        }
        // With images attached, every local path below is skipped and the message goes straight to
        // the server.
        if (images.isNotEmpty()) {
            sendAssistantChatServerMessage(message, images)
            return
        }
        val toolContext = buildAssistantToolContext(current)
        // Questions about today's food are answered locally only when they do not also ask to
        // change the plan. A null local response falls through.
        if (isTodayFoodQuestion(message) && !isFoodPlanWriteRequest(message)) {
            val localResponse = localFoodTodayResponse(
                foodTodayJson = toolContext.foodTodayJson,
                language = current.settings.language,
            )
            if (localResponse != null) {
                publishLocalAssistantResponse(current.assistantChat, message, localResponse)
                return
            }
        }
        localFoodCatalog?.foods?.let { foods ->
            localFoodConsumptionResponse(
                customFoods = foods,
                userText = message,
                language = current.settings.language,
                conversationContext = latestFoodConversationContext(current.assistantChat),
            )?.let { localResponse ->
                publishLocalAssistantResponse(current.assistantChat, message, localResponse)
                return
            }
        }
        // Legacy health records are migrated best-effort before local analysis.
        current.accountAuth.account?.id?.let { runCatching {
            unifiedHealthEventRepository.migrateLegacy(
                ownerId = it,
                personalHealth = current.personalHealth,
                journal = current.journal,
                healthMeasurements = current.foodWaterLog.healthMeasurements,
                foodWaterLog = current.foodWaterLog,
                zoneId = ZoneId.systemDefault(),
                nowEpochMs = System.currentTimeMillis(),
            )
        } }
        current.accountAuth.account?.let { account ->
            healthDomainAnalysis.replyIfSupported(
                ownerId = account.id,
                text = message,
                nowEpochMs = System.currentTimeMillis(),
                zoneId = ZoneId.systemDefault(),
                preferPersian = current.settings.language == AppLanguage.PERSIAN,
            )?.let { reply ->
                publishLocalHealthAnalysis(current.assistantChat, message, reply)
                return
            }
        }
        // Nothing is pending here, so a handled message means the parser found drafts and started
        // a new dialogue.
        if (handleLocalHealthDialogue(message, current, current.assistantChat)) return
        // Keep the chat in a sending state while the local router decides whether the server is needed.
        _uiState.update {
            it.copy(assistantChat = it.assistantChat.copy(isSending = true, error = null))
        }
        viewModelScope.launch {
            // A routing exception becomes null, which falls through to the server branch.
            val fallbackDecision = runCatching {
                localAiRoutingPipeline.route(
                    userText = message,
                    context = buildLocalAiRoutingContext(current, message),
                )
            }.getOrNull()
            when {
                fallbackDecision != null && fallbackDecision.route != LocalAiRoute.SERVER_FALLBACK ->
                    publishLocalAiRoutingDecision(message, fallbackDecision)
                // Explicit food consumption is never answered with the clarification prompt; it
                // goes to the server instead.
                fallbackDecision != null &&
                    fallbackDecision.shouldClarifyUnsupportedLocalFallback() &&
                    !isExplicitFoodConsumption(message) ->
                    publishLocalInputClarification(
                        message = message,
                        question = if (current.settings.language == AppLanguage.ENGLISH) {
                            "I could not understand that message. Please tell me whether you need help with food, sleep, exercise, measurements, or a health record."
                        } else {
                            "متن شما برایم روشن نیست. لطفاً بگویید دربارهٔ غذا، خواب، تمرین، اندازه‌گیری یا ثبت سلامت چه کمکی می‌خواهید."
                        },
                    )
                else -> {
                    // The sending flag set above is cleared before the server path takes over.
                    // Images is always empty in this branch.
                    _uiState.update {
                        it.copy(assistantChat = it.assistantChat.copy(isSending = false))
                    }
                    sendAssistantChatServerMessage(message, images)
                }
            }
        }
    }

    private fun hasPendingLocalHealthDialogue(current: GymUiState): Boolean {
        val account = current.accountAuth.account ?: return false
        return runCatching {
            // A failed resume counts as no pending dialogue.
            healthDialogueCoordinator.resume(account.id, System.currentTimeMillis())?.state?.phase in setOf(
                HealthDialoguePhase.AWAITING_CLARIFICATION,
                HealthDialoguePhase.AWAITING_REVIEW,
                HealthDialoguePhase.SAVING,
            )
        }.getOrDefault(false)
    }

    /**
     * Starts at the latest explicit food-consumption message and keeps at most four user messages
     * from there. For user messages [a, F, b, c, d, e] with F matching, the result is "F b c d".
     */
    private fun latestFoodConversationContext(chat: AssistantChatUiState): String? {
        val userMessages = chat.messages
            .filter { it.role == AssistantChatRole.USER }
            .map { it.text }
        val contextStart = userMessages.indexOfLast(::isExplicitFoodConsumption)
        if (contextStart < 0) return null
        return userMessages.drop(contextStart)
            .take(4)
            .joinToString(" ")
            .ifBlank { null }
    }

    private fun handleLocalHealthDialogue(
        message: String,
        current: GymUiState,
        chat: AssistantChatUiState,
    ): Boolean {
        val account = current.accountAuth.account ?: return false
        val ownerId = account.id
        val accountRevision = localHealthAccountRevision(account)
        val nowEpochMs = System.currentTimeMillis()
        val pending = runCatching {
            healthDialogueCoordinator.resume(ownerId, nowEpochMs)?.state
        }.getOrNull()?.takeIf {
            it.phase in setOf(
                HealthDialoguePhase.AWAITING_CLARIFICATION,
                HealthDialoguePhase.AWAITING_REVIEW,
                HealthDialoguePhase.SAVING,
            )
        }
        if (pending != null) {
            // A null reply returns false so the remaining routes can still handle the text.
            val transition = healthDialogueCoordinator.reply(
                ownerId = ownerId,
                replyText = message,
                accountStateRevision = accountRevision,
                expectedMessageRevision = pending.messageRevision,
                nowEpochMs = nowEpochMs,
            ) ?: return false
            // A SAVING transition is committed now. Other phases only get action context attached.
            val stableTransition = if (transition.state.phase == HealthDialoguePhase.SAVING) {
                commitLocalHealthDialogue(ownerId, accountRevision, transition, nowEpochMs)
            } else {
                attachLocalHealthActionContext(ownerId, transition, nowEpochMs)
            }
            publishLocalHealthDialogue(chat, message, stableTransition)
            return true
        }
        val extraction = HealthEventTextParser.parse(
            text = message,
            nowEpochMs = nowEpochMs,
            zoneId = ZoneId.systemDefault(),
        )
        // Text with no health drafts is left to the other routes.
        if (extraction.drafts.isEmpty()) return false
        // The source message id is the chat's message count before this message is published.
        val transition = healthDialogueCoordinator.start(
            ownerId = ownerId,
            extraction = extraction,
            sourceMessageId = chat.messages.size.toLong(),
            accountStateRevision = accountRevision,
            nowEpochMs = nowEpochMs,
            zoneId = ZoneId.systemDefault(),
        )
        publishLocalHealthDialogue(
            chat = chat,
            userMessage = message,
            transition = attachLocalHealthActionContext(ownerId, transition, nowEpochMs),
        )
        return true
    }

    private fun attachLocalHealthActionContext(
        ownerId: String,
        transition: HealthDialogueTransition,
        nowEpochMs: Long,
    ): HealthDialogueTransition {
        val state = transition.state
        // Only review and saving phases need an action proposal.
        if (
            state.phase != HealthDialoguePhase.AWAITING_REVIEW &&
            state.phase != HealthDialoguePhase.SAVING
        ) {
            return transition
        }
        // The fallback key comes from the dialogue id, so repeated proposals for one dialogue
        // reuse the same idempotency key.
        val idempotencyKey = state.actionIdempotencyKey
            ?: "health-dialogue-${state.dialogueId}"
        // A thrown proposal, or any result other than Ready, leaves the transition unchanged.
        val proposal = runCatching {
            healthActionExecutor.propose(
                ownerId = ownerId,
                drafts = state.drafts.map { it.draft },
                originalText = state.sourceText,
                idempotencyKey = idempotencyKey,
                nowEpochMs = nowEpochMs,
                baseVersion = state.actionBaseVersion,
            )
        }.getOrNull() as? HealthActionProposalResult.Ready ?: return transition
        // The expected message revision guards against a dialogue that changed meanwhile. A null
        // result keeps the original transition.
        return healthDialogueCoordinator.attachActionContext(
            ownerId = ownerId,
            expectedMessageRevision = state.messageRevision,
            actionBaseVersion = proposal.proposal.baseVersion,
            actionIdempotencyKey = proposal.proposal.idempotencyKey,
            nowEpochMs = nowEpochMs,
        ) ?: transition
    }

}
