package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Capture-free composable content shared by the first-run food choice screen.
internal object ComposableSingletonsFirstRunFoodChoiceScreenKt {
      val lambda116553600: @Composable RowScope.() -> Unit = {
         Text("بازگشت");
      }
      val lambda1937134820: @Composable ColumnScope.() -> Unit = {
         Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Says a local builder makes a seven-day draft from training days, rest days and
            // portion amounts, or a smart planner supplies one.
            Text("یک سبک غذایی انتخاب کنید تا برنامه‌ساز محلی بر اساس روز تمرین، روز استراحت و مقدارهای مناسب برای شما یک پیش‌نویس هفت‌روزه بسازد؛ یا از برنامه‌ریز هوشمند پیش‌نویس بگیرید.", fontSize = 14.sp, lineHeight = 21.sp);
            // Tells the user a draft saves nothing; the weekly plan is stored only after they
            // confirm.
            Text("ساخت پیش‌نویس چیزی ذخیره نمی‌کند؛ فقط بعد از تأیید شما برنامه هفتگی ذخیره و پیشنهاد تکمیل می‌شود.", color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.Bold);
         }
      }
      /**
       * Reuses the shared column content above rather than building it inside the card.
       */
      val lambda1978453953: @Composable LazyItemScope.() -> Unit = {
         ElevatedCard(colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.primaryContainer), content = lambda1937134820);
      }
      val lambda2146284669: @Composable RowScope.() -> Unit = {
         Text("بدون برنامه و ورود به برنامه");
      }
      val lambda340671900: @Composable LazyItemScope.() -> Unit = {
         Text("سبک‌های رایگان آفلاین", fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge);
         Text("با انتخاب سبک، پیش‌نمایش محلی هفت‌روزه ساخته می‌شود. برنامه تا تأیید شما در دستگاه ذخیره نمی‌شود.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp);
      }
      val lambda1665987502: @Composable ColumnScope.() -> Unit = {
         Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("در حال ساخت پیش‌نمایش محلی هفت‌روزه…", fontWeight = FontWeight.Bold);
            // No progress value is passed, so the bar runs indeterminate while the preview is
            // built.
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth());
         }
      }
      val lambda1455317500: @Composable LazyItemScope.() -> Unit = {
         Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer), content = lambda1665987502);
      }
      val lambda1113713851: @Composable LazyItemScope.() -> Unit = {
         Spacer(Modifier.height(8.dp));
      }
      val lambda38468185: @Composable RowScope.() -> Unit = {
         Text("ذخیره و ورود به برنامه");
      }
      val lambda1615994331: @Composable RowScope.() -> Unit = {
         Text("ساخت دوباره");
      }
      val lambda1191263834: @Composable RowScope.() -> Unit = {
         Text("تأیید و ذخیره برنامه");
      }
      /**
       * Same label as lambda1615994331, but a separate instance.
       */
      val lambda1740526488: @Composable RowScope.() -> Unit = {
         Text("ساخت دوباره");
      }
}
