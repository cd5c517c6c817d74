/*
 * Holds fixed Persian-text composable lambdas for the coach panel screen: list items for loading,
 * the finance notice and earnings, text-field labels, button labels and the send-program dialog
 * text. Each is stored as a val and captures no outside state, so the same lambda instance can be
 * reused on every recomposition. The receiver type sets where each one fits: LazyItemScope for
 * lazy list items, RowScope for button content, ColumnScope for column content, and no receiver
 * for plain slots.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Shared, capture-free composable content used by the coach panel screen. */
internal object CoachPanelScreenComposables {
  /**
   * Shown as a lazy list item while athlete and earnings data are still loading.
   */
  internal val panelLoadingCard: @Composable LazyItemScope.() -> Unit = {
    AppStateCard(AppStateKind.LOADING, "در حال بارگذاری پنل",
        "اطلاعات ورزشکارها و درآمد در حال دریافت است.")
  }

  internal val financeNoticeItem: @Composable LazyItemScope.() -> Unit = {
    CoachFinanceNotice()
  }

  internal val recentEarningsHeader: @Composable LazyItemScope.() -> Unit = {
    CoachSectionHeader("آخرین درآمدها",
        "پرداخت‌های تأییدشده با نرخ ثبت‌شده در زمان خرید")
  }

  internal val noEarningsCard: @Composable LazyItemScope.() -> Unit = {
    CoachEmptyCard(
        "هنوز پرداخت تأییدشده‌ای برای معرفی‌های شما ثبت نشده است.")
  }

  /**
   * Plain slot content, suited to a text field's label parameter.
   */
  internal val athleteSearchLabel: @Composable () -> Unit = {
    Text("جست‌وجوی نام یا ایمیل")
  }

  /**
   * The colour is a fixed opaque ARGB value, so it does not change with the theme.
   */
  internal val coachAvatarLetter: @Composable () -> Unit = {
    Text("م", modifier = Modifier.padding(top = 13.dp),
        color = Color(0xFF173F36), fontSize = 22.sp,
        fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
  }

  internal val backLabel: @Composable RowScope.() -> Unit = {
    Text("بازگشت")
  }

  internal val copyCodeLabel: @Composable RowScope.() -> Unit = {
    Text("کپی کد")
  }

  /**
   * The colour is read from MaterialTheme during composition, so it follows the active colour
   * scheme.
   */
  internal val financeNoticeContent: @Composable ColumnScope.() -> Unit = {
    Text(
        "محاسبه شفاف: فقط خرید تأییدشده کاربری که با کد شما ثبت‌نام کرده، درآمد قطعی می‌سازد. مبلغ در انتظار، درآمد قابل برداشت نیست و تغییر نرخ امروز روی سوابق قبلی اثر ندارد."
        , modifier = Modifier.padding(15.dp),
        color = MaterialTheme.colorScheme.onTertiaryContainer,
        fontSize = 12.sp, lineHeight = 19.sp)
  }

  internal val closeLabel: @Composable RowScope.() -> Unit = {
    Text("بستن")
  }

  internal val programTitleLabel: @Composable () -> Unit = {
    Text("عنوان برنامه")
  }

  internal val athleteNoteLabel: @Composable () -> Unit = {
    Text("یادداشت برای ورزشکار")
  }

  internal val confirmSendLabel: @Composable RowScope.() -> Unit = {
    Text("تأیید و ارسال")
  }

  internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text("انصراف")
  }

  /**
   * Title and body of the dialog that asks for confirmation before a program is sent to an
   * athlete.
   */
  internal val sendProgramTitle: @Composable () -> Unit = {
    Text("ارسال برنامه برای ورزشکار؟")
  }

  internal val sendProgramText: @Composable () -> Unit = {
    Text(
        "این برنامه جایگزین برنامهٔ مربی فعلی او می‌شود و در سابقه ارسال ثبت خواهد شد.")
  }
}
