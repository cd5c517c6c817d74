/*
 * Private set of three equipment filter choices, visible only within this file.
 */
package com.torvalia.app.ui

private enum class ExplorerEquipmentFilter { OWNED, ALL, SPECIFIC }
