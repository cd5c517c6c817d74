package com.torvalia.app.ui

internal class RoutineItemCardSecondKey(
    private val key: (Int, Double?) -> Any,
    private val items: List<Double?>
) : (Int) -> Any {
    /**
     * Hands the key function each row's position and its weight, which may be null.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
