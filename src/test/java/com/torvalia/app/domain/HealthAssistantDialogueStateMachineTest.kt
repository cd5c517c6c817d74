/*
 * Exercises HealthAssistantDialogueStateMachine on messages parsed by HealthEventTextParser in UTC
 * with a fixed clock. Each dialogue goes through begin and then interpret, and then moves on
 * through reply, requestSave and confirmSaved. Each of these calls takes the current state's
 * messageRevision and returns a result holding the next state. The reply results are also checked
 * through their reasonCode.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.HealthEventType
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.ZoneId

/** The assistant chat's health dialogue, from a parsed message through replies to its save. */
class HealthAssistantDialogueStateMachineTest {
    /**
     * A fixed epoch-millisecond time, used as now by the parser and by every state-machine call,
     * so relative day words resolve the same way on every run.
     */
    private val now = 1_790_000_000_000L

    /**
     * Runs the parse, then begin, then interpret, and keeps only the state left after interpret.
     */
    private fun interpreted(text: String): HealthAssistantDialogueState {
        val extraction = HealthEventTextParser.parse(text, now, ZoneId.of("UTC"))
        val begun = HealthAssistantDialogueStateMachine.begin("owner", extraction, 0, 0, now, ZoneId.of("UTC"))
        return HealthAssistantDialogueStateMachine.interpret(begun.state, now).state
    }

    private fun HealthAssistantDialogueState.reply(text: String) =
        HealthAssistantDialogueStateMachine.reply(this, text, "owner", 0, messageRevision, now)

    /**
     * Lists each draft's duration field in draft order, with null where a draft has no such field.
     */
    private fun HealthAssistantDialogueState.durations() =
        drafts.map { ref -> ref.draft.fields.firstOrNull { it.key == "duration" }?.value }

    @Test
    fun anOrdinalPicksWhichOfTwoRunsTheNextReplyClarifies() {
        val asked = interpreted("دیروز دویدم، امروز دوچرخه سواری کردم")
        assertEquals(listOf(HealthEventType.CARDIO, HealthEventType.CARDIO), asked.drafts.map { it.draft.eventType })
        // The first message yields two cardio drafts, and both start as clarification targets.
        assertEquals(2, asked.clarificationTargetIds.size)

        // The reply "2" chooses the second draft as the one to clarify, rather than answering a
        // question, so no duration is filled in yet.
        val picked = asked.reply("2")
        assertEquals("clarification_target_selected", picked.reasonCode)
        assertEquals(listOf(asked.drafts[1].id), picked.state.clarificationTargetIds)
        assertEquals(listOf(null, null), picked.state.durations())

        val clarified = picked.state.reply("an hour and a half").state
        // The free-text answer fills only the selected draft, with 1.5 hours = 90. The first draft
        // then becomes the sole target.
        assertEquals(listOf(null, "90"), clarified.durations())
        assertEquals(listOf(asked.drafts[0].id), clarified.clarificationTargetIds)
    }

    @Test
    fun aSavingOrSavedDialogueKeepsItsOutcomeWhateverTheReply() {
        val ready = interpreted("دیروز یک ساعت و نیم دویدم")
        assertEquals(listOf("90"), ready.durations())
        // The parse already gives a 90-minute duration, so the dialogue can go straight to
        // requestSave.
        val saving = HealthAssistantDialogueStateMachine.requestSave(ready, "owner", 0, ready.messageRevision, now).state
        assertEquals(HealthDialoguePhase.SAVING, saving.phase)
        // While SAVING, the replies tried here, one of them only whitespace, are all refused with
        // save_in_progress.
        assertEquals("save_in_progress", saving.reply("لغو").reasonCode)
        assertEquals("save_in_progress", saving.reply(" ").reasonCode)

        val saved = HealthAssistantDialogueStateMachine.confirmSaved(saving, "owner", 0, saving.messageRevision, now).state
        assertEquals(HealthDialoguePhase.COMPLETED, saved.phase)
        // Once COMPLETED the dialogue is terminal, so undo and cancel are refused as well.
        assertEquals("dialogue_is_terminal", saved.reply("undo").reasonCode)
        assertEquals("dialogue_is_terminal", saved.reply("cancel").reasonCode)
    }
}
