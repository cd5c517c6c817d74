/*
 * Each body joint carries a Persian display name and an integer index for pose landmarks. The
 * indices jump from 0 to 11 and from 16 to 23, so unlisted landmarks are not tracked.
 */
package com.torvalia.app.model

enum class PoseJoint(
    val displayName: String,
    val mediaPipeIndex: Int,
) {
    /**
     * The indices increase in declaration order, so the enum order also sorts joints by index.
     */
    NOSE("بینی", 0),
    LEFT_SHOULDER("شانه چپ", 11),
    RIGHT_SHOULDER("شانه راست", 12),
    LEFT_ELBOW("آرنج چپ", 13),
    RIGHT_ELBOW("آرنج راست", 14),
    LEFT_WRIST("مچ چپ", 15),
    RIGHT_WRIST("مچ راست", 16),
    LEFT_HIP("لگن چپ", 23),
    RIGHT_HIP("لگن راست", 24),
    LEFT_KNEE("زانو چپ", 25),
    RIGHT_KNEE("زانو راست", 26),
    LEFT_ANKLE("مچ پای چپ", 27),
    RIGHT_ANKLE("مچ پای راست", 28),
    LEFT_HEEL("پاشنه چپ", 29),
    RIGHT_HEEL("پاشنه راست", 30),
    LEFT_FOOT_INDEX("پنجه چپ", 31),
    RIGHT_FOOT_INDEX("پنجه راست", 32),
}
