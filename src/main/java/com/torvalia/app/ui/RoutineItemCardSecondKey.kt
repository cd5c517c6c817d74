package com.torvalia.app.ui

internal class RoutineItemCardSecondKey(
    private val key: (Int, Double?) -> Any,
    private val items: List<Double?>
) : (Int) -> Any {
    /**
     * Keys each row by its position and its weight, which may be null.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
