/*
 * Lists the fixed learning-content categories. Each one carries a string id plus Persian (Fa) and
 * English (En) display titles.
 */
package com.torvalia.app.model

enum class NutritionLearningCategory(
  val id: String,
  val titleFa: String,
  val titleEn: String,
) {
  FOUNDATIONS(
    id = "foundations",
    titleFa = "مبانی",
    titleEn = "Foundations",
  ),
  PROTEIN(
    id = "protein",
    titleFa = "پروتئین",
    titleEn = "Protein",
  ),
  CARBOHYDRATES(
    id = "carbohydrates",
    titleFa = "کربوهیدرات",
    titleEn = "Carbohydrates",
  ),
  FATS(
    id = "fats",
    titleFa = "چربی‌ها",
    titleEn = "Fats",
  ),
  /**
   * This id uses a hyphen while the constant name uses an underscore, so id and name() differ
   * here.
   */
  AMINO_ACIDS(
    id = "amino-acids",
    titleFa = "اسیدهای آمینه",
    titleEn = "Amino acids",
  ),
}
