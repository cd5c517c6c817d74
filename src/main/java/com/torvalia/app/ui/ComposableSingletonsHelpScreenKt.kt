/*
 * Holds fixed composable lambdas for the help screen's labels, search hints, empty-result message
 * and notice card, each created once and stored as a property so the same instance can be handed
 * to a slot. The receiver type decides which slot a lambda fits: RowScope for row content, no
 * receiver for plain slots, LazyItemScope for list items. The notice card reads
 * supportNoticeContent as its body, so edits to that column show up inside the card.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared, capture-free composable lambdas used by the help screen.
internal object ComposableSingletonsHelpScreenKt {
  internal val fullTutorialLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "آموزش کامل",
    )
  }

  internal val aboutAppLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "درباره برنامه",
    )
  }

  internal val startGuideLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "راهنمای شروع دوربین و تمرین",
    )
  }

  /**
   * The Column adds 16.dp of padding inside the card; with a single Text child, the 6.dp spacing
   * has nothing to separate.
   */
  internal val supportNoticeContent: @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
      // onPrimaryContainer is the text colour paired with the primaryContainer background that
      // supportNoticeCard gives its card.
      Text(
          text = "برای پشتیبانی از بخش حساب من استفاده کنید.",
          color = MaterialTheme.colorScheme.onPrimaryContainer,
          fontSize = 13.sp,
      )
    }
  }

  /**
   * Passes supportNoticeContent as the card's content, so the card and its inner column share one
   * definition.
   */
  internal val supportNoticeCard: @Composable LazyItemScope.() -> Unit = {
    ElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.elevatedCardColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer,
        ),
        content = supportNoticeContent,
    )
  }

  /**
   * Has no scope receiver, so unlike the RowScope labels it fits slots typed as plain composable
   * functions.
   */
  internal val helpSearchLabel: @Composable () -> Unit = {
    Text(
        text = "در راهنما جست‌وجو کنید",
    )
  }

  internal val helpSearchPlaceholder: @Composable () -> Unit = {
    Text(
        text = "مثلاً دوربین، پروفایل یا مربی",
    )
  }

  internal val myAccountLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "حساب من",
    )
  }

  /**
   * fillMaxWidth with TextAlign.Center centres the message across the full item width.
   */
  internal val noResultsText: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "موردی با این جست‌وجو پیدا نشد. عبارت کوتاه‌تری امتحان کنید.",
        modifier = Modifier.fillMaxWidth().padding(vertical = 20.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
    )
  }

  internal val openSettingsLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "باز کردن تنظیمات",
    )
  }

  internal val backLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "بازگشت",
    )
  }
}
