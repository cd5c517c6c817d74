package com.torvalia.app.ui

/**
 * Same forwarding as SetFormRuleEnabled171, a separate class with its own identity.
 */
private class SetFormRuleEnabled172(private val receiver: GymViewModel) : (com.torvalia.app.model.ExerciseType, com.torvalia.app.domain.FormRule, Boolean) -> Unit {
    override fun invoke(p1: com.torvalia.app.model.ExerciseType, p2: com.torvalia.app.domain.FormRule, p3: Boolean) { receiver.setFormRuleEnabled(p1, p2, p3) }
}
