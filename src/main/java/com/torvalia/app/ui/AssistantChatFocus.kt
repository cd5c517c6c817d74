/*
 * Each chat focus option carries a fixed Persian promptLabel string.
 */
package com.torvalia.app.ui

enum class AssistantChatFocus(val promptLabel: String) {
    GENERAL("نمای کلی سلامت و برنامه"),
    WORKOUT("تمرین و برنامهٔ فعلی"),
    FOOD_WATER("غذا و آب امروز"),
    PROGRESS("پیشرفت و روند اخیر")
}
