/*
 * One article section with Fa and En title and body text, and bullet lists that default to empty.
 */
package com.torvalia.app.model

data class NutritionLearningSection(
  val titleFa: String,
  val titleEn: String,
  val bodyFa: String,
  val bodyEn: String,
  val bulletsFa: List<String> = emptyList(),
  val bulletsEn: List<String> = emptyList(),
)
