/*
 * Opens the photo body check from the More menu and credits the account. It then answers the
 * gallery picker with one uniformly grey picture and sends it for checking. Finally it reads the
 * ready check from the view model's state and from the screen.
 */
package com.torvalia.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import com.torvalia.app.domain.PhotoTrainingCheckState
import com.torvalia.app.ui.AppScreen
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The photo body check of MainActivity, opened from the More menu by an account with credit. */
@RunWith(RobolectricTestRunner::class)
class BodyCheckScreenTest : AppOnPhoneTest() {
    @Test
    fun aPickedEvenPhotoIsCheckedAndEveryRegionScoresFull() {
        val viewModel = openFromMore("بررسی تصویری تمرین")
        assertEquals(AppScreen.BODY_CHECK, viewModel.uiState.value.screen)
        creditAccount(viewModel)
        lateinit var picture: Uri
        scenario.onActivity { activity ->
            val file = File(activity.cacheDir, "even.png")
            val image = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
            // The picture is written as a PNG into the activity's cache and exposed as a file Uri,
            // so the picker's answer points at a real file that can be read.
            file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
            picture = Uri.fromFile(file)
        }
        tapExactly("گالری")
        answer(Intent.ACTION_GET_CONTENT, Intent().setData(picture))
        see("1 از 3 عکس آماده است")
        tapExactly("تأیید و بررسی با سرویس هوشمند")
        tapExactly("ارسال و بررسی")

        see("نتیجهٔ بررسی")
        val check = (viewModel.uiState.value.photoTrainingCheck as PhotoTrainingCheckState.Ready).check
        // A single flat grey 40×60 image has nothing uneven in it, so every region is expected to
        // score the maximum and the set of scores collapses to just 100.
        assertEquals(setOf(100), check.regions.map { it.alignmentScore }.toSet())
        see("100/100")
    }
}
