/*
 * Profile gender choices, each carrying a Persian label for display.
 */
package com.torvalia.app.model

enum class ProfileGender(val label: String) {
    FEMALE("زن"),
    MALE("مرد"),
    NON_BINARY("غیر دودویی"),
    PREFER_NOT_TO_SAY("ترجیح می\u200cدهم نگویم"),
}
