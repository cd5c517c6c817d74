/*
 * Holds each fixed piece of composable content for the workout planner screen as a lambda value
 * inside one object, so every slot reuses the same instance instead of building a new lambda on
 * each recomposition. The receiver type of each lambda decides which slot it fits: RowScope for
 * row content, ColumnScope for cards, LazyItemScope for lazy list items.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Compose Lambda Singleton references for WorkoutPlannerScreen.kt.
 */
internal object WorkoutPlannerScreenSingletons {
  internal val backLabel: @Composable RowScope.() -> Unit = {
    Text(text = "بازگشت")
  }

  internal val completeProfileLabel: @Composable RowScope.() -> Unit = {
    Text(text = "تکمیل پروفایل")
  }

  internal val buyCreditLabel: @Composable RowScope.() -> Unit = {
    Text(text = "تهیه اعتبار")
  }

  /**
   * The ColumnScope receiver matches Card's content parameter, which lets plannerLoadingCard pass
   * this value straight through.
   */
  internal val plannerLoadingContent: @Composable ColumnScope.() -> Unit = {
    Column(
      modifier = Modifier.padding(14.dp),
      verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
      Text(text = "برنامه\u200cریز در حال بررسی شرایط و سابقه\u0654 شماست…")
      // No progress value is given, so the indicator stays indeterminate.
      LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    }
  }

  internal val plannerLoadingCard: @Composable LazyItemScope.() -> Unit = {
    Card(content = plannerLoadingContent)
  }

  /**
   * These have no receiver, so they fit slots that take a plain composable lambda.
   */
  internal val plannerMessageLabel: @Composable () -> Unit = {
    Text(text = "پیام به برنامه\u200cریز")
  }

  internal val messagePlaceholder: @Composable () -> Unit = {
    Text(text = "مثلاً سه روز در هفته تمرین می\u200cکنم و تمرکز روی پشت می\u200cخواهم…")
  }

  internal val sendLabel: @Composable RowScope.() -> Unit = {
    Text(text = "ارسال")
  }

  internal val detailsLabel: @Composable RowScope.() -> Unit = {
    Text(text = "جزئیات")
  }

  internal val suggestAlternativeLabel: @Composable RowScope.() -> Unit = {
    Text(text = "پیشنهاد جایگزین")
  }

  internal val chooseFreePlanLabel: @Composable RowScope.() -> Unit = {
    Text(text = "انتخاب این برنامه رایگان")
  }
}
