/*
 * Renders one tutorial chapter card per lazy list row, reading expansion and completion from
 * shared state and saving completions to the settings store.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torvalia.app.data.AppSettingsStore

internal class TutorialCenterItemContent(
    private val items: List<TutorialChapter>,
    private val progressStore: AppSettingsStore,
    private val expandedId: MutableState<String?>,
    private val completedIds: MutableState<Set<String>>
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val chapter = items[index]
        // Only one chapter is expanded at once; clicking the expanded one sets expandedId to null.
        val isExpanded = expandedId.value == chapter.id
        val isCompleted = completedIds.value.contains(chapter.id)

        // Marking adds the id to a set, so repeats change nothing but still save.
        TutorialChapterCard(
            chapter = chapter,
            expanded = isExpanded,
            completed = isCompleted,
            onClick = {
                expandedId.value = if (isExpanded) null else chapter.id
            },
            onMark = {
                val updatedCompleted = completedIds.value + chapter.id
                completedIds.value = updatedCompleted
                progressStore.saveTutorialCompletedIds(updatedCompleted)
            }
        )
    }
}
