/*
 * One bilingual learning article: its category, Fa/En titles and subtitles, its sections, and
 * keywords that default to empty.
 */
package com.torvalia.app.model

data class NutritionLearningEntry(
  val id: String,
  val category: NutritionLearningCategory,
  val titleFa: String,
  val titleEn: String,
  val subtitleFa: String,
  val subtitleEn: String,
  val sections: List<NutritionLearningSection>,
  val keywords: List<String> = emptyList(),
)
