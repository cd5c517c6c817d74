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
  /**
   * Each label is held once in this object, so the same lambda instance is reused on every
   * recomposition.
   */
  internal val `lambda$1979634032`: @Composable RowScope.() -> Unit = {
    Text(text = "بازگشت")
  }

  internal val `lambda$-2044708813`: @Composable RowScope.() -> Unit = {
    Text(text = "تکمیل پروفایل")
  }

  internal val `lambda$239525697`: @Composable RowScope.() -> Unit = {
    Text(text = "تهیه اعتبار")
  }

  internal val `lambda$-1163326195`: @Composable ColumnScope.() -> Unit = {
    Column(
      modifier = Modifier.padding(14.dp),
      verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
      Text(text = "برنامه\u200cریز در حال بررسی شرایط و سابقه\u0654 شماست…")
      // No progress value is passed, so the bar runs indeterminate until this card is removed.
      LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    }
  }

  /**
   * Card's content slot takes a ColumnScope lambda, so this passes the shared column lambda rather
   * than building a new one.
   */
  internal val `lambda$-1485202149`: @Composable LazyItemScope.() -> Unit = {
    Card(content = `lambda$-1163326195`)
  }

  internal val `lambda$-1427642043`: @Composable () -> Unit = {
    Text(text = "پیام به برنامه\u200cریز")
  }

  internal val `lambda$-2141287836`: @Composable () -> Unit = {
    Text(text = "مثلاً سه روز در هفته تمرین می\u200cکنم و تمرکز روی پشت می\u200cخواهم…")
  }

  internal val `lambda$789923269`: @Composable RowScope.() -> Unit = {
    Text(text = "ارسال")
  }

  internal val `lambda$-926836811`: @Composable RowScope.() -> Unit = {
    Text(text = "جزئیات")
  }

  internal val `lambda$656924924`: @Composable RowScope.() -> Unit = {
    Text(text = "پیشنهاد جایگزین")
  }

  internal val `lambda$-2048348971`: @Composable RowScope.() -> Unit = {
    Text(text = "انتخاب این برنامه رایگان")
  }
}
