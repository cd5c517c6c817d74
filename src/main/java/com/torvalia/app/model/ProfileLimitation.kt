/*
 * Kinds of physical limitation, each with a Persian label and a fixed id.
 */
package com.torvalia.app.model

enum class ProfileLimitation(val label: String, val stableId: String) {
    PAIN("درد", "pain"),
    INJURY("آسیب", "injury"),
    MOBILITY_RESTRICTION("محدودیت حرکتی", "mobility_restriction"),
}
