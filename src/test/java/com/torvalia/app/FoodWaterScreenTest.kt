package com.torvalia.app

import com.torvalia.app.domain.FreeFoodPlans
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.FitnessGoal
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.FoodPlanDay
import com.torvalia.app.model.FoodPlanSource
import com.torvalia.app.model.FoodShoppingListItem
import com.torvalia.app.model.MealTimeSlot
import com.torvalia.app.model.NutritionLearningCatalog
import com.torvalia.app.model.PlannedMeal
import com.torvalia.app.model.TrainingExperience
import com.torvalia.app.model.WeeklyFoodPlan
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.ui.AppScreen
import com.torvalia.app.ui.GymViewModel
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The food and water screen of MainActivity, reached from the More menu. */
@RunWith(RobolectricTestRunner::class)
class FoodWaterScreenTest : AppOnPhoneTest() {
    private fun openFoodWater(): GymViewModel =
        openFromMore("غذا و آب").also { assertEquals(AppScreen.FOOD_WATER, it.uiState.value.screen) }

    private val today: WorkoutDay get() = WorkoutDay.fromId(LocalDate.now().dayOfWeek.name.lowercase())!!

    /** A manual plan whose today has one lunch, with a shopping list of two foods. */
    private fun planWithTodaysLunch() = WeeklyFoodPlan(
        title = "Plan",
        description = "Test plan",
        source = FoodPlanSource.MANUAL,
        days = listOf(FoodPlanDay(today.stableId, today.title, listOf(PlannedMeal(id = "lunch1", slot = MealTimeSlot.LUNCH, name = "Rice bowl", portion = "1 bowl")))),
        shoppingList = listOf(
            FoodShoppingListItem("oats", "Oats", "جو دوسر", "grain", 300.0, 40.0, estimatedPortions = 8),
            FoodShoppingListItem("apple", "Apple", "سیب", "fruit", 540.0, 180.0, estimatedPortions = 3),
        ),
    )

    @Test
    fun twoEggsFromTheCatalogueAreLoggedForBreakfastAndAnEmptyOrNegativeAmountIsRefused() {
        val viewModel = openFoodWater()
        assertTrue(screen.type("جست‌وجوی غذا", "egg"))
        see("سفیده تخم‌مرغ")
        val refused = "مقدار تخم‌مرغ کامل باید بین ۱ گرم و ۱۰ کیلوگرم باشد."

        tap("ثبت تخم‌مرغ کامل")
        see(refused)
        assertTrue(screen.type("مقدار (گرم)", "-100"))
        tap("ثبت تخم‌مرغ کامل")
        see(refused)
        assertTrue(viewModel.uiState.value.foodWaterLog.foodEntries.isEmpty())

        assertTrue(screen.type("مقدار (گرم)", "100"))
        tap("ثبت تخم‌مرغ کامل")

        val entry = viewModel.uiState.value.foodWaterLog.foodEntries.single()
        assertEquals(143, entry.caloriesKcal)
        assertEquals(12.6, entry.proteinGrams, 0.01)
        assertEquals(9.5, entry.fatGrams, 0.01)
        assertEquals(MealTimeSlot.BREAKFAST, entry.mealSlot)
        assertEquals("egg_whole", entry.catalogFoodId)
        see("143 کیلوکالری")
        see("پروتئین 12.6 گرم")
    }

    @Test
    fun aCustomStewIsCreatedAndLoggedAndFourGlassesOfWaterMakeOneLitre() {
        val viewModel = openFoodWater()
        assertTrue(screen.type("نام غذای سفارشی", "stew"))
        assertTrue(screen.type("کالری", "350"))
        tap("ذخیره غذای سفارشی")
        assertEquals("stew", viewModel.uiState.value.foodWaterLog.customFoods.single().name)
        tap("ثبت stew")
        assertEquals(350, viewModel.uiState.value.foodWaterLog.foodEntries.single().caloriesKcal)

        repeat(4) { tap("افزودن آب") }
        see("آب 1000 میلی‌لیتر")
        assertTrue(screen.type("آب (میلی‌لیتر)", "-250"))
        tap("افزودن آب")
        assertEquals(1000, viewModel.uiState.value.foodWaterLog.waterEntries.sumOf { it.milliliters })
    }

    @Test
    fun todaysPlannedLunchIsTickedAsEaten() {
        val viewModel = registerInEnglish()
        scenario.onActivity {
            viewModel.saveManualFoodPlan(planWithTodaysLunch())
            viewModel.openFoodWater()
        }
        tap("ناهار: Rice bowl")
        assertEquals(listOf("lunch1"), viewModel.uiState.value.foodWaterLog.mealCompletions.map { it.planId })
    }

    @Test
    fun theManualPlanIsBuiltInItsDialogAndGivesTodaysMeal() {
        val viewModel = openFoodWater()
        tap("برنامه غذایی دستی")
        tapExactly(today.shortTitle)
        tapExactly("ناهار")
        assertTrue(screen.type("جست‌وجوی غذای محلی", "chicken"))
        tap("سینه مرغ")
        tap("ثبت وعده")
        tap("ذخیره برنامه")

        val plan = viewModel.uiState.value.weeklyFoodPlan!!
        assertEquals(FoodPlanSource.MANUAL, plan.source)
        assertEquals(listOf("chicken_breast"), plan.shoppingList.map { it.foodId })
        see("ناهار: سینه مرغ")
    }

    @Test
    fun theShoppingListGoesToTheCartWhereAnItemIsTickedAndRemovedAndTheCartCleared() {
        val viewModel = registerInEnglish()
        scenario.onActivity {
            viewModel.saveManualFoodPlan(planWithTodaysLunch())
            viewModel.openFoodWater()
        }
        tap("افزودن فهرست خرید به سبد")
        assertEquals(listOf("oats", "apple"), viewModel.uiState.value.shoppingCart.items.map { it.item.foodId })

        tap("سیب · 3 سهم")
        assertTrue(viewModel.uiState.value.shoppingCart.items.single { it.item.foodId == "apple" }.isPurchased)
        tap("حذف از سبد")
        assertEquals(listOf("apple"), viewModel.uiState.value.shoppingCart.items.map { it.item.foodId })
        tap("خالی کردن سبد")
        assertTrue(viewModel.uiState.value.shoppingCart.items.isEmpty())
    }

    @Test
    fun aPlanLeftStaleByANewProgramIsRebuiltAndReplacedOnConfirmation() {
        val viewModel = registerInEnglish()
        scenario.onActivity {
            viewModel.openManualProfileFallback()
            viewModel.saveManualProfileFallback(
                FitnessProfile(FitnessGoal.entries.first(), TrainingExperience.entries.first(), trainingDays = setOf(WorkoutDay.MONDAY), equipment = emptySet())
            )
            viewModel.chooseFirstRunFreeFoodStyle(FreeFoodPlans.all.first().style.stableId)
            viewModel.generateFirstRunLocalFoodPlan()
        }
        while (viewModel.uiState.value.firstRunFoodChoice.localPreview == null) screen.settle()
        scenario.onActivity {
            viewModel.confirmFirstRunLocalFoodPlan()
            viewModel.addExercise(WorkoutDay.MONDAY, ExerciseType.LEG_PRESS)
            viewModel.openFoodWater()
        }

        tap("بازسازی برنامه غذایی")
        tap("جایگزینی با برنامه جدید")

        assertFalse(viewModel.uiState.value.isWeeklyFoodPlanStale)
        assertFalse(screen.shows("برنامه غذایی با برنامه تمرینی فعلی هماهنگ نیست."))
    }

    @Test
    fun theNutritionLearningCardsAdvanceAndRestart() {
        val viewModel = openFoodWater()
        val cards = NutritionLearningCatalog.entries
        see(cards[0].titleFa)
        tapExactly("کارت بعدی")
        see(cards[1].titleFa)
        assertFalse(screen.shows(cards[0].titleFa))
        assertEquals(1, viewModel.uiState.value.settings.foodLearningPosition)

        tapExactly("از اول")
        see(cards[0].titleFa)
        assertEquals(0, viewModel.uiState.value.settings.foodLearningPosition)
    }
}
