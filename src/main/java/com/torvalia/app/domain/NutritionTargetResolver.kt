/*
 * Turns a user's confirmed nutrition targets and fitness profile into one daily target for a given
 * workout day type, together with where the numbers came from and whether a professional should
 * review them. resolve is the only entry point: it first scans the profile's limitation text for
 * health markers, then checks confirmed values against fixed ranges, and only then builds an
 * estimate from the profile or from fixed defaults. ConfirmedValues reduces the confirmed targets
 * to single numbers and fills any missing field from the estimate. Estimates are scaled by
 * per-day-type multipliers and optional style rules, then clamped to fixed ranges and rounded to
 * tenths or whole units.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.DailyNutritionTarget
import com.torvalia.app.model.FitnessGoal
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.FoodPlanStyleRules
import com.torvalia.app.model.NutritionTargets
import com.torvalia.app.model.ProfileGender
import com.torvalia.app.model.WorkoutDayType
import java.util.Locale
import kotlin.math.roundToInt

object NutritionTargetResolver {
    /**
     * Returns a null target only on the two review paths; every other path yields a non-null
     * target.
     */
    fun resolve(
        confirmedTargets: NutritionTargets?,
        profile: FitnessProfile?,
        dayType: WorkoutDayType,
        styleRules: FoodPlanStyleRules? = null
    ): NutritionTargetResolution {
        val medicalReview = hasMedicalReviewMarker(profile?.optionalLimitations)
        // Runs before the health check, so a non-null confirmedTargets whose fields and bounds are
        // all null throws from confirmedValues even when a marker would have matched.
        val confirmed = confirmedTargets?.let(::confirmedValues)
        // With a marker, estimates are never used: the target is the confirmed values only when
        // all four core values are present and inside the hasInvalidValue ranges, otherwise it is
        // null, and review is flagged either way.
        if (medicalReview) {
            val confirmedDailyTarget = confirmed
                ?.takeIf(ConfirmedValues::hasAllCoreValues)
                ?.toDailyTarget(dayType)
            return NutritionTargetResolution(
                target = confirmedDailyTarget,
                source = if (confirmedDailyTarget != null) {
                    NutritionTargetResolutionSource.CONFIRMED_USER_TARGETS
                } else {
                    NutritionTargetResolutionSource.PROFESSIONAL_REVIEW_REQUIRED
                },
                requiresProfessionalReview = true,
                reviewWarning = REVIEW_WARNING
            )
        }
        // Reached only without a marker; one out-of-range confirmed field rejects the whole set,
        // even if the others are fine, instead of being replaced by the estimate.
        if (confirmed?.hasInvalidValue == true) {
            return NutritionTargetResolution(
                target = null,
                source = NutritionTargetResolutionSource.PROFESSIONAL_REVIEW_REQUIRED,
                requiresProfessionalReview = true,
                reviewWarning = INVALID_CONFIRMED_WARNING
            )
        }
        // The estimate is built even when confirmed values exist, because mergeWith takes any
        // missing field from it.
        val estimate = if (profile != null && hasCompleteWellnessInputs(profile)) {
            generalWellnessEstimate(profile, dayType, styleRules)
        } else {
            broadPlanningMidpoint(dayType, styleRules)
        }
        // Order matters: confirmed values, even a single field, report CONFIRMED_USER_TARGETS
        // ahead of a profile estimate.
        val source = when {
            confirmed != null -> NutritionTargetResolutionSource.CONFIRMED_USER_TARGETS
            hasCompleteWellnessInputs(profile) -> NutritionTargetResolutionSource.PROFILE_WELLNESS_ESTIMATE
            else -> NutritionTargetResolutionSource.SAFE_BROAD_RANGE
        }
        // isBroadRange is also true when confirmed values lack a core field, since that field then
        // comes from an estimate; missing water alone does not count.
        return NutritionTargetResolution(
            target = confirmed?.mergeWith(estimate, dayType) ?: estimate,
            source = source,
            isBroadRange = source == NutritionTargetResolutionSource.SAFE_BROAD_RANGE ||
                confirmed?.hasAllCoreValues == false
        )
    }

    // Normalizes Arabic letter variants to their Persian forms before matching markers.
    private fun hasMedicalReviewMarker(limitations: String?): Boolean {
        // Null or blank text means no marker; lowercasing with Locale.ROOT keeps the result
        // independent of the device locale.
        val text = limitations
            ?.takeIf(String::isNotBlank)
            ?.lowercase(Locale.ROOT)
            ?.replace('ي', 'ی')
            ?.replace('ك', 'ک')
            ?.replace('ۀ', 'ه')
            ?: return false
        val markers = listOf(
            "diabet", "blood sugar", "insulin", "kidney", "renal", "ckd", "dialysis",
            "pregnan", "medication", "medicine", "drug interaction", "liver disease",
            "heart disease", "cardiac", "therapeutic", "eating disorder",
            "دیابت", "قند خون", "انسولین", "کلیه", "نارسایی کلیه", "دیالیز",
            "باردار", "بارداری", "دارو", "تداخل", "کبد", "قلب", "درمانی", "اختلال خوردن"
        )
        // Matching is by plain substring with no word boundaries, so stems such as "diabet" or
        // "pregnan" catch longer forms, and a marker inside any other word also triggers review.
        return markers.any(text::contains)
    }

    private fun hasCompleteWellnessInputs(profile: FitnessProfile?): Boolean {
        // Gender, goal and training days are not required; an unset gender uses the middle offset
        // in generalWellnessEstimate.
        return profile?.weightKg != null && profile.heightCm != null && profile.ageYears != null
    }

    private fun generalWellnessEstimate(
        profile: FitnessProfile,
        dayType: WorkoutDayType,
        styleRules: FoodPlanStyleRules?
    ): DailyNutritionTarget {
        // The caller must have checked hasCompleteWellnessInputs; otherwise these throw
        // IllegalArgumentException.
        val weight = requireNotNull(profile.weightKg)
        val height = requireNotNull(profile.heightCm)
        val age = requireNotNull(profile.ageYears)
        // Mifflin-St Jeor; an unspecified gender uses the midpoint of the two offsets.
        val bmr = when (profile.gender) {
            ProfileGender.MALE -> 10.0 * weight + 6.25 * height - 5.0 * age + 5.0
            ProfileGender.FEMALE -> 10.0 * weight + 6.25 * height - 5.0 * age - 161.0
            ProfileGender.NON_BINARY,
            ProfileGender.PREFER_NOT_TO_SAY,
            null -> 10.0 * weight + 6.25 * height - 5.0 * age - 78.0
        }
        // Counts weekly training days: 0–1 gives 1.25, 2 gives 1.35, 3–4 gives 1.5, 5 or more
        // gives 1.65.
        val activityMultiplier = when {
            profile.trainingDays.size <= 1 -> 1.25
            profile.trainingDays.size == 2 -> 1.35
            profile.trainingDays.size <= 4 -> 1.5
            else -> 1.65
        }
        val goalCalorieMultiplier = when (profile.goal) {
            FitnessGoal.WEIGHT_LOSS -> 0.92
            FitnessGoal.MUSCLE_GAIN,
            FitnessGoal.WEIGHT_GAIN -> 1.08
            FitnessGoal.STRENGTH -> 1.03
            FitnessGoal.FITNESS,
            FitnessGoal.MOBILITY -> 1.0
        }
        // Example: male, 80 kg, 180 cm, 30 years gives BMR 800 + 1125 - 150 + 5 = 1780; with 3
        // training days (1.5), FITNESS (1.0) and NORMAL_TRAINING (1.0) this is 2670 kcal, inside
        // the 1200–4000 clamp.
        val calories = (bmr * activityMultiplier * goalCalorieMultiplier *
            dayCaloriesMultiplier(dayType)).roundToInt().coerceIn(1_200, 4_000)
        // Protein is grams per kg of body weight chosen by goal; in the example 1.2 × 80 = 96.0 g.
        val protein = roundedToTenth((goalProteinFactor(profile.goal) * weight *
            (styleRules ?: NEUTRAL_STYLE_RULES).proteinMultiplier * dayProteinMultiplier(dayType))
            .coerceIn(60.0, 220.0)
        )
        // Sets fat to 27% of calories at 9 kcal per gram: 2670 × 0.27 / 9 = 80.1 g in the example.
        val fat = roundedToTenth(
            ((calories * 0.27 / 9.0) * (styleRules?.fatMultiplier ?: 1.0))
                .coerceIn(40.0, 140.0)
        )
        // Carbohydrates fill the calories left after the already rounded protein (4 kcal/g) and
        // fat (9 kcal/g), so they must come after both: (2670 - 384 - 720.9) / 4 = 391.275,
        // rounded to 391.3. The first clamp bounds the remainder and the second bounds it after
        // the day and style multiplier, so the macros need not add up to the calories.
        val carbohydrates = roundedToTenth(
            (((calories - protein * 4.0 - fat * 9.0) / 4.0).coerceIn(80.0, 600.0) *
                dayCarbohydrateMultiplier(dayType, styleRules ?: NEUTRAL_STYLE_RULES))
                .coerceIn(80.0, 650.0)
        )
        // Allows 30 ml per kg, so 80 kg gives 2400 ml on a normal day.
        val water = (weight * 30.0 * dayWaterMultiplier(dayType)).roundToInt()
            .coerceIn(1_500, 4_000)
        return DailyNutritionTarget(
            dayType = dayType,
            caloriesKcal = calories,
            proteinGrams = protein,
            carbohydratesGrams = carbohydrates,
            fatGrams = fat,
            waterMilliliters = water
        )
    }

    /**
     * Used when the profile lacks weight, height or age: fixed defaults scaled by day type and
     * style rules, with narrower clamps than the profile estimate. On a REST day calories become
     * 2100 × 0.90 = 1890 and water 2000 × 0.95 = 1900.
     */
    private fun broadPlanningMidpoint(
        dayType: WorkoutDayType,
        styleRules: FoodPlanStyleRules?
    ): DailyNutritionTarget {
        val cultural = styleRules ?: NEUTRAL_STYLE_RULES
        return DailyNutritionTarget(
            dayType = dayType,
            caloriesKcal = (DEFAULT_CALORIES_KCAL * dayCaloriesMultiplier(dayType)).roundToInt()
                .coerceIn(1_600, 3_000),
            proteinGrams = roundedToTenth((DEFAULT_PROTEIN_GRAMS * cultural.proteinMultiplier *
                dayProteinMultiplier(dayType)).coerceIn(60.0, 180.0)),
            carbohydratesGrams = roundedToTenth(
                (DEFAULT_CARBOHYDRATES_GRAMS * dayCarbohydrateMultiplier(dayType, cultural)).coerceIn(100.0, 450.0)
            ),
            fatGrams = roundedToTenth((DEFAULT_FAT_GRAMS * cultural.fatMultiplier).coerceIn(45.0, 110.0)),
            waterMilliliters = (DEFAULT_WATER_MILLILITERS * dayWaterMultiplier(dayType)).roundToInt()
                .coerceIn(1_500, 3_500)
        )
    }

    private fun dayCaloriesMultiplier(dayType: WorkoutDayType): Double = when (dayType) {
        WorkoutDayType.REST -> 0.90
        WorkoutDayType.LIGHT_TRAINING -> 0.95
        WorkoutDayType.NORMAL_TRAINING -> 1.0
        WorkoutDayType.UPPER_BODY -> 1.0
        WorkoutDayType.LOWER_BODY -> 1.05
        WorkoutDayType.HIGH_VOLUME_TRAINING -> 1.10
    }

    private fun dayProteinMultiplier(dayType: WorkoutDayType): Double = when (dayType) {
        WorkoutDayType.HIGH_VOLUME_TRAINING,
        WorkoutDayType.LOWER_BODY -> 1.05
        WorkoutDayType.REST,
        WorkoutDayType.LIGHT_TRAINING,
        WorkoutDayType.NORMAL_TRAINING,
        WorkoutDayType.UPPER_BODY -> 1.0
    }

    /**
     * REST uses the style's rest-day factor and every other day type uses the training-day factor.
     */
    private fun dayCarbohydrateMultiplier(
        dayType: WorkoutDayType,
        styleRules: FoodPlanStyleRules
    ): Double = if (dayType == WorkoutDayType.REST) {
        styleRules.restDayCarbohydrateMultiplier
    } else styleRules.trainingDayCarbohydrateMultiplier

    private fun dayWaterMultiplier(dayType: WorkoutDayType): Double = when (dayType) {
        WorkoutDayType.HIGH_VOLUME_TRAINING,
        WorkoutDayType.LOWER_BODY -> 1.10
        WorkoutDayType.REST -> 0.95
        WorkoutDayType.LIGHT_TRAINING,
        WorkoutDayType.NORMAL_TRAINING,
        WorkoutDayType.UPPER_BODY -> 1.0
    }

    private fun goalProteinFactor(goal: FitnessGoal): Double = when (goal) {
        FitnessGoal.MUSCLE_GAIN,
        FitnessGoal.STRENGTH -> 1.6
        FitnessGoal.WEIGHT_LOSS -> 1.4
        FitnessGoal.WEIGHT_GAIN -> 1.3
        FitnessGoal.FITNESS,
        FitnessGoal.MOBILITY -> 1.2
    }

    // Falls back to the midpoint of a min/max range when no exact value is given.
    private fun confirmedValues(targets: NutritionTargets): ConfirmedValues {
        // A 1801–2200 calorie range gives 2000.5, which roundToInt turns into 2001; water ranges
        // round the same way.
        val values = ConfirmedValues(
            caloriesKcal = targets.caloriesKcal
                ?: midpoint(targets.caloriesMinKcal, targets.caloriesMaxKcal)?.roundToInt(),
            proteinGrams = targets.proteinGrams
                ?: midpoint(targets.proteinMinGrams, targets.proteinMaxGrams),
            carbohydratesGrams = targets.carbohydratesGrams
                ?: midpoint(targets.carbohydratesMinGrams, targets.carbohydratesMaxGrams),
            fatGrams = targets.fatGrams
                ?: midpoint(targets.fatMinGrams, targets.fatMaxGrams),
            waterMilliliters = targets.waterMilliliters
                ?: midpoint(targets.waterMinMilliliters, targets.waterMaxMilliliters)?.roundToInt()
        )
        // Throws IllegalStateException when the targets hold no exact value and no bound at all,
        // so an empty NutritionTargets is never treated as confirmed.
        check(
            values.caloriesKcal != null || values.proteinGrams != null ||
                values.carbohydratesGrams != null || values.fatGrams != null ||
                values.waterMilliliters != null
        ) { "NutritionTargets must contain at least one value" }
        return values
    }

    /**
     * With only one bound present, that bound is used as the value.
     */
    private fun midpoint(minimum: Int?, maximum: Int?): Double? = when {
        minimum != null && maximum != null -> (minimum + maximum) / 2.0
        minimum != null -> minimum.toDouble()
        maximum != null -> maximum.toDouble()
        else -> null
    }

    private fun midpoint(minimum: Double?, maximum: Double?): Double? = when {
        minimum != null && maximum != null -> (minimum + maximum) / 2.0
        else -> minimum ?: maximum
    }

    /**
     * Rounds at one decimal: 391.275 becomes 3912.75, then 3913, then 391.3.
     */
    private fun roundedToTenth(value: Double): Double = (value * 10.0).roundToInt() / 10.0

    /**
     * Holds one value per field from NutritionTargets; null means the user gave neither an exact
     * value nor a bound for that field.
     */
    private data class ConfirmedValues(
        val caloriesKcal: Int?,
        val proteinGrams: Double?,
        val carbohydratesGrams: Double?,
        val fatGrams: Double?,
        val waterMilliliters: Int?
    ) {
        /**
         * Water is not a core value, so it may stay null in a confirmed target.
         */
        val hasAllCoreValues: Boolean
            get() = caloriesKcal != null && proteinGrams != null && carbohydratesGrams != null &&
                fatGrams != null

        /**
         * Bounds are inclusive and only present fields are checked, so missing fields never count
         * as invalid.
         */
        val hasInvalidValue: Boolean
            get() {
                if (caloriesKcal != null && caloriesKcal !in 800..10_000) return true
                if (proteinGrams != null && proteinGrams !in 20.0..1_000.0) return true
                if (carbohydratesGrams != null && carbohydratesGrams !in 20.0..1_000.0) return true
                if (fatGrams != null && fatGrams !in 10.0..500.0) return true
                if (waterMilliliters != null && waterMilliliters !in 500..20_000) return true
                return false
            }

        /**
         * The non-null assertions rely on hasAllCoreValues being true here; water passes through
         * and may be null.
         */
        fun toDailyTarget(dayType: WorkoutDayType): DailyNutritionTarget? = if (hasAllCoreValues &&
            !hasInvalidValue
        ) {
            DailyNutritionTarget(
                dayType = dayType,
                caloriesKcal = caloriesKcal!!,
                proteinGrams = proteinGrams!!,
                carbohydratesGrams = carbohydratesGrams!!,
                fatGrams = fatGrams!!,
                waterMilliliters = waterMilliliters
            )
        } else null

        /**
         * Confirmed fields win one by one and are used as given, without day-type scaling; only
         * fields taken from the estimate reflect dayType. Example: with only protein 150
         * confirmed, protein is 150 and every other field comes from the estimate.
         */
        fun mergeWith(estimate: DailyNutritionTarget, dayType: WorkoutDayType) =
            DailyNutritionTarget(
                dayType = dayType,
                caloriesKcal = caloriesKcal ?: estimate.caloriesKcal,
                proteinGrams = proteinGrams ?: estimate.proteinGrams,
                carbohydratesGrams = carbohydratesGrams ?: estimate.carbohydratesGrams,
                fatGrams = fatGrams ?: estimate.fatGrams,
                waterMilliliters = waterMilliliters ?: estimate.waterMilliliters
            )
    }

    /**
     * Every multiplier is 1.0, so a missing styleRules leaves values unscaled.
     */
    private val NEUTRAL_STYLE_RULES = FoodPlanStyleRules(
        proteinMultiplier = 1.0,
        trainingDayCarbohydrateMultiplier = 1.0,
        restDayCarbohydrateMultiplier = 1.0,
        fatMultiplier = 1.0,
        preferredCategories = setOf("protein")
    )

    /**
     * These defaults are the base values for broadPlanningMidpoint before day and style scaling
     * and clamping.
     */
    private const val DEFAULT_CALORIES_KCAL = 2_100

    private const val DEFAULT_PROTEIN_GRAMS = 100.0

    private const val DEFAULT_CARBOHYDRATES_GRAMS = 250.0

    private const val DEFAULT_FAT_GRAMS = 70.0

    private const val DEFAULT_WATER_MILLILITERS = 2_000

    /**
     * Returned when a confirmed value falls outside the hasInvalidValue ranges and no health
     * marker matched.
     */
    private const val INVALID_CONFIRMED_WARNING =
        "هدف تغذیه‌ای ثبت‌شده خارج از محدوده امن برنامه‌ریزی است. قبل از ساخت برنامه آن را با متخصص بررسی کنید."

    /**
     * Returned with every resolution that found a health marker in the limitations text, whether
     * or not confirmed targets were usable.
     */
    private const val REVIEW_WARNING =
        "این اطلاعات ممکن است به دیابت، بیماری کلیه، بارداری، دارو یا هدف درمانی مربوط باشد. " +
            "برای تعیین هدف تغذیه‌ای با پزشک یا متخصص تغذیه بررسی کنید."
}
