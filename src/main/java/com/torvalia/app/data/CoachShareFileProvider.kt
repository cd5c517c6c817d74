package com.torvalia.app.data

import androidx.core.content.FileProvider

/**
 * FileProvider dedicado al compartido de planes del coach.
 */
class CoachShareFileProvider : FileProvider()
