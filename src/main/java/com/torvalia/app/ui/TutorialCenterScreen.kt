/*
 * Renders a tutorial hub as one scrolling list: a gradient header, a progress card, a fixed
 * disclaimer item, then one expandable card per chapter. TutorialCenterScreen owns all of the
 * state. It holds the set of completed chapter ids, read from AppSettingsStore on first
 * composition and written back after each change, and the id of the single expanded chapter.
 * TutorialChapterCard holds no state; it draws a chapter from the flags it receives and reports
 * taps through onClick and onMark, which the screen turns into state changes. The screen is left
 * only through its callback parameters, wired to chapter action buttons or to header and
 * progress-card buttons.
 */
package com.torvalia.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.data.AppSettingsStore

/**
 * Entry composable for the tutorial hub; every navigation target is a caller-supplied lambda, so
 * the screen itself never navigates and only invokes these callbacks.
 */
@Composable
fun TutorialCenterScreen(
    onBack: () -> Unit,
    onOpenChat: () -> Unit,
    onOpenProfile: () -> Unit,
    onOpenRoutine: () -> Unit,
    onOpenStartGuide: () -> Unit,
    onOpenFoodWater: () -> Unit,
    onOpenProgress: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenHelp: () -> Unit,
    onOpenAbout: () -> Unit,
) {
    // Intercepts the system back gesture while this screen is composed and routes it to the same
    // onBack used by the header's back button.
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    // Built once per composition entry from the application context, so the store does not keep a
    // reference to the hosting activity.
    val store = remember { AppSettingsStore(context.applicationContext) }
    // Read from the store only on first composition; afterwards this state is the source of truth
    // and each change is written to the store right after assignment.
    var completedIds by remember { mutableStateOf(store.loadTutorialCompletedIds()) }
    // Holds at most one chapter id, so opening a card collapses whichever card was open before;
    // null means all cards are collapsed.
    var expandedId by remember { mutableStateOf<String?>(null) }

    // Built once and never rebuilt, so each chapter's action lambda is the one passed on the first
    // composition, even if the caller later passes different callbacks.
    val chapters = remember {
        // The id strings double as persisted completion keys and LazyColumn item keys, so they
        // must stay unique and stable; renaming one drops its saved completion.
        listOf(
            TutorialChapter(
                id = "welcome",
                number = "۱",
                title = "شروع درست",
                subtitle = "حساب، زبان، پروفایل و هدف تمرین",
                explanation = "اول هدف، سطح تجربه، روزهای تمرین و تجهیزات خود را مشخص کنید تا برنامه و پاسخ‌های مربی با شرایط شما هماهنگ‌تر باشند.",
                steps = listOf(
                    "وارد حساب شوید یا حساب بسازید.",
                    "پروفایل بدنسازی را کامل کنید.",
                    "اگر هنوز آماده نیستید، می‌توانید بعداً از حساب من آن را ویرایش کنید.",
                ),
                actionLabel = "باز کردن پروفایل",
                action = onOpenProfile,
            ),
            TutorialChapter(
                id = "coach",
                number = "۲",
                title = "مربی و گفت‌وگو",
                subtitle = "شروع روز با خلاصه تمرین امروز",
                explanation = "صفحه گفت‌وگو برای سؤال‌های عمومی تمرین، پیشرفت، جایگزین حرکت و خلاصه امروز است. اطلاعات خصوصی فقط در محدوده‌ای که برنامه نشان می‌دهد استفاده می‌شود.",
                steps = listOf(
                    "پیام خود را کوتاه و روشن بنویسید.",
                    "برای بررسی تصویر فقط عکس انتخابی خود را ارسال کنید.",
                    "پیشنهادهای تغییر برنامه قبل از ذخیره نیاز به تأیید شما دارند.",
                ),
                actionLabel = "باز کردن مربی",
                action = onOpenChat,
            ),
            TutorialChapter(
                id = "routine",
                number = "۳",
                title = "ساخت برنامه",
                subtitle = "روزها، حرکت‌ها، ست، تکرار و استراحت",
                explanation = "برنامه هفتگی منبع اصلی تمرین شماست. می‌توانید حرکت اضافه کنید، تعداد ست و تکرار را تغییر دهید و برای حرکت‌های مجاور گروه بسازید.",
                steps = listOf(
                    "روز تمرین را انتخاب کنید.",
                    "حرکت را از فهرست اضافه کنید.",
                    "قبل از شروع، تجهیزات و تعداد ست‌ها را بررسی کنید.",
                    "پیشنهاد برنامه را خودکار جایگزین نمی‌کند.",
                ),
                actionLabel = "باز کردن برنامه",
                action = onOpenRoutine,
            ),
            TutorialChapter(
                id = "workout",
                number = "۴",
                title = "اجرای تمرین",
                subtitle = "دوربین، حرکت دستی، ست و استراحت",
                explanation = "حرکت‌های پشتیبانی‌شده می‌توانند با دوربین شمارش شوند؛ حرکت‌های دیگر به‌صورت دستی ثبت می‌شوند. شمارش دوربین مشاهده تمرینی است، نه تضمین فرم یا ایمنی.",
                steps = listOf(
                    "گوشی را ثابت و بدن را در کادر ایمن قرار دهید.",
                    "چرخه کامل حرکت را با دامنه راحت انجام دهید.",
                    "پس از ست، تکرار، وزن و RIR را بررسی کنید.",
                    "در درد، سرگیجه یا علامت جدی تمرین را متوقف کنید.",
                ),
                actionLabel = "راهنمای دوربین و صدا",
                action = onOpenStartGuide,
            ),
            TutorialChapter(
                id = "nutrition",
                number = "۵",
                title = "غذا و آب",
                subtitle = "ثبت دستی و پیشنهادهای قابل بررسی",
                explanation = "غذا، آب و مکمل‌ها را خودتان ثبت و بررسی کنید. پیشنهاد مربی فقط پیش‌نویس است و بدون تأیید شما در جدول ذخیره نمی‌شود.",
                steps = listOf(
                    "وعده یا آب را با مقدار واقعی ثبت کنید.",
                    "برای برآورد غذایی، مقدار و مواد نامشخص را در نظر بگیرید.",
                    "هدف کالری یا توصیه پزشکی از این بخش دریافت نکنید.",
                ),
                actionLabel = "باز کردن غذا و آب",
                action = onOpenFoodWater,
            ),
            TutorialChapter(
                id = "progress",
                number = "۶",
                title = "پیشرفت و تاریخچه",
                subtitle = "تصمیم‌گیری با داده‌های ثبت‌شده",
                explanation = "پیشرفت از تاریخچه واقعی تمرین، ست‌ها، تکرارها، وزن و ثبت‌های دفترچه ساخته می‌شود؛ داده‌ای که ثبت نشده باشد در تحلیل وجود ندارد.",
                steps = listOf(
                    "پس از هر جلسه ست‌ها را مرور کنید.",
                    "روند هفتگی را با شرایط مشابه مقایسه کنید.",
                    "پیشنهاد جلسه بعدی توصیه است و برنامه را خودکار تغییر نمی‌دهد.",
                ),
                actionLabel = "باز کردن پیشرفت",
                action = onOpenProgress,
            ),
            TutorialChapter(
                id = "privacy",
                number = "۷",
                title = "حریم خصوصی و امکانات هوشمند",
                subtitle = "کنترل با شماست",
                explanation = "داده‌های تمرین و دفترچه به‌صورت محلی نگهداری می‌شوند مگر اینکه همگام‌سازی را فعال کنید. درخواست‌های هوشمند محدود، قابل بررسی و بدون دسترسی مستقیم به پایگاه‌داده هستند.",
                steps = listOf(
                    "قبل از ارسال عکس یا متن، محتوای آن را بررسی کنید.",
                    "هیچ پیشنهادی را بدون دیدن جزئیات تأیید نکنید.",
                    "در تنظیمات می‌توانید امکانات هوشمند، صدا، همگام‌سازی و حذف داده‌های محلی را کنترل کنید.",
                ),
                actionLabel = "باز کردن تنظیمات",
                action = onOpenSettings,
            ),
            TutorialChapter(
                id = "support",
                number = "۸",
                title = "کمک و درباره برنامه",
                subtitle = "پاسخ‌های دقیق و اطلاعات محصول",
                explanation = "راهنمای پرسش‌های متداول برای مشکل‌های جزئیات‌دار است و صفحه درباره محصول هدف، سازنده، پشتیبانی، محدودیت‌های امکانات هوشمند و سیاست داده را توضیح می‌دهد.",
                steps = listOf(
                    "برای سؤال‌های مشخص، راهنما را جست‌وجو کنید.",
                    "برای آماده‌سازی دوربین و صدا، راهنمای شروع را باز کنید.",
                    "برای اطلاعات محصول و پشتیبانی، درباره WellO را ببینید.",
                ),
                actionLabel = "باز کردن راهنما",
                action = onOpenHelp,
            ),
        )
    }
    // Counts only ids that match a chapter here, so stray ids in the saved set never inflate the
    // count; for example, saved {"welcome", "routine", "gone"} gives 2.
    val doneCount = chapters.count { it.id in completedIds }
    // Fraction from 0 to 1 for both the bar and the percentage; with 3 of the 8 chapters done it
    // is 3 / 8 = 0.375.
    val progress = doneCount.toFloat() / chapters.size.toFloat()

    // Order of items is fixed: header, progress card, disclaimer, the chapter cards, then a bottom
    // spacer.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(start = 20.dp, top = 26.dp, end = 20.dp, bottom = 38.dp),
        verticalArrangement = Arrangement.spacedBy(13.dp),
    ) {
        item {
            TutorialHero(onBack = onBack, onOpenAbout = onOpenAbout)
        }

        item {
            ElevatedCard(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.elevatedCardColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                ),
            ) {
                // Progress summary card: a label with the done count, a percentage, the bar, and
                // the reset and about buttons.
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text("پیشرفت آموزش", color = MaterialTheme.colorScheme.onPrimaryContainer, fontWeight = FontWeight.Black)
                            Text(
                                "$doneCount از ${chapters.size} فصل کامل شده",
                                color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = .8f),
                                fontSize = 12.sp,
                            )
                        }
                        // toInt truncates rather than rounds, so 0.375 shows as 37 and only all
                        // chapters done shows 100.
                        Text("${(progress * 100).toInt()}٪", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Black)
                    }
                    // Passed as a lambda so the bar reads the current progress value each time it
                    // draws.
                    LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth())
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Clears both the in-memory set and the stored set, so the reset survives
                        // leaving and reopening the screen.
                        OutlinedButton(
                            onClick = {
                                completedIds = emptySet()
                                store.saveTutorialCompletedIds(emptySet())
                            },
                            modifier = Modifier.weight(1f),
                            enabled = completedIds.isNotEmpty(),
                        ) { Text("بازنشانی", maxLines = 2, textAlign = TextAlign.Center) }
                        FilledTonalButton(
                            onClick = onOpenAbout,
                            modifier = Modifier.weight(1f),
                        ) { Text("درباره و پشتیبانی", maxLines = 2, textAlign = TextAlign.Center) }
                    }
                }
            }
        }

        // Inserts one prebuilt item between the progress card and the chapter list; its content is
        // supplied by the referenced singleton rather than built inline.
        item(content = ComposableSingletonsTutorialCenterScreenKt.safetyDisclaimerCard)

        // Keyed by chapter id so expand state and scroll position follow the chapter rather than
        // its list position.
        items(chapters, key = { it.id }) { chapter ->
            TutorialChapterCard(
                chapter = chapter,
                expanded = expandedId == chapter.id,
                completed = chapter.id in completedIds,
                onClick = { expandedId = if (expandedId == chapter.id) null else chapter.id },
                onMark = {
                    completedIds = if (chapter.id in completedIds) completedIds - chapter.id else completedIds + chapter.id
                    store.saveTutorialCompletedIds(completedIds)
                },
            )
        }

        // Extra gap below the last chapter card on top of the list's bottom content padding.
        item { Spacer(Modifier.height(8.dp)) }
    }
}

/**
 * Header block with title, tagline, a back button and a shortcut to the about section; it reuses
 * the screen's onBack and onOpenAbout.
 */
@Composable
private fun TutorialHero(onBack: () -> Unit, onOpenAbout: () -> Unit) {
    // The surface is transparent so that only the gradient drawn by the column below is visible,
    // clipped to the same extraLarge shape.
    Surface(modifier = Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.extraLarge, color = Color.Transparent) {
        // The gradient runs from the primary color to the tertiary color, and the padding is
        // applied after the background so the gradient fills the padded area.
        Column(
            modifier = Modifier
                .background(
                    brush = Brush.linearGradient(listOf(MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.tertiary)),
                    shape = MaterialTheme.shapes.extraLarge,
                )
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("آموزش کامل WellO", color = MaterialTheme.colorScheme.onPrimary, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Black)
                    Text("از ساخت برنامه تا تمرین، ثبت پیشرفت و استفاده امن از امکانات هوشمند", color = MaterialTheme.colorScheme.onPrimary.copy(alpha = .86f), fontSize = 13.sp, lineHeight = 19.sp)
                }
                // Same action as the system back gesture handled by BackHandler on the screen.
                TextButton(onClick = onBack) { Text("بازگشت", color = MaterialTheme.colorScheme.onPrimary) }
            }
            FilledTonalButton(onClick = onOpenAbout) { Text("ورود به بخش درباره برنامه و پشتیبانی") }
        }
    }
}

/**
 * Draws one chapter as a tappable card; the header row is always visible and the explanation,
 * steps and buttons appear only while expanded.
 */
@Composable
internal fun TutorialChapterCard(
    chapter: TutorialChapter,
    expanded: Boolean,
    completed: Boolean,
    onClick: () -> Unit,
    onMark: () -> Unit,
) {
    // The whole card is the click target for toggling expansion, and the buttons inside it handle
    // their own clicks separately.
    ElevatedCard(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Badge shows a check mark and primaryContainer once the chapter is completed,
                // otherwise the chapter number on secondaryContainer.
                Surface(
                    shape = MaterialTheme.shapes.small,
                    color = if (completed) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.secondaryContainer,
                ) {
                    Text(
                        if (completed) "✓" else chapter.number,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Black,
                    )
                }
                Column(modifier = Modifier.weight(1f).padding(horizontal = 10.dp)) {
                    Text(chapter.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Black)
                    Text(chapter.subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                }
                // Expand indicator: a minus sign while open and a plus sign while closed.
                Text(if (expanded) "−" else "+", color = MaterialTheme.colorScheme.primary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            }

            // The detail section is composed only while expanded, so collapsed cards hold nothing
            // but the header row.
            if (expanded) {
                Text(chapter.explanation, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, lineHeight = 21.sp)
                // Steps are numbered from 1 using their position in the list, independent of the
                // chapter's own number string.
                chapter.steps.forEachIndexed { index, step ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        Text("${index + 1}", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Black)
                        Text(step, modifier = Modifier.weight(1f), fontSize = 13.sp, lineHeight = 20.sp)
                    }
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // The action button is shown only when the chapter has an action; without a
                    // label it falls back to a generic open label.
                    chapter.action?.let { action ->
                        FilledTonalButton(onClick = action, modifier = Modifier.weight(1f)) { Text(chapter.actionLabel ?: "باز کردن") }
                    }
                    // Disabled once the chapter is completed, so from this card onMark only ever
                    // marks; a completed chapter is cleared through the reset button on the
                    // progress card.
                    OutlinedButton(onClick = onMark, modifier = Modifier.weight(1f), enabled = !completed) {
                        Text(if (completed) "کامل شد" else "علامت‌گذاری")
                    }
                }
            }
        }
    }
}
