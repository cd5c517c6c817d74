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

// Composable lambda singletons for the GymApp screens: progress-timeline and empty-state cards,
// the suggestion hint surface, and button and text-button labels.
// Text here is the app's Farsi-aware Text from FarsiText.kt.
internal object ComposableSingletonsGymAppKt {
  val lambda0: @Composable LazyItemScope.() -> Unit = { SectionLabel("PROGRESS TIMELINE","Workouts, PRs, body check-ins, and consistency") }

  val lambda1: @Composable LazyItemScope.() -> Unit = { ProgressEmptyCard("No strength records yet","Save a set in History first. Add an external load to unlock load PRs and estimated strength trends.") }

  val lambda2: @Composable LazyItemScope.() -> Unit = { ProgressEmptyCard("No external-load data yet","Bodyweight sets stay in History, but add a positive external load in kg to calculate weight PRs and estimated strength.") }

  val lambda3: @Composable () -> Unit = { Text("پیشنهادها فقط راهنما هستند و برنامه شما را خودکار تغییر نمی\u200cدهند. برای مقایسه، حرکت، تجهیزات و روش ثبت را یکسان نگه دارید.", modifier = Modifier.padding(18.dp), color = MaterialTheme.colorScheme.onSurfaceVariant) }

  /**
   * The card adds no inner padding because lambda3 carries its own 18.dp. The 0.55 alpha lets
   * whatever sits behind the card show through.
   */
  val lambda4: @Composable LazyItemScope.() -> Unit = {
      Surface(modifier = Modifier.fillMaxWidth(),
    shape = RoundedCornerShape(20.dp),
    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = .55f)) { lambda3() }
  }

  val lambda5: @Composable RowScope.() -> Unit = { Text("باز کردن غذا و آب") }

  val lambda6: @Composable RowScope.() -> Unit = { Text("بستن") }

  val lambda9: @Composable RowScope.() -> Unit = { Text("شروع تمرین امروز", fontWeight = FontWeight.Bold) }

  val lambda10: @Composable RowScope.() -> Unit = { Text("جزئیات آموزش") }

  /**
   * This is the same label as lambda10 but a separate instance, so editing one leaves the other
   * unchanged. The same holds for lambda12 and lambda13 against lambda8 and lambda9.
   */
  val lambda11: @Composable RowScope.() -> Unit = { Text("جزئیات آموزش") }

  val lambda12: @Composable RowScope.() -> Unit = { Text("ادامه تمرین ناتمام", fontWeight = FontWeight.Bold) }

  val lambda13: @Composable RowScope.() -> Unit = { Text("شروع تمرین امروز", fontWeight = FontWeight.Bold) }
}
