/*
 * Pairs a loaded answer pack with its backing file and source.
 */
package com.torvalia.app.data

import java.io.File

data class InstalledLocalAnswerPack(
    val pack: LocalAnswerPack,
    val file: File,
    val source: LocalAnswerPackSource,
)
