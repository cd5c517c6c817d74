/*
 * Holds fixed pieces of fitness profile screen UI as composable lambdas stored in object
 * properties, so each lambda is created once when the object initializes and the same instance is
 * reused on every composition. Properties initialize top to bottom, so disclaimerCard can wrap the
 * already built disclaimerContent in a full-width Card tinted with the theme's tertiaryContainer
 * color. All other properties emit a single Text with its string hard-coded as unicode escapes.
 * The receiver type of each lambda decides which slots it can fill: ColumnScope, LazyItemScope,
 * RowScope or none.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Static composable slots shared by the fitness profile screen.
object ComposableSingletonsFitnessProfileScreen {
    // Disclaimer text shown inside the tertiary notice card.
    internal val disclaimerContent: @Composable ColumnScope.() -> Unit = {
        Text(
            "\u0627\u06cc\u0646 \u067e\u0631\u0648\u0641\u0627\u06cc\u0644 \u0648\u0631\u0648\u062f\u06cc \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0631\u06cc\u0632 \u062d\u0631\u0641\u0647\u200c\u0627\u06cc \u0627\u0633\u062a. \u0645\u062d\u062f\u0648\u062f\u06cc\u062a\u200c\u0647\u0627\u06cc \u0648\u0627\u0631\u062f\u0634\u062f\u0647 \u062a\u0641\u0633\u06cc\u0631 \u067e\u0632\u0634\u06a9\u06cc \u06cc\u0627 \u062a\u063a\u06cc\u06cc\u0631 \u062f\u0631\u0645\u0627\u0646\u06cc \u0646\u0645\u06cc\u200c\u0634\u0648\u0646\u062f \u0648 \u0628\u0631\u0646\u0627\u0645\u0647 \u0641\u0642\u0637 \u067e\u0633 \u0627\u0632 \u0628\u0627\u0632\u0628\u06cc\u0646\u06cc \u0634\u0645\u0627 \u0630\u062e\u06cc\u0631\u0647 \u062e\u0648\u0627\u0647\u062f \u0634\u062f.",
            modifier = Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.onTertiaryContainer,
            fontSize = 13.sp,
            lineHeight = 20.sp,
        )
    }

    /**
     * Declared after disclaimerContent because object properties initialize in order, so an
     * earlier declaration would pass null as the Card content. The LazyItemScope receiver means
     * this is meant to be emitted as an item inside a lazy list.
     */
    internal val disclaimerCard: @Composable LazyItemScope.() -> Unit = {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer),
            content = disclaimerContent,
        )
    }

    /**
     * Has no receiver, so it can fill any slot typed as a plain composable lambda. Its Text sets
     * no modifier, color or size, so its look comes from whatever the slot and the theme supply.
     */
    internal val customEquipmentLabel: @Composable () -> Unit = {
        Text("\u0646\u0627\u0645 \u0648\u0633\u06cc\u0644\u0647\u0654 \u062f\u06cc\u06af\u0631 (\u0645\u062b\u0644\u0627\u064b \u0647\u0627\u0644\u062a\u0631 EZ \u06cc\u0627 \u062f\u0633\u062a\u06af\u0627\u0647 \u0645\u062e\u0635\u0648\u0635)")
    }

    /**
     * Built the same way as customEquipmentLabel, with no receiver and default Text styling.
     */
    internal val customEquipmentHint: @Composable () -> Unit = {
        Text("\u0648\u0633\u06cc\u0644\u0647\u200c\u0647\u0627\u06cc \u0633\u0641\u0627\u0631\u0634\u06cc \u0631\u0627 \u06cc\u06a9\u06cc\u200c\u06cc\u06a9\u06cc \u0627\u0636\u0627\u0641\u0647 \u06a9\u0646\u06cc\u062f\u061b \u0628\u0631\u0627\u06cc \u062d\u0630\u0641 \u0631\u0648\u06cc \u0646\u0627\u0645 \u0622\u0646\u200c\u0647\u0627 \u0628\u0632\u0646\u06cc\u062f.")
    }

    /**
     * The RowScope receiver limits this to parameters expecting RowScope content; the Text itself
     * uses nothing from that scope.
     */
    internal val addEquipmentLabel: @Composable RowScope.() -> Unit = {
        Text("\u0627\u0641\u0632\u0648\u062f\u0646 \u0648\u0633\u06cc\u0644\u0647")
    }

    /**
     * Has no receiver and uses default Text styling, the same as the other plain label lambdas.
     */
    internal val personalNoteLabel: @Composable () -> Unit = {
        Text("\u0645\u062d\u062f\u0648\u062f\u06cc\u062a \u06cc\u0627 \u0646\u06a9\u062a\u0647\u0654 \u0634\u062e\u0635\u06cc (\u0627\u062e\u062a\u06cc\u0627\u0631\u06cc)")
    }

    /**
     * Pairs with personalNoteLabel as a second plain composable lambda with the same shape.
     */
    internal val personalNoteHint: @Composable () -> Unit = {
        Text("\u0628\u0631\u0627\u06cc \u06cc\u0627\u062f\u062f\u0627\u0634\u062a \u062e\u0648\u062f\u062a\u0627\u0646\u061b \u0628\u0631\u0646\u0627\u0645\u0647 \u0622\u0646 \u0631\u0627 \u062a\u0641\u0633\u06cc\u0631 \u067e\u0632\u0634\u06a9\u06cc \u0646\u0645\u06cc\u200c\u06a9\u0646\u062f.")
    }

    /**
     * Like addEquipmentLabel, this needs a RowScope receiver, so it can only be passed where
     * RowScope content is expected.
     */
    internal val saveAndChoosePlanLabel: @Composable RowScope.() -> Unit = {
        Text("\u0630\u062e\u06cc\u0631\u0647 \u067e\u0631\u0648\u0641\u0627\u06cc\u0644 \u0648 \u0627\u0646\u062a\u062e\u0627\u0628 \u0628\u0631\u0646\u0627\u0645\u0647")
    }

    /**
     * Another RowScope lambda; changing its receiver would stop it from fitting RowScope content
     * parameters.
     */
    internal val backLabel: @Composable RowScope.() -> Unit = {
        Text("\u0628\u0627\u0632\u06af\u0634\u062a")
    }
}
