/*
 * Lists four photo angles, each paired with a fixed label string.
 */
package com.torvalia.app.model

enum class ProgressPhotoAngle(val label: String) { FRONT("روبه\u200cرو"), SIDE("جانبی"), BACK("پشت"), OTHER("دیگر") }
