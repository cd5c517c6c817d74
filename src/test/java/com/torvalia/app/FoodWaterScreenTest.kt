/*
 * Exercises the food and water screen through its visible controls and checks results in the view
 * model's food, water, plan and cart state. Small helpers open the screen, walk the manual plan
 * dialog to today's lunch, build a one-day manual plan and write a test picture. Tests needing a
 * saved plan install it through the view model inside onActivity before opening the screen. Smart
 * features are reached only after creditAccount, and one test follows where the links lead without
 * a profile or credit.
 */
package com.torvalia.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.speech.RecognizerIntent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import com.torvalia.app.domain.AiFoodWaterAdviceState
import com.torvalia.app.domain.LabReportExtractionState
import com.torvalia.app.domain.FreeFoodPlans
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.FitnessGoal
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.FoodPlanDay
import com.torvalia.app.model.FoodPlanSource
import com.torvalia.app.model.FoodPlanStyle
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
import java.io.File

/** The food and water screen of MainActivity, reached from the More menu. */
@RunWith(RobolectricTestRunner::class)
class FoodWaterScreenTest : AppOnPhoneTest() {
    /**
     * Tests that start from the More menu go through here, so a wrong landing screen fails at once
     * rather than at a later missing label.
     */
    private fun openFoodWater(): GymViewModel =
        openFromMore("غذا و آب").also { assertEquals(AppScreen.FOOD_WATER, it.uiState.value.screen) }

    /**
     * Leaves the manual plan dialog open with chicken breast picked for today's lunch, so each
     * caller sets the portion and presses the record and save buttons itself.
     */
    private fun pickChickenBreastForTodaysLunchInTheManualPlan(): GymViewModel =
        openFoodWater().also {
            tap("برنامه غذایی دستی")
            tapExactly(today.shortTitle)
            tapExactly("ناهار")
            assertTrue(screen.type("جست‌وجوی غذای محلی", "chicken"))
            tap("سینه مرغ")
        }

    /** A picture file, its top-left quarter black (printed) and the rest white. */
    private fun picture(name: String): Uri {
        lateinit var uri: Uri
        scenario.onActivity { activity ->
            val file = File(activity.cacheDir, name)
            val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply {
                eraseColor(Color.WHITE)
                // Pixels 0 to 19 on both axes are painted black, which is 400 of the 1,600 pixels,
                // a quarter of the image.
                for (x in 0 until 20) for (y in 0 until 20) setPixel(x, y, Color.BLACK)
            }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            uri = Uri.fromFile(file)
        }
        return uri
    }

    /**
     * Maps today's java.time weekday to the app's day by its lowercased enum name, for example
     * MONDAY to "monday"; the !! fails the test if WorkoutDay.fromId knows no such id.
     */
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

        // The amount field is still empty here, so this press checks the empty case. The press
        // after typing -100 checks a negative amount, and both must show the same refusal.
        tap("ثبت تخم‌مرغ کامل")
        see(refused)
        assertTrue(screen.type("مقدار (گرم)", "-100"))
        tap("ثبت تخم‌مرغ کامل")
        see(refused)
        assertTrue(viewModel.uiState.value.foodWaterLog.foodEntries.isEmpty())

        assertTrue(screen.type("مقدار (گرم)", "100"))
        tap("ثبت تخم‌مرغ کامل")

        // At exactly 100 g the entry carries the whole egg's catalogue values unscaled. No meal
        // slot was chosen, and the entry is filed under breakfast.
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
    fun aCustomStewIsCreatedLoggedAndDeletedAndFourGlassesOfWaterMakeOneLitreLessOneDeleted() {
        val viewModel = openFoodWater()
        assertTrue(screen.type("نام غذای سفارشی", "stew"))
        assertTrue(screen.type("کالری", "350"))
        tap("ذخیره غذای سفارشی")
        assertEquals("stew", viewModel.uiState.value.foodWaterLog.customFoods.single().name)
        tap("ثبت stew")
        assertEquals(350, viewModel.uiState.value.foodWaterLog.foodEntries.single().caloriesKcal)

        // Each press with the field untouched adds one 250 ml glass, so four give 1,000 ml. A
        // typed -250 is refused and the total stays at 1,000, and deleting one glass leaves 750.
        repeat(4) { tap("افزودن آب") }
        see("آب 1000 میلی‌لیتر")
        assertTrue(screen.type("آب (میلی‌لیتر)", "-250"))
        tap("افزودن آب")
        assertEquals(1000, viewModel.uiState.value.foodWaterLog.waterEntries.sumOf { it.milliliters })
        tap("حذف آب")
        see("آب 750 میلی‌لیتر")
        tap("حذف stew")
        assertTrue(viewModel.uiState.value.foodWaterLog.customFoods.isEmpty())
    }

    @Test
    fun todaysPlannedLunchIsTickedAsEaten() {
        val viewModel = registerInEnglish()
        scenario.onActivity {
            viewModel.saveManualFoodPlan(planWithTodaysLunch())
            viewModel.openFoodWater()
        }
        // The plan was saved through the view model rather than the dialog; tapping today's lunch
        // row records a completion keyed by the meal's id, lunch1.
        tap("ناهار: Rice bowl")
        assertEquals(listOf("lunch1"), viewModel.uiState.value.foodWaterLog.mealCompletions.map { it.planId })
    }

    @Test
    fun theManualPlanIsBuiltInItsDialogAndGivesTodaysMeal() {
        val viewModel = pickChickenBreastForTodaysLunchInTheManualPlan()
        // Recording the meal adds it to today, and saving stores a plan marked manual whose
        // shopping list is built from the chosen catalogue food.
        tap("ثبت وعده")
        tap("ذخیره برنامه")

        val plan = viewModel.uiState.value.weeklyFoodPlan!!
        assertEquals(FoodPlanSource.MANUAL, plan.source)
        assertEquals(listOf("chicken_breast"), plan.shoppingList.map { it.foodId })
        see("ناهار: سینه مرغ")
    }

    @Test
    fun aCatalogMealWithOtherGramsGetsTheNutritionOfThoseGrams() {
        val viewModel = pickChickenBreastForTodaysLunchInTheManualPlan()
        // The screen behind the dialog has fields whose labels hold "گرم" too.
        compose.onNode(hasSetTextAction() and hasText("گرم")).performTextReplacement("200")
        tap("ثبت وعده")
        tap("ذخیره برنامه")

        // Chicken breast has 165 kcal and 31 g protein in 100 g.
        val meal = viewModel.uiState.value.weeklyFoodPlan!!.days.flatMap { it.meals }.single()
        assertEquals(200.0, meal.portionGrams!!, 0.0)
        // The 200 g typed into the dialog doubles the per-100 g values: 165 × 2 = 330 kcal and 31
        // × 2 = 62 g protein.
        assertEquals(330, meal.caloriesKcal)
        assertEquals(62.0, meal.proteinGrams!!, 0.01)
    }

    @Test
    fun oneShoppingItemAndThenTheListGoToTheCartWhereAnItemIsTickedAndRemovedAndTheCartCleared() {
        val viewModel = registerInEnglish()
        scenario.onActivity {
            viewModel.saveManualFoodPlan(planWithTodaysLunch())
            viewModel.openFoodWater()
        }
        // The apple added alone comes first. Adding the whole list afterwards yields oats then
        // apple with apple held once, so the cart follows the list's order and keeps one row per
        // food.
        tap("افزودن سیب به سبد")
        assertEquals(listOf("apple"), viewModel.uiState.value.shoppingCart.items.map { it.item.foodId })
        tap("افزودن فهرست خرید به سبد")
        assertEquals(listOf("oats", "apple"), viewModel.uiState.value.shoppingCart.items.map { it.item.foodId })

        // The row label joins the item's Persian name with the three estimated portions set in
        // planWithTodaysLunch; tapping it marks the apple purchased.
        tap("سیب · 3 سهم")
        assertTrue(viewModel.uiState.value.shoppingCart.items.single { it.item.foodId == "apple" }.isPurchased)
        tap("حذف از سبد")
        // Only the apple is left, so the removal hit the oats row, the first in the cart, while
        // the ticked apple stays until the cart is emptied.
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
        // Local plan generation completes later, so the UI is settled in a loop until a preview
        // exists; the loop has no bound of its own.
        while (viewModel.uiState.value.firstRunFoodChoice.localPreview == null) screen.settle()
        scenario.onActivity {
            viewModel.confirmFirstRunLocalFoodPlan()
            // Adding leg press to the Monday training day changes the program the confirmed food
            // plan was built from, so the plan is out of step when the food screen opens.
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
        // The card position is kept in settings: next moves it from 0 to 1, restart sets it back
        // to 0, and the shown title follows each change.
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

    @Test
    fun aMealPlannedByHandIsAddedAndDeleted() {
        val viewModel = openFoodWater()
        assertTrue(screen.type("نام وعده", "Lentil soup"))
        tap("افزودن وعده به برنامه صبحانه")
        see("صبحانه: Lentil soup · یک سهم")
        tap("حذف وعده")
        assertTrue(viewModel.uiState.value.foodWaterLog.plannedMeals.isEmpty())
    }

    @Test
    fun aSupplementIsAddedFromItsPresetTickedAndDeleted() {
        val viewModel = openFoodWater()
        // The preset supplies the amount and time that make up the row label tapped next. Ticking
        // that row records a completion whose planId is the new supplement's id.
        tap("افزودن کراتین")
        tap("کراتین · 5 گرم · 17:00")
        val log = viewModel.uiState.value.foodWaterLog
        assertEquals(listOf(log.plannedSupplements.single().id), log.supplementCompletions.map { it.planId })
        tap("حذف مکمل")
        assertTrue(viewModel.uiState.value.foodWaterLog.plannedSupplements.isEmpty())
    }

    @Test
    fun aMealSpokenWithAPhotoIsEstimatedAndItsItemsSaved() {
        val viewModel = openFoodWater()
        creditAccount(viewModel)
        tapExactly("Smart meal estimate")
        installSpeechRecogniser()
        tapExactly("Speak")
        // The recognition result holds one phrase, which becomes the meal description sent along
        // with the one picked photo.
        answer(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("2 eggs and rice")))
        tap("Add photo")
        answer(Intent.ACTION_GET_CONTENT, Intent().setData(picture("meal.png")))
        see("Add photo (1/3)")
        tapExactly("Estimate")
        see("Egg · 2 × 1 large · 144 kcal")
        tapExactly("Save")

        // Saving stores each estimated item as its own food entry, so the entry names are compared
        // as a set without regard to order.
        assertEquals(setOf("Rice", "Egg"), viewModel.uiState.value.foodWaterLog.foodEntries.map { it.name }.toSet())
        see("349 کیلوکالری")
    }

    @Test
    fun foodAndWaterAdviceFollowsTodaysWaterAndIsCleared() {
        val viewModel = openFoodWater()
        creditAccount(viewModel)
        tap("افزودن آب")
        tap("دریافت راهنما")
        // One glass is logged before the request, so the expected advice text depends on today's
        // logged water.
        see("Drink 2250 ml more today.")
        tap("پاک کردن راهنما")
        assertEquals(AiFoodWaterAdviceState.Idle, viewModel.uiState.value.aiFoodWaterAdvice)
    }

    @Test
    fun withoutAProfileOrCreditTheAdviceLinksOpenTheProfileAndTheShopAndTheRequestTheShop() {
        // With neither a profile nor credit, the profile link opens the fitness profile and the
        // credit link opens the shop. The advice request itself also lands on the shop. The food
        // screen is reopened through the view model between checks.
        val viewModel = openFoodWater()
        tap("تکمیل پروفایل")
        assertEquals(AppScreen.FITNESS_PROFILE, viewModel.uiState.value.screen)
        scenario.onActivity { viewModel.openFoodWater() }
        tap("تهیه اعتبار")
        assertEquals(AppScreen.SHOP, viewModel.uiState.value.screen)
        scenario.onActivity { viewModel.openFoodWater() }
        tap("دریافت راهنما")
        assertEquals(AppScreen.SHOP, viewModel.uiState.value.screen)
    }

    @Test
    fun aLabReportPhotoIsReadClearedThenReadAgainSavedAndDeleted() {
        val viewModel = openFoodWater()
        creditAccount(viewModel)
        val report = picture("report.png")
        // A local helper so the same pick, send and wait runs twice. The picker answered is the
        // document opener, and both the page count and the coverage text are awaited before it
        // returns.
        fun read() {
            tap("انتخاب عکس یا PDF آزمایش")
            answer(Intent.ACTION_OPEN_DOCUMENT, Intent().setData(report))
            see("1 صفحه برای خواندن هوشمند آماده است.")
            tapExactly("ارسال")
            see("Page 1 print coverage: ")
        }
        read()
        tap("پاک کردن نتایج")
        assertEquals(LabReportExtractionState.Idle, viewModel.uiState.value.labReportExtraction)
        read()
        tap("ذخیره نتایج آزمایش")
        // The picture with one black quarter is read for print coverage, and the single saved lab
        // result carries a percent unit.
        assertEquals(listOf("%"), viewModel.uiState.value.foodWaterLog.labResults.map { it.unit })
        tap("حذف نتیجه")
        assertTrue(viewModel.uiState.value.foodWaterLog.labResults.isEmpty())
    }

    @Test
    fun theBudgetFoodStyleBuildsItsPlanFromBudgetFoods() {
        val viewModel = registerInEnglish()
        // The first-run manual profile leads to the plan styles. Choosing budget and confirming
        // saves a plan whose metadata names that style and whose shopping list is exactly these
        // nine foods.
        walkManualProfileToTheFoodPlans()
        tap(FoodPlanStyle.BUDGET.title)
        tap("تأیید و ذخیره برنامه")

        val plan = viewModel.uiState.value.weeklyFoodPlan!!
        assertEquals(FoodPlanStyle.BUDGET, plan.generationMetadata?.style)
        assertEquals(
            setOf("egg_whole", "whole_wheat_bread", "tomato", "lentils_cooked", "brown_rice_cooked", "potato_boiled", "mixed_vegetables", "egg_white", "banana"),
            plan.shoppingList.map { it.foodId }.toSet(),
        )
    }
}
