/*
 * Builds the health hub: a scrolling list of tappable cards that route to other app screens
 * through the single onOpen callback. The caller supplies the UI state plus the medicine count and
 * today's check-in flag. Card subtitles change with those values, for example a count of saved
 * records instead of a prompt. All visible text goes through healthHubCopy, which picks one of
 * four hard-coded translations by the current language. HealthHubDestination draws each card and
 * HealthHubSection draws the group headings between them.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torvalia.app.data.AppLanguage
import java.text.NumberFormat

/**
 * Stateless screen. It reads only its parameters and reports taps through onOpen with the matching
 * AppScreen value, so navigation is handled by the caller.
 */
@Composable
fun HealthHubScreen(
    state: GymUiState,
    medicineCount: Int,
    checkedInToday: Boolean,
    onOpen: (AppScreen) -> Unit
) {
    val language = state.settings.language
    // Measurements and lab results are counted together because both open the same records screen.
    // For example, 3 measurements plus 2 lab results gives 5, shown as "5 records · view or add".
    // A total of 0 switches that card to its descriptive prompt instead.
    val healthRecordCount = state.foodWaterLog.healthMeasurements.size + state.foodWaterLog.labResults.size
    // Headings and cards are separate items, and their order here is the order on screen. The
    // sectionGap spacing applies between every pair of items, headings included.
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(TorvaLiaTokens.screenPadding, 22.dp),
        verticalArrangement = Arrangement.spacedBy(TorvaLiaTokens.sectionGap)
    ) {
        // Page title and tagline share one item, so the tighter 6.dp spacing applies between them
        // instead of sectionGap.
        item {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    healthHubCopy(language, "سلامت", "Health", "Gesundheit", "الصحة"),
                    style = MaterialTheme.typography.headlineLarge,
                    fontWeight = FontWeight.Black
                )
                Text(
                    healthHubCopy(
                        language,
                        "حال امروز و سوابق سلامت، در یک جا",
                        "Your daily well-being and health records, together",
                        "Tägliches Wohlbefinden und Gesundheitsdaten an einem Ort",
                        "حالتك اليومية وسجلك الصحي في مكان واحد"
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        // The check-in card is the only one passed selected = true, so it is always drawn in the
        // highlighted primary-container colors. The icon and subtitle change with checkedInToday:
        // a check mark and "view or edit" once saved, a plus sign and a recording prompt
        // otherwise.
        item {
            HealthHubDestination(
                icon = if (checkedInToday) "✓" else "+",
                title = healthHubCopy(language, "حال امروز", "Daily check-in", "Täglicher Check-in", "حالتي اليوم"),
                subtitle = if (checkedInToday) {
                    healthHubCopy(
                        language,
                        "امروز ثبت شده · مشاهده یا ویرایش",
                        "Saved today · view or edit",
                        "Heute gespeichert · ansehen oder ändern",
                        "تم التسجيل اليوم · عرض أو تعديل"
                    )
                } else {
                    healthHubCopy(
                        language,
                        "خواب، انرژی و کوفتگی را ثبت کنید",
                        "Record sleep, energy and soreness",
                        "Schlaf, Energie und Muskelkater erfassen",
                        "سجّل النوم والطاقة وألم العضلات"
                    )
                },
                selected = true,
                onClick = { onOpen(AppScreen.DAILY_CHECK_IN) }
            )
        }
        item { HealthHubSection(copyText(language, "مراقبت روزانه", "Daily health", "Tägliche Gesundheit", "الصحة اليومية")) }
        // A medicineCount of exactly 0 shows the "add your medicines" prompt. Any other value is
        // formatted into the subtitle, so 2 becomes "2 active medicines · schedule and dose log".
        item {
            HealthHubDestination(
                icon = "+",
                title = copyText(language, "داروها", "Medicines", "Medikamente", "الأدوية"),
                subtitle = if (medicineCount == 0) {
                    copyText(
                        language,
                        "دارو و دستور مصرف خود را وارد کنید",
                        "Add your medicines and instructions",
                        "Medikamente und Einnahmehinweise hinzufügen",
                        "أضف أدويتك وتعليمات تناولها"
                    )
                } else {
                    copyText(
                        language,
                        "${formatCount(language, medicineCount)} داروی فعال · برنامه و ثبت مصرف",
                        "${formatCount(language, medicineCount)} active medicines · schedule and dose log",
                        "${formatCount(language, medicineCount)} aktive Medikamente · Plan und Einnahmen",
                        "${formatCount(language, medicineCount)} أدوية نشطة · المواعيد وسجل الجرعات"
                    )
                },
                onClick = { onOpen(AppScreen.MEDICINES) }
            )
        }
        // Fixed subtitle with no state-dependent branch.
        item {
            HealthHubDestination(
                icon = "3D",
                title = copyText(language, "ریکاوری عضلات", "Muscle recovery", "Muskelerholung", "تعافي العضلات"),
                subtitle = copyText(
                    language,
                    "مدل سه‌بعدی و زمان گذشته از تمرین",
                    "3D body and time since training",
                    "3D-Körper und Zeit seit dem Training",
                    "نموذج ثلاثي الأبعاد والوقت منذ التدريب"
                ),
                onClick = { onOpen(AppScreen.RECOVERY) }
            )
        }
        // Only the subtitle depends on settings.healthConnectEnabled. The card opens
        // CONNECTED_HEALTH whether or not the connection is enabled.
        item {
            HealthHubDestination(
                icon = "↔",
                title = copyText(language, "فعالیت و خواب", "Activity & sleep", "Aktivität & Schlaf", "النشاط والنوم"),
                subtitle = if (state.settings.healthConnectEnabled) {
                    copyText(
                        language,
                        "داده‌های مجاز Health Connect و مدیریت دسترسی",
                        "Your permitted Health Connect data and access",
                        "Freigegebene Health-Connect-Daten und Zugriff",
                        "بيانات Health Connect المسموح بها وإدارة الوصول"
                    )
                } else {
                    copyText(
                        language,
                        "اتصال اختیاری به Health Connect",
                        "Optional Health Connect connection",
                        "Optionale Verbindung mit Health Connect",
                        "اتصال اختياري مع Health Connect"
                    )
                },
                onClick = { onOpen(AppScreen.CONNECTED_HEALTH) }
            )
        }
        item { HealthHubSection(copyText(language, "سوابق و روندها", "Records & trends", "Verlauf & Trends", "السجلات والاتجاهات")) }
        // The timeline card opens AppScreen.CALENDAR, because the records-by-day view is that
        // screen.
        item {
            HealthHubDestination(
                icon = "▦",
                title = copyText(language, "روزنگار سلامت", "Health timeline", "Gesundheitsverlauf", "الخط الزمني للصحة"),
                subtitle = copyText(
                    language,
                    "سوابق خود را بر اساس روز مرور کنید",
                    "Browse your records by day",
                    "Einträge nach Tag ansehen",
                    "تصفّح سجلاتك حسب اليوم"
                ),
                onClick = { onOpen(AppScreen.CALENDAR) }
            )
        }
        item {
            HealthHubDestination(
                icon = "≡",
                title = copyText(language, "اندازه‌گیری‌ها و آزمایش‌ها", "Measurements & labs", "Messwerte & Labor", "القياسات والتحاليل"),
                subtitle = if (healthRecordCount == 0) {
                    copyText(
                        language,
                        "فشار خون، قند خون و نتایج آزمایش",
                        "Blood pressure, glucose and lab results",
                        "Blutdruck, Blutzucker und Laborergebnisse",
                        "ضغط الدم والسكر ونتائج التحاليل"
                    )
                } else {
                    copyText(
                        language,
                        "${formatCount(language, healthRecordCount)} ثبت · مشاهده یا افزودن",
                        "${formatCount(language, healthRecordCount)} records · view or add",
                        "${formatCount(language, healthRecordCount)} Einträge · ansehen oder ergänzen",
                        "${formatCount(language, healthRecordCount)} سجلات · عرض أو إضافة"
                    )
                },
                onClick = { onOpen(AppScreen.HEALTH_RECORDS) }
            )
        }
        item {
            HealthHubDestination(
                icon = "↗",
                title = copyText(language, "پیشرفت تمرین", "Workout progress", "Trainingsfortschritt", "تقدم التمارين"),
                subtitle = copyText(
                    language,
                    "روند هفتگی، حجم تمرین و رکوردها",
                    "Weekly trends, training volume and records",
                    "Wochentrends, Trainingsvolumen und Bestleistungen",
                    "الاتجاهات الأسبوعية وحجم التدريب والأرقام القياسية"
                ),
                onClick = { onOpen(AppScreen.PROGRESS) }
            )
        }
        // The subtitle depends on whether state.history is empty. When it is not, it shows the
        // number of entries, so 12 entries read "12 logged sessions".
        item {
            HealthHubDestination(
                icon = "↺",
                title = copyText(language, "تاریخچه تمرین", "Workout history", "Trainingsverlauf", "سجل التمارين"),
                subtitle = if (state.history.isEmpty()) {
                    copyText(
                        language,
                        "جلسه‌های ثبت‌شده در اینجا در دسترس‌اند",
                        "Your logged sessions live here",
                        "Hier finden Sie gespeicherte Einheiten",
                        "جلساتك المسجلة متاحة هنا"
                    )
                } else {
                    copyText(
                        language,
                        "${formatCount(language, state.history.size)} جلسه ثبت‌شده",
                        "${formatCount(language, state.history.size)} logged sessions",
                        "${formatCount(language, state.history.size)} gespeicherte Einheiten",
                        "${formatCount(language, state.history.size)} جلسات مسجلة"
                    )
                },
                onClick = { onOpen(AppScreen.HISTORY) }
            )
        }
        item {
            HealthHubDestination(
                icon = "◉",
                title = copyText(language, "دفتر بدن و عکس‌ها", "Body journal & photos", "Körpertagebuch & Fotos", "سجل الجسم والصور"),
                subtitle = copyText(
                    language,
                    "وزن، اندازه‌ها، فعالیت هوازی و عکس‌های خصوصی",
                    "Weight, measurements, cardio and private photos",
                    "Gewicht, Maße, Ausdauer und private Fotos",
                    "الوزن والقياسات والنشاط الهوائي والصور الخاصة"
                ),
                onClick = { onOpen(AppScreen.JOURNAL) }
            )
        }
    }
}

/**
 * Forwards unchanged to healthHubCopy using named arguments, so the four strings keep their
 * language order: fa, en, de, ar.
 */
private fun copyText(language: AppLanguage, fa: String, en: String, de: String, ar: String) = healthHubCopy(
    language = language,
    fa = fa,
    en = en,
    de = de,
    ar = ar
)

/**
 * Formats digits and grouping separators with the language's locale instead of plain toString. For
 * example, 1234 becomes "1,234" in English and "1.234" in German. This keeps counts consistent
 * with the surrounding translated text.
 */
private fun formatCount(language: AppLanguage, value: Int): String =
    NumberFormat.getIntegerInstance(language.locale).format(value)

/**
 * Group heading for the cards below it. The 8.dp top padding adds to the list's sectionGap, so
 * groups stand a little further apart than cards within a group.
 */
@Composable
private fun HealthHubSection(title: String) {
    Text(
        title,
        modifier = Modifier.padding(top = 8.dp),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * One navigation card in the hub. selected switches the container, title and subtitle colors
 * between the primary-container scheme and the plain surface scheme.
 */
@Composable
private fun HealthHubDestination(
    icon: String,
    title: String,
    subtitle: String,
    selected: Boolean = false,
    onClick: () -> Unit
) {
    // When selected, the subtitle color is derived from contentColor at 0.9 alpha, so it stays
    // readable on primaryContainer. Otherwise it uses onSurfaceVariant.
    val contentColor = if (selected) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurface
    val secondaryColor = if (selected) contentColor.copy(alpha = 0.9f) else MaterialTheme.colorScheme.onSurfaceVariant
    val containerColor = if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface
    // The whole card is the click target and fills the list width. Its colors are passed both as
    // container colors and as the default content color for its children.
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().torvaLiaTouchTarget,
        colors = CardDefaults.cardColors(containerColor = containerColor, contentColor = contentColor)
    ) {
        Row(
            Modifier.padding(TorvaLiaTokens.cardPadding),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon tile has a fixed 42.dp square size, so every card lines up regardless of
            // the icon text, which may be a symbol or a short string such as "3D".
            Surface(
                modifier = Modifier.size(42.dp),
                shape = MaterialTheme.shapes.medium,
                color = MaterialTheme.colorScheme.surfaceVariant
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // The icon is always drawn in the primary color, even on the selected card,
                    // unlike the title and subtitle.
                    Text(icon, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                }
            }
            // weight(1f) gives the text column all the width left after the icon and the 14.dp
            // gap. Long titles and subtitles therefore wrap within the card instead of pushing it
            // wider.
            Column(verticalArrangement = Arrangement.spacedBy(5.dp), modifier = Modifier.weight(1f)) {
                Text(title, color = contentColor, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(subtitle, color = secondaryColor, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * Public because it is called directly with the same argument order (fa, en, de, ar). Callers must
 * supply all four strings on every call.
 */
fun healthHubCopy(language: AppLanguage, fa: String, en: String, de: String, ar: String): String {
    // The when is used as an expression, so it must cover every AppLanguage value. Adding a
    // language means adding a branch here and another argument at every call site.
    return when (language) {
        AppLanguage.PERSIAN -> fa
        AppLanguage.ENGLISH -> en
        AppLanguage.GERMAN -> de
        AppLanguage.ARABIC -> ar
    }
}
