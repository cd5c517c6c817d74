package com.torvalia.app.domain

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * The weaker side decides, so a threshold on this value passes only when both arms reach it.
 */
val RepSample.minimumArmLiftRatio: Double
    get() = min(leftArmLiftRatio, rightArmLiftRatio)

val RepSample.minimumArmElevationAngle: Double
    get() = min(leftArmElevationAngle, rightArmElevationAngle)

val RepSample.maximumArmElevationAngle: Double
    get() = max(leftArmElevationAngle, rightArmElevationAngle)

val RepSample.minimumElbowAngle: Double
    get() = min(leftElbowAngle, rightElbowAngle)

/**
 * Order-independent gap, e.g. 80 and 95 give 15.
 */
val RepSample.armElevationDifference: Double
    get() = abs(leftArmElevationAngle - rightArmElevationAngle)
