package com.torvalia.app.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Built-in packs. Fields are id, credit, price and discount. The discount is one minus price over
 * credit, e.g. 4,500,000 / 5,000,000 = 0.9, giving 10%, and 25,000,000 / 100,000,000 gives 75%.
 */
internal fun defaultTorvaLiaCreditPacks(): List<TorvaLiaCreditPack> = listOf(
    TorvaLiaCreditPack("pack_2m", 2_000_000L, 2_000_000L, 0.0),
    TorvaLiaCreditPack("pack_5m", 5_000_000L, 4_500_000L, 10.0),
    TorvaLiaCreditPack("pack_10m", 10_000_000L, 8_000_000L, 20.0),
    TorvaLiaCreditPack("pack_50m", 50_000_000L, 25_000_000L, 50.0),
    TorvaLiaCreditPack("pack_100m", 100_000_000L, 25_000_000L, 75.0)
)

fun accountRefreshUpdate(
    requested: TorvaLiaUserSession,
    current: TorvaLiaUserSession?,
    refreshedAccount: TorvaLiaAccount
): TorvaLiaUserSession {
    // The refresh is applied only if the session that started it is still the current one (same
    // token and account id) and the server returned that same account; otherwise it is rejected
    // with StaleAccountSessionException.
    if (!sameAccountSession(requested, current) || refreshedAccount.id != requested.account.id) {
        throw StaleAccountSessionException()
    }
    // Copies the current session rather than the requested one, so only the account is replaced.
    // requireNotNull cannot fail here because sameAccountSession returned false for a null
    // current.
    return requireNotNull(current).copy(account = refreshedAccount)
}

/**
 * A null current session never matches, so a refresh that finishes after logout is treated as
 * stale.
 */
internal fun sameAccountSession(requested: TorvaLiaUserSession, current: TorvaLiaUserSession?): Boolean =
    current != null && current.token == requested.token && current.account.id == requested.account.id

internal fun requirePublicId(value: String) {
    // Requires exactly 36 characters, each a hex digit or a hyphen; the positions of the hyphens
    // are not checked. Any other input throws IllegalArgumentException.
    require(Regex("[0-9a-fA-F-]{36}").matches(value))
}

internal fun JSONObject.toMessagingUser(): TorvaLiaMessagingUser = TorvaLiaMessagingUser(
    id = optString("id"),
    displayName = optString("displayName", "کاربر WellO"),
    role = optString("role", "athlete"),
    followerCount = optInt("followerCount", 0).coerceAtLeast(0),
    followingCount = optInt("followingCount", 0).coerceAtLeast(0),
    followedByMe = optBoolean("followedByMe", false)
)

private fun JSONObject.toMessage(): TorvaLiaMessage = TorvaLiaMessage(
    id = optString("id"),
    senderId = optString("senderId"),
    sender = optJSONObject("sender")?.toMessagingUser(),
    body = optString("body"),
    createdAt = optLong("createdAt", 0L)
)

internal fun JSONObject.toDirectThread(): TorvaLiaDirectThread = TorvaLiaDirectThread(
    id = optString("id"),
    partner = optJSONObject("partner")?.toMessagingUser(),
    lastMessage = optJSONObject("lastMessage")?.toMessage(),
    createdAt = optLong("createdAt", 0L),
    updatedAt = optLong("updatedAt", 0L)
)

internal fun JSONObject.toDirectThreadDetail(): TorvaLiaDirectThreadDetail {
    val messages = optJSONArray("messages")
    val mappedMessages = mutableListOf<TorvaLiaMessage>()
    if (messages != null) {
        for (index in 0 until messages.length()) {
            // Entries that are not objects are skipped, so the list can be shorter than the array.
            messages.optJSONObject(index)?.let { mappedMessages += it.toMessage() }
        }
    }
    return TorvaLiaDirectThreadDetail(
        thread = getJSONObject("thread").toDirectThread(),
        partner = optJSONObject("partner")?.toMessagingUser(),
        messages = mappedMessages
    )
}

internal fun JSONObject.toRoomSummary(): TorvaLiaRoomSummary = TorvaLiaRoomSummary(
    id = optString("id"),
    name = optString("name"),
    description = optString("description"),
    owner = optJSONObject("owner")?.toMessagingUser(),
    memberCount = optInt("memberCount", 0).coerceAtLeast(0),
    membershipStatus = optString("membershipStatus", "none"),
    createdAt = optLong("createdAt", 0L),
    updatedAt = optLong("updatedAt", 0L),
    canRequest = optBoolean("canRequest", false),
    canAcceptInvite = optBoolean("canAcceptInvite", false)
)

private fun JSONObject.toRoomMember(): TorvaLiaRoomMember = TorvaLiaRoomMember(
    userId = optString("userId"),
    status = optString("status", "pending"),
    user = optJSONObject("user")?.toMessagingUser(),
    createdAt = optLong("createdAt", 0L),
    updatedAt = optLong("updatedAt", 0L)
)

internal fun JSONObject.toRoomDetail(): TorvaLiaRoomDetail {
    val messages = optJSONArray("messages")
    val mappedMessages = mutableListOf<TorvaLiaMessage>()
    if (messages != null) {
        for (index in 0 until messages.length()) {
            messages.optJSONObject(index)?.let { mappedMessages += it.toMessage() }
        }
    }
    val members = optJSONArray("members")
    val mappedMembers = mutableListOf<TorvaLiaRoomMember>()
    if (members != null) {
        for (index in 0 until members.length()) {
            members.optJSONObject(index)?.let { mappedMembers += it.toRoomMember() }
        }
    }
    return TorvaLiaRoomDetail(
        room = getJSONObject("room").toRoomSummary(),
        isOwner = optBoolean("isOwner", false),
        canViewMessages = optBoolean("canViewMessages", false),
        canSend = optBoolean("canSend", false),
        members = mappedMembers,
        messages = mappedMessages
    )
}

internal fun JSONObject.toCoachDetail(): TorvaLiaCoachPublicDetail {
    val reviews = optJSONArray("reviews")
    val mappedReviews = mutableListOf<TorvaLiaCoachReview>()
    if (reviews != null) {
        for (index in 0 until reviews.length()) {
            val review = reviews.optJSONObject(index) ?: continue
            mappedReviews += TorvaLiaCoachReview(
                id = review.optString("id"),
                authorId = review.optString("authorId"),
                authorName = review.optString("authorName", "کاربر WellO"),
                rating = review.optInt("rating").coerceIn(1, 5),
                title = review.optString("title"),
                body = review.optString("body"),
                verifiedClient = review.optBoolean("verifiedClient", false),
                createdAt = review.optLong("createdAt"),
                updatedAt = review.optLong("updatedAt")
            )
        }
    }
    // getJSONObject throws JSONException when "coach" is absent; the reviews list is optional.
    return TorvaLiaCoachPublicDetail(getJSONObject("coach").toPublicCoach(), mappedReviews)
}

internal fun JSONObject.toPublicCoach(): TorvaLiaPublicCoach {
    // A missing profile becomes an empty object, so every profile field takes its default. Online
    // availability and accepting clients default to true.
    val profile = optJSONObject("profile") ?: JSONObject()
    val mappedProfile = TorvaLiaCoachPublicProfile(
        headline = profile.optString("headline"),
        bio = profile.optString("bio"),
        specialties = profile.optJSONArray("specialties").toStrings(),
        experienceYears = profile.optInt("experienceYears").coerceAtLeast(0),
        city = profile.optString("city"),
        languages = profile.optJSONArray("languages").toStrings(),
        credentials = profile.optJSONArray("credentials").toStrings(),
        education = profile.optString("education"),
        approach = profile.optString("approach"),
        onlineAvailable = profile.optBoolean("onlineAvailable", true),
        inPersonAvailable = profile.optBoolean("inPersonAvailable", false),
        monthlyPriceToman = profile.optLong("monthlyPriceToman").coerceAtLeast(0L),
        acceptingClients = profile.optBoolean("acceptingClients", true)
    )
    return TorvaLiaPublicCoach(
        id = optString("id"),
        displayName = optString("displayName"),
        profile = mappedProfile,
        ratingAverage = optDouble("ratingAverage").takeIf(Double::isFinite)
            ?.coerceIn(0.0, 5.0) ?: 0.0,
        reviewCount = optInt("reviewCount").coerceAtLeast(0),
        athleteCount = optInt("athleteCount").coerceAtLeast(0),
        programDeliveryCount = optInt("programDeliveryCount").coerceAtLeast(0)
    )
}

private fun JSONArray?.toStrings(): List<String> {
    if (this == null) return emptyList()
    val mapped = mutableListOf<String>()
    for (index in 0 until length()) {
        // Blank entries are dropped, so an array of empty strings yields an empty list.
        optString(index).takeIf(String::isNotBlank)?.let(mapped::add)
    }
    return mapped
}

internal fun JSONObject.toCoachEarnings(): TorvaLiaCoachEarnings {
    val monthly = optJSONArray("monthlyIncome")
    val monthlyIncome = mutableListOf<TorvaLiaCoachMonthlyIncome>()
    if (monthly != null) {
        for (index in 0 until monthly.length()) {
            monthly.optJSONObject(index)?.let {
                monthlyIncome += TorvaLiaCoachMonthlyIncome(
                    month = it.optString("month"),
                    incomeToman = it.optLong("incomeToman", 0L)
                )
            }
        }
    }
    val recent = optJSONArray("recentCommissions")
    val recentCommissions = mutableListOf<TorvaLiaCoachCommission>()
    if (recent != null) {
        for (index in 0 until recent.length()) {
            recent.optJSONObject(index)?.let {
                recentCommissions += TorvaLiaCoachCommission(
                    id = it.optString("id"),
                    athleteName = it.optString("athleteName"),
                    athletePhone = it.optString("athletePhone"),
                    grossToman = it.optLong("grossToman", 0L),
                    commissionToman = it.optLong("commissionToman", 0L),
                    commissionRatePercent = it.optDouble("commissionRatePercent", 0.0),
                    paidAt = it.optLong("paidAt", 0L)
                )
            }
        }
    }
    // Absent totals default to zero and are passed through without clamping.
    return TorvaLiaCoachEarnings(
        commissionRatePercent = optDouble("commissionRatePercent", 0.0),
        referredAthleteCount = optInt("referredAthleteCount", 0),
        payingAthleteCount = optInt("payingAthleteCount", 0),
        conversionRatePercent = optDouble("conversionRatePercent", 0.0),
        grossReferredRevenueToman = optLong("grossReferredRevenueToman", 0L),
        confirmedIncomeToman = optLong("confirmedIncomeToman", 0L),
        currentMonthIncomeToman = optLong("currentMonthIncomeToman", 0L),
        pendingIncomeToman = optLong("pendingIncomeToman", 0L),
        pendingPaymentCount = optInt("pendingPaymentCount", 0),
        monthlyIncome = monthlyIncome,
        recentCommissions = recentCommissions
    )
}

internal fun JSONArray?.toCoachAthletes(): List<TorvaLiaCoachAthlete> {
    if (this == null) return emptyList()
    val mapped = mutableListOf<TorvaLiaCoachAthlete>()
    for (index in 0 until length()) {
        optJSONObject(index)?.let { mapped += it.toCoachAthlete() }
    }
    return mapped
}

internal fun JSONObject.toCoachAthlete(): TorvaLiaCoachAthlete = TorvaLiaCoachAthlete(
    id = optString("id"),
    displayName = optString("displayName"),
    phone = optString("phone"),
    creditBalanceRials = optLong("creditBalanceRials", 0L),
    lastLoginAt = if (has("lastLoginAt") && !isNull("lastLoginAt")) optLong("lastLoginAt") else null,
    accountStatus = optString("accountStatus", "active"),
    isReferred = optBoolean("isReferred", false),
    confirmedCoachIncomeToman = optLong("confirmedCoachIncomeToman", 0L),
    pendingCoachIncomeToman = optLong("pendingCoachIncomeToman", 0L)
)

/**
 * A null array gives an empty list. Elements that are not JSON objects are skipped, not turned
 * into defaults.
 */
private fun <T> JSONArray?.mapObjects(transform: JSONObject.() -> T): List<T> {
    if (this == null) return emptyList()
    val mapped = mutableListOf<T>()
    for (index in 0 until length()) {
        optJSONObject(index)?.let { mapped += it.transform() }
    }
    return mapped
}

fun gatewayBaseUrl(): String = canonicalTorvaLiaBaseUrl("https://gateway.torvalia.example", false)

fun accountError(raw: String, status: Int): String {
    // Only these redirect statuses are checked, and they are checked before the body, so a
    // redirect always gets the update message whatever the body holds.
    if (status == 301 || status == 302 || status == 308) {
        return "آدرس اتصال تغییر کرده است. برنامه را به‌روز کنید و دوباره تلاش کنید."
    }
    // runCatching turns a body that is not JSON into an empty code, so the user sees the generic
    // message with the HTTP status instead of an exception.
    val code = runCatching { JSONObject(raw).optJSONObject("error")?.optString("code").orEmpty() }.getOrDefault("")
    return when (code) {
        "invalid_phone" -> "شماره موبایل معتبر ایرانی وارد کنید."
        "invalid_password" -> "رمز عبور باید حداقل ۱۰ نویسه باشد."
        "invalid_display_name" -> "نام نمایشی باید بین ۲ تا ۶۰ نویسه باشد."
        "invalid_message" -> "پیام نمی‌تواند خالی یا بیشتر از ۲۰۰۰ نویسه باشد."
        "invalid_coach_profile" -> "اطلاعات صفحه عمومی مربی معتبر نیست."
        "invalid_coach_review" -> "امتیاز، عنوان یا متن نظر کامل و معتبر نیست."
        "invalid_coach_code" -> "کد معرفی مربی معتبر نیست."
        "invalid_credentials" -> "شماره موبایل یا رمز عبور درست نیست."
        "invalid_role" -> "نوع حساب باید ورزشکار یا مربی باشد."
        "coach_not_found" -> "صفحه این مربی پیدا نشد."
        "coach_not_available" -> "این مربی اکنون پذیرش ورزشکار جدید ندارد."
        "coach_review_not_allowed" -> "فقط ورزشکار متصل به این مربی می‌تواند نظر تأییدشده ثبت کند."
        "phone_in_use" -> "با این شماره موبایل قبلاً حساب ساخته شده است."
        "coach_required" -> "فقط حساب مربی می‌تواند اتاق بسازد."
        "athlete_required" -> "انتخاب مربی و ثبت نظر فقط برای حساب ورزشکار فعال است."
        "room_not_found" -> "این اتاق پیدا نشد."
        "room_full" -> "ظرفیت این اتاق تکمیل شده است."
        "cannot_message_self" -> "نمی‌توانید با خودتان گفت‌وگو بسازید."
        "thread_not_found" -> "این گفت‌وگو پیدا نشد یا دسترسی آن را ندارید."
        "credit_balance_exhausted" -> "اعتبار ریالی مصرفی شما کافی نیست؛ ابتدا اعتبار تهیه کنید."
        "registration_disabled" -> "ساخت حساب جدید فعلاً بسته است."
        "registration_role_disabled" -> "ثبت‌نام مربی فعلاً فعال نیست."
        "room_admin_required" -> "فقط مربی سازنده اتاق می‌تواند اعضا را مدیریت کند."
        "user_unauthorized" -> "برای ادامه وارد حساب شوید."
        "room_member_required" -> "برای ارسال پیام باید عضو فعال اتاق باشید."
        "account_data_not_found" -> "هنوز داده‌ای روی سرور برای این حساب وجود ندارد."
        "rate_limited" -> "تلاش‌های زیادی انجام شده است؛ کمی بعد دوباره امتحان کنید."
        "ad_reward_in_progress" -> "یک تبلیغ در حال پخش است؛ پس از پایان آن اعتبار را دریافت کنید."
        "ad_reward_already_granted" -> "اعتبار این تبلیغ قبلاً ثبت شده است."
        "ad_reward_expired" -> "زمان دریافت اعتبار این تبلیغ تمام شده است."
        "ad_reward_daily_limit" -> "سقف روزانه تماشای تبلیغ و دریافت اعتبار پر شده است."
        "ad_watch_incomplete" -> "برای دریافت اعتبار، تبلیغ را کامل تماشا کنید."
        "workout_sync_too_large" -> "داده‌های همگام‌سازی بزرگ است؛ تعداد عکس‌ها را کم کنید یا عکس‌های بزرگ‌تر را حذف کنید."
        "sync_restore_confirmation_required" -> "داده‌های ابری قبلاً حذف شده‌اند. برای برگرداندن نسخه\u0654 همین گوشی، همگام‌سازی دستی را از تنظیمات اجرا کنید."
        "room_member_not_found" -> "عضو یا درخواست عضویت پیدا نشد."
        else -> "سرور WellO خطای $status برگرداند."
    }
}

internal fun JSONObject.toRewardedAdOffer(): TorvaLiaRewardedAdOffer =
    TorvaLiaRewardedAdOffer(
        id = getString("id"),
        amountRials = optLong("amountRials", 0L).coerceAtLeast(0L),
        startedAt = getLong("startedAt"),
        expiresAt = getLong("expiresAt"),
        watchDurationMs = optLong("watchDurationMs", 15_000L).coerceAtLeast(1_000L)
    )

internal fun JSONObject.toBilling(): TorvaLiaBilling {
    val packs = optJSONArray("creditPacks")
    val mappedPacks = packs.mapObjects {
        TorvaLiaCreditPack(
            id = optString("id"),
            creditRials = optLong("creditRials", 0L).coerceAtLeast(0L),
            priceRials = optLong("priceRials", 0L).coerceAtLeast(0L),
            discountPercent = optDouble("discountPercent", 0.0).coerceIn(0.0, 100.0)
        )
    }
    val mappedCommands = optJSONObject("commands")?.let { commands ->
        buildMap {
            val keys = commands.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Command entries whose value is not an object are skipped. A missing "commands"
                // object yields an empty map.
                commands.optJSONObject(key)?.let { command ->
                    put(
                        key,
                        TorvaLiaAiCommandPrice(
                            chargeRials = command.optLong("chargeRials", 0L).coerceAtLeast(0L),
                            customerPriceUsd = command.optDouble(
                                "customerPriceUsd",
                                0.0
                            ).coerceAtLeast(0.0),
                            proChargeRials = command.optLong("proChargeRials", 0L).coerceAtLeast(0L)
                        )
                    )
                }
            }
        }
    }.orEmpty()
    return TorvaLiaBilling(
        offlinePricing = TorvaLiaOfflinePricing(
            dayRials = optLong("offlineDayRials", 500_000L).coerceAtLeast(0L),
            exerciseRials = optLong("offlineExerciseRials", 500L).coerceAtLeast(0L)
        ),
        creditPacks = mappedPacks,
        rewardedAdRials = optLong("rewardedAdRials", 0L).coerceAtLeast(0L),
        aiCommands = mappedCommands,
        updatedAt = if (has("updatedAt") && !isNull("updatedAt")) optLong("updatedAt") else null
    )
}

/**
 * Returns a set, so duplicate ids collapse. A null array returns an empty set.
 */
internal fun JSONArray?.toChargeIds(): Set<String> = buildSet {
    if (this@toChargeIds == null) return@buildSet
    for (index in 0 until length()) {
        // Non-object entries and blank or missing ids are dropped.
        optJSONObject(index)?.optString("id").orEmpty().takeIf(String::isNotBlank)?.let(::add)
    }
}
