/*
 * Callback that forwards its exercise, rule and enabled flag, in that order, to
 * GymViewModel.setFormRuleEnabled without altering them.
 */
package com.torvalia.app.ui

private class SetFormRuleEnabled172(private val receiver: GymViewModel) : (com.torvalia.app.model.ExerciseType, com.torvalia.app.domain.FormRule, Boolean) -> Unit {
    override fun invoke(exercise: com.torvalia.app.model.ExerciseType, rule: com.torvalia.app.domain.FormRule, enabled: Boolean) { receiver.setFormRuleEnabled(exercise, rule, enabled) }
}
