/*
 * Suspends while the food-and-water client turns the request into advice, which is returned
 * unchanged.
 */
package com.torvalia.app.ui

import com.torvalia.app.domain.AiFoodWaterAdvice
import com.torvalia.app.domain.AiFoodWaterRequest

suspend fun GymViewModel.adviseFoodWater(request: AiFoodWaterRequest): AiFoodWaterAdvice {
    return aiFoodWaterClient.advise(request)
}
