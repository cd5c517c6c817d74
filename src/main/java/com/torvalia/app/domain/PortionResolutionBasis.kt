/*
 * Names how a portion's weight was found, from stated units or catalog data.
 */
package com.torvalia.app.domain

enum class PortionResolutionBasis {
    EXPLICIT_GRAMS,
    EXPLICIT_KILOGRAMS,
    CATALOG_COUNT,
    CATALOG_HOUSEHOLD_UNIT,
    CATALOG_VOLUME_DENSITY,
    CATALOG_TYPICAL_SERVING,
}
