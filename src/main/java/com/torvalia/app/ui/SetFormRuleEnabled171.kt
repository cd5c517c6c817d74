package com.torvalia.app.ui

/**
 * Forwards all three arguments unchanged, in order, to setFormRuleEnabled on the held view model.
 */
private class SetFormRuleEnabled171(private val receiver: GymViewModel) : (com.torvalia.app.model.ExerciseType, com.torvalia.app.domain.FormRule, Boolean) -> Unit {
    override fun invoke(p1: com.torvalia.app.model.ExerciseType, p2: com.torvalia.app.domain.FormRule, p3: Boolean) { receiver.setFormRuleEnabled(p1, p2, p3) }
}
