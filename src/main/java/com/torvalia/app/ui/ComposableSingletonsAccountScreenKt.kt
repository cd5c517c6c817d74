/*
 * Holds the account screen's composable lambdas as properties of a single object, so each piece of
 * UI is created once and reused wherever the screen passes it in as an icon, label or list item.
 * The notice card passes the notice content in as its Card content slot, so that content property
 * must be declared, and therefore initialized, first. Object properties initialize in declaration
 * order, and the private setters mean only this object can replace a lambda.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable lambdas of the account screen; Text is the app's own FarsiText composable.
internal object ComposableSingletonsAccountScreenKt {

    /**
     * The icon is a text glyph rather than a vector image, so its size comes from fontSize: 24sp
     * here and 22sp for the settings glyph below.
     */
    internal var helpIcon: @Composable () -> Unit =
        {
            Text(text = "؟", fontSize = 24.sp, fontWeight = FontWeight.Black)
        }
        private set

    internal var settingsIcon: @Composable () -> Unit =
        {
            Text(text = "⚙", fontSize = 22.sp, fontWeight = FontWeight.Black)
        }
        private set

    internal var deviceDataNoticeContent: @Composable ColumnScope.() -> Unit =
        {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                content = {
                    Text(
                        text = "داده\u200cهای تمرین روی همین دستگاه",
                        color = MaterialTheme.colorScheme.onTertiaryContainer,
                        fontWeight = FontWeight.Black
                    )
                    Text(
                        text = "حساب آنلاین برای ورود و دسترسی کنترل\u200cشده به امکانات هوشمند است. وقتی وارد حساب باشید، داده\u200cهای تمرین، وزن، اندازه\u200cها و تغذیه هنگام باز بودن برنامه و اتصال اینترنت به حساب خصوصی شما همگام می\u200cشوند.",
                        color = MaterialTheme.colorScheme.onTertiaryContainer.copy(
                            alpha = 0.82f
                        ),
                        fontSize = 12.sp,
                        lineHeight = 18.sp
                    )
                }
            )
        }
        private set

    /**
     * The LazyItemScope receiver means this lambda only runs as an item of a lazy list. It fills
     * the item's width and uses the tertiary container colour, which pairs with the
     * onTertiaryContainer text inside.
     */
    internal var deviceDataNoticeCard: @Composable LazyItemScope.() -> Unit =
        {
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.tertiaryContainer
                ),
                content = deviceDataNoticeContent
            )
        }
        private set

    /**
     * Both label lambdas use the Text defaults for colour, size and weight.
     */
    internal var athletePhoneLabel: @Composable () -> Unit =
        {
            Text(text = "شماره موبایل ورزشکار")
        }
        private set

    internal var athleteDisplayNameLabel: @Composable () -> Unit =
        {
            Text(text = "نام نمایشی")
        }
        private set

    /**
     * The centred glyph uses onPrimary, so it is meant to sit on a primary-coloured surface. The
     * 10dp top padding moves it down inside that surface.
     */
    internal var addAthleteIcon: @Composable () -> Unit =
        {
            Text(
                text = "+",
                modifier = Modifier.padding(top = 10.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center
            )
        }
        private set

    /**
     * Follows the add icon's pattern, but uses onSecondary, 12sp text and 12dp top padding.
     */
    internal var accountAvatarText: @Composable () -> Unit =
        {
            Text(
                text = "یار",
                modifier = Modifier.padding(top = 12.dp),
                color = MaterialTheme.colorScheme.onSecondary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center
            )
        }
        private set
}
