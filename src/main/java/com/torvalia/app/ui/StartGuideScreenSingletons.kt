/*
 * Holds composable lambdas as top-level values, so screens can pass them straight into lazy-list
 * items, cards and buttons as content slots. Each value's receiver matches the slot it fills:
 * LazyItemScope for list items, ColumnScope for card bodies and RowScope for button labels. The
 * warning card is split into an item that draws the Card and a body lambda that the item passes in
 * as the Card's content.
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
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val basicConceptsItem: @Composable (LazyItemScope.() -> Unit) = {
    GuideSectionTitle("مفاهیم اصلی")
    TrainingTermsCard()
}

/**
 * Both texts use onErrorContainer so they stay readable on the errorContainer background set in
 * trainingTermsCardItem, so the two colors must change together.
 */
internal val trainingTermsCardContent: @Composable (ColumnScope.() -> Unit) = {
    Column(Modifier.padding(16.dp), Arrangement.Top, Alignment.Start) {
        Text(
            "مرز ایمنی",
            color = MaterialTheme.colorScheme.onErrorContainer,
            fontWeight = FontWeight.Black
        )
        // A fixed gap is needed because this Column uses Arrangement.Top, which adds no spacing
        // between children.
        Spacer(Modifier.height(5.dp))
        Text(
            "این راهنمای تمرینی است، نه تشخیص پزشکی. اگر درد، سرگیجه یا نگرانی جسمی دارید، تمرین را متوقف کنید و از متخصص واجدشرایط کمک بگیرید.",
            color = MaterialTheme.colorScheme.onErrorContainer,
            fontSize = 13.sp,
            lineHeight = 20.sp
        )
    }
}

/**
 * Passes trainingTermsCardContent as the Card's ColumnScope content and fills the row's width.
 */
internal val trainingTermsCardItem: @Composable (LazyItemScope.() -> Unit) = {
    Card(
        Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.errorContainer
        ),
        content = trainingTermsCardContent
    )
}

/**
 * The body text reuses the 13sp size and 20sp line height of the warning card's body text.
 */
internal val cameraAngleSectionItem: @Composable (LazyItemScope.() -> Unit) = {
    GuideSectionTitle("زاویهٔ دوربین برای حرکت‌ها")
    Text(
        "هر تصویر فقط جای‌گذاری پیشنهادی گوشی و کادر لازم را نشان می‌دهد. پیش از شمارش، WellO خودش دیده‌شدن مفصل‌های لازم، فاصلهٔ ایمن از لبهٔ کادر و ثبات کوتاه را بررسی می‌کند.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 13.sp,
        lineHeight = 20.sp
    )
}

/**
 * The RowScope receiver lets this lambda be passed directly as a button's content slot.
 */
internal val backButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("بازگشت")
}

/**
 * spacedBy(12.dp) also spaces the dividers, so four terms and three dividers make seven children
 * with six 12dp gaps.
 */
internal val guideTermsContent: @Composable (ColumnScope.() -> Unit) = {
    Column(Modifier.padding(16.dp), Arrangement.spacedBy(12.dp), Alignment.Start) {
        // GuideTerm takes the term first and its explanation second; a new term needs a
        // HorizontalDivider before it so dividers stay only between entries.
        GuideTerm(
            "ست",
            "یک گروه پیوسته از تکرارهای یک حرکت؛ مثلاً ۳ ستِ ۱۰ تکراری یعنی سه بار ۱۰ تکرار با استراحت بین آن‌ها."
        )
        HorizontalDivider()
        GuideTerm(
            "RIR",
            "تعداد تکرارهایی که حس می‌کنید در پایان ست هنوز با فرم قابل‌قبول در توان شما مانده است. RIR یک گزارش شخصی است، نه اندازه‌گیری پزشکی."
        )
        HorizontalDivider()
        GuideTerm(
            "استراحت",
            "زمان بین ثبت یک ست و شروع ست بعد است. آن را متناسب با هدف و وضعیت خود تنظیم کنید؛ برنامه فقط زمان واقعی را ثبت می‌کند."
        )
        HorizontalDivider()
        GuideTerm(
            "هشدار فرم",
            "هشدار دوربین وقتی یک الگوی زاویه یا وضعیت برای چند لحظه دیده شود نمایش داده می‌شود. توقف کنید، کادر و اجرای حرکت را بررسی کنید؛ این هشدار تشخیص آسیب یا ایمنی قطعی نیست."
        )
    }
}
