package com.torvalia.app.ui

// Default per-item selector that yields no value for any item.
internal class FirstRunFoodChoiceNullKey : (Any?) -> Nothing? {
    /**
     * Nothing? admits only null, so this selector never yields another value.
     */
    override fun invoke(item: Any?): Nothing? = null
}
