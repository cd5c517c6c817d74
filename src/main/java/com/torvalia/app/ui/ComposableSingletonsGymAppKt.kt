/*
 * Holds ready-made composable lambdas that GymApp screens pass as slot content: button labels,
 * dialog titles and messages, and lazy-list items for the progress timeline, empty states and a
 * suggestions hint. Each property is a val in a Kotlin object, so each lambda is built once, when
 * the object is first accessed, and the same instance goes to every caller. The receiver type
 * decides where a lambda fits. RowScope lambdas go in a Button-style content slot, LazyItemScope
 * lambdas go inside a lazy list's item block, and lambdas with no receiver go in plain slots. Only
 * suggestionsHintCard calls another member of the object.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Reusable text content for the buttons and dialogs of GymApp.kt.
// Composable lambda singletons for the GymApp screens: progress-timeline and empty-state cards,
// the suggestion hint surface, and button and text-button labels.
// Text here is the app's Farsi-aware Text from FarsiText.kt.
internal object ComposableSingletonsGymAppKt {
    /**
     * This label passes only the string, so its font size and weight come from the text style of
     * the enclosing button.
     */
    val finishAndSaveSetButtonContent: @Composable RowScope.() -> Unit = {
        Text("\u067e\u0627\u06cc\u0627\u0646 \u0648 \u062b\u0628\u062a \u0633\u062a")
    }

    val manualRepButtonContent: @Composable RowScope.() -> Unit = {
        Text("+\u06f1 \u062a\u06a9\u0631\u0627\u0631 \u062f\u0633\u062a\u06cc")
    }

    /**
     * This is the only label here with an explicit fontSize, so 15.sp and Bold override the
     * button's default text style for this call alone.
     */
    val continueWorkoutButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            "\u0627\u062f\u0627\u0645\u0647 \u062a\u0645\u0631\u06cc\u0646",
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }

    val closeButtonContent: @Composable RowScope.() -> Unit = {
        Text("\u0628\u0633\u062a\u0646")
    }

    val reviewSetButtonContent: @Composable RowScope.() -> Unit = {
        Text("\u0628\u0631\u0631\u0633\u06cc \u0627\u06cc\u0646 \u0633\u062a")
    }

    val saveForLaterButtonContent: @Composable RowScope.() -> Unit = {
        Text("\u0630\u062e\u06cc\u0631\u0647 \u0628\u0631\u0627\u06cc \u0628\u0639\u062f")
    }

    val notNowButtonContent: @Composable RowScope.() -> Unit = {
        Text("\u0641\u0639\u0644\u0627\u064b \u0646\u0647")
    }

    /**
     * It has no RowScope receiver, so it fits a slot that takes a plain composable and cannot go
     * where RowScope content is required.
     */
    val setVideoReadyTitle: @Composable () -> Unit = {
        Text("\u0648\u06cc\u062f\u0626\u0648\u06cc \u0633\u062a \u0622\u0645\u0627\u062f\u0647 \u0627\u0633\u062a")
    }

    val stopAndSaveButtonContent: @Composable RowScope.() -> Unit = {
        Text("Stop and save")
    }

    val keepWorkingButtonContent: @Composable RowScope.() -> Unit = {
        Text("Keep working")
    }

    val stopWorkoutTitle: @Composable () -> Unit = {
        Text("Stop workout?")
    }

    /**
     * The message says saved sets stay in local History and the unfinished set is not counted, so
     * any change to how History stores sets must keep this wording true.
     */
    val stopWorkoutMessage: @Composable () -> Unit = {
        Text("Your saved sets will stay in local History. The current unfinished set will not be counted.")
    }

    /**
     * Bold is set here, on recordSetButtonContent, and on the resume and start-today labels and
     * their copies; every other label keeps the button's default weight.
     */
    val enableCameraButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            "\u0641\u0639\u0627\u0644\u200c\u06a9\u0631\u062f\u0646 \u062f\u0648\u0631\u0628\u06cc\u0646",
            fontWeight = FontWeight.Bold
        )
    }

    val recordSetButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            "\u062b\u0628\u062a \u0633\u062a",
            fontWeight = FontWeight.Bold
        )
    }

    val modelButtonContent: @Composable RowScope.() -> Unit = {
        Text("\u0645\u062f\u0644")
    }

    val doneButtonContent: @Composable RowScope.() -> Unit = {
        Text("\u0627\u0646\u062c\u0627\u0645 \u0634\u062f")
    }

  /**
   * Its LazyItemScope receiver lets it be passed straight to item(content = ...) in a LazyColumn,
   * but it cannot be used outside a lazy list.
   */
  val progressTimelineHeader: @Composable LazyItemScope.() -> Unit = { SectionLabel("PROGRESS TIMELINE","Workouts, PRs, body check-ins, and consistency") }

  /**
   * The two empty cards cover different cases. This one shows when there are no saved strength
   * records at all. noExternalLoadCard shows when records exist but none has a positive external
   * load in kg, which load PRs and estimated strength need.
   */
  val noStrengthRecordsCard: @Composable LazyItemScope.() -> Unit = { ProgressEmptyCard("No strength records yet","Save a set in History first. Add an external load to unlock load PRs and estimated strength trends.") }

  val noExternalLoadCard: @Composable LazyItemScope.() -> Unit = { ProgressEmptyCard("No external-load data yet","Bodyweight sets stay in History, but add a positive external load in kg to calculate weight PRs and estimated strength.") }

  /**
   * The 18.dp padding sits on the Text itself, and the onSurfaceVariant colour pairs with the
   * surfaceVariant background of suggestionsHintCard. Removing this padding would leave the text
   * flush against the card edge.
   */
  val suggestionsHintText: @Composable () -> Unit = { Text("پیشنهادها فقط راهنما هستند و برنامه شما را خودکار تغییر نمی\u200cدهند. برای مقایسه، حرکت، تجهیزات و روش ثبت را یکسان نگه دارید.", modifier = Modifier.padding(18.dp), color = MaterialTheme.colorScheme.onSurfaceVariant) }

  /**
   * The card adds no inner padding because suggestionsHintText carries its own 18.dp. The 0.55 alpha lets
   * whatever sits behind the card show through.
   */
  val suggestionsHintCard: @Composable LazyItemScope.() -> Unit = {
      Surface(modifier = Modifier.fillMaxWidth(),
    shape = RoundedCornerShape(20.dp),
    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = .55f)) { suggestionsHintText() }
  }

  val openFoodWaterButtonContent: @Composable RowScope.() -> Unit = { Text("باز کردن غذا و آب") }

  /**
   * This is a separate lambda instance from closeButtonContent, so either one can be edited
   * without changing the other.
   */
  val otherCloseButtonContent: @Composable RowScope.() -> Unit = { Text("بستن") }

  val buildWeeklyReviewButtonContent: @Composable RowScope.() -> Unit = { Text("ساخت مرور") }

  val resumeWorkoutButtonContent: @Composable RowScope.() -> Unit = { Text("ادامه تمرین ناتمام", fontWeight = FontWeight.Bold) }

  val startTodayWorkoutButtonContent: @Composable RowScope.() -> Unit = { Text("شروع تمرین امروز", fontWeight = FontWeight.Bold) }

  val instructionDetailsButtonContent: @Composable RowScope.() -> Unit = { Text("جزئیات آموزش") }

  /**
   * This is the same label as instructionDetailsButtonContent but a separate instance, so editing one leaves the other
   * unchanged. The same holds for otherResumeWorkoutButtonContent and otherStartTodayWorkoutButtonContent against resumeWorkoutButtonContent and startTodayWorkoutButtonContent.
   */
  val otherInstructionDetailsButtonContent: @Composable RowScope.() -> Unit = { Text("جزئیات آموزش") }

  val otherResumeWorkoutButtonContent: @Composable RowScope.() -> Unit = { Text("ادامه تمرین ناتمام", fontWeight = FontWeight.Bold) }

  val otherStartTodayWorkoutButtonContent: @Composable RowScope.() -> Unit = { Text("شروع تمرین امروز", fontWeight = FontWeight.Bold) }
}
