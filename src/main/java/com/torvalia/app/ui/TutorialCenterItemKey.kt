package com.torvalia.app.ui

// Maps a list index to the key of the chapter at that position.
internal class TutorialCenterItemKey(
    private val key: (TutorialChapter) -> Any,
    private val items: List<TutorialChapter>
) : (Int) -> Any {
    /**
     * Throws if the index falls outside items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
