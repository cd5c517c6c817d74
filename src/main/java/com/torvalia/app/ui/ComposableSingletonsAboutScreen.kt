/*
 * Holds Compose content lambdas as fields of a single object, so the about screen can hand the
 * same lambda instances to lazy list items, cards and row slots. The card items read
 * productInfoContent and limitationContent inside their bodies, so those fields are resolved when
 * the card composes, not when the object initializes. The RowScope labels fit row-content slots
 * such as a material3 Button's content.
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
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Shared composable lambdas used by the about screen. */
internal object ComposableSingletonsAboutScreen {
  // Product info card shown as a lazy list item.
  internal val productInfoCard: @Composable LazyItemScope.() -> Unit = {
    ElevatedCard(modifier = Modifier.fillMaxWidth(), content = productInfoContent)
  }

  /**
   * Passes a Persian title and a one-paragraph feature summary to AboutSection as its two
   * arguments.
   */
  internal val featuresSection: @Composable LazyItemScope.() -> Unit = {
    AboutSection("چه چیزهایی در برنامه هست؟", "برنامه هفتگی، تمرین با دوربین یا ثبت دستی، شمارش تکرار، تحلیل پیشرفت، دفتر بدن، غذا و آب، گفت‌وگوی مربی و بررسی محدود عکس‌های تمرینی.")
  }

  internal val privacySection: @Composable LazyItemScope.() -> Unit = {
    AboutSection("حریم خصوصی و کنترل داده", "داده‌های تمرین، دفترچه و عکس‌های پیشرفت به‌صورت محلی نگهداری می‌شوند مگر اینکه همگام‌سازی را فعال کنید. متن یا عکس فقط هنگام اقدام مشخص شما به سرویس مربوط ارسال می‌شود. پیشنهادها قبل از هر تغییر نیاز به تأیید شما دارند.")
  }

  // Limitation notice card shown as a lazy list item.
  internal val limitationCard: @Composable LazyItemScope.() -> Unit = {
    Card(
      modifier = Modifier.fillMaxWidth(),
      colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer),
      content = limitationContent
    )
  }

  /**
   * Becomes the card body of productInfoCard, inside the ElevatedCard's ColumnScope; the inner
   * Column adds padding and 8dp gaps between the heading and the label/value rows.
   */
  internal val productInfoContent: @Composable ColumnScope.() -> Unit = {
    Column(modifier = Modifier.padding(17.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
      Text("اطلاعات محصول", fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
      AboutRow("سازنده", "آرین")
      AboutRow("نسخه", "1.1.1")
      AboutRow("زبان اصلی", "فارسی و راست‌به‌چپ")
    }
  }

  /**
   * Text colors here use onErrorContainer to stay readable on the errorContainer background that
   * limitationCard sets, so changing one without the other breaks contrast.
   */
  internal val limitationContent: @Composable ColumnScope.() -> Unit = {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
      Text("محدودیت مهم", color = MaterialTheme.colorScheme.onErrorContainer, fontWeight = FontWeight.Black)
      // A 20sp line height over 13sp text leaves room between the wrapped lines of this long
      // right-to-left notice.
      Text(
        "WellO ابزار تمرینی و آموزشی است؛ تشخیص پزشکی، درمان، تأیید ایمنی یا جایگزین متخصص نیست. در درد یا علامت جدی تمرین را متوقف کنید و کمک حرفه‌ای بگیرید.",
        color = MaterialTheme.colorScheme.onErrorContainer,
        fontSize = 13.sp,
        lineHeight = 20.sp
      )
    }
  }

  internal val privacySettingsLabel: @Composable RowScope.() -> Unit = {
    Text("حریم خصوصی و تنظیمات")
  }

  /**
   * Uses onPrimary, unlike the other labels, so it is meant for a primary-colored container.
   */
  internal val backLabel: @Composable RowScope.() -> Unit = {
    Text("بازگشت", color = MaterialTheme.colorScheme.onPrimary)
  }

  internal val fullTutorialLabel: @Composable RowScope.() -> Unit = {
    Text("آموزش کامل")
  }

  internal val helpLabel: @Composable RowScope.() -> Unit = {
    Text("راهنما")
  }
}
