package com.torvalia.app.ui

// Maps a list index to the content type of the chapter at that position.
internal class TutorialCenterItemContentType(
    private val contentType: (TutorialChapter) -> Any?,
    private val items: List<TutorialChapter>
) : (Int) -> Any? {
    /**
     * Throws if the index falls outside items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
