/*
 * Builds the app's bottom navigation bar for five primary screens, with labels chosen by language.
 * Each screen gets either a drawable icon or, for HEALTH, a null icon that switches to the
 * heart-and-pulse icon drawn by HealthNavigationIcon. Selection state is not held here: the caller
 * passes the selected screen and receives taps through onSelect, so the highlight moves only when
 * the caller updates its state.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torvalia.app.R
import com.torvalia.app.data.AppLanguage

/**
 * Lists the same five screens the bar renders below, so a screen added to the bar belongs here
 * too.
 */
val primaryAppScreens = setOf(
    AppScreen.TODAY,
    AppScreen.ROUTINE,
    AppScreen.FOOD_WATER,
    AppScreen.HEALTH,
    AppScreen.CHAT
)

@Composable
fun TorvaLiaPrimaryNavigation(
    selected: AppScreen,
    language: AppLanguage,
    onSelect: (AppScreen) -> Unit
) {
    val labels = primaryLabels(language)
    // The list order sets the left-to-right order of the bar items, and a null iconRes selects the
    // drawn icon.
    val items = listOf(
        PrimaryNavigationItem(AppScreen.TODAY, R.drawable.gym4use_home, labels.today),
        PrimaryNavigationItem(AppScreen.ROUTINE, R.drawable.gym4use_workout, labels.plan),
        PrimaryNavigationItem(AppScreen.FOOD_WATER, R.drawable.gym4use_food_water, labels.food),
        PrimaryNavigationItem(AppScreen.HEALTH, null, labels.health),
        PrimaryNavigationItem(AppScreen.CHAT, R.drawable.gym4use_ai_coach, labels.agent)
    )
    NavigationBar(
        containerColor = MaterialTheme.colorScheme.surface,
        tonalElevation = 4.dp
    ) {
        // An item is highlighted only when its screen equals selected, so an unlisted screen
        // highlights none. Tapping calls onSelect even for the current item.
        items.forEach { item ->
            NavigationBarItem(
                selected = selected == item.screen,
                onClick = { onSelect(item.screen) },
                modifier = Modifier.heightIn(min = TorvaLiaTokens.touchTarget),
                icon = {
                    if (item.iconRes == null) {
                        // The drawn icon uses the same 30.dp box as the drawable icons so the
                        // items line up.
                        HealthNavigationIcon()
                    } else {
                        Image(
                            painter = painterResource(item.iconRes),
                            contentDescription = null,
                            modifier = Modifier.size(30.dp)
                        )
                    }
                },
                label = {
                    Text(
                        text = item.label,
                        fontSize = 11.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = MaterialTheme.colorScheme.onSecondaryContainer,
                    selectedTextColor = MaterialTheme.colorScheme.onSurface,
                    indicatorColor = MaterialTheme.colorScheme.secondaryContainer,
                    unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant
                )
            )
        }
    }
}

/**
 * Because this when is an expression, every AppLanguage value needs a branch. Arguments map by
 * position to today, plan, food, health and agent.
 */
private fun primaryLabels(language: AppLanguage): PrimaryLabels =
    when (language) {
        AppLanguage.GERMAN -> PrimaryLabels("Heute", "Training", "Ernährung", "Gesundheit", "Assistent")
        AppLanguage.ARABIC -> PrimaryLabels("اليوم", "التمارين", "الغذاء", "الصحة", "المساعد")
        AppLanguage.PERSIAN -> PrimaryLabels("امروز", "تمرین", "غذا", "سلامت", "دستیار")
        AppLanguage.ENGLISH -> PrimaryLabels("Today", "Workouts", "Food", "Health", "Assistant")
    }

@Composable
private fun HealthNavigationIcon() {
    // The theme's primary color is used directly rather than the item's icon colors, so this icon
    // looks the same whether selected or not.
    val color = MaterialTheme.colorScheme.primary
    Canvas(Modifier.size(30.dp)) {
        // Points are given on a 24-unit grid scaled to the canvas width. For example, a 60 px
        // canvas gives a scale of 2.5, so (12, 21) lands at (30, 52.5).
        val scale = size.width / 24f
        // Four cubics trace the outline from the bottom tip up the left lobe, into the notch at
        // (12, 6), over the right lobe and back to the tip.
        val heart = Path().apply {
            moveTo(12f * scale, 21f * scale)
            cubicTo(9f * scale, 18f * scale, 2f * scale, 13f * scale, 2f * scale, 7f * scale)
            cubicTo(2f * scale, 1f * scale, 9f * scale, 1f * scale, 12f * scale, 6f * scale)
            cubicTo(15f * scale, 1f * scale, 22f * scale, 1f * scale, 22f * scale, 7f * scale)
            cubicTo(22f * scale, 13f * scale, 15f * scale, 18f * scale, 12f * scale, 21f * scale)
            close()
        }
        drawPath(heart, color, style = Stroke(width = 1.8f * scale))
        // The open line runs flat along y 11, rises to (11, 8), drops to (13, 14) and returns flat
        // to x 19.
        val pulse = Path().apply {
            moveTo(5f * scale, 11f * scale)
            lineTo(9f * scale, 11f * scale)
            lineTo(11f * scale, 8f * scale)
            lineTo(13f * scale, 14f * scale)
            lineTo(15f * scale, 11f * scale)
            lineTo(19f * scale, 11f * scale)
        }
        drawPath(pulse, color, style = Stroke(width = 1.5f * scale))
    }
}

private data class PrimaryLabels(
    val today: String,
    val plan: String,
    val food: String,
    val health: String,
    val agent: String
)

private data class PrimaryNavigationItem(
    val screen: AppScreen,
    val iconRes: Int?,
    val label: String
)
