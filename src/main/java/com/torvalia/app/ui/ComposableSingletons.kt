package com.torvalia.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Composable lambda singletons that draw the text of several buttons and labels
// in the gym app screens.
// Named without the "$": the Compose compiler generates ComposableSingletons$GymAppKt for GymApp.kt.
object ComposableSingletonsGymApp {

    /**
     * Lambdas without a receiver fit slots typed as plain composable functions.
     */
    val `lambda$-2061187587`: @Composable () -> Unit = {
        Text("\u062c\u0633\u062a\u200c\u0648\u062c\u0648\u06cc \u062d\u0631\u06a9\u062a \u06cc\u06a9\u200c\u0628\u0627\u0631\u0647")
    }

    val `lambda$898405980`: @Composable () -> Unit = {
        Text("\u0645\u062b\u0644\u0627\u064b \u0627\u0633\u06a9\u0648\u0627\u062a \u06cc\u0627 \u0634\u0646\u0627")
    }

    /**
     * Lambdas with a RowScope receiver fit row content slots. Because they are held in an object,
     * each is created once and the same instance is passed on every recomposition.
     */
    val `lambda$-657845781`: @Composable RowScope.() -> Unit = {
        Text("\u0628\u0627\u0632\u06a9\u0631\u062f\u0646 \u0641\u0647\u0631\u0633\u062a \u06a9\u0627\u0645\u0644")
    }

    val `lambda$-847004262`: @Composable RowScope.() -> Unit = {
        Text("\u0634\u0631\u0648\u0639 \u06cc\u06a9 \u0633\u062a")
    }

    val `lambda$1705012713`: @Composable RowScope.() -> Unit = {
        Text("\u0627\u0646\u0635\u0631\u0627\u0641")
    }

    val `lambda$1195331925`: @Composable RowScope.() -> Unit = {
        Text("\u0630\u062e\u06cc\u0631\u0647 \u0642\u0627\u0644\u0628")
    }

    val `lambda$-1056151338`: @Composable RowScope.() -> Unit = {
        Text("\u0627\u0639\u0645\u0627\u0644")
    }

    val `lambda$341541752`: @Composable RowScope.() -> Unit = {
        Text("\u06a9\u067e\u06cc")
    }

    val `lambda$-1207001361`: @Composable RowScope.() -> Unit = {
        Text("\u062a\u063a\u06cc\u06cc\u0631 \u0646\u0627\u0645")
    }

    /**
     * The error colour comes from the theme, which sets this action apart from the other row
     * labels.
     */
    val `lambda$1782518192`: @Composable RowScope.() -> Unit = {
        Text("\u062d\u0630\u0641", color = MaterialTheme.colorScheme.error)
    }

    val `lambda$1826079321`: @Composable () -> Unit = {
        Text(
            "\u2190",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Black
        )
    }

    // Empty content slot.
    val `lambda$-1544822308`: @Composable () -> Unit = {}

    /**
     * The colour and typography are read from MaterialTheme during composition, so this label
     * follows the active theme. It is padded 8 dp on each side and 5 dp above and below.
     */
    val `lambda$1733285315`: @Composable () -> Unit = {
        Text(
            "\u062b\u0628\u062a \u062f\u0633\u062a\u06cc",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
            color = MaterialTheme.colorScheme.secondary,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.8.sp,
            style = MaterialTheme.typography.labelSmall
        )
    }

    val `lambda$-1342801046`: @Composable RowScope.() -> Unit = {
        Text("\u0633\u0627\u062e\u062a \u0633\u0648\u067e\u0631\u0633\u062a")
    }

    val `lambda$-546054047`: @Composable RowScope.() -> Unit = {
        Text("\u0633\u0627\u062e\u062a \u0633\u06cc\u0631\u06a9\u06cc\u062a")
    }

    val `lambda$-2064989331`: @Composable RowScope.() -> Unit = {
        Text("\u0628\u0627\u0632\u06a9\u0631\u062f\u0646 \u06af\u0631\u0648\u0647")
    }

    /**
     * The RowScope receiver means this lambda only fits a slot that lays its content out in a row;
     * the same applies to the other RowScope entries.
     */
    internal val `lambda-1`: @Composable RowScope.() -> Unit = {
        Text(
            text = "انصراف"
        )
    }
    internal val `lambda-2`: @Composable RowScope.() -> Unit = {
        Text(
            text = "استفاده از دوربین پشت",
            fontWeight = FontWeight.Bold
        )
    }
    private val `lambda-3`: @Composable RowScope.() -> Unit = {
        Text(
            text = "تلاش دوباره",
            fontSize = 15.sp,
            fontWeight = FontWeight.Black
        )
    }
    internal val `lambda-4`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Begin set",
            fontWeight = FontWeight.Bold
        )
    }
    /**
     * This and the next three entries take no receiver, so they fit plain composable slots rather
     * than row-scoped ones.
     */
    internal val `lambda-5`: @Composable () -> Unit = {
        Text(
            text = "External load (kg) — optional"
        )
    }
    internal val `lambda-6`: @Composable () -> Unit = {
        Text(
            text = "Leave blank for bodyweight or no external load."
        )
    }
    internal val `lambda-7`: @Composable () -> Unit = {
        Text(
            text = "Actual reps"
        )
    }
    internal val `lambda-8`: @Composable () -> Unit = {
        Text(
            text = "RIR — reps in reserve (optional)"
        )
    }
    /**
     * Both end-and-save labels use the theme's error color, unlike the other labels.
     */
    private val `lambda-9`: @Composable RowScope.() -> Unit = {
        Text(
            text = "End & save earlier set logs",
            color = MaterialTheme.colorScheme.error
        )
    }
    internal val `lambda-10`: @Composable RowScope.() -> Unit = {
        Text(
            text = "End & save logged workout",
            color = MaterialTheme.colorScheme.error
        )
    }
    /**
     * This label applies its own padding, unlike the other entries.
     */
    private val `lambda-11`: @Composable () -> Unit = {
        Text(
            text = "ثبت دستی",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
            color = MaterialTheme.colorScheme.secondary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
    private val `lambda-12`: @Composable RowScope.() -> Unit = {
        Text(
            text = "فعال\u200cکردن دوربین",
            fontWeight = FontWeight.Bold
        )
    }
    private val `lambda-13`: @Composable RowScope.() -> Unit = {
        Text(
            text = "روزنگار"
        )
    }
    internal val `lambda-14`: @Composable RowScope.() -> Unit = {
        Text(
            text = "بازگشت"
        )
    }
    internal val `lambda-15`: @Composable RowScope.() -> Unit = {
        Text(
            text = "تاریخچه تمرین"
        )
    }
    private val `lambda-16`: @Composable RowScope.() -> Unit = {
        Text(
            text = "ثبت بدن"
        )
    }

    /**
     * The RowScope receiver means this fits only a Row-scoped content slot, such as button
     * content.
     */
    val lambda1: @Composable RowScope.() -> Unit = {
        Text(text = "به‌روزرسانی")
    }

    val lambda6: @Composable () -> Unit = {
        Text(text = "به‌روزرسانی خودکار بازار")
    }

    val lambda8: @Composable () -> Unit = {
        Text(text = "انتخاب حرکت اول")
    }

    /**
     * Reads MaterialTheme.colorScheme at composition, so the color follows whichever theme
     * encloses the item. An 18.sp line height over 12.sp text gives a 1.5 ratio for the wrapped
     * paragraph.
     */
    val lambda10: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "یک حرکت را انتخاب کنید؛ یک ست ۸ تکراری برای امروز ساخته می‌شود و تمرین فوراً شروع می‌شود.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            lineHeight = 18.sp,
        )
    }

    val lambda2: @Composable RowScope.() -> Unit = {
        Text(text = "بعداً")
    }

    val lambda7: @Composable () -> Unit = {
        Text(text = "می‌توانید به بازار اجازه دهید نسخه‌های جدید WellO را روزانه بررسی و در صورت امکان خودکار دریافت کند.")
    }

    val lambda12: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "حرکت را خودتان انتخاب کنید؛ بعد از افزودن، ست، تکرار و وزن هدف را تنظیم کنید. دامنهٔ حرکت و کیفیت فقط هنگام اجرای MediaPipe ثبت می‌شود و از قبل در برنامه تنظیم نمی‌شود.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            lineHeight = 18.sp,
        )
    }

    val lambda3: @Composable () -> Unit = {
        Text(text = "نسخهٔ جدید WellO")
    }

    val lambda9: @Composable RowScope.() -> Unit = {
        Text(text = "انصراف")
    }

    /**
     * Same text as lambda9 but a separate value, so editing one leaves the other unchanged.
     */
    val lambda11: @Composable RowScope.() -> Unit = {
        Text(text = "انصراف")
    }

    /**
     * The LazyItemScope receiver limits use to item content inside a lazy list.
     */
    val lambda13: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "حرکت‌های قابل شمارش با MediaPipe",
            fontWeight = FontWeight.Black,
        )
    }

    val lambda4: @Composable RowScope.() -> Unit = {
        Text(text = "فعال‌سازی در بازار")
    }

    val lambda14: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "حرکت‌های ثبت دستی",
            fontWeight = FontWeight.Black,
        )
    }

    val lambda5: @Composable RowScope.() -> Unit = {
        Text(text = "فعلاً نه")
    }

    private val `_lambda$_2033490181`: @Composable () -> Unit =
        @Composable {
            // Centering is relative to the Box's own bounds, which shrink to the glyph because the
            // modifier sets no size.
            Box(modifier = Modifier, contentAlignment = Alignment.Center) {
                Text(text = "✓", fontWeight = FontWeight.Black, fontSize = 34.sp)
            }
        }

    /**
     * RowScope receivers match the content slot of Material 3 buttons. The plain () -> Unit
     * lambdas below fit the title and text slots of dialogs.
     */
    internal val `lambda$239340630`: @Composable RowScope.() -> Unit =
        @Composable {
            Text(
                text = "بازگشت به برنامه",
                fontWeight = FontWeight.Bold,
            )
        }

    internal val `lambda$2114834889`: @Composable RowScope.() -> Unit =
        @Composable {
            Text(
                text = "Review and ask Smart Coach",
                fontWeight = FontWeight.Bold,
            )
        }

    internal val `lambda$2082202716`: @Composable RowScope.() -> Unit =
        @Composable {
            Text(
                text = "Remove coach result",
            )
        }

    /**
     * This label and "Cancel" below are the two choices offered under the "Send workout summary?"
     * prompt.
     */
    internal val `lambda$1541582684`: @Composable RowScope.() -> Unit =
        @Composable {
            Text(text = "Send summary")
        }

    internal val `lambda$1955394925`: @Composable RowScope.() -> Unit =
        @Composable {
            Text(text = "Cancel")
        }

    private val `_lambda$_1568300344`: @Composable () -> Unit =
        @Composable {
            Text(
                text = "Send workout summary?",
            )
        }

    internal val `lambda$1864362791`: @Composable () -> Unit =
        @Composable {
            // This body text lists what the summary payload does and does not contain, so it must
            // be edited together with any change to what is sent. The Health Connect step total is
            // described as conditional on that feature being enabled.
            Text(
                text = "WellO will send a compact local coach context through its authenticated secure gateway: your goal and training profile, today's plan, up to four previous workout summaries, equipment and coaching preferences, current logged load/reps/RIR/rest, local tempo/ROM/symmetry observations, missed sets, interruptions, and this week's adherence and muscle volume. If Health Connect is enabled, it may also include today’s aggregate step total; raw Health Connect records are not sent. It will not send camera video or frames, pose landmarks, progress photos, journal data, nutrition, notes, or body measurements. Connection credentials stay on the secure server and are not part of this payload.",
            )
        }

    /**
     * Each getter returns the same stored lambda on every read. A call site passing it therefore
     * sees an equal parameter across recompositions, and Compose can skip that slot instead of
     * recomposing it.
     */
    internal val `lambda$_1056151338`: @Composable RowScope.() -> Unit
        get() = `lambda$-1056151338`

    internal val `lambda$_1207001361`: @Composable RowScope.() -> Unit
        get() = `lambda$-1207001361`

    internal val `lambda$_1342801046`: @Composable RowScope.() -> Unit
        get() = `lambda$-1342801046`

    internal val `lambda$_1544822308`: @Composable () -> Unit
        get() = `lambda$-1544822308`

    internal val `lambda$_1568300344`: @Composable () -> Unit
        get() = `_lambda$_1568300344`
}
