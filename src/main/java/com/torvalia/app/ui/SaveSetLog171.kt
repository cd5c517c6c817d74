package com.torvalia.app.ui

/**
 * Nullable weight and count are forwarded as null, never defaulted or replaced here.
 */
private class SaveSetLog171(private val receiver: GymViewModel) : (Double?, Int, Int?, com.torvalia.app.model.LoadEquipment, com.torvalia.app.model.LoadScope) -> Unit {
    override fun invoke(p1: Double?, p2: Int, p3: Int?, p4: com.torvalia.app.model.LoadEquipment, p5: com.torvalia.app.model.LoadScope) { receiver.saveSetLog(p1, p2, p3, p4, p5) }
}
