/*
 * Holds a muscle's names in Persian, English and Latin. Init requires each list to be non-empty,
 * free of blanks and without repeats within that list. The first entry of each list serves as the
 * primary name, and the alternate getters return the rest.
 */
package com.torvalia.app.model

data class MuscleNameVariants(
    val persian: List<String>,
    val english: List<String>,
    val latin: List<String>,
) {
    init {
        require(persian.isNotEmpty() && persian.all { it.isNotBlank() })
        require(english.isNotEmpty() && english.all { it.isNotBlank() })
        require(latin.isNotEmpty() && latin.all { it.isNotBlank() })
        require(persian.size == persian.distinct().size)
        require(english.size == english.distinct().size)
        require(latin.size == latin.distinct().size)
    }

    /**
     * Persian comes first, then English, then Latin, and a string repeated across languages is
     * kept only at its first position.
     */
    val all: List<String>
        get() = (persian + english + latin).distinct()

    val alternatePersian: List<String>
        get() = persian.drop(1)

    /**
     * A single-entry list gives an empty result, and ["a", "b"] gives ["b"].
     */
    val alternateEnglish: List<String>
        get() = english.drop(1)

    val alternateLatin: List<String>
        get() = latin.drop(1)
}
