/*
 * Collapses whitespace, splits after sentence punctuation, then greedily packs sentences into
 * chunks, cutting overlong sentences before the limit.
 */
package com.torvalia.app.ui

/**
 * Splits text into chunks of at most [MAX_CHARS] characters, breaking at sentence ends where possible
 * and at spaces inside overlong sentences.
 */
object SpeechTextChunker {
    private const val MAX_CHARS = 240

    fun split(text: String): List<String> {
        val source = text.trim().replace(Regex("\\s+"), " ")
        if (source.isEmpty()) return emptyList()
        val chunks = mutableListOf<String>()
        var current = ""

        fun append(piece: String) {
            val clean = piece.trim()
            if (clean.isEmpty()) return
            // Joins with one space only if the result fits; otherwise the current chunk is flushed
            // and this piece starts the next.
            if (current.isEmpty()) current = clean
            else if (current.length + 1 + clean.length <= MAX_CHARS) current += " $clean"
            else { chunks += current; current = clean }
        }

        source.split(Regex("(?<=[.!\u061f\u061b])\\s+")).forEach { sentence ->
            var remaining = sentence.trim()
            while (remaining.length > MAX_CHARS) {
                // Searches backward from index 240 for a space; with none past index 0, a
                // 300-character word is cut hard into 240 and 60.
                val split = remaining.lastIndexOf(' ', startIndex = MAX_CHARS).takeIf { it > 0 } ?: MAX_CHARS
                append(remaining.substring(0, split))
                remaining = remaining.substring(split).trim()
            }
            append(remaining)
        }
        // Flushes the last partial chunk.
        if (current.isNotEmpty()) chunks += current
        return chunks
    }
}
