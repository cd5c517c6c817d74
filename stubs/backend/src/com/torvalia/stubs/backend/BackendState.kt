/*
 * Stand-in of the app's backend gateway, for tests and the start harness: the records it keeps in
 * memory and their JSON forms, with the field names TorvaLiaAccountClient reads.
 */
package com.torvalia.stubs.backend

import java.time.Instant
import java.time.YearMonth
import java.time.ZoneOffset
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps the stub backend's records in memory in one BackendState, with accounts keyed by id and
 * sessions, reset challenges, ad rewards, payments, threads, rooms and reviews held in plain maps
 * and lists. The JSON replies are rebuilt from those records on each call. deleteAccount also
 * drops the account's sessions, owned rooms, memberships, reviews, threads and ad rewards. AI
 * features switch on when creditBalanceRials is above zero, and ads when rewardedAdRials is. Coach
 * commission is figured on rials divided by 10. sharedDataJson keeps only the synced items whose
 * sharing audience admits the viewer.
 */
internal const val OFFLINE_DAY_RIALS = 500_000L
internal const val OFFLINE_EXERCISE_RIALS = 500L
internal const val AD_WATCH_MS = 15_000L
internal const val AD_OFFER_MS = 10 * 60_000L
internal const val AD_DAILY_LIMIT = 10
internal const val SESSION_MS = 30L * 24 * 60 * 60_000L
internal const val RESET_CODE_MS = 10 * 60_000L
internal const val DAILY_AI_LIMIT = 50
internal const val ROOM_CAPACITY = 50
internal const val COACH_COMMISSION_PERCENT = 20.0
internal const val DAY_MS = 24 * 60 * 60_000L

internal class StubAccount(
    val id: String,
    val phone: String,
    val displayName: String,
    val role: String,
    val createdAt: Long,
    var password: String?,
    val coachCode: String?,
    val introducedByCoachId: String?,
) {
    val coachIds = mutableListOf<String>()
    var creditBalanceRials = 0L
    var lastLoginAt: Long? = null
    var syncedData: JSONObject? = null
    var syncedAt = 0L
    var syncedDataDeleted = false
    var coachRoutine: JSONObject? = null
    var programDeliveryCount = 0
    val settledChargeIds = mutableSetOf<String>()
    val aiRequestTimes = mutableListOf<Long>()
    val commissionRatePercent: Double? = if (role == "coach") COACH_COMMISSION_PERCENT else null
}

internal class Session(val accountId: String, val expiresAt: Long)

internal class ResetChallenge(val id: String, val phone: String, val code: String, val expiresAt: Long) {
    var used = false
}

internal class AdReward(val id: String, val accountId: String, val amountRials: Long, val startedAt: Long) {
    val expiresAt = startedAt + AD_OFFER_MS
    var granted = false
}

internal class Payment(val id: String, val accountId: String, val rials: Long, val paidAt: Long)

internal class Message(val id: String, val senderId: String, val body: String, val createdAt: Long)

internal class DirectThread(val id: String, val userIds: Set<String>, val createdAt: Long) {
    var updatedAt = createdAt
    val messages = mutableListOf<Message>()
}

internal class RoomMember(var status: String, val createdAt: Long) {
    var updatedAt = createdAt
}

internal class Room(val id: String, val ownerId: String, val name: String, val description: String, val createdAt: Long) {
    var updatedAt = createdAt
    val members = linkedMapOf<String, RoomMember>()
    val messages = mutableListOf<Message>()
}

internal class CoachReview(val id: String, val coachId: String, val authorId: String, val createdAt: Long) {
    var rating = 0
    var title = ""
    var body = ""
    var updatedAt = createdAt
}

internal fun newId(): String = UUID.randomUUID().toString()

internal fun dayOf(epochMs: Long): Long = Math.floorDiv(epochMs, DAY_MS)

private fun monthOf(epochMs: Long): String = YearMonth.from(Instant.ofEpochMilli(epochMs).atZone(ZoneOffset.UTC)).toString()

internal class BackendState(private val startedAt: Long) {
    val accounts = linkedMapOf<String, StubAccount>()
    val sessions = mutableMapOf<String, Session>()
    val resetChallenges = mutableMapOf<String, ResetChallenge>()
    // The last reset code texted to each phone; tests read it in place of the SMS.
    val sentResetCodes = mutableMapOf<String, String>()
    val adRewards = mutableMapOf<String, AdReward>()
    // A watched ad is worth nothing unless a test has the operator pay for ads.
    var rewardedAdRials = 0L
    val payments = mutableListOf<Payment>()
    val threads = linkedMapOf<String, DirectThread>()
    val rooms = linkedMapOf<String, Room>()
    val reviews = mutableListOf<CoachReview>()

    fun byPhone(phone: String): StubAccount? = accounts.values.firstOrNull { it.phone == phone }

    fun coaches(): List<StubAccount> = accounts.values.filter { it.role == "coach" }

    fun athletesOf(coach: StubAccount): List<StubAccount> = accounts.values.filter { coach.id in it.coachIds }

    fun addAccount(phone: String, displayName: String, role: String, password: String?, coach: StubAccount?, now: Long): StubAccount {
        val coachCode = if (role == "coach") {
            generateSequence { UUID.randomUUID().toString().replace("-", "").take(6).uppercase() }
                .first { code -> accounts.values.none { it.coachCode == code } }
        } else null
        val account = StubAccount(newId(), phone, displayName, role, now, password, coachCode, coach?.id)
        coach?.let { account.coachIds += it.id }
        accounts[account.id] = account
        return account
    }

    fun deleteAccount(account: StubAccount) {
        accounts.remove(account.id)
        sessions.values.removeIf { it.accountId == account.id }
        accounts.values.forEach { it.coachIds.remove(account.id) }
        rooms.values.removeIf { it.ownerId == account.id }
        rooms.values.forEach { it.members.remove(account.id) }
        reviews.removeIf { it.authorId == account.id || it.coachId == account.id }
        threads.values.removeIf { account.id in it.userIds }
        adRewards.values.removeIf { it.accountId == account.id }
    }

    fun accountJson(account: StubAccount): JSONObject {
        val paid = account.creditBalanceRials > 0
        return JSONObject()
            .put("id", account.id)
            .put("phone", account.phone)
            .put("displayName", account.displayName)
            .put("createdAt", account.createdAt)
            .put("accountStatus", "active")
            .put("role", account.role)
            .put("coachCode", account.coachCode ?: JSONObject.NULL)
            .put("commissionRatePercent", account.commissionRatePercent ?: JSONObject.NULL)
            .put("introducedByCoachId", account.introducedByCoachId ?: JSONObject.NULL)
            .put("coachIds", JSONArray(account.coachIds))
            .put("creditBalanceRials", account.creditBalanceRials)
            .put(
                "features",
                JSONObject()
                    .put("adsEnabled", rewardedAdRials > 0)
                    .put("aiText", paid)
                    .put("aiImages", paid)
                    .put("aiVideo", paid)
                    .put("modelTier", if (paid) "standard" else "none"),
            )
    }

    fun usageJson(account: StubAccount, now: Long): JSONObject {
        val used = account.aiRequestTimes.count { dayOf(it) == dayOf(now) }
        return JSONObject().put("used", used).put("limit", DAILY_AI_LIMIT).put("remaining", (DAILY_AI_LIMIT - used).coerceAtLeast(0))
    }

    fun billingJson(): JSONObject = JSONObject()
        .put("offlineDayRials", OFFLINE_DAY_RIALS)
        .put("offlineExerciseRials", OFFLINE_EXERCISE_RIALS)
        .put(
            "creditPacks",
            JSONArray(
                listOf(
                    Triple("pack_2m", 2_000_000L, 2_000_000L),
                    Triple("pack_5m", 5_000_000L, 4_500_000L),
                    Triple("pack_10m", 10_000_000L, 8_000_000L),
                    Triple("pack_50m", 50_000_000L, 25_000_000L),
                    Triple("pack_100m", 100_000_000L, 25_000_000L),
                ).map { (id, credit, price) ->
                    JSONObject().put("id", id).put("creditRials", credit).put("priceRials", price)
                        .put("discountPercent", 100.0 - price * 100.0 / credit)
                },
            ),
        )
        .put("rewardedAdRials", rewardedAdRials)
        .put(
            "commands",
            JSONObject()
                .put("assistant_chat", commandJson(20_000L, 0.02, 40_000L))
                .put("workout_planner", commandJson(60_000L, 0.06, 0L))
                .put("food_water_advice", commandJson(40_000L, 0.04, 0L)),
        )
        .put("updatedAt", startedAt)

    private fun commandJson(chargeRials: Long, customerPriceUsd: Double, proChargeRials: Long): JSONObject =
        JSONObject().put("chargeRials", chargeRials).put("customerPriceUsd", customerPriceUsd).put("proChargeRials", proChargeRials)

    fun messagingUserJson(account: StubAccount): JSONObject = JSONObject()
        .put("id", account.id)
        .put("displayName", account.displayName)
        .put("role", account.role)
        .put("followerCount", 0)
        .put("followingCount", 0)
        .put("followedByMe", false)

    fun messageJson(message: Message): JSONObject = JSONObject()
        .put("id", message.id)
        .put("senderId", message.senderId)
        .put("sender", accounts[message.senderId]?.let(::messagingUserJson) ?: JSONObject.NULL)
        .put("body", message.body)
        .put("createdAt", message.createdAt)

    fun threadJson(thread: DirectThread, viewer: StubAccount): JSONObject = JSONObject()
        .put("id", thread.id)
        .put("partner", partnerOf(thread, viewer)?.let(::messagingUserJson) ?: JSONObject.NULL)
        .put("lastMessage", thread.messages.lastOrNull()?.let(::messageJson) ?: JSONObject.NULL)
        .put("createdAt", thread.createdAt)
        .put("updatedAt", thread.updatedAt)

    fun threadDetailJson(thread: DirectThread, viewer: StubAccount): JSONObject = JSONObject()
        .put("thread", threadJson(thread, viewer))
        .put("partner", partnerOf(thread, viewer)?.let(::messagingUserJson) ?: JSONObject.NULL)
        .put("messages", JSONArray(thread.messages.map(::messageJson)))

    private fun partnerOf(thread: DirectThread, viewer: StubAccount): StubAccount? =
        thread.userIds.firstOrNull { it != viewer.id }?.let(accounts::get)

    fun activeMemberCount(room: Room): Int = room.members.values.count { it.status == "active" }

    fun roomSummaryJson(room: Room, viewer: StubAccount): JSONObject {
        val status = room.members[viewer.id]?.status ?: "none"
        return JSONObject()
            .put("id", room.id)
            .put("name", room.name)
            .put("description", room.description)
            .put("owner", accounts[room.ownerId]?.let(::messagingUserJson) ?: JSONObject.NULL)
            .put("memberCount", activeMemberCount(room))
            .put("membershipStatus", status)
            .put("createdAt", room.createdAt)
            .put("updatedAt", room.updatedAt)
            .put("canRequest", status == "none" && activeMemberCount(room) < ROOM_CAPACITY)
            .put("canAcceptInvite", status == "invited")
    }

    fun roomDetailJson(room: Room, viewer: StubAccount): JSONObject {
        val isOwner = room.ownerId == viewer.id
        val active = room.members[viewer.id]?.status == "active"
        // The owner sees requests and invites too; everyone else sees the active members and themselves.
        val members = room.members.filter { (userId, member) -> isOwner || member.status == "active" || userId == viewer.id }
        return JSONObject()
            .put("room", roomSummaryJson(room, viewer))
            .put("isOwner", isOwner)
            .put("canViewMessages", active)
            .put("canSend", active)
            .put(
                "members",
                JSONArray(
                    members.map { (userId, member) ->
                        JSONObject()
                            .put("userId", userId)
                            .put("status", member.status)
                            .put("user", accounts[userId]?.let(::messagingUserJson) ?: JSONObject.NULL)
                            .put("createdAt", member.createdAt)
                            .put("updatedAt", member.updatedAt)
                    },
                ),
            )
            .put("messages", JSONArray(if (active) room.messages.map(::messageJson) else emptyList()))
    }

    fun publicCoachJson(coach: StubAccount): JSONObject {
        val coachReviews = reviews.filter { it.coachId == coach.id }
        return JSONObject()
            .put("id", coach.id)
            .put("displayName", coach.displayName)
            .put("ratingAverage", if (coachReviews.isEmpty()) 0.0 else coachReviews.map { it.rating }.average())
            .put("reviewCount", coachReviews.size)
            .put("athleteCount", athletesOf(coach).size)
            .put("programDeliveryCount", coach.programDeliveryCount)
    }

    fun coachDetailJson(coach: StubAccount): JSONObject = JSONObject()
        .put("coach", publicCoachJson(coach))
        .put(
            "reviews",
            JSONArray(
                reviews.filter { it.coachId == coach.id }.sortedByDescending { it.updatedAt }.map { review ->
                    val author = accounts[review.authorId]
                    JSONObject()
                        .put("id", review.id)
                        .put("authorId", review.authorId)
                        .put("authorName", author?.displayName ?: JSONObject.NULL)
                        .put("rating", review.rating)
                        .put("title", review.title)
                        .put("body", review.body)
                        .put("verifiedClient", author != null && coach.id in author.coachIds)
                        .put("createdAt", review.createdAt)
                        .put("updatedAt", review.updatedAt)
                },
            ),
        )

    private fun referredPayments(coach: StubAccount): List<Payment> =
        payments.filter { accounts[it.accountId]?.introducedByCoachId == coach.id }

    private fun commissionToman(coach: StubAccount, payment: Payment): Long =
        (payment.rials / 10 * (coach.commissionRatePercent ?: 0.0) / 100).toLong()

    fun coachAthleteJson(athlete: StubAccount, coach: StubAccount): JSONObject {
        val referred = athlete.introducedByCoachId == coach.id
        val income = if (referred) payments.filter { it.accountId == athlete.id }.sumOf { commissionToman(coach, it) } else 0L
        return JSONObject()
            .put("id", athlete.id)
            .put("displayName", athlete.displayName)
            .put("phone", athlete.phone)
            .put("creditBalanceRials", athlete.creditBalanceRials)
            .put("lastLoginAt", athlete.lastLoginAt ?: JSONObject.NULL)
            .put("accountStatus", "active")
            .put("isReferred", referred)
            .put("confirmedCoachIncomeToman", income)
            .put("pendingCoachIncomeToman", 0L)
    }

    fun earningsJson(coach: StubAccount, now: Long): JSONObject {
        val referred = accounts.values.count { it.introducedByCoachId == coach.id }
        val paid = referredPayments(coach)
        val paying = paid.map { it.accountId }.distinct().size
        return JSONObject()
            .put("commissionRatePercent", coach.commissionRatePercent ?: 0.0)
            .put("referredAthleteCount", referred)
            .put("payingAthleteCount", paying)
            .put("conversionRatePercent", if (referred == 0) 0.0 else paying * 100.0 / referred)
            .put("grossReferredRevenueToman", paid.sumOf { it.rials / 10 })
            .put("confirmedIncomeToman", paid.sumOf { commissionToman(coach, it) })
            .put("currentMonthIncomeToman", paid.filter { monthOf(it.paidAt) == monthOf(now) }.sumOf { commissionToman(coach, it) })
            .put("pendingIncomeToman", 0L)
            .put("pendingPaymentCount", 0)
            .put(
                "monthlyIncome",
                JSONArray(
                    paid.groupBy { monthOf(it.paidAt) }.toSortedMap().map { (month, inMonth) ->
                        JSONObject().put("month", month).put("incomeToman", inMonth.sumOf { commissionToman(coach, it) })
                    },
                ),
            )
            .put(
                "recentCommissions",
                JSONArray(
                    paid.sortedByDescending { it.paidAt }.take(10).map { payment ->
                        val athlete = accounts[payment.accountId]
                        JSONObject()
                            .put("id", payment.id)
                            .put("athleteName", athlete?.displayName.orEmpty())
                            .put("athletePhone", athlete?.phone.orEmpty())
                            .put("grossToman", payment.rials / 10)
                            .put("commissionToman", commissionToman(coach, payment))
                            .put("commissionRatePercent", coach.commissionRatePercent ?: 0.0)
                            .put("paidAt", payment.paidAt)
                    },
                ),
            )
    }

    /**
     * The part of [owner]'s synced data that [viewer] may see: every item whose "sharing" policy
     * lets the viewer in (public; coaches when the viewer is one of the owner's coaches; selected
     * when the viewer's id is listed), kept where it stands in the synced payload.
     */
    fun sharedDataJson(owner: StubAccount, viewer: StubAccount?): JSONObject =
        owner.syncedData?.let { sharedPart(it, owner, viewer) } as? JSONObject ?: JSONObject()

    private fun sharedPart(value: Any?, owner: StubAccount, viewer: StubAccount?): Any? = when (value) {
        is JSONObject -> {
            val sharing = value.optJSONObject("sharing")
            if (sharing != null) {
                value.takeIf { canView(sharing, owner, viewer) }
            } else {
                val out = JSONObject()
                value.keys().forEach { key -> sharedPart(value.opt(key), owner, viewer)?.let { out.put(key, it) } }
                out.takeIf { it.length() > 0 }
            }
        }
        is JSONArray -> {
            val out = JSONArray()
            for (index in 0 until value.length()) sharedPart(value.opt(index), owner, viewer)?.let(out::put)
            out.takeIf { it.length() > 0 }
        }
        else -> null
    }

    private fun canView(sharing: JSONObject, owner: StubAccount, viewer: StubAccount?): Boolean =
        when (sharing.optString("audience")) {
            "public" -> true
            "coaches" -> viewer != null && viewer.id in owner.coachIds
            "selected" -> viewer != null && sharing.optJSONArray("recipientIds")
                ?.let { ids -> (0 until ids.length()).any { ids.optString(it) == viewer.id } } == true
            else -> false
        }
}
