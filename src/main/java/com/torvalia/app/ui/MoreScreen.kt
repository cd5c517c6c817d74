/*
 * Builds a scrolling menu that sends the user to other screens through callbacks and keeps no
 * state of its own. MoreScreen puts a header and titled groups of cards into one LazyColumn. Each
 * onOpen callback is wired to exactly one card. onBack is reached from the header button and from
 * the system back gesture. MoreDestinationCard draws each entry as a clickable card with a badge,
 * title, subtitle and arrow, and MoreSectionTitle draws the group headings. The shop card is the
 * only entry that can be hidden, through showShop.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Wraps a section heading in a lambda with LazyItemScope as receiver, which is the content type a
 * LazyColumn item block takes.
 */
private val moreAccountSectionTitle: @Composable LazyItemScope.() -> Unit = {
    MoreSectionTitle("برنامه و حساب")
}

private val moreProgressSectionTitle: @Composable LazyItemScope.() -> Unit = {
    MoreSectionTitle("پیگیری و گزارش")
}

private val moreToolsSectionTitle: @Composable LazyItemScope.() -> Unit = {
    MoreSectionTitle("ابزارها و راهنما")
}

/**
 * Label lambda with a RowScope receiver, the content type Material buttons expect.
 */
private val moreBackLabel: @Composable RowScope.() -> Unit = {
    Text("بازگشت")
}

/**
 * Takes one callback per destination and holds no state, so every tap goes straight to the caller.
 * showShop has a default but is followed by parameters without one, so a call that leaves it out
 * must pass onOpenMessaging and onOpenBodyCheck by name.
 */
@Composable
fun MoreScreen(
  onBack: () -> Unit,
  onOpenChat: () -> Unit,
  onOpenExerciseVideos: () -> Unit,
  onOpenHistory: () -> Unit,
  onOpenProgress: () -> Unit,
  onOpenJournal: () -> Unit,
  onOpenFoodWater: () -> Unit,
  onOpenSettings: () -> Unit,
  onOpenAccount: () -> Unit,
  onOpenHelp: () -> Unit,
  onOpenLearn: () -> Unit,
  onOpenTutorial: () -> Unit,
  onOpenAbout: () -> Unit,
  onOpenStartGuide: () -> Unit,
  onOpenFitnessProfile: () -> Unit,
  onOpenShop: () -> Unit,
  showShop: Boolean = true,
  onOpenMessaging: () -> Unit,
  onOpenBodyCheck: () -> Unit,
) {
  // System back calls the same onBack as the header's back button, so both leave the screen the
  // same way.
  BackHandler(onBack = onBack)

  // Items are composed only as they scroll into view. The 12 dp spacing applies between every pair
  // of items, headings included.
  LazyColumn(
    modifier = Modifier
      .fillMaxSize()
      .background(MaterialTheme.colorScheme.background),
    contentPadding = PaddingValues(start = 20.dp, top = 24.dp, end = 20.dp, bottom = 36.dp),
    verticalArrangement = Arrangement.spacedBy(12.dp),
  ) {
    // The header is the first list item, so it scrolls away with the cards instead of staying
    // pinned.
    item { MoreHero(onClick = onBack) }

    // Headings are list items of their own rather than wrappers around the cards after them, so a
    // group exists only through the order of items.
    item { MoreSectionTitle("حساب و پروفایل") }
    item {
      MoreDestinationCard(
        icon = "ح",
        title = "حساب من",
        subtitle = "پروفایل بدنسازی، خلاصه پیشرفت و داده‌های شخصی",
        onClick = onOpenAccount,
      )
    }
    item {
      MoreDestinationCard(
        icon = "پ",
        title = "پروفایل بدنسازی",
        subtitle = "هدف، سطح، روزهای تمرین و تجهیزات",
        onClick = onOpenFitnessProfile,
      )
    }
    // When showShop is false, no item is added at all, so this group shows three cards and leaves
    // no gap.
    if (showShop) item {
      MoreDestinationCard(
        icon = "خ",
        title = "فروشگاه و اعتبار مصرفی",
        subtitle = "اعتبار مصرفی بدون انقضا، قیمت فرمان‌ها و لوازم بدنسازی",
        onClick = onOpenShop,
      )
    }
    item {
      MoreDestinationCard(
        icon = "✉",
        title = "پیام‌ها و اتاق‌ها",
        subtitle = "گفت‌وگوی خصوصی و اتاق‌های مربیان",
        onClick = onOpenMessaging,
      )
    }

    item { MoreSectionTitle("ثبت تمرین و پیشرفت") }
    item {
      MoreDestinationCard(
        icon = "ر",
        title = "روند پیشرفت",
        subtitle = "حجم تمرین، رکوردها و روند هفتگی",
        onClick = onOpenProgress,
      )
    }
    item {
      MoreDestinationCard(
        icon = "ت",
        title = "تاریخچه تمرین",
        subtitle = "ست‌ها، تکرارها و تمرین‌های انجام‌شده",
        onClick = onOpenHistory,
      )
    }
    item {
      MoreDestinationCard(
        icon = "د",
        title = "دفتر بدن",
        subtitle = "وزن، اندازه‌گیری‌ها و عکس‌های پیشرفت خصوصی",
        onClick = onOpenJournal,
      )
    }
    item {
      MoreDestinationCard(
        icon = "غ",
        title = "غذا و آب",
        subtitle = "ثبت وعده‌ها، آب و برآورد غذایی",
        onClick = onOpenFoodWater,
      )
    }

    item { MoreSectionTitle("هوش مصنوعی و آموزش") }
    item {
      MoreDestinationCard(
        icon = "م",
        title = "مربی هوشمند",
        subtitle = "پرسش درباره تمرین و برنامه با پاسخ عمومی",
        onClick = onOpenChat,
      )
    }
    item {
      MoreDestinationCard(
        icon = "ب",
        title = "بررسی تصویری تمرین",
        subtitle = "هم‌راستایی بدن در عکس و تمرین‌های پیشنهادی",
        onClick = onOpenBodyCheck,
      )
    }
    item {
      MoreDestinationCard(
        icon = "و",
        title = "ویدئوهای تمرین",
        subtitle = "مشاهده و مدیریت ویدئوهای ذخیره‌شدهٔ حرکت‌ها",
        onClick = onOpenExerciseVideos,
      )
    }
    item {
      MoreDestinationCard(
        icon = "ش",
        title = "شروع و آماده‌سازی",
        subtitle = "راهنمای دوربین، صدا و شروع اولین تمرین",
        onClick = onOpenStartGuide,
      )
    }
    item {
      MoreDestinationCard(
        icon = "؟",
        title = "راهنما و پرسش‌های متداول",
        subtitle = "حریم خصوصی، دوربین و قابلیت‌های برنامه",
        onClick = onOpenHelp,
      )
    }
    item {
      MoreDestinationCard(
        icon = "ی",
        title = "یادگیری",
        subtitle = "شناخت عضلات و راهنمای حرکت‌ها",
        onClick = onOpenLearn,
      )
    }
    item {
      MoreDestinationCard(
        icon = "آ",
        title = "آموزش کامل برنامه",
        subtitle = "فصل‌های قدم‌به‌قدم از شروع تا مربی هوشمند",
        onClick = onOpenTutorial,
      )
    }
    item {
      MoreDestinationCard(
        icon = "ⓘ",
        title = "درباره WellO",
        subtitle = "محصول، حریم خصوصی، ایمنی و پشتیبانی",
        onClick = onOpenAbout,
      )
    }
    // This card uses the same badge glyph as the history card above. Badges are plain text, and
    // nothing requires them to be unique.
    item {
      MoreDestinationCard(
        icon = "ت",
        title = "تنظیمات",
        subtitle = "صدا، حریم خصوصی، امکانات هوشمند و داده‌های محلی",
        onClick = onOpenSettings,
      )
    }
  }
}

/**
 * Draws the header with a title and a back button. The Surface is transparent, so its colour comes
 * only from the gradient drawn on the Column, which uses the same extra-large shape.
 */
@Composable
private fun MoreHero(onClick: () -> Unit) {
  Surface(
    modifier = Modifier.fillMaxWidth(),
    shape = MaterialTheme.shapes.extraLarge,
    color = Color.Transparent,
  ) {
    Column(
      modifier = Modifier
        .background(
          brush = Brush.linearGradient(
            colors = listOf(
              MaterialTheme.colorScheme.primaryContainer,
              MaterialTheme.colorScheme.tertiaryContainer,
            ),
          ),
          shape = MaterialTheme.shapes.extraLarge,
        )
        .padding(20.dp),
      verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        // The weighted column takes the leftover width and pushes the back button to the end of
        // the row.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
          Text(
            "بیشتر",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Black,
          )
        }
        TextButton(onClick = onClick) { Text("بازگشت") }
      }
    }
  }
}

@Composable
private fun MoreSectionTitle(title: String) {
  // The 8 dp top padding adds to the list's 12 dp spacing. A heading therefore sits 20 dp below
  // the card above it but only 12 dp above the card that follows.
  Column(
    modifier = Modifier.padding(start = 2.dp, top = 8.dp, end = 2.dp),
    verticalArrangement = Arrangement.spacedBy(3.dp),
  ) {
    Text(
      text = title,
      style = MaterialTheme.typography.titleMedium,
      fontWeight = FontWeight.Black,
    )
  }
}

@Composable
private fun MoreDestinationCard(
  icon: String,
  title: String,
  subtitle: String,
  onClick: () -> Unit,
) {
  // ElevatedCard's onClick makes the whole card the click target. The arrow at the end is plain
  // text with no handler of its own.
  ElevatedCard(
    onClick = onClick,
    modifier = Modifier.fillMaxWidth(),
    shape = MaterialTheme.shapes.large,
    colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface),
  ) {
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(16.dp),
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
      // Fixed 42 dp badge. The glyph's vertical place comes from the fixed 9 dp top padding rather
      // than from an alignment, so it does not adjust to the glyph's height.
      Surface(
        modifier = Modifier.size(42.dp),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.primaryContainer,
      ) {
        Text(
          text = icon,
          modifier = Modifier.padding(top = 9.dp),
          color = MaterialTheme.colorScheme.onPrimaryContainer,
          textAlign = TextAlign.Center,
          fontWeight = FontWeight.Black,
        )
      }
      // Weight 1f gives the text all the width left between the badge and the arrow, so long
      // subtitles wrap instead of pushing the arrow off the card.
      Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
        Text(title, fontWeight = FontWeight.Bold)
        Text(
          text = subtitle,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          fontSize = 12.sp,
          lineHeight = 17.sp,
        )
      }
      Text("←", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Black)
    }
  }
}
