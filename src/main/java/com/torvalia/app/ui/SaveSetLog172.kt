package com.torvalia.app.ui

/**
 * Argument order must match saveSetLog's parameters, since types alone don't label them.
 */
private class SaveSetLog172(private val receiver: GymViewModel) : (Double?, Int, Int?, com.torvalia.app.model.LoadEquipment, com.torvalia.app.model.LoadScope) -> Unit {
    override fun invoke(p1: Double?, p2: Int, p3: Int?, p4: com.torvalia.app.model.LoadEquipment, p5: com.torvalia.app.model.LoadScope) { receiver.saveSetLog(p1, p2, p3, p4, p5) }
}
