/*
 * Drives a dialogue over health-event drafts as a chain of immutable steps: each public call takes
 * a HealthAssistantDialogueState and returns a HealthDialogueTransition holding a copied state and
 * a reason code. The object keeps no state of its own. begin freezes the calendar date and zone,
 * interpret sorts drafts into review or clarification, and reply turns one user message into
 * cancel, undo, save, a target choice or a field patch. A save ends through requestSave and then
 * confirmSaved or failSaving. Callers pass the owner, the account revision and the messageRevision
 * they last saw; reply, requestSave, undo and cancel bump messageRevision on success, so a message
 * built on an older state is rejected as stale.
 */
package com.torvalia.app.domain

import com.torvalia.app.data.PersianTextNormalizer
import com.torvalia.app.model.HealthEventField
import com.torvalia.app.model.HealthEventTimePrecision
import com.torvalia.app.model.HealthEventType
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.roundToInt

object HealthAssistantDialogueStateMachine {
    /**
     * Limit used by clarificationFailure: failed replies take attempts to 1, then 2, and the one
     * that reaches 3 turns the state FAILED with clarification_exhausted.
     */
    const val MAX_CLARIFICATION_ATTEMPTS = 3
    /**
     * Caps undoStack, so at most three earlier draft lists can be restored; reply drops older
     * snapshots with takeLast.
     */
    private const val MAX_UNDO_STEPS = 3
    /**
     * The three command patterns are tested with containsMatchIn, so a command word counts
     * anywhere in the reply, even inside a longer word.
     */
    private val CANCEL_COMMAND = Regex("(?:لغو|cancel|stop)", RegexOption.IGNORE_CASE)
    private val UNDO_COMMAND = Regex("(?:برگردان|برگشت|undo)", RegexOption.IGNORE_CASE)
    private val SAVE_COMMAND = Regex("(?:ذخیره|ثبت|save|confirm)", RegexOption.IGNORE_CASE)
    /**
     * Alternation shared by DURATION_REPLY; BARE_NUMBER_REPLY spells out the same list inline, so
     * both must change together, and every word here needs a case in numberValue or parsing
     * returns null.
     */
    private const val NUMBER_WORD = "\\d+|نیم|یک|دو|سه|چهار|پنج|ده|بیست|سی|half|one|two|three|four|five|ten|twenty|thirty"
    /**
     * Groups are a leading amount (also "a"/"an"), an optional second amount after and/و/hyphen,
     * the unit, and an optional trailing "and a half"; for example "دو و نیم ساعت" gives 2 + 0.5 =
     * 2.5 hours, which parseDurationMinutes turns into 150.
     */
    private val DURATION_REPLY = Regex(
        "($NUMBER_WORD|an|a)(?:\\s*(?:و|and|-)\\s*(نیم|یک|دو|سه|چهار|پنج|half|one|two|three|four|five))?(?:\\s+an?)?\\s*(دقیقه|minutes|minute|min|ساعت|hours|hour)" +
            "(?:\\s+(?:و|and)\\s+(?:a\\s+)?(نیم|half))?",
        RegexOption.IGNORE_CASE,
    )
    /**
     * Takes a number at the start or after a space that either ends the reply or is followed by a
     * minute word; hour words are not accepted here, so "3 hours" can only parse through
     * DURATION_REPLY.
     */
    private val BARE_NUMBER_REPLY = Regex(
        "(?:^|\\s)(\\d+|نیم|یک|دو|سه|چهار|پنج|ده|بیست|سی|half|one|two|three|four|five|ten|twenty|thirty)(?:\\s*$|\\s+(?:دقیقه|minute|minutes|min))",
        RegexOption.IGNORE_CASE,
    )

    /**
     * Opens a dialogue in INTERPRETING, and interpret must be called next. The date of nowEpochMs
     * in zoneId is frozen as an epoch day, so later "today"/"yesterday" replies resolve against
     * the day the dialogue began, not the day a reply arrives.
     */
    fun begin(
        ownerId: String,
        extraction: HealthEventExtraction,
        messageRevision: Long,
        accountRevision: Long,
        nowEpochMs: Long,
        zoneId: ZoneId,
    ): HealthDialogueTransition {
        // Blank owner or negative revisions throw IllegalArgumentException instead of returning a
        // failure transition.
        require(ownerId.isNotBlank())
        require(messageRevision >= 0)
        require(accountRevision >= 0)
        return HealthDialogueTransition(
            state = HealthAssistantDialogueState(
                ownerId = ownerId,
                phase = HealthDialoguePhase.INTERPRETING,
                sourceText = extraction.sourceText,
                drafts = extraction.drafts.map { HealthAssistantDraftRef(draft = it) },
                messageRevision = messageRevision,
                accountRevision = accountRevision,
                frozenDateEpochDay = Instant.ofEpochMilli(nowEpochMs)
                    .atZone(zoneId)
                    .toLocalDate()
                    .toEpochDay(),
                timeZoneId = zoneId.id,
                updatedAtEpochMs = nowEpochMs,
            ),
            reasonCode = "interpreting",
        )
    }

    /**
     * Throws unless the phase is INTERPRETING, which is why reply and undo reset the phase before
     * calling it. It never changes messageRevision; callers that bump it do so in the copy they
     * pass in.
     */
    fun interpret(
        state: HealthAssistantDialogueState,
        nowEpochMs: Long,
    ): HealthDialogueTransition {
        require(state.phase == HealthDialoguePhase.INTERPRETING)
        if (state.drafts.isEmpty()) {
            return failure(state, "no_local_draft", nowEpochMs)
        }
        // Ids keep draft order, so questionFor asks about the first listed draft that needs help.
        val needsClarification = state.drafts
            .filter { it.draft.clarifications.isNotEmpty() }
            .map { it.id }
        val phase = if (needsClarification.isEmpty()) {
            HealthDialoguePhase.AWAITING_REVIEW
        } else {
            HealthDialoguePhase.AWAITING_CLARIFICATION
        }
        val next = state.copy(
            phase = phase,
            clarificationTargetIds = needsClarification,
            question = questionFor(state.drafts, needsClarification, phase),
            updatedAtEpochMs = nowEpochMs,
        )
        return HealthDialogueTransition(
            state = next,
            reasonCode = if (needsClarification.isEmpty()) "awaiting_review" else "needs_clarification",
        )
    }

    /**
     * Handles one user message in a fixed order: context check, SAVING and terminal phases, empty
     * input, commands, target selection, then patching.
     */
    fun reply(
        state: HealthAssistantDialogueState,
        replyText: String,
        currentOwnerId: String,
        currentAccountRevision: Long,
        expectedMessageRevision: Long,
        nowEpochMs: Long,
    ): HealthDialogueTransition {
        // A different owner, account revision or message revision moves the dialogue to FAILED
        // instead of applying the reply.
        if (
            state.ownerId != currentOwnerId ||
            state.accountRevision != currentAccountRevision ||
            state.messageRevision != expectedMessageRevision
        ) {
            return failure(state, "stale_dialogue_context", nowEpochMs)
        }
        // A reply during SAVING ends the dialogue as FAILED with save_in_progress; FAILED is not
        // among the phases refused here.
        if (state.phase == HealthDialoguePhase.SAVING) {
            return failure(state, "save_in_progress", nowEpochMs)
        }
        if (state.phase == HealthDialoguePhase.COMPLETED || state.phase == HealthDialoguePhase.CANCELLED) {
            return failure(state, "dialogue_is_terminal", nowEpochMs)
        }
        val normalized = PersianTextNormalizer.normalize(replyText)
        // A blank reply counts as a failed clarification attempt and leaves messageRevision
        // unchanged.
        if (normalized.isBlank()) {
            return clarificationFailure(state, "empty_reply", nowEpochMs)
        }
        when {
            // Cancel and undo are matched after the SAVING and terminal checks, so a save under way
            // or an ended dialogue keeps its outcome. Matching is by substring and cancel is tested
            // first, so a reply holding both a cancel word and an undo word cancels.
            CANCEL_COMMAND.containsMatchIn(normalized) -> return cancelled(state, nowEpochMs)
            UNDO_COMMAND.containsMatchIn(normalized) -> return undo(state, nowEpochMs)
        }
        // Save is tested after cancel and undo, so a reply holding both an undo word and a save
        // word undoes; requestSave then repeats the same context check.
        if (SAVE_COMMAND.containsMatchIn(normalized)) {
            return requestSave(state, currentOwnerId, currentAccountRevision, expectedMessageRevision, nowEpochMs)
        }

        // With several targets only an exact ordinal reply passes; anything else is ambiguous and
        // costs an attempt.
        val target = targetIdsForReply(state, normalized)
            ?: return clarificationFailure(state, "ambiguous_event_reference", nowEpochMs)
        if (state.clarificationTargetIds.size > 1) {
            // The reply was an ordinal: it picks the draft that the next reply clarifies.
            return HealthDialogueTransition(
                state.copy(
                    clarificationTargetIds = target,
                    question = questionFor(state.drafts, target, state.phase),
                    clarificationAttempts = 0,
                    messageRevision = state.messageRevision + 1,
                    updatedAtEpochMs = nowEpochMs,
                ),
                "clarification_target_selected",
            )
        }
        // null means nothing in the reply was understood: no day, no activity and no duration.
        val patched = applyReply(state, target, normalized)
            ?: return clarificationFailure(state, "unsupported_clarification", nowEpochMs)
        // Keeps only the most recent draft snapshots for undo.
        val stepSnapshot = (state.undoStack + listOf(state.drafts)).takeLast(MAX_UNDO_STEPS)
        // Clarification targets and the question are cleared so interpret rebuilds them from the
        // codes left on the patched drafts; with three snapshots already stored, the oldest is
        // dropped and the pre-reply drafts become the newest.
        return interpret(
            state.copy(
                phase = HealthDialoguePhase.INTERPRETING,
                drafts = patched,
                question = null,
                clarificationTargetIds = emptyList(),
                clarificationAttempts = 0,
                messageRevision = state.messageRevision + 1,
                undoStack = stepSnapshot,
                updatedAtEpochMs = nowEpochMs,
            ),
            nowEpochMs,
        )
    }

    /**
     * Reached either directly or through a save word in reply, and does the same context check in
     * both cases.
     */
    fun requestSave(
        state: HealthAssistantDialogueState,
        currentOwnerId: String,
        currentAccountRevision: Long,
        expectedMessageRevision: Long,
        nowEpochMs: Long,
    ): HealthDialogueTransition {
        if (
            state.ownerId != currentOwnerId ||
            state.accountRevision != currentAccountRevision ||
            state.messageRevision != expectedMessageRevision
        ) {
            return failure(state, "stale_dialogue_context", nowEpochMs)
        }
        // A draft blocks saving when it cannot propose a record or still has clarification codes;
        // with two drafts where only the second is incomplete, only its id becomes the target.
        val unresolved = state.drafts.filterNot { it.draft.canProposeRecord && it.draft.clarifications.isEmpty() }
        if (unresolved.isNotEmpty()) {
            val ids = unresolved.map { it.id }
            // Sends the user back to clarification without resetting clarificationAttempts.
            return HealthDialogueTransition(
                state = state.copy(
                    phase = HealthDialoguePhase.AWAITING_CLARIFICATION,
                    clarificationTargetIds = ids,
                    question = questionFor(state.drafts, ids, HealthDialoguePhase.AWAITING_CLARIFICATION),
                    messageRevision = state.messageRevision + 1,
                    updatedAtEpochMs = nowEpochMs,
                ),
                reasonCode = "cannot_save_incomplete_draft",
            )
        }
        // saveRequestedDraftIds lists every draft, and the bumped messageRevision is the value
        // confirmSaved must receive.
        return HealthDialogueTransition(
            state = state.copy(
                phase = HealthDialoguePhase.SAVING,
                question = null,
                clarificationTargetIds = emptyList(),
                messageRevision = state.messageRevision + 1,
                saveRequestedDraftIds = state.drafts.map { it.id },
                updatedAtEpochMs = nowEpochMs,
            ),
            reasonCode = "save_requested",
        )
    }

    /**
     * Phase is checked before context, so a wrong phase reports save_not_requested even when
     * revisions also differ; completion keeps messageRevision unchanged.
     */
    fun confirmSaved(
        state: HealthAssistantDialogueState,
        currentOwnerId: String,
        currentAccountRevision: Long,
        expectedMessageRevision: Long,
        nowEpochMs: Long,
    ): HealthDialogueTransition {
        if (state.phase != HealthDialoguePhase.SAVING) {
            return failure(state, "save_not_requested", nowEpochMs)
        }
        if (
            state.ownerId != currentOwnerId ||
            state.accountRevision != currentAccountRevision ||
            state.messageRevision != expectedMessageRevision
        ) {
            return failure(state, "stale_dialogue_context", nowEpochMs)
        }
        return HealthDialogueTransition(
            state.copy(phase = HealthDialoguePhase.COMPLETED, updatedAtEpochMs = nowEpochMs),
            "saved_once",
        )
    }

    /**
     * Applies no phase or context check, so any phase becomes FAILED with the caller's reason
     * code.
     */
    fun failSaving(
        state: HealthAssistantDialogueState,
        reasonCode: String,
        nowEpochMs: Long,
    ): HealthDialogueTransition = failure(state, reasonCode, nowEpochMs)

    /**
     * Unlike reply, this skips owner, revision and phase checks, so it cancels from any phase.
     */
    fun cancel(
        state: HealthAssistantDialogueState,
        nowEpochMs: Long,
    ): HealthDialogueTransition = cancelled(state, nowEpochMs)

    /**
     * Returns the ids a reply should change. With one target it is used as is, and with none every
     * draft id is returned, so no parsing is needed.
     */
    private fun targetIdsForReply(
        state: HealthAssistantDialogueState,
        normalized: String,
    ): List<String>? {
        if (state.clarificationTargetIds.size <= 1) {
            return state.clarificationTargetIds.takeIf { it.isNotEmpty() } ?: state.drafts.map { it.id }
        }
        // matches needs the whole reply to be the ordinal, so "1" passes but "the 1st" does not;
        // only the first two targets can be picked this way.
        val index = when {
            Regex("(?:1|اول|اولی)").matches(normalized) -> 0
            Regex("(?:2|دوم|دومی)").matches(normalized) -> 1
            else -> return null
        }
        return listOf(state.clarificationTargetIds[index])
    }

    /**
     * Day, activity and duration are detected independently, so "yesterday 30 minutes treadmill"
     * sets all three in one step, while drafts outside targetIds come back untouched.
     */
    private fun applyReply(
        state: HealthAssistantDialogueState,
        targetIds: List<String>,
        normalized: String,
    ): List<HealthAssistantDraftRef>? {
        // The Persian day words must be the whole reply, while the English phrases and دیشب match
        // as substrings.
        val dayOffset = when {
            normalized == "دیروز" ||
                normalized.contains("yesterday") ||
                normalized.contains("دیشب") ||
                normalized.contains("last night") -> -1L
            normalized == "امروز" || normalized.contains("today") -> 0L
            else -> null
        }
        // The first matching branch wins, so "treadmill run" is recorded as treadmill, not
        // outdoor_run.
        val activity = when {
            normalized.contains("تردمیل") || normalized.contains("treadmill") -> "treadmill"
            normalized.contains("دوچرخه") || normalized.contains("bike") || normalized.contains("bicycle") -> "bicycle"
            normalized.contains("رقص") || normalized.contains("dance") -> "dance"
            normalized.contains("دویدن") || normalized.contains("run") -> "outdoor_run"
            else -> null
        }
        val durationMinutes = parseDurationMinutes(normalized)
        // A reply that parses but fits no target draft, such as a duration for a draft that is
        // neither cardio nor sleep, still returns a list and is stored as an undo step.
        if (dayOffset == null && activity == null && durationMinutes == null) return null

        // For a frozen day N, "yesterday" gives day N-1 at midnight in the stored zone; the value
        // is computed even when dayOffset is null but is used only when it is set.
        val selectedDate = LocalDate.ofEpochDay(state.frozenDateEpochDay + (dayOffset ?: 0L))
        val occurredAt = selectedDate.atStartOfDay(ZoneId.of(state.timeZoneId)).toInstant().toEpochMilli()
        return state.drafts.map { stored ->
            if (stored.id !in targetIds) return@map stored
            var draft = stored.draft
            // Setting a day replaces any exact time with a day-precision start and clears the end.
            if (dayOffset != null) {
                draft = draft.copy(
                    occurrenceStartEpochMs = occurredAt,
                    occurrenceEndEpochMs = null,
                    timePrecision = HealthEventTimePrecision.DAY,
                    clarifications = draft.clarifications.filterNot {
                        it == "sleep_time_not_specified" || it == "date_not_specified"
                    },
                )
            }
            // Activity is set only on CARDIO drafts and clears no clarification code.
            if (activity != null && draft.eventType == HealthEventType.CARDIO) {
                draft = draft.withFields(draft.fields.replaceField("activity", activity))
            }
            // Durations are stored in minutes whatever unit the user said.
            if (durationMinutes != null && (draft.eventType == HealthEventType.CARDIO || draft.eventType == HealthEventType.SLEEP)) {
                val fields = draft.fields.replaceField("duration", durationMinutes.toString(), "min")
                draft = draft.withFields(fields).copy(
                    clarifications = draft.clarifications.filterNot {
                        it == "activity_duration" || it == "sleep_duration_or_interval"
                    },
                )
            }
            stored.copy(draft = draft)
        }
    }

    /**
     * Replaces every field with the key, or appends one at the end when no field has it.
     */
    private fun List<HealthEventField>.replaceField(
        key: String,
        value: String,
        unit: String? = null,
    ): List<HealthEventField> {
        val field = HealthEventField(key, value, unit)
        return if (any { it.key == key }) map { if (it.key == key) field else it } else this + field
    }

    /**
     * Rebuilds fieldSpans from the new field keys: existing spans are kept, new keys fall back to
     * the draft's sourceSpan, and spans of keys no longer present are dropped.
     */
    private fun HealthEventDraft.withFields(fields: List<HealthEventField>): HealthEventDraft {
        val spans = fields.associate { field ->
            field.key to (fieldSpans[field.key] ?: sourceSpan)
        }
        return copy(fields = fields, fieldSpans = spans)
    }

    private fun parseDurationMinutes(normalized: String): Int? {
        // A number followed by a minute or hour word anywhere is preferred; its parts add up, so
        // "twenty-five minutes" gives 25 and "an hour and a half" gives 90. Otherwise a number
        // standing alone or ending the reply is taken, where "half" maps to 30. Digits too large
        // for Int give null.
        DURATION_REPLY.find(normalized)?.let { match ->
            val (first, second, unit, half) = match.destructured
            // One unknown part aborts the whole parse with null instead of summing the rest.
            val amount = listOf(first, second, half).filter { it.isNotEmpty() }.sumOf { numberValue(it) ?: return null }
            // roundToInt rounds the sum, so "half minute" (0.5) becomes 1.
            return (if (unit == "ساعت" || unit.startsWith("hour")) amount * 60 else amount).roundToInt()
        }
        // A bare number is read as minutes, for sleep drafts too.
        val match = BARE_NUMBER_REPLY.find(normalized) ?: return null
        return when (match.groupValues[1]) {
            "نیم", "half" -> 30
            else -> numberValue(match.groupValues[1])?.toInt()
        }
    }

    /**
     * Maps each word the regexes accept to its value; "a" and "an" only reach here through
     * DURATION_REPLY.
     */
    private fun numberValue(word: String): Double? = when (word) {
        "یک", "one", "an", "a" -> 1.0
        "دو", "two" -> 2.0
        "سه", "three" -> 3.0
        "چهار", "four" -> 4.0
        "پنج", "five" -> 5.0
        "ده", "ten" -> 10.0
        "بیست", "twenty" -> 20.0
        "سی", "thirty" -> 30.0
        "نیم", "half" -> 0.5
        else -> word.toIntOrNull()?.toDouble()
    }

    /**
     * Builds the prompt stored with the state. In review the first matching case wins: another
     * person's event, then any statement that is not an assertion, then the ready message.
     */
    private fun questionFor(
        drafts: List<HealthAssistantDraftRef>,
        targetIds: List<String>,
        phase: HealthDialoguePhase,
    ): String = when (phase) {
        HealthDialoguePhase.AWAITING_REVIEW -> when {
            drafts.any { it.draft.subject == HealthEventSubject.OTHER_PERSON } -> {
                "این مورد درباره\u0654 شخص دیگری است و در پرونده\u0654 شما ذخیره نمی\u200cشود. موارد درست را بررسی کنید."
            }
            drafts.any { it.draft.statementKind != HealthStatementKind.ASSERTION } -> {
                "این متن سؤال یا برنامه است؛ برای ثبت یک گزارش انجام\u200cشده، آن را اصلاح کنید."
            }
            else -> "پیش\u200cنویس\u200cها آماده\u200cاند. جزئیات را بررسی کنید و برای ذخیره بگویید «ذخیره هر دو»."
        }
        else -> {
            // Asks only about the first target in draft order and only its first clarification
            // code; a missing target or an unlisted code gives the generic prompt.
            val target = drafts.firstOrNull { it.id in targetIds }
            when (target?.draft?.clarifications?.firstOrNull()) {
                "medicine_identity" -> "نام دارو یا انسولین چه بود؟"
                "dose_amount_not_provided" -> {
                    "مقدار مصرف را فقط اگر خودتان می\u200cدانید وارد کنید؛ برنامه یا مقدار دارو را حدس نمی\u200cزنم."
                }
                "glucose_unit" -> "واحد قند خون چیست: mg/dL یا mmol/L؟"
                "ambiguous_blood_pressure_scale" -> {
                    "فشار را با مقدار کامل مثل 120/80 وارد کنید؛ تبدیل 12/8 را حدس نمی\u200cزنم."
                }
                "food_item" -> "چه غذا یا ماده\u200cای مصرف شد؟"
                "water_amount" -> "مقدار آب را با واحدی مثل ml، لیتر یا لیوان بگویید."
                "activity_duration" -> "مدت تمرین چند دقیقه بود؟"
                "sleep_duration_or_interval" -> "مدت خواب یا بازه\u0654 شروع و پایان خواب را بگویید."
                "sleep_time_not_specified" -> "این خواب مربوط به امروز است یا دیروز؟"
                else -> "برای تکمیل این پیش\u200cنویس، جزئیات لازم را بگویید."
            }
        }
    }

    /**
     * Starting from 0 or 1 attempts, the count becomes 1 or 2 and the retry prompt is shown; from
     * 2 it reaches 3 and the dialogue fails. The phase becomes AWAITING_CLARIFICATION even from
     * review, and messageRevision stays, so the client retries with the same expected value.
     */
    private fun clarificationFailure(
        state: HealthAssistantDialogueState,
        reasonCode: String,
        nowEpochMs: Long,
    ): HealthDialogueTransition {
        val attempts = state.clarificationAttempts + 1
        if (attempts >= MAX_CLARIFICATION_ATTEMPTS) {
            return failure(state.copy(clarificationAttempts = attempts), "clarification_exhausted", nowEpochMs)
        }
        return HealthDialogueTransition(
            state.copy(
                phase = HealthDialoguePhase.AWAITING_CLARIFICATION,
                clarificationAttempts = attempts,
                question = "اطلاعات کافی نیست. می\u200cتوانید مقدار را دستی وارد کنید یا لغو کنید.",
                updatedAtEpochMs = nowEpochMs,
            ),
            reasonCode,
        )
    }

    /**
     * Pops the newest snapshot and re-interprets it; the replaced drafts are not pushed anywhere,
     * so an undo cannot itself be undone.
     */
    private fun undo(
        state: HealthAssistantDialogueState,
        nowEpochMs: Long,
    ): HealthDialogueTransition {
        val previous = state.undoStack.lastOrNull()
            ?: return clarificationFailure(state, "nothing_to_undo", nowEpochMs)
        return interpret(
            state.copy(
                phase = HealthDialoguePhase.INTERPRETING,
                drafts = previous,
                question = null,
                clarificationTargetIds = emptyList(),
                clarificationAttempts = 0,
                messageRevision = state.messageRevision + 1,
                undoStack = state.undoStack.dropLast(1),
                updatedAtEpochMs = nowEpochMs,
            ),
            nowEpochMs,
        )
    }

    /**
     * Clears saveRequestedDraftIds so no draft stays marked for saving.
     */
    private fun cancelled(
        state: HealthAssistantDialogueState,
        nowEpochMs: Long,
    ): HealthDialogueTransition = HealthDialogueTransition(
        state.copy(
            phase = HealthDialoguePhase.CANCELLED,
            question = null,
            clarificationTargetIds = emptyList(),
            messageRevision = state.messageRevision + 1,
            saveRequestedDraftIds = emptyList(),
            updatedAtEpochMs = nowEpochMs,
        ),
        "cancelled_without_save",
    )

    /**
     * Keeps drafts, targets and messageRevision, and records reasonCode both in the state and as
     * the transition reason.
     */
    private fun failure(
        state: HealthAssistantDialogueState,
        reasonCode: String,
        nowEpochMs: Long,
    ): HealthDialogueTransition = HealthDialogueTransition(
        state.copy(
            phase = HealthDialoguePhase.FAILED,
            failureReason = reasonCode,
            question = "این پیش\u200cنویس ذخیره نشد. می\u200cتوانید آن را دستی وارد کنید یا دوباره شروع کنید.",
            updatedAtEpochMs = nowEpochMs,
        ),
        reasonCode,
    )
}
