/*
 * Names the two calibration extents: one side only, or both sides.
 */
package com.torvalia.app.model

enum class CalibrationScope { SINGLE_SIDE, BILATERAL }
