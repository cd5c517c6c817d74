/*
 * Holds composable lambdas as properties of one object, so each is built once and the same
 * instance is reused wherever it is passed. The receiver type shows where each lambda can be
 * passed: RowScope ones are fixed text labels, ColumnScope ones are card bodies, and LazyItemScope
 * ones are items for a lazy list. The two card items do not hold their body inline; they pass the
 * matching ColumnScope property as their content. Apart from fixed text, the lambdas read only
 * MaterialTheme colors and typography.
 */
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
      /**
       * The RowScope receiver means this can only be passed where row-scoped content is expected.
       */
      val backLabel: @Composable RowScope.() -> Unit = {
         Text("بازگشت");
      }
      val introCardContent: @Composable ColumnScope.() -> Unit = {
         Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // A lineHeight of 21.sp is 1.5 times the 14.sp font size, which spaces out the long
            // paragraph.
            Text("یک سبک غذایی انتخاب کنید تا برنامه‌ساز محلی بر اساس روز تمرین، روز استراحت و مقدارهای مناسب برای شما یک پیش‌نویس هفت‌روزه بسازد؛ یا از برنامه‌ریز هوشمند پیش‌نویس بگیرید.", fontSize = 14.sp, lineHeight = 21.sp);
            // Primary color and bold weight set this note apart from the paragraph above it.
            Text("ساخت پیش‌نویس چیزی ذخیره نمی‌کند؛ فقط بعد از تأیید شما برنامه هفتگی ذخیره و پیشنهاد تکمیل می‌شود.", color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.Bold);
         }
      }
      val introCard: @Composable LazyItemScope.() -> Unit = {
         ElevatedCard(colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.primaryContainer), content = introCardContent);
      }
      val continueWithoutPlanLabel: @Composable RowScope.() -> Unit = {
         Text("بدون برنامه و ورود به برنامه");
      }
      val freeStylesHeader: @Composable LazyItemScope.() -> Unit = {
         Text("سبک‌های رایگان آفلاین", fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge);
         Text("با انتخاب سبک، پیش‌نمایش محلی هفت‌روزه ساخته می‌شود. برنامه تا تأیید شما در دستگاه ذخیره نمی‌شود.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp);
      }
      val localPreviewLoadingContent: @Composable ColumnScope.() -> Unit = {
         Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("در حال ساخت پیش‌نمایش محلی هفت‌روزه…", fontWeight = FontWeight.Bold);
            // With no progress argument, the indicator is the indeterminate form, and it spans the
            // full card width.
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth());
         }
      }
      val localPreviewLoadingCard: @Composable LazyItemScope.() -> Unit = {
         Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer), content = localPreviewLoadingContent);
      }
      val sectionSpacer: @Composable LazyItemScope.() -> Unit = {
         Spacer(Modifier.height(8.dp));
      }
      val saveSmartPlanLabel: @Composable RowScope.() -> Unit = {
         Text("ذخیره و ورود به برنامه");
      }
      val regenerateSmartPlanLabel: @Composable RowScope.() -> Unit = {
         Text("ساخت دوباره");
      }
      val confirmLocalPlanLabel: @Composable RowScope.() -> Unit = {
         Text("تأیید و ذخیره برنامه");
      }
      /**
       * Same label as regenerateSmartPlanLabel, but a separate instance.
       */
      val regenerateLocalPlanLabel: @Composable RowScope.() -> Unit = {
         Text("ساخت دوباره");
      }
}
