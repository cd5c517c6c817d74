/*
 * Keeps Compose content lambdas in one object, so each lambda is created once and the same
 * instance goes to every caller. The private summary card item wraps the shared summary card
 * content in a translucent rounded Surface. The stage rail item draws the workout flow rail at its
 * summary stage. The internal getters expose the backing lambdas grouped by receiver type:
 * RowScope bodies, LazyItemScope bodies and plain parameterless bodies. The lambdas share no state
 * beyond the backing properties they read.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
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
import com.torvalia.app.domain.CameraWorkoutStage

// Holds the composable lambdas used by the GymApp screens: the labels and text blocks for the
// workout summary and coach dialogs, plus accessors for the shared lambdas.
@Suppress("ktlint:standard:backing-property-naming")
internal object ComposableSingletonsGymApp {
    /**
     * Fills the item's width with a Surface that has 24 dp rounded corners and is tinted
     * surfaceVariant at 56 percent alpha. Both elevations are zero, so the card has no tonal
     * overlay and no shadow. It reads _summaryCardContent when the lambda runs, which is the same
     * value the summaryCardContent getter returns.
     */
    private val summaryCardItem: @Composable LazyItemScope.() -> Unit =
        @Composable {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.56f),
                tonalElevation = 0.dp,
                shadowElevation = 0.dp,
                content = _summaryCardContent,
            )
        }

    /**
     * The stage is the fixed SUMMARY constant rather than a value taken from state, so this item
     * always shows the rail at that stage.
     */
    private val summaryStageRailItem: @Composable LazyItemScope.() -> Unit =
        @Composable {
            WorkoutFlowStageRail(CameraWorkoutStage.SUMMARY)
        }

    /**
     * Accessors for lambdas whose bodies are not in this tree yet.
     */
    internal val `lambda$_1002050124`: @Composable RowScope.() -> Unit
        get() = `_lambda$_1002050124`

    internal val `lambda$_100370820`: @Composable () -> Unit
        get() = `_lambda$_100370820`

    internal val `lambda$_102379568`: @Composable RowScope.() -> Unit
        get() = `_lambda$_102379568`

    internal val `lambda$_1085053200`: @Composable RowScope.() -> Unit
        get() = `_lambda$_1085053200`

    /**
     * The LazyItemScope receiver means this body can only be invoked as item content inside a lazy
     * list.
     */
    internal val `lambda$_1117818751`: @Composable LazyItemScope.() -> Unit
        get() = `_lambda$_1117818751`

    internal val `lambda$_1132319447`: @Composable RowScope.() -> Unit
        get() = `_lambda$_1132319447`

    internal val `lambda$_1135962654`: @Composable () -> Unit
        get() = `_lambda$_1135962654`

    internal val `lambda$_1140385543`: @Composable () -> Unit
        get() = `_lambda$_1140385543`

    /**
     * This is the same lambda that summaryCardItem passes as its Surface content, so editing it
     * changes both that card and every caller of this getter.
     */
    internal val summaryCardContent: @Composable () -> Unit
        get() = _summaryCardContent

    internal val `lambda$_1208574062`: @Composable RowScope.() -> Unit
        get() = `_lambda$_1208574062`

    internal val `lambda$_1233598463`: @Composable RowScope.() -> Unit
        get() = `_lambda$_1233598463`

    internal val `lambda$_1244414828`: @Composable () -> Unit
        get() = `_lambda$_1244414828`

    internal val `lambda$_1297197938`: @Composable () -> Unit
        get() = `_lambda$_1297197938`

    internal val `lambda$_1299132097`: @Composable RowScope.() -> Unit
        get() = `_lambda$_1299132097`

    internal val `lambda$_1306589473`: @Composable RowScope.() -> Unit
        get() = `_lambda$_1306589473`

    internal val `lambda$_1319786722`: @Composable RowScope.() -> Unit
        get() = `_lambda$_1319786722`

    internal val `lambda$_1330153999`: @Composable RowScope.() -> Unit
        get() = `_lambda$_1330153999`

    internal val `lambda$_1368921885`: @Composable RowScope.() -> Unit
        get() = `_lambda$_1368921885`

    internal val `lambda$_1480985301`: @Composable () -> Unit
        get() = `_lambda$_1480985301`

    internal val `lambda$_1490191315`: @Composable RowScope.() -> Unit
        get() = `_lambda$_1490191315`

    internal val `lambda$_1545578569`: @Composable () -> Unit
        get() = `_lambda$_1545578569`

    internal val `lambda$_1547618962`: @Composable RowScope.() -> Unit
        get() = `_lambda$_1547618962`

    /**
     * Each getter is a computed property that returns the backing field's reference on every read,
     * so all callers receive one shared lambda instance.
     */
    internal val `lambda$_1567389141`: @Composable () -> Unit
        get() = `_lambda$_1567389141`

}
