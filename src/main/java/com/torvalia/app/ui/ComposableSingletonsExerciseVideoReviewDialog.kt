/*
 * Holds the labels of a video review dialog as top-level composable lambdas. Each is a RowScope
 * extension, so it fits slots typed that way, such as a Material3 Button's content.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val sendToAiButtonText: @Composable RowScope.() -> Unit = {
    Text("ارسال انتخاب به AI")
}

internal val saveForLaterButtonText: @Composable RowScope.() -> Unit = {
    Text("ذخیره برای بعد")
}

internal val closeButtonText: @Composable RowScope.() -> Unit = {
    Text("بستن")
}

internal val playButtonText: @Composable RowScope.() -> Unit = {
    Text("پخش")
}
