/*
 * Adapts a GymViewModel to a callback taking an exercise, a form rule and a flag, all passed
 * unchanged to setFormRuleEnabled.
 */
package com.torvalia.app.ui

private class SetFormRuleEnabled171(private val receiver: GymViewModel) : (com.torvalia.app.model.ExerciseType, com.torvalia.app.domain.FormRule, Boolean) -> Unit {
    override fun invoke(exercise: com.torvalia.app.model.ExerciseType, rule: com.torvalia.app.domain.FormRule, enabled: Boolean) { receiver.setFormRuleEnabled(exercise, rule, enabled) }
}
